/*
 * Base for rules that reorder a query's triple patterns, where a rule may pass a set of tied
 * candidates to a lower rule it wraps. Subclasses implement the two-argument calcOrder, which
 * receives the variables already bound by earlier patterns; the one-argument entry starts that set
 * empty. The helpers count or collect a pattern's variables that are not yet bound.
 */
package jp.velberix.execute.order;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.velberix.execute.sparqlquery.parser.pattern.TriplePattern;

public abstract class AbstractQueryOrder implements QueryOrder {

    // 下位順序関数オブジェクト
    private AbstractQueryOrder underOrder;

    // 下位順序指定なし
    public static AbstractQueryOrder emptyOrder = new AbstractQueryOrder() {

		// Returns the list exactly as given and ignores bindings, so when this is the lowest rule
		// the first tied candidate in list order is picked.
		@Override
		public List<TriplePattern> calcOrder(List<TriplePattern> triples) {
			return triples;
		}

		@Override
		public
		List<TriplePattern> calcOrder(List<TriplePattern> triples,
				Set<String> sub) {
			return calcOrder(triples);
		}

	};

    protected AbstractQueryOrder() {
        this.underOrder = emptyOrder;
    }

    protected AbstractQueryOrder(AbstractQueryOrder underOrder) {
        this.underOrder = underOrder;
    }

    // 下位の順序生成処理の呼び出し
    protected List<TriplePattern> underCalcOrder(List<TriplePattern> triples, Set<String> sub) {
        // A single candidate needs no further ordering, so the lower rule is not called.
        if (triples.size() == 1) {
            return triples;
        } else {
            return underOrder.calcOrder(triples, sub);
        }
    }

    /**
     * トリプルパターンの順序生成処理.
     * 
     * @param triples
     *           順序生成対象のトリプルパターンのリスト
     * @return 順序生成後のトリプルパターンのリスト
     */
    public List<TriplePattern> calcOrder(List<TriplePattern> triples) {
        if (triples.size() == 1) {
            return triples;
        } else {
            return calcOrder(triples, new HashSet<String>());
        }
    }

    // サブクラスで順序生成処理の実装
    abstract protected List<TriplePattern> calcOrder(List<TriplePattern> triples, Set<String> sub);

    // 変数の数の計算
    protected int countQueryVariables(TriplePattern triple, Set<String> sub) {
        // Example: if the pattern's variables are {?x, ?y} and sub holds ?x, the count drops from
        // 2 to 1.
        final Set<String> variables = triple.getVariables();
        int count = variables.size();

        for (final String v : variables) {
            if (sub.contains(v)) {
                count--;
            }
        }
        return count;
    }

    // トリプルパターン中の変数の計算
    protected Set<String> getVariableSet(TriplePattern triple, Set<String> sub) {
        // The copy lets removeAll drop bound variables without altering the pattern's own set.
        final Set<String> variables = new HashSet<String>(triple.getVariables());
        variables.removeAll(sub);
        return variables;
    }

    // 未解析の変数ならtrueを返す
    protected boolean isVariable(String s, Set<String> sub) {
        if (s.charAt(0) != '?') {
            return false;
        } else if (sub.contains(s)) {
            return false;
        } else {
            return true;
        }
    }
}
