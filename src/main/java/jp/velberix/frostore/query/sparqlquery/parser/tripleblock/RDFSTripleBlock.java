/*
 * Reads a triple pattern whose predicate may carry a "*" or "+" marker and picks the Pattern that
 * answers it: transitive, type, extra type, property inference or a plain triple match. The static
 * keyword must be set with setKeyword before any parse, because the choice depends on
 * keyword.check of the predicate.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock;

import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.query.sparqlquery.parser.TripleBlock;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.ExtraTypePattern;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.Pattern;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.PropertyInferencePattern;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.TransitivePattern;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.TriplePattern;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.TypePattern;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.keyword.Keyword;
import jp.velberix.sparqlparser.paraser.ParseException;

public class RDFSTripleBlock extends TripleBlock {
    private enum InferenceMode {
        TRANSITIVE,
        EXTRA,
    };
    
    /**
     * Shared by all instances and set through setKeyword.
     */
    private static Keyword keyword;
    
    public static void setKeyword(Keyword keyword) {
        RDFSTripleBlock.keyword = keyword;
    }
    
    @Override
    protected Pattern createTriplePattern(FrostSPARQLLexer lexer) throws ParseException {
        // Triplepatternの値の取得
        Term[] triple = new Term[3];
        InferenceMode infMode = null;
        for (int i = 0; i < 3; i++) {
            triple[i] = lexer.getCurrentTerm();
            lexer.nextToken();
            // A marker can only follow the predicate, the second term; it is consumed so that the
            // next loop step reads the object.
            if (i == 1) {
                // 述語の後の推論モード指定(* または +)
                if (lexer.getCurrentToken().equals("*")) {
                    infMode = InferenceMode.TRANSITIVE;
                    lexer.nextToken();
                } else if (lexer.getCurrentToken().equals("+")) {
                    infMode = InferenceMode.EXTRA;
                    lexer.nextToken();
                }
            }
        }
        
        // 2: subClassOf, 5: subPropertyOf, 1: type
        if (keyword.check(triple[1]) == 2
            || keyword.check(triple[1]) == 5) {
            return new TransitivePattern(triple[0], (Resource) triple[1], triple[2]);
        } else if (keyword.check(triple[1]) == 1) {
            if (infMode == InferenceMode.TRANSITIVE) {
                return new TypePattern(triple[0], triple[2]);
            } else {
                return new ExtraTypePattern(triple[0], triple[2]);
            }
        } else if (!triple[1].isVariable()) {
            return new PropertyInferencePattern(triple[0], (Resource) triple[1], triple[2]);
        }
        return new TriplePattern(triple[0], triple[1], triple[2]);
    }
}
