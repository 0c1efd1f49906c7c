/*
 * Writes each row as space-separated name=value pairs in variable order, e.g. x=a y=b, with no
 * name line, and returns the row count.
 */
package jp.velberix.execute.formatter;

import java.io.PrintWriter;
import java.util.List;

import jp.velberix.store.QueryResult;

/**
 * クエリを書き、結果を一行ずつ「変数=値」の並びで書く。
 */
public class SubsFormatter extends AbstractFormatter {

	public SubsFormatter(PrintWriter writer) {
		super(writer);
	}

	@Override
	public int writeResult(QueryResult result) {
		List<String> names = header(result);
		List<List<String>> rows = rows(result);
		for (List<String> row : rows) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				// No separator goes before the first pair; values are not quoted, so a value
				// containing a space or "=" is written as is.
				sb.append(i == 0 ? "" : " ").append(names.get(i)).append('=').append(row.get(i));
			}
			writer.println(sb);
		}
		writer.flush();
		return rows.size();
	}
}
