/*
 * Delta-encodes ID lists with run compression and grows its buffer as lists arrive. addList writes
 * every code both into the shared buffer and into rData, which is trimmed and returned as that
 * list's bytes alone. The iterator tracks the previous ID, the previous delta and the repeats
 * still owed, and expands a run one ID per next call.
 */
package jp.velberix.frostore.rdfgraph.index.link.terminuses;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.rdfgraph.index.link.TerminusesData;

public class ChunkDeleteDeltaByteTerminusesData implements TerminusesData {
	private byte[] terminusesData;
	int size = 0;
	/**
	 * Static, so every instance shares it; it holds only the list currently being added.
	 */
	private static byte[] rData;
	private static int index = 0;

	public ChunkDeleteDeltaByteTerminusesData(int terminusesSize) {
		terminusesData = new byte[terminusesSize * 5];
	}

	/**
	 * Leaves the buffer null, so add must supply one before addList, iterator or write.
	 */
	public ChunkDeleteDeltaByteTerminusesData() {
	}

	@Override
	public void add(byte[] data) {
		// A null array leaves size unchanged while the buffer itself becomes null.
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

	@Override
	public void setSize(int size) {
		this.size = size;
	}

	/*
	 * stores the first ID, then deltas; a run of more than two equal deltas
	 * is written as a zero followed by the run length.
	 */
	@Override
	public byte[] addList(List<Integer> tList) {
		int tMax = tList.size();
		if (terminusesData.length < size + tMax * 5) {
			// Same growth rule as DeltaByteTerminusesData: the used bytes doubled, plus five per
			// new ID.
			terminusesData = Arrays.copyOf(terminusesData, size * 2 + tMax * 5);
		}
		int newResourceID;
		// An empty list fails here, since the first ID is read unconditionally.
		int prevResourceID = tList.get(0);
		int p;
		
		rData = new byte[tList.size() * 5];
		index = 0;
		
		addResource(prevResourceID, tMax - 1 == 0);
		// The run comparison starts from the first ID itself, which matches the iterator, whose
		// prevData also begins as the first ID.
		int pData = prevResourceID;
		for (int i = 1; i < tMax; i++) {
			newResourceID = tList.get(i);
			int data = newResourceID - prevResourceID;
			boolean flag = true;
			if (pData == data) {
				int n, d;
				p = newResourceID;
				int j;
				for (j = i + 1; j < tMax; j++) {
					n = tList.get(j);
					d = n - p;
					if (pData != d) {
						break;
					}
					p = n;
				}
				// Three or more equal deltas from i on become a run. For example, [5,10,15,20,25]
				// stores 5, then 0 and count 3, and the iterator emits 10 along with the marker.
				if (j - i > 2) {
					addResource(0, false);
					// The count excludes the ID returned with the marker. The end mark goes on the
					// count when the run reaches the last ID.
					addResource(j - i - 1, j - 1 == tMax - 1);
					i = j - 1;
					prevResourceID = tList.get(i);
					flag = false;
				}
			}
			if (flag) {
				addResource(data, i == tMax - 1);
				prevResourceID = newResourceID;
				pData = data;
			}
		}
		rData = Arrays.copyOf(rData, index);
		return rData;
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
			rData[index++] = (byte) (bData[i] | 0x80);

		}
		if (isEnd) {
			terminusesData[size++] = bData[4];
			rData[index++] = bData[4];
		} else {
			terminusesData[size++] = (byte) (bData[4] | 0x40);
			rData[index++] = (byte) (bData[4] | 0x40);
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
			// Shadows the static index field, which addList uses for rData.
			int index = startIndex;
			int prevResourceID = -1;
			int prevData = 0;
			int loop = 0;
			boolean hasNext = true;

			@Override
			public boolean hasNext() {
				return hasNext;
			}

			@Override
			public Integer next() {
				if (loop > 0) {
					int id = prevResourceID + prevData;
					prevResourceID = id;
					if (--loop == 0) {
						// When a run finishes, the count byte just read says whether the list
						// ended there.
						if ((terminusesData[index - 1] & 0xc0) == 0) {
							if (endIndex <= index - 1) {
								hasNext = false;
							}
							prevResourceID = -1;
							loop = prevData = 0;
						}
					}
					return id;
				}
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
					// The first code of a list is an absolute ID; a zero after it starts a run.
					prevResourceID = id = data;
				} else if (data == 0) {
					index++;
					loop = 0;
					while ((terminusesData[index] & 0x80) == 0x80) {
						loop = loop << 7;
						loop += terminusesData[index] & 0x7f;
						index++;
					}
					loop = loop << 6;
					loop += terminusesData[index] & 0x3f;
					id = prevResourceID + prevData;
					prevResourceID = id;
					index++;
					return id;
				} else {
					id = prevResourceID + data;
					prevResourceID = id;
				}
				if ((terminusesData[index] & 0xc0) == 0 && loop <= 0) {
					if (endIndex <= index) {
						hasNext = false;
					}
					prevResourceID = -1;
					loop = prevData = 0;
				}
				prevData = data;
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
		terminusesData = Arrays.copyOf(terminusesData, size);
		rData =null;
	}

	@Override
	public int length() {
		return terminusesData.length;
	}
}
