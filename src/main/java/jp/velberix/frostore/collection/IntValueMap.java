/*
 * Operations of a map from object keys to int values: put, lookup, removal, clearing, iteration
 * over entries or keys, and a length figure.
 */
package jp.velberix.frostore.collection;

import java.util.Iterator;

public interface IntValueMap<K> {
	public int size();
	public boolean put(final K k, final int value);
	public void clear();
	/**
	 * Returns an int, so a missing key needs some in-band result; containsKey tells absence apart
	 * from a stored value.
	 */
	public int get(final K k);
	public boolean containsKey(final K k);
	public Iterator<IntValueEntry<K>> entryIterator();
	public Iterator<K>keyIterator();
	public int length();
	public IntValueEntry<K> remove(final K k);
}
