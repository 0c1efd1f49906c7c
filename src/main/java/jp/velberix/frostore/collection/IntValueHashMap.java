/*
 * Chained hash map from object keys to primitive int values, laid out like IntPairHashSet:
 * power-of-two buckets, head insertion, doubling past threshold. Lookup, insertion and removal all
 * find the bucket from hash(key.hashCode()), which matches Entry.hashCode(), so nodes stay
 * findable after transfer. Iterators walk buckets in order, and the entry iterator can remove the
 * last returned entry. Keys must be non-null, since key.hashCode() is called on them.
 */
package jp.velberix.frostore.collection;

import java.util.Iterator;

public class IntValueHashMap<K> implements IntValueMap<K>{
	private static final int MAXIMUM_CAPACITY = 1 << 30;
	private float loadFactor;
	private int threshold;
	private int size;
	private Entry[] entries;
	/**
	 * Map node; hash stores the key's raw hashCode, and hashCode() applies the spreading mix to it
	 * on each call.
	 */
	public static class Entry<K> implements IntValueEntry<K>{
		private final K key;
		private int value;
		private final int hash;
		Entry next;
	    public Entry(K key, int value){
			this.key = key;
			this.value = value;
			hash = key.hashCode();
		}
		@Override
		public K getKey(){
			return key;
		}
		@Override
		public int getValue(){
			return value;
		}
		public void setValue(int v){
			value = v;
		}
		public void setNext(Entry n){
			next = n;
		}
		public Entry getNext(){
			return next;
		}
		@Override
		public int hashCode(){
			return hash(hash);
		}
		/**
		 * Compares keys only, so two entries with different values for the same key are equal.
		 */
		@SuppressWarnings("rawtypes")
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
			Entry other = (Entry) obj;
			if (key == null) {
				if (other.key != null) {
					return false;
				}
			} else if (!key.equals(other.key)) {
				return false;
			}
			return true;
		}
	}
	/**
	 * Uses the same bucket walk as the pair-set iterator, with an exception marking the end of the
	 * table.
	 */
	private class EntryIterator implements Iterator<IntValueEntry<K>>{
		EntryIterator(){
			current = null;
			index = 0;
			try {
	    		while(entries[index] == null){
	    			index++;
	    		}
	    		next = entries[index++];
			} catch (ArrayIndexOutOfBoundsException e) {
				next = null;
				return;
			}
		}
		int index;
		Entry<K> next;
		Entry<K> current = null;
		@Override
		public boolean hasNext() {
			if(next != null){
				return true;
			}else{
				return false;
			}
		}
		@Override
		public IntValueEntry<K> next() {
			current = next;
			next = searchNext();
			return current;
		}
		private Entry<K> searchNext(){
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
			// Removes the last returned entry by key; current is cleared so a second remove
			// without an intervening next() throws IllegalStateException. The lookahead is already
			// held in next, so iteration carries on.
			if (current == null)
                throw new IllegalStateException();
			K k = current.key;
            current = null;
            removeEntryForKey(k);
		}
	}
	public IntValueHashMap(){
		this(16);
	}
	public IntValueHashMap(final int initialCapacity){
		this(initialCapacity, 0.75f);
	}
	public IntValueHashMap(final int initialCapacity, final float loadFactor){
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
        entries = new Entry[capacity];
	}
	private static int indexFor(int h, int length){
		return h&(length-1);
	}
	private static int hash(int h1){
		int h = h1;
		h ^= (h >>> 20) ^ (h >>> 12);
		return h ^ (h >>> 7) ^ (h >>> 4);
	}
	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean put(final K key, final int value) {
		// Overwrites the value of an existing key without changing size. Both branches return
		// true.
		Entry entry = searchEntry(key);
		if(entry != null){
			entry.setValue(value);
			return true;
		}
		entry = new Entry(key,value);
		final int i = indexFor(entry.hashCode(), entries.length);
		entry.setNext(entries[i]);
		entries[i] = entry;
		size++;
		if (threshold < size) {
			resize(2 * entries.length);
        }
		return true;
	}
	@Override
	public int get(final K key){
		Entry e = searchEntry(key);
		if(e == null){
			return -1;
		}
		return e.getValue();
	}
	@Override
	public IntValueEntry<K> remove(final K key){
		return removeEntryForKey(key);
	}
	private IntValueEntry<K> removeEntryForKey(final K key){
		// Head and mid-chain matches are unlinked differently: a head match replaces the bucket
		// slot, any other match splices prev past the node.
		int i = indexFor(hash(key.hashCode()), entries.length);
		if(entries[i] == null){
			return null;
		}
		if(entries[i].getKey().equals(key)){
			Entry e = entries[i];
			entries[i] = e.getNext();
			size--;
			return e;
		}
		Entry prev = entries[i];
		for(Entry entry = entries[i].getNext(); entry != null; entry = entry.getNext()){
			if(entry.getKey().equals(key)){
				prev.setNext(entry.getNext());
				size--;
				return entry;
			}
			prev = entry;
		}
		return null;
	}

	
	private void resize(int newCapacity){
		Entry[] oldEntries = entries;
		int oldCapacity = oldEntries.length;
		// At the cap, growth stops for good by raising threshold to Integer.MAX_VALUE.
		if (oldCapacity == MAXIMUM_CAPACITY) {
            threshold = Integer.MAX_VALUE;
            return;
        }
		Entry[] newTable = new Entry[newCapacity];
		transfer(newTable);
		entries = newTable;
		threshold = (int)(newCapacity * loadFactor);
        
	}
	@Override
	public void clear() {
		try {
			// Runs off the end of the array to stop; the table keeps its length.
			for(int i = 0; true; i++){
				entries[i] = null;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			size = 0;
		}
	}

	private void transfer(Entry[] newEntries){
		Entry[] src = entries;
        int newCapacity = newEntries.length;
        for (int j = 0; j < src.length; j++) {
            Entry e = src[j];
            if (e != null) {
                src[j] = null;
                // Relinks the existing nodes instead of copying them, reversing each chain that
                // stays together.
                do {
                	Entry next = e.getNext();
                	int i = indexFor(e.hashCode(), newCapacity);
                    e.setNext(newEntries[i]);
                    newEntries[i] = e;
                    e = next;
                } while (e != null);
            }
        }
	}
	private Entry searchEntry(final K key){
		// Spreads the key's hash exactly as Entry.hashCode() does, so it finds the bucket chosen
		// by put and transfer.
		final int i = indexFor(hash(key.hashCode()), entries.length);
		for(Entry entry = entries[i]; entry != null; entry = entry.getNext()){
			if(entry.getKey().equals(key)){
				return entry;
			}
		}
		return null;
	}
	@Override
	public boolean containsKey(final K key) {
		if(searchEntry(key) != null){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public Iterator<IntValueEntry<K>> entryIterator() {
		return new EntryIterator();
	}
	@Override
	public Iterator<K> keyIterator() {
		// Key-only view backed by a fresh entry iterator; remove passes through and deletes from
		// the map.
		return new Iterator<K>() {
			Iterator<IntValueEntry<K>> entryIt;
			{
				entryIt = entryIterator();
			}
			@Override
			public boolean hasNext() {
				return entryIt.hasNext();
			}

			@Override
			public K next() {
				return entryIt.next().getKey();
			}

			@Override
			public void remove() {
				entryIt.remove();
			}
			
		};
	}
	@Override
	public int hashCode(){
		final int prime = 31;
        int result = 1;
        // Each key's hash with its value, summed, so neither the order of putting nor the capacity
        // changes it.
        int sum = 0;
        for (Iterator<IntValueEntry<K>> it = entryIterator(); it.hasNext();) {
        	IntValueEntry<K> e = it.next();
        	// Mixing each key's hash with its value by XOR makes a changed value alter the sum;
        	// for example key hash 5 with value 3 adds 6.
        	sum += e.getKey().hashCode() ^ e.getValue();
        }
        result = prime * result + sum;
        return result;
	}
	@SuppressWarnings("rawtypes")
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
		IntValueHashMap other = (IntValueHashMap) obj;
		// Equal when both map the same keys to the same values, whatever their buckets and chains.
		if (size != other.size) {
			return false;
		}
		for (Iterator<IntValueEntry<K>> it = entryIterator(); it.hasNext();) {
			IntValueEntry<K> e = it.next();
			// The containsKey check comes first because get returns -1 for a missing key, which
			// could otherwise match a stored -1.
			if (!other.containsKey(e.getKey()) || other.get(e.getKey()) != e.getValue()) {
				return false;
			}
		}
		return true;
    }
	@Override
	public int length() {
		// Weights each slot at 4 and each entry at 24, as IntPairHashSet does.
		return entries.length*4 + size*24;
	}
}
