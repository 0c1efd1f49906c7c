/*
 * Wraps the group that follows an OPTIONAL keyword so it stays one child in the enclosing list.
 * Removal and rewriting are passed on to that group.
 */
package jp.velberix.execute.sparqlquery.parser;

import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * OptionalGraphPattern := 'OPTIONAL' GroupGraphPattern
 */
public class OptionalGraphPattern implements ParserNode<SPARQLLexer>,Pattern {
	
	/**
	 * Created up front, so a node whose parse saw no OPTIONAL still holds an unparsed group. With
	 * no equals override, two OPTIONAL nodes are equal only when they are the same object.
	 */
	private GroupGraphPattern graph = new GroupGraphPattern();
	
	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		if (lexer.matchCurrentToken("(?i:optional)")) {
			lexer.nextToken();
			this.graph.parse(lexer);
		}
	}
	
	public void removePatternAll(Pattern pattern) {
		this.graph.removePatternAll(pattern);
	}
	
	@Override
	public void rewrite(QueryRewriter rewriter) {
		this.graph.rewrite(rewriter);
	}

	@Override
	public String toString() {
		// Prints OPTIONAL followed directly by the group's braces.
		return new StringBuilder("OPTIONAL").append(this.graph.toString()).toString();
	}
	
}
