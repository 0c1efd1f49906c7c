/*
 * Call node: evaluates every argument subtree left to right, then hands the name and values to the
 * context's Function and wraps whatever that throws in UnsupportedOperationException.
 */
package jp.telvonix.eval.exp;

import java.util.StringJoiner;

import jp.telvonix.eval.Expression;

/**
 * 関数呼び出し name(args...)。答えは式に設定された Function が返します。
 */
public class FunctionExpression extends AbstractExpression {
    private final String name;

    public FunctionExpression(String name) {
        this.name = name;
    }

    /**
     * 関数が答えられない呼び出しは UnsupportedOperationException になります。
     */
    @Override
    public Object eval(Expression context) {
        // All arguments are evaluated before the call, so the Function receives finished values,
        // never subtrees.
        Object[] args = new Object[operands.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = operand(i, context);
        }
        // getFunction() is read inside the try, so a context with no Function set also ends as
        // UnsupportedOperationException wrapping a NullPointerException.
        try {
            return context.getFunction().eval(name, args);
        } catch (Exception e) {
            throw new UnsupportedOperationException(e);
        }
    }

    @Override
    public String toString() {
        // Prints as name(a, b), or name() with no arguments.
        StringJoiner sj = new StringJoiner(", ", name + "(", ")");
        for (AbstractExpression a : operands) {
            sj.add(a.toString());
        }
        return sj.toString();
    }
}
