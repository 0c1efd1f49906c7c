/*
 * Supplies the IndexData storage an IndexGraph is built on.
 */
package jp.velberix.frostore.rdfgraph;

import jp.velberix.frostore.rdfgraph.index.IndexData;

public interface IndexGraphDataFactory {
	public IndexData createIndexData();
}
