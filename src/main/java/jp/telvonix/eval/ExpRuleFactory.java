/*
 * Parses an expression string into a tree of AbstractExpression nodes and wraps the root in an
 * Expression. Rule first splits the whole text into tokens with one regular expression, then
 * descends by precedence: or calls and, and calls compare, compare calls unary, and unary recurses
 * back into or for parentheses and call arguments. The token list and position are fields of the
 * Rule, and each parse call replaces them. createEqualExpression is the hook that decides which
 * token compare accepts as equality.
 */
package jp.telvonix.eval;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.telvonix.eval.exp.AbstractExpression;
import jp.telvonix.eval.exp.EqualExpression;
import jp.telvonix.eval.exp.FunctionExpression;
import jp.telvonix.eval.exp.OperatorExpression;
import jp.telvonix.eval.exp.ValueExpression;

/**
 * 式の文法。サブクラスは節の作り方を変えられます (等値演算子の字句など)。
 *
 * <pre>
 * or      := and ( '||' and )*
 * and     := compare ( '&amp;&amp;' compare )*
 * compare := unary ( ( 等値演算子 | '!=' | '&lt;' | '&lt;=' | '&gt;' | '&gt;=' ) unary )?
 * unary   := '!' unary | '(' or ')' | 数値 | 文字列 | IRI | 名前 '(' 引数 ')' | 名前
 * </pre>
 */
public class ExpRuleFactory {

    private static final Pattern TOKEN = Pattern.compile("\\s*("
            + "\"(?:[^\"\\\\]|\\\\.)*\"(?:@[\\w-]+|\\^\\^\\S+?(?=[\\s,)]|$))?"
            + "|<[^<>\"{}|^`\\\\\\s]*>"
            + "|[+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?"
            + "|[\\w:.-]+|==|!=|<=|>=|&&|\\|\\||\\S)");

    /**
     * compare calls this once per comparison level and uses the node's getOperator() as the
     * equality token, so a subclass returning a node with another operator changes how equality is
     * spelled.
     */
    protected AbstractExpression createEqualExpression() {
        return new EqualExpression();
    }

    /**
     * The inner Rule sees this factory instance, so an overridden createEqualExpression applies to
     * every rule made here.
     */
    public Rule getRule() {
        return new Rule();
    }

    public class Rule {
        private List<String> tokens;
        private int pos;

        public Expression parse(String text) {
            tokens = new ArrayList<>();
            Matcher m = TOKEN.matcher(text);
            // lookingAt is anchored at the start of the current region, so tokens must follow each
            // other with only whitespace between them. Any non-space character matches the last
            // alternative, so the loop stops only when nothing but whitespace is left.
            while (m.lookingAt()) {
                tokens.add(m.group(1));
                m.region(m.end(), text.length());
            }
            pos = 0;
            AbstractExpression root = or();
            // Tokens left after a complete or() mean trailing input, e.g. "a == 1 )" parses a == 1
            // and then stops at ")".
            if (pos < tokens.size()) {
                throw new IllegalArgumentException(text + ": " + peek() + " の位置が解析できません");
            }
            return new Expression(root);
        }

        /**
         * The empty string marks the end of input, so callers comparing against a token just get
         * false instead of an index error.
         */
        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        /**
         * pos is advanced even past the end, so it can exceed tokens.size(); parse's leftover
         * check still holds.
         */
        private String next() {
            String t = peek();
            pos++;
            return t;
        }

        /**
         * The token is consumed whether or not it matches.
         */
        private void expect(String token) {
            if (!next().equals(token)) {
                throw new IllegalArgumentException(token + " がありません");
            }
        }

        /**
         * Left goes in first, so operand(0) is always the left side and operand(1) the right.
         */
        private AbstractExpression binary(AbstractExpression node, AbstractExpression left, AbstractExpression right) {
            node.addOperand(left);
            node.addOperand(right);
            return node;
        }

        /**
         * Left-associative: a || b || c becomes ((a || b) || c).
         */
        private AbstractExpression or() {
            AbstractExpression left = and();
            while (peek().equals("||")) {
                left = binary(new OperatorExpression(next()), left, and());
            }
            return left;
        }

        /**
         * Operands come from compare, so && binds tighter than ||: a || b && c becomes (a || (b &&
         * c)).
         */
        private AbstractExpression and() {
            AbstractExpression left = compare();
            while (peek().equals("&&")) {
                left = binary(new OperatorExpression(next()), left, compare());
            }
            return left;
        }

        /**
         * At most one comparison is taken, so a < b < c parses a < b and then fails in parse on
         * the leftover "<". The equality node is created on every call, even when it goes unused.
         */
        private AbstractExpression compare() {
            AbstractExpression left = unary();
            AbstractExpression equal = createEqualExpression();
            if (peek().equals(equal.getOperator())) {
                next();
                return binary(equal, left, unary());
            }
            if (peek().matches("!=|<|<=|>|>=")) {
                return binary(new OperatorExpression(next()), left, unary());
            }
            return left;
        }

        /**
         * "!" recurses into unary, not compare, so !a == b parses as (!a) == b.
         */
        private AbstractExpression unary() {
            String t = next();
            if (t.equals("!")) {
                AbstractExpression not = new OperatorExpression(t);
                not.addOperand(unary());
                return not;
            }
            if (t.equals("(")) {
                AbstractExpression inner = or();
                expect(")");
                return inner;
            }
            // The value is the text between the opening quote and the last quote, so any @lang or
            // ^^type suffix is dropped and backslash escapes stay as written; the full token is
            // kept for toString.
            if (t.startsWith("\"")) {
                return new ValueExpression(t, t.substring(1, t.lastIndexOf('"')), false);
            }
            // The IRI keeps its angle brackets both as text and as value; the length test keeps a
            // lone "<" token out of this branch.
            if (t.startsWith("<") && t.endsWith(">") && t.length() > 1) {
                return new ValueExpression(t, t, false);
            }
            // Any token starting with a digit or dot after an optional sign is parsed as a double,
            // e.g. -2.5e3 gives -2500.0.
            if (t.matches("[+-]?[\\d.].*")) {
                return new ValueExpression(t, Double.parseDouble(t), false);
            }
            if (t.matches("[\\w:.-]+")) {
                // A name not followed by "(" is a variable reference whose value is the name
                // itself.
                if (!peek().equals("(")) {
                    return new ValueExpression(t, t, true);
                }
                next();
                AbstractExpression call = new FunctionExpression(t);
                // Arguments are full or-expressions separated by commas; f() gives a call with no
                // operands. At end of input peek returns "", which is neither "," nor ")", so an
                // unclosed call throws instead of looping.
                while (!peek().equals(")")) {
                    call.addOperand(or());
                    if (peek().equals(",")) {
                        next();
                    } else if (!peek().equals(")")) {
                        throw new IllegalArgumentException(peek() + ": 引数の区切りがありません");
                    }
                }
                next();
                return call;
            }
            // Reached for an operator in value position and for end of input, where t is the empty
            // string.
            throw new IllegalArgumentException(t + ": 値がありません");
        }
    }
}
