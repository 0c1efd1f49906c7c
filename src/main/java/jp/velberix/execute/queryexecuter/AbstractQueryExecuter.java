/*
 * Splits a SPARQL string into queries and runs each one through three steps in a fixed order:
 * build, rewrite, then resolve and write. Subclasses supply each step.
 */
package jp.velberix.execute.queryexecuter;

import jp.velberix.execute.formatter.QueryResultFormatter;
import jp.velberix.execute.sparqlquery.Query;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.lexer.SPARQLLexerImpl;
import jp.velberix.sparqlparser.lexer.SPARQLSyntax;

/**
 * クエリ実行えーく
 *
 */
public abstract class AbstractQueryExecuter implements QueryExecuter {

	@Override
	public void execQuery(final String strQuery, final QueryResultFormatter formatter) {

		final SPARQLLexer lexer = new SPARQLLexerImpl(strQuery, SPARQLSyntax.getInstance());

		// createQuery reads from this shared lexer, so each pass starts where the previous query
		// ended. It must consume tokens, or this loop never ends.
		while (lexer.hasNextToken()) {

			// SPARQL文の読み込みと構文木の構築
			final Query query = createQuery(lexer);
			formatter.writeQuery(query.toString());

			// SPARQL文を再構成
			rewriteQuery(query);

			// SPARQL文の解決と出力
			resolveQuery(query, formatter);
		}
	}

	protected abstract Query createQuery(final SPARQLLexer lexer);

	protected abstract void rewriteQuery(final Query query);

	protected abstract int resolveQuery(final Query query, final QueryResultFormatter formatter);

}
