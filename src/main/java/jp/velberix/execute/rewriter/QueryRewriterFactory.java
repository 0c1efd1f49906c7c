/*
 * Builds a rewriter chain from a mode letter.
 */
package jp.velberix.execute.rewriter;

import jp.velberix.execute.order.QueryOrder;
import jp.velberix.execute.order.QueryOrderFactory;
import jp.velberix.keyword.Keyword;

public class QueryRewriterFactory {

	public static QueryRewriter create(final String mode, final Keyword keyword) {
		// "n" gives the identity rewriter and skips every step.
		if (mode.equals("n")) {
			return AbstractQueryRewriter.emptyRewriter;
		}

		// Later wrappers run after earlier ones: union expansion comes first, then duplicate
		// removal, then the keyword step when a keyword is given.
		QueryRewriter rewriter = AbstractQueryRewriter.emptyRewriter;
		rewriter = new UnionQueryRewriter(rewriter);
		rewriter = new EqualQueryRewriter(rewriter);
		if (keyword != null) {
			rewriter = new RDFSQueryRewriter(rewriter, keyword);
		}
		if (mode.equals("r")) {
			return rewriter;
		}

		final QueryOrder order = QueryOrderFactory.create("order", "iicost", keyword);
		if (mode.equals("o")) {
			rewriter = new BlockOrderQueryRewriter(rewriter, order);
			return rewriter;
		}
		// Any mode other than "n", "r" and "o" gets full ordering.
		rewriter = new FullOrderQueryRewriter(rewriter, order);
		return rewriter;
	}
}
