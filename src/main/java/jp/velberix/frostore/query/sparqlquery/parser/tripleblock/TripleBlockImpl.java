/*
 * Reads exactly three terms, subject, predicate and object, and builds a plain TriplePattern with
 * no inference and no marker handling, unlike RDFSTripleBlock.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock;

import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.query.sparqlquery.parser.TripleBlock;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.Pattern;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.TriplePattern;
import jp.velberix.frostore.term.Term;
import jp.velberix.sparqlparser.paraser.ParseException;

public class TripleBlockImpl extends TripleBlock {
    
    @Override
    protected Pattern createTriplePattern(FrostSPARQLLexer lexer) throws ParseException {
        // Triplepatternの値の取得
        Term[] triple = new Term[3];
        // No token is checked between terms, so the three terms must be consecutive tokens.
        for (int i = 0; i < 3; i++) {
            triple[i] = lexer.getCurrentTerm();
            lexer.nextToken();
            
        }
        
        return new TriplePattern(triple[0], triple[1], triple[2]);
    }
    
}
