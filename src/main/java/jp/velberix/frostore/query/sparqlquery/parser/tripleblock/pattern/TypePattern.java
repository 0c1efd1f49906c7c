/*
 * Answers type patterns, whose predicate comes from getType(), with reasoning over subClassOf.
 * topInference seeds a depth-first search with the classes the subject is directly typed with and
 * expands them with TopExpander. bottomInference walks from a class with BottomExpander and lists
 * the directly typed subjects of each class reached. isSucceededConstInference stops at the first
 * class reached with which the subject is directly typed.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.collection.AbstractUniqueIterator;
import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.search.Search;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;

public class TypePattern extends AbstractRDFSInferencePattern {


    public TypePattern(Term subject, Term object) {
        super(subject, getType(), object);
    }

    @Override
    protected Iterator<Resource> topInference(Resource s, final Ontology ontology) {
        // The direct types of s seed the search, so several starting classes are explored in one
        // walk.
        final Iterator<Resource> searcher = ontology.getSPVIterator(s, getPredicate());
        return Search.dfs(new Iterator<Resource>() {
            @Override
            public boolean hasNext() {
                return searcher.hasNext();
            }

            @Override
            public Resource next() {
                return searcher.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        }, new TopExpander(getSubClassOf(), ontology));
    }

    @Override
    protected Iterator<Resource> bottomInference(Resource o, final Ontology ontology) {
        final Iterator<Resource> scIt = Search.dfs(Collections.singleton(o).iterator(),
                                                 new BottomExpander(getSubClassOf(), ontology));

        return new AbstractUniqueIterator<Resource>() {
            // Takes the first class reached before init runs; searchNext skips any class that has
            // no typed subjects.
            private Iterator<Resource> searcher = ontology.getVPOIterator(TypePattern.getType(), scIt.next());
            {
                init();
            }

            @Override
            protected Resource searchNext() {
                while(!searcher.hasNext()) {
                    if (!scIt.hasNext()) {
                        return null;
                    }
                    searcher = ontology.getVPOIterator(TypePattern.getType(), scIt.next());
                }
                return searcher.next();
            }
        };
    }

    @Override
    protected boolean isSucceededConstInference(Resource s, Resource o, Ontology ontology) {
        // For example, if o is reached first and then class A, and s is stored with type A, the
        // check returns true while looking at A.
        Iterator<Resource> resIt = Search.dfs(Collections.singleton(o).iterator(),
                                              new BottomExpander(getSubClassOf(), ontology));
        while(resIt.hasNext()) {
            if (ontology.hasSPO(s, getPredicate(), resIt.next())) return true;
        }
        return false;
    }
}
