/*
 * Removes from inside each group or optional pattern every pattern that also appears at the top
 * level. Then it drops later duplicates at the top level, keeping the first one as judged by
 * equals and hashCode.
 */
package jp.velberix.execute.rewriter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.velberix.execute.sparqlquery.parser.GroupOrUnionGraphPattern;
import jp.velberix.execute.sparqlquery.parser.OptionalGraphPattern;
import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;

/**
 * 重複したパターンを取り除く
 *
 */
public class EqualQueryRewriter extends AbstractQueryRewriter {

	public EqualQueryRewriter(final QueryRewriter rewriter) {
		super(rewriter);
	}

	@Override
	protected List<Pattern> rewriting(final List<Pattern> patterns) {
		final List<Pattern> optimizedPattern = new ArrayList<>(patterns);
		final Set<Pattern> pSet = new HashSet<>();

		Iterator<Pattern> pit = optimizedPattern.iterator();
		while (pit.hasNext()) {
			Pattern p = pit.next();
			// The group objects are changed in place, so the caller's patterns see these removals
			// too.
			if (p instanceof GroupOrUnionGraphPattern) {
				for (final Pattern rp : patterns) {
					((GroupOrUnionGraphPattern) p).removePatternAll(rp);
				}
			}

			if (p instanceof OptionalGraphPattern) {
				for (final Pattern rp : patterns) {
					((OptionalGraphPattern) p).removePatternAll(rp);
				}
			}

			// For [A, B, A] the second A is dropped, giving [A, B].
			if (pSet.contains(p)) {
				pit.remove();
				continue;
			}

			pSet.add(p);
		}
		return optimizedPattern;
	}
}
