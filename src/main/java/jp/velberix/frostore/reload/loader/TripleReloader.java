/*
 * Rebuilds an OntologyImpl from a triple text file, tied to a given resource emitter. reload reads
 * a header line that sets the ontology's boolean flag. It then reads three integer maps, one
 * integer list and two rounds of byte-row tables, and passes each to an ontology.add overload in
 * file order. getOntology returns the result, which stays null until reload has run.
 */
package jp.velberix.frostore.reload.loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.ontology.OntologyImpl;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;

public class TripleReloader {
	
	private OntologyImpl ontology;
	
	private ResourceEmitter resEmitter;
	
	public TripleReloader(ResourceEmitter resEmitter) {
		this.resEmitter = resEmitter;
	}
	
	public void reload(String filename) {
		// A missing file or a read error goes to the caller, so that no store answers from a
		// missing or half-read ontology. The file is closed either way.
		try (BufferedReader br = new BufferedReader(new FileReader(new File(filename)))) {
			String line = null;
			line = br.readLine();
			// cd passes true and nocd passes false to the constructor; any other header leaves
			// ontology null.
			if (line.equals("cd")) {
				ontology = new OntologyImpl(resEmitter, true);
			} else if (line.equals("nocd")) {
				ontology = new OntologyImpl(resEmitter, false);
			} else {
				ontology = null;
			}
			
			int count = 0;
			Map<Integer, List<Integer>> map = new HashMap<>();
			// Each non-blank line is a key and its integers; a blank line adds the collected map,
			// or null if it is empty. The third blank line ends the loop, so three maps are added:
			// count goes 0, 1, then breaks at 2.
			while ((line = br.readLine()) != null) {
				if (!line.isEmpty()) {
					String[] parts = line.split(" ");
					List<Integer> list = new LinkedList<>();
					for (int i = 1; i < parts.length; i++) {
						list.add(Integer.parseInt(parts[i]));
					}
					// A repeated key replaces the earlier list.
					map.put(Integer.parseInt(parts[0]), list);
				} else {
					if (map.size() == 0) {
						map = null;
					}
					ontology.add(map);
					map = new HashMap<>();
					if (count == 2) break;
					count++;
				}
			}
			
			// The next line is space-separated integers; a blank line adds null, and at end of
			// file nothing is added.
			line = br.readLine();
			if (line != null) {
				List<Integer> list;
				if (!line.isEmpty()) {
					String[] parts = line.split(" ");
					list = new LinkedList<>();
					for (String s : parts) {
						list.add(Integer.parseInt(s));
					}
				} else {
					list = null;
				}
				ontology.add(list);
			}
			
			// Each of two rounds holds a table with two width lines, a row count and rows ended by
			// @, then a second table with a row count and rows ended by @.
			for (int i = 0; i < 2; i++) {
				line = br.readLine();
				int rByte = Integer.parseInt(line);
				line = br.readLine();
				int tByte = Integer.parseInt(line);
				line = br.readLine();
				// Here a blank row line leaves its slot null, while in the dictionary file a blank
				// line ends a block.
				byte[][] data = new byte[Integer.parseInt(line)][];
				int index = 0;
				while ((line = br.readLine()) != null) {
					if (line.equals("@")) {
						// A table reaches the ontology only when @ is read; if the file ends
						// first, that table is not added.
						ontology.add(rByte, tByte, data);
						break;
					}
					
					if (!line.isEmpty()) {
						String[] parts = line.split(" ");
						data[index] = new byte[parts.length];
						for (int j = 0;j < parts.length; j++) {
							data[index][j] = (byte) Integer.parseInt(parts[j]);
						}
					} else {
						data[index] = null;
					}

					index++;
				}
				
				line = br.readLine();
				data = new byte[Integer.parseInt(line)][];
				index = 0;
				while ((line = br.readLine()) != null) {
					if (line.equals("@")) {
						ontology.add(data);
						break;
					}
					
					if (!line.isEmpty()) {
						String[] parts = line.split(" ");
						data[index] = new byte[parts.length];
						for (int j = 0;j < parts.length; j++) {
							data[index][j] = (byte) Integer.parseInt(parts[j]);
						}
					} else {
						data[index] = null;
					}
					
					index++;
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	public Ontology getOntology() {
		return ontology;
	}
}
