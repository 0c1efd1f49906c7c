package jp.velberix.execute.ontologyloader;

import jp.velberix.store.Store;

/**
 * ロードファイルリストに書かれたデータをストアに読み込む。
 */
public interface OntologyLoader {
	/**
	 * @param loadFileList 一行に一つ「ファイル名[,offset[,lineMax]]」、# の行は飛ばす
	 * @param linePrint 進捗を出力する行間隔、-1は出力しない
	 */
	public void load(Store store, String loadFileList, int linePrint);
}
