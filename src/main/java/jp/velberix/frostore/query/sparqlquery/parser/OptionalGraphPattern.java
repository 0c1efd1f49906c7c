/*
 * Wraps an OPTIONAL group so that it never removes a solution: when the group finds matches they
 * are returned, and when it finds none the incoming substitution passes through unchanged.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.Pattern;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.sparqlparser.paraser.ParseException;

public class OptionalGraphPattern implements SPARQLParserNode,Pattern{

	private final GroupGraphPattern graph;

	public OptionalGraphPattern() {
		super();
		this.graph = new GroupGraphPattern();
	}

	@Override
	public void parse(FrostSPARQLLexer lexer, ParserNodeFactory nodeFactory)
			throws ParseException {
		// Without a leading OPTIONAL the lexer is left untouched and the inner group stays
		// unparsed.
		if(lexer.matchCurrentToken("(?i:optional)")){
			lexer.nextToken();
			graph.parse(lexer, nodeFactory);
		}
	}

	@Override
	public Iterator<Substitution> solve(Ontology ontology, Substitution sub) {
		// This first solve only tests for a match; the results returned come from a second, fresh
		// solve of the same group.
		Iterator<Substitution> oIt = graph.solve(ontology, sub);
		if(oIt.hasNext()){
			return graph.solve(ontology, sub);
		}else{
			return Collections.singleton(sub).iterator();
		}
	}

}
