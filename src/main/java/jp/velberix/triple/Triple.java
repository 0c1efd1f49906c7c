/*
 * Three values of one type T, also iterable over T.
 */
package jp.velberix.triple;

public interface Triple<T> extends Iterable<T> {

    T getSubject();
    T getPredicate();
    T getObject();

    public boolean equals(Object obj);
    public int hashCode();

}
