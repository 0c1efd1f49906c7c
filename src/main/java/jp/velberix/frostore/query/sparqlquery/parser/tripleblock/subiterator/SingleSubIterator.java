/*
 * Maps each resource from resIt to a SingleSubstitution that binds v to it, one for one, with
 * hasNext delegated to resIt.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator;

import java.util.Iterator;

import jp.velberix.frostore.substitution.SingleSubstitution;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Variable;

public class SingleSubIterator implements Iterator<Substitution> {

    Variable v;
    Iterator<Resource> resIt;

    public SingleSubIterator(Variable v, Iterator<Resource> resIt) {
        this.v = v;
        this.resIt = resIt;
    }

    @Override
    public boolean hasNext() {
        return resIt.hasNext();
    }

    @Override
    public Substitution next() {
        // Each call builds a new substitution, so results do not share state.
        return new SingleSubstitution(v, resIt.next());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
