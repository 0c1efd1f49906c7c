/*
 * Equality node fixed to the operator "==", whose result comes from the context's
 * JavaExOperator.equal applied to the left and right values.
 */
package jp.telvonix.eval.exp;

import jp.telvonix.eval.Expression;

/**
 * 等値比較
 */
public class EqualExpression extends AbstractExpression {

    public EqualExpression() {
        setOperator("==");
    }

    @Override
    public Object eval(Expression context) {
        return context.getOperator().equal(operand(0, context), operand(1, context));
    }
}
