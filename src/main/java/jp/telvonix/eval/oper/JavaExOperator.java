/*
 * Builds all six comparisons on the single compare method, so a subclass that overrides compare
 * changes all of them together. Two Numbers compare as doubles, so Integer 1 equals Double 1.0;
 * any other pair compares by String.valueOf text, so 10 against "9" compares "10" with "9" and 10
 * counts as less.
 */
package jp.telvonix.eval.oper;

/**
 * 比較演算子の振る舞い。数値は値で、文字列は文字の順で比べます。
 */
public class JavaExOperator {

    public Object equal(Object x, Object y) {
        return compare(x, y) == 0;
    }

    public Object notEqual(Object x, Object y) {
        return compare(x, y) != 0;
    }

    public Object lessThan(Object x, Object y) {
        return compare(x, y) < 0;
    }

    public Object lessEqual(Object x, Object y) {
        return compare(x, y) <= 0;
    }

    public Object greaterThan(Object x, Object y) {
        return compare(x, y) > 0;
    }

    public Object greaterEqual(Object x, Object y) {
        return compare(x, y) >= 0;
    }

    protected int compare(Object x, Object y) {
        if (x instanceof Number && y instanceof Number) {
            // Double.compare treats NaN as equal to itself and greater than every other value, and
            // -0.0 as less than 0.0.
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        // A null operand becomes the text "null" here.
        return String.valueOf(x).compareTo(String.valueOf(y));
    }
}
