package jp.velberix.frostore.triplesearcher;

/**
 * Steps through triples; the getters report the triple the last next moved to.
 */
public interface TripleSearcher<T> {
	public void next();

	public boolean hasNext();

	public T getSubject();

	public T getPredicate();

	public T getObject();
}
