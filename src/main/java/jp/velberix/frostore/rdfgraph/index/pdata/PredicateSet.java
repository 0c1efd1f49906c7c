package jp.velberix.frostore.rdfgraph.index.pdata;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.collection.IntPairEntry;
import jp.velberix.frostore.collection.IntPairHashSet;
import jp.velberix.frostore.collection.IntPairSet;

/**
 * 述語に着目し，主語と目的語が一対の構造を保持するクラス.
 *
 */
public class PredicateSet implements PredicateData {
	
	/** インデックスの本体. 述語IDの数を制限とした配列 */
	private IntPairSet[] soSets;
	
	/** トリプルの数 */
	private int tripleSize;
	
	/**
	 * コンストラクタ.
	 * @param predSize : 述語の種類数
	 */
	public PredicateSet(int predSize) {
		// Slots are indexed directly by predicate ID, so addTriple and removePredicate need p in
		// [0, predSize) and throw ArrayIndexOutOfBoundsException otherwise. The lookup methods go
		// through hasVPV and return false, 0 or empty instead.
		soSets = new IntPairSet[predSize];
		tripleSize = 0;
	}
	
	/**
	 * トリプルを追加するメソッド. </br>
	 * 主語と目的語を同時に一つの述語で管理する事を目的とする.
	 * @param s : 主語
	 * @param p : 述語
	 * @param o : 目的語
	 * @return 新しくインデックスに追加された場合はtrue.<br>
	 * 失敗，すでに存在する場合はfalse.
	 */
	@Override
	public boolean addTriple(int s, int p, int o) {
		if (soSets[p] == null) {
			// Sets are created lazily. A null slot is what marks a predicate as absent for hasVPV
			// and getXVXIterator.
			soSets[p] = new IntPairHashSet(1);
		}
		
		// A duplicate (s, o) returns false before tripleSize changes, so the count only grows for
		// pairs the set reports as new.
		if (!soSets[p].add(s, o)) {
			return false;
		}
		
		tripleSize += 1;
		return true;
	}
	
	/**
	 * 指定した述語のインデックスを削除するメソッド.<br>
	 * その述語に対するトリプルはすべて削除される.
	 * @param p : 属性の述語ID
	 */
	@Override
	public void removePredicate(int p) {	
		if (soSets[p] != null) {
			tripleSize -= soSets[p].size();
			soSets[p].clear();
		}
		// Clearing the slot to null makes hasVPV false for p and makes the predicate iterator skip
		// it.
		soSets[p] = null;
	}
	
	/**
	 * インデックスに存在する述語を保持するイテレータを返すメソッド.
	 * @return 述語を保持するイテレータ
	 */
	@Override
	public Iterator<Integer> getXVXIterator() {
		return new Iterator<Integer>() {
			private int index = 0;
			private int next = -1;
			{
				// Scans ahead to the first non-null slot. next == -1 means nothing is left, which
				// is all hasNext checks.
				while(index < soSets.length) {
					if(soSets[index] != null) {
						next = index++;
						break;
					}
					index++;
				}
			}
			@Override
			public boolean hasNext() {
				if(next != -1)
					return true;
				else
					return false;
			}


			@Override
			public Integer next() {
				// Hands out the slot found earlier, then scans ahead for the following one. index
				// already points past the returned slot.
				int current = next;
				next = -1;
				while(index < soSets.length) {
					if(soSets[index] != null) {
						next = index++;
						break;
					}
					index++;
				}
				return current;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * {@code ?s p ?o} を保持するイテレータを返すメソッド.
	 * @param p : 述語の資源ID
	 * @return 主語と目的語の資源ID の組を保持するイテレータ
	 */
	@Override
	public Iterator<IntPairEntry> getVPVIterator(int p) {
		if (!hasVPV(p)) {
			return Collections.emptyIterator();
		}
		return soSets[p].iterator();
	}
	
	/**
	 * インデックスにトリプルが存在するか判定するメソッド.
	 * @params s : 主語となる資源の資源ID
	 * @params p : 述語となる資源の資源ID
	 * @params o : 目的語となる資源の資源ID
	 * @return 存在すれば{@code true}, しなければ{@code false}
	 */
	@Override
	public boolean hasSPO(int s, int p, int o) {
		if (!hasVPV(p)) {
			return false;
		}
		return soSets[p].contains(s, o);
	}
	
	/**
	 * インデックスにトリプルが存在するか判定するメソッド.
	 * @return 存在すれば{@code true}, しなければ{@code false}
	 */
	@Override
	public boolean hasVVV() {
		if (tripleSize != 0) {
			return true;
		}
		return false;
	}

	/**
	 * インデックスに述語が存在するか判定するメソッド.
	 * @params p : 述語となる資源の資源ID
	 * @return 存在すれば{@code true}, しなければ{@code false}
	 */
	@Override
	public boolean hasVPV(int p) {
		if (p < 0) {
			return false;
		} else if (soSets.length <= p) {
			return false;
		} else if (soSets[p] != null) {
			return true;
		}
		return false;
	}

	/**
	 * インデックスが保持するトリプル数を返すメソッド.
	 * @return トリプルの数
	 */
	@Override
	public int tripleSize() {
		return tripleSize;
	}

	/**
	 * {@code soSets}の長さを返すメソッド. </br>
	 * {@code soSets}の配列の長さは述語IDの最大値＋１の長さの為，
	 * 述語IDの最大値＋１の値を返す.
	 * @return 述語IDの最大値＋１
	 */
	@Override
	public int predSize() {
		return soSets.length;
	}

	/**
	 * 指定した述語が保持する主語と目的語の組の数を返すメソッド.
	 * @params p : 述語となる資源の資源ID
	 * @return　保持する組の数，存在しなければ0
	 */
	@Override
	public int soSize(int p) {
		if (!hasVPV(p)) {
			return 0;
		}
		return soSets[p].size();
	}

	/**
	 * インデックスの長さを返すメソッド.
	 * @return インデックスの長さ
	 */
	@Override
	public int length() {
		int len = 0;
		for (int i = 0; i < soSets.length; i++) {
			if (soSets[i] != null) {
				// Adds a fixed 4 + 24 for each present predicate on top of the set's own length.
				// For example, two sets of length 100 give 2 * (100 + 28) = 256.
				len += soSets[i].length() + 4 + 24;
			}
		}
		return len;
	}
}
