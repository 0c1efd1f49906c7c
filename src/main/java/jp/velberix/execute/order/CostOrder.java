/*
 * Orders triple patterns greedily by cost. Each round takes a cheapest remaining pattern under the
 * variables bound so far, then treats that pattern's variables as bound for the next round. Ties
 * go to the lower rule, and the first element it returns wins. The caller's list and
 * bound-variable set are copied, not changed.
 */
package jp.velberix.execute.order;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.velberix.execute.order.cost.CostCalculator;
import jp.velberix.execute.sparqlquery.parser.pattern.TriplePattern;

/**
 * トリプルパターン実行順のコスト推定による順序生成ルール.
 * 
 * <p>
 * コストが最小となるようにトリプルパターンを順序生成する.<br>
 * コストはCostCalculatorによる.
 *
 */
public class CostOrder extends AbstractQueryOrder {
    
    /** クエリ実行のコスト計算を行うオブジェクト */
    CostCalculator<String> costCalculator;
    
    /**
     * インスタンス化を行う.
     * @param costCalculator コスト計算を行うオブジェクト
     */
    public CostOrder(CostCalculator costCalculator) {
        this.costCalculator = costCalculator;
    }
    
    /**
     * インスタンス化を行う.
     * @param costCalculator コスト計算を行うオブジェクト
     * @param underOrder 下位順序ルールのオブジェクト
     */
    public CostOrder(CostCalculator costCalculator, AbstractQueryOrder underOrder) {
        super(underOrder);
        this.costCalculator = costCalculator;
    }

    @Override
    protected
    List<TriplePattern> calcOrder(List<TriplePattern> triples, Set<String> sub) {
        Set<String> vsubs = new HashSet<String>(sub);
        List<TriplePattern> copyTriples = new LinkedList<TriplePattern>(triples);
        List<TriplePattern> orderedTriples = new LinkedList<TriplePattern>();
        
        while (! copyTriples.isEmpty()) {
        	int minCost = -1;
        	List<TriplePattern> minTriples = new LinkedList<TriplePattern>();
        	for (TriplePattern triple : copyTriples) {
        		int cost;
        		// A cost of -1 means the pattern cannot be costed yet, so it waits for a later
        		// round. Equal costs collect in minTriples, and a lower cost restarts the list;
        		// costs 5, 3, 3 leave the two 3-cost patterns.
        		if ((cost = triple.getCost(costCalculator, vsubs)) != -1) {
        			if (minCost == -1 || (cost <  minCost)) {
        				minCost = cost;
        				minTriples.clear();
        			}
        			minTriples.add(triple);
        		}
        	}
            // If every remaining pattern costs -1, minTriples is empty and get(0) throws
            // IndexOutOfBoundsException.
            TriplePattern minTriple =
                super.underCalcOrder(minTriples, vsubs).get(0);
        	orderedTriples.add(minTriple);
        	copyTriples.remove(minTriple);
        	vsubs.addAll(super.getVariableSet(minTriple, vsubs));
        }
        
        return orderedTriples;
    }
}
