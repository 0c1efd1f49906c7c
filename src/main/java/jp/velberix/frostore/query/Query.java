/*
 * Contract for running a query against an Ontology to produce a QueryResult.
 */
package jp.velberix.frostore.query;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.store.QueryResult;

public interface Query {

	
	public QueryResult exec(Ontology frostore);
	
}
