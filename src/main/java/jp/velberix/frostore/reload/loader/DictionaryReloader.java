/*
 * Rebuilds a ResourceEmitter from a dictionary text file. The first line of the file chooses the
 * emitter type. The file then holds blocks of byte rows, one row per line of space-separated
 * decimals, and each block goes to the emitter. In the mc format, frequency tables come before the
 * blocks and permutation data after them. Callers run reload, then loadCompleted, then
 * getResourceEmitter and getNodeFactory; setKeyword must come before getNodeFactory to get the
 * RDFS factory.
 */
package jp.velberix.frostore.reload.loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import jp.velberix.frostore.permutation.Permutation;
import jp.velberix.frostore.permutation.PermutationClass;
import jp.velberix.frostore.permutation.PermutationEmpty;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactoryImpl;
import jp.velberix.frostore.query.sparqlquery.RDFSParserNodeFactory;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.resourceemitter.MCResourceEmitterImpl;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitterImpl;
import jp.velberix.keyword.Keyword;
import jp.velberix.keyword.KeywordImpl;

public class DictionaryReloader {
	
	private Keyword<String> keyword;
	
	private ResourceEmitter resEmitter;
	
	public DictionaryReloader() {
		
	}
	
	public void reload(String filename) {
		// A missing file or a read error goes to the caller, so that no store answers from a
		// missing or half-read dictionary. The file is closed either way.
		try (BufferedReader br = new BufferedReader(new FileReader(new File(filename)))) {
			String line = null;
			boolean mcFormat = false;  //frequencyの形式判定
			line = br.readLine();
			// A first line containing mc is followed by eight size lines, eight index lines and
			// eight byte-row lines; in any other format the first line is already the first
			// block's size.
			if (line.contains("mc")) {
				mcFormat = true;
				resEmitter = new MCResourceEmitterImpl();
				int[] size = new int[8];
				for (int i = 0; i < 8; i++) {
					line = br.readLine();
					size[i] = Integer.parseInt(line);
				}
				
				int[] index = new int[8];
				for (int i = 0; i < 8; i++) {
					line = br.readLine();
					index[i] = Integer.parseInt(line);
				}
				
				byte[][] data = new byte[8][];
				for (int i = 0; i < 8; i++) {
					line = br.readLine();
					// An empty line gives a zero-length array for that slot, not null.
					if (!line.isEmpty()) {
						String[] parts = line.split(" ");
						data[i] = new byte[parts.length];
						for (int j = 0;j < parts.length; j++) {
							// Each decimal is cast to byte, so values over 127 wrap: 200 is stored
							// as -56.
							data[i][j] = (byte) Integer.parseInt(parts[j]);
						}
					} else {
						data[i] = new byte[0];
					}
				}
				resEmitter.addDirectFrequency(size,index,data);
				// This line is the first block's size, so both formats reach the size parse below
				// with that value read.
				line = br.readLine(); //mcformatならbyteの幅を読み取る必要がある．
			} else { //mcformatでない場合は，読み込み済みのためそのまま
				resEmitter = new ResourceEmitterImpl();
			}
			byte[][] data = null;
			int index = 0;
			// The first block's size was read before the loop, so only later blocks read their own
			// size line, and this flag tells the two cases apart.
			boolean sizeRead = false;
			int size = Integer.parseInt(line);
			// A block is a size line (except the first), a row-count line, its rows, and a blank
			// line that passes it to the emitter; a line holding @ ends all blocks.
			while ((line = br.readLine()) != null) {
				if (line.equals("@")) break;
				
				if (sizeRead) {
					size = Integer.parseInt(line);
					line = br.readLine();
				} else {
					sizeRead = true;
				}
				
				data = new byte[Integer.parseInt(line)][];
				index = 0;
				while ((line = br.readLine()) != null) {
					if (line.isEmpty()) { 
						// A block with no rows goes to the emitter as null, not as an empty array.
						if(index ==0){
							data = null;
						}
						resEmitter.add(data, size);
						break;
					}
					
					String[] parts = line.split(" ");
					data[index] = new byte[parts.length];
					for (int i = 0;i < parts.length; i++) {
						data[index][i] = (byte) Integer.parseInt(parts[i]);
					}
					index++;
				}
				
			}
			
			if(mcFormat){
				Permutation pClass;
				line = br.readLine();
				// @empty gives an empty permutation; any other line is the keyword count, then
				// keyword lines up to a blank line, a list capacity line, and list lines to the
				// end of the file.
				if (!line.equals("@empty")) {
					String[] keyword = new String[Integer.parseInt(line)];
					int pindex = 0;
					while((line = br.readLine()) != null){
						if(line.isEmpty()){
							break;
						}
						keyword[pindex++] = line;	
					}
					
					line = br.readLine();
					List<String> list = new ArrayList<>(Integer.parseInt(line));
					while ((line = br.readLine()) != null) {
						list.add(line);
					}
					
					pClass = new PermutationClass();
					pClass.addDirect(keyword, list);
				} else {
					pClass = new PermutationEmpty();
				}
				resEmitter.addDirectPermutation(pClass);
			}else{
				// Without the mc format, the block still open when the loop stopped is passed
				// here, as null when index is zero.
				if(index == 0)
					data = null;
				resEmitter.add(data, size);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	public void loadCompleted() {
		resEmitter.loadCompleted();
	}
	
	public void setKeyword(Keyword<String> keyword) {
		this.keyword = keyword;
	}
	
	public ResourceEmitter getResourceEmitter() {
		return resEmitter;
	}
	
	public ParserNodeFactory getNodeFactory() {
		// With no keyword set, a plain factory is returned.
		if (keyword == null) {
			return new ParserNodeFactoryImpl();
		}
		
		// Keyword slots 0 to 5 inclusive are checked, and each word present is mapped to its
		// emitter resource, so reload must have run first.
		int max = 5;
		Keyword<Resource> resKeyword = new KeywordImpl<>();
		for (int i = 0; i <= max; i++) {
			String word = keyword.get(i);
			if(word != null) {
				resKeyword.add(i, resEmitter.getResource(word));
			}
		}
		return new RDFSParserNodeFactory(resKeyword);
	}
}
