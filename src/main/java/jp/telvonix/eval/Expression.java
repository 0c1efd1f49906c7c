/*
 * Holds a parsed tree together with the three objects its nodes call back into during evaluation:
 * a JavaExOperator for comparisons, which starts as a new JavaExOperator, and a Function and a
 * Variable, which start null. Nodes reach these through the Expression passed down in eval, so
 * setFunction and setVariable must be called before evaluating any expression that contains calls
 * or variable names.
 */
package jp.telvonix.eval;

import jp.telvonix.eval.exp.AbstractExpression;
import jp.telvonix.eval.func.Function;
import jp.telvonix.eval.oper.JavaExOperator;
import jp.telvonix.eval.var.Variable;

/**
 * 解析済みの式。評価に使う関数、演算子、変数を設定してから eval します。
 */
public class Expression {
    private final AbstractExpression root;
    private Function function;
    private JavaExOperator operator = new JavaExOperator();
    private Variable variable;

    public Expression(AbstractExpression root) {
        this.root = root;
    }

    public void setFunction(Function function) {
        this.function = function;
    }

    public Function getFunction() {
        return function;
    }

    public void setOperator(JavaExOperator operator) {
        this.operator = operator;
    }

    public JavaExOperator getOperator() {
        return operator;
    }

    public void setVariable(Variable variable) {
        this.variable = variable;
    }

    public Variable getVariable() {
        return variable;
    }

    /**
     * Each call walks the tree again and reads the collaborators current at that moment, so
     * swapping the Variable between calls evaluates against new values.
     */
    public Object eval() {
        return root.eval(this);
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
