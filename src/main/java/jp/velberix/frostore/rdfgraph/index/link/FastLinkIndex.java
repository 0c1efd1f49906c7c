package jp.velberix.frostore.rdfgraph.index.link;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.collection.IntValueHashMap;
import jp.velberix.frostore.collection.IntValueMap;
import jp.velberix.frostore.rdfgraph.index.link.terminuses.DeltaByteTerminusesData;

/**
 * LinkIndex is record data(resourceIDs or Literal) of the link which propose relation between nodes.
 * this class maps each origin and relay to the position of its terminuses in a shared delta-encoded buffer.
 */

public class FastLinkIndex implements LinkIndex {
	/**
	 * Indexed by originID, so IDs must lie in 0..soMax-1. Each map takes a relay ID to the offset
	 * where its terminus list starts in terminusesData.
	 */
	private IntValueMap<Integer>[] relays;
	private TerminusesData terminusesData;

	public FastLinkIndex(int soMax, int tripleSize) {
		relays = new IntValueMap[soMax];
		// Capacity starts at five bytes per triple, the most one encoded ID needs.
		// DeltaByteTerminusesData grows the buffer itself when a list does not fit.
		terminusesData = new DeltaByteTerminusesData(tripleSize);
	}

	@Override
	public void addIndex(int originID, int relay, List<Integer> tList) {
		if (relays[originID] == null) {
			relays[originID] = new IntValueHashMap<Integer>(1);
		}
		// The offset must be read before addList appends, so that it points at the first byte of
		// this list.
		relays[originID].put(relay, terminusesData.size());
		terminusesData.addList(tList);
	}
	@Override
	public void add(int rByte, int tByte, byte[][] data) {
	}

	@Override
	public void add(byte[][] data) {
	}

	/*
	 * check whether the origin has any relays in this index.
	 * 
	 * @param originID target origin
	 * 
	 * @return true if the origin is in range and has relays.
	 */
	@Override
	public boolean hasOrigin(int originID) {
		// The range checks let hasRelay and the iterator getters return false or empty for any ID,
		// instead of indexing past the array.
		if (originID < 0) {
			return false;
		}
		if (relays.length <= originID) {
			return false;
		}
		if (relays[originID] != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasRelay(int relayID) {
		return false;
	}

	/*
	 * check whether the origin is linked through the relay.
	 * 
	 * @param originID target origin
	 * 
	 * @param relayID target relay
	 * 
	 * @return true if the origin has the relay.
	 */
	@Override
	public boolean hasRelay(int originID, int relayID) {
		if (hasOrigin(originID) && relays[originID].containsKey(relayID)) {
			return true;
		}
		return false;
	}

	/*
	 * get iterator<Integer> of terminuses related to origin & relay.
	 * 
	 * This iterator return intId of resources as Integer.
	 * 
	 * @param originID target origin
	 * 
	 * @param relayID target relay
	 * 
	 * @return terminuses related to origin & relay. if they don't
	 * exist, return empty iterator.
	 */
	@Override
	public Iterator<Integer> getTerminusesIterator(int originID, int relayID) {
		if (!hasRelay(originID, relayID)) {
			return Collections.emptyIterator();
		}
		// The one-argument iterator stops at the end marker of the list that starts at this
		// offset.
		return terminusesData.iterator(relays[originID].get(relayID));
	}

	@Override
	public Iterator<Integer> getTerminusesIterator(int relayID) {
		return null;
	}

	@Override
	public Iterator<Integer> getOriginIterator() {
		return null;
	}
	/*
	 * get iterator<Integer> of relays used by the origin.
	 * 
	 * @param originID target origin.
	 * 
	 * @return relay IDs of the origin. if none, return empty iterator.
	 */
	@Override
	public Iterator<Integer> getRelaysIterator(int originID) {
		if (!hasOrigin(originID)) {
			return Collections.emptyIterator();
		}
		return relays[originID].keyIterator();
	}

	@Override
	public void optimize() {
		terminusesData.optimize();
	}

	@Override
	public void write(PrintWriter writer) {

	}

	@Override
	public long length() {
		long len = 0;
		for (int i = 0; i < relays.length; i++) {
			if (relays[i] == null) {
				continue;
			}
			// Each origin that has a map adds 4 on top of the map's own length.
			len += relays[i].length() + 4;
		}
		len +=terminusesData.length();
		return len;
	}
}
