/*
 * Matches one triple pattern against an Ontology under an incoming substitution. solve applies the
 * substitution to all three terms, then picks an Ontology lookup by which positions are still
 * variables and whether one Variable object stands in two or three positions. The lookup's
 * Resources are wrapped in SingleSubIterator, SOSubIterator, DoubleSubIterator or
 * TripleSubIterator, which produce the new bindings. A fully bound pattern yields either one empty
 * substitution or nothing.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator.DoubleSubIterator;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator.SOSubIterator;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator.SingleSubIterator;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator.TripleSubIterator;
import jp.velberix.frostore.substitution.EmptySubstitution;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;

/**
 * Solves "s p o" with no inference. The Ontology lookup is chosen by which terms are still
 * variables after the incoming substitution; a variable that stands twice uses the Equals lookups.
 */
public class TriplePattern implements Pattern {
    private final Term subject;
    private final Term predicate;
    private final Term object;

    public TriplePattern(Term s, Term p, Term o) {
        subject = s;
        predicate = p;
        object = o;
    }

    @Override
    public Iterator<Substitution> solve(final Ontology ontology, Substitution sub) {
        // Every branch below tests these substituted terms, not the fields, and treats any term
        // that is not a variable as a Resource.
        final Term s = sub.apply(subject);
        final Term p = sub.apply(predicate);
        final Term o = sub.apply(object);
        if (!s.isVariable() && !p.isVariable() && !o.isVariable()) {
            if (ontology.hasSPO((Resource) s, (Resource) p, (Resource) o)) {
                // One empty substitution means the triple exists and nothing new is bound.
                return Collections.singleton(EmptySubstitution.getInstance()).iterator();
            }
            return Collections.emptyIterator();
        }
        if (s.isVariable() && p.isVariable() && o.isVariable()) {
            return solveVVV(ontology, (Variable) s, (Variable) p, (Variable) o);
        }
        // Predicate bound: the cases are s p ?o, ?s p o, ?x p ?x and ?s p ?o.
        if (!p.isVariable()) {
            if (!s.isVariable()) {
                return new SingleSubIterator((Variable) o, ontology.getSPVIterator((Resource) s, (Resource) p));
            }
            if (!o.isVariable()) {
                return new SingleSubIterator((Variable) s, ontology.getVPOIterator((Resource) p, (Resource) o));
            }
            // The test is by reference: the same Variable object in subject and object needs
            // triples whose subject equals their object, and binds it once.
            if (s == o) {
                return new SingleSubIterator((Variable) s, ontology.getSOEqualsIterator((Resource) p));
            }
            return new SOSubIterator((Variable) s, (Variable) o, ontology.getVPVIterator((Resource) p));
        }
        // From here the predicate is a variable; this branch is s ?p o.
        if (!s.isVariable() && !o.isVariable()) {
            return new SingleSubIterator((Variable) p, ontology.getSVOIterator((Resource) s, (Resource) o));
        }
        if (!s.isVariable()) {
            // s ?p ?o
            final Resource sr = (Resource) s;
            // s ?x ?x: only triples of s whose predicate equals their object.
            if (p == o) {
                return new SingleSubIterator((Variable) p, ontology.getPOEqualsIterator(sr));
            }
            // Nested loop: the outer iterator gives the predicates of sr and binds p, and for each
            // one getSecondIterator gives the objects of (sr, pr) to bind o; predicates p1 with
            // objects a, b and p2 with object c give three bindings.
            return new DoubleSubIterator((Variable) p, ontology.getSVXIterator(sr), (Variable) o) {
                @Override
                protected Iterator<Resource> getSecondIterator(Resource pr) {
                    return ontology.getSPVIterator(sr, pr);
                }
            };
        }
        // ?s ?p o
        final Resource or = (Resource) o;
        if (s == p) {
            return new SingleSubIterator((Variable) s, ontology.getSPEqualsIterator(or));
        }
        // Outer loop binds p to predicates that reach or; the inner loop binds s to the subjects
        // of each (pr, or).
        return new DoubleSubIterator((Variable) p, ontology.getXVOIterator(or), (Variable) s) {
            @Override
            protected Iterator<Resource> getSecondIterator(Resource pr) {
                return ontology.getVPOIterator(pr, or);
            }
        };
    }

    /**
     * Repeats are tested by reference, and the all-same case comes first, so each pairwise case
     * below sees exactly two positions sharing one variable.
     */
    private Iterator<Substitution> solveVVV(final Ontology ontology, Variable s, Variable p, Variable o) {
        if (s == p && p == o) {
            return new SingleSubIterator(s, ontology.getSPOEqualsIterator());
        }
        if (s == p) {
            // ?x ?x ?o: the outer loop binds o to objects of triples whose subject equals their
            // predicate; the inner loop binds x for each such object.
            return new DoubleSubIterator(o, ontology.getSPEqualsObjectIterator(), s) {
                @Override
                protected Iterator<Resource> getSecondIterator(Resource r) {
                    return ontology.getSPEqualsIterator(r);
                }
            };
        }
        if (p == o) {
            // ?s ?x ?x: outer loop binds the subject, inner loop the shared predicate and object.
            return new DoubleSubIterator(s, ontology.getPOEqualsSubjectIterator(), p) {
                @Override
                protected Iterator<Resource> getSecondIterator(Resource r) {
                    return ontology.getPOEqualsIterator(r);
                }
            };
        }
        if (s == o) {
            // ?x ?p ?x: outer loop binds the predicate, inner loop the shared subject and object.
            return new DoubleSubIterator(p, ontology.getSOEqualsPredicateIterator(), s) {
                @Override
                protected Iterator<Resource> getSecondIterator(Resource r) {
                    return ontology.getSOEqualsIterator(r);
                }
            };
        }
        // Three distinct variables scan every triple.
        return new TripleSubIterator(s, p, o, ontology.searchVVV());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        TriplePattern other = (TriplePattern) obj;
        return subject.equals(other.subject) && predicate.equals(other.predicate) && object.equals(other.object);
    }

    @Override
    public int hashCode() {
        // Same fields as equals, listed in another order, which still gives equal patterns equal
        // hashes.
        return Objects.hash(object, predicate, subject);
    }

    @Override
    public String toString() {
        return subject.toString() + " " + predicate.toString() + " " + object.toString() + ".";
    }
}
