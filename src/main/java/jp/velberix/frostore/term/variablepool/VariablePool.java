/*
 * Interns variables by name: createOrGet returns the existing Variable for a name or makes one
 * whose ID is the pool size at that moment, so IDs run 0, 1, 2 in first-seen order and a repeated
 * name gives back the same object. get returns null for a name not yet created, and contains
 * reports whether one exists.
 */
package jp.velberix.frostore.term.variablepool;

import java.util.HashMap;
import java.util.Map;

import jp.velberix.frostore.term.Variable;

/**
 * One Variable object per name, numbered 0, 1, 2 ... in order of creation.
 */
public class VariablePool {
	private final Map<String, Variable> pool = new HashMap<>();

	public boolean contains(String name) {
		return pool.containsKey(name);
	}

	public Variable createOrGet(String name) {
		// The size is read before the new entry is added: createOrGet("x") gets 0, "y" gets 1, and
		// "x" again returns the first object with ID 0.
		return pool.computeIfAbsent(name, n -> new VariableImpl(n, pool.size()));
	}

	public Variable get(String name) {
		return pool.get(name);
	}

	/**
	 * Private, so these objects come only from a pool; equals is not overridden, so two pools give
	 * distinct objects for the same name.
	 */
	private static class VariableImpl implements Variable {
		private final String name;
		private final int id;

		private VariableImpl(String name, int id) {
			this.name = name;
			this.id = id;
		}

		@Override
		public boolean isVariable() {
			return true;
		}

		@Override
		public int getVariableID() {
			return id;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
