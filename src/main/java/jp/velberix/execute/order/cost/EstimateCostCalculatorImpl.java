/*
 * Classifies a triple pattern by which positions hold constants or unbound variables, and maps
 * each shape to a fixed cost. Variables are numbered by first appearance, so repeated variables
 * share a number. All 15 possible shapes have a key, so lookups from this classification never
 * miss.
 */
package jp.velberix.execute.order.cost;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 推定コストによる実行時間コストの計算処理.
 * 
 *
 */
public class EstimateCostCalculatorImpl<T> extends AbstractEstimateCostCalculator<T> {

	@Override
	protected void initCostMap() {
		// ハードコーディング
		int k_s = 1000;
		int k_p = 800;
		int k_o = 1200;
		
		int k_so = 2;
		int k_sp = 0;
		int k_po = 0;
		
		int e_s = 0;
		int e_p = 2;
		int e_o = 0;
		
		int e_spo = 0;
		
		int m     = (int) 1e6;
		// Integer division gives a_s = 1000, a_p = 1250 and a_o = 833.
		int a_s   = (m + 1) / k_s;
		int a_p   = (m + 1) / k_p;
		int a_o   = (m + 1) / k_o;
		
		// (n + 1) / 2 halves the smaller value, rounding up, giving a_sp = 500, a_so = 417 and
		// a_po = 417.
		int a_sp  = (Math.min(a_s, a_p) + 1) / 2; 
		int a_so  = (Math.min(a_s, a_o) + 1) / 2; 
		int a_po  = (Math.min(a_p, a_o) + 1) / 2;
		
		// 変数代入無
		costMap.put("V1,V2,V3", m);  // 全変数
		costMap.put("C,V1,V2", a_s); // constSubject
		costMap.put("V1,C,V2", a_p);
		costMap.put("V1,V2,C", a_o);
		costMap.put("C,C,V1", a_sp);
		costMap.put("C,V1,C", a_so);
		costMap.put("V1,C,C", a_po);
		costMap.put("C,C,C", 1);
		// 変数代入無のreal数
		costMap.put("C,V1,V1", e_s);
		costMap.put("V1,C,V1", e_p);
		costMap.put("V1,V1,C", e_o);
		// 変数代入有の最大数
		costMap.put("V1,V2,V2", k_po*e_s);
		costMap.put("V1,V2,V1", k_so*e_p);
		costMap.put("V1,V1,V2", k_sp*e_o);
		// 変数代入有・基準設定不能
		costMap.put("V1,V1,V1", e_spo);
	}
	
	@Override
	protected String transTripleType(T sbj, T pred, T obj, Set<String> sub) {
		List<String> vset = new LinkedList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; ++i ) {
			T q;
			if (i == 0)
				q = sbj;
			else if (i == 1)
				q = pred;
			else
				q = obj;
			String term = q.toString();
			sb.append(",");
			// Example: ?x <p> ?x with nothing bound yields "V1,C,V1", cost 2, while a variable
			// found in sub counts as C.
			if (term.charAt(0) == '?' && (! sub.contains(term))) {
	        	if (! vset.contains(term))
					vset.add(term);
				sb.append("V" + (vset.indexOf(term) + 1));
			} else {
				sb.append("C");
			}
		}
		// {,V1,C,V2}の先頭文字の','を削除
		return sb.substring(1);
	}
}
