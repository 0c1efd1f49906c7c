/*
 * Declares a boolean test whose variable values come from a substitution.
 */
package jp.velberix.frostore.evaluator;

import jp.velberix.frostore.substitution.Substitution;

public interface Evaluator
{
	public boolean evaluate();

	public void setSubstitution(Substitution sub);
}
