/*
 * Regular expressions for the SPARQL token kinds, built as strings and compiled once into a single
 * shared instance. The lexer uses them both to split text and to classify tokens. In the token
 * pattern, the first alternative that matches wins, so IRIs, literals, variables and numbers are
 * tried before prefixed names and bare words.
 */
package jp.velberix.sparqlparser.lexer;

import java.util.regex.Pattern;

/**
 * SPARQLのトークン定義です。一つのインスタンスを共有します。
 */
public class SPARQLSyntax {
	private static final SPARQLSyntax instance = new SPARQLSyntax();

	public static SPARQLSyntax getInstance() {
		return instance;
	}

	static final String IRI_REF = "<[^<>\"{}|^`\\\\\\x00-\\x20]*>";
	/**
	 * A dot may sit inside a local name but not at its end. So "ex:a.b" is one name, while in
	 * "ex:a." the final dot becomes its own token.
	 */
	static final String PNAME = "(?:[A-Za-z][\\w-]*(?:\\.[\\w-]+)*)?:(?:[\\w-]|\\.(?=[\\w-]))*";
	static final String LITERAL = "(?:\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*')"
			+ "(?:@[A-Za-z]+(?:-[A-Za-z0-9]+)*|\\^\\^(?:" + IRI_REF + "|" + PNAME + "))?";
	static final String VARIABLE = "[?$]\\w+";
	static final String INTEGER = "[+-]?\\d+";
	static final String NUMBER = "[+-]?(?:\\d+\\.\\d*[eE][+-]?\\d+|\\.?\\d+[eE][+-]?\\d+|\\d*\\.\\d+|\\d+)";

	final Pattern iriRef = Pattern.compile(IRI_REF);
	final Pattern pname = Pattern.compile(PNAME);
	final Pattern literal = Pattern.compile(LITERAL);
	final Pattern variable = Pattern.compile(VARIABLE);
	final Pattern integer = Pattern.compile(INTEGER);
	final Pattern number = Pattern.compile(NUMBER);

	/**
	 * 空白を読み飛ばし、最も先に当てはまる定義を一つのトークンとします。どれにも当たらない文字は一文字で一つです。
	 */
	final Pattern token = Pattern.compile("\\s*(" + IRI_REF + "|" + LITERAL + "|" + VARIABLE + "|" + NUMBER
			+ "|" + PNAME + "|[A-Za-z_]\\w*|&&|\\|\\||!=|<=|>=|\\S)");

	private SPARQLSyntax() {
	}
}
