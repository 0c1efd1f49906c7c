/*
 * Builds one HTML page over a whole run: writeHeader opens the document, each writeQuery and
 * writeResult add a pre block and a table, and writeFooter closes the page, so the interface's
 * call order is needed for well-formed markup. All query text and cell values pass through escape.
 */
package jp.velberix.execute.formatter;

import java.io.PrintWriter;
import java.util.List;

import jp.velberix.store.QueryResult;

/**
 * 一つのHTMLページ。ヘッダで開き、結果ごとに表を書き、フッタで閉じる。
 */
public class HTMLFormatter extends AbstractFormatter {

	public HTMLFormatter(PrintWriter writer) {
		super(writer);
	}

	private static String escape(String text) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again: "<" becomes &lt;, not &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void writeHeader() {
		writer.println("<!DOCTYPE html>");
		// Not flushed here; it goes out with the first flush in writeQuery or writeResult.
		writer.println("<html><head><meta charset=\"UTF-8\"><title>FROStore</title></head><body>");
	}

	@Override
	public void writeQuery(String query) {
		writer.println("<pre>" + escape(query) + "</pre>");
		writer.flush();
	}

	@Override
	public int writeResult(QueryResult result) {
		// Rows are read before the table tag is written, so nothing is printed until the whole
		// result has been collected.
		List<List<String>> rows = rows(result);
		writer.println("<table border=\"1\">");
		writeRow("th", header(result));
		for (List<String> row : rows) {
			writeRow("td", row);
		}
		writer.println("</table>");
		writer.flush();
		return rows.size();
	}

	private void writeRow(String tag, List<String> cells) {
		StringBuilder sb = new StringBuilder("<tr>");
		for (String cell : cells) {
			sb.append('<').append(tag).append('>').append(escape(cell)).append("</").append(tag).append('>');
		}
		writer.println(sb.append("</tr>"));
	}

	@Override
	public void writeFooter() {
		writer.println("</body></html>");
		writer.flush();
	}
}
