/*
 * Keeps a set of distinct (first, second) pairs in a power-of-two table of chained buckets. add
 * refuses a pair that contains already finds, then pushes a new entry onto the head of its
 * bucket's chain. Once size passes the threshold, add doubles the table, and resize moves every
 * entry into the new array through transfer. Each entry caches its mixed hash, so rehashing reuses
 * it instead of asking the elements again. The iterator walks the entries array in index order,
 * follows each chain before moving on, and does not support remove.
 */
package jp.velberix.frostore.collection;

import java.util.Iterator;

/**
 * Collection
 * Pair型のHashSetの代替
 * 重複を許さない
 *
 */
public class PairHashSet<E1, E2> implements PairSet<E1, E2> {
  /**
   * index is the next table slot to scan. next is the entry the following call will return; it is
   * found ahead of time, so hasNext only checks it for null.
   */
  private class PairEntryIterator implements Iterator <PairEntry <E1, E2>> {
    int index;
    PairEntryImpl next;
    PairEntryImpl current = null;
    
    @Override
    public boolean hasNext() {
      if (next != null) {
        return true;
      }
      return false;
    }
    @Override
    public PairEntry next() {
      current = next;
      // 次の要素がなければ、テーブルが終わるまで次の要素を探す
      next = searchNext();
      return current;
    }
    /**
     * Scans from slot 0 to the first non-empty slot and leaves index one past it. On an empty
     * table the scan runs off the end, and the caught ArrayIndexOutOfBoundsException ends the
     * iterator by setting next to null.
     */
    PairEntryIterator() {
      index = 0;
      // テーブルが終わるまで最初の要素を探す
      try {
        while (true) {
          if (entries[index] != null) {
            next = entries[index++];
            return;
          }
          index++;
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        next = null;
        return;
      }
    }
    
    /**
     * Follows current's chain first. Only when that chain ends does it resume the slot scan at
     * index, which already points past current's bucket. It returns null once the scan passes the
     * last slot.
     */
    private PairEntryImpl searchNext() {
      if (current.getNext() != null) {
        return current.getNext();
      }
      try {
        while (true) {
          if (entries[index] != null) {
            return entries[index++];
          }
          index++;
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        return null;
      }
    }
    
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
  
  private int size;    //データ数
  private int threshold;  //閾値
  /**
   * threshold is capacity times loadFactor and is recomputed on every resize.
   */
  private float loadFactor;  //この負荷をオーバーすると再ハッシュ
  /**
   * Largest table length; at this length resize stops growing the table.
   */
  private static final int MAXIMUM_CAPACITY = 1 << 30;
  
  /**
   * Bucket heads, indexed by indexFor. The length is always a power of two, because the
   * constructor rounds up and resize doubles, so the mask in indexFor covers every slot.
   */
  PairEntryImpl[] entries;
  
  public PairHashSet() {
    // 初期設定のテーブルサイズは16
    this(16);
  }
  
  public PairHashSet(int initialCapacity) {
    this(initialCapacity, 0.75f);
  }
  
  /**
   * Rounds initialCapacity up to a power of two: 10 gives 16 and 0 gives 1. With 16 slots and the
   * default 0.75 the threshold is (int)(16 * 0.75) = 12, so the 13th add doubles the table to 32.
   */
  public PairHashSet(int initialCapacity, float loadFactor) {
    if (initialCapacity < 0)
      throw new IllegalArgumentException("Illegal initial capacity: " + initialCapacity);
    if (initialCapacity > MAXIMUM_CAPACITY)
      initialCapacity = MAXIMUM_CAPACITY;
    if (loadFactor <= 0 || Float.isNaN(loadFactor))
      throw new IllegalArgumentException("Illegal load factor: " + loadFactor);
    
    //initialCapacity以上の最小の２べき乗を見つける
    int capacity = 1;
    while (capacity < initialCapacity)
      capacity <<= 1;
    
    this.loadFactor = loadFactor;
    this.threshold = (int)(capacity * loadFactor);
    entries = new PairEntryImpl[capacity];
  }
  
  /**
   * ハッシュ値からテーブルのインデックスを計算
   * @param h
   * @param length
   */
  private static int indexFor(int h, int length) {
    // Keeps only the low bits of h. For length 16 this is h & 15, so a hash of 37 lands in slot 5.
    return h & (length - 1);
  }
  
  /**
   * 2つのデータのハッシュ値からハッシュを計算
   */
  private static int hash(int h1, int h2) {
    // Combines both hashes as h1 * 31 + h2, then folds high bits downward so that indexFor, which
    // keeps only low bits, still sees them. Example: h1 = 1, h2 = 2 gives 33, and the last line
    // turns it into 33 ^ (33 >>> 4) = 33 ^ 2 = 35.
    int h = h1 * 31 + h2;
    h ^= (h >>> 20) ^ (h >>> 12);
    return h ^ (h >>> 7) ^ (h >>> 4);
  }
  
  @Override
  public int size() {
    return size;
  }
  
  /**
   * PairEntryを追加する
   * 既存のものは追加しない
   * @param e1
   * @param e2
   */
  @Override
  public boolean add(E1 e1, E2 e2) {
    // Adding an equal pair a second time leaves the set unchanged and returns false.
    if (contains(e1, e2))
      return false;
    
    PairEntryImpl entry = new PairEntryImpl<E1, E2>(e1, e2);
    int i = indexFor(entry.hashCode(), entries.length);
    // New entries become the chain head, so within one bucket the iterator returns later additions
    // first.
    entry.setNext(entries[i]);
    entries[i] = entry;
    size++;
    // Checked after the insert, so the table grows as soon as size first exceeds threshold.
    if (threshold < size) {
      resize(2 * entries.length);
    }
    return true;
  }
  
  /**
   * テーブルを新しくする
   * @param newCapacity
   */
  private void resize(int newCapacity) {
    PairEntryImpl[] oldEntries = entries;
    int oldCapacity = oldEntries.length;
    // At the maximum length the table stays as it is, and raising the threshold keeps later adds
    // from calling resize again.
    if (oldCapacity == MAXIMUM_CAPACITY) {
      threshold = Integer.MAX_VALUE;
      return;
    }
    
    PairEntryImpl[] newTable = new PairEntryImpl[newCapacity];
    // transfer reads the current entries field, so it has to run before entries is replaced.
    transfer(newTable);
    entries = newTable;
    threshold = (int)(newCapacity * loadFactor);
  }
  /**
   * 要素を全て削除する
   */
  @Override
  public void clear() {
    // Nulls every slot until the index runs off the end; the caught exception is the loop's exit,
    // and size is reset there. The table keeps its current length.
    int i = 0;
    try {
      while (true) {
        entries[i++] = null;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      size = 0;
    }
  }
  
  /**
   * テーブルをリサイズするために
   * 新しいテーブルへ要素を移す
   * @param newEntries
   */
  private void transfer(PairEntryImpl[] newEntries) {
    PairEntryImpl[] src = entries;
    int newCapacity = newEntries.length;
    for (int j = 0; j < src.length; j++) {
      PairEntryImpl e = src[j];
      if (e != null) {
        // Each old bucket is emptied as it is moved. Every entry is re-indexed by its cached hash
        // against the new length and pushed onto the head of its new chain, so chain order can
        // reverse.
        src[j] = null;
        do {
          PairEntryImpl next = e.getNext();
          int i = indexFor(e.hashCode(), newCapacity);
          e.setNext(newEntries[i]);
          newEntries[i] = e;
          e = next;
        } while (e != null);
      }
    }
  }
  
  /**
   * 2つのObjectの組みのPairEntryImplがあるか探す
   * @param e1
   * @param e2
   * @return
   */
  private PairEntryImpl searchEntry(Object e1, Object e2) {
    // Recomputes the pair hash from the arguments exactly as the entry constructor does, so an
    // equal pair maps to the same slot. It then walks that chain, comparing both elements with
    // equals.
    int i = indexFor(hash(e1.hashCode(), e2.hashCode()), entries.length);
    PairEntryImpl entry = entries[i];
    
    while (true) {
      if (entry == null)
        return null;
      if (entry.getDataFirst().equals(e1) && entry.getDataSecond().equals(e2))
        break;
      entry = entry.getNext();
    }
    return entry;
  }
  
  /**
   * この2つのオブジェクトの組みが既に存在するかどうか
   * @param e1
   * @param e2
   * @return
   */
  @Override
  public boolean contains(Object e1, Object e2) {
    if (searchEntry(e1, e2) != null)
      return true;
    return false;
  }
  
  /**
   * イテレータを返す
   */
  @Override
  public Iterator<PairEntry<E1, E2>> iterator() {
    return new PairEntryIterator();
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The pairs' hashes are summed, so neither the order of adding nor the capacity changes it.
    int sum = 0;
    for (Iterator<PairEntry<E1, E2>> it = iterator(); it.hasNext();) {
      sum += it.next().hashCode();
    }
    result = prime * result + sum;
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    PairHashSet<?, ?> other = (PairHashSet<?, ?>) obj;
    // Equal when both hold the same pairs, whatever their buckets and chains.
    if (size != other.size)
      return false;
    // add never stores duplicate pairs, so with equal sizes, finding each of other's pairs here is
    // enough for equality.
    for (Iterator<? extends PairEntry<?, ?>> it = other.iterator(); it.hasNext();) {
      PairEntry<?, ?> e = it.next();
      if (!contains(e.getDataFirst(), e.getDataSecond()))
        return false;
    }
    return true;
  }
  
  //内部クラス
  private static class PairEntryImpl<E1, E2> implements PairEntry<E1, E2> {
    final private E1 e1;
    final private E2 e2;
    /**
     * Next entry in the same bucket chain, or null at the chain's end.
     */
    PairEntryImpl next;
    /**
     * Result of PairHashSet.hash over both elements, computed once; add and transfer index buckets
     * by it.
     */
    int hash;
    
    public PairEntryImpl(E1 e1, E2 e2) {
      this.e1 = e1;
      this.e2 = e2;
      this.hash = PairHashSet.hash(e1.hashCode(), e2.hashCode());
    }
    
    @Override
    public E1 getDataFirst() {
      return e1;
    }
    @Override
    public E2 getDataSecond() {
      return e2;
    }
    public void setNext(PairEntryImpl next) {
      this.next = next;
    }
    public PairEntryImpl getNext() {
      return next;
    }
    

    @Override
    public int hashCode() {
      return hash;
    }
    
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      PairEntryImpl other = (PairEntryImpl) obj;
      // Two entries are equal when both elements are equal, with two nulls counting as equal; the
      // cached hash is not compared.
      if (e1 == null) {
        if (other.e1 != null)
          return false;
      } else if (!e1.equals(other.e1))
        return false;
      if (e2 == null) {
        if (other.e2 != null)
          return false;
      } else if (!e2.equals(other.e2))
        return false;
      return true;
    }
  }

}
