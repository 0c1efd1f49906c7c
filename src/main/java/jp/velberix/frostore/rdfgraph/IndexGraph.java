/*
 * Stores an RDF graph as integer IDs in an IndexData and uses a ResourceEmitter to turn Resources
 * into subject, predicate or object IDs and back. Triples enter through addTriple. It resolves the
 * strings to Resources and, when DIVIDE is not 1, drops predicates outside the current partition.
 * It then stores the IDs in the index and records triples with repeated terms in four side tables.
 * Query methods pass IDs to the index and wrap the ID iterators so they yield Resources again. The
 * field count is shared: add(Map) uses it to pick a side table, and addTriple and loadFinish use
 * it as the partition number. write emits a data-class flag, the side tables and then the index.
 */
package jp.velberix.frostore.rdfgraph;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.velberix.frostore.collection.IntPairEntry;
import jp.velberix.frostore.collection.PairEntry;
import jp.velberix.frostore.dataloader.CompactOntologyLoaderFactory;
import jp.velberix.frostore.rdfgraph.index.CompactIndexData;
import jp.velberix.frostore.rdfgraph.index.IndexData;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.frostore.triplesearcher.TripleSearcher;

public class IndexGraph implements RDFGraph {
	private final IndexData index;
	/**
	 * Values are the predicate IDs of triples whose predicate and object are the same Resource.
	 */
	private Map<Integer, List<Integer>> s_poequals = null; //key is sID
	/**
	 * Values are the subject IDs of triples whose subject and object are the same Resource.
	 */
	private Map<Integer, List<Integer>> p_soequals = null; //key is pID
	/**
	 * Values are the predicate IDs of triples whose subject and predicate are the same Resource.
	 */
	private Map<Integer, List<Integer>> o_spequals = null; //key is oID
	/**
	 * Predicate IDs of triples where subject, predicate and object are all the same Resource.
	 */
	private List<Integer> triple_equals = null;

	private ResourceEmitter resEmitter;

	/**
	 * Lower predicate-ID bounds of partitions 1 to DIVIDE-1, built on the first addTriple call.
	 */
	private List<Integer> divideList = null;
	/**
	 * Serves both as the side-table slot counter for add(Map) and as the current partition number
	 * during loading.
	 */
	private int count = 0;


	public IndexGraph(IndexGraphDataFactory indexFactory, ResourceEmitter resEmitter) {
		index = indexFactory.createIndexData();
		this.resEmitter = resEmitter;
	}

	/**
	 * Builds a CompactIndexData directly instead of using a factory, passing chunkDelete straight
	 * through.
	 */
	public IndexGraph(ResourceEmitter resEmitter, boolean chunkDelete) {
		this.resEmitter = resEmitter;
		index = new CompactIndexData(chunkDelete);
	}

	/**
	 * Calls 1, 2 and 3 fill s_poequals, p_soequals and o_spequals, the same order in which write
	 * emits them; later calls only raise count.
	 */
	@Override
	public void add(Map<Integer, List<Integer>> map) {
		//順序を守ること
		if(count == 0)
			s_poequals = map;
		else if(count == 1)
			p_soequals = map;
		else if(count == 2)
			o_spequals = map;

		count++;
	}

	@Override
	public void add(List<Integer> list) {
		// Replaces any list already held rather than appending to it.
		triple_equals = list;
	}

	@Override
	public void add(int rByte, int tByte, byte[][] data) {
		index.add(rByte, tByte, data);
	}

	@Override
	public void add(byte[][] data) {
		index.add(data);
	}

	//PrintWriter  will be close at outside
	@Override
	public void write(PrintWriter writer) {
		// The first output line records whether the index reports a dec data class.
		if(index.decDataClass()) {
			writer.println("cd");
		}else {
			writer.println("nocd");
		}


		// Each entry is printed as its key followed by space-separated values, for example key 5
		// with [3, 7] gives "5 3 7"; a null map prints nothing, so its section is just the blank
		// line.
		equalsWrite(s_poequals, writer);
		writer.println();
		equalsWrite(p_soequals, writer);
		writer.println();
		equalsWrite(o_spequals, writer);
		writer.println();

		// All IDs go on one space-separated line, and a blank line stands for no such triples.
		if(triple_equals != null) {
			boolean flag = false;
			for(int l : triple_equals) {
				if(flag)
					writer.print(" ");
				else
					flag = true;

				writer.print(l);
			}
			writer.println();
		}else {
			writer.println();
		}

		writer.flush();

		index.write(writer);
	}

	private void equalsWrite(Map<Integer, List<Integer>> map, PrintWriter writer) {
		if(map == null)
			return;

		for(Map.Entry<Integer, List<Integer>> entry : map.entrySet()) {
			writer.print(entry.getKey());
			for(int val : entry.getValue()) {
				writer.print(" ");
				writer.print(val);
			}
			writer.println();
		}
	}


	/**
	 * The three converters look up each ID only when next is called and reject remove.
	 */
	private Iterator<Resource> convertSubjectIterator(Iterator<Integer> idIt) {
		return new Iterator<Resource>() {
			@Override
			public boolean hasNext() {
				return idIt.hasNext();
			}
			@Override
			public Resource next() {
				return resEmitter.getOfSubjectID(idIt.next());
			}
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	private Iterator<Resource> convertPredicateIterator(Iterator<Integer> idIt) {
		return new Iterator<Resource>() {
			@Override
			public boolean hasNext() {
				return idIt.hasNext();
			}
			@Override
			public Resource next() {
				return resEmitter.getOfPredicateID(idIt.next());
			}
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	private Iterator<Resource> convertObjectIterator(Iterator<Integer> idIt) {
		return new Iterator<Resource>() {
			@Override
			public boolean hasNext() {
				return idIt.hasNext();
			}
			@Override
			public Resource next() {
				return resEmitter.getOfObjectID(idIt.next());
			}
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}


	@Override
	public boolean addTriple(String s, String p, String o) {
		Resource sbj = resEmitter.getResource(s);
		Resource pred = resEmitter.getResource(p);
		Resource obj = resEmitter.getResource(o);

		//skip triples whose predicate lies outside the current partition
		if(CompactOntologyLoaderFactory.DIVIDE != 1) {
			if(divideList == null) {
				int pSize = resEmitter.predicateSize()/CompactOntologyLoaderFactory.DIVIDE;
				
				divideList = new ArrayList<Integer>(CompactOntologyLoaderFactory.DIVIDE - 1);

				for(int i = 1; i < CompactOntologyLoaderFactory.DIVIDE; i++) {
					divideList.add(pSize*i);
				}
			}

			
			if(count == 0) {
				if(divideList.get(count) <= pred.getPredicateID())
					return true;
			}else if(count == (CompactOntologyLoaderFactory.DIVIDE - 1)) {
				if(divideList.get(count - 1) > pred.getPredicateID())
					return true;
			}else if(divideList.get(count - 1) > pred.getPredicateID() || divideList.get(count) <= pred.getPredicateID()) {
				return true;
			}
		}

		// When the index rejects the triple, the method returns before any side table changes.
		if(!index.addTriple(sbj.getSubjectID(), pred.getPredicateID(), obj.getObjectID()))
			return false;

		// Terms are compared as Resources because each position has its own ID accessor. Each
		// repeat pattern is stored under the ID of the position the query methods later look up.
		if(pred.equals(obj)) {
			if(s_poequals == null) s_poequals = new HashMap<Integer, List<Integer>>();

			addEqualsMap(s_poequals, sbj.getSubjectID(), pred.getPredicateID());
		}

		if(obj.equals(sbj)) {
			if(p_soequals == null) p_soequals = new HashMap<Integer, List<Integer>>();

			addEqualsMap(p_soequals, pred.getPredicateID(), sbj.getSubjectID());
		}

		if(sbj.equals(pred)) {
			if(o_spequals == null) o_spequals = new HashMap<Integer, List<Integer>>();

			addEqualsMap(o_spequals, obj.getObjectID(), pred.getPredicateID());
		}

		// Only triples with the same Resource in all three positions reach this list.
		if(sbj.equals(pred) && pred.equals(obj)) {
			if(triple_equals == null)
				triple_equals = new LinkedList<Integer>();

			triple_equals.add(pred.getPredicateID());
		}
		return true;
	}
	/**
	 * Starts a one-element list the first time a key is seen and otherwise appends, so a repeated
	 * value is kept twice.
	 */
	private void addEqualsMap(Map<Integer, List<Integer>> emap, int key, int value) {
		if(!emap.containsKey(key)) {
			List<Integer> elist = new LinkedList<Integer>();
			elist.add(value);
			emap.put(key, elist);
		}else {
			emap.get(key).add(value);
		}
	}



	/**
	 * Each partition's data is generated when that partition finishes, but optimize runs only when
	 * count reaches DIVIDE. With DIVIDE 1, this means the first call.
	 */
	@Override
	public void loadFinish() {
		index.generate();

		count++;
		if(count == CompactOntologyLoaderFactory.DIVIDE)
			index.optimize();
	}



	@Override
	public Iterator<PairEntry<Resource, Resource>> getVPVIterator(Resource p) {
		// Each pair converts its subject and object IDs again on every getter call.
		Iterator<IntPairEntry> idIt = index.getVPVIterator(p.getPredicateID());
		return new Iterator<PairEntry<Resource, Resource>>() {
			@Override
			public boolean hasNext() {
				return idIt.hasNext();
			}
			@Override
			public PairEntry<Resource, Resource> next() {
				IntPairEntry idPair = idIt.next();

				return new PairEntry<Resource, Resource>() {
					@Override
					public Resource getDataFirst() {
						return resEmitter.getOfSubjectID(idPair.getDataFirst());
					}
					@Override
					public Resource getDataSecond() {
						return resEmitter.getOfObjectID(idPair.getDataSecond());
					}
				};
			}
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}


	/**
	 * Finds predicates joining s to o. It intersects the predicates used with s and those used
	 * with o, then checks each candidate with hasSPO. The check is needed because a predicate can
	 * occur with s and with o in different triples.
	 */
	@Override
	public Iterator<Resource> getSVOIterator(final Resource s, final Resource o) {
		return new Iterator<Resource>() {
			Iterator<Integer> pIt;

			{
				// The inner iterator keeps the next common predicate in np, so hasNext only tests
				// np for null.
				pIt = new Iterator<Integer>() {

					Iterator<Integer> spIt;
					Iterator<Integer> opIt;
					Integer np;

					{
						spIt = index.getSVXIterator(s.getSubjectID());
						opIt = index.getXVOIterator(o.getObjectID());
						searchNext();
					}

					@Override
					public boolean hasNext() {
						if(np != null) return true;
						return false;
					}

					@Override
					public Integer next() {
						Integer cp = np;
						searchNext();
						return cp;
					}

					// A merge walk that advances whichever side is smaller and relies on both
					// index iterators giving IDs in ascending order. For example, [1, 4, 7] and
					// [2, 4, 7] first yield 4, and the next call yields 7.
					private void searchNext() {
						if(spIt.hasNext() && opIt.hasNext()) {
							Integer sp = spIt.next();
							Integer op = opIt.next();

							while(sp != null && op != null) {
								int c = sp.compareTo(op);
								if(c == 0) {
									np = sp;
									return;
								}else if(c < 0) {
									if(spIt.hasNext())
										sp = spIt.next();
									else break;
								}else if(c > 0) {
									if(opIt.hasNext())
										op = opIt.next();
									else break;
								}
							}
						}

						np = null;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}

				};

				// Primes p so hasNext is correct before the first next call.
				searchNext();
			}

			Integer p;

			@Override
			public boolean hasNext() {
				if(p != null) return true;
				return false;
			}

			@Override
			public Resource next() {
				Integer cp = p;
				searchNext();

				return resEmitter.getOfPredicateID(cp);
			}
			// Skips candidates for which hasSPO is false, and sets p to null once no candidates
			// remain.
			private void searchNext() {
				while(pIt.hasNext()) {
					p = pIt.next();
					if(index.hasSPO(s.getSubjectID(), p, o.getObjectID()))
						return;
				}

				p = null;
			}
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public Iterator<Resource> getSVXIterator(Resource s) {
		return convertPredicateIterator(index.getSVXIterator(s.getSubjectID()));
	}

	@Override
	public Iterator<Resource> getXVOIterator(Resource o) {
		return convertPredicateIterator(index.getXVOIterator(o.getObjectID()));
	}

	@Override
	public Iterator<Resource> getSPVIterator(Resource s, Resource p) {
		// A null subject or predicate gives an empty iterator instead of an ID lookup.
		if(s != null && p != null)
			return convertObjectIterator(index.getSPVIterator(s.getSubjectID(), p.getPredicateID()));
		return Collections.emptyIterator();
	}

	@Override
	public Iterator<Resource> getVPOIterator(Resource p, Resource o) {
		return convertSubjectIterator(index.getVPOIterator(p.getPredicateID(), o.getObjectID()));
	}


	//getEquals

	@Override
	public Iterator<Resource> getSPEqualsObjectIterator() {
		// These three return only the keys of each side table, one Resource per distinct key.
		if(o_spequals == null)
			return Collections.emptyIterator();

		return convertObjectIterator(o_spequals.keySet().iterator());
	}

	@Override
	public Iterator<Resource> getPOEqualsSubjectIterator() {
		if(s_poequals == null)
			return Collections.emptyIterator();

		return convertSubjectIterator(s_poequals.keySet().iterator());
	}

	@Override
	public Iterator<Resource> getSOEqualsPredicateIterator() {
		if(p_soequals == null)
			return Collections.emptyIterator();

		return convertPredicateIterator(p_soequals.keySet().iterator());
	}

	@Override
	public Iterator<Resource> getSPEqualsIterator(Resource o) {
		// Returns an empty iterator when the table was never created or the key is absent.
		// Otherwise it returns the stored list, in insertion order.
		if(o_spequals == null || !o_spequals.containsKey(o.getObjectID()))
			return Collections.emptyIterator();

		return convertPredicateIterator(o_spequals.get(o.getObjectID()).iterator());
	}

	@Override
	public Iterator<Resource> getPOEqualsIterator(Resource s) {
		if(s_poequals == null || !s_poequals.containsKey(s.getSubjectID()))
			return Collections.emptyIterator();

		return convertPredicateIterator(s_poequals.get(s.getSubjectID()).iterator());
	}

	@Override
	public Iterator<Resource> getSOEqualsIterator(Resource p) {
		if(p_soequals == null || !p_soequals.containsKey(p.getPredicateID()))
			return Collections.emptyIterator();

		return convertSubjectIterator(p_soequals.get(p.getPredicateID()).iterator());
	}

	@Override
	public Iterator<Resource> getSPOEqualsIterator() {
		if(triple_equals == null)
			return Collections.emptyIterator();

		return convertPredicateIterator(triple_equals.iterator());
	}



	@Override
	public boolean hasSPO(Resource s, Resource p, Resource o) {
		return index.hasSPO(s.getSubjectID(), p.getPredicateID(), o.getObjectID());
	}
	@Override
	public boolean hasSXX(Resource s) {
		return index.hasSXX(s.getSubjectID());
	}
	@Override
	public boolean hasXPX(Resource p) {
		return index.hasXPX(p.getPredicateID());
	}
	@Override
	public boolean hasXXO(Resource o) {
		return index.hasXXO(o.getObjectID());
	}
	@Override
	public boolean hasSPX(Resource s, Resource p) {
		return index.hasSPX(s.getSubjectID(), p.getPredicateID());
	}
	@Override
	public boolean hasXPO(Resource p, Resource o) {
		return index.hasXPO(p.getPredicateID(), o.getObjectID());
	}
	/**
	 * Tries the predicates used with s one at a time and stops at the first that forms a stored
	 * triple with o.
	 */
	@Override
	public boolean hasSXO(Resource s, Resource o) {
		Iterator<Integer> spIt = index.getSVXIterator(s.getSubjectID());

		while(spIt.hasNext()) {
			if(index.hasSPO(s.getSubjectID(), spIt.next(), o.getObjectID())) {
				return true;
			}
		}

		return false;
	}



	//----


	@Override
	public boolean hasSPequals(Resource o) {
		// The has*equals checks treat a side table that was never created the same as an empty
		// one.
		return o_spequals != null && o_spequals.containsKey(o.getObjectID());
	}
	@Override
	public boolean hasSPequalsAll() {
		return o_spequals != null && !o_spequals.isEmpty();
	}

	@Override
	public boolean hasPOequals(Resource s) {
		return s_poequals != null && s_poequals.containsKey(s.getSubjectID());
	}
	@Override
	public boolean hasPOequalsAll() {
		return s_poequals != null && !s_poequals.isEmpty();
	}

	@Override
	public boolean hasSOequals(Resource p) {
		return p_soequals != null && p_soequals.containsKey(p.getPredicateID());
	}
	@Override
	public boolean hasSOequalsAll() {
		return p_soequals != null && !p_soequals.isEmpty();
	}

	@Override
	public boolean hasSPOequals() {
		return triple_equals != null && !triple_equals.isEmpty();
	}


	/**
	 * Counts come directly from the index.
	 */
	@Override
	public int pLength() {
		return index.pLength();
	}
	@Override
	public int sLength() {
		return index.sLength();
	}
	@Override
	public int oLength() {
		return index.oLength();
	}


	/**
	 * The wrapper uses a cursor: next advances the index searcher, and each getter converts the
	 * current ID on every call.
	 */
	@Override
	public TripleSearcher<Resource> searchVVV() {
		final TripleSearcher<Integer> searcher = index.searchVVV();

		return new TripleSearcher<Resource>() {
			@Override
			public void next() {
				searcher.next();
			}

			@Override
			public boolean hasNext() {
				return searcher.hasNext();
			}

			@Override
			public Resource getSubject() {
				return resEmitter.getOfSubjectID(searcher.getSubject());
			}

			@Override
			public Resource getPredicate() {
				return resEmitter.getOfPredicateID(searcher.getPredicate());
			}

			@Override
			public Resource getObject() {
				return resEmitter.getOfObjectID(searcher.getObject());
			}
		};
	}
}
