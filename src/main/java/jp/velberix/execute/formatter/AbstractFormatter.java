/*
 * Base for formatters that write text to a PrintWriter: it writes each query as one line, writes
 * nothing for the header, and gives subclasses the header and rows helpers that turn a QueryResult
 * into strings. Both helpers use getVariables order, so header names and row cells line up by
 * index.
 */
package jp.velberix.execute.formatter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.velberix.store.BindInterface;
import jp.velberix.store.QueryResult;

/**
 * テキストの出力先を持つ Formatter の基底。クエリはそのまま書き、ヘッダとフッタは書かない。
 */
public abstract class AbstractFormatter implements QueryResultFormatter {
	protected final PrintWriter writer;

	protected AbstractFormatter(PrintWriter writer) {
		this.writer = writer;
	}

	@Override
	public void writeHeader() {
	}

	@Override
	public void writeQuery(String query) {
		writer.println(query);
		// Flushed at once rather than held in the buffer until the result is written.
		writer.flush();
	}

	@Override
	public void writeFooter() {
		writer.flush();
	}

	/**
	 * @return 結果変数の名前の行
	 */
	protected static List<String> header(QueryResult result) {
		List<String> names = new ArrayList<>();
		for (Object var : result.getVariables()) {
			names.add(String.valueOf(var));
		}
		return names;
	}

	/**
	 * @return 各行の、結果変数の順の値
	 */
	protected static List<List<String>> rows(QueryResult result) {
		List<List<String>> rows = new ArrayList<>();
		// All rows are collected into memory before anything is written, which lets subclasses
		// measure them first, as TableFormatter does for column widths.
		Iterator<BindInterface> it = result.getRows();
		while (it.hasNext()) {
			BindInterface bind = it.next();
			List<String> row = new ArrayList<>();
			for (Object var : result.getVariables()) {
				// A null value becomes the text "null".
				row.add(String.valueOf(bind.get(var)));
			}
			rows.add(row);
		}
		return rows;
	}
}
