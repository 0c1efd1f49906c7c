/*
 * Parses one triple pattern through a subclass hook and then acts as that pattern, passing solve
 * and toString through to it. parse must run first, or the pattern is null.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import java.util.Iterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.Pattern;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.sparqlparser.paraser.ParseException;

public abstract class TripleBlock implements SPARQLParserNode, Pattern {
    private Pattern pattern;
    
    @Override
    public void parse(FrostSPARQLLexer lexer, ParserNodeFactory nodeFactory) throws ParseException {
        pattern = createTriplePattern(lexer);
        // A trailing "." separator is consumed when present, so a pattern may omit it.
        if (lexer.getCurrentToken().equals(".")) {
            lexer.nextToken();
        }
    }
    
    
    /**
     * Subclasses read the subject, predicate and object tokens and leave the lexer just past them.
     */
    abstract protected Pattern createTriplePattern(FrostSPARQLLexer lexer) throws ParseException;
    
    @Override
    public Iterator<Substitution> solve(Ontology ontology, Substitution sub) {
        return pattern.solve(ontology, sub);
    }
    
    @Override
    public String toString() {
        return pattern.toString();
    }
    
}
