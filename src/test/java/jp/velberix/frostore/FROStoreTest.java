package jp.velberix.frostore;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static jp.velberix.frostore.StoreRows.DATA;
import static jp.velberix.frostore.StoreRows.keyword;
import static jp.velberix.frostore.StoreRows.load;
import static jp.velberix.frostore.StoreRows.ordered;
import static jp.velberix.frostore.StoreRows.resource;
import static jp.velberix.frostore.StoreRows.rows;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import jp.velberix.execute.FrostFacade;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator.DoubleSubIterator;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Variable;
import jp.velberix.frostore.term.variablepool.VariablePool;
import jp.velberix.store.Store;

/**
 * FROStore as ExecMain builds it, on src/test/resources/test.nt. The inference keyword is static
 * in the store's parser, so each test loads the inference store it asks.
 */
public class FROStoreTest {
	/**
	 * One store without inference, built once for the class and shared by every test that needs no
	 * inference.
	 */
	private static final Store plain = load(new FROStore(), null, DATA);

	/**
	 * Wraps a pattern in SELECT * with the e: and rdfs: prefixes declared.
	 */
	private static List<String> q(Store store, String where) {
		return rows(store, "PREFIX e: <http://e/> PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> SELECT * WHERE { " + where + " }");
	}

	@AfterClass
	public static void clean() {
		// Deletes the temporary data left by the stores built in this class.
		StoreRows.removeTemporaryData();
	}

	@Test
	public void eachBindingCaseOfATriplePattern() {
		// A fully bound pattern that matches gives one row with no bindings, printed as "". One
		// that does not match gives no rows.
		assertEquals(asList(""), q(plain, "e:ann e:knows e:bob"));
		assertEquals(emptyList(), q(plain, "e:ann e:knows e:eve"));
		assertEquals(asList("?s=<ann>"), q(plain, "?s e:knows e:bob"));
		assertEquals(asList("?p=<knows>"), q(plain, "e:ann ?p e:bob"));
		assertEquals(asList("?o=<eve>"), q(plain, "e:eve e:knows ?o"));
		assertEquals(asList("?s=<ann> ?o=<bob>", "?s=<eve> ?o=<eve>"), q(plain, "?s e:knows ?o"));
		assertEquals(asList("?s=<eve> ?p=<friendOf>"), q(plain, "?s ?p e:ann"));
		assertEquals(asList("?p=<age> ?o=\"25\"", "?p=<http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?o=<GradStudent>",
				"?p=<name> ?o=\"Bob Smith\""), q(plain, "e:bob ?p ?o"));
		// test.nt holds 20 triples in all.
		assertEquals(20, q(plain, "?s ?p ?o").size());
	}

	@Test
	public void aVariableTwiceInOnePattern() {
		// A repeated variable must take the same value at every position. So ?x ?p ?x keeps only
		// triples whose subject equals their object.
		assertEquals(asList("?x=<eve> ?p=<knows>", "?x=<self> ?p=<self>"), q(plain, "?x ?p ?x"));
		assertEquals(asList("?x=<eve>"), q(plain, "?x e:knows ?x"));
		// With inference, eve still knows only herself in the subject-equals-object case.
		assertEquals(asList("?x=<eve>"), q(load(new FROStore(), keyword(), DATA), "?x e:knows ?x"));
		assertEquals(asList("?x=<self>"), q(plain, "?x ?x e:self"));
		assertEquals(asList("?x=<self>"), q(plain, "e:self ?x ?x"));
		assertEquals(asList("?x=<self> ?o=<self>"), q(plain, "?x ?x ?o"));
		assertEquals(asList("?s=<self> ?x=<self>"), q(plain, "?s ?x ?x"));
		assertEquals(asList("?x=<self>"), q(plain, "?x ?x ?x"));
	}

	@Test
	public void optionalUnionAndNestedGroups() {
		// bob and carl have no knows triple, so their ?k stays empty instead of their rows being
		// dropped.
		assertEquals(asList("?x=<ann> ?n=\"Ann\" ?k=<bob>", "?x=<bob> ?n=\"Bob Smith\" ?k=", "?x=<carl> ?n=\"carl\" ?k="),
				q(plain, "?x e:name ?n OPTIONAL { ?x e:knows ?k }"));
		assertEquals(asList("?x=<carl> ?y=<dave>", "?x=<eve> ?y=<ann>"),
				q(plain, "{ ?x e:teaches ?y } UNION { ?x e:friendOf ?y }"));
		assertEquals(asList("?x=<ann> ?y=<bob>"), q(plain, "{ ?x e:knows ?y . { ?y e:age \"25\" } }"));
	}

	@Test
	public void filters() {
		// The literals "25", "30" and "41" compare as numbers, so > 26 keeps 30 and 41.
		assertEquals(asList("?x=<ann> ?g=\"30\"", "?x=<carl> ?g=\"41\""), q(plain, "?x e:age ?g FILTER (?g > 26)"));
		assertEquals(asList("?x=<ann> ?n=\"Ann\""), q(plain, "?x e:name ?n FILTER (?n = \"Ann\")"));
		assertEquals(asList("?x=<ann> ?n=\"Ann\"", "?x=<carl> ?n=\"carl\""), q(plain, "?x e:name ?n FILTER (?n != \"Bob Smith\")"));
		assertEquals(asList("?x=<carl> ?g=\"41\""), q(plain, "?x e:age ?g FILTER (?g > 26 && ?g <= 41 && ?g >= 41)"));
		// For carl, !(?n != "carl") is true and "carl" < "d" is true, so his row passes through
		// the right side of ||.
		assertEquals(asList("?x=<ann> ?n=\"Ann\"", "?x=<carl> ?n=\"carl\""),
				q(plain, "?x e:name ?n FILTER (?n = \"Ann\" || !(?n != \"carl\") && ?n < \"d\")"));
		assertEquals(asList("?x=<carl> ?n=\"carl\""), q(plain, "?x e:name ?n FILTER regex(?n, \"^c\")"));
		assertEquals(emptyList(), q(plain, "?x e:name ?n FILTER regex(?n, \"^b\")"));
		// regex is case-sensitive unless the "i" flag is given.
		assertEquals(asList("?x=<bob> ?n=\"Bob Smith\""), q(plain, "?x e:name ?n FILTER regex(?n, \"^b\", \"i\")"));
		// Comparing a name literal with a number matches no row.
		assertEquals(emptyList(), q(plain, "?x e:name ?n FILTER (?n > 3)"));
	}

	@Test
	public void aBaseDeclarationBeforeThePrefixes() {
		assertEquals(asList("?o=<bob>"), rows(plain, "BASE <http://e/> PREFIX e: <http://e/> SELECT * WHERE { e:ann e:knows ?o }"));
	}

	@Test
	public void pairsGoOnPastAFirstResourceWithNoSeconds() {
		VariablePool pool = new VariablePool();
		final Variable a = pool.createOrGet("?a"), b = pool.createOrGet("?b");
		final Resource empty1 = resource(1), full = resource(2), empty2 = resource(3), second = resource(4);
		// Only full has second resources. The iterator must skip empty1 and empty2 and give the
		// pair (full, second) once for each full.
		Iterator<Substitution> it = new DoubleSubIterator(a, asList(empty1, full, empty2, full).iterator(), b) {
			protected Iterator<Resource> getSecondIterator(Resource r) {
				return r == full ? asList(second).iterator() : Collections.<Resource>emptyIterator();
			}
		};
		for (int i = 0; i < 2; i++) {
			Substitution sub = it.next();
			assertEquals(full, sub.apply(a));
			assertEquals(second, sub.apply(b));
		}
		assertEquals(false, it.hasNext());
	}

	@Test
	public void limitAndOffset() {
		List<String> all = ordered(plain.runSPARQL("SELECT ?n WHERE { ?x <http://e/name> ?n }"));
		assertEquals(3, all.size());
		// LIMIT and OFFSET results must equal the matching slice of the full three-row result. For
		// example, OFFSET 1 LIMIT 1 gives the element at index 1.
		assertEquals(all.subList(0, 2), ordered(plain.runSPARQL("SELECT ?n WHERE { ?x <http://e/name> ?n } LIMIT 2")));
		assertEquals(all.subList(1, 3), ordered(plain.runSPARQL("SELECT ?n WHERE { ?x <http://e/name> ?n } OFFSET 1")));
		assertEquals(all.subList(1, 2), ordered(plain.runSPARQL("SELECT ?n WHERE { ?x <http://e/name> ?n } OFFSET 1 LIMIT 1")));
	}

	@Test
	public void rdfsInference() {
		// A new store built with the inference keyword.
		Store rdfs = load(new FROStore(), keyword(), DATA);
		assertEquals(asList("?x=<ann>", "?x=<bob>", "?x=<carl>", "?x=<dave>", "?x=<eve>"), q(rdfs, "?x a e:Person"));
		assertEquals(asList("?x=<ann>", "?x=<bob>", "?x=<dave>"), q(rdfs, "?x a e:Student"));
		// The subclass closure of GradStudent includes GradStudent itself.
		assertEquals(asList("?c=<Agent>", "?c=<GradStudent>", "?c=<Person>", "?c=<Student>"), q(rdfs, "e:GradStudent rdfs:subClassOf ?c"));
		assertEquals(asList(""), q(rdfs, "e:GradStudent rdfs:subClassOf e:Agent"));
		assertEquals(asList("?y=<ann>", "?y=<eve>"), q(rdfs, "e:eve e:knows ?y"));
		// Without inference, only the triples as asserted match: carl alone is typed Person, and
		// eve knows only eve.
		assertEquals(asList("?x=<carl>"), q(plain, "?x a e:Person"));
		assertEquals(asList("?y=<eve>"), q(plain, "e:eve e:knows ?y"));
		assertEquals(emptyList(), q(plain, "e:GradStudent rdfs:subClassOf e:Agent"));
	}

	@Test
	public void unknownResourcesAndLoadingLimits() {
		assertEquals(emptyList(), q(plain, "?x e:nothing ?y"));
		// lines 1-9 of test.nt: a comment, six schema triples, a blank line, then one of ann's triples
		Store part = new FROStore();
		part.init(null, null);
		// The offset of 1 skips the comment line. The eight lines that follow include the blank
		// one, so seven triples load.
		part.loadOntologyFile(DATA, 1, 8, -1);
		part.loadCompleted();
		assertEquals(7, q(part, "?s ?p ?o").size());
		// The one ann triple loaded is not a name triple.
		assertEquals(emptyList(), q(part, "?x e:name ?n"));
	}

	@Test
	public void frostFacadeAnswersAsTheStoreDoes() {
		// Clears temporary data first, so the result does not depend on files left by earlier
		// tests.
		StoreRows.removeTemporaryData();
		FrostFacade facade = new FrostFacade();
		facade.loadFile(DATA);
		facade.loadCompleted();
		// Of the students, only bob, whose age is 25, is under 28.
		String query = "PREFIX e: <http://e/> SELECT ?x WHERE { ?x a e:Student . ?x e:age ?g FILTER (?g < 28) }";
		assertEquals(asList("?x=<bob>"), StoreRows.rows(facade.resolveQuery(query)));
		assertEquals(asList("?x=<bob>"), rows(load(new FROStore(), keyword(), DATA), query));
	}
}
