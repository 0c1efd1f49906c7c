/*
 * Holds the list and iterator exactly as given. getRows returns the same iterator on every call,
 * so rows one caller consumes are gone for the next.
 */
package jp.velberix.store;

import java.util.Iterator;
import java.util.List;

public class QueryResultImpl implements QueryResult {
	private final List<?> variables;
	private final Iterator<BindInterface> rows;

	public QueryResultImpl(List<?> variables, Iterator<BindInterface> rows) {
		this.variables = variables;
		this.rows = rows;
	}

	@Override
	public List<?> getVariables() {
		return variables;
	}

	@Override
	public Iterator<BindInterface> getRows() {
		return rows;
	}
}
