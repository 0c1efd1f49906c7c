/*
 * Breadth-first container: new iterators are appended, so older batches drain first.
 */
package jp.velberix.frostore.search;

import java.util.Iterator;

class Queue<T> extends Container<T>{

    public Queue(final Iterator<T> rootIt) {
        super(rootIt);
    }

    @Override
    public void in(final Iterator<T> e) {
        addLast(e);
    }

}
