/*
 * Parses an optional OFFSET n; offset stays -1 when no OFFSET is present, and toString then gives
 * an empty string.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;

public class OffsetClause implements SPARQLParserNode{

	private int offset;
	public OffsetClause() {
		super();
		offset = -1;
	}

	@Override
	public void parse(FrostSPARQLLexer lexer, ParserNodeFactory nodeFactory)
			throws ParseException {
		// With no token after the current one there is nothing left to read, so parsing stops.
		if(!lexer.hasNextToken()){
			return;
		}
		if(lexer.matchCurrentToken("(?i:offset)")){
			lexer.nextToken();
			offset = lexer.getCurrentInteger();
			// Steps past the number so a following LIMIT keyword is current.
			lexer.nextToken();
		}
	}

	public int getOffset(){
		return offset;
	}
	@Override
	public String toString(){
		if(offset >= 0){
			return new StringBuilder("OFFSET ").append(offset).toString();
		}
		return "";
	}
}
