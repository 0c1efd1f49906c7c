/*
 * Builds two link indexes from integer triples: a subject index mapping subject to predicate to
 * sorted objects, and an object index mapping object to predicate to sorted subjects. Triples
 * first go into the predicate set through addTriple. generate then drains each predicate, sorts
 * its pairs twice and writes the grouped lists into both indexes. After that, every query is
 * answered from the indexes alone. The expected order is addTriple, generate, optimize, then
 * queries; the chunkDelete constructor instead starts with empty indexes that are filled from byte
 * arrays through add.
 */
package jp.velberix.frostore.rdfgraph.index;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.velberix.frostore.collection.IntPairEntry;
import jp.velberix.frostore.dataloader.CompactOntologyLoaderFactory;
import jp.velberix.frostore.rdfgraph.index.link.ChunkDeleteCompactLinkIndexImpl;
import jp.velberix.frostore.rdfgraph.index.link.CompactLinkIndexImpl;
import jp.velberix.frostore.rdfgraph.index.link.LinkIndex;
import jp.velberix.frostore.rdfgraph.index.link.LinkIndexFactory;
import jp.velberix.frostore.rdfgraph.index.pdata.PredicateData;
import jp.velberix.frostore.rdfgraph.index.pdata.PredicateSet;
import jp.velberix.frostore.triplesearcher.TripleSearcher;

public class CompactIndexData implements IndexData {

	private LinkIndex sbjIndex;
	private LinkIndex objIndex;

	private final LinkIndexFactory indexFactory;

	/**
	 * Holds triples waiting for generate; generate replaces it with an empty set, and optimize
	 * sets it to null.
	 */
	PredicateData pSet;
	/**
	 * Kept so generate can replace the drained predicate set with an empty one of the same size.
	 */
	private int pSize;

	/**
	 * Orders pairs by object (second value), then by subject, so equal objects end up adjacent.
	 */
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

	/**
	 * Orders pairs by subject (first value), then by object, so equal subjects end up adjacent and
	 * each subject's objects ascend.
	 */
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

	/**
	 * Leaves both indexes null; the first generate call creates them through the factory.
	 */
	public CompactIndexData(LinkIndexFactory indexFactory, int predicateSize) {
		this.indexFactory = indexFactory;
		pSet = new PredicateSet(predicateSize);
		pSize = predicateSize;
	}

	/**
	 * Starts with empty indexes of the kind chosen by chunkDelete, with no predicate set and no
	 * factory. These indexes are filled through add.
	 */
	public CompactIndexData(boolean chunkDelete) {
		indexFactory = null;
		if (chunkDelete) {
			sbjIndex = new ChunkDeleteCompactLinkIndexImpl();
			objIndex = new ChunkDeleteCompactLinkIndexImpl();
		}
		else {
			sbjIndex = new CompactLinkIndexImpl();
			objIndex = new CompactLinkIndexImpl();
		}
	}

	@Override
	public boolean decDataClass() {
		// Before generate on a factory-built instance, sbjIndex is null, so instanceof gives
		// false.
		if (sbjIndex instanceof ChunkDeleteCompactLinkIndexImpl) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * The two add overloads keep separate flags, so the first call of each overload goes to the
	 * subject index independently of the other.
	 */
	private boolean sbj1 = false;
	private boolean sbj2 = false;

	// The first call fills the subject index, later calls the object index.
	@Override
	public void add(int rByte, int tByte, byte[][] data) {
		if (!sbj1) {
			sbjIndex.add(rByte, tByte, data);
		}
		else {
			objIndex.add(rByte, tByte, data);
		}
		sbj1 = true;
	}

	// The first call fills the subject index, later calls the object index.
	@Override
	public void add(byte[][] data) {
		if (!sbj2) {
			sbjIndex.add(data);
		}
		else {
			objIndex.add(data);
		}
		sbj2 = true;
	}

	@Override
	public void write(PrintWriter writer) {
		// Writes the subject index first, then the object index.
		sbjIndex.write(writer);
		objIndex.write(writer);
	}

	@Override
	public boolean addTriple(int subjectID, int predicateID, int objectID) {
		return pSet.addTriple(subjectID, predicateID, objectID);
	}

	@Override
	public void generate() {
		// Indexes are created only on the first generate, so later calls add into the same
		// indexes. forceNoDelete takes precedence over DIVIDE == 1, and a cast throws
		// ClassCastException if the factory returns a different kind.
		if (sbjIndex == null) {
			if (CompactOntologyLoaderFactory.forceNoDelete) {
				sbjIndex = (CompactLinkIndexImpl) indexFactory.createSubjectLinkIndex(pSet);
				objIndex = (CompactLinkIndexImpl) indexFactory.createObjectLinkIndex(pSet);
			}
			else if (CompactOntologyLoaderFactory.DIVIDE == 1) {
				sbjIndex = (ChunkDeleteCompactLinkIndexImpl) indexFactory.createSubjectLinkIndex(pSet);
				objIndex = (ChunkDeleteCompactLinkIndexImpl) indexFactory.createObjectLinkIndex(pSet);
			}
			else {
				sbjIndex = (CompactLinkIndexImpl) indexFactory.createSubjectLinkIndex(pSet);
				objIndex = (CompactLinkIndexImpl) indexFactory.createObjectLinkIndex(pSet);
			}
		}

		Iterator<Integer> pIt = pSet.getXVXIterator();
		SOComparator soComp = new SOComparator();
		OSComparator osComp = new OSComparator();

		while (pIt.hasNext()) {
			Integer p = pIt.next();

			int soSize = pSet.soSize(p);
			Iterator<IntPairEntry> soIt = pSet.getVPVIterator(p);

			// The pairs are copied into a list before removePredicate(p), so the list no longer
			// depends on the predicate set.
			List<IntPairEntry> soList = new ArrayList<IntPairEntry>(soSize);
			while (soIt.hasNext()) {
				soList.add(soIt.next());
			}

			pSet.removePredicate(p);

			// After this sort each subject's objects ascend, which the early stop in hasSPO relies
			// on.
			Collections.sort(soList, soComp);

			List<Integer> tList = new ArrayList<Integer>(soSize);

			// Needs at least one pair for p; an empty list throws IndexOutOfBoundsException here.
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

			// Re-sorts the same pairs for the object index; the example becomes (1,5),(2,5),(1,7),
			// which produces addIndex(5,p,[1,2]) and addIndex(7,p,[1]).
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

		// An empty set means later addTriple calls collect only new triples for the next generate.
		pSet = new PredicateSet(pSize);
	}

	@Override
	public void optimize() {
		// With pSet null, any later addTriple or generate call throws NullPointerException.
		pSet = null;
		sbjIndex.optimize();
		objIndex.optimize();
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
		// The object index is keyed by object first, so the arguments are swapped.
		return objIndex.hasRelay(o, p);
	}
	

	// Terminuses are sorted, so the scan stops once they pass o.
	@Override
	public boolean hasSPO(int s, int p, int o) {
		Iterator<Integer> oIt = sbjIndex.getTerminusesIterator(s, p);
		int oID;
		while(oIt.hasNext()) {
			oID = oIt.next();
			if(oID == o) {
				return true;
			}
			if(o < oID){
				return false;
			}
		}
		
		return false;
	}

	@Override
	public boolean hasXPX(int p) {
		return sbjIndex.hasRelay(p);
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
		// Returns early so that the sIt.next() in the initializer always has an element.
		if (!objIndex.hasRelay(p)) {
			return Collections.emptyIterator();
		}
		return new Iterator<IntPairEntry>() {
			Set<Integer> sSet = new HashSet<Integer>(1);
			// The object index's terminuses for p are subjects, and a subject can appear more than
			// once, so sSet records the ones already visited.
			Iterator<Integer> sIt = objIndex.getTerminusesIterator(p);
			int s = sIt.next();

			Iterator<Integer> oIt = getSPVIterator(s, p);

			{
				sSet.add(s);
			}

			@Override
			public boolean hasNext() {
				return oIt.hasNext();
			}

			@Override
			public IntPairEntry next() {
				// The current pair is captured before the advance below overwrites s and oIt.
				final int rs = s;
				final int ro = oIt.next();

				// The subject changes only once the current subject's objects are used up. For
				// terminuses [1,2,1], subjects 1 and 2 are each walked once, and the repeated 1
				// ends the walk with s = -1 and an empty oIt.
				if (sIt.hasNext() && !oIt.hasNext()) {
					// advance to the next subject not yet visited
					do {
						if (!sIt.hasNext()) {
							s = -1;
							break;
						}
						s = sIt.next();
					} while (!sSet.add(s));

					if (s == -1) {
						oIt = Collections.emptyIterator();
					}
					else {
						oIt = getSPVIterator(s, p);
					}
				}

				return new IntPairEntry() {
					@Override
					public int getDataFirst() {
						return rs;
					}

					@Override
					public int getDataSecond() {
						return ro;
					}
				};
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public int sLength() {
		// Narrows the index's length to int.
		return (int)sbjIndex.length();
	}

	@Override
	public int oLength() {
		return (int)objIndex.length();
	}

	@Override
	public int pLength() {
		return 0;
	}

	@Override
	public TripleSearcher<Integer> searchVVV() {
		// Walks the subject index in nested order: subject, then predicate, then object. Each
		// next() advances the innermost iterator that has elements and restarts the inner ones.
		// Before the first next(), the getters return -1.
		return new TripleSearcher<Integer>() {
			Iterator<Integer> sIt = sbjIndex.getOriginIterator();
			int s = -1;
			Iterator<Integer> pIt = Collections.emptyIterator();
			int p = -1;
			Iterator<Integer> oIt = Collections.emptyIterator();
			int o = -1;

			@Override
			public void next() {
				if (oIt.hasNext()) {
					o = oIt.next();
				}
				else if (pIt.hasNext()) {
					p = pIt.next();
					oIt = sbjIndex.getTerminusesIterator(s, p);
					o = oIt.next();
				}
				else if (sIt.hasNext()) {
					s = sIt.next();

					pIt = sbjIndex.getRelaysIterator(s);
					p = pIt.next();
					oIt = sbjIndex.getTerminusesIterator(s, p);
					o = oIt.next();
				}
			}

			@Override
			public boolean hasNext() {
				if (sIt.hasNext() || pIt.hasNext() || oIt.hasNext()) {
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
}
