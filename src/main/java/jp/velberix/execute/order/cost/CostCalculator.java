package jp.velberix.execute.order.cost;

import java.util.Set;

/**
 * SPARQLクエリのクエリ実行時間コスト計算を行うインタフェース. <br>
 * 
 */
public interface CostCalculator<T> {
    /**
     * SPARQLクエリトリプルのコストを計算する.
     * 
     * @param sbj
     *            クエリトリプルの主語
     * @param pred
     *            クエリトリプルの述語
     * @param obj
     *            クエリトリプルの目的語
     * @param sub
     *            部分代入された変数集合
     * @return コスト値. 計算できない場合は-1
     */
	public int calcCost(T sbj, T pred, T obj, Set<String> sub);
}
