/*
 * Singleton placeholder resource that is never a variable, reports 0 for its subject, predicate
 * and object IDs, and prints as an empty string.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import jp.velberix.frostore.term.Resource;

public class EmptyResource implements Resource {

	private static EmptyResource instance = null;
	/**
	 * Created lazily on the first call; later calls return the same object.
	 */
	public static EmptyResource getInstance(){
		if(instance == null){
			instance = new EmptyResource();
		}
		return instance;
	}
	private EmptyResource() {

	}

	@Override
	public boolean isVariable() {
		return false;
	}

	@Override
	public int getSubjectID() {
		return 0;
	}

	@Override
	public int getPredicateID() {
		return 0;
	}

	@Override
	public int getObjectID() {
		return 0;
	}
	@Override
	public String toString(){
		return "";
	}
}
