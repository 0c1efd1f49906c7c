/*
 * Gives every triple pattern the same cost 1, whatever its terms.
 */
package jp.velberix.execute.order.cost;

import java.util.Set;

/**
 * 常にコスト1を返すコスト計算処理.
 */
public class EmptyCostCalculator<T> implements CostCalculator<T> {
	@Override
	public int calcCost(T s, T p, T o, Set<String> sub) {
		return 1;
	}
}
