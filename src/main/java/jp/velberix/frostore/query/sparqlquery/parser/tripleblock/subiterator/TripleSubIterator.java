/*
 * Reads a TripleSearcher as a cursor and turns each triple it steps to into one substitution
 * binding the subject, predicate and object variables. hasNext is passed to the searcher, and
 * remove is refused.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator;

import java.util.Iterator;

import jp.velberix.frostore.substitution.JointSubstitutionImpl;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Variable;
import jp.velberix.frostore.triplesearcher.TripleSearcher;

public class TripleSubIterator implements Iterator<Substitution> {

    private final Variable sVariable;
    private final Variable pVariable;
    private final Variable oVariable;
    /**
     * next advances this searcher and then reads its getters, so any other code that moves the
     * searcher changes which triple the next result reports.
     */
    private TripleSearcher<Resource> searcher;

    public TripleSubIterator(Variable s, Variable p, Variable o, TripleSearcher<Resource> searcher) {
        this.sVariable = s;
        this.pVariable = p;
        this.oVariable = o;
        this.searcher = searcher;
    }

    @Override
    public boolean hasNext() {
        return searcher.hasNext();
    }

    @Override
    public Substitution next() {
        Substitution sub = new JointSubstitutionImpl();
        // Must run before the getters, which report the triple this call moved to.
        searcher.next();
        sub.set(sVariable, searcher.getSubject());
        sub.set(pVariable, searcher.getPredicate());
        sub.set(oVariable, searcher.getObject());
        return sub;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
