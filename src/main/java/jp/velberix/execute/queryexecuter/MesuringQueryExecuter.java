/*
 * Wraps another executer and logs timings. execQuery runs the inherited loop, and that loop calls
 * this class's hooks. Each hook delegates to the same step of the wrapped executer and writes its
 * output and elapsed time to the log.
 */
package jp.velberix.execute.queryexecuter;

import java.io.PrintWriter;

import jp.velberix.execute.formatter.QueryResultFormatter;
import jp.velberix.execute.sparqlquery.Query;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.timemesure.TimeMesure;

/**
 * クエリ実行えーく
 *
 */
public class MesuringQueryExecuter extends AbstractQueryExecuter {

	PrintWriter logWriter;
	AbstractQueryExecuter executer;

	/**
	 * コンストラクタ
	 * @param logWriter ログ出力先
	 * @param executer 実行えーく
	 */
	public MesuringQueryExecuter(final PrintWriter logWriter, final AbstractQueryExecuter executer) {
		this.logWriter = logWriter;
		this.executer = executer;
	}

	@Override
	public void execQuery(final String strQuery, final QueryResultFormatter formatter) {
		final long start = System.nanoTime();
		// The total covers every query in the string, not just one.
		super.execQuery(strQuery, formatter);
		final long end = System.nanoTime();
		logWriter.println("実行時間:" + TimeMesure.timeToString(end - start));
		logWriter.flush();
	}

	@Override
	protected Query createQuery(final SPARQLLexer lexer) {
		// Parsing is not timed; only the resulting query is logged.
		final Query query = executer.createQuery(lexer);
		logWriter.println("query:" + query.toString());
		return query;
	}

	@Override
	protected void rewriteQuery(final Query query) {
		final long start = System.nanoTime();
		executer.rewriteQuery(query);
		final long end = System.nanoTime();
		// Logged after rewriting, so this shows the query as it was changed in place.
		logWriter.println("ordered:" + query.toString());
		logWriter.println("クエリ順序時間:" + TimeMesure.timeToString(end - start));
		logWriter.flush();
	}

	@Override
	protected int resolveQuery(final Query query, final QueryResultFormatter formatter) {
		final long start = System.nanoTime();
		final int count = executer.resolveQuery(query, formatter);
		final long end = System.nanoTime();
		logWriter.println("解決数:" + count);
		logWriter.println("解決時間:" + TimeMesure.timeToString(end - start));
		// Flushed after each step so these entries reach the log before the next step runs.
		logWriter.flush();
		return count;
	}

}
