/*
 * Reads an optional LIMIT keyword and its integer. The value stays -1 when the keyword is absent,
 * and toString then prints nothing.
 */
package jp.velberix.execute.sparqlquery.parser;

import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * LIMITClause := 'LIMIT' INTEGER
 */
public class LimitClause implements ParserNode<SPARQLLexer> {
	private int limit = -1;
	
	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		// When the current token is the last one nothing is read, even if that token is LIMIT.
		if (!lexer.hasNextToken()) return;
		if (lexer.matchCurrentToken("(?i:limit)")) {
			lexer.nextToken();
			this.limit = lexer.getCurrentInteger();
			// Advances past the number so the next clause starts on its own token.
			lexer.nextToken();
		}
	}
	
	/**
	 * @return 指定がない場合は-1
	 */
	public int getLimit() {
		return this.limit;
	}
	
	@Override
	public String toString() {
		// LIMIT 0 still prints, since only negative values mean absent.
		if (this.limit >= 0) {
			return new StringBuilder("LIMIT ").append(this.limit).toString();	
		}else {
			return "";
		}
	}
}
