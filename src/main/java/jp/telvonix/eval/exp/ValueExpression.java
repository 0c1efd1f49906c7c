/*
 * Leaf node for literals and variable names: a constant returns its stored value, while a variable
 * looks its stored name up in the context's Variable on every evaluation. toString returns the
 * token as written, so string literals keep their quotes and suffix.
 */
package jp.telvonix.eval.exp;

import jp.telvonix.eval.Expression;

/**
 * 定数 (数値は Double、文字列はそのまま) と変数の参照
 */
public class ValueExpression extends AbstractExpression {
    private final String text;
    /**
     * A Double for numbers, the string content for strings, the bracketed text for IRIs, or the
     * name for variables.
     */
    private final Object value;
    private final boolean isVariable;

    /**
     * @param text 書かれたままの字句
     * @param value 定数の値、変数ならその名前
     */
    public ValueExpression(String text, Object value, boolean isVariable) {
        this.text = text;
        this.value = value;
        this.isVariable = isVariable;
    }

    @Override
    public Object eval(Expression context) {
        return isVariable ? context.getVariable().getValue(value) : value;
    }

    @Override
    public String toString() {
        return text;
    }
}
