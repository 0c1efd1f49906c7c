/*
 * Parses a SPARQL SELECT text once, in the constructor: one lexer over the text is consumed first
 * by a Prologue and then by a SelectQuery from the factory, so the prologue must be read before
 * the select part. On a ParseException the stack trace is printed and query stays null, and exec
 * then answers with no variables and no rows instead of throwing. Each query gets a fresh
 * VariablePool, so its variable IDs start at 0.
 */
package jp.velberix.frostore.query.sparqlquery;

import java.util.Collections;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.Query;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexerImpl;
import jp.velberix.frostore.query.sparqlquery.parser.Prologue;
import jp.velberix.frostore.query.sparqlquery.parser.SelectQuery;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.frostore.term.variablepool.VariablePool;
import jp.velberix.sparqlparser.lexer.SPARQLSyntax;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.store.BindInterface;
import jp.velberix.store.QueryResult;
import jp.velberix.store.QueryResultImpl;

/**
 * ストア側のSPARQLクエリ。生成時に解析し、解析できなければ exec は行なしで答えます。
 */
public class SPARQLQuery implements Query {

	private SelectQuery query;

	public SPARQLQuery(String query, ResourceEmitter emitter, ParserNodeFactory factory) {
		// A new VariablePool per query keeps variable numbering separate between queries.
		FrostSPARQLLexer lexer = new FrostSPARQLLexerImpl(query, SPARQLSyntax.getInstance(), emitter, new VariablePool());
		try {
			// The Prologue object itself is not kept after parsing.
			new Prologue().parse(lexer, factory);
			SelectQuery select = factory.createSelectQuery();
			select.parse(lexer, factory);
			// Assigned only after the select part parses, so a failure partway leaves query null.
			this.query = select;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public QueryResult exec(Ontology ontology) {
		if (query == null) {
			// Typed empty list and iterator: the result has no variables and yields no rows.
			return new QueryResultImpl(Collections.emptyList(), Collections.<BindInterface>emptyIterator());
		}
		return query.exec(ontology);
	}
}
