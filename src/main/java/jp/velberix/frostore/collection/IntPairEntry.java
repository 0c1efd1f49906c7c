/*
 * Read-only view of an ordered pair of int values.
 */
package jp.velberix.frostore.collection;

public interface IntPairEntry {
	public int getDataFirst();
	public int getDataSecond();
}
