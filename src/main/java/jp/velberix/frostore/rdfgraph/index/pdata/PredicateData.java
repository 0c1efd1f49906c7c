package jp.velberix.frostore.rdfgraph.index.pdata;

import java.util.Iterator;

import jp.velberix.frostore.collection.IntPairEntry;

/**
 * 述語のみに着目したトリプルを管理するインデックス.<br>
 * どういった構造でトリプルを保持しているか問わない.
 *
 */
public interface PredicateData {
	
	/**
	 * トリプルを追加するメソッド. </br>
	 * 主語と目的語を同時に一つの述語で管理する事を目的とする.
	 * @param s : 主語
	 * @param p : 述語
	 * @param o : 目的語
	 * @return 新しくインデックスに追加された場合はtrue.<br>
	 * 失敗，すでに存在する場合はfalse.
	 */
	public boolean addTriple(int s, int p, int o);
	
	/**
	 * 指定した述語のインデックスを削除するメソッド.<br>
	 * その述語に対するトリプルはすべて削除される.
	 * @param predID : 属性の述語ID
	 */
	public void removePredicate(int predID);
	
	/**
	 * インデックスに存在する述語を保持するイテレータを返すメソッド.
	 * @return 述語を保持するイテレータ
	 */
	public Iterator<Integer> getXVXIterator();
	
	/**
	 * {@code ?s p ?o} を保持するイテレータを返すメソッド.
	 * @param predID : 述語の資源ID
	 * @return 主語と目的語の資源ID の組を保持するイテレータ
	 */
	public Iterator<IntPairEntry> getVPVIterator(int predID);
	
	/**
	 * インデックスにトリプルが存在するか判定するメソッド.
	 * @params s : 主語となる資源の資源ID
	 * @params p : 述語となる資源の資源ID
	 * @params o : 目的語となる資源の資源ID
	 * @return 存在すれば{@code true}, しなければ{@code false}
	 */
	public boolean hasSPO(int s, int p, int o);
	
	/**
	 * インデックスにトリプルが存在するか判定するメソッド.
	 * @return 存在すれば{@code true}, しなければ{@code false}
	 */
	public boolean hasVVV();
	
	/**
	 * インデックスに述語が存在するか判定するメソッド.
	 * @params predID : 述語となる資源の資源ID
	 * @return 存在すれば{@code true}, しなければ{@code false}
	 */
	public boolean hasVPV(int predID);
	
	/**
	 * インデックスが保持するトリプル数を返すメソッド.
	 * @return トリプルの数
	 */
	public int tripleSize();
	
	/**
	 * 指定した述語が保持する主語と目的語の組の数を返すメソッド.
	 * @params predID : 述語となる資源の資源ID
	 * @return　保持する組の数，存在しなければ0
	 */
	public int soSize(int predID);
	
	/**
	 * インデックスの長さを返すメソッド.
	 * @return インデックスの長さ
	 */
	public int length();

	/**
	 * {@code soSets}の長さを返すメソッド. </br>
	 * {@code soSets}の配列の長さは述語IDの最大値＋１の長さの為，
	 * 述語IDの最大値＋１の値を返す.
	 * @return 述語IDの最大値＋１
	 */
	public int predSize();
}
