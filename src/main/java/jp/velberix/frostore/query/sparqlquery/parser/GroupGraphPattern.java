/*
 * Parses a braced group into an ordered list of patterns and solves it by handing that list to the
 * shared QueryResolverImpl. Parsing dispatches on the current token: FILTER, OPTIONAL and a nested
 * brace each become their own node. Anything else becomes a triple block from the factory, so the
 * factory decides between plain and RDFS triple blocks.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.resolver.QueryResolver;
import jp.velberix.frostore.query.resolver.QueryResolverImpl;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.Pattern;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.sparqlparser.paraser.ParseException;

public class GroupGraphPattern implements SPARQLParserNode, Pattern {

	private List<Pattern> patterns;

	@Override
	public void parse(FrostSPARQLLexer lexer, ParserNodeFactory nodeFactory)
			throws ParseException {
		// The group must begin at an opening brace; the loop below then runs until a closing brace
		// is current.
		if (!lexer.getCurrentToken().equals("{")) {
			throw new ParseException("クエリが正しくありません");
		}
		lexer.nextToken();
		patterns = new LinkedList<>();
		while (!lexer.getCurrentToken().equals("}")) {
			if (lexer.matchCurrentToken("(?i:filter)")) {
				Filter filterBlock = new Filter();
				filterBlock.parse(lexer, nodeFactory);
				patterns.add(filterBlock);
			} else if (lexer.matchCurrentToken("(?i:optional)")) {
				OptionalGraphPattern optional = new OptionalGraphPattern();
				optional.parse(lexer, nodeFactory);
				patterns.add(optional);
			} else if (lexer.getCurrentToken().equals("{")) {
				// A nested brace is parsed as a possible UNION chain, so { A } UNION { B } becomes
				// one pattern in this list.
				GroupOrUnionGraphPattern union = new GroupOrUnionGraphPattern();
				union.parse(lexer, nodeFactory);
				patterns.add(union);
			} else {
				TripleBlock tripleBlock = nodeFactory.createTripleBlock();
				tripleBlock.parse(lexer, nodeFactory);
				patterns.add(tripleBlock);
			}
			// A single dot between elements is consumed so it is not read as the start of a triple
			// block.
			if (lexer.getCurrentToken().equals(".")) {
				lexer.nextToken();
			}
		}
		// Consumes the closing brace so the caller sees the token after the group.
		lexer.nextToken();
		patterns = new ArrayList<>(patterns);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(System.lineSeparator());
		for (Pattern q : patterns) {
			sb.append(q.toString()).append(System.lineSeparator());
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public Iterator<Substitution> solve(Ontology ontology, Substitution sub) {
		QueryResolver resolver = QueryResolverImpl.getInstance();
		return resolver.exec(patterns,ontology,sub);
	}

}
