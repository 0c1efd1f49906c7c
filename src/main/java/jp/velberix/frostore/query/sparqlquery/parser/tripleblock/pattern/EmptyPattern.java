/*
 * A pattern that never matches: solve returns an empty iterator whatever the ontology or incoming
 * substitution.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.substitution.Substitution;

public class EmptyPattern implements Pattern {
    @Override
    public Iterator<Substitution> solve(Ontology ontology, Substitution sub) {
        return Collections.emptyIterator();
    }
    
    
}
