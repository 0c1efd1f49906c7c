/*
 * Keeps terminus IDs as boxed Integers in one ArrayList, each list followed by a null. Positions
 * are therefore element indexes, not byte offsets.
 */
package jp.velberix.frostore.rdfgraph.index.link.terminuses;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.rdfgraph.index.link.TerminusesData;

public class ListTerminusesData implements TerminusesData {
	private ArrayList<Integer> terminusesList;

	public ListTerminusesData(int terminusesSize) {
		terminusesList = new ArrayList<Integer>(terminusesSize);
	}

	/*
	 * a null entry marks the end of each list.
	 */
	@Override
	public byte[] addList(List<Integer> tList) {
		terminusesList.addAll(tList);
		terminusesList.add(null);
		return null;
	}

	@Override
	public Iterator<Integer> iterator(int startIndex) {
		return new Iterator<Integer>() {
			int index = startIndex;

			@Override
			public boolean hasNext() {
				// Nothing bounds next, so iteration ends only on reaching the null that addList
				// appended after the list.
				if (terminusesList.get(index) != null) {
					return true;
				}
				return false;
			}

			@Override
			public Integer next() {
				return terminusesList.get(index++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public Iterator<Integer> iterator(int startIndex, int endIndex) {
		return new Iterator<Integer>() {
			int index = startIndex;

			@Override
			public boolean hasNext() {
				// Includes endIndex and ignores separators, so nulls between lists are returned as
				// elements.
				if (index <= endIndex) {
					return true;
				}
				return false;
			}

			@Override
			public Integer next() {
				return terminusesList.get(index++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public int size() {
		// Counts separators too, which keeps it equal to the index where the next list starts.
		return terminusesList.size();
	}

	@Override
	public void optimize() {
		terminusesList.trimToSize();
	}

	@Override
	public int length() {
		// Estimates four bytes per entry, separators included.
		return terminusesList.size() * 4;
	}

	@Override
	public void write(PrintWriter writer) {

	}

	@Override
	public void setSize(int size) {

	}

	@Override
	public void add(byte[] data) {
		
	}

}
