/*
 * Draws a text table with + - | borders in two passes: first it sizes each column, then it prints
 * a border, the name row, a border, the data rows and a closing border, returning the row count.
 */
package jp.velberix.execute.formatter;

import java.io.PrintWriter;
import java.util.List;

import jp.velberix.store.QueryResult;

/**
 * 結果をテキストの表にする。列見出しは結果変数。
 */
public class TableFormatter extends AbstractFormatter {

	public TableFormatter(PrintWriter writer) {
		super(writer);
	}

	@Override
	public int writeResult(QueryResult result) {
		List<String> names = header(result);
		List<List<String>> rows = rows(result);
		// Each column is as wide as the longest of its name and its cells, e.g. name x with values
		// abc and de gives 3.
		int[] widths = new int[names.size()];
		for (int i = 0; i < widths.length; i++) {
			widths[i] = names.get(i).length();
			for (List<String> row : rows) {
				widths[i] = Math.max(widths[i], row.get(i).length());
			}
		}
		StringBuilder border = new StringBuilder("+");
		for (int width : widths) {
			// Two extra dashes for the single space on each side of a cell; width 3 gives +-----+.
			border.append("-".repeat(width + 2)).append('+');
		}
		writer.println(border);
		writeRow(names, widths);
		writer.println(border);
		for (List<String> row : rows) {
			writeRow(row, widths);
		}
		writer.println(border);
		writer.flush();
		return rows.size();
	}

	private void writeRow(List<String> cells, int[] widths) {
		StringBuilder sb = new StringBuilder("|");
		for (int i = 0; i < widths.length; i++) {
			// Cells are left-aligned: one leading space, then width minus length plus one trailing
			// spaces, so de in width 3 prints as | de  |.
			sb.append(' ').append(cells.get(i)).append(" ".repeat(widths[i] - cells.get(i).length() + 1)).append('|');
		}
		writer.println(sb);
	}
}
