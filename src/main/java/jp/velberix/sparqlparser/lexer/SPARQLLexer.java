package jp.velberix.sparqlparser.lexer;

import jp.velberix.sparqlparser.paraser.ParseException;

/**
 * SPARQLのトークンを種類ごとに読む字句解析器です。
 */
public interface SPARQLLexer extends Lexer {
	public boolean isCurrentTerm();

	/**
	 * 変数ならその名前、語 a ならそのまま、それ以外はリソースのN-Triples形式
	 */
	public String getCurrentTerm() throws ParseException;

	public boolean isCurrentResource();

	/**
	 * IRI、接頭辞を展開した名前、リテラルをN-Triples形式で返します。語 a は rdf:type です。
	 */
	public String getCurrentResource() throws ParseException;

	public boolean isCurrentVariable();

	public String getCurrentVariable() throws ParseException;

	public boolean isCurrentInteger();

	public int getCurrentInteger() throws ParseException;

	public boolean isCurrentDouble();

	public double getCurrentDouble() throws ParseException;

	/**
	 * @param pname "ex:" のような接頭辞
	 * @param iri "&lt;http://e/&gt;" のようなIRI
	 */
	public void setPrefix(String pname, String iri);
}
