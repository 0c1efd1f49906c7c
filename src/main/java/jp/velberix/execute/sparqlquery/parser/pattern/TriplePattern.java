/*
 * Triple pattern held as text for query planning: it keeps the subject, predicate and object
 * strings with the set of variables, and getCost hands the three terms plus the already bound
 * variables to a CostCalculator. Equality and hashing use only the three strings, so two patterns
 * with different variable sets are equal. rewrite does nothing for this pattern.
 */
package jp.velberix.execute.sparqlquery.parser.pattern;

import java.util.Objects;
import java.util.Set;

import jp.velberix.execute.order.cost.CostCalculator;
import jp.velberix.execute.rewriter.QueryRewriter;

/**
 * One triple pattern. Equality follows the subject, predicate and object text.
 */
public class TriplePattern implements Pattern {
	private final String subject;
	private final String predicate;
	private final String object;
	private final Set<String> variables;

	public TriplePattern(final String subject, final String predicate, final String object, final Set<String> variables) {
		this.subject = subject;
		this.predicate = predicate;
		this.object = object;
		// The set is kept by reference, so later changes by the caller show through getVariables.
		this.variables = variables;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getPredicate() {
		return this.predicate;
	}

	public String getObject() {
		return this.object;
	}

	public Set<String> getVariables() {
		return this.variables;
	}

	/**
	 * @param sub 束縛済みの変数
	 * @return calcの見積もり、見積もれなければ-1
	 */
	public int getCost(final CostCalculator<String> calc, final Set<String> sub) {
		// The result is whatever calc returns; the variables set is not consulted here, only the
		// bound set passed in.
		return calc.calcCost(this.subject, this.predicate, this.object, sub);
	}

	@Override
	public void rewrite(final QueryRewriter rewriter) {
	}

	@Override
	public String toString() {
		// Prints e.g. ?s <p> ?o . with a space before the final dot.
		return this.subject + " " + this.predicate + " " + this.object + " .";
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields equals compares, so equal patterns hash alike.
		return Objects.hash(this.subject, this.predicate, this.object);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass is compared, so an instance of a subclass never equals a plain TriplePattern.
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		final TriplePattern other = (TriplePattern) obj;
		return this.subject.equals(other.subject) && this.predicate.equals(other.predicate)
				&& this.object.equals(other.object);
	}
}
