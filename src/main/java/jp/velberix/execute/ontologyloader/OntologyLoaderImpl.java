/*
 * Reads the load list file line by line, turns each entry into a file name, offset and line limit
 * for store.loadOntologyFile, and calls store.loadCompleted once after the last entry.
 */
package jp.velberix.execute.ontologyloader;

import jp.velberix.mypattern.iterator.FileLineIterator;
import jp.velberix.store.Store;

public class OntologyLoaderImpl implements OntologyLoader {

	/**
	 * リストの各ファイルを読み、最後に store.loadCompleted() を呼ぶ。
	 */
	@Override
	public void load(Store store, String loadFileList, int linePrint) {
		FileLineIterator lines = new FileLineIterator(loadFileList);
		while (lines.hasNext()) {
			// Trimmed first, so indented comments and whitespace-only lines are skipped as well.
			String line = lines.next().trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split(",");
			// Missing fields become -1: a.nt,100 gives offset 100 and lineMax -1. A field that is
			// not an integer throws NumberFormatException, which ends the load before
			// loadCompleted is called.
			int offset = fields.length > 1 ? Integer.parseInt(fields[1].trim()) : -1;
			int lineMax = fields.length > 2 ? Integer.parseInt(fields[2].trim()) : -1;
			store.loadOntologyFile(fields[0].trim(), offset, lineMax, linePrint);
		}
		store.loadCompleted();
	}
}
