/*
 * Parses an optional WHERE keyword followed by a group graph pattern. It evaluates that group
 * against an ontology through the shared QueryResolverImpl instance and returns the resulting
 * substitutions as an iterator.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.resolver.QueryResolver;
import jp.velberix.frostore.query.resolver.QueryResolverImpl;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.sparqlparser.paraser.ParseException;

public class WhereClause implements SPARQLParserNode {
    private final GroupGraphPattern groupGraphPattern = new GroupGraphPattern();
    
    @Override
    public void parse(FrostSPARQLLexer lexer, ParserNodeFactory nodeFactory) throws ParseException {
        // The WHERE keyword is optional and case-insensitive; without it, parsing starts directly
        // at the group.
        if (lexer.matchCurrentToken("(?i:where)")) {
            lexer.nextToken();
        }
        groupGraphPattern.parse(lexer, nodeFactory);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WHERE ");
        sb.append(groupGraphPattern.toString());
        return sb.toString();
    }
    
    public Iterator<Substitution> exec(Ontology ontology) {
        QueryResolver resolver = QueryResolverImpl.getInstance();
        // The resolver takes a list of patterns, so the single group is wrapped in an immutable
        // one-element list.
        return resolver.exec(Collections.singletonList(groupGraphPattern), ontology);
    }
    
}
