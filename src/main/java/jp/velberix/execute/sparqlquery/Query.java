package jp.velberix.execute.sparqlquery;

import jp.velberix.execute.rewriter.QueryRewriter;

/**
 * SPARQLクエリの表現
 * 書き換え処理を定義
 */
public interface Query {
    /**
     * 書き換え処理を実行
     * @param rewriter 書き換え振る舞い
     */
    void rewrite(QueryRewriter rewriter);
}
