/*
 * Non-variable term carrying role-specific subject, predicate and object IDs.
 */
package jp.velberix.frostore.term;

public interface Resource extends Term{
    //TODO データのstore/ID変換を隠蔽するとterm周りの記述が楽になりそう
    public int getSubjectID();
    public int getPredicateID();
    public int getObjectID();
}
