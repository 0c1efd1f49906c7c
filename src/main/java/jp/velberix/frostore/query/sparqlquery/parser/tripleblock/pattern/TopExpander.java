/*
 * Supplies the child step for a depth-first search: the children of a resource are the objects
 * stored with it as subject under one fixed predicate, which the ontology returns through
 * getSPVIterator.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Iterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.search.Expander;
import jp.velberix.frostore.term.Resource;

/**
 * DFSのためのExpander。
 */
public class TopExpander implements Expander<Resource> {
    private final Ontology ontology;
    private final Resource predicate;

    public TopExpander(Resource predicate, Ontology ontology) {
        this.ontology = ontology;
        this.predicate = predicate;
    }

    @Override
    public Iterator<Resource> expand(Resource parent) {
        final Iterator<Resource> oIt = ontology.getSPVIterator(parent, predicate);
        // Passes the children through unchanged and throws UnsupportedOperationException on
        // remove.
        return new Iterator<Resource>() {
            @Override
            public boolean hasNext() {
                return oIt.hasNext();
            }

            @Override
            public Resource next() {
                return oIt.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
