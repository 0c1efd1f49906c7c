/*
 * Term whose integer ID indexes substitution slots.
 */
package jp.velberix.frostore.term;

public interface Variable extends Term {
    public int getVariableID();
}
