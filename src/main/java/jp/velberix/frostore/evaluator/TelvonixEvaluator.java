/*
 * Evaluates a filter expression string against variable bindings and returns a boolean. The
 * constructor parses the text with a rule factory whose equality operator is "=", and installs
 * this object as the function handler along with a type-checking operator. setSubstitution must
 * run before evaluate, because it builds the variable map that evaluate hands to the expression.
 * Each binding is unquoted and stored as a double when it parses as one, otherwise as a string.
 * Only the regex function is recognized.
 */
package jp.velberix.frostore.evaluator;

import java.util.Set;
import java.util.regex.Pattern;

import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Variable;
import jp.telvonix.eval.ExpRuleFactory;
import jp.telvonix.eval.Expression;
import jp.telvonix.eval.exp.AbstractExpression;
import jp.telvonix.eval.exp.EqualExpression;
import jp.telvonix.eval.func.Function;
import jp.telvonix.eval.oper.JavaExOperator;
import jp.telvonix.eval.var.MapVariable;

/**
 * <pre>
 * jp.telvonix.eval を用いて式の評価を行う Evaluator の実装です。
 * </pre>
 */
public class TelvonixEvaluator implements Evaluator, Function
{
	private Expression expression;
	
	private MapVariable<String, Object> variableMap;
	
	private final Set<Variable> vars;
	
	public TelvonixEvaluator(String expr, Set<Variable> vars)
	{
		FilterRuleFactory f = new FilterRuleFactory();
		expression = f.getRule().parse(expr);
		expression.setFunction(this);
		expression.setOperator(new ResourceOperator());
		this.vars = vars;
	}
	
	@Override
	public boolean evaluate()
	{
		expression.setVariable(variableMap);
		try
		{
			// The result is cast to Boolean, and an UnsupportedOperationException during
			// evaluation is treated as false rather than propagated.
			return ((Boolean) expression.eval()).booleanValue();
		}
		catch (UnsupportedOperationException e)
		{
			return false;
		}
	}

	@Override
	public void setSubstitution(Substitution sub)
	{
		// A fresh map on each call keeps bindings from an earlier substitution out of this one.
		variableMap = new MapVariable<String, Object>();
		
		for (Variable var : vars)
		{
			String str = sub.apply(var).toString();
			// Only the text between the first and last double quote is kept, so a bound value like
			// "42"^^type becomes 42 and then the double 42.0.
			int begin = str.indexOf('"');
			if (begin != -1)
			{
				str = str.substring(begin + 1,  str.lastIndexOf('"'));
			}

			try
			{
				double d = Double.parseDouble(str);
				// The key drops the first character of the variable's text, so ?x is stored as x.
				variableMap.put(var.toString().substring(1), d);
			}
			catch (NumberFormatException e)
			{
				variableMap.put(var.toString().substring(1), str);
			}
		}
	}

	@Override
	public Object eval(String name, Object[] args) throws Exception
	{
		// The whole name is matched case-insensitively, so REGEX and Regex are also accepted.
		if (name.matches("(?i:regex)"))
		{
			// args[1]が正規表現、args[2]が正規表現フラグ
			int flag = 0;
			// Flag letters are read only from a third argument; with two arguments the pattern
			// compiles with no flags.
			if (args.length == 3)
			{
				String sflag = (String) args[2];
				if (sflag.contains("i"))
				{
					// 大文字と小文字を区別しません。
					flag |= Pattern.CASE_INSENSITIVE;
				}
				if (sflag.contains("m"))
				{
					// ^ と $ は、行頭と行末にそれぞれマッチします。
					flag |= Pattern.MULTILINE;
				}
				if (sflag.contains("s"))
				{
					// . パターンはすべての文字にマッチします。
					flag |= Pattern.DOTALL;
				}
				if (sflag.contains("x"))
				{
					// 正規表現内のホワイトスペースは無視されます。
					flag |= Pattern.COMMENTS;
				}
				
				Pattern.compile((String) args[1]);
			}
			
			Pattern pattern = Pattern.compile((String) args[1], flag);
			// find() succeeds on a match anywhere in the text, so regex("abc", "b") is true.
			return (pattern.matcher((String) args[0]).find());
		}
		
		// Any other function name evaluates to false.
		return false;
	}

	@Override
	public Object eval(Object object, String name, Object[] args) throws Exception
	{
		// The receiver object is ignored and dispatch goes by name alone.
		return eval(name, args);
	}

	/**
	 * Every relation returns false when exactly one side is a string, so a string never compares
	 * with a number; otherwise the inherited compare decides.
	 */
	private class ResourceOperator extends JavaExOperator
	{
		/**
		 * @param x 比較元
		 * @param y 比較先
		 * @return 一致するならば <code>true</code>
		 */
		@Override
		public Object equal(Object x, Object y)
		{
			if (x instanceof String)
			{
				if (!(y instanceof String))
				{
					return Boolean.FALSE;
				}
			}
			else if (y instanceof String)
			{
				return Boolean.FALSE;
			}

			return compare(x, y) == 0 ? Boolean.TRUE : Boolean.FALSE;
		}

		@Override
		public Object notEqual(Object x, Object y)
		{
			if (x instanceof String)
			{
				if (!(y instanceof String))
				{
					return Boolean.FALSE;
				}
			}
			else if (y instanceof String)
			{
				return Boolean.FALSE;
			}

			// Mixed types make notEqual false as well, so such a pair is neither equal nor
			// unequal.
			return compare(x, y) != 0 ? Boolean.TRUE : Boolean.FALSE;
		}

		@Override
		public Object lessThan(Object x, Object y)
		{
			if (x instanceof String)
			{
				if (!(y instanceof String))
				{
					return Boolean.FALSE;
				}
			}
			else if (y instanceof String)
			{
				return Boolean.FALSE;
			}

			return compare(x, y) < 0 ? Boolean.TRUE : Boolean.FALSE;
		}

		@Override
		public Object lessEqual(Object x, Object y)
		{
			if (x instanceof String)
			{
				if (!(y instanceof String))
				{
					return Boolean.FALSE;
				}
			}
			else if (y instanceof String)
			{
				return Boolean.FALSE;
			}

			return compare(x, y) <= 0 ? Boolean.TRUE : Boolean.FALSE;
		}

		@Override
		public Object greaterThan(Object x, Object y)
		{
			if (x instanceof String)
			{
				if (!(y instanceof String))
				{
					return Boolean.FALSE;
				}
			}
			else if (y instanceof String)
			{
				return Boolean.FALSE;
			}

			return compare(x, y) > 0 ? Boolean.TRUE : Boolean.FALSE;
		}

		@Override
		public Object greaterEqual(Object x, Object y)
		{
			if (x instanceof String)
			{
				if (!(y instanceof String))
				{
					return Boolean.FALSE;
				}
			}
			else if (y instanceof String)
			{
				return Boolean.FALSE;
			}

			return compare(x, y) >= 0 ? Boolean.TRUE : Boolean.FALSE;
		}
	}
	
	/**
	 * 等値演算子として "=" を使えるようにする。
	 */
	private class FilterRuleFactory extends ExpRuleFactory
	{
		@Override
		protected AbstractExpression createEqualExpression()
		{
			// Sets the equality expression's operator to "=" so filters can write a single equals
			// sign.
			AbstractExpression e = new EqualExpression();
			e.setOperator("=");
			return e;
		}
	}
	
	@Override
	public String toString()
	{
		return expression.toString();
	}
}
