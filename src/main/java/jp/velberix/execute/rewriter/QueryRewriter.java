/*
 * Turns a list of query patterns into a rewritten list.
 */
package jp.velberix.execute.rewriter;

import java.util.List;

import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;

/**
 * クエリのパターンを書き換える
 *
 */
public interface QueryRewriter {

	public List<Pattern> rewrite(final List<Pattern> patterns);

}
