package jp.velberix.frostore.collection;

import java.util.Iterator;

public interface PairSet <E1, E2> {
  public int size();
  
  /**
   * 要素が既にあるなら追加せずfalseを返し、
   * 要素がないなら追加して、trueを返す
   * @param e1
   * @param e2
   * @return
   */
  public boolean add(E1 e1, E2 e2);
  
  public void clear();
  
  /**
   * just search the pair
   * @param e1
   * @param e2
   * @return
   */
  public boolean contains(Object e1, Object e2);
  
  public Iterator<PairEntry<E1, E2>> iterator();

}
