/*
 * Decorator that passes only writeResult to the wrapped formatter and drops header, query and
 * footer. The inner formatter's writeHeader and writeFooter are never called, so wrapping an
 * HTMLFormatter yields bare tables with no page around them.
 */
package jp.velberix.execute.formatter;

import jp.velberix.store.QueryResult;

/**
 * 結果だけを内側の Formatter に渡す。ヘッダ、クエリ、フッタは書かない。
 */
public class ResultOnlyFormatter implements QueryResultFormatter {
	private final QueryResultFormatter inner;

	public ResultOnlyFormatter(QueryResultFormatter inner) {
		this.inner = inner;
	}

	@Override
	public void writeHeader() {
	}

	@Override
	public void writeQuery(String query) {
	}

	@Override
	public int writeResult(QueryResult result) {
		return inner.writeResult(result);
	}

	@Override
	public void writeFooter() {
	}
}
