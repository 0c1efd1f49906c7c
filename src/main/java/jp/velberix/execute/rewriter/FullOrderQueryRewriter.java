package jp.velberix.execute.rewriter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.velberix.execute.order.QueryOrder;
import jp.velberix.execute.sparqlquery.parser.pattern.FilterPattern;
import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;
import jp.velberix.execute.sparqlquery.parser.pattern.TriplePattern;

/**
 * クエリを順序付けするにんげん
 *
 */
public class FullOrderQueryRewriter extends AbstractQueryRewriter {

	QueryOrder order;

	public FullOrderQueryRewriter(final QueryRewriter rewriter, final QueryOrder order) {
		super(rewriter);
		this.order = order;
	}

	/**
	 * All triples are ordered as one block. Each filter goes right after the first triple at which
	 * all of its variables are bound, adjacent filters are merged, and every other pattern is
	 * appended at the end, followed by the filters that no triple binds all the variables of.
	 */
	@Override
	protected List<Pattern> rewriting(final List<Pattern> patterns) {

		// トリプル、フィルタ、その他のパターンを分けるリストを作成
		final List<TriplePattern> triples = new LinkedList<>();
		final List<FilterPattern> filters = new LinkedList<>();
		final List<Pattern> others = new LinkedList<>();

		for (final Pattern p : patterns) {
			// トリプルパターンは一旦トリプルパターンリストに格納する
			if (p instanceof TriplePattern) {
				triples.add((TriplePattern) p);
			} else if (p instanceof FilterPattern) {
				// divide() splits a filter so that each part can be placed as early as its own
				// variables allow.
				filters.addAll(((FilterPattern) p).divide());
			} else {
				others.add(p);
			}
		}

		// トリプルパターンを順序付けて結果リストに格納する
		final List<TriplePattern> ordered = new LinkedList<>();
		ordered.addAll(order.calcOrder(triples));

		// 変数がすべて束縛された時点でフィルタを挿入する
		final List<Pattern> rewrited = new LinkedList<>();
		final Iterator<TriplePattern> oIt = ordered.iterator();
		final HashSet<String> vars = new HashSet<>();
		while (oIt.hasNext()) {
			final TriplePattern tp = oIt.next();
			rewrited.add(tp);
			vars.addAll(tp.getVariables());

			final Iterator<FilterPattern> fIt = filters.iterator();
			while (fIt.hasNext()) {
				final FilterPattern fp = fIt.next();
				if (vars.containsAll(fp.getVariables())) {
					rewrited.add(fp);
					fIt.remove();
				}
			}

			oIt.remove();
		}

		// 連続するフィルタを一つにまとめる
		final Iterator<Pattern> pIt = rewrited.iterator();
		// before holds the first filter of the current run. Later filters in that run are joined
		// into it and removed, and any non-filter pattern resets it.
		FilterPattern before = null;
		while (pIt.hasNext()) {

			final Pattern p = pIt.next();
			if (!(p instanceof FilterPattern)) {
				before = null;
				continue;
			}

			final FilterPattern fp = (FilterPattern) p;
			if (before == null) {
				before = fp;
			} else {
				// join changes before in place, so the merged filter stays where the run's first
				// filter was.
				before.join(fp);
				pIt.remove();
			}
		}

		// その他のパターンを末尾に追加する
		for (final Pattern p : others) {
			rewrited.add(p);
		}
		// OPTIONAL や入れ子の中でだけ束縛される変数のフィルタは、その後ろに追加する
		rewrited.addAll(filters);
		return rewrited;
	}
}
