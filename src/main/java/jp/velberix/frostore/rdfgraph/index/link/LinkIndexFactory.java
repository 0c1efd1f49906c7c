/*
 * Factory that builds subject-side and object-side LinkIndex instances from a PredicateData.
 */
package jp.velberix.frostore.rdfgraph.index.link;

import jp.velberix.frostore.rdfgraph.index.pdata.PredicateData;

public interface LinkIndexFactory {
	public LinkIndex createSubjectLinkIndex(PredicateData data);

	public LinkIndex createObjectLinkIndex(PredicateData data);

}
