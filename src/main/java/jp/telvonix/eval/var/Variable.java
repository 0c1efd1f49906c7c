/*
 * Reads and writes a value held for an owner object, either whole, as an element picked by index,
 * or as a named field; element and field access also take a type name and an expression.
 */
package jp.telvonix.eval.var;

import jp.telvonix.eval.exp.AbstractExpression;

/**
 * 変数の取得・設定インターフェース
 */
public interface Variable {

    public Object getValue(Object owner);

    public void setValue(Object owner, Object value);

    public Object getArrayValue(Object owner, String typeName, Object index, AbstractExpression idxExpression);

    public void setArrayValue(Object owner, String typeName, Object index, Object value, AbstractExpression idxExpression);

    public Object getFieldValue(Object owner, String typeName, String fieldName, AbstractExpression expression);

    public void setFieldValue(Object owner, String typeName, String fieldName, Object value, AbstractExpression expression);
}
