/*
 * Two-way table between integer IDs and words, kept in two hash maps that add always updates
 * together.
 */
package jp.velberix.keyword;

import java.util.HashMap;
import java.util.Map;

public class KeywordImpl<T> implements Keyword<T> {
	private final Map<Integer, T> words = new HashMap<>();
	private final Map<T, Integer> ids = new HashMap<>();

	@Override
	public void add(int id, T word) {
		words.put(id, word);
		// Adding a used id with a new word replaces its forward entry, but the old word still maps
		// to that id.
		ids.put(word, id);
	}

	@Override
	public T get(int id) {
		return words.get(id);
	}

	@Override
	public int check(T word) {
		Integer id = ids.get(word);
		return id == null ? -1 : id;
	}
}
