/*
 * Immutable int pair whose hash is computed once in the constructor and then returned by hashCode,
 * so it can serve as a key in standard hash collections. Two instances are equal only if they are
 * the same class and both values match.
 */
package jp.velberix.frostore.collection;

public class IntPairEntryImpl implements IntPairEntry{
	private final int e1;
	private final int e2;
	int hash;
	public IntPairEntryImpl(final int e1, final int e2){
		this.e1 = e1;
		this.e2 = e2;
		hash = hash(e1,e2);
	}
	@Override
	public int getDataFirst() {
		return e1;
	}

	@Override
	public int getDataSecond() {
		return e2;
	}
	@Override
	public int hashCode(){
		return hash;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IntPairEntryImpl other = (IntPairEntryImpl) obj;
		if (e1 != other.e1) {
			return false;
		}
		if (e2 != other.e2) {
			return false;
		}
		return true;
	}
	/**
	 * Folds the pair into one int, then spreads high bits downward. For example (1,2) gives 33;
	 * 33>>>4 is 2, so the result is 33^2 = 35.
	 */
	private int hash(int h1, int h2){
		int h = h1*31 + h2;
		h ^= (h >>> 20) ^ (h >>> 12);
		return h ^ (h >>> 7) ^ (h >>> 4);
	}
}
