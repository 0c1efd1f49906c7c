/*
 * Binds two variables by nesting lookups. For each resource from firstIt, the subclass's
 * getSecondIterator supplies resources for the second variable, and each pair becomes one
 * substitution. The constructor and next share firstResource and secondIt, and both advance past
 * first resources that have no seconds, so secondIt has a next element whenever a result remains.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.substitution.JointSubstitutionImpl;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Variable;

public abstract class DoubleSubIterator implements Iterator<Substitution> {
    private final Variable firstVariable;
    private final Variable secondVariable;
    private final Iterator<Resource> firstIt;
    private Resource firstResource;
    /**
     * Starts empty so that the constructor loop pulls the first resource.
     */
    private Iterator<Resource> secondIt = Collections.emptyIterator();

    public DoubleSubIterator(Variable firstVariable, Iterator<Resource> firstIt, Variable secondVariable) {
        this.firstVariable = firstVariable;
        this.secondVariable = secondVariable;
        this.firstIt = firstIt;
        // A first resource with no seconds is passed over.
        while (!this.secondIt.hasNext() && this.firstIt.hasNext()) {
            this.firstResource = this.firstIt.next();
            // This call runs inside the constructor, before a subclass's own fields are assigned.
            this.secondIt = getSecondIterator(firstResource);
        }
    }

    @Override
    public boolean hasNext() {
        return secondIt.hasNext();
    }

    @Override
    public Substitution next() {
        Substitution sub = new JointSubstitutionImpl();
        // firstResource is read before the advance below may replace it, so each result keeps its
        // matching pair.
        sub.set(firstVariable, firstResource);
        sub.set(secondVariable, secondIt.next());
        // Moves to the next first resource that has seconds as soon as the current one's seconds
        // run out, so hasNext only has to check secondIt.
        while (!secondIt.hasNext() && firstIt.hasNext()) {
            firstResource = firstIt.next();
            secondIt = getSecondIterator(firstResource);
        }
        return sub;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the seconds for one first resource; an empty iterator means that resource produces
     * no results.
     */
    protected abstract Iterator<Resource> getSecondIterator(Resource resource);
}
