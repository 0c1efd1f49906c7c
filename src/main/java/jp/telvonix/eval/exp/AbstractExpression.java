/*
 * Base tree node: an operator string plus an ordered list of child nodes. Subclasses evaluate
 * children through operand(i, context), passing the same Expression down so every node shares its
 * operator, function and variable objects.
 */
package jp.telvonix.eval.exp;

import java.util.ArrayList;
import java.util.List;

import jp.telvonix.eval.Expression;

/**
 * 式の節。演算子の文字列と被演算子を持ちます。
 */
public abstract class AbstractExpression {
    private String operator;
    /**
     * Index 0 is the left or only operand, index 1 the right.
     */
    protected final List<AbstractExpression> operands = new ArrayList<>(2);

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public void addOperand(AbstractExpression operand) {
        operands.add(operand);
    }

    /**
     * @param context 演算子、関数、変数を持つ式全体
     */
    public abstract Object eval(Expression context);

    /**
     * Children are evaluated only when a subclass asks, which lets OperatorExpression skip the
     * right side of && and ||.
     */
    protected Object operand(int i, Expression context) {
        return operands.get(i).eval(context);
    }

    @Override
    public String toString() {
        // One child prints in prefix form such as !a; otherwise the first two children print in
        // parentheses, e.g. (a < 1).
        if (operands.size() == 1) {
            return operator + operands.get(0);
        }
        return "(" + operands.get(0) + " " + operator + " " + operands.get(1) + ")";
    }
}
