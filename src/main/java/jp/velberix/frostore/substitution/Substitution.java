/*
 * Binds variables, indexed by ID, to resources; createJoint reads get(i) for each i below size().
 */
package jp.velberix.frostore.substitution;

import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;

public interface Substitution {
    Term apply(Term term);
    void set(Variable v, Resource r);

    int size();
    Resource get(int id);
}
