/*
 * Declares operations on a store of integer-list chunks: appending a list, setting the size,
 * iterating by index or range, compacting and writing.
 */
package jp.velberix.frostore.rdfgraph.index.link;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public interface ChunkDeleteTerminusesData {

	void setSize(int size);
	byte[] addList(List<Integer> items) ;
	Iterator<Integer> iterator(int index) ;
	Iterator<Integer> iterator(int from, int to);
	int size();
	void optimize();
	int length();
	void print();
	void write(PrintWriter writer);
}
