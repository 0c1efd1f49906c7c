package jp.velberix.frostore.rdfgraph.index.link;

import java.util.Arrays;

/**
 * A byte array used as a hash key, equal by content.
 */
public class ByteArray {
	private final byte[] data;

	public ByteArray(byte[] data) {
		this.data = data;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ByteArray && Arrays.equals(data, ((ByteArray) obj).data);
	}
}
