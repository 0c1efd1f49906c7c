/*
 * Contract for solving a list of Patterns over an Ontology into an Iterator of Substitutions; the
 * second form also takes a Substitution to start from.
 */
package jp.velberix.frostore.query.resolver;

import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.Pattern;
import jp.velberix.frostore.substitution.Substitution;

public interface QueryResolver {

	public Iterator<Substitution> exec(List<Pattern> query,Ontology frostore);
	
	public Iterator<Substitution> exec(List<Pattern> query,Ontology frostore,Substitution sub);
	
	
}
