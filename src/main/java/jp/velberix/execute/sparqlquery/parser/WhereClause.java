/*
 * Skips an optional WHERE keyword and parses the braced group that follows. It keeps that group
 * for rewriting and printing.
 */
package jp.velberix.execute.sparqlquery.parser;

import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * WhereClause := 'WHERE'? GroupGraphPattern
 */
public class WhereClause implements ParserNode<SPARQLLexer>{
	
	private final GroupGraphPattern groupGraphPattern = new GroupGraphPattern();
	
	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		// The match ignores case, so where and WHERE are both skipped. Without the keyword, the
		// group must start on the current token.
		if (lexer.getCurrentToken().matches("(?i:where)")) lexer.nextToken();
		groupGraphPattern.parse(lexer);
	}
	
	public void rewrite(QueryRewriter rewriter) {
		this.groupGraphPattern.rewrite(rewriter);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Always prints WHERE, even when the source left it out.
		sb.append("WHERE ").append(this.groupGraphPattern.toString());
		return sb.toString();
	}
}
