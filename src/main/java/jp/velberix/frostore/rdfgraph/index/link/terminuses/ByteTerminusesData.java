/*
 * Packs ID lists as absolute values, back to back, in a byte array that is sized at construction
 * and never enlarged. An iterator started at a list's byte offset decodes them. addList feeds each
 * ID to addResource, whose convertIntToByte splits it into four 7-bit groups and a 6-bit tail that
 * the iterator reassembles.
 */
package jp.velberix.frostore.rdfgraph.index.link.terminuses;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.rdfgraph.index.link.TerminusesData;

public class ByteTerminusesData implements TerminusesData {
	private byte[] terminusesBuffer;
	int size = 0;

	public ByteTerminusesData(int terminusesSize) {
		// Five bytes per ID is the longest code: four 7-bit groups plus one 6-bit tail byte.
		terminusesBuffer = new byte[terminusesSize * 5];
	}

	@Override
	public byte[] addList(List<Integer> tList) {
		int tMax = tList.size();
		for (int i = 0; i < tMax; i++) {
			int id = tList.get(i);
			// Only the last ID gets the end mark, and an empty list appends nothing.
			addResource(id, i == tMax - 1);
		}
		return null;
	}

	/*
	 * writes leading 7-bit groups with the high bit set, skipping leading zero groups,
	 * then the last 6 bits; 0x40 on the last byte marks that more entries follow.
	 */
	private void addResource(int data, boolean isEnd) {
		byte[] bData = convertIntToByte(data);
		boolean isSkip = true;
		for (int i = 0; i < 4; i++) {
			if (isSkip && bData[i] == 0) {
				continue;
			} else {
				isSkip = false;
			}
			terminusesBuffer[size++] = (byte) (bData[i] | 0x80);
		}
		if (isEnd) {
			terminusesBuffer[size++] = bData[4];
		} else {
			terminusesBuffer[size++] = (byte) (bData[4] | 0x40);
		}
	}

	private byte[] convertIntToByte(int data) {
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
			boolean hasNext = true;

			@Override
			public boolean hasNext() {
				return hasNext;
			}

			@Override
			public Integer next() {
				int id = 0;
				// Bytes with the high bit set are 7-bit groups, most significant first. The first
				// byte without it is the 6-bit tail, e.g. 0x81 then 0x24 decodes as (1<<6) + 36 =
				// 100.
				while ((terminusesBuffer[index] & 0x80) == 0x80) {
					id = id << 7;
					id += terminusesBuffer[index] & 0x7f;
					index++;
				}
				id = id << 6;
				id += terminusesBuffer[index] & 0x3f;
				// Both top bits clear marks a list's last ID. With endIndex -1 that byte ends
				// iteration; otherwise reading continues into later lists until such a byte lies
				// at or past endIndex.
				if ((terminusesBuffer[index] & 0xc0) == 0 && endIndex <= index) {
					hasNext = false;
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
		terminusesBuffer = Arrays.copyOf(terminusesBuffer, size);
	}

	@Override
	public int length() {
		return terminusesBuffer.length;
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
