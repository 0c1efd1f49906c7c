/*
 * Shared singleton that binds nothing: apply returns its argument, size is 0, get returns null for
 * every id, and set has no effect.
 */
package jp.velberix.frostore.substitution;

import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;

public class EmptySubstitution implements Substitution{
    /**
     * The only instance, returned by getInstance; the constructor is private.
     */
    private static Substitution subs = new EmptySubstitution();

    public static Substitution getInstance(){
        return subs;
    }

    private EmptySubstitution(){}

    @Override
    public Term apply(final Term term) {
        return term;
    }

    @Override
    public int size(){
        return 0;
    }

    @Override
    public Resource get(final int id) {
        return null;
    }

    @Override
    public void set(final Variable v, final Resource r) {
    }

}
