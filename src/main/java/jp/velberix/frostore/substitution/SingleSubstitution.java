/*
 * Immutable binding of one variable to one resource; set throws UnsupportedOperationException.
 */
package jp.velberix.frostore.substitution;

import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;

public class SingleSubstitution implements Substitution{
    private final Variable variable;
    private final Resource resource;

    public SingleSubstitution(final Variable v, final Resource r){
        variable = v;
        resource = r;
    }

    @Override
    public Term apply(final Term term) {
        // Matches by reference, so only this exact Variable instance is replaced, not an equal
        // copy.
        if(variable == term){return resource;}
        return term;
    }

    @Override
    public void set(final Variable v, final Resource r) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        // Covers IDs up to the variable's own, so a joint built from it reaches that slot;
        // variable ID 3 gives size 4.
        return variable.getVariableID()+1;
    }

    @Override
    public Resource get(final int id) {
        if(variable.getVariableID() == id){return resource;}
        return null;
    }

}
