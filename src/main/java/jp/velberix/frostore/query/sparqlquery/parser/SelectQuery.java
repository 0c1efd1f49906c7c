/*
 * Parses a SELECT query from the lexer into a projection list, a where clause and limit/offset
 * clauses, then runs it against an ontology. parse must complete before exec or toString, because
 * both read the where clause that parse creates. exec pulls substitutions lazily from the where
 * clause and skips the offset rows up front. It wraps each remaining substitution as a row whose
 * unbound variables read as EmptyResource.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.store.BindInterface;
import jp.velberix.store.QueryResult;
import jp.velberix.store.QueryResultImpl;

public class SelectQuery implements SPARQLParserNode {
    /**
     * Set by parse, and at most one of the two may be true, since parse throws otherwise; toString
     * prints whichever is set.
     */
    private boolean isDistinct = false;
    private boolean isReduced = false;
    /**
     * Stays null while parsing SELECT * until parse fills it from the lexer's variable list after
     * the where clause.
     */
    private List<Variable> resultVars = null;
    private WhereClause whereclause;
    private final LimitOffsetClauses limitOffsetClauses = new LimitOffsetClauses();
    
    @Override
    public void parse(FrostSPARQLLexer lexer, ParserNodeFactory nodeFactory) throws ParseException {
        // The keyword match is case-insensitive, and any other first token throws ParseException.
        if (lexer.matchCurrentToken("(?i:select)")) {
            lexer.nextToken();
            if (lexer.matchCurrentToken("(?i:distinct)")) {
                isDistinct = true;
                lexer.nextToken();
            }
            if (lexer.matchCurrentToken("(?i:reduced)")) {
                isReduced = true;
                lexer.nextToken();
            }
            // DISTINCT is checked before REDUCED, so "SELECT DISTINCT REDUCED" sets both flags and
            // is rejected here.
            if (isDistinct && isReduced) {
                throw new ParseException("DistinctとReducedは同時に宣言できません");
            }
            if (!lexer.getCurrentToken().equals("*")) {
                resultVars = new LinkedList<>();
                // Collects consecutive variables until a non-variable token ends the list, which
                // may be empty; the LinkedList is then copied into an ArrayList.
                while (lexer.isCurrentVariable()) {
                    resultVars.add(lexer.getCurrentVariable());
                    lexer.nextToken();
                }
                resultVars = new ArrayList<>(resultVars);
            } else {
                lexer.nextToken();
            }
            whereclause = nodeFactory.createWhereClause();
            whereclause.parse(lexer, nodeFactory);
            // For SELECT *, the lexer's variable list is read only after the where clause has been
            // consumed.
            if (resultVars == null) {
                resultVars = lexer.getVariableList();
            }
            
            // LIMIT and OFFSET follow the where clause, so they are parsed last.
            limitOffsetClauses.parse(lexer, nodeFactory);
        } else {
            throw new ParseException("クエリが正しくありません");
        }
    }
    
    public QueryResult exec(Ontology ontology) {
        Iterator<Substitution> subIterator = whereclause.exec(ontology);
        
        Iterator<BindInterface> resIt = new Iterator<BindInterface>() {
            int limit;
            
            {
                // The offset rows are drawn from this same iterator, so the cap covers them too.
                // For example, limit 10 and offset 5 give 15: 5 are skipped and 10 are returned.
                // Without a LIMIT the cap is -1, which never reaches 0, so the rows are uncapped.
                limit = limitOffsetClauses.getLimit() < 0 ? -1
                        : limitOffsetClauses.getLimit() + Math.max(limitOffsetClauses.getOffset(), 0);
            }
            
            @Override
            public boolean hasNext() {
                // Reaching 0 means limit plus offset rows have been handed out.
                if (limit == 0) {
                    return false;
                }
                return subIterator.hasNext();
            }
            
            @Override
            public BindInterface next() {
                Substitution sub = subIterator.next();
                // Every row taken counts against the cap, including the offset rows that exec
                // skips.
                limit--;
                return new BindInterface() {
                    @Override
                    public Object get(Object var) {
                        // Applies the row's substitution to the requested variable; if a variable
                        // comes back, it had no binding and EmptyResource is returned in its
                        // place.
                        Term t = sub.apply((Term) var);
                        if (t.isVariable()) {
                            return EmptyResource.getInstance();
                        }
                        return t;
                    }
                };
            }
            
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
           
        };
        // Offset
        int offset = limitOffsetClauses.getOffset();
        // Offset rows are consumed here at exec time, before the result is built. A zero or
        // negative offset skips nothing, and fewer rows than the offset leave an empty result.
        for (int i = 0; i < offset && resIt.hasNext(); i++) {
            resIt.next();
        }
        
        return new QueryResultImpl(resultVars, resIt);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        if (isDistinct) {
            sb.append("DISTINCT ");
        } else if (isReduced) {
            sb.append("REDUCED ");
        }
        // An empty variable list prints as "*", while a SELECT * that got variables from the lexer
        // prints those variables instead.
        if (!resultVars.isEmpty()) {
            for (Variable v : resultVars) {
                sb.append(v + " ");
            }
        } else {
            sb.append("* ");
        }
        sb.append(whereclause.toString());
        sb.append(limitOffsetClauses.toString());
        
        return sb.toString();
    }
    
    
}
