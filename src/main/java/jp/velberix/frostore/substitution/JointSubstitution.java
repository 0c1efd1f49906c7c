/*
 * Substitution that merges another into a new combined substitution.
 */
package jp.velberix.frostore.substitution;

public interface JointSubstitution extends Substitution{
    JointSubstitution createJoint(Substitution anotherSubs);
}
