/*
 * Base for stores that load N-Triples line by line. It skips offset physical lines, reads up to
 * lineMax more, ignores blank and # lines, and hands each subject, predicate and object string to
 * the subclass's addTriple. createPrintWriter opens output files for subclasses.
 */
package jp.velberix.store;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import jp.velberix.mypattern.iterator.FileLineIterator;

/**
 * N-Triplesファイルを一行一トリプルで読み、addTriple に渡すストアの基底クラスです。
 */
public abstract class AbstractStore implements Store {

	/**
	 * offset行を読み飛ばし、最大lineMax行を読みます。空行と # の行は飛ばします。
	 * linePrint行ごとに進捗を出力します。-1はそれぞれ指定なしです。
	 */
	@Override
	public void loadOntologyFile(String filename, int offset, int lineMax, int linePrint) {
		FileLineIterator lines = new FileLineIterator(filename);
		for (int i = 0; i < offset && lines.hasNext(); i++) {
			lines.next();
		}
		int count = 0;
		// count covers physical lines, including blank and comment ones. So lineMax and the
		// progress interval count those lines too.
		while (lines.hasNext() && (lineMax < 0 || count < lineMax)) {
			String line = lines.next().trim();
			count++;
			if (linePrint > 0 && count % linePrint == 0) {
				System.out.println(filename + " : " + count);
			}
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// 主語と述語は空白で区切り、残りから末尾の " ." を除いたものが目的語 (リテラルは空白を含みうる)
			String[] spo = line.split("\\s+", 3);
			if (spo.length < 3) {
				continue;
			}
			String object = spo[2];
			if (object.endsWith(".")) {
				object = object.substring(0, object.length() - 1).trim();
			}
			addTriple(spo[0], spo[1], object);
		}
	}

	protected abstract void addTriple(String s, String p, String o);

	/**
	 * 書き込み用にファイルを開きます。親フォルダがなければ作ります。
	 */
	protected PrintWriter createPrintWriter(String filename) {
		File file = new File(filename);
		// A bare file name has no parent, so mkdirs is skipped.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			return new PrintWriter(new BufferedWriter(new FileWriter(file)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void close() {
	}
}
