/*
 * Consumes the BASE and PREFIX declarations at the head of a query. Each prefix is registered on
 * the lexer so that later terms can use it.
 */
package jp.velberix.execute.sparqlquery.parser;

import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * Prologue := ( BaseDecl | PrefixDecl )*
 * BaseDecl := 'BASE' IRI_REF
 * PrefixDecl := 'PREFIX' PNAME_NS IRI_REF
 */
public class Prologue implements ParserNode<SPARQLLexer> {

	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		// BASE, PREFIX宣言など
		if (lexer.matchCurrentToken("(?i:base)")) {
			// Skips the keyword and the base IRI. At most one BASE is read, and only before the
			// prefixes.
			lexer.nextToken();
			lexer.nextToken();
		}
		while (lexer.matchCurrentToken("(?i:prefix)")) {
			// nextToken returns the token it moves to, which gives the prefix name and then its
			// IRI. The final call moves past the IRI.
			String pname = lexer.nextToken();
			String iri = lexer.nextToken();
			lexer.setPrefix(pname, iri);
			lexer.nextToken();
		}
		//  本来は、ベースURIは公式のもを使う
	}

}
