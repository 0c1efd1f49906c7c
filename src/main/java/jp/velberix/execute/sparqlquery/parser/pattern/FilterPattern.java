/*
 * Holds one SPARQL FILTER expression and the variable names it uses. When the text both starts and
 * ends with parentheses, it is reshaped so that exactly one outer pair remains. divide splits a
 * top-level conjunction into one pattern per operand, rebuilding each piece through the
 * constructor and recursing until no piece splits further. join merges another filter's text into
 * this one with &&. Parenthesis matching works on SPARQL lexer tokens rather than characters.
 */
package jp.velberix.execute.sparqlquery.parser.pattern;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.lexer.SPARQLLexerImpl;
import jp.velberix.sparqlparser.lexer.SPARQLSyntax;

public class FilterPattern implements Pattern {
	String expression;
	/**
	 * The caller's set is kept by reference; equals and hashCode ignore it.
	 */
	Set<String> variables;

	/**
	 * Only text that both starts with '(' and ends with ')' is reshaped; other text, such as '?x >
	 * 1', is kept as trimmed.
	 */
	public FilterPattern(final String expression, final Set<String> variables) {
		// 前後空白削除
		String exp = expression.trim();
		// 両端 ( ) ならば 繰り返し ( ) を削る
		if (exp.startsWith("(") && exp.endsWith(")")) {
			// Strips every outer pair that encloses the whole text, then adds back exactly one. For
			// example "(( ?x > 1 ))" becomes "(?x > 1)" and "(?a) && (?b)" becomes "((?a) && (?b))",
			// so the expression always starts with the "(" that closes at its end when divide runs.
			while (exp.startsWith("(") && enclosed(exp)) {
				// 前後の ( ) をそれぞれ一つ削る
				exp = exp.substring(1, exp.length() - 1);
				exp = exp.trim();
			}
			final StringBuilder sb = new StringBuilder();
			// 前後の ( ) をそれぞれ一つ付け加える
			sb.append("(").append(exp).append(")");
			exp = sb.toString();
		}

		this.expression = exp.trim();
		this.variables = variables;
	}

	/**
	 * 先頭の ( が末尾の ) で閉じるならば true。exp は ( で始まること
	 */
	private static boolean enclosed(final String exp) {
		// The lexer starts on the first token, so level begins at 1 for the leading '(' and the
		// loop reads from the second token.
		final SPARQLLexer lexer = new SPARQLLexerImpl(exp, SPARQLSyntax.getInstance());
		int level = 1;
		while (lexer.hasNextToken()) {
			lexer.nextToken();
			if (lexer.getCurrentToken().equals("(")) {
				level++;
			} else if (lexer.getCurrentToken().equals(")") && --level == 0) {
				// True only when the matching ')' is the last token: '(a) && (b)' closes at level
				// 0 before '&&' and so returns false.
				return !lexer.hasNextToken();
			}
		}
		// Text that never gets back to level 0 counts as not enclosed.
		return false;
	}

	public Set<String> getVariables() {
		return this.variables;
	}

	/**
	 * Builds '(A && B)' from both texts; only this object's expression changes, and its variable
	 * set stays as it was.
	 */
	public void join(final FilterPattern pattern) {
		final StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(this.expression);
		sb.append(" && ");
		sb.append(pattern.expression);
		sb.append(")");

		this.expression = sb.toString();
	}

	public Collection<FilterPattern> divide() {
		// The lexer reads the expression as the constructor normalised it, so a leading '(' marks
		// the single outer pair.
		SPARQLLexer lexer = new SPARQLLexerImpl(this.expression, SPARQLSyntax.getInstance());
		// すべて ( で囲まれている状態になっているのでそのあと&& でつながっている
		if (!lexer.getCurrentToken().equals("(")) {
			return Collections.singletonList(this);
		}

		Collection<FilterPattern> filterPatterns = new LinkedList<>();

		// トークンのセットが変数である可能性があるのでその関連リスト
		Set<String> vars = new HashSet<String>();
		StringBuilder sb = new StringBuilder();
		sb.append(lexer.getCurrentToken()).append(" ");
		// ( の階層
		int level = 0;
		while(lexer.hasNextToken()) {
			lexer.nextToken();
			// || ならばなにもしない
			if (lexer.getCurrentToken().equals("||")) {
				// A '||' at any depth, even inside a nested group, leaves the whole filter
				// unsplit.
				return Collections.singletonList(this);
			}

			// Example: for '((?x > 1) && (?y < 2))' the buffer holds '( ( ?x > 1 )' when '&&'
			// arrives; the ')' is added, the '&&' itself is dropped, and the constructor reduces
			// the piece to '(?x > 1)'.
			if (level == 0 && lexer.getCurrentToken().equals("&&")) {
				// ) を加える
				sb.append(")");
				// 現在の内容からフィルタを追加
				filterPatterns.add(new FilterPattern(sb.toString(), vars));
				// stringbuilderと変数バッファをリセット
				sb.setLength(0);
				sb.append("( ");
				// Each piece gets a fresh set, so no two pieces share variables.
				vars = new HashSet<String>();
			} else {
				// ) ならば階層を確認して同じ階層ならバッファに加えて終了する
				if (lexer.getCurrentToken().equals(")")) {
					if (level == 0) {
						sb.append(lexer.getCurrentToken());
						// The ')' closing the outer pair ends the scan; tokens after it are not
						// read.
						break;
					} else {
						// 階層を下げる
						level--;
					}
				}

				// ( は階層をあげる
				if (lexer.getCurrentToken().equals("(")) {
					level++;
				}

				// 変数かどうかを判定してセットに追加
				if (lexer.isCurrentVariable()) {
					// A piece's variables come from the lexer, not from this pattern's own set.
					vars.add(lexer.getCurrentToken());
				}

				// バッファに加える 空白で排除されてしまうため上記の変数の部分と対応
				sb.append(lexer.getCurrentToken()).append(" ");

			}
		}

		// Adds the last operand, or the whole text when no top-level '&&' was seen, as a new
		// pattern rather than this one.
		filterPatterns.add(new FilterPattern(sb.toString(), vars));

		// Pieces are divided again only after a split, so '((?a && ?b) && ?c)' first gives '(?a &&
		// ?b)' and '(?c)', then flattens into three filters.
		if (filterPatterns.size() != 1) {
			List<FilterPattern> openedPatterns = new LinkedList<FilterPattern>();
			for (FilterPattern pattern : filterPatterns) {
				openedPatterns.addAll(pattern.divide());
			}

			filterPatterns = openedPatterns;
		}

		return filterPatterns;
	}

	/**
	 * Rewriting leaves a filter unchanged.
	 */
	@Override
	public void rewrite(final QueryRewriter rewriter) {
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// For example, 'FILTER (?x > 1)'.
		sb.append("FILTER ").append(this.expression);
		return sb.toString();
	}

	/**
	 * Hash and equality use only the expression text, so filters with equal text but different
	 * variable sets are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.expression == null) ? 0 : this.expression.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final FilterPattern other = (FilterPattern) obj;
		if (this.expression == null) {
			if (other.expression != null) {
				return false;
			}
		} else if (!this.expression.equals(other.expression)) {
			return false;
		}
		return true;
	}
}
