/*
 * Reads the query prologue: an optional BASE followed by any number of PREFIX declarations,
 * passing each one to the lexer.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;

public class Prologue implements  SPARQLParserNode{

	public Prologue() {
		super();
	}

	@Override
	public void parse(FrostSPARQLLexer lexer,ParserNodeFactory nodeFactory) throws ParseException {
		if(lexer.matchCurrentToken("(?i:base)")){
			lexer.setBase(lexer.nextToken());
			lexer.nextToken();
		}
		while(lexer.matchCurrentToken("(?i:prefix)")){
			String pname = lexer.nextToken();
			String iri = lexer.nextToken();
			lexer.setPrefix(pname,iri);
			lexer.nextToken();
		}
	}


}
