/*
 * Holds one braced group, or several joined by UNION. It rewrites each branch and can hoist
 * patterns that every branch shares out of the union. parse reads groups for as long as the token
 * after each one is UNION. pullOut then works on the parsed branches and edits them in place.
 */
package jp.velberix.execute.sparqlquery.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * GroupOrUnionGraphPattern := GroupGraphPattern ( 'UNION' GroupGraphPattern )*
 */
public class GroupOrUnionGraphPattern implements ParserNode<SPARQLLexer>,Pattern {
	
	// 複数に分割可能なため、リストで保持
	// 表示の際は UNION をはさんで表示
	List<GroupGraphPattern> graphs;
	
	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		graphs = new LinkedList<>();
		// Stops on any token other than '{', so a UNION with no brace after it ends the list. If
		// the current token is not '{' at all, no branch is read.
		while (lexer.getCurrentToken().equals("{")) {
			GroupGraphPattern graph = new GroupGraphPattern();
			graph.parse(lexer);
			graphs.add(graph);
			if (lexer.matchCurrentToken("(?i:union)")) {
				lexer.nextToken();
			}else {
				break;
			}
		}
		graphs = new ArrayList<>(graphs);
	}
	
	/**
	 * Unionに囲われている文のうち、各ルートが共通して持っている文を引き上げる
	 */
	public Collection<Pattern> pullOut(){
		// Expects at least one branch. A lone branch is returned as its own live child list, which
		// unwraps its braces.
		if (graphs.size()==1) return graphs.get(0).getPatterns();
		
		// Shared patterns are found through each Pattern's equals and hashCode. A class without
		// its own equals, such as OptionalGraphPattern, matches only itself.
		Set<Pattern> commons = new HashSet<>(graphs.get(0).getPatterns());
		for (int i=1; i<graphs.size(); ++i) {
			commons.retainAll(graphs.get(i).getPatterns());
			// With no common pattern there is nothing to hoist, so the union is returned unchanged
			// as a single element.
			if (commons.isEmpty()) return Collections.singleton(this);
		}
		
		// For example, {A B} UNION {A C} gives [A, this], and this then prints as {B} UNION {C}.
		// Hoisted patterns come out in hash-set order.
		List<Pattern> patterns = new ArrayList<>(commons.size()+graphs.size());
		patterns.addAll(commons);
		
		// 引き上げた文を各ルートグラフから消しておく
		for (GroupGraphPattern graph: graphs) graph.removePatterns(commons);
		
		// 自分自身を保持
		patterns.add(this);
		
		return patterns;
	}
	
	@Override
	public void rewrite(QueryRewriter rewriter) {
		// Each branch rewrites its own list. The branch list itself is never passed to the
		// rewriter.
		for (GroupGraphPattern graph : graphs) {
			graph.rewrite(rewriter);
		}
	}


	/**
	 * 各ルートグラフから、ある文を削除
	 * @param pattern
	 */
	public void removePatternAll(Pattern pattern) {
		for (GroupGraphPattern graph : graphs) {
			graph.removePatternAll(pattern);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Iterator<GroupGraphPattern> gIt = graphs.iterator();
		while (gIt.hasNext()) {
			GroupGraphPattern graph = gIt.next();
			sb.append(graph.toString());
			// UNION is written with no spaces around it, and the branches' braces act as
			// separators.
			if (gIt.hasNext()) sb.append("UNION");
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality compares the branch list in order.
		result = prime * result + ((graphs == null) ? 0 : graphs.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GroupOrUnionGraphPattern other = (GroupOrUnionGraphPattern) obj;
		if (graphs == null) {
			if (other.graphs != null)
				return false;
		} else if (!graphs.equals(other.graphs))
			return false;
		return true;
	}
	
}
