/*
 * Sets the contract for a triple index over integer IDs: triples are added with addTriple and then
 * made queryable by generate. In the query names, S, P and O are given values, V is what the
 * result yields, and X is ignored; for example, getSPVIterator(s, p) yields objects and
 * getSVXIterator(s) yields predicates.
 */
package jp.velberix.frostore.rdfgraph.index;

import java.io.PrintWriter;
import java.util.Iterator;

import jp.velberix.frostore.collection.IntPairEntry;
import jp.velberix.frostore.triplesearcher.TripleSearcher;

public interface IndexData {
	public boolean addTriple(int subjectID, int predicateID, int objectID);

	public void generate();

	public Iterator<Integer> getSVXIterator(int subjectID);

	public Iterator<Integer> getXVOIterator(int objectID);

	public Iterator<Integer> getSPVIterator(int subjectID, int predicateID);

	public Iterator<Integer> getVPOIterator(int predicateID, int objectID);

	public Iterator<IntPairEntry> getVPVIterator(int predicateID);

	public TripleSearcher<Integer> searchVVV();

	public boolean hasSPO(int subjectID, int predicateID, int objectID);
	
	public boolean hasXPX(int predicateID);

	public boolean hasSXX(int subjectID);

	public boolean hasXXO(int objectID);

	public boolean hasSPX(int subjectID, int predicateID);

	public boolean hasXPO(int predicateID, int objectID);

	public int pLength();
	public int sLength();
	public int oLength();

	public boolean decDataClass();
	public void add(int rByte, int tByte, byte[][] data);
	public void add(byte[][] data);
	public void write(PrintWriter writer);
	public void optimize();
}
