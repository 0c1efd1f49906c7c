/*
 * Builds a parsed SELECT query from SPARQL text so it can be rewritten and printed again. A single
 * lexer is shared by both parsers. The prologue is read first and registers its prefixes on that
 * lexer, then the SELECT query continues from the token where the prologue stopped. Only the
 * SELECT tree is kept, so toString prints no BASE or PREFIX lines.
 */
package jp.velberix.execute.sparqlquery;

import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.execute.sparqlquery.parser.Prologue;
import jp.velberix.execute.sparqlquery.parser.SelectQuery;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.lexer.SPARQLLexerImpl;
import jp.velberix.sparqlparser.lexer.SPARQLSyntax;

/**
 * SPARQLクエリクラス
 */
public class SPARQLQuery implements Query {
	
	private SelectQuery query;
	
	public SPARQLQuery(String strSPARQL) {
		this(new SPARQLLexerImpl(strSPARQL, SPARQLSyntax.getInstance()));
	}
	
	/**
	 * トークンをもとにプロローグをパース
	 * トークンをもとにSELECTクエリをパース
	 * @param lexer
	 */
	public SPARQLQuery(SPARQLLexer lexer) {
		Prologue prologue = new Prologue();
		try {
			// A failure here is only printed, and SELECT parsing still runs on the same lexer from
			// wherever the prologue stopped.
			prologue.parse(lexer);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		query = new SelectQuery();
		try {
			query.parse(lexer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void rewrite(QueryRewriter rewriter) {
		query.rewrite(rewriter);
	}

	@Override
	public String toString() {
		return query.toString();
	}

}
