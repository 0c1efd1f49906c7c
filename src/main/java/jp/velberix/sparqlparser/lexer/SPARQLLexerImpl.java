/*
 * Splits the whole text into tokens once, using SPARQLSyntax.token, then walks them by index. The
 * getters classify the current token with the syntax patterns. Prefixed names are expanded with
 * the prefixes registered through setPrefix, so a prefix must be set before a token using it is
 * read as a resource or term. Past the last token, the current token is "" and nextToken stays
 * there.
 */
package jp.velberix.sparqlparser.lexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import jp.velberix.sparqlparser.paraser.ParseException;

/**
 * 文字列を最初にすべてトークンに分けます。生成直後は先頭のトークンが現在のトークンです。
 */
public class SPARQLLexerImpl implements SPARQLLexer {
	private final SPARQLSyntax syntax;
	private final List<String> tokens = new ArrayList<>();
	/**
	 * Ranges from 0 to tokens.size(); the value size means past the end.
	 */
	private int index = 0;
	/** 接頭辞 → 閉じる '>' を除いたIRI */
	private final Map<String, String> prefixes = new HashMap<>();

	public SPARQLLexerImpl(String text, SPARQLSyntax syntax) {
		this.syntax = syntax;
		// lookingAt anchors each match at the region start, and the region then moves past the
		// token. Because the last alternative accepts any non-space character, the loop stops only
		// when nothing but whitespace remains. For example, "?x  ." gives "?x" and ".".
		Matcher m = syntax.token.matcher(text);
		while (m.lookingAt()) {
			tokens.add(m.group(1));
			m.region(m.end(), text.length());
		}
	}

	private String token(int i) {
		// Out-of-range positions give "", so looking ahead at the end never throws.
		return i < tokens.size() ? tokens.get(i) : "";
	}

	@Override
	public String nextToken() {
		// Capping at size keeps the index one past the last token at most, so repeated calls at
		// the end keep returning "".
		if (index < tokens.size()) {
			index++;
		}
		return getCurrentToken();
	}

	@Override
	public String getCurrentToken() {
		return token(index);
	}

	@Override
	public boolean hasNextToken() {
		// False both at the last token and past the end.
		return index + 1 < tokens.size();
	}

	@Override
	public boolean matchCurrentToken(String regex) {
		return getCurrentToken().matches(regex);
	}

	@Override
	public boolean matchNextToken(String regex) {
		return token(index + 1).matches(regex);
	}

	@Override
	public boolean isCurrentTerm() {
		// The word a counts as a term here even though isCurrentResource rejects it.
		return isCurrentVariable() || isCurrentResource() || getCurrentToken().equals("a");
	}

	@Override
	public String getCurrentTerm() throws ParseException {
		// Variables are checked first. The word a is returned unchanged, while getCurrentResource
		// would turn it into the rdf:type IRI.
		if (isCurrentVariable()) {
			return getCurrentVariable();
		}
		if (getCurrentToken().equals("a")) {
			return "a";
		}
		return getCurrentResource();
	}

	@Override
	public boolean isCurrentResource() {
		String t = getCurrentToken();
		return syntax.iriRef.matcher(t).matches() || syntax.pname.matcher(t).matches()
				|| syntax.literal.matcher(t).matches() || syntax.number.matcher(t).matches();
	}

	@Override
	public String getCurrentResource() throws ParseException {
		String t = getCurrentToken();
		if (t.equals("a")) {
			return "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";
		}
		// IRIs and numbers are already in N-Triples form and pass through unchanged.
		if (syntax.iriRef.matcher(t).matches() || syntax.number.matcher(t).matches()) {
			return t;
		}
		if (syntax.pname.matcher(t).matches()) {
			return expand(t);
		}
		if (syntax.literal.matcher(t).matches()) {
			// 型が接頭辞付きの名前なら展開する
			int type = t.lastIndexOf("^^");
			// The ^^ must come after the closing quote, found as the last occurrence of the
			// opening quote character. For "\"5\"^^xsd:int" the quote is at index 2 and ^^ at 3,
			// so xsd:int is expanded. For "\"a^^b:c\"" the ^^ lies inside the quotes, so nothing
			// is expanded.
			if (type > t.lastIndexOf(t.charAt(0)) && syntax.pname.matcher(t.substring(type + 2)).matches()) {
				return t.substring(0, type + 2) + expand(t.substring(type + 2));
			}
			return t;
		}
		throw new ParseException(t + ":リソースではありません");
	}

	private String expand(String pname) throws ParseException {
		int colon = pname.indexOf(':');
		String iri = prefixes.get(pname.substring(0, colon + 1));
		if (iri == null) {
			throw new ParseException(pname + ":宣言されていない接頭辞です");
		}
		return iri + pname.substring(colon + 1) + ">";
	}

	@Override
	public boolean isCurrentVariable() {
		return syntax.variable.matcher(getCurrentToken()).matches();
	}

	@Override
	public String getCurrentVariable() throws ParseException {
		if (!isCurrentVariable()) {
			throw new ParseException(getCurrentToken() + ":変数ではありません");
		}
		return getCurrentToken();
	}

	@Override
	public boolean isCurrentInteger() {
		return syntax.integer.matcher(getCurrentToken()).matches();
	}

	@Override
	public int getCurrentInteger() throws ParseException {
		if (!isCurrentInteger()) {
			throw new ParseException(getCurrentToken() + ":整数ではありません");
		}
		// A value beyond int range still matches the integer pattern, and Integer.parseInt then
		// throws NumberFormatException instead of ParseException.
		return Integer.parseInt(getCurrentToken());
	}

	@Override
	public boolean isCurrentDouble() {
		// The number pattern also covers plain integers, so "5" is a double here too.
		return syntax.number.matcher(getCurrentToken()).matches();
	}

	@Override
	public double getCurrentDouble() throws ParseException {
		if (!isCurrentDouble()) {
			throw new ParseException(getCurrentToken() + ":数値ではありません");
		}
		return Double.parseDouble(getCurrentToken());
	}

	@Override
	public void setPrefix(String pname, String iri) {
		// Drops the final '>' so that expand can append the local part before re-adding it.
		prefixes.put(pname, iri.substring(0, iri.length() - 1));
	}
}
