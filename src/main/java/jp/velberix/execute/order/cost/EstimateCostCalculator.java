/*
 * Refines the parent's classification for patterns whose constant predicate the keyword data marks
 * with check code 1, 2 or 5, and adds costs for those shapes. Every other pattern falls back to
 * the parent's classification.
 */
package jp.velberix.execute.order.cost;

import java.util.Set;

import jp.velberix.keyword.Keyword;

/**
 * 推定コストとキーワード種別による実行時間コストの計算処理. 
 * 
 */
public class EstimateCostCalculator<T> extends EstimateCostCalculatorImpl<T>{
	/** 推論に必要なキーワード情報 */
	Keyword<T> keyword;

	/**
	 * コンストラクタ. 
	 * @param keyword 述語の種別判定に用いるキーワード情報
	 */
	public EstimateCostCalculator(Keyword<T> keyword) {
		this.keyword = keyword;
	}

	@Override
	protected void initCostMap() {
		// ハードコーディング
		int r_type = (int) 8e5;
		int r_ins  = (int) 5e5;
		int r_sc   = (int) 1e5;
		int r_sp   = (int) 1e4;

		// This runs from the superclass constructor before keyword is assigned, so it must not
		// read keyword. The parent's keys load first; for example, "C,tp,C" then costs (500000 +
		// 1) / 2 = 250000.
		super.initCostMap();
		costMap.put("C,tp,V1", r_type);
		costMap.put("V1,tp,C", r_ins);
		costMap.put("C,tp,C", (r_ins + 1) / 2);
		costMap.put("C,sc,V1", r_sc);
		costMap.put("V1,sc,C", r_sc);
		costMap.put("C,sc,C", (r_sc + 1) / 2);
		costMap.put("C,sp,V1", r_sp);
		costMap.put("V1,sp,C", r_sp);
		costMap.put("C,sp,C", (r_sp + 1) / 2);
	}
	
	@Override
	protected String transTripleType(T sbj, T pred, T obj, Set<String> sub) {
		String s = sbj.toString();
		String p = pred.toString();
		String o = obj.toString();
		if (p.charAt(0) == '?')
			return super.transTripleType(sbj, pred, obj, sub);
		
		String pType;
		int keyType = keyword.check(pred);
		if (keyType == 1)
			pType = "tp";
		else if (keyType == 2)
			pType = "sc";
		else if (keyType == 5)
			pType = "sp";
		else
			return super.transTripleType(sbj, pred, obj, sub);
		
		String sType = "C";
		String oType = "C";
		int index = 1;
		// Bound variables count as C. The object takes V2 whenever the subject was unbound, so a
		// shape like "V1,tp,V2" misses the map and falls back.
		if (s.charAt(0) == '?') {
			if (! sub.contains(s))
				sType = "V" + index++;
		}
		if (o.charAt(0) == '?') {
			if (! sub.contains(o))
				oType = "V" + index;
		}
		String type = sType + "," + pType + "," + oType;
		if (costMap.containsKey(type))
			return type;
		else
			return super.transTripleType(sbj, pred, obj, sub);
	}
}
