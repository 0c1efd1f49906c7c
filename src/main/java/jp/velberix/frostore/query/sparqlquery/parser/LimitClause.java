/*
 * Parses an optional LIMIT n; limit stays -1 when no LIMIT is present, and toString then gives an
 * empty string.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;

public class LimitClause implements SPARQLParserNode{

	private int limit;
	public LimitClause() {
		super();
		limit = -1;
	}

	@Override
	public void parse(FrostSPARQLLexer lexer, ParserNodeFactory nodeFactory)
			throws ParseException {
		// With no token after the current one there is nothing left to read, so parsing stops.
		if(!lexer.hasNextToken()){
			return;
		}
		if(lexer.matchCurrentToken("(?i:limit)")){
			lexer.nextToken();
			limit = lexer.getCurrentInteger();
			// Steps past the number so the next clause starts at its own keyword.
			lexer.nextToken();
		}
	}

	public int getLimit(){
		return limit;
	}
	@Override
	public String toString(){
		if(limit >= 0){
			return new StringBuilder("LIMIT ").append(limit).toString();
		}
		return "";
	}
}
