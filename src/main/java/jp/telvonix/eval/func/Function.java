/*
 * Callback that computes a call's result from its name and already evaluated argument values;
 * FunctionExpression uses the form without an object.
 */
package jp.telvonix.eval.func;

/**
 * 式の中の関数呼び出し name(args...) に答えるインターフェース
 */
public interface Function {

    public Object eval(String name, Object[] args) throws Exception;

    /**
     * object.name(args...) の形の呼び出し
     */
    public Object eval(Object object, String name, Object[] args) throws Exception;
}
