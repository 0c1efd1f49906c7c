/*
 * Maps each origin ID to pairs of relay ID and chunk index, the chunk holding that link's terminus
 * IDs inside the relay's TerminusesData. While building, addIndex appends each pair to a
 * per-origin byte array as two variable-length integers and adds tList as a new chunk, with no
 * sharing of identical chunks. optimize decodes those bytes into fixed-width entries of rByte
 * relay bytes and tByte chunk bytes and frees the build arrays. Lookups binary-search each
 * origin's entries by relay, so pairs must be added in ascending relay order per origin; the two
 * add methods load a packed index instead.
 */
package jp.velberix.frostore.rdfgraph.index.link;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.rdfgraph.index.link.terminuses.DeltaByteTerminusesData;

public class CompactLinkIndexImpl implements LinkIndex{

	/**
	 * Build bytes per origin: relay ID and chunk index alternate, each in the seven-bit group
	 * format of addInteger; optimize releases them.
	 */
	private byte[][] indexList;
	private byte[][] terminalIndexes;
	private TerminusesData[] terminusesData;
	/**
	 * Exclusive upper bounds for values needing 1 to 5 seven-bit groups, read by checkSize.
	 */
	private static final int[] check = {
		0x80,
		0x4000,
		0x200000,
		0x10000000,
		Integer.MAX_VALUE
		};

	/**
	 * Bytes per packed relay ID, set by the constructor or by add(int, int, byte[][]).
	 */
	private int rByte;
	/**
	 * Starts at 1, so optimize gives at least one byte. While building, this holds the largest
	 * chunk index.
	 */
	private int tByte = 1;

	public CompactLinkIndexImpl(int originSize, int relaySize){
		indexList = new byte[originSize][];
		terminalIndexes = new byte[originSize][];
		terminusesData = new TerminusesData[relaySize];
		// ceil(log base 256 of relaySize): 300 relays give 2 bytes; one relay gives 0, which is
		// raised to 1.
		rByte = (int)Math.ceil(Math.log(relaySize)/Math.log(256));
		if(rByte == 0){
			rByte = 1;

		}
	}

	/**
	 * Leaves the arrays null; the add methods must fill them before queries.
	 */
	public CompactLinkIndexImpl(){}



	@Override
	public void add(int rByte, int tByte, byte[][] data) {
		this.rByte = rByte;
		this.tByte = tByte;
		terminalIndexes = data;
	}

	@Override
	public void add(byte[][] data) {
		this.terminusesData = new DeltaByteTerminusesData[data.length];
		for(int i =0; i<data.length; i++){
			byte[] d = data[i];
			if(d == null){
				this.terminusesData[i] = null;
				continue;
			}
			this.terminusesData[i] = new DeltaByteTerminusesData();
			this.terminusesData[i].add(d);
		}
	}

	@Override
	public void write(PrintWriter writer) {
		writer.println(rByte);
		writer.println(tByte);

		writer.println(terminalIndexes.length);
		for(byte[] data : terminalIndexes){
			boolean flag = false;
			if(data != null){
				for(byte d : data){
					if(flag){
						writer.print(" ");
					}else{
						flag = true;
					}
					writer.print(d);
				}
			}
			writer.println();
		}
		writer.println("@");

		writer.println(terminusesData.length);
		for(TerminusesData data : terminusesData){
			if(data == null){
				writer.println();
			}else{
				data.write(writer);
			}
		}

		writer.println("@");

		writer.flush();
	}

	@Override
	public void addIndex(int originID, int relayID , List<Integer> tList) {
		if(terminusesData[relayID] == null){
			terminusesData[relayID] = new DeltaByteTerminusesData(tList.size());
		}
		int plusSize = 0;
		plusSize += checkSize(relayID);
		plusSize += checkSize(terminusesData[relayID].size());
		int index;
		if(indexList[originID] == null){
			index = 0;
			indexList[originID] = new byte[plusSize];
		}else{
			index = indexList[originID].length;
			indexList[originID] = Arrays.copyOf(indexList[originID], indexList[originID].length+plusSize);
		}
		index = addInteger(relayID, originID, index);
		index = addInteger(terminusesData[relayID].size(), originID, index);
		tByte = Math.max(tByte, terminusesData[relayID].size());
		terminusesData[relayID].addList(tList);
	}

	// writes data as 7-bit groups, high bit set on all but the last byte, leading zero groups skipped
	private int addInteger(int data, int bIndex, int index){
		// For 300, bData[3] is 2 and bData[4] is 44; the three leading zero groups are skipped, so
		// 0x82 then 0x2C are written, as checkSize(300) reserved. A zero group after the first
		// non-zero one is still written, as 0x80. Returns the position after the last byte.
		byte[] bData = new byte[5];
		bData[4] = (byte)(0x7F & data);
		bData[3] = (byte)(0x7F & (data >> 7));
		bData[2] = (byte)(0x7F & (data >> 14));
		bData[1] = (byte)(0x7F & (data >> 21));
		bData[0] = (byte)(0x7F & (data >> 28));
		boolean isSkip = true;
		for(int i =0; i<4; i++){
			if(isSkip && bData[i] == 0){
				continue;
			}
			isSkip = false;
			indexList[bIndex][index++] = (byte)(bData[i]|0x80);
		}
		indexList[bIndex][index++] = bData[4];
		return index;
	}

	private int checkSize(int data){
		// Counts the groups addInteger writes: below 0x80 one, below 0x4000 two, up to five;
		// Integer.MAX_VALUE matches no bound and gives -1.
		for(int i = 0; i<check.length; i++){
			if(data < check[i]){
				return i+1;
			}
		}
		System.err.println("error. Size Unknown.");
		return -1;
	}

	@Override
	public void optimize() {
		// Largest chunk index to byte count, as rByte from the relay count: 255 gives 1, 256 and
		// 300 give 2.
		tByte = (int)Math.ceil(Math.log(tByte + 1)/Math.log(256));
		if(tByte == 0){
			tByte = 1;
		}
		for(int i =0; i<indexList.length; i++){
			if(indexList[i] == null)continue;
			// Sized for at most one entry per relay, then trimmed to the pairs actually decoded.
			terminalIndexes[i] = new byte[terminusesData.length*(rByte+tByte)];
			int size = 0;
			int index = 0;
			int data = 0;
			boolean flag = true;
			// High-bit groups are shifted in and skipped past; the first group without it ends the
			// value, so 0x82 0x2C gives (2<<7)+44 = 300. flag alternates relay then chunk index,
			// and size counts completed pairs.
			while(index!=indexList[i].length){
				data = data<<7;
				data = data
					+ (indexList[i][index++]&0x7F);
				if((indexList[i][index-1]&0x80)==0x80){
					continue;
				}
				if(flag){
					for(int k = 0; k<rByte; k++){
						// Most significant byte first: relay 300 with rByte 2 gives 0x01 0x2C.
						terminalIndexes[i][size*(rByte+tByte)+k] = (byte)(data >> ((rByte-k-1)*8));
					}
					flag = false;
				}else{
					for(int k = 0; k<tByte; k++){
						terminalIndexes[i][size*(rByte+tByte)+rByte+k] = (byte)(data >> ((tByte-k-1)*8));
					}
					size++;
					flag = true;
				}
				data = 0;
			}
			indexList[i] = null;
			terminalIndexes[i] = Arrays.copyOf(terminalIndexes[i], size*(rByte+tByte));
		}
		indexList = null;

		// Each relay's terminus data is compacted after all rows are packed.
		for(int i = 0; i<terminusesData.length; i++){
			if(terminusesData[i] != null){
				terminusesData[i].optimize();
			}
		}
	}

	@Override
	public boolean hasOrigin(int originID) {
		if(originID<0){
			return false;
		}
		if(terminalIndexes.length <= originID){
			return false;
		}
		if(terminalIndexes[originID] != null){
			return true;
		}
		return false;
	}

	@Override
	public boolean hasRelay(int relayID) {
		if(relayID<0){
			return false;
		}
		if(relayID >= terminusesData.length){
			return false;
		}
		if(terminusesData[relayID] == null){
			return false;
		}
		return true;
	}

	@Override
	public boolean hasRelay(int originID, int relayID) {
		if(hasOrigin(originID)==false){
			return false;
		}
		if(hasRelay(relayID)==false){
			return false;
		}
		if(getTerminalIndex(originID,relayID)>=0){
			return true;
		}
		return false;

	}

	@Override
	public Iterator<Integer> getOriginIterator() {
		// Yields origin IDs in ascending order; nextSearch keeps next on a non-null row, so
		// hasNext only checks bounds.
		return new Iterator<Integer>() {
			int next = 0;
			{
				nextSearch();
			}

			@Override
			public boolean hasNext() {
				if(next<terminalIndexes.length){
					return true;
				}
				return false;
			}

			@Override
			public Integer next() {
				int current = next;
				next++;
				nextSearch();
				return current;
			}

			private void nextSearch(){
				while(next<terminalIndexes.length){
					if(terminalIndexes[next] != null){
						return;
					}
					next++;
				}
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();

			}
		};
	}

	@Override
	public Iterator<Integer> getRelaysIterator(int originID) {
		if(hasOrigin(originID)==false){
			return Collections.<Integer>emptyIterator();
		}
		return new Iterator<Integer>() {
			int index = 0;

			@Override
			public boolean hasNext() {
				if(index < terminalIndexes[originID].length/(rByte+tByte)){
					return true;
				}
				return false;
			}

			@Override
			public Integer next() {
				int r = 0;
				for(int i = 0; i<rByte; i++){
					r = r<<8;
					// Adds 0x80 back when the sign bit is set, giving the unsigned byte value.
					int b = terminalIndexes[originID][index*(rByte+tByte)+i]&0x7F;
					b += (terminalIndexes[originID][index*(rByte+tByte)+i]&0x80) == 0 ? 0 : 0x80;
					r += b;
				}
				index++;
				return r;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();

			}
		};
	}

	@Override
	public Iterator<Integer> getTerminusesIterator(int originID, int relayID) {
		if(hasOrigin(originID)==false){
			return Collections.<Integer>emptyIterator();
		}
		if(hasRelay(relayID)==false){
			return Collections.<Integer>emptyIterator();
		}
		int terminalIndex = getTerminalIndex(originID, relayID);
		if(terminalIndex<0){
			return Collections.<Integer>emptyIterator();
		}
		return terminusesData[relayID].iterator(terminalIndex);
	}

	@Override
	public Iterator<Integer> getTerminusesIterator( int relayID) {
		if(hasRelay(relayID)==false){
			return Collections.<Integer>emptyIterator();
		}
		// Covers chunk indexes 0 through size()-1, all chunks of the relay.
		return terminusesData[relayID].iterator(0, terminusesData[relayID].size()-1);
	}

	@Override
	public long length() {
		long len = 0;
		for(int i =0; i<terminusesData.length; i++){
			if(terminusesData[i] != null){
				len += terminusesData[i].length();
			}
		}
		for(int i =0; i<terminalIndexes.length; i++){
			if(terminalIndexes[i] != null){
				len += terminalIndexes[i].length + 4;
			} else {
				len += 4;
			}
		}
		return len;
	}

	/**
	 * Binary search by relay ID returning the chunk index or -1. With entries for relays 1, 4, 7,
	 * 10 and relayID 1, center 1 (relay 4) is too high, right becomes 0, and center 0 matches.
	 */
	private int getTerminalIndex(int originID, int relayID){
		if(hasOrigin(originID)==false){
			return -1;
		}
		if(hasRelay(relayID)==false){
			return -1;
		}

		int left = 0;
		int right = terminalIndexes[originID].length/(rByte+tByte) -1;
		// Reads one entry before any bounds test, so the row must not be empty; optimize only
		// creates rows for origins that got an addIndex.
		do{
			int center = (left+right)/2;
			int r = 0;
			for(int i = 0; i<rByte; i++){
				r = r<<8;
				int b = terminalIndexes[originID][center*(rByte+tByte)+i]&0x7F;
				b += (terminalIndexes[originID][center*(rByte+tByte)+i]&0x80) == 0 ? 0 : 0x80;
				r += b;
			}
			int comp = r-relayID;
			if(comp == 0){
				int t = 0;
				for(int i = 0; i<tByte; i++){
					t = t<<8;
					int b = terminalIndexes[originID][center*(rByte+tByte)+rByte+i]&0x7F;
					b += (terminalIndexes[originID][center*(rByte+tByte)+rByte+i]&0x80) == 0 ? 0 : 0x80;
					t += b;
				}
				return t;
			}else if(comp<0){
				left = center+1;
			}else{
				right = center-1;
			}
		}while(left <= right);
		return -1;
	}
}
