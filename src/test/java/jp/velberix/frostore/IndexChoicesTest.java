/*
 * Builds many.nt from test.nt plus 300 generated people and records, once, the sorted answers of
 * eight queries on a default FROStore, both without and with the keyword() vocabulary. Most tests
 * then rebuild the store with one constructor option changed and require identical answers. The
 * remaining tests call single parts directly: resource loaders, hash collections, front coders,
 * permutation, dictionary reload, link indexes, terminus data, predicate sets and the index graph.
 * The static answers and CompactOntologyLoaderFactory.forceNoDelete are shared by all tests, so
 * the flag is reset wherever it can have been set.
 */
package jp.velberix.frostore;

import static java.util.Arrays.asList;
import static jp.velberix.frostore.StoreRows.keyword;
import static jp.velberix.frostore.StoreRows.list;
import static jp.velberix.frostore.StoreRows.load;
import static jp.velberix.frostore.StoreRows.resource;
import static jp.velberix.frostore.StoreRows.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.velberix.execute.FrostFacade;
import jp.velberix.frostore.collection.IntPairHashSet;
import jp.velberix.frostore.collection.IntValueHashMap;
import jp.velberix.frostore.collection.PairHashSet;
import jp.velberix.frostore.dataloader.ClassResourceLoaderImpl;
import jp.velberix.frostore.dataloader.CompactOntologyLoaderFactory;
import jp.velberix.frostore.dataloader.FrequencyResourceLoaderImpl;
import jp.velberix.frostore.dataloader.MCResourceLoaderImpl;
import jp.velberix.frostore.dataloader.ResourceLoader;
import jp.velberix.frostore.dataloader.ResourceLoaderImpl;
import jp.velberix.frostore.frequency.FrequencyImpl;
import jp.velberix.frostore.frontcoder.FrontCoder;
import jp.velberix.frostore.frontcoder.FrontCoderImpl;
import jp.velberix.frostore.frontcoder.LiteralFrontCoderImpl;
import jp.velberix.frostore.permutation.PermutationClass;
import jp.velberix.frostore.rdfgraph.IndexGraph;
import jp.velberix.frostore.rdfgraph.index.link.ChunkDeleteCompactLinkIndexImpl;
import jp.velberix.frostore.rdfgraph.index.link.CompactLinkIndexImpl;
import jp.velberix.frostore.rdfgraph.index.link.LinkIndex;
import jp.velberix.frostore.rdfgraph.index.link.terminuses.ChunkDeleteDeltaByteTerminusesData;
import jp.velberix.frostore.rdfgraph.index.pdata.PredicateSet;
import jp.velberix.frostore.reload.loader.DictionaryReloader;
import jp.velberix.frostore.term.Resource;
import jp.velberix.store.Store;

/**
 * Every index and dictionary choice answers as the default store does, on test.nt grown by 300
 * people, so that the resource loaders split it when ld > 1 (more than 100 * ld resources).
 */
public class IndexChoicesTest {
	/**
	 * Written into the working folder by growTheData and deleted by clean.
	 */
	private static final String DATA = "many.nt";
	/**
	 * Each person adds three triples, so the all-triples query grows by 3 * 300 = 900 rows.
	 */
	private static final int PEOPLE = 300;
	/**
	 * Tests read answers by position in this array: 0 is every triple, 1 the Persons, 2 the knows
	 * pairs and 6 the regex filter.
	 */
	private static final String[] QUERIES = {
			"SELECT * WHERE { ?s ?p ?o }",
			"SELECT ?x WHERE { ?x a <http://e/Person> }",
			"SELECT ?x ?y WHERE { ?x <http://e/knows> ?y }",
			"SELECT ?c WHERE { <http://e/GradStudent> <http://www.w3.org/2000/01/rdf-schema#subClassOf> ?c }",
			"SELECT ?p ?o WHERE { <http://e/p7> ?p ?o }",
			"SELECT ?s ?p WHERE { ?s ?p <http://e/ann> }",
			"SELECT ?x ?n WHERE { ?x <http://e/name> ?n FILTER regex(?n, \"^name 1.$\", \"i\") }",
			"SELECT ?x WHERE { ?x ?p ?x }" };
	/**
	 * Filled once in growTheData, before any test runs, and only compared against afterwards.
	 */
	private static List<List<String>> plain;
	private static List<List<String>> rdfs;

	@BeforeClass
	public static void growTheData() throws IOException {
		// Clears temporary data left by an earlier run before any store is built.
		StoreRows.removeTemporaryData();
		// The lines of test.nt are copied first, so all its answers stay in the expected rows.
		try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(Paths.get(DATA), StandardCharsets.UTF_8))) {
			Files.readAllLines(Paths.get(StoreRows.DATA)).forEach(w::println);
			String[] classes = { "Student", "GradStudent", "Person" };
			for (int i = 0; i < PEOPLE; i++) {
				String p = "<http://e/p" + i + ">";
				// i % 3 picks Student, GradStudent and Person in turn, giving exactly 100 of each.
				w.println(p + " <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://e/" + classes[i % 3] + "> .");
				w.println(p + " <http://e/name> \"Name " + i + "\" .");
				// Friend i * 7 % 300 equals i only when 6i is a multiple of 300, that is for p0,
				// p50, …, p250, giving six self-links for the ?x ?p ?x query.
				w.println(p + " <http://e/friendOf> <http://e/p" + (i * 7 % PEOPLE) + "> .");
			}
		}
		plain = answers(load(new FROStore(), null, DATA));
		// With the keyword vocabulary the counts checked below show that all 300 people, and not
		// only the 100 typed Person, answer as Person.
		rdfs = answers(load(new FROStore(), keyword(), DATA));
	}

	@AfterClass
	public static void clean() throws IOException {
		// The flag is static, so it is reset to keep it from reaching later test classes.
		CompactOntologyLoaderFactory.forceNoDelete = false;
		Files.deleteIfExists(Paths.get(DATA));
		StoreRows.removeTemporaryData();
	}

	/**
	 * Each query's rows come back sorted, so two stores compare equal whatever order they emit.
	 */
	private static List<List<String>> answers(Store store) {
		List<List<String>> answers = new ArrayList<>();
		for (String query : QUERIES) {
			answers.add(rows(store, query));
		}
		return answers;
	}

	/**
	 * Two fresh stores are built, because load runs init, loading and loadCompleted on the store
	 * it is given.
	 */
	private static void assertSameAsDefault(boolean fast, int ld, boolean comp, boolean force, boolean idopt, boolean cls) {
		assertEquals(plain, answers(load(new FROStore(fast, ld, comp, force, idopt, cls), null, DATA)));
		assertEquals(rdfs, answers(load(new FROStore(fast, ld, comp, force, idopt, cls), keyword(), DATA)));
	}

	@Test
	public void defaultChunkDeleteIndex() {
		// test.nt contributes 20 triples by this count, plus 900 generated ones.
		assertEquals(20 + 3 * PEOPLE, plain.get(0).size());
		// One Person from test.nt plus the 100 generated people typed Person.
		assertEquals(1 + PEOPLE / 3, plain.get(1).size());
		assertEquals(5 + PEOPLE, rdfs.get(1).size());
		// The 300 friendOf triples are counted among the knows answers, beside the 3 from test.nt.
		assertEquals(3 + PEOPLE, rdfs.get(2).size());
		// The pattern is case-insensitive and needs exactly one character after "name 1", so it
		// matches Name 10 to Name 19.
		assertEquals(10, plain.get(6).size());
	}

	@Test
	public void fastIndex() {
		assertSameAsDefault(true, 1, false, false, false, false);
	}

	@Test
	public void compressedDictionary() {
		assertSameAsDefault(false, 1, true, false, false, false);
	}

	@Test
	public void frequencyDictionary() {
		assertSameAsDefault(false, 1, false, false, true, false);
	}

	@Test
	public void classDictionary() {
		assertSameAsDefault(false, 1, false, false, false, true);
	}

	@Test
	public void severalLoadingPasses() {
		// With more than 100 * ld resources the loaders split the data, so ld 2 and 3 take the
		// several-pass path.
		assertSameAsDefault(false, 2, false, false, false, false);
		assertSameAsDefault(false, 3, true, false, false, false);
		assertSameAsDefault(false, 2, false, false, true, false);
		assertSameAsDefault(false, 2, false, false, false, true);
	}

	@Test
	public void compactLinkIndexForced() {
		assertSameAsDefault(false, 1, false, true, false, false);
		// Reset here so that the stores of later tests in this class are built without the forced
		// flag.
		CompactOntologyLoaderFactory.forceNoDelete = false;
	}

	/** Loading in two passes, as FROStore does, data of fewer resources than a split needs. */
	@Test
	public void aSplitLoadOfFewResourcesHoldsEachOnce() {
		for (ResourceLoader loader : new ResourceLoader[] { new ResourceLoaderImpl(2), new MCResourceLoaderImpl(2),
				new FrequencyResourceLoaderImpl(2), new ClassResourceLoaderImpl(2) }) {
			loader.setKeyword(keyword());
			// The same triple is fed on each pass, as a re-read file would be, and it must still
			// count as one subject.
			do {
				loader.addTriple("<http://e/a>", "<http://e/p>", "<http://e/b>");
				loader.loadCompleted();
			} while (loader.isReload());
			assertEquals(1, loader.getResourceEmitter().subjectSize());
		}
	}

	@Test
	public void aFrequencyWithALimit() {
		assertFalse(new FrequencyImpl(3).add(2));
	}

	@Test
	public void collectionsCompareByContent() {
		// The capacities of 1 and 64 and the reversed insertion order mean equality and hash codes
		// must depend on content alone.
		IntPairHashSet pairs = new IntPairHashSet(1), samePairs = new IntPairHashSet(64);
		PairHashSet<String, String> objects = new PairHashSet<>(1), sameObjects = new PairHashSet<>(64);
		IntValueHashMap<String> map = new IntValueHashMap<>(1), sameMap = new IntValueHashMap<>(64), otherValues = new IntValueHashMap<>(1);
		for (int i = 0; i < 5; i++) {
			pairs.add(i, i + 1);
			samePairs.add(4 - i, 5 - i);
			objects.add("s" + i, "o" + i);
			sameObjects.add("s" + (4 - i), "o" + (4 - i));
			map.put("k" + i, i);
			sameMap.put("k" + (4 - i), 4 - i);
			// Same keys with each value raised by one, so map equality must also compare values.
			otherValues.put("k" + i, i + 1);
		}
		assertEquals(pairs, samePairs);
		assertEquals(pairs.hashCode(), samePairs.hashCode());
		assertEquals(objects, sameObjects);
		assertEquals(objects.hashCode(), sameObjects.hashCode());
		assertEquals(map, sameMap);
		assertEquals(map.hashCode(), sameMap.hashCode());
		assertNotEquals(map, otherValues);
		samePairs.add(9, 9);
		assertNotEquals(pairs, samePairs);
	}

	@Test
	public void frontCodersAppendAndSearch() {
		for (FrontCoder coder : new FrontCoder[] { new FrontCoderImpl(4), new LiteralFrontCoderImpl(4) }) {
			// A coder of the same type filled in one call must reach the same length as one filled
			// in two calls.
			FrontCoder whole = coder instanceof FrontCoderImpl ? new FrontCoderImpl(4) : new LiteralFrontCoderImpl(4);
			coder.addNext(asList("\"a\"", "\"ab\""));
			coder.addNext(asList("\"abc\""));
			whole.addNext(asList("\"a\"", "\"ab\"", "\"abc\""));
			assertEquals(whole.length(), coder.length());
		}
		// With a bucket size of 1, locate returns the zero-based position, 1 for b and 2 for c.
		FrontCoder single = new FrontCoderImpl(1);
		single.addNext(asList("<http://e/a>", "<http://e/b>", "<http://e/c>"));
		assertEquals(1, single.locate("<http://e/b>"));
		assertEquals(2, single.locate("<http://e/c>"));
	}

	@Test
	public void anEmptyTypedLiteralKeepsItsType() {
		PermutationClass permutation = new PermutationClass();
		// An empty lexical form must keep its datatype through permute and depermute.
		String literal = "\"\"^^<http://www.w3.org/2001/XMLSchema#integer>";
		assertEquals(literal, permutation.depermute(permutation.permute(literal)));
	}

	@Test(expected = UncheckedIOException.class)
	public void aMissingDictionaryIsAnError() {
		// No such file exists, and the reload must fail with the unchecked exception.
		new DictionaryReloader().reload("temporarydata\\\\nothere_dictionary.txt");
	}

	/** 128 two-byte lists under one relay, so that the next list's chunk index is 256. */
	@Test
	public void aChunkIndexOf256() {
		// 64 rounds of two lists give origins 0 to 127 under relay 0, so the list at origin 128 is
		// the one reached through chunk index 256.
		for (LinkIndex index : new LinkIndex[] { new ChunkDeleteCompactLinkIndexImpl(200, 1), new CompactLinkIndexImpl(200, 1) }) {
			int origin = 0;
			for (int first = 0; first < 64; first++) {
				index.addIndex(origin++, 0, asList(first, first + 1));
				index.addIndex(origin++, 0, asList(first, first + 2));
			}
			// Its values differ from every earlier list, so a wrong chunk lookup would return
			// other values.
			index.addIndex(origin, 0, asList(100, 200));
			index.optimize();
			assertEquals(asList(100, 200), list(index.getTerminusesIterator(origin, 0)));
		}
	}

	@Test
	public void anIdenticalListUnderAnotherRelayIsNotShared() {
		// Origin 2 holds the same values as origin 1 but under relay 0, and it must still read
		// back as its own list.
		LinkIndex index = new ChunkDeleteCompactLinkIndexImpl(3, 2);
		index.addIndex(0, 0, asList(1, 2));
		index.addIndex(1, 1, asList(3, 4));
		index.addIndex(2, 0, asList(3, 4));
		index.optimize();
		assertEquals(asList(3, 4), list(index.getTerminusesIterator(2, 0)));
	}

	@Test
	public void aRangeEndingAtTheListAfterARun() {
		ChunkDeleteDeltaByteTerminusesData data = new ChunkDeleteDeltaByteTerminusesData(1);
		data.addList(asList(1, 2, 3, 4, 5));
		// last is the size before [7] is added, so it is where that list starts, and the expected
		// values show the range includes that list.
		int last = data.size();
		data.addList(asList(7));
		assertEquals(asList(1, 2, 3, 4, 5, 7), list(data.iterator(0, last)));
	}

	@Test
	public void aRemovedPredicateTakesItsTriplesAlong() {
		PredicateSet set = new PredicateSet(2);
		// Both triples use predicate 1, so removing it must leave the count at zero.
		set.addTriple(0, 1, 0);
		set.addTriple(1, 1, 0);
		set.removePredicate(1);
		assertEquals(0, set.tripleSize());
		assertFalse(set.hasVVV());
	}

	@Test
	public void aGraphWithNoEqualPlaces() {
		// With no data behind the graph, none of the equal-place checks may hold for resource 0.
		IndexGraph graph = new IndexGraph(null, true);
		Resource r = resource(0);
		assertFalse(graph.hasSPequals(r) || graph.hasSPequalsAll() || graph.hasPOequals(r) || graph.hasPOequalsAll()
				|| graph.hasSOequals(r) || graph.hasSOequalsAll() || graph.hasSPOequals());
	}

	/** FrostFacade writes the temporary data; a second one on the same file reads it back (ReloadStore). */
	private static void assertReloadAnswersTheSame(boolean comp) {
		// The first run writes the dictionary into emptied temporary data, and the second run
		// reads it back.
		StoreRows.removeTemporaryData();
		for (int run = 0; run < 2; run++) {
			FrostFacade facade = new FrostFacade(true, comp);
			facade.loadFile(DATA);
			facade.loadCompleted();
			for (int i = 0; i < QUERIES.length; i++) {
				// The expected answers are the keyword ones, recorded by growTheData.
				assertEquals(rdfs.get(i), StoreRows.rows(facade.resolveQuery(QUERIES[i])));
			}
			// The dictionary file must exist after both the writing run and the reading run.
			assertTrue(Files.exists(Paths.get("temporarydata\\\\many_dictionary.txt")));
		}
	}

	@Test
	public void reloadOfTheDefaultDictionary() {
		assertReloadAnswersTheSame(false);
	}

	@Test
	public void reloadOfTheCompressedDictionary() {
		assertReloadAnswersTheSame(true);
	}
}
