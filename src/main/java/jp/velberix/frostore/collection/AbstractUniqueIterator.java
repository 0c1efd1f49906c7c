/*
 * Base for iterators that never yield the same value twice. A subclass supplies candidates through
 * searchNext, and next() keeps one value of lookahead in next, dropping each candidate already
 * recorded in the closed set. A null from searchNext ends iteration, so null can never be returned
 * as an element.
 */
package jp.velberix.frostore.collection;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractUniqueIterator<T> implements Iterator<T>{
	T next;
	private Set<T> closed = new HashSet<T>();
	protected AbstractUniqueIterator(){
		//next() should be called in constructor of inherited class.
	}
	/**
	 * Primes the lookahead by calling next() once and discarding its null result; until this runs
	 * hasNext() reports false.
	 */
	protected void init(){
		next();
	}
	@Override
	public boolean hasNext(){
		if(next != null){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public T next(){
		T current = next;
		next = searchNext();
		// Skips candidates seen before, so each distinct value comes out once even when searchNext
		// produces it repeatedly.
		while(next != null && closed.contains(next)){
			next = searchNext();
		}
		if(next != null){
			discover(next);
		}else{
			// Once the lookahead runs dry the seen-set is dropped, releasing its memory.
			closed = null;
		}
		return current; 
	}
	protected abstract T searchNext();
	@Override
	public void remove(){
		throw new UnsupportedOperationException();
	}
	/**
	 * Records a value as seen the moment it becomes the lookahead, before the caller receives it.
	 */
	protected void discover(final T next){
		closed.add(next);
	}
}
