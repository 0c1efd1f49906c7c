/*
 * Orders each run of consecutive triple patterns with the query order. Every other pattern stays
 * where it was and acts as a boundary between runs.
 */
package jp.velberix.execute.rewriter;

import java.util.ArrayList;
import java.util.List;

import jp.velberix.execute.order.QueryOrder;
import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;
import jp.velberix.execute.sparqlquery.parser.pattern.TriplePattern;

/**
 * クエリを順序付けするにんげん
 *
 */
public class BlockOrderQueryRewriter extends AbstractQueryRewriter {

	QueryOrder order;

	public BlockOrderQueryRewriter(final QueryRewriter rewriter, final QueryOrder order) {
		super(rewriter);
		this.order = order;
	}

	@Override
	protected List<Pattern> rewriting(final List<Pattern> patterns) {

		// 結果を格納するパターンリストとトリプルパターンリストを作成
		final List<Pattern> ordered = new ArrayList<>(patterns.size());
		final List<TriplePattern> triples = new ArrayList<>(patterns.size());
		// For [T1, T2, F, T3] the result is calcOrder([T1, T2]), then F, then calcOrder([T3]). An
		// empty input gives an empty list.
		for (final Pattern p : patterns) {
			// トリプルパターンは一旦トリプルパターンリストに格納する
			if (p instanceof TriplePattern) {
				triples.add((TriplePattern) p);
				continue;
			}
			// トリプルパターン以外が見つかったら、ここまでのトリプルパターンを順序付け、結果リストに格納する。
			if (!triples.isEmpty()) {
				// トリプルパターンを順序付けて結果リストに格納する
				ordered.addAll(order.calcOrder(triples));
				triples.clear();
			}
			// その後、取り出したトリプル以外のパターンを結果リストに格納する
			ordered.add(p);
		}

		// 最後にトリプルパターンが残っている場合は同様に順序付けを行う。
		if (!triples.isEmpty()) {
			// A run at the end of the list has no following pattern to trigger it, so it is
			// ordered here.
			ordered.addAll(order.calcOrder(triples));
			triples.clear();
		}
		return ordered;
	}

}
