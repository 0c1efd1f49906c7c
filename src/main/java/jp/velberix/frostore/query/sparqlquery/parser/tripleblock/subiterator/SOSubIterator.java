/*
 * Turns each pair from soIt into a substitution that binds s to the pair's first resource and o to
 * its second. It gives one result per pair, in the same order, and hasNext passes straight to
 * soIt.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator;

import java.util.Iterator;

import jp.velberix.frostore.collection.PairEntry;
import jp.velberix.frostore.substitution.JointSubstitutionImpl;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Variable;

public class SOSubIterator implements Iterator<Substitution> {
    private final Variable s;
    private final Variable o;
    private final Iterator<PairEntry<Resource, Resource>> soIt;

    public SOSubIterator(Variable s, Variable o, Iterator<PairEntry<Resource, Resource>> soIt) {
        this.s = s;
        this.o = o;
        this.soIt = soIt;
    }

    @Override
    public boolean hasNext() {
        return soIt.hasNext();
    }

    @Override
    public Substitution next() {
        Substitution sub = new JointSubstitutionImpl();
        // Pairs are not filtered, so when s and o are one variable both set calls target that
        // variable.
        PairEntry<Resource, Resource> so = soIt.next();
        sub.set(s, so.getDataFirst());
        sub.set(o, so.getDataSecond());
        return sub;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
