/*
 * Read-only view of a key paired with an int value.
 */
package jp.velberix.frostore.collection;

public interface IntValueEntry<K> {
	public K getKey();
	public int getValue();
}
