/*
 * Turns a FILTER constraint into a FilterPattern that holds the constraint text and the variables
 * it mentions. It copies tokens until it reaches the parenthesis that closes the first one opened.
 */
package jp.velberix.execute.sparqlquery.parser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.velberix.execute.sparqlquery.parser.pattern.FilterPattern;
import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * FILTER_ROLE := 'FILTER' ブラケットされた式
 */
public class Filter implements ParserNode<SPARQLLexer> {

	private Pattern pattern;
	
	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		if (lexer.matchCurrentToken("(?i:filter)")){
			StringBuilder sb = new StringBuilder();
			// level counts open parentheses. The ')' test decrements it only when the token is
			// ')', so the loop ends on the ')' that brings it back to zero.
			int level = 0;
			Set<String> variables = new HashSet<>();
			while (lexer.hasNextToken()) {
				lexer.nextToken();
				if (lexer.getCurrentToken().equals(")") && --level == 0) {
					sb.append(")").append(" ");
					break;
				}
				if (lexer.getCurrentToken().equals("(")) ++level;
				if (lexer.isCurrentVariable()) {
					variables.add(lexer.getCurrentVariable());
				}
				// Inside regex, a str( ... ) wrapper around the first argument is dropped and only
				// the inner term is kept, so FILTER regex(str(?x), "a") yields the text regex(?x,
				// "a" ) with ?x recorded; the ++level accounts for the '(' consumed here.
				if (lexer.matchCurrentToken("(?i:regex)")) {
					sb.append(lexer.getCurrentToken()); sb.append(lexer.nextToken()); ++level;
					if (!lexer.matchNextToken("(?i:str)")) continue;
					lexer.nextToken();lexer.nextToken();
					sb.append(lexer.nextToken());
					if (lexer.isCurrentVariable()) variables.add(lexer.getCurrentVariable());
					lexer.nextToken();lexer.nextToken();
				}
				sb.append(lexer.getCurrentToken()).append(" ");
			}
			// Moves past the closing ')' so the caller resumes on the token after the filter. The
			// FILTER keyword itself is never added to the text.
			lexer.nextToken();
			pattern = new FilterPattern(sb.toString(), variables);
		}
	}
	
	/**
	 * Always a one-element list, and its element is null if parse saw no FILTER keyword.
	 */
	public Collection<Pattern> getPatterns() {
		// あとでpattern複数対応
		return Collections.singletonList(pattern);
	}

	@Override
	public String toString() {
		return this.pattern.toString();
	}
}
