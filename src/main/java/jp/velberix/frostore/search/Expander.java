package jp.velberix.frostore.search;

import java.util.Iterator;

/**
 * DAG(有限深さグラフ)を前提とする原始再帰的関数
 */
public interface Expander<T>{
    /**
     * 末端な場合は空の便を返す
     * @param e
     */
    public Iterator<T> expand(final T e);
}
