/*
 * Query answer: the result variables in order, plus a row iterator.
 */
package jp.velberix.store;

import java.util.Iterator;
import java.util.List;

/**
 * 問い合わせの答え: 結果変数とその順、そして行
 */
public interface QueryResult {
	public List<?> getVariables();

	/**
	 * 一度だけ読めます。
	 */
	public Iterator<BindInterface> getRows();
}
