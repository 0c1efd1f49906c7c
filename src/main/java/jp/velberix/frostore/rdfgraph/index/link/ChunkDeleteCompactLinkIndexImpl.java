/*
 * Maps each origin ID to the relays it links through and, for each pair, to a chunk of terminus
 * IDs kept in that relay's TerminusesData. addIndex appends (relay, chunk index) pairs to
 * per-origin lists and reuses an identical chunk when consecutive calls share a relay. optimize
 * packs each origin's pairs into fixed-width byte entries of rByte relay bytes and tByte chunk
 * bytes, then drops the build state. Lookups binary-search those entries by relay, so pairs for
 * one origin must be added in ascending relay order, and queries work only after optimize or after
 * loading through the two add methods.
 */
package jp.velberix.frostore.rdfgraph.index.link;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.collection.IntValueHashMap;
import jp.velberix.frostore.collection.IntValueMap;
import jp.velberix.frostore.rdfgraph.index.link.terminuses.ChunkDeleteDeltaByteTerminusesData;

public class ChunkDeleteCompactLinkIndexImpl implements LinkIndex{

	/**
	 * Build lists per origin, filled in step by addIndex: entry j of terminalIndexesList[o] is the
	 * chunk index for relay entry j of relayIndexesList[o]. optimize sets both to null.
	 */
	private ArrayList[] terminalIndexesList;
	private ArrayList[] relayIndexesList;
	/**
	 * Packed result per origin: entries of rByte+tByte bytes, relay ID then chunk index, each
	 * big-endian; null for an origin with no links.
	 */
	private byte[][] terminalIndexes;
	/**
	 * Indexed by relay ID; each holds the terminus chunks added for that relay, addressed by chunk
	 * index.
	 */
	private TerminusesData[] terminusesData;
	/**
	 * Keys are the bytes addList returned for a chunk of chunkRelay, values that chunk's index;
	 * optimize releases it.
	 */
	private IntValueMap<ByteArray> chunkMap;
	/**
	 * The relay whose chunks chunkMap holds.
	 */
	private int chunkRelay = -1;

	/**
	 * Bytes per packed relay ID, set by the constructor or by add(int, int, byte[][]).
	 */
	private int rByte;
	/**
	 * Starts at 1, so optimize gives at least one byte. While building, this holds the largest
	 * chunk index, not a byte count.
	 */
	private int tByte = 1;

	public ChunkDeleteCompactLinkIndexImpl(int originSize, int relaySize){
		terminalIndexesList = new ArrayList[originSize];
		relayIndexesList = new ArrayList[originSize];
		terminalIndexes = new byte[originSize][];
		terminusesData = new TerminusesData[relaySize];
		// ceil(log base 256 of relaySize): 300 relays give 2. A relaySize of 1 gives 0, which is
		// raised to 1.
		rByte = (int)Math.ceil(Math.log(relaySize)/Math.log(256));
		if(rByte == 0){
			rByte = 1;
		}
		chunkMap = new IntValueHashMap<>();
	}

	/**
	 * Leaves the arrays null, so one of the add methods must supply packed rows and terminus data
	 * before any query.
	 */
	public ChunkDeleteCompactLinkIndexImpl(){}


	@Override
	public void add(int rByte, int tByte, byte[][] data) {
		this.rByte = rByte;
		this.tByte = tByte;
		terminalIndexes = data;
	}

	@Override
	public void add(byte[][] data) {
		this.terminusesData = new ChunkDeleteDeltaByteTerminusesData[data.length];
		for(int i =0; i<data.length; i++){
			byte[] d = data[i];
			if(d == null){
				this.terminusesData[i] = null;
				continue;
			}
			this.terminusesData[i] = new ChunkDeleteDeltaByteTerminusesData();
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
		if(terminalIndexesList[originID] == null){
			terminalIndexesList[originID] = new ArrayList(1);
			relayIndexesList[originID] = new ArrayList(1);
		}
		if(terminusesData[relayID] == null){
			terminusesData[relayID] = new ChunkDeleteDeltaByteTerminusesData(tList.size());
		}
		// Clearing when the relay changes limits reuse to chunks of the relay in hand.
		if(relayID != chunkRelay){
			chunkMap.clear();
			chunkRelay = relayID;
		}
		relayIndexesList[originID].add(relayID);
		// The new chunk's index is the relay's chunk count before tList is appended: a relay
		// holding 3 chunks gives index 3.
		int num = terminusesData[relayID].size();
		ByteArray rData = new ByteArray(terminusesData[relayID].addList(tList));
		// reuse an identical chunk already stored for this relay and drop the new copy
		if(chunkMap.containsKey(rData)){
			terminusesData[relayID].setSize(num);
			num = chunkMap.get(rData);
		}else{
			chunkMap.put(rData, num);
			// A reused index was stored earlier and already counted, so only new chunks can raise
			// tByte.
			tByte = Math.max(tByte, num);
		}
		terminalIndexesList[originID].add(num);
	}

	@Override
	public void optimize() {
		chunkMap = null;
		// Largest chunk index to byte count, as rByte from the relay count: 255 gives 1, 256 and
		// 300 give 2.
		tByte = (int)Math.ceil(Math.log(tByte + 1)/Math.log(256));
		if(tByte == 0){
			tByte = 1;
		}
		for(int i = 0; i<terminalIndexesList.length; i++){
			if(terminalIndexesList[i] == null){
				continue;
			}
			// Entry j starts at byte j*(rByte+tByte): with rByte 1 and tByte 2, relay 5 and chunk
			// 300 give 05 01 2C.
			terminalIndexes[i] = new byte[terminalIndexesList[i].size()*(rByte+tByte)];
			for(int j=0; j <terminalIndexesList[i].size(); j++){
				for(int k=0; k <rByte; k++){
					// Most significant byte first; the byte casts keep only the low 8 bits of each
					// shifted value.
					terminalIndexes[i][j*(rByte+tByte)+k] = (byte)(((int)relayIndexesList[i].get(j))>> ((rByte-k-1)*8));
				}
				for(int k=0; k <tByte; k++){
					terminalIndexes[i][j*(rByte+tByte)+rByte+k] = (byte)(((int)terminalIndexesList[i].get(j))>> ((tByte-k-1)*8));
				}
			}
			terminalIndexesList[i].clear();
			relayIndexesList[i].clear();
			terminalIndexesList[i] = null;
			relayIndexesList[i] = null;
		}
		terminalIndexesList = null;
		relayIndexesList = null;

		for(int i = 0; i<terminusesData.length; i++){
			if(terminusesData[i] != null){
				terminusesData[i].optimize();
			}
		}
	}

	@Override
	public boolean hasOrigin(int originID) {
		// True only for an in-range origin that has a packed array.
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
		// Yields origin IDs in ascending order; nextSearch, run at creation and after each step,
		// parks next on the next non-null row, so hasNext only checks bounds.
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
				// Entry count is the row length divided by the entry width.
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
					// Yields the unsigned value 0 to 255 of each byte: the low seven bits plus
					// 0x80 when the sign bit is set, so byte -1 gives 255.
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
		// Passes the range 0 to size()-1, covering every chunk stored for the relay.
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
	 * Binary search of the origin's entries by relay ID, returning the decoded chunk index or -1.
	 * With entries for relays 2, 5, 9 and relayID 9, center 1 (relay 5) is too low, left becomes
	 * 2, and center 2 matches.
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
		// The do-while reads one entry before testing bounds, so the row must hold at least one
		// entry; optimize only builds rows for origins that got an addIndex.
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
