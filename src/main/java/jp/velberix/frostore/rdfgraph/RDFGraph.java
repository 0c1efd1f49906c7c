package jp.velberix.frostore.rdfgraph;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.velberix.frostore.collection.PairEntry;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.triplesearcher.TripleSearcher;

public interface RDFGraph {
	/**
	 * Returns false when the index refuses the triple, and true both for stored triples and for
	 * triples skipped by partitioning.
	 */
	public boolean addTriple(String sURI, String pURI, String oStr);
	
	/**
	 * Call after each loading pass; the index is finalised only after the last pass.
	 */
	public void loadFinish();
	
	//triplet count
	public int pLength();
	
	//subject count
	public int sLength();
	
	//object count
	public int oLength();
	
	//search?VV
	public TripleSearcher<Resource> searchVVV();

	//search?PV
	public Iterator<PairEntry<Resource, Resource>> getVPVIterator(Resource pID);
	
	//search SV?
	public Iterator<Resource> getSVOIterator(Resource sID, Resource oID);
	
	//search SVV
	//etc
	public Iterator<Resource> getSVXIterator(Resource sID);
	
	//search VVO
	//etc
	public Iterator<Resource> getXVOIterator(Resource oID);
	
	//default search
	public Iterator<Resource> getSPVIterator(Resource sID, Resource pID);
	
	//search VPO
	public Iterator<Resource> getVPOIterator(Resource pID, Resource oID);
	
	
	//getEquals
	/** Usage: SELECT ?s ?s WHERE{ ?s ?s ?o } */
	public Iterator<Resource> getSPEqualsObjectIterator();
	/** Usage: SELECT ?p ?p WHERE{ ?s ?p ?p } */
	public Iterator<Resource> getPOEqualsSubjectIterator();
	/** Usage: SELECT ?o ?o WHERE{ ?o ?p ?o } */
	public Iterator<Resource> getSOEqualsPredicateIterator();
	/**
	 * Returns the predicates p that have a triple p p o for the given object, or an empty iterator
	 * when there are none.
	 */
	public Iterator<Resource> getSPEqualsIterator(Resource o);
	public Iterator<Resource> getPOEqualsIterator(Resource s);
	public Iterator<Resource> getSOEqualsIterator(Resource p);
	/** Usage: SELECT ?p ?p ?p WHERE{ ?p ?p ?p } */
	public Iterator<Resource> getSPOEqualsIterator();
	
	
	//triple exist
	
	public boolean hasSPO(Resource sID, Resource pID, Resource oID);
	
	//has SVV
	//etc VVV
	public boolean hasSXX(Resource sID);
	
	//has VPV
	//etc VVV
	public boolean hasXPX(Resource pID);
	
	//has VVO
	//etc VVV
	public boolean hasXXO(Resource oID);
	
	public boolean hasSPX(Resource sID, Resource pID);
	
	public boolean hasXPO(Resource pID, Resource oID);
	
	public boolean hasSXO(Resource sID, Resource oID);
	
	//close does not need
	
	public boolean hasSPequals(Resource oID);
	public boolean hasSPequalsAll();
	public boolean hasPOequals(Resource sID);
	public boolean hasPOequalsAll();
	public boolean hasSOequals(Resource pID);
	public boolean hasSOequalsAll();
	public boolean hasSPOequals();
	
	
	/**
	 * These calls restore state produced by write, and the maps must be added in the order write
	 * emits them.
	 */
	public void add(Map<Integer, List<Integer>> map);
	public void add(List<Integer> list);
	public void add(int rByte, int tByte, byte[][] data);
	public void add(byte[][] data);
	public void write(PrintWriter writer);
}
