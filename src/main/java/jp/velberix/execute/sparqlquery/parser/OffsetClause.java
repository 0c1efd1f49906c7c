/*
 * Reads an optional OFFSET keyword and its integer. The value stays -1 when the keyword is absent,
 * and toString then prints nothing.
 */
package jp.velberix.execute.sparqlquery.parser;

import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * OFFSETClause := 'OFFSET' INTEGER
 */
public class OffsetClause implements ParserNode<SPARQLLexer> {
	private int offset = -1;
	
	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		// Reading stops when no token follows the current one, so a final OFFSET token is left
		// unread.
		if (!lexer.hasNextToken()) return;
		if (lexer.matchCurrentToken("(?i:offset)")) {
			lexer.nextToken();
			this.offset = lexer.getCurrentInteger();
			// Leaves the lexer on the token after the integer, ready for LimitClause.
			lexer.nextToken();
		}
	}
	
	/**
	 * @return 指定がない場合は-1
	 */
	public int getOffset() {
		return this.offset;
	}
	
	@Override
	public String toString() {
		// OFFSET 0 still prints, and only -1 means absent.
		if (this.offset >= 0) {
			return new StringBuilder("OFFSET ").append(this.offset).toString();
		}else {
			return "";
		}
	}
}
