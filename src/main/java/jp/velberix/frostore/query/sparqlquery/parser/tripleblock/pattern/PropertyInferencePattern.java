/*
 * Answers a triple pattern with a fixed predicate by also matching each property reached by a
 * depth-first search that starts at that predicate and expands with BottomExpander over
 * subPropertyOf. Each of the four overrides builds that search anew, walks the properties in order
 * and opens one ontology lookup per property, chaining the lookups into one stream.
 * variableInference binds both s and o, topInference yields objects for a fixed subject,
 * bottomInference yields subjects for a fixed object, and isSucceededConstInference tests one
 * fixed pair. The anonymous iterators end by returning null from searchNext.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.collection.AbstractUniqueIterator;
import jp.velberix.frostore.collection.PairEntry;
import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.search.Search;
import jp.velberix.frostore.substitution.JointSubstitutionImpl;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;

/**
 * propertyに対して推論をする
 */
public class PropertyInferencePattern extends AbstractRDFSInferencePattern {
    public PropertyInferencePattern(Term subject, Resource predicate, Term object) {
        super(subject, predicate, object);
    }

    @Override
    protected Iterator<Substitution> variableInference(final Variable s, final Variable o, final Ontology ontology) {
        // The search is read lazily, so properties are visited only as far as the caller reads
        // results.
        final Iterator<Resource> pIt = Search.dfs(Collections.singleton(getPredicate()).iterator(),
                                            new BottomExpander(getSubPropertyOf(), ontology));

        return new AbstractUniqueIterator<Substitution>() {
            // Starts empty so that the first searchNext call pulls the first property itself.
            Iterator<PairEntry<Resource, Resource>> soIt = Collections.emptyIterator();
            {
                // Placed after the soIt field, so soIt is already assigned when init runs;
                // instance initializers run in textual order.
                init();
            }

            @Override
            protected Substitution searchNext() {
                // Skips properties that have no pairs. Null tells the iterator that every property
                // is exhausted. When s and o are one variable, only pairs of one resource count.
                PairEntry<Resource, Resource> so;
                do {
                    while(!soIt.hasNext()) {
                        if (!pIt.hasNext()) {
                            return null;
                        }
                        // A property with no pairs leaves soIt empty, so the loop moves on to the
                        // next property.
                        soIt = ontology.getVPVIterator(pIt.next());
                    }
                    so = soIt.next();
                } while (s == o && !so.getDataFirst().equals(so.getDataSecond()));
                // For the pattern ?x p ?x with stored pairs (a, a) and (a, b), the pair (a, b) is
                // skipped and (a, a) gives x = a, because both set calls bind the same variable.
                Substitution sub = new JointSubstitutionImpl();
                sub.set(s, so.getDataFirst());
                sub.set(o, so.getDataSecond());
                return sub;
            }
        };
    }

    @Override
    protected Iterator<Resource> topInference(final Resource s, final Ontology ontology) {
        final Iterator<Resource> pIt = Search.dfs(Collections.singleton(getPredicate()).iterator(),
                                                 new BottomExpander(getSubPropertyOf(), ontology));

        return new AbstractUniqueIterator<Resource>() {
            // Opens the lookup for the first property found before init runs; searchNext moves to
            // later properties once the current one has no objects left.
            Iterator<Resource> oIt = ontology.getSPVIterator(s, pIt.next());
            {
                init();
            }

            @Override
            protected Resource searchNext() {
                while(!oIt.hasNext()) {
                    if (!pIt.hasNext()) {
                        return null;
                    }
                    // Takes the objects stored with s under the next property, mirroring the
                    // subject-side lookup in bottomInference.
                    oIt = ontology.getSPVIterator(s, pIt.next());
                }
                return oIt.next();
            }
        };
    }

    @Override
    protected Iterator<Resource> bottomInference(final Resource o, final Ontology ontology) {
        final Iterator<Resource> pIt = Search.dfs(Collections.singleton(getPredicate()).iterator(),
                                            new BottomExpander(getSubPropertyOf(), ontology));

        return new AbstractUniqueIterator<Resource>() {
            // Opens the subject lookup for the first property found, in the same way topInference
            // opens its object lookup.
            Iterator<Resource> sIt = ontology.getVPOIterator(pIt.next(), o);
            {
                init();
            }

            @Override
            protected Resource searchNext() {
                while(!sIt.hasNext()) {
                    if (!pIt.hasNext()) {
                        return null;
                    }
                    sIt = ontology.getVPOIterator(pIt.next(), o);
                }
                return sIt.next();
            }
        };
    }

    @Override
    protected boolean isSucceededConstInference(Resource s, Resource o, Ontology ontology) {
        Iterator<Resource> pIt = Search.dfs(Collections.singleton(getPredicate()).iterator(),
                                            new BottomExpander(getSubPropertyOf(), ontology));
        // Stops at the first property that has a stored triple (s, p, o), and returns false only
        // after every property found has been tried.
        while(pIt.hasNext()) {
            Resource p = pIt.next();
            if (ontology.hasSPO(s, p, o)) return true;
        }
        return false;
    }
}
