/*
 * Joins several iterators into one that returns each one's elements in turn. nextLoop skips
 * exhausted or empty iterators after construction and after every next, so hasNext only has to ask
 * the current one.
 */
package jp.velberix.frostore.collection;

import java.util.Collections;
import java.util.Iterator;

public class SerialIterator<E> implements Iterator<E> {
  private final Iterator<Iterator<E>> iterators;
  private Iterator<E> nowit;
  
  public SerialIterator(Iterator<Iterator<E>> its) {
    iterators = its;
    if (iterators.hasNext()) {
      nowit = iterators.next();
      nextLoop();
    } else {
      nowit = Collections.emptyIterator();
    }
  }
  
  @Override
  public boolean hasNext() {
    return nowit.hasNext();
  }

  @Override
  public E next() {
    E e = nowit.next();
    nextLoop();
    return e;
  }
  
  private void nextLoop() {
    while (iterators.hasNext() && !nowit.hasNext()) {
      nowit = iterators.next();
    }
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

}
