/*
 * Contract for writing queries and their results to an output in a fixed call order; writeResult
 * reports how many rows it wrote.
 */
package jp.velberix.execute.formatter;

import jp.velberix.store.QueryResult;

/**
 * クエリとその結果を出力する。writeHeader、(writeQuery、writeResult)*、writeFooter の順に呼ぶ。
 */
public interface QueryResultFormatter {
	public void writeHeader();

	public void writeQuery(String query);

	/**
	 * @return 出力した行数
	 */
	public int writeResult(QueryResult result);

	public void writeFooter();
}
