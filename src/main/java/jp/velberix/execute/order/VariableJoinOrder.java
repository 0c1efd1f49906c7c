/*
 * Orders triple patterns so that each chosen pattern shares variables with the one before it,
 * forming join chains. Each outer round first emits the patterns with no unbound variables. It
 * then starts a chain from a pattern with the fewest unbound variables and extends it while some
 * pattern holds all of the current one's unbound variables plus a few more. Ties go to the lower
 * rule, and patterns costed -1 are skipped.
 */
package jp.velberix.execute.order;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.velberix.execute.order.cost.CostCalculator;
import jp.velberix.execute.sparqlquery.parser.pattern.TriplePattern;

/**
 * 変数の結合による推定コストで順序生成を行うルール.
 * 
 * <p>
 * 変数の結合を元にコスト計算を行う.<br>
 * <br>
 * 単独トリプルの変数数のみでコスト推定を行う.<br>
 * 変数数が最小のトリプルを基準として先に実行し，変数の結合ができるようにする.<br>
 * 変数が一つも無いトリプルが枝刈りのために先に実行される.
 * </p>
 * 
 */
public class VariableJoinOrder extends AbstractQueryOrder {

    /** クエリ実行のコスト計算を行うオブジェクト */
    CostCalculator<String> costCalculator;

    /**
     * インスタンス化を行う.
     * @param underOrder 下位順序ルールのオブジェクト
     * @param costCalculator コスト計算を行うオブジェクト
     */
    public VariableJoinOrder(AbstractQueryOrder underOrder,
    		CostCalculator<String> costCalculator) {
        super(underOrder);
        this.costCalculator = costCalculator;
    }

    @Override
    public
    List<TriplePattern> calcOrder(List<TriplePattern> triples, Set<String> sub) {
        Set<String> vsub = new HashSet<String>(sub);
        List<TriplePattern> copyTriples = new LinkedList<TriplePattern>(triples);
        List<TriplePattern> orderedTriples = new LinkedList<TriplePattern>();

        while (!copyTriples.isEmpty()) {

            List<TriplePattern> minVarTriples = new LinkedList<TriplePattern>();
            List<TriplePattern> constTriples = new LinkedList<TriplePattern>();

            // Patterns with no unbound variables go to constTriples. Among the rest, only those
            // with the smallest count (the bound starts at 4) are kept, ties included.
            int minVarCount = 4; // variable数を判断して最小のオブジェクトを取得
            
            for (TriplePattern triple : copyTriples) {
                if (triple.getCost(costCalculator, vsub) == -1)
                	continue;
                int varCount = super.countQueryVariables(triple, vsub);
                if (varCount == 0) {
                    constTriples.add(triple);
                    continue;
                }
                if (varCount <= minVarCount) {
                    if (varCount < minVarCount) {
                        minVarCount = varCount;
                        minVarTriples.clear();
                    }
                    minVarTriples.add(triple);
                }
            }
            orderedTriples.addAll(super.underCalcOrder(constTriples, vsub));
            copyTriples.removeAll(orderedTriples);

            if (copyTriples.isEmpty())
                return orderedTriples;

            // If no pattern is fully bound and every remaining one costs -1, minVarTriples is
            // empty and get(0) throws.
            TriplePattern beforeTriple = super.underCalcOrder(minVarTriples, vsub).get(0);

            while (!copyTriples.isEmpty()) {
                Set<String> beforeVars = super.getVariableSet(beforeTriple, vsub);
                constTriples.clear();
                List<TriplePattern> joinTriples = new LinkedList<TriplePattern>();

                // Example: with ?x unbound and beforeTriple <s> <p> ?x, the pattern ?x <r> <o> has
                // the same variables and goes to constTriples, while ?x <q> ?y adds one variable
                // and becomes a join candidate. A pattern lacking ?x is not considered, and
                // beforeTriple itself always lands in constTriples.
                int minDifVarCount = 3;
                for (TriplePattern triple : copyTriples) {
                    Set<String> curVars = super.getVariableSet(triple, vsub);
                    if (curVars.containsAll(beforeVars)) {
                        int difVarCount = curVars.size() - beforeVars.size();
                        if (difVarCount == 0) {
                            constTriples.add(triple);
                        } else if (difVarCount <= minDifVarCount) {
                            if ( triple.getCost(costCalculator, vsub) == -1)
                            	continue;
                            if (difVarCount < minDifVarCount) {
                                joinTriples.clear();
                                minDifVarCount = difVarCount;
                            }
                            joinTriples.add(triple);
                        }
                    }
                }

                // Bindings grow only after the candidates were judged, so difVarCount is measured
                // against the old bindings.
                vsub.addAll(beforeVars);
                orderedTriples.add(beforeTriple);
                copyTriples.remove(beforeTriple);

                constTriples.remove(beforeTriple);
                
                // Same-variable patterns are re-costed under the new bindings and emitted at once
                // only at cost 1 or less; the others stay for later rounds.
                for (TriplePattern triple : constTriples) {
                	if ( triple.getCost(costCalculator, vsub) == -1)
                		continue;
                	if ( triple.getCost(costCalculator, vsub) <= 1 ) {
                		orderedTriples.add(triple);
                		copyTriples.remove(triple);
                	}
                }

                // With no join candidate the chain ends, and the outer loop recounts variables
                // under the larger set of bindings.
                if (joinTriples.isEmpty())
                    break;

                beforeTriple = super.underCalcOrder(joinTriples, vsub).get(0);
            }
        }
        return orderedTriples;
    }
}
