/*
 * Writes a result as CSV: one line of variable names, then one line per row, returning the row
 * count; the name line is written even when there are no rows.
 */
package jp.velberix.execute.formatter;

import java.io.PrintWriter;
import java.util.List;

import jp.velberix.store.QueryResult;

/**
 * 結果変数の行、そして一行ずつコンマ区切りで書く。コンマ、引用符、改行を含む値は引用符で囲む。
 */
public class CSVFormatter extends AbstractFormatter {

	public CSVFormatter(PrintWriter writer) {
		super(writer);
	}

	@Override
	public int writeResult(QueryResult result) {
		List<String> names = header(result);
		List<List<String>> rows = rows(result);
		writeLine(names);
		for (List<String> row : rows) {
			writeLine(row);
		}
		writer.flush();
		return rows.size();
	}

	private void writeLine(List<String> cells) {
		StringBuilder sb = new StringBuilder();
		for (String cell : cells) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			// (?s) lets . match line breaks, so a value with an embedded newline is caught; quotes
			// are doubled, e.g. a"b becomes "a""b".
			if (cell.matches("(?s).*[,\"\r\n].*")) {
				cell = "\"" + cell.replace("\"", "\"\"") + "\"";
			}
			sb.append(cell);
		}
		writer.println(sb);
	}
}
