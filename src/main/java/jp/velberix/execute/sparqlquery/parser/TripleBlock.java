/*
 * Reads a single subject, predicate and object from the lexer. It wraps them as a TriplePattern
 * together with the set of those terms that are variables. The result is one pattern, reached
 * through getPatterns.
 */
package jp.velberix.execute.sparqlquery.parser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;
import jp.velberix.execute.sparqlquery.parser.pattern.TriplePattern;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * TripleBlock := GraphNode PropertyListNotEmpty ( '.' GraphNode PropertyListNotEmpty )* '.'?
 * PropertyListNotEmpty := Verb ObjectList ( ';' (Verb ObjectList)? )*
 * ObjectList := GraphNode ( ',' GraphNode )*
 * GraphNode := VarOrTerm | TriplesNode
 * 
 * ≠
 * TripleBlock := GraphNode
 */
public class TripleBlock implements ParserNode<SPARQLLexer> {
	private Pattern pattern;
	
	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		// Sized for at most three variables, one per position. A variable repeated in two
		// positions is stored once.
		Set<String> variables = new HashSet<>(3);
		String subject = lexer.getCurrentTerm();
		if (lexer.isCurrentVariable()) variables.add(subject);
		
		lexer.nextToken();
		String predicate = lexer.getCurrentTerm();
		// aはRDF.typeの同値
		if (predicate.equals("a")) predicate = "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";
		if (lexer.isCurrentVariable()) variables.add(predicate);
		
		lexer.nextToken();
		String object = lexer.getCurrentTerm();
		if (lexer.isCurrentVariable()) variables.add(object);
		// nextToken returns the new current token. A '.' ending the triple is consumed here, so
		// the enclosing group resumes on the next triple or on '}'.
		if (lexer.nextToken().equals(".")) lexer.nextToken();
		
		// For ?s a ?o . the pattern gets the subject ?s, the type IRI as predicate and the object
		// ?o, with two variables, and the lexer is left after the dot.
		this.pattern = new TriplePattern(subject, predicate, object, variables);
	}

	/**
	 * A one-element list whose element is null until parse has run.
	 */
	public Collection<Pattern> getPatterns(){
		// あとでpattern複数対応
		return Collections.singletonList(this.pattern);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality follows the wrapped pattern only.
		result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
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
		TripleBlock other = (TripleBlock) obj;
		if (pattern == null) {
			if (other.pattern != null)
				return false;
		} else if (!pattern.equals(other.pattern))
			return false;
		return true;
	}
	
}
