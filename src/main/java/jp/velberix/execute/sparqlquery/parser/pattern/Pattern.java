/*
 * Query patterns provide a rewrite hook and restate toString, equals and hashCode as part of their
 * contract.
 */
package jp.velberix.execute.sparqlquery.parser.pattern;

import jp.velberix.execute.rewriter.QueryRewriter;

public interface Pattern {
	public void rewrite(final QueryRewriter rewriter);

	@Override
	public String toString();

	@Override
	public boolean equals(Object obj);

	@Override
	public int hashCode();
}
