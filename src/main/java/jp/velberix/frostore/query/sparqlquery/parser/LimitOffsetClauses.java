/*
 * Reads LIMIT and OFFSET in either order, each at most once, by parsing the clause whose keyword
 * is current and then trying the other. Each sub-clause does nothing unless its own keyword is
 * current, so a missing one keeps its value of -1.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;

public class LimitOffsetClauses implements SPARQLParserNode{

	private final LimitClause limitClause;
	private final OffsetClause offsetClause;
	public LimitOffsetClauses() {
		super();
		this.limitClause = new LimitClause();
		this.offsetClause = new OffsetClause();
	}

	@Override
	public void parse(FrostSPARQLLexer lexer, ParserNodeFactory nodeFactory)
			throws ParseException {
		if(!lexer.hasNextToken()){
			return;
		}
		if(lexer.matchCurrentToken("(?i:limit)")){
			limitClause.parse(lexer, nodeFactory);
			offsetClause.parse(lexer, nodeFactory);
		}else if(lexer.matchCurrentToken("(?i:offset)")){
			offsetClause.parse(lexer, nodeFactory);
			limitClause.parse(lexer, nodeFactory);
		}
	}
	public int getLimit(){
		return limitClause.getLimit();
	}
	public int getOffset(){
		return offsetClause.getOffset();
	}
	@Override
	public String toString(){
		// The two parts are always joined with a space, so LIMIT 10 with no offset prints as
		// "LIMIT 10 " and neither clause gives a single space.
		return new StringBuilder(limitClause.toString()).append(" ").append(offsetClause.toString()).toString();
	}
}
