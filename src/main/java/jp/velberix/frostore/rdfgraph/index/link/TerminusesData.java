/*
 * Stores terminus ID lists back to back. size() read before addList gives the start position that
 * is later passed to iterator.
 */
package jp.velberix.frostore.rdfgraph.index.link;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public interface TerminusesData {
	public void setSize(int size);

	public byte[] addList(List<Integer> tList);

	public Iterator<Integer> iterator(int index);

	public Iterator<Integer> iterator(int index, int end);

	public int size();

	public void optimize();

	public int length();

	public void add(byte[] data);

	public void write(PrintWriter writer);
}
