/*
 * Packs strings into blocks of blockSize entries using front coding on their UTF-8 bytes, and
 * reads them back by position or by value. addNext encodes; extract decodes one entry by walking
 * its block from the start; locate binary-searches block heads with compareHead, then scans one
 * block. Inside a block, each entry after the first stores how many bytes it shares with the
 * previous entry, then its suffix length (except in the last slot), both as varints from
 * addInteger, then the suffix bytes. nameBuffer, dataSize and bufferLength hold all state.
 */
package jp.velberix.frostore.frontcoder;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class FrontCoderImpl implements FrontCoder {
	/**
	 * ブロックのサイズ長
	 */
	private final int blockSize;

	/**
	 * URIの格納配列
	 */
	private byte[][] nameBuffer;

	/**
	 * Number of strings stored; addNext uses it to find where the next entry falls within a block.
	 */
	private int dataSize;

	/**
	 * Total bytes of all trimmed blocks, returned by length().
	 */
	int bufferLength;

	/**
	 * 
	 * @param blockSize
	 */
	public FrontCoderImpl(int blockSize) {
		this.blockSize = blockSize;
	}

	@Override
	public void write(PrintWriter writer) {
		// Output is the block count, then one line per block with its bytes as signed decimals
		// separated by spaces, e.g. a block {3, 97, -61} prints as "3 97 -61".
		writer.println(this.nameBuffer.length);
		for ( byte[] data : this.nameBuffer ) {
			boolean flag = false;
			for ( byte b : data ) {
				if ( flag ) {
					writer.print(" ");
				} else {
					flag = true;
				}
				writer.print(b);
			}
			writer.println();
		}
		writer.flush();
	}

	@Override
	public void add(byte[][] data, int size) {
		// Takes the caller's block array and entry count as they are; nothing is re-encoded or
		// checked, and bufferLength is not changed.
		this.nameBuffer = data;
		this.dataSize = size;
	}

	@Override
	public void addNext(List<String> uriList) {
		if ( uriList.isEmpty() ) {
			return;
		}
		byte[] beforeURI = null;
		int bIndex = 0;
		int index = 0;
		int uriIndex = 0;
		// Appending reopens the last block at its end and seeds beforeURI with the last stored
		// string, so the first new entry can share its prefix.
		if ( nameBuffer != null ) {
			bIndex = this.nameBuffer.length - 1;
			index = this.nameBuffer[bIndex].length;
			// The reopened block's bytes are counted again when it is trimmed.
			this.bufferLength -= index;
			uriIndex = this.dataSize;
			// Block count is ceil(total / blockSize): with blockSize 4, 5 stored and 6 new,
			// (5+6-1)/4+1 = 3.
			this.nameBuffer = Arrays.copyOf(this.nameBuffer, (this.dataSize + uriList.size() - 1)
					/ blockSize + 1);
			String uri = extract(this.dataSize - 1);
			byte[] bURI;
			try {
				bURI = uri.getBytes("UTF-8");
			} catch ( UnsupportedEncodingException e ) {
				bURI = uri.getBytes();
			}
			beforeURI = bURI;
		} else {
			// First call: e.g. 9 strings with blockSize 4 need (9-1)/4+1 = 3 blocks.
			this.nameBuffer = new byte[(uriList.size() - 1) / this.blockSize + 1][];
		}
		this.dataSize += uriList.size();
		for ( String uri : uriList ) {
			byte[] bURI;
			try {
				bURI = uri.getBytes("UTF-8");
			} catch ( UnsupportedEncodingException e ) {
				bURI = uri.getBytes();
			}
			int match = 0;
			// A block's first slot holds its string whole with no shared-prefix field, so each
			// block decodes without the ones before it; the previous block is trimmed to its used
			// bytes here.
			if ( uriIndex % this.blockSize == 0 ) {
				if ( uriIndex != 0 ) {
					this.nameBuffer[bIndex] = Arrays.copyOf(this.nameBuffer[bIndex], index);
					this.bufferLength += index;
					bIndex++;
					index = 0;
				}
				// Starts with room for 256 bytes per slot; addInteger and addData grow it when
				// needed.
				this.nameBuffer[bIndex] = new byte[256 * this.blockSize];
				beforeURI = null;
			} else {
				match = countFrontMatch(beforeURI, bURI);
				index = addInteger(match, bIndex, index);
			}
			int len = bURI.length - match;
			// The last slot of a block stores no suffix length; readers take it as all bytes left
			// in the block.
			if ( uriIndex % this.blockSize == this.blockSize - 1 ) {
			} else {
				index = addInteger(len, bIndex, index);
			}
			index = addData(bURI, match, len, bIndex, index);
			beforeURI = bURI;
			uriIndex++;
		}

		// Trims the final block to its used bytes and counts them.
		this.nameBuffer[bIndex] = Arrays.copyOf(this.nameBuffer[bIndex], index);
		this.bufferLength += index;
	}

	@Override
	public int size() {
		return this.dataSize;
	}

	@Override
	public int length() {
		return this.bufferLength;
	}

	/**
	 * 文字列の共通の先頭要素を抽出する
	 * 
	 * @param data1
	 * @param data2
	 * @return
	 */
	private int countFrontMatch(byte[] data1, byte[] data2) {
		// Null on either side counts as no shared prefix.
		if ( data1 == null || data2 == null ) {
			return 0;
		}
		return countFrontMatch(data1, 0, data1.length, data2, 0, data2.length);
	}

	/**
	 * 文字列の共通の先頭要素を抽出する
	 * 
	 * @param data1
	 * @param off1
	 * @param len1
	 * @param data2
	 * @param off2
	 * @param len2
	 * @return
	 */
	private int countFrontMatch(byte[] data1, int off1, int len1, byte[] data2, int off2, int len2) {
		if ( data1 == null || data2 == null ) {
			return 0;
		}
		// Returns how many leading bytes are equal in both ranges, e.g. "abc" and "abd" give 2,
		// "ab" and "abc" also give 2.
		int maxLen = Math.min(len1, len2);
		for( int i = 0; i < maxLen; i++ ) {
			if ( data1[off1 + i] != data2[off2 + i] ) {
				return i;
			}
		}
		return maxLen;
	}

	/**
	 * データ本体の追加
	 * 
	 * @param data
	 * @param off
	 * @param len
	 * @param buffIndex
	 * @param index
	 * @return
	 */
	private int addData(byte[] data, int off, int len, int buffIndex, int index) {
		// Grows the block to twice the needed end position when the suffix doesn't fit.
		if ( this.nameBuffer[buffIndex].length < index + len ) {
			this.nameBuffer[buffIndex] = Arrays.copyOf(this.nameBuffer[buffIndex], (index + len) * 2);
		}
		for( int i = 0; i < len; i++ ) {
			this.nameBuffer[buffIndex][index++] = data[off + i];
		}
		return index;
	}

	/**
	 * int の可変長圧縮保存
	 * 
	 * @param data
	 * @param buffIndex
	 * @param index
	 * @return
	 */
	private int addInteger(int data, int buffIndex, int index) {
		// Five bytes is the most a 32-bit value takes at 7 bits per byte; the block doubles when
		// fewer are free.
		if ( this.nameBuffer[buffIndex].length < index + 5 ) {
			this.nameBuffer[buffIndex] = Arrays.copyOf(this.nameBuffer[buffIndex],
					this.nameBuffer[buffIndex].length * 2);
		}
		// Splits the value into five 7-bit groups, most significant first.
		byte[] bData = new byte[5];
		bData[4] = (byte) ( 0x007F & data );
		bData[3] = (byte) ( 0x007F & ( data >> 7 ) );
		bData[2] = (byte) ( 0x007F & ( data >> 14 ) );
		bData[1] = (byte) ( 0x007F & ( data >> 21 ) );
		bData[0] = (byte) ( 0x007F & ( data >> 28 ) );
		// Leading zero groups are skipped; each group before the last gets the high bit set to
		// mark that more follow, and the lowest goes out with it clear, e.g. 300 = 2*128 + 44
		// becomes 0x82 0x2C and 5 becomes 0x05.
		boolean isSkip = true;
		for( int i = 0; i < 4; i++ ) {
			if ( isSkip && bData[i] == 0 ) {
				// skip
			} else {
				isSkip = false;
				this.nameBuffer[buffIndex][index++] = (byte) ( 0x80 | bData[i] );
			}
		}
		this.nameBuffer[buffIndex][index++] = bData[4];
		return index;
	}

	@Override
	public String extract(int n) {
		// With blockSize 2 holding "abc" then "abd", the block is 3 a b c 2 d; extract(1) copies
		// "abc" from slot 0, then reads shared 2, takes the 1 byte left as the suffix, writes "d"
		// at position 2 and returns "abd".
		int bIndex = n / this.blockSize;
		int index = 0;
		byte[] bURI = new byte[256];
		int max = n % this.blockSize;
		int size = 0;
		for( int i = 0; i <= max; i++ ) {
			int offset = 0;
			if ( i != 0 ) {
				// High-bit bytes each add 7 bits; the first byte with the high bit clear ends the
				// value.
				while ( ( this.nameBuffer[bIndex][index] & 0x80 ) == 0x80 ) {
					offset <<= 7;
					offset += this.nameBuffer[bIndex][index++] & 0x7F;
				}
				offset <<= 7;
				offset += this.nameBuffer[bIndex][index++] & 0x7F;
			}
			int len = 0;
			if ( i == this.blockSize - 1 ) {
				if ( this.nameBuffer.length <= bIndex + 1 ) {
					len = this.nameBuffer[this.nameBuffer.length - 1].length - index;
				} else {
					len = this.nameBuffer[bIndex].length - index;
				}
			} else {
				while ( ( this.nameBuffer[bIndex][index] & 0x80 ) == 0x80 ) {
					len <<= 7;
					len += this.nameBuffer[bIndex][index++] & 0x7F;
				}
				len <<= 7;
				len += this.nameBuffer[bIndex][index++] & 0x7F;
			}
			// Bytes before offset still hold the previous entry's prefix, which is why every slot
			// up to n is decoded in order.
			if ( bURI.length < offset + len ) {
				bURI = Arrays.copyOf(bURI, offset + len);
			}
			for( int j = 0; j < len; j++ ) {
				bURI[offset + j] = this.nameBuffer[bIndex][index++];
			}
			// After the loop, size is the byte length of entry n.
			size = offset + len;
		}
		try {
			return new String(bURI, 0, size, "UTF-8");
		} catch ( UnsupportedEncodingException e ) {
			return new String(bURI, 0, size);
		}
	}

	@Override
	public int locate(String str) {
		byte[] bURI;
		try {
			bURI = str.getBytes("UTF-8");
		} catch ( UnsupportedEncodingException e ) {
			bURI = str.getBytes();
		}
		// searchBlock returns the block whose head is at or before the query and whose next head
		// is after it, or -1.
		int bIndex = searchBlock(bURI);
		if ( bIndex < 0 ) { return -1; }
		int index = 0;
		// matchCount is how many leading query bytes the scanned entries have matched; entries are
		// assumed to be in the ascending signed-byte order compareHead uses.
		int matchCount = 0;
		for( int i = 0; index < this.nameBuffer[bIndex].length && i < this.blockSize; i++ ) {
			int offset = 0;
			if ( i != 0 ) {
				while ( ( this.nameBuffer[bIndex][index] & 0x80 ) == 0x80 ) {
					offset <<= 7;
					offset += this.nameBuffer[bIndex][index++] & 0x7F;
				}
				offset <<= 7;
				offset += this.nameBuffer[bIndex][index++] & 0x7F;
				// An entry sharing fewer bytes with its predecessor than the query has matched
				// diverges earlier, so in sorted order the query cannot appear later in the block.
				if ( offset < matchCount ) { return -1; }
			}
			int len = 0;
			if ( i == this.blockSize - 1 ) {
				if ( this.nameBuffer.length <= bIndex + 1 ) {
					len = this.nameBuffer[this.nameBuffer.length - 1].length - index;
				} else {
					len = this.nameBuffer[bIndex].length - index;
				}
			} else {
				while ( ( this.nameBuffer[bIndex][index] & 0x80 ) == 0x80 ) {
					len <<= 7;
					len += this.nameBuffer[bIndex][index++] & 0x7F;
				}
				len <<= 7;
				len += this.nameBuffer[bIndex][index++] & 0x7F;
			}
			// The entry shares more with its predecessor than the query did, so it differs from
			// the query at byte matchCount and is skipped.
			if ( matchCount < offset ) {
				// no match
				index += len;
			} else {
				int matched = countFrontMatch(bURI, matchCount, bURI.length - matchCount,
						this.nameBuffer[bIndex], index, len);
				matchCount += matched;
				// A hit needs the whole query matched and no entry bytes left over; e.g. query
				// "ab" against entry "abc" keeps scanning.
				if ( matchCount == bURI.length && matched == len ) {
					// return
					return bIndex * this.blockSize + i;
				}
				index += len;
			}
		}
		return -1;
	}

	/**
	 * バイナリサーチでブロックを探す
	 * 
	 * @param bURI
	 * @return
	 */
	private int searchBlock(byte[] bURI) {
		int center;
		int left = 0;
		// compareHead is positive when the head sorts after the query; a head before the query is
		// accepted when the next head, or the end of the array reported as 1, is after it,
		// otherwise the search moves right.
		int right = this.nameBuffer.length - 1;
		int comp;
		do {
			center = ( left + right ) / 2;
			comp = compareHead(bURI, center);
			if ( comp == 0 ) {
				return center;
			}
			if ( comp < 0 ) {
				if ( compareHead(bURI, center + 1) > 0 ) {
					return center;
				} else {
					left = center + 1;
				}
			} else {
				right = center - 1;
			}
		} while( left <= right );
		return -1;
	}

	/**
	 * ブロックの先頭要素と比較する
	 * 
	 * @param bURI
	 * @param bIndex
	 * @return
	 */
	private int compareHead(byte[] bURI, int bIndex) {
		// A block index past the end compares as after any query, so searchBlock can settle on the
		// last block.
		if ( this.nameBuffer.length <= bIndex ) { return 1; }
		int index = 0;
		int len = 0;
		// With blockSize 1 the head is also the block's last slot, which has no length field.
		if ( this.blockSize == 1 ) {
			len = this.nameBuffer[bIndex].length;
		} else {
			while ( ( this.nameBuffer[bIndex][index] & 0x80 ) == 0x80 ) {
				len <<= 7;
				len += this.nameBuffer[bIndex][index++] & 0x7F;
			}
			len <<= 7;
			len += this.nameBuffer[bIndex][index++] & 0x7F;
		}
		// Compares signed bytes, the same order StringIntegerStringASCSort uses; returns head
		// minus query at the first differing byte, or the length difference when one is a prefix
		// of the other.
		int max = Math.min(bURI.length, len);
		for( int i = 0; i < max; i++ ) {
			if ( bURI[i] != this.nameBuffer[bIndex][index + i] ) { return this.nameBuffer[bIndex][index + i]
					- bURI[i]; }
		}
		return len - bURI.length;
	}

}
