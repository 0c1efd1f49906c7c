/*
 * Checked parse error whose message names the offending token and reason.
 */
package jp.velberix.sparqlparser.paraser;

/**
 * クエリの構文が正しくない場合の例外です。
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
