/*
 * Builds the ordering chain from two option strings. "noorder" gives the identity rule. Anything
 * else gives VariableJoinOrder over CostOrder over the identity rule, both sharing one cost
 * calculator chosen from the second string and the keyword data. Both strings must be non-null,
 * since equals is called on them.
 */
package jp.velberix.execute.order;

import jp.velberix.execute.order.cost.CostCalculator;
import jp.velberix.execute.order.cost.EmptyCostCalculator;
import jp.velberix.execute.order.cost.EstimateCostCalculator;
import jp.velberix.execute.order.cost.EstimateCostCalculatorImpl;
import jp.velberix.keyword.Keyword;

/**
 * QueryOrderのインスタンス生成を行う. 
 */
public class QueryOrderFactory {
	/**
	 * QueryOrderのインスタンスを生成する. 
	 * 
	 * <p>
	 * 第一引数が "noorder" の場合は順序生成を行わないQueryOrderを返す.
	 * </p>
	 * <p>
	 * 第二引数の文字列に従いCostCalculatorのインスタンスを生成する.<br>
	 * "nocost" はコスト一定, "triplecost" またはキーワード情報無しは推定コスト,
	 * それ以外はキーワード情報を用いた推定コストとなる.
	 * </p>
	 * 
	 * @param order
	 *            順序生成ルールの文字列
	 * @param costCalculator
	 *            コスト計算オブジェクトの文字列
	 * @param kw
	 *            推定コストに用いるキーワード情報 (null可)
	 * @return 生成されたQueryOrderのインスタンス
	 */
    public static QueryOrder create(
    		String order, String costCalculator, Keyword kw) {
        if (order.equals("noorder")) 
            return AbstractQueryOrder.emptyOrder;
        AbstractQueryOrder nstOdr = AbstractQueryOrder.emptyOrder;
        
        CostCalculator<String> calculator;
        if (costCalculator.equals("nocost"))
        	calculator = new EmptyCostCalculator<String>();
        else if (costCalculator.equals("triplecost") || (kw == null)) 
        	calculator = new EstimateCostCalculatorImpl<String>();
        else
        	calculator = new EstimateCostCalculator<String>(kw);
        
        // CostOrder breaks VariableJoinOrder's ties, and its own ties fall to the identity rule,
        // which keeps list order.
        nstOdr = new CostOrder(calculator, nstOdr);
        nstOdr = new VariableJoinOrder(nstOdr, calculator);
        
        return nstOdr;
    }
}
