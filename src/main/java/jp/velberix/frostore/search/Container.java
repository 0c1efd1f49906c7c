/*
 * Holds pending iterators in a list and hands out elements from the front one; subclasses decide
 * whether in() puts a new iterator at the front or at the back.
 */
package jp.velberix.frostore.search;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

abstract class Container<T>{
    private List<Iterator<T>> container;

    public Container(final Iterator<T> rootIt){
        if(!rootIt.hasNext()){
            container = Collections.EMPTY_LIST;
            return;
        }
        container = new LinkedList<>();
        container.add(rootIt);
    }

    public boolean isEmpty(){
        return container.isEmpty();
    }

    /**
     * コンテナ内に新たに便を追加。
     * @param e
     */
    public abstract void in(final Iterator<T> e);

    /**
     * コンテナ内の先頭の便のアイテムを取り、コンテナを更新。
     * @return
     */
    public T out(){
        // next() needs no check because the front iterator always has an element; exhausted
        // iterators are then dropped from the front so that stays true. out() requires a non-empty
        // container.
        final T current = container.get(0).next();
        while(!container.isEmpty()){
            if( !container.get(0).hasNext() ){
                container.remove(0);
            }else{
                break;
            }
        }
        return current;
    }

    protected void addFirst(final Iterator<T> e){
        // Exhausted iterators are never stored.
        if(!e.hasNext()){return;}

        container.add(0, e);
    }

    protected void addLast(final Iterator<T> e){
        if(!e.hasNext()){return;}

        container.add(e);
    }

    protected void clear(){
        container.clear();
    }

}
