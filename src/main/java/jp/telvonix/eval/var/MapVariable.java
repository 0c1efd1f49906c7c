/*
 * Variable backed by a HashMap: getValue and setValue read and write entries keyed by the variable
 * name, so a ValueExpression lookup becomes a map get. Entries can also be filled with put before
 * evaluation. The four array and field accessors all throw UnsupportedOperationException.
 */
package jp.telvonix.eval.var;

import java.util.HashMap;

import jp.telvonix.eval.exp.AbstractExpression;

/**
 * 変数名をキーとして値を保持する Variable です。配列とフィールドには対応しません。
 */
public class MapVariable<K, V> extends HashMap<K, V> implements Variable {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getValue(Object owner) {
        // An unknown name yields null, which JavaExOperator then compares as the text "null".
        return get(owner);
    }

    /**
     * Because of erasure these casts are not checked here; a value of the wrong type only fails
     * where it is later read as K or V.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object owner, Object value) {
        put((K) owner, (V) value);
    }

    @Override
    public Object getArrayValue(Object owner, String typeName, Object index, AbstractExpression idxExpression) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setArrayValue(Object owner, String typeName, Object index, Object value, AbstractExpression idxExpression) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getFieldValue(Object owner, String typeName, String fieldName, AbstractExpression expression) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFieldValue(Object owner, String typeName, String fieldName, Object value, AbstractExpression expression) {
        throw new UnsupportedOperationException();
    }
}
