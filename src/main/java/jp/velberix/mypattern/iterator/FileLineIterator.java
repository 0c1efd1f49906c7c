/*
 * Iterator over a text file's lines, decoded with UTF-8 or a charset the caller names. It reads
 * one line ahead, so hasNext is just a null check. Once every line has been returned, the file is
 * closed.
 */
package jp.velberix.mypattern.iterator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * ファイルの行を順に返すIteratorです。最後の行を読むとファイルを閉じます。
 */
public class FileLineIterator implements Iterator<String> {
	private final BufferedReader reader;
	private String line;

	public FileLineIterator(String filename) {
		this(filename, "UTF-8");
	}

	public FileLineIterator(String filename, String charset) {
		try {
			// A missing file or an unknown charset name is raised as an IOException, which is
			// rethrown unchecked.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), charset));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Reading the first line here is what lets hasNext answer false at once for an empty file.
		readLine();
	}

	private void readLine() {
		try {
			line = reader.readLine();
			if (line == null) {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean hasNext() {
		return line != null;
	}

	@Override
	public String next() {
		if (line == null) {
			throw new NoSuchElementException();
		}
		String current = line;
		readLine();
		return current;
	}
}
