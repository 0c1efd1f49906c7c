/*
 * Store that ignores initialisation, loading and writing. For any query text, without parsing it,
 * runSPARQL returns an empty variable list and an iterator with no rows, so callers can run their
 * usual loop and print nothing.
 */
package jp.velberix.store;

import java.util.Collections;
import java.util.Properties;

import jp.velberix.keyword.Keyword;

/**
 * 何も保持せず、どの問い合わせにも行なしで答えるストアです。
 */
public class EmptyStore implements Store {

	@Override
	public void init(Properties properties, Keyword<String> keyword) {
	}

	@Override
	public void loadOntologyFile(String filename, int offset, int lineMax, int linePrint) {
	}

	@Override
	public void loadCompleted() {
	}

	@Override
	public QueryResult runSPARQL(String query) {
		return new QueryResultImpl(Collections.emptyList(), Collections.<BindInterface>emptyIterator());
	}

	@Override
	public void write() {
	}

	@Override
	public void close() {
	}
}
