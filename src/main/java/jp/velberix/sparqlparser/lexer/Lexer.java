/*
 * Token cursor used by the parsers. Callers step with nextToken and can test the current or
 * following token against a regex without moving.
 */
package jp.velberix.sparqlparser.lexer;

/**
 * トークン列を先頭から順に読む字句解析器です。終端を過ぎた現在のトークンは "" です。
 */
public interface Lexer {
	/**
	 * 次のトークンへ進み、それを返します。
	 */
	public String nextToken();

	public String getCurrentToken();

	/**
	 * 現在のトークンの後にトークンがあればtrue
	 */
	public boolean hasNextToken();

	/**
	 * 現在のトークン全体がregexに一致すればtrue
	 */
	public boolean matchCurrentToken(String regex);

	/**
	 * 次のトークン全体がregexに一致すればtrue、進みはしません。
	 */
	public boolean matchNextToken(String regex);
}
