/*
 * Parses SPARQL text into SPARQLQuery and checks its printed form after each QueryRewriterFactory
 * mode: n, r, o and f. Other tests cover one lexer feeding queries in turn, BASE declarations, and
 * rejected syntax. In the printed form, prefixed names and a are expanded to full IRIs, each
 * triple or FILTER sits on its own line, and LIMIT is written before OFFSET whatever order the
 * source used.
 */
package jp.velberix.execute.sparqlquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.velberix.execute.rewriter.QueryRewriterFactory;
import jp.velberix.execute.sparqlquery.parser.GroupGraphPattern;
import jp.velberix.execute.sparqlquery.parser.SelectQuery;
import jp.velberix.keyword.Keyword;
import jp.velberix.keyword.KeywordImpl;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.lexer.SPARQLLexerImpl;
import jp.velberix.sparqlparser.lexer.SPARQLSyntax;
import jp.velberix.sparqlparser.paraser.ParseException;

public class SPARQLQueryTest {
	private static final String TYPE = "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";
	private static final String SC = "<http://www.w3.org/2000/01/rdf-schema#subClassOf>";
	private static final String NL = System.lineSeparator();

	/**
	 * Has a repeated triple, a pattern with the same variable as subject and object, an && filter,
	 * an OPTIONAL, and a UNION whose branches share their first triple, so each mode's output
	 * shows what that mode changes.
	 */
	private static final String QUERY = "PREFIX ex: <http://e/>\n"
			+ "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>\n"
			+ "SELECT ?x ?n WHERE { ?x ?p ?o . ?x a ex:Person . ?x ex:name ?n . ?x ex:name ?n . ?c rdfs:subClassOf ?c .\n"
			+ " FILTER (?o < 5 && ?n != \"Bob\"@en) OPTIONAL { ?x ex:mail ?m }\n"
			+ " { ?x ex:knows ?y . ?y a ex:A } UNION { ?x ex:knows ?y . ?y a ex:B } } OFFSET 1 LIMIT 5";

	/**
	 * Five RDF and RDFS vocabulary IRIs under ids 1 to 5, handed to the rewriter factory.
	 */
	private static Keyword<String> keyword() {
		Keyword<String> keyword = new KeywordImpl<String>();
		keyword.add(1, TYPE);
		keyword.add(2, SC);
		keyword.add(3, "<http://www.w3.org/2000/01/rdf-schema#domain>");
		keyword.add(4, "<http://www.w3.org/2000/01/rdf-schema#range>");
		keyword.add(5, "<http://www.w3.org/2000/01/rdf-schema#subPropertyOf>");
		return keyword;
	}

	private static String rewrite(String mode) {
		// A fresh query on each call, because rewrite changes the query that toString then prints.
		SPARQLQuery query = new SPARQLQuery(QUERY);
		query.rewrite(QueryRewriterFactory.create(mode, keyword()));
		return query.toString();
	}

	/**
	 * Expected form once the knows triple shared by both branches is printed ahead of the UNION
	 * and dropped from each branch.
	 */
	private static final String UNION_PULLED = "?x <http://e/knows> ?y ." + NL + "{" + NL
			+ "?y " + TYPE + " <http://e/A> ." + NL + "}UNION{" + NL + "?y " + TYPE + " <http://e/B> ." + NL + "}";

	@Test
	public void modeNKeepsTheParsedQuery() {
		// Mode n keeps the duplicate name triple and the ?c subClassOf ?c pattern.
		assertEquals("SELECT ?x ?n WHERE {" + NL
				+ "?x ?p ?o ." + NL
				+ "?x " + TYPE + " <http://e/Person> ." + NL
				+ "?x <http://e/name> ?n ." + NL
				+ "?x <http://e/name> ?n ." + NL
				+ "?c " + SC + " ?c ." + NL
				+ "FILTER (?o < 5 && ?n != \"Bob\"@en)" + NL
				+ "OPTIONAL{" + NL + "?x <http://e/mail> ?m ." + NL + "}" + NL
				+ "{" + NL + "?x <http://e/knows> ?y ." + NL + "?y " + TYPE + " <http://e/A> ." + NL
				+ "}UNION{" + NL + "?x <http://e/knows> ?y ." + NL + "?y " + TYPE + " <http://e/B> ." + NL + "}" + NL
				+ "}LIMIT 5 OFFSET 1", rewrite("n"));
	}

	@Test
	public void modeRDropsDuplicatesAndPullsUnionCommons() {
		// Mode r drops the repeated name triple and the ?c subClassOf ?c pattern, and pulls the
		// shared UNION triple out.
		assertEquals("SELECT ?x ?n WHERE {" + NL
				+ "?x ?p ?o ." + NL
				+ "?x " + TYPE + " <http://e/Person> ." + NL
				+ "?x <http://e/name> ?n ." + NL
				+ "FILTER (?o < 5 && ?n != \"Bob\"@en)" + NL
				+ "OPTIONAL{" + NL + "?x <http://e/mail> ?m ." + NL + "}" + NL
				+ UNION_PULLED + NL
				+ "}LIMIT 5 OFFSET 1", rewrite("r"));
	}

	@Test
	public void modeOOrdersEachTripleBlock() {
		// Mode o also reorders the block: type triple first, then name, and the all-variable ?x ?p
		// ?o last.
		assertEquals("SELECT ?x ?n WHERE {" + NL
				+ "?x " + TYPE + " <http://e/Person> ." + NL
				+ "?x <http://e/name> ?n ." + NL
				+ "?x ?p ?o ." + NL
				+ "FILTER (?o < 5 && ?n != \"Bob\"@en)" + NL
				+ "OPTIONAL{" + NL + "?x <http://e/mail> ?m ." + NL + "}" + NL
				+ UNION_PULLED + NL
				+ "}LIMIT 5 OFFSET 1", rewrite("o"));
	}

	@Test
	public void modeFPlacesSplitFiltersAfterTheirBindings() {
		// Mode f splits the && filter into two FILTERs. Each comes right after the triple binding
		// its variable: the ?n filter after the name triple, the ?o filter after ?x ?p ?o.
		assertEquals("SELECT ?x ?n WHERE {" + NL
				+ "?x " + TYPE + " <http://e/Person> ." + NL
				+ "?x <http://e/name> ?n ." + NL
				+ "FILTER (?n != \"Bob\"@en)" + NL
				+ "?x <http://e/knows> ?y ." + NL
				+ "?x ?p ?o ." + NL
				+ "FILTER (?o < 5)" + NL
				+ "OPTIONAL{" + NL + "?x <http://e/mail> ?m ." + NL + "}" + NL
				+ "{" + NL + "?y " + TYPE + " <http://e/A> ." + NL + "}UNION{" + NL + "?y " + TYPE + " <http://e/B> ." + NL + "}" + NL
				+ "}LIMIT 5 OFFSET 1", rewrite("f"));
	}

	@Test
	public void modeFKeepsEveryConjunctAndTheFiltersNoTripleBinds() {
		// The && sits inside an extra pair of parentheses. ?k is bound only by the OPTIONAL.
		SPARQLQuery query = new SPARQLQuery("SELECT ?x WHERE { ?x <http://e/age> ?g FILTER ((?g > 1) && (?g < 9))"
				+ " OPTIONAL { ?x <http://e/knows> ?k } FILTER (?k = ?x) }");
		query.rewrite(QueryRewriterFactory.create("f", keyword()));
		// That filter stays whole, and the ?k filter stays after the OPTIONAL.
		assertEquals("SELECT ?x WHERE {" + NL + "?x <http://e/age> ?g ." + NL + "FILTER ((?g > 1) && (?g < 9))" + NL
				+ "OPTIONAL{" + NL + "?x <http://e/knows> ?k ." + NL + "}" + NL + "FILTER (?k = ?x)" + NL + "}", query.toString());
	}

	@Test
	public void queriesOfOneTextAreReadInTurn() {
		// One lexer over two queries; the first has no WHERE keyword.
		SPARQLLexer lexer = new SPARQLLexerImpl("SELECT * { ?s ?p ?o } LIMIT 2\nSELECT ?x WHERE { ?x a <http://e/C> }",
				SPARQLSyntax.getInstance());
		// Parsing stops after LIMIT 2, which leaves the second SELECT as the current token.
		assertEquals("SELECT * WHERE {" + NL + "?s ?p ?o ." + NL + "}LIMIT 2", new SPARQLQuery(lexer).toString());
		assertTrue(lexer.hasNextToken());
		assertEquals("SELECT ?x WHERE {" + NL + "?x " + TYPE + " <http://e/C> ." + NL + "}", new SPARQLQuery(lexer).toString());
		assertFalse(lexer.hasNextToken());
		// After the last query, the lexer is past the end and its current token is "".
		assertEquals("", lexer.getCurrentToken());
	}

	@Test
	public void aBaseDeclarationBeforeThePrefixes() {
		// BASE is accepted and not printed.
		assertEquals("SELECT ?x WHERE {" + NL + "?x " + TYPE + " <http://e/C> ." + NL + "}",
				new SPARQLQuery("BASE <http://e/> PREFIX ex: <http://e/> SELECT ?x WHERE { ?x a ex:C }").toString());
	}

	@Test(expected = ParseException.class)
	public void aQueryThatIsNotSelectIsRefused() throws ParseException {
		// Only SELECT queries are accepted.
		new SelectQuery().parse(new SPARQLLexerImpl("ASK { ?s ?p ?o }", SPARQLSyntax.getInstance()));
	}

	@Test(expected = ParseException.class)
	public void aGroupWithoutBraceIsRefused() throws ParseException {
		// A group must start with an opening brace.
		new GroupGraphPattern().parse(new SPARQLLexerImpl("?s ?p ?o }", SPARQLSyntax.getInstance()));
	}
}
