/*
 * Provides the concrete steps: it parses a query from the lexer, rewrites the query's patterns
 * with the given rewriter, and runs the rewritten text on the store.
 */
package jp.velberix.execute.queryexecuter;

import jp.velberix.execute.formatter.QueryResultFormatter;
import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.execute.sparqlquery.Query;
import jp.velberix.execute.sparqlquery.SPARQLQuery;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.store.QueryResult;
import jp.velberix.store.Store;

/**
 * クエリ実行えーく
 *
 */
public class QueryExecuterImpl extends AbstractQueryExecuter {

	private final Store			store;
	private final QueryRewriter	rewriter;

	public QueryExecuterImpl(final Store store, final QueryRewriter rewriter) {
		this.store = store;
		this.rewriter = rewriter;
	}

	@Override
	protected Query createQuery(final SPARQLLexer lexer) {
		return new SPARQLQuery(lexer);
	}

	@Override
	protected void rewriteQuery(final Query query) {
		query.rewrite(rewriter);
	}

	@Override
	protected int resolveQuery(final Query query, final QueryResultFormatter formatter) {
		// クエリの解決
		final QueryResult qr = store.runSPARQL(query.toString());
		// クエリの出力と解決数を取得
		return formatter.writeResult(qr);
	}

}
