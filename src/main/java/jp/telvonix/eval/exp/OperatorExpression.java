/*
 * Evaluates logical nodes and the non-equality comparisons. The logical operators cast child
 * results to Boolean and use Java's && and ||, so the right child is not evaluated when the left
 * one decides. The comparisons evaluate both children, left then right, and delegate to the
 * context's JavaExOperator.
 */
package jp.telvonix.eval.exp;

import jp.telvonix.eval.Expression;
import jp.telvonix.eval.oper.JavaExOperator;

/**
 * 等値以外の比較 (!= &lt; &lt;= &gt; &gt;=)、論理演算 (&amp;&amp; || !)
 */
public class OperatorExpression extends AbstractExpression {

    public OperatorExpression(String operator) {
        setOperator(operator);
    }

    @Override
    public Object eval(Expression context) {
        switch (getOperator()) {
        case "!":
            // A child result that is not a Boolean causes a ClassCastException, and a null result
            // a NullPointerException on unboxing.
            return !(Boolean) operand(0, context);
        case "&&":
            return (Boolean) operand(0, context) && (Boolean) operand(1, context);
        case "||":
            return (Boolean) operand(0, context) || (Boolean) operand(1, context);
        default:
            break;
        }
        // Only the comparison operators get past the first switch.
        JavaExOperator op = context.getOperator();
        Object x = operand(0, context);
        Object y = operand(1, context);
        switch (getOperator()) {
        case "!=":
            return op.notEqual(x, y);
        case "<":
            return op.lessThan(x, y);
        case "<=":
            return op.lessEqual(x, y);
        case ">":
            return op.greaterThan(x, y);
        // The parser creates this node only with !, &&, ||, !=, <, <=, > and >=, so this default
        // branch is the >= case.
        default:
            return op.greaterEqual(x, y);
        }
    }
}
