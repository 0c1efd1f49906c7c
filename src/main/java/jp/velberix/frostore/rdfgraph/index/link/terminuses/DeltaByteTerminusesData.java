/*
 * Rebuilds each list by adding every decoded difference to the previous ID. It uses the same
 * 7-bit-group and 6-bit-tail codes as ByteTerminusesData, where the tail byte's 0x40 bit means
 * another ID follows. add and write let the whole buffer be loaded, or printed as space-separated
 * signed byte values.
 */
package jp.velberix.frostore.rdfgraph.index.link.terminuses;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.rdfgraph.index.link.TerminusesData;

public class DeltaByteTerminusesData implements TerminusesData {
	private byte[] terminusesData;
	int size = 0;

	public DeltaByteTerminusesData(int terminusesSize) {
		terminusesData = new byte[terminusesSize * 5];
	}

	/**
	 * Leaves the buffer null until add supplies one, which addList needs first.
	 */
	public DeltaByteTerminusesData() {
	}

	@Override
	public void add(byte[] data) {
		if (data != null) {
			size = data.length;
		}
		terminusesData = data;
	}

	@Override
	public void write(PrintWriter writer) {
		boolean flag = false;
		for (byte data : terminusesData) {
			if (flag) {
				writer.print(" ");
			} else {
				flag = true;
			}
			writer.print(data);
		}
		writer.println();
		writer.flush();
	}

	/*
	 * stores the first ID, then the difference to the previous ID for each following one.
	 */
	@Override
	public byte[] addList(List<Integer> tList) {
		int tMax = tList.size();
		if (terminusesData.length < size + tMax * 5) {
			// Grows to twice the used bytes plus five per new ID; e.g. size 100 and 3 IDs with a
			// 110-byte buffer give 215 bytes.
			terminusesData = Arrays.copyOf(terminusesData, size * 2 + tMax * 5);
		}
		int newResourceID;
		// An empty list fails here because the first ID is read unconditionally.
		int prevResourceID = tList.get(0);
		addResource(prevResourceID, tMax - 1 == 0);
		for (int i = 1; i < tMax; i++) {
			newResourceID = tList.get(i);
			int data = newResourceID - prevResourceID;
			addResource(data, i == tMax - 1);
			prevResourceID = newResourceID;
		}
		return null;
	}

	private void addResource(int data, boolean isEnd) {
		byte[] bData = encode(data);
		boolean isSkip = true;
		for (int i = 0; i < 4; i++) {
			if (isSkip && bData[i] == 0) {
				continue;
			} else {
				isSkip = false;
			}
			terminusesData[size++] = (byte) (bData[i] | 0x80);
		}
		if (isEnd) {
			terminusesData[size++] = bData[4];
		} else {
			terminusesData[size++] = (byte) (bData[4] | 0x40);
		}
	}

	private byte[] encode(int data) {
		byte[] bData = new byte[5];
		bData[4] = (byte) (0x3f & data);
		data = data >> 6;
		bData[3] = (byte) (0x7f & data);
		data = data >> 7;
		bData[2] = (byte) (0x7f & data);
		data = data >> 7;
		bData[1] = (byte) (0x7f & data);
		data = data >> 7;
		bData[0] = (byte) (0x7f & data);
		return bData;
	}

	@Override
	public Iterator<Integer> iterator(int startIndex) {
		return iterator(startIndex, -1);
	}

	@Override
	public Iterator<Integer> iterator(int startIndex, int endIndex) {
		return new Iterator<Integer>() {
			int index = startIndex;
			// -1 means no ID has been read yet in the current list, so the next code is taken as
			// absolute; e.g. codes 5, 3, 4 yield 5, 8, 12.
			int prevResourceID = -1;
			boolean hasNext = true;

			@Override
			public boolean hasNext() {
				return hasNext;
			}

			@Override
			public Integer next() {
				int data = 0;
				while ((terminusesData[index] & 0x80) == 0x80) {
					data = data << 7;
					data += terminusesData[index] & 0x7f;
					index++;
				}
				data = data << 6;
				data += terminusesData[index] & 0x3f;
				int id;
				if (prevResourceID == -1) {
					prevResourceID = id = data;
				} else {
					id = prevResourceID + data;
					prevResourceID = id;
				}
				// An end byte resets prevResourceID so that a following list starts absolute. With
				// endIndex -1, iteration stops at the first list end; otherwise it stops at the
				// first end lying at or past endIndex.
				if ((terminusesData[index] & 0xc0) == 0) {
					if (endIndex <= index) {
						hasNext = false;
					}
					prevResourceID = -1;
				}
				index++;
				return id;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public void optimize() {
		// Trims capacity to the used bytes, so length then equals size, and a later addList grows
		// it again.
		terminusesData = Arrays.copyOf(terminusesData, size);

	}

	@Override
	public int length() {
		return terminusesData.length;
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}

}
