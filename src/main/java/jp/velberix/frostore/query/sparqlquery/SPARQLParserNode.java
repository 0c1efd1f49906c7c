/*
 * Contract for grammar nodes that read their own tokens from a shared lexer and build child nodes
 * through the given factory.
 */
package jp.velberix.frostore.query.sparqlquery;

import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;

public interface SPARQLParserNode {

	void parse(FrostSPARQLLexer lexer,ParserNodeFactory nodeFactory) throws ParseException;
}
