/*
 * Keeps a list of strings as UTF-8 bytes in blocks of blockSize entries with front coding: a
 * block's first entry is stored whole with its length, and each later one as the count of leading
 * bytes it shares with the entry before, its remaining length and those bytes. Counts are 7-bit
 * variable-length integers, and the last entry of a full block has no length since it runs to the
 * block's end. addNext appends entries, extract rebuilds one by replaying its block from the
 * start, and locate binary-searches block heads and then scans one block. setPerm must supply the
 * Permutation before extract, locate or write.
 */
package jp.velberix.frostore.frontcoder;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.permutation.Permutation;

/**
 * 文字列圧縮を採用しているDictionary
 *
 */
public class LiteralFrontCoderImpl implements FrontCoder {

	/**
	 * One byte array per block, so the array count is the block count; addNext trims each array it
	 * fills to its used bytes.
	 */
	private byte[][] nameBuffer;

	private final int blockSize;
	private int dataSize;
	/**
	 * Sum of the trimmed block lengths written by addNext; length() returns it.
	 */
	int bufferLength;

	/**
	 * Used by extract, locate and write; null until setPerm is called.
	 */
	private Permutation pClass;

	/**
	 * コンストラクタ
	 * @param blockSize ヘッダ分割単位
	 */
	public LiteralFrontCoderImpl(final int blockSize){
		this.blockSize = blockSize;
	}

	/**
	 * Text form: the block count, then one line per block with its bytes as signed decimals
	 * separated by spaces, then an empty line, a line holding "@", and the permutation's own
	 * output.
	 */
	@Override
	public void write(PrintWriter writer) {

		writer.println(nameBuffer.length);

		for(byte[] data : nameBuffer){

			boolean flag = false;

			for(byte d : data){

				if(flag){
					writer.print(" ");
				}else{
					flag = true;
				}
				writer.print(d);
			}
			writer.println();
		}

		writer.println();
		writer.println("@");

		this.pClass.write(writer);

		writer.flush();
	}

	/**
	 * Takes already encoded blocks and the entry count as given, without re-encoding; extract and
	 * locate read them with the layout addNext writes.
	 */
	@Override
	public void add(byte[][] data, int size) {

		this.nameBuffer = data;
		this.dataSize = size;
	}

	public void setPerm(Permutation pClass){
		this.pClass = pClass;
	}


	/**
	 * Entries are stored in list order; an empty list changes nothing.
	 */
	@Override
	public void addNext(List<String> uriList) {

		if(uriList.isEmpty())
		{
			return;
		}

		int bIndex = 0;
		int index = 0;
		int uriIndex = 0;
		byte[] beforeURI = null;

		// Reopen the last block so new entries continue it, and set beforeURI to the last stored
		// entry so the next one can be front coded against it.
		if(nameBuffer != null){
			bIndex = nameBuffer.length - 1;
			index = nameBuffer[bIndex].length;
			// The reopened block's bytes are counted again when it is trimmed.
			bufferLength -= index;
			uriIndex = dataSize;
			// Grow the block array to fit all entries: with blockSize 4, dataSize 5 and four new
			// strings, (5 + 4 - 1) / 4 + 1 = 3 blocks, for entries 0 to 8.
			nameBuffer = Arrays.copyOf(nameBuffer, (dataSize + uriList.size() - 1) / blockSize + 1);

			String uri = extractRaw(dataSize - 1);
			byte[] bURI;
			try {
				bURI = uri.getBytes("UTF-8");
			}catch (UnsupportedEncodingException e) {
				bURI = uri.getBytes();
			}
			beforeURI = bURI;

		}else{
			// Same formula for a fresh buffer: seven strings with blockSize 4 give (7 - 1) / 4 + 1
			// = 2 blocks.
			nameBuffer = new byte[(uriList.size() - 1) / blockSize + 1][];
		}
		dataSize += uriList.size();

		for(String uri : uriList){

			byte[] bURI;
			try {
				bURI = uri.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				bURI = uri.getBytes();
			}

			int offset = 0;

			// バッファの開始サイズ
			if(uriIndex % blockSize == 0){

				// When a block is full, trim it to its used bytes, add them to bufferLength and
				// move on; the new block starts with 256 bytes of room per entry, and clearing
				// beforeURI keeps its first entry whole with no prefix count.
				if(uriIndex != 0){
					nameBuffer[bIndex] = Arrays.copyOf(nameBuffer[bIndex], index);
					bufferLength += index;
					bIndex++;
					index = 0;
				}

				nameBuffer[bIndex] = new byte[256 * blockSize];

				beforeURI = null;

			}else{

				// Prefix count for a non-first entry: after "abcd", the string "abxy" stores 2 and
				// then only "xy".
				offset =  countFrontMatch(beforeURI, bURI);

				index = addInteger(offset , bIndex, index);

			}

			int len = bURI.length - offset;

			// The entry at block position blockSize - 1 stores no length; readers take the rest of
			// the block instead, which works because the block is trimmed right after it.
			if(uriIndex % blockSize != blockSize -1){
				index = addInteger(len, bIndex, index);
			}

			index = addData(bURI, offset, len, bIndex, index);

			beforeURI = bURI;
			uriIndex++;
		}

		// Trim the block being filled, full or not, so each array length equals its used bytes.
		nameBuffer[bIndex] = Arrays.copyOf(nameBuffer[bIndex], index);
		bufferLength += index;
	}


	@Override
	public int size() {
		return dataSize;
	}

	@Override
	public int length() {
		return bufferLength;
	}

	/**
	 * A null side counts as no shared prefix, which is how a block's first entry gets offset 0.
	 */
	private int countFrontMatch(byte[] first, byte[] second){

		if(first == null || second == null){
			return 0;
		}

		return countFrontMatch(first, 0, first.length, second, 0, second.length);
	}

	/**
	 * Counts equal leading bytes of the two ranges, stopping at the first difference or at the
	 * shorter range's end.
	 */
	private int countFrontMatch(byte[] first, int firstOffset, int firstLen, byte[] second, int secondOffset, int secondLen){

		if(first == null || second == null){
			return 0;
		}

		int maxLen = Math.min(firstLen, secondLen);

		for(int i = 0 ; i < maxLen ; i++){

			if(first[firstOffset + i] != second[secondOffset + i]){
				return i;
			}
		}

		return maxLen;
	}


	/**
	 * Copies len bytes into the block at index and returns the new index; when short of room the
	 * block grows to twice the size needed.
	 */
	private int addData(byte[] data, int offset, int len, int bIndex, int index){

		if(nameBuffer[bIndex].length < index + len){
			nameBuffer[bIndex] = Arrays.copyOf(nameBuffer[bIndex], (index + len) * 2);
		}

		for(int i = 0 ; i < len; i++){
			nameBuffer[bIndex][index++] = data[offset + i];
		}

		return index;
	}

	// 7bit単位でbyteを区切って格納する（MSBに意味を持たせる）
	private int addInteger(int value, int bIndex, int index){

		// Ensure five free bytes, the most a 32-bit int takes in 7-bit groups.
		if(nameBuffer[bIndex].length < index + 5){
			nameBuffer[bIndex] = Arrays.copyOf(nameBuffer[bIndex], nameBuffer[bIndex].length * 2);
		}

		byte[] bData = new byte[5];

		bData[4] = (byte) (0x7F & value);
		bData[3] = (byte) (0x7F & (value >> 7));
		bData[2] = (byte) (0x7F & (value >> 14));
		bData[1] = (byte) (0x7F & (value >> 21));
		bData[0] = (byte) (0x7F & (value >> 28));

		// Leading zero groups are skipped and every written group but the last carries 0x80.
		// Example: 300 splits into groups 2 and 44 and is written as 0x82, 0x2C; 0 is written as
		// the single byte 0x00.
		boolean isSkip = true;


		for(int i = 0 ; i < 4 ; i++){

			if(!isSkip || bData[i] != 0){
				isSkip = false;
				nameBuffer[bIndex][index++] = (byte) (bData[i] | 0x80);
			}
		}

		nameBuffer[bIndex][index++] = bData[4];

		return index;
	}

	/**
	 * Rebuilds the entry at position in its stored form, without the permutation, by decoding
	 * every entry from the block start up to the target; one buffer is reused, so each entry's
	 * first offset bytes are those left by earlier entries. With blockSize 4, position 6 reads
	 * entries 0, 1 and 2 of block 1.
	 */
	public String extractRaw(int position){

		int bIndex = position / blockSize;
		int index = 0;
		byte[] bURI = new byte[63];
		int max = position % blockSize;
		int size = 0;

		for(int i = 0; i <= max; i++){

			int offset = 0;
			int len = 0;

			if(i != 0){
				// Bytes with the high bit set shift in 7 bits each and the first byte without it
				// ends the number: 0x82, 0x2C gives 2 * 128 + 44 = 300.
				while((nameBuffer[bIndex][index] & 0x80) == 0x80){
					offset <<= 7;
					offset += (nameBuffer[bIndex][index++] & 0x7F);
				}

				offset <<= 7;
				offset += (nameBuffer[bIndex][index++] & 0x7F);
			}

			if(i != blockSize - 1){
				while((nameBuffer[bIndex][index] & 0x80) == 0x80){
					len <<= 7;
					len += (nameBuffer[bIndex][index++] & 0x7F);
				}

				len <<= 7;
				len += (nameBuffer[bIndex][index++] & 0x7F);
			}else{

				// The last entry of a full block spans to the end of its array.
				if(nameBuffer.length <= bIndex + 1){
					len = nameBuffer[nameBuffer.length - 1].length - index;
				}else{
					len = nameBuffer[bIndex].length - index;
				}
			}

			if(bURI.length < offset + len){
				bURI = Arrays.copyOf(bURI, offset + len);
			}

			for(int j = 0; j < len; j++){
				bURI[offset + j] = nameBuffer[bIndex][index++];
			}

			size = offset + len;
		}

		try {
			return new String(bURI, 0, size, "UTF-8");
		}catch (UnsupportedEncodingException e) {
			return new String(bURI, 0, size);
		}
	}

	/**
	 * Same decoding as extractRaw, then maps the result back through the permutation's depermute.
	 */
	@Override
	public String extract(int position){
		int bIndex = position / blockSize;
		int index = 0;
		byte[] bURI = new byte[63];
		int max = position % blockSize;
		int size = 0;

		for(int i = 0; i <= max; i++){

			int offset = 0;
			int len = 0;

			if(i != 0){
				while((nameBuffer[bIndex][index] & 0x80) == 0x80){
					offset <<= 7;
					offset += (nameBuffer[bIndex][index++] & 0x7F);
				}

				offset <<= 7;
				offset += (nameBuffer[bIndex][index++] & 0x7F);
			}

			if(i != blockSize - 1){
				while((nameBuffer[bIndex][index] & 0x80) == 0x80){
					len <<= 7;
					len += (nameBuffer[bIndex][index++] & 0x7F);
				}

				len <<= 7;
				len += (nameBuffer[bIndex][index++] & 0x7F);
			}else{

				if(nameBuffer.length <= bIndex + 1){
					len = nameBuffer[nameBuffer.length - 1].length - index;
				}else{
					len = nameBuffer[bIndex].length - index;
				}
			}

			if(bURI.length < offset + len){
				bURI = Arrays.copyOf(bURI, offset + len);
			}

			for(int j = 0; j < len; j++){
				bURI[offset + j] = nameBuffer[bIndex][index++];
			}

			size = offset + len;
		}

		try {
			return pClass.depermute(new String(bURI, 0, size, "UTF-8"));
		}catch (UnsupportedEncodingException e) {
			return pClass.depermute(new String(bURI, 0, size));
		}
	}

	/**
	 * Returns the global position of str, or -1. The query is permuted first because entries are
	 * compared in their stored form; only the block chosen by searchBlock is scanned.
	 */
	@Override
	public int locate(String str){

		str = pClass.permute(str);

		int bIndex = searchBlock(str);
		byte[] bURI;
		try {
			bURI = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bURI = str.getBytes();
		}

		if(bIndex < 0){
			return -1;
		}

		int index = 0;
		int matchCount = 0;
		// matchCount counts the query bytes equal to the entry being rebuilt; entries are taken to
		// be in ascending byte order, as the block search assumes.
		for(int i = 0; index < nameBuffer[bIndex].length && i < blockSize; i++){

			int offset = 0;
			int len = 0;

			if(i != 0){
				while((nameBuffer[bIndex][index] & 0x80) == 0x80){
					offset <<= 7;
					offset += (nameBuffer[bIndex][index++] & 0x7F);
				}

				offset <<= 7;
				offset += (nameBuffer[bIndex][index++] & 0x7F);

				// This entry differs from its predecessor inside the part the query already
				// matched, so in ascending order no later entry of the block can match.
				if(offset < matchCount){
					return -1;
				}
			}

			if(i != blockSize - 1){
				while((nameBuffer[bIndex][index] & 0x80) == 0x80){
					len <<= 7;
					len += (nameBuffer[bIndex][index++] & 0x7F);
				}

				len <<= 7;
				len += (nameBuffer[bIndex][index++] & 0x7F);
			}else{

				if(nameBuffer.length <= bIndex + 1){
					len = nameBuffer[nameBuffer.length - 1].length - index;
				}else{
					len = nameBuffer[bIndex].length - index;
				}
			}

			// This entry still agrees with its predecessor past where the query diverged, so it
			// cannot match; skip its bytes.
			if(matchCount < offset){
				index += len;

			}else{
				int matched = countFrontMatch(bURI, matchCount, bURI.length - matchCount, nameBuffer[bIndex], index, len);
				matchCount += matched;

				// A match needs every query byte and the whole suffix matched, so the entry length
				// offset + len equals the query length.
				if(matchCount == bURI.length && matched == len){

					return (bIndex * blockSize + i);
				}

				index += len;
			}


		}

		return -1;

	}

	/**
	 * Binary search over each block's first entry for the last block whose head is at or before
	 * str, or -1 if str sorts before the first head. Heads "b", "f", "m" with query "g": center 1
	 * has "f" below "g" and the next head "m" above it, so block 1.
	 */
	private int searchBlock(String str){

		int left = 0;
		int right = nameBuffer.length - 1;

		do{
			int center = (left + right) / 2;

			int comp = compareHead(str, center);

			if(comp == 0){
				return center;

			}else if(comp < 0){

				// A missing next block compares as greater, so the last block is picked when its
				// head is below str.
				if(compareHead(str, center + 1) > 0){
					return center;
				}
				left = center + 1;

			}else{

				right = center - 1;
			}


		}while(left <= right);

		return -1;

	}


	/**
	 * Negative when the head of block bIndex sorts before str; an index past the last block
	 * returns 1.
	 */
	private int compareHead(String str, int bIndex){

		if(nameBuffer.length <= bIndex){
			return 1;
		}

		String uri = extractRaw(bIndex * blockSize);

		return uriComparator.compare(uri, str);
	}


	/**
	 * Orders strings by their UTF-8 bytes as signed Java bytes, so bytes of 0x80 and above come
	 * before ASCII bytes; on a shared prefix the shorter string comes first.
	 */
	private Comparator uriComparator = new Comparator(){

		@Override
		public int compare(Object o1, Object o2) {

			byte[] b1;
			byte[] b2;

			try {
				b1 = o1.toString().getBytes("UTF-8");
				b2 = o2.toString().getBytes("UTF-8");
			}catch (UnsupportedEncodingException e) {
				b1 = o1.toString().getBytes();
				b2 = o2.toString().getBytes();
			}

			int len = Math.min(b1.length, b2.length);

			for(int i = 0; i < len; i++){
				if(b1[i] != b2[i]){

					return b1[i] - b2[i];
				}
			}

			return b1.length - b2.length;
		}
	};


	/**
	 * Size estimate in bytes: 12, plus each present block's length plus 4, plus the permutation's
	 * size when one is set.
	 */
	private long sizeAll(){

		long len = 12;

		for(int i = 0; i < nameBuffer.length; i ++){

			if(nameBuffer[i] == null){
				continue;
			}

			len += nameBuffer[i].length + 4;
		}

		if(pClass != null){
			len += pClass.size();
		}

		return len;
	}
}
