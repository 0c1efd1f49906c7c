/*
 * Holds one or more braced groups joined by UNION and solves them as a union. Each branch is
 * solved against the same incoming substitution, and their results are read one branch after
 * another through a SerialIterator. Equality and hash code depend only on the branch list.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.velberix.frostore.collection.SerialIterator;
import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.Pattern;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.sparqlparser.paraser.ParseException;

/**
 * GroupOrUnionGraphPattern
 * ::= GroupGraphPattern ( 'UNION' GroupGraphPattern )*
 */
public class GroupOrUnionGraphPattern implements SPARQLParserNode, Pattern {

	/**
	 * Branches in source order; replaced by an ArrayList copy at the end of parse.
	 */
	List<GroupGraphPattern> graphs;
	@Override
	public void parse(FrostSPARQLLexer lexer, ParserNodeFactory nodeFactory)
			throws ParseException {
		graphs = new LinkedList<>();
		// Loops once per branch: after each group a UNION keyword is consumed and the loop
		// continues, while any other token ends it. If the current token is not a brace, no branch
		// is added and the list stays empty; a UNION not followed by a brace also ends the loop,
		// with the keyword already consumed.
		while (true) {
			if (lexer.getCurrentToken().equals("{")) {
				GroupGraphPattern graph = new GroupGraphPattern();
				graph.parse(lexer, nodeFactory);
				graphs.add(graph);
				if (lexer.matchCurrentToken("(?i:union)")) {
					lexer.nextToken();
					continue;
				}
				break;
			}
			break;
		}
		graphs = new ArrayList<>(graphs);
	}

	@Override
	public Iterator<Substitution> solve(Ontology ontology, Substitution sub) {
		List<Iterator<Substitution>> itList = new ArrayList<>(graphs.size());
		// Every branch's solve is called before any result is read.
		for(GroupGraphPattern graph : graphs){
			itList.add(graph.solve(ontology,sub));
		}
		return new SerialIterator<Substitution>(itList.iterator());
	}
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		Iterator<GroupGraphPattern> gIt = graphs.iterator();
		// "UNION" stands between the branches, so two branches print as "{...}UNION{...}".
		while(gIt.hasNext()){
			GroupGraphPattern graph = gIt.next();
			sb.append(graph.toString());
			if(gIt.hasNext()){
				sb.append("UNION");
			}

		}
		return sb.toString();
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((graphs == null) ? 0 : graphs.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// GroupGraphPattern does not override equals, so two unions are equal only when they hold
		// the very same branch objects in the same order.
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
