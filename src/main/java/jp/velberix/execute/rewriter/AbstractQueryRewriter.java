/*
 * Chains rewriters: each one applies its own step to the output of the rewriter under it, so the
 * innermost rewriter in the chain runs first.
 */
package jp.velberix.execute.rewriter;

import java.util.List;

import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;

/**
 * 下位の書き換えの結果をさらに書き換える
 *
 */
public abstract class AbstractQueryRewriter implements QueryRewriter {

	private final QueryRewriter underRewriter;
	/**
	 * Returns its input unchanged and serves as the bottom of a chain.
	 */
	protected static QueryRewriter emptyRewriter = new QueryRewriter() {

		@Override
		public List<Pattern> rewrite(final List<Pattern> patterns) {
			return patterns;
		}
	};

	protected AbstractQueryRewriter(final QueryRewriter _underRewriter) {
		underRewriter = _underRewriter;
	}

	protected abstract List<Pattern> rewriting(final List<Pattern> patterns);

	@Override
	public List<Pattern> rewrite(final List<Pattern> patterns) {
		return rewriting(underRewriter.rewrite(patterns));
	}

}
