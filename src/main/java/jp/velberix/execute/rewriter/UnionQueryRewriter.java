/*
 * Replaces each group or union pattern with the list its pullOut() returns, placed at the same
 * position. Other patterns keep their order.
 */
package jp.velberix.execute.rewriter;

import java.util.LinkedList;
import java.util.List;

import jp.velberix.execute.sparqlquery.parser.GroupOrUnionGraphPattern;
import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;

/**
 * グループパターンの中身を取り出して展開する
 *
 */
public class UnionQueryRewriter extends AbstractQueryRewriter {

	public UnionQueryRewriter(final QueryRewriter rewriter) {
		super(rewriter);
	}

	@Override
	protected List<Pattern> rewriting(final List<Pattern> patterns) {
		final List<Pattern> opened = new LinkedList<>();
		for (final Pattern p : patterns) {
			if (p instanceof GroupOrUnionGraphPattern) {
				// The pulled-out patterns are not examined again, so any group among them stays as
				// it is.
				opened.addAll(((GroupOrUnionGraphPattern) p).pullOut());
				continue;
			}
			opened.add(p);
		}

		return opened;
	}
}
