package jp.velberix.execute.order;

import java.util.List;

import jp.velberix.execute.sparqlquery.parser.pattern.TriplePattern;

/**
 * トリプルパターン実行順を生成するインターフェース.
 * 
 */
public interface QueryOrder {
	
	/**
	 * SPARQLクエリ実行時のトリプルパターン順序を計算する.
	 * 
	 * @param triplePatterns 順序計算を行うトリプルパターンのリスト
	 * @return 順序計算されたトリプルパターンのリスト
	 */
	public List<TriplePattern> calcOrder(List<TriplePattern> triplePatterns);
}
