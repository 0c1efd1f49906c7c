/*
 * Operations of a set of int pairs: adding, membership testing, clearing and iterating, plus a
 * length figure.
 */
package jp.velberix.frostore.collection;

import java.util.Iterator;

public interface IntPairSet {
	public int size();
	public boolean add(final int e1, final int e2);
	public void clear();
	public boolean contains(final int e1, final int e2);
	public Iterator<IntPairEntry> iterator();
	public int length();
}
