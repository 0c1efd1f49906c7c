package jp.velberix.store;

import java.util.Properties;

import jp.velberix.keyword.Keyword;

/**
 * RDFストアのインターフェースです。init、loadOntologyFile (複数回可)、loadCompleted の順に呼んでから
 * runSPARQL で問い合わせます。
 */
public interface Store {
	/**
	 * @param properties コマンド引数 (null可)
	 * @param keyword 推論に使うキーワード、推論しない場合はnull
	 */
	public void init(Properties properties, Keyword<String> keyword);

	/**
	 * @param offset 読み飛ばす行数、-1は指定なし
	 * @param lineMax 読む最大行数、-1は指定なし
	 * @param linePrint 進捗を出力する行間隔、-1は出力しない
	 */
	public void loadOntologyFile(String filename, int offset, int lineMax, int linePrint);

	public void loadCompleted();

	public QueryResult runSPARQL(String query);

	/**
	 * 一時データを書き出します。
	 */
	public void write();

	public void close();
}
