package jp.velberix.execute.order.cost;

import java.util.HashMap;
import java.util.Set;

/**
 * 推定コストによる実行時間コストの計算処理.
 * 
 *
 */
public abstract class AbstractEstimateCostCalculator<T> implements CostCalculator<T> {
	
	/** トリプルの型とコストのマップ */
	protected HashMap<String, Integer> costMap;
	
	/**
	 * costMapを初期化する. <br>
	 * subclassesでcostMapの初期化のトリガーにする.
	 */
	AbstractEstimateCostCalculator() {
		// initCostMap runs from this constructor, before subclass fields are assigned, so
		// implementations must not read subclass fields.
		costMap = new HashMap<String, Integer>(1);
		initCostMap();
	}
	
	/**
	 * トリプルの型とコストのマップを初期化する.<br>
	 * subclassesで実装する.
	 */
	abstract protected void initCostMap();
	/**
	 * 引数のクエリトリプルをcostMapのキーとなる型に分類する.
	 * 
	 * @param sbj クエリトリプルの主語
	 * @param pred クエリトリプルの述語
	 * @param obj クエリトリプルの目的語
	 * @param sub 変数の部分代入された変数集合
	 * @return クエリトリプルの型を表す文字列
	 */
	abstract protected String transTripleType(T sbj, T pred, T obj, Set<String> sub);
    
	@Override
	public int calcCost(T s, T p, T o, Set<String> sub) {
		String type = transTripleType(s, p, o, sub);
		// Types missing from costMap give -1, which the orderers treat as not estimable.
		if (! costMap.containsKey(type))
			return -1;
		return costMap.get(type);
	}
}
