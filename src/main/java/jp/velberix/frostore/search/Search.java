/*
 * Turns a root iterator and an Expander into a lazy traversal. bfs uses a Queue and dfs uses a
 * Stack. SearchIterator draws elements from that container and pushes each discovered element's
 * expansion back into it.
 */
package jp.velberix.frostore.search;

import java.util.Iterator;

import jp.velberix.frostore.collection.AbstractUniqueIterator;

public class Search{
    public static <T> Iterator<T> bfs(
            final Iterator<T> rootIt, final Expander<T> expander){
        return invoke(new Queue<T>(rootIt), expander);
    }

    public static <T> Iterator<T> dfs(
            final Iterator<T> rootIt, final Expander<T> expander){
        return invoke(new Stack<T>(rootIt), expander);
    }

    private static <T> Iterator<T> invoke(
            final Container<T> open, final Expander<T> expander){
        return new SearchIterator<T>(open, expander);
    }

    private static class SearchIterator<T> extends AbstractUniqueIterator<T>{
        private Container<T> open;
        private Expander<T> expander;

        public SearchIterator(final Container<T> open, final Expander<T> expander) {
            this.open = open;
            this.expander = expander;

            init();
        }

        @Override
        protected T searchNext() {
            // Returns null once no iterator remains; otherwise out() has an element to give.
            if(open.isEmpty()){
                return null;
            }

            return open.out();
        }

        @Override
        protected void discover(final T next) {
            // Children are added after the base class handles next. A Stack visits them before the
            // remaining siblings, and a Queue visits them after.
            super.discover(next);

            open.in(expander.expand(next));
        }

    }

}
