package jp.velberix.frostore.rdfgraph.index.link;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * LinkIndex is record data(resourceIDs or Literal) of the link which propose relation between nodes.
 * this interface provides operate to IntIDs of objects.
 */
public interface LinkIndex {
	
	/**
	 * Records the terminus IDs reached from originID through relay. The implementations shown read
	 * tList.get(0), so the list must not be empty.
	 */
	void addIndex(int originID, int relay, List<Integer> tList);
	
	/*
	 * check whether the origin has any relays in this index.
	 * 
	 * @param originID target origin
	 * 
	 * @return true if the origin exists in this index.
	 */
	public boolean hasOrigin(int originID);

	/*
	 * check whether the origin is linked through the relay.
	 * 
	 * @param originID target origin
	 * 
	 * @param relayID target relay
	 * 
	 * @return true if the origin has the relay.
	 */
	public boolean hasRelay(int originID, int relayID);

	/*
	 * get iterator<Integer> of terminuses related to origin & relay.
	 * 
	 * This iterator return intId of resources as Integer.
	 * 
	 * @param originID target origin
	 * 
	 * @param relayID target relay
	 * 
	 * @return terminuses related to origin & relay.
	 */
	public Iterator<Integer> getTerminusesIterator(int originID, int relayID);

	/*
	 * get iterator<Integer> of relays used by the origin.
	 * 
	 * @param originID target origin.
	 * 
	 * @return relay IDs of the origin.
	 */
	public Iterator<Integer> getRelaysIterator(int originID);

	/**
	 * Shrinks storage to what has been written; it is called once the lists are added.
	 */
	public void optimize();

	/**
	 * Approximate memory size in bytes of the whole index.
	 */
	public long length();

	public void write(PrintWriter writer);
	public void add(int rByte, int tByte, byte[][] data);
	public void add(byte[][] data);

	/**
	 * These overloads take no origin.
	 */
	boolean hasRelay(int relayID);
	public Iterator<Integer> getTerminusesIterator(int relayID);
	public Iterator<Integer> getOriginIterator();
}
