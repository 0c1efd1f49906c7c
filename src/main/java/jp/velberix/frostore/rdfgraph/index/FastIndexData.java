/*
 * Builds the same subject and object link indexes as the compact variant, but keeps the predicate
 * set for its whole life. Each generate call replaces both indexes with new ones built from all
 * triples collected so far, then optimizes them. hasSPO, hasXPX, getVPVIterator, pLength and
 * searchVVV read the predicate set directly, and the byte-array add methods, write and optimize do
 * nothing.
 */
package jp.velberix.frostore.rdfgraph.index;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.collection.IntPairEntry;
import jp.velberix.frostore.rdfgraph.index.link.LinkIndex;
import jp.velberix.frostore.rdfgraph.index.link.LinkIndexFactory;
import jp.velberix.frostore.rdfgraph.index.pdata.PredicateData;
import jp.velberix.frostore.rdfgraph.index.pdata.PredicateSet;
import jp.velberix.frostore.triplesearcher.TripleSearcher;

public class FastIndexData implements IndexData {

	/**
	 * Never cleared, so generate can rebuild from it and direct lookups keep working after
	 * indexing.
	 */
	private PredicateData predSet;
	private LinkIndex sbjIndex;
	private LinkIndex objIndex;

	private final LinkIndexFactory indexFactory;

	private static class OSComparator implements Comparator<IntPairEntry> {
		@Override
		public int compare(IntPairEntry o1, IntPairEntry o2) {
			int obj1 = o1.getDataSecond();
			int obj2 = o2.getDataSecond();
			if (obj1 != obj2) {
				return obj1 - obj2;
			} else {
				return o1.getDataFirst() - o2.getDataFirst();
			}
		}
	}

	private static class SOComparator implements Comparator<IntPairEntry> {
		@Override
		public int compare(IntPairEntry o1, IntPairEntry o2) {
			int sbj1 = o1.getDataFirst();
			int sbj2 = o2.getDataFirst();
			if (sbj1 != sbj2) {
				return sbj1 - sbj2;
			} else {
				return o1.getDataSecond() - o2.getDataSecond();
			}
		}
	}

	public FastIndexData(LinkIndexFactory indexFactory, int predicateSize) {
		this.indexFactory = indexFactory;
		predSet = new PredicateSet(predicateSize);
	}

	@Override
	public void write(PrintWriter writer) {

	}

	@Override
	public boolean addTriple(int subjectID, int predicateID, int objectID) {
		return predSet.addTriple(subjectID, predicateID, objectID);
	}

	@Override
	public void generate() {
		// New indexes on every call; since predSet still holds every triple, each rebuild covers
		// all data added so far.
		sbjIndex = indexFactory.createSubjectLinkIndex(predSet);
		objIndex = indexFactory.createObjectLinkIndex(predSet);

		Iterator<Integer> pIt = predSet.getXVXIterator();
		SOComparator soComp = new SOComparator();
		OSComparator osComp = new OSComparator();

		while (pIt.hasNext()) {
			Integer p = pIt.next();

			int soSize = predSet.soSize(p);
			Iterator<IntPairEntry> soIt = predSet.getVPVIterator(p);

			List<IntPairEntry> soList = new ArrayList<IntPairEntry>(soSize);
			while (soIt.hasNext()) {
				soList.add(soIt.next());
			}

			// Groups by subject as in the compact variant: (1,5),(1,7),(2,5) gives
			// addIndex(1,p,[5,7]) and then addIndex(2,p,[5]).
			Collections.sort(soList, soComp);

			List<Integer> tList = new ArrayList<Integer>(soSize);

			// Needs at least one pair for p, otherwise get(0) throws IndexOutOfBoundsException.
			int s = soList.get(0).getDataFirst();
			for (int i = 0; i < soSize; i++) {
				if (s != soList.get(i).getDataFirst()) {
					sbjIndex.addIndex(s, p, tList);
					tList.clear();
					s = soList.get(i).getDataFirst();
				}
				tList.add(soList.get(i).getDataSecond());
			}
			sbjIndex.addIndex(s, p, tList);

			Collections.sort(soList, osComp);

			tList.clear();

			Integer o = soList.get(0).getDataSecond();
			for (int i = 0; i < soSize; i++) {
				if (o != soList.get(i).getDataSecond()) {
					objIndex.addIndex(o, p, tList);
					tList.clear();
					o = soList.get(i).getDataSecond();
				}
				tList.add(soList.get(i).getDataFirst());
			}
			objIndex.addIndex(o, p, tList);

			tList.clear();
		}

		// Optimization happens here, which is why optimize() itself has no work to do.
		sbjIndex.optimize();
		objIndex.optimize();
	}

	@Override
	public void optimize() {
	}

	@Override
	public boolean hasSXX(int s) {
		return sbjIndex.hasOrigin(s);
	}

	@Override
	public boolean hasXXO(int o) {
		return objIndex.hasOrigin(o);
	}

	@Override
	public boolean hasSPX(int s, int p) {
		return sbjIndex.hasRelay(s, p);
	}

	@Override
	public boolean hasXPO(int p, int o) {
		return objIndex.hasRelay(o, p);
	}

	@Override
	public boolean hasSPO(int s, int p, int o) {
		return predSet.hasSPO(s, p, o);
	}

	@Override
	public boolean hasXPX(int p) {
		return predSet.hasVPV(p);
	}

	@Override
	public Iterator<Integer> getSPVIterator(int s, int p) {
		return sbjIndex.getTerminusesIterator(s, p);
	}

	@Override
	public Iterator<Integer> getVPOIterator(int p, int o) {
		return objIndex.getTerminusesIterator(o, p);
	}

	@Override
	public Iterator<Integer> getSVXIterator(int s) {
		return sbjIndex.getRelaysIterator(s);
	}

	@Override
	public Iterator<Integer> getXVOIterator(int o) {
		return objIndex.getRelaysIterator(o);
	}

	@Override
	public Iterator<IntPairEntry> getVPVIterator(int p) {
		return predSet.getVPVIterator(p);
	}

	@Override
	public int sLength() {
		return (int)sbjIndex.length();
	}

	@Override
	public int oLength() {
		return (int)objIndex.length();
	}

	@Override
	public int pLength() {
		return predSet.length();
	}

	@Override
	public TripleSearcher<Integer> searchVVV() {
		// Walks predicates from predSet and, within each one, its subject-object pairs. next()
		// must only be called while hasNext() is true, and before the first next() all three
		// getters return 0.
		return new TripleSearcher<Integer>() {
			Iterator<Integer> pIt = predSet.getXVXIterator();
			int p;
			Iterator<IntPairEntry> soIt = Collections.emptyIterator();
			int s;
			int o;

			@Override
			public void next() {
				// Moves to the next predicate only when the current one's pairs are used up.
				if (!soIt.hasNext()) {
					p = pIt.next();
					soIt = predSet.getVPVIterator(p);
				}
				IntPairEntry soEntry = soIt.next();
				s = soEntry.getDataFirst();
				o = soEntry.getDataSecond();
			}

			@Override
			public boolean hasNext() {
				if (pIt.hasNext() || soIt.hasNext()) {
					return true;
				}
				else {
					return false;
				}
			}

			@Override
			public Integer getSubject() {
				return s;
			}

			@Override
			public Integer getPredicate() {
				return p;
			}

			@Override
			public Integer getObject() {
				return o;
			}
		};
	}

	@Override
	public boolean decDataClass() {
		// Always false: indexes built here are never treated as the chunk-delete kind.
		return false;
	}

	@Override
	public void add(int rByte, int tByte, byte[][] data) {
	}

	@Override
	public void add(byte[][] data) {
	}

}
