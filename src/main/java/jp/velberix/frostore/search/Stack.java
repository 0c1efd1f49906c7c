/*
 * Depth-first container: new iterators go to the front, so the newest batch drains first.
 */
package jp.velberix.frostore.search;

import java.util.Iterator;

class Stack<T> extends Container<T>{

    public Stack(final Iterator<T> rootIt) {
        super(rootIt);
    }

    @Override
    public void in(final Iterator<T> e) {
        addFirst(e);
    }
}
