/*
 * A matchable query piece: solve takes the ontology and current bindings and yields the
 * substitutions that satisfy it.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Iterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.substitution.Substitution;

public interface Pattern {
    public Iterator<Substitution> solve(Ontology ontology, Substitution sub);
}
