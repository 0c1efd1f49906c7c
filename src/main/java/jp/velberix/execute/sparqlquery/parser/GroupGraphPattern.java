/*
 * Parses a braced block into a flat list of child patterns and rewrites that list bottom-up. parse
 * dispatches on the current token. FILTER and plain triples are flattened into the list, while
 * OPTIONAL and nested braces each become one child node with its own list. rewrite and the removal
 * methods work on the list that parse builds, so parse must run first.
 */
package jp.velberix.execute.sparqlquery.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
 * GroupGraphPattern := '{' TriplePatterns '}'
 */
public class GroupGraphPattern implements ParserNode<SPARQLLexer>,Pattern {
	//  TODO あとでtriples対応
	private List<Pattern> patterns;

	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		// includes { , }
		if (lexer.getCurrentToken().equals("{")) {
			lexer.nextToken();
			patterns = new LinkedList<>();
			// Loops until the closing brace. Each branch leaves the lexer on the token after what
			// it consumed, and a separating '.' is skipped below.
			while (!lexer.getCurrentToken().equals("}")) {
				if (lexer.matchCurrentToken("(?i:filter)")) {
					Filter filter = new Filter();
					filter.parse(lexer);
					patterns.addAll(filter.getPatterns());
				}else if (lexer.matchCurrentToken("(?i:optional)")) {
					OptionalGraphPattern optional = new OptionalGraphPattern();
					optional.parse(lexer);
					patterns.add(optional);
				}else if (lexer.getCurrentToken().equals("{")) {
					// A nested '{' is parsed as a group that may be followed by UNION branches,
					// and it is stored as a single child.
					GroupOrUnionGraphPattern union = new GroupOrUnionGraphPattern();
					union.parse(lexer);
					patterns.add(union);
				}else {
					TripleBlock tripleBlock = new TripleBlock();
					tripleBlock.parse(lexer);
					patterns.addAll(tripleBlock.getPatterns());
				}
				if (lexer.getCurrentToken().equals(".")) {
					lexer.nextToken();
				}
			}
			// Steps past '}' so the enclosing parser resumes on the next token.
			lexer.nextToken();
			patterns = new ArrayList<>(patterns);
		} else {
			throw new ParseException("クエリが正しくありません");
		}
	}
	
	@Override
	public void rewrite(QueryRewriter rewriter) {
		// Children are rewritten first, so when the rewriter sees this list its nested groups are
		// already rewritten. The rewriter's result then replaces the list.
		for (Pattern p : this.patterns) {
			p.rewrite(rewriter);
		}
		this.patterns = rewriter.rewrite(this.patterns);
		
	}

	public Collection<Pattern> getPatterns() {
		return this.patterns;
	}
	
	public void removePatterns(Set<Pattern> pSet) {
		// Matching uses the set's contains, so every child equal to a member is removed, not only
		// the same instance.
		Iterator<Pattern> pIt = patterns.iterator();
		while (pIt.hasNext()) {
			if (pSet.contains(pIt.next())) {
				pIt.remove();
			}
		}
	}
	
	
	/**
	 * このグラフ直下のパターンから、ある文を削除
	 * @param pattern
	 */
	public void removePatternAll(Pattern pattern) {
		this.removePatterns(Collections.singleton(pattern));
		for (Pattern p : this.patterns) {
			if (p instanceof GroupOrUnionGraphPattern) {
				
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each child is printed on its own line between the opening and closing braces.
		sb.append("{").append(System.lineSeparator());
		for (Pattern p : patterns) {
			sb.append(p.toString()).append(System.lineSeparator());
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality depend only on the child list. Two groups with equal children are
		// equal, and removing a child changes the hash of a group already held in a hash set.
		result = prime * result + ((patterns == null) ? 0 : patterns.hashCode());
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
		GroupGraphPattern other = (GroupGraphPattern) obj;
		if (patterns == null) {
			if (other.patterns != null)
				return false;
		} else if (!patterns.equals(other.patterns))
			return false;
		return true;
	}
	
}
