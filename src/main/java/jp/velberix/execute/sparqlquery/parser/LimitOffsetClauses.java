/*
 * Accepts LIMIT and OFFSET in either order. Whichever keyword comes first parses, and then the
 * other clause gets a chance on the following token.
 */
package jp.velberix.execute.sparqlquery.parser;

import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * LimitOffsetClauses := LimitClause OffsetClause? | OffsetClause LimitClause?
 */
public class LimitOffsetClauses  implements ParserNode<SPARQLLexer>{
	
	private final LimitClause limitClause = new LimitClause();
	private final OffsetClause offsetClause = new OffsetClause();
	
	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		if (!lexer.hasNextToken()) return;
		if (lexer.matchCurrentToken("(?i:limit)")) {
			limitClause.parse(lexer);
			// Each clause parses only when its keyword is the current token, so a missing second
			// clause leaves its value at -1.
			offsetClause.parse(lexer);
		}else if (lexer.matchCurrentToken("(?i:offset)")) {
			offsetClause.parse(lexer);
			limitClause.parse(lexer);
		}
	}
	
	/**
	 * @return 指定がない場合は-1
	 */
	public int getLimit() {
		return this.limitClause.getLimit();
	}
	
	/**
	 * @return 指定がない場合は-1
	 */
	public int getOffset() {
		return this.offsetClause.getOffset();
	}

	@Override
	public String toString() {
		// Always prints LIMIT before OFFSET, whatever the source order. With neither clause
		// present the result is a single space, which SelectQuery trims.
		return new StringBuilder(this.limitClause.toString())
				.append(" ")
				.append(this.offsetClause.toString())
				.toString();
	}
}
