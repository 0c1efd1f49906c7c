/*
 * Tells whether a saved dictionary file exists for a given input, so a caller can choose to reload
 * rather than parse. The constructor creates a temporarydata directory in the working directory if
 * there is none. It then finds the dictionary path from the input's base name and stores whether
 * that file exists; exists() returns that stored result.
 */
package jp.velberix.frostore.reload.checker;

import java.io.File;
import java.util.Iterator;

import jp.velberix.mypattern.iterator.FileLineIterator;

public class ReloadChecker {

	private boolean exists= false;

	public ReloadChecker(String filelistname) {
		// The default num of 1 makes the argument be read as a file list.
		this(filelistname, 1);
	}

	public ReloadChecker(String filelistname, int num) {
		StringBuilder path = new StringBuilder(System.getProperty("user.dir"));
		path.append("\\temporarydata");
		File temp = new File(path.toString());
		temp.mkdir(); //temporarydataファイルのない場合は新規作成
		isFile(filelistname, num);
	}

	private void isFile(String filelistname, int num) {
		// A nonzero num reads filelistname as a comma-separated list and uses the first field of
		// the first line that does not start with #.
		if (num != 0) { //ファイルリストの場合
			String filename = "";
			Iterator<String> filedataIterator = new FileLineIterator(filelistname);
			while (filedataIterator.hasNext()) {
				String filedata = filedataIterator.next();
				if (!filedata.startsWith("#")) {
					String[] fields = filedata.split(",");//csvファイルの想定
					filename = fields[0];
					break;
				}
			}
			// As in ReloadStore, the base name is the text after the last backslash and before the
			// first dot.
			String[] parts = filename.split("\\\\");
			filename = parts[parts.length-1];
			parts = filename.split("\\.");
			StringBuilder path = new StringBuilder(new StringBuilder("temporarydata\\\\").append(parts[0]).toString());  //base名のファイルにする処理
			path.append("_dictionary.txt");
			File file = new File(path.toString());
			exists = file.exists();
		} else {
			// A name with no backslash is split on dots directly, which gives the same base name
			// as the backslash branch.
			if (filelistname.contains("\\")) {
				String[] parts = filelistname.split("\\\\");
				filelistname = parts[parts.length-1];
				parts = filelistname.split("\\.");
				StringBuilder path = new StringBuilder(new StringBuilder("temporarydata\\\\").append(parts[0]).toString());  //base名のファイルにする処理
				path.append("_dictionary.txt");
				File file = new File(path.toString());
				exists = file.exists();
			} else {
				String[] parts = filelistname.split("\\.");
				StringBuilder path = new StringBuilder(new StringBuilder("temporarydata\\\\").append(parts[0]).toString());
				path.append("_dictionary.txt");
				File file = new File(path.toString());
				exists = file.exists();
			}
		}
	}

	public boolean exists() {
		return exists;
	}
}
