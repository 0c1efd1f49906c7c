/*
 * Parses a FILTER constraint into an evaluator and then acts as a pattern that passes or blocks a
 * substitution. Parsing rebuilds the bracketed expression as text, writing each variable without
 * its leading character, and hands that text plus the set of variables to a TelvonixEvaluator.
 * solve binds the current substitution and asks the evaluator for a yes or no.
 */
package jp.velberix.frostore.query.sparqlquery.parser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.velberix.frostore.evaluator.Evaluator;
import jp.velberix.frostore.evaluator.TelvonixEvaluator;
import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLParserNode;
import jp.velberix.frostore.query.sparqlquery.lexer.FrostSPARQLLexer;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.Pattern;
import jp.velberix.frostore.substitution.JointSubstitutionImpl;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Variable;
import jp.velberix.sparqlparser.paraser.ParseException;

public class Filter implements SPARQLParserNode, Pattern{

	private Evaluator evaluator;
	public Filter() {
		super();
	}

	@Override
	public void parse(FrostSPARQLLexer lexer,ParserNodeFactory nodeFactory) throws ParseException {
		if(!lexer.getCurrentToken().matches("(?i:filter)")){
			return;
		}
		lexer.nextToken();
		StringBuilder sb = new StringBuilder();
		// An optional REGEX keyword is kept in front of the bracketed arguments in the rebuilt
		// text.
		if(lexer.matchCurrentToken("(?i:regex)")){
			sb.append(lexer.getCurrentToken());
			lexer.nextToken();
		}
		if(lexer.getCurrentToken().equals("(")){
			Set<Variable> vars = new HashSet<>();
			// level counts brackets opened beyond the first one; the loop stops once the matching
			// close drives it to -1, e.g. ( ?x > ( 1 ) ) goes 0,1,0,-1, and the final ) is
			// included in the text.
			int level = 0;
			sb.append("(").append(" ");
			// collect tokens up to the parenthesis closing the expression
			while(level != -1){
				lexer.nextToken();
				if(lexer.getCurrentToken().equals("(")){
					level++;
				}
				if(lexer.getCurrentToken().equals(")")){
					level--;
				}
				if(lexer.isCurrentVariable()){
					Variable v = lexer.getCurrentVariable();
					vars.add(v);
					sb.append(v.toString().substring(1)).append(" ");
				}else{
					sb.append(lexer.getCurrentToken()).append(" ");
				}
			}
			// Moves past the closing bracket so the caller sees the next token.
			lexer.nextToken();
			evaluator = new TelvonixEvaluator(sb.toString(),vars);
			return;
		}

	}

	@Override
	public Iterator<Substitution> solve(Ontology ontology, Substitution sub) {
		evaluator.setSubstitution(sub);
		if(evaluator.evaluate()){
			// A passing filter yields one new JointSubstitutionImpl rather than the input
			// substitution, and a failing one yields nothing.
			return Collections.singleton((Substitution)new JointSubstitutionImpl()).iterator();
		}else{
			return Collections.emptyIterator();
		}
	}
	@Override
	public String toString() {
		return new StringBuilder("FILTER ").append(evaluator.toString()).toString();
	}


}
