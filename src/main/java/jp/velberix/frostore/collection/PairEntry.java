/*
 * Read-only view of an ordered pair of two values, each with its own type.
 */
package jp.velberix.frostore.collection;

public interface PairEntry<E1, E2> {
	public E1 getDataFirst();
	public E2 getDataSecond();
}
