/*
 * Hash set of int pairs built as chained buckets in a power-of-two array. add looks the pair up
 * first, then pushes a new node onto the head of its bucket and doubles the table once size
 * exceeds threshold. resize moves every node through transfer. The iterator walks buckets in index
 * order and follows each chain; it reads entries live, so it sees the current table.
 */
package jp.velberix.frostore.collection;

import java.util.Iterator;

public class IntPairHashSet implements IntPairSet{
	/**
	 * Largest table length; once it is reached the table stops growing.
	 */
	private static final int MAXIMUM_CAPACITY = 1 << 30;
	private float loadFactor;
	private int threshold;
	private int size;
	/**
	 * Bucket heads; each slot holds a singly linked chain through next, or null when empty.
	 */
	PairEntryImpl[] entries;
	
	/**
	 * Chain node holding one pair, its precomputed hash and its link to the next node in the same
	 * bucket.
	 */
	private static class PairEntryImpl implements IntPairEntry{
		private final int e1;
		private final int e2;
		PairEntryImpl next;
		int hash;
	    public PairEntryImpl(final int e1, final int e2){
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

		public void setNext(PairEntryImpl n){
			next = n;
		}

		public PairEntryImpl getNext(){
			return next;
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
			PairEntryImpl other = (PairEntryImpl) obj;
			if (e1 != other.e1) {
				return false;
			}
			if (e2 != other.e2) {
				return false;
			}
			return true;
		}
	}
	/**
	 * Finds the end of the table by running index past the array and catching the out-of-bounds
	 * exception, rather than comparing against the array length.
	 */
	private class PairEntryIterator implements Iterator<IntPairEntry>{
		PairEntryIterator(){
			current = null;
			index = 0;
			try {
	    		while(entries[index] == null){
	    			index++;
	    		}
	    		// index is left one past the bucket just taken, so searchNext resumes scanning
	    		// from there.
	    		next = entries[index++];
			} catch (ArrayIndexOutOfBoundsException e) {
				next = null;
				return;
			}
		}
		int index;
		PairEntryImpl next;
		PairEntryImpl current = null;
		@Override
		public boolean hasNext() {
			if(next != null){
				return true;
			}else{
				return false;
			}
		}
		@Override
		public IntPairEntry next() {
			current = next;
			next = searchNext();
			return current;
		}
		private PairEntryImpl searchNext(){
			// Finishes the current chain before moving on to the next non-empty bucket.
			if(current.getNext() != null){
				return current.getNext();
			}else{
				try {
		    		while(entries[index] == null){
		    			index++;
		    		}
		    		return entries[index++];
				} catch (ArrayIndexOutOfBoundsException e) {
					return null;
				}
			}
		}
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	public IntPairHashSet(){
		this(16);
	}
	public IntPairHashSet(final int initialCapacity){
		this(initialCapacity, 0.75f);
	}
	public IntPairHashSet(final int initialCapacity, final float loadFactor){
		if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal initial capacity: " + initialCapacity);
		int requested = initialCapacity;
        if (requested > MAXIMUM_CAPACITY)
            requested = MAXIMUM_CAPACITY;
        if (loadFactor <= 0 || Float.isNaN(loadFactor))
            throw new IllegalArgumentException("Illegal load factor: " + loadFactor);

        // Find a power of 2 >= initialCapacity
        int capacity = 1;
        while (capacity < requested)
        	capacity <<= 1;
        this.loadFactor = loadFactor;
        threshold = (int)(capacity * loadFactor);
        entries = new PairEntryImpl[capacity];
	}
	private static int indexFor(int h, int length){
		// Valid only because the length is a power of two: the mask keeps the low bits, so a hash
		// of 35 in a 16-slot table lands in bucket 3.
		return h&(length-1);
	}
	private static int hash(int h1, int h2){
		int h = h1*31 + h2;
		h ^= (h >>> 20) ^ (h >>> 12);
		return h ^ (h >>> 7) ^ (h >>> 4);
	}
	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean add(final int e1, final int e2) {
		// Duplicates are refused and leave size unchanged, which keeps size equal to the number of
		// distinct pairs.
		if(contains(e1,e2)){
			return false;
		}
		PairEntryImpl entry = new PairEntryImpl(e1,e2);
		final int i = indexFor(entry.hashCode(), entries.length);
		entry.setNext(entries[i]);
		entries[i] = entry;
		size++;
		// Growth follows insertion: with threshold 12, the 13th pair doubles 16 slots to 32 and
		// raises threshold to 24.
		if (threshold < size) {
			resize(2 * entries.length);
        }
		return true;
	}
	private void resize(int newCapacity){
		PairEntryImpl[] oldEntries = entries;
		int oldCapacity = oldEntries.length;
		// At the size cap the threshold becomes Integer.MAX_VALUE, so later adds never retry
		// growth and the chains just get longer.
		if (oldCapacity == MAXIMUM_CAPACITY) {
            threshold = Integer.MAX_VALUE;
            return;
        }
		PairEntryImpl[] newTable = new PairEntryImpl[newCapacity];
		transfer(newTable);
		entries = newTable;
		threshold = (int)(newCapacity * loadFactor);
	}
	@Override
	public void clear() {
		try {
			// Nulls every slot until the index runs off the end; capacity is kept and only size is
			// reset.
			for(int i = 0; true; i++){
				entries[i] = null;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			size = 0;
		}
	}

	private void transfer(PairEntryImpl[] newEntries){
		PairEntryImpl[] src = entries;
        int newCapacity = newEntries.length;
        for (int j = 0; j < src.length; j++) {
        	PairEntryImpl e = src[j];
            if (e != null) {
                src[j] = null;
                // Each node is pushed onto its new bucket's head, so a chain that stays together
                // comes out in reverse order. Old slots are nulled as they are emptied.
                do {
                	PairEntryImpl next = e.getNext();
                	int i = indexFor(e.hashCode(), newCapacity);
                    e.setNext(newEntries[i]);
                    newEntries[i] = e;
                    e = next;
                } while (e != null);
            }
        }
	}
	private PairEntryImpl searchEntry(final int e1, final int e2){
		// Must use the same hash and indexFor as add, or lookups would search the wrong bucket.
		final int i = indexFor(hash(e1,e2), entries.length);
		for(PairEntryImpl entry = entries[i]; entry != null; entry = entry.getNext()){
			if(entry.getDataFirst() == e1 && entry.getDataSecond() == e2){
				return entry;
			}
		}
		return null;
	}
	@Override
	public boolean contains(final int e1, final int e2) {
		if(searchEntry(e1,e2) != null){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public Iterator<IntPairEntry> iterator() {
		return new PairEntryIterator();
	}
	@Override
	public int hashCode(){
		final int prime = 31;
        int result = 1;
        // The pairs' hashes are summed, so neither the order of adding nor the capacity changes it.
        int sum = 0;
        for (Iterator<IntPairEntry> it = iterator(); it.hasNext();) {
        	sum += it.next().hashCode();
        }
        // The result is 31 plus the sum of all pair hashes, so two sets with equal contents hash
        // alike.
        result = prime * result + sum;
        return result;
	}
	@Override
    public boolean equals(Object obj){
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IntPairHashSet other = (IntPairHashSet) obj;
		// Equal when both hold the same pairs, whatever their buckets and chains.
		if (size != other.size) {
			return false;
		}
		for (Iterator<IntPairEntry> it = other.iterator(); it.hasNext();) {
			IntPairEntry e = it.next();
			if (!contains(e.getDataFirst(), e.getDataSecond())) {
				return false;
			}
		}
		return true;
    }
	@Override
	public int length() {
		// A size figure weighting 4 per slot and 24 per pair; 16 slots with 3 pairs gives 64+72 =
		// 136.
		return entries.length*4 + size*24;
	}
}
