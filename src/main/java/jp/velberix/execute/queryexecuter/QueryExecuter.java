/*
 * Runs the SPARQL text in a string and writes its results through a formatter.
 */
package jp.velberix.execute.queryexecuter;

import jp.velberix.execute.formatter.QueryResultFormatter;

/**
 *
 * クエリを実行する。
 *
 */

public interface QueryExecuter {

	public void execQuery(final String strQuery, final QueryResultFormatter formatter);

}
