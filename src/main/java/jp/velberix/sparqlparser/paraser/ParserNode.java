/*
 * Syntax tree nodes read their part of a query from lexer L.
 */
package jp.velberix.sparqlparser.paraser;

/**
 * 構文木の節です。字句解析器の現在のトークンから読み進めます。
 */
public interface ParserNode<L> {
	public void parse(L lexer) throws ParseException;
}
