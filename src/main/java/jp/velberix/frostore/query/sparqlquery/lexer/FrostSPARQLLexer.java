/*
 * Lexer contract used by the parser nodes. Beyond token stepping from the base Lexer, it pairs an
 * is-check with a get for each kind of current token, turning it into a term, resource, variable
 * or number. It also takes base and prefix declarations from the prologue, and getVariableList
 * exposes the variables met while lexing.
 */
package jp.velberix.frostore.query.sparqlquery.lexer;

import java.util.List;

import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;
import jp.velberix.sparqlparser.lexer.Lexer;
import jp.velberix.sparqlparser.paraser.ParseException;

public interface FrostSPARQLLexer extends Lexer{
	public boolean isCurrentTerm();
	public Term getCurrentTerm() throws ParseException;
	public boolean isCurrentResource();
	public Resource getCurrentResource() throws ParseException;
	public boolean isCurrentVariable();
	public Variable getCurrentVariable() throws ParseException;
	public boolean isCurrentInteger();
	public int getCurrentInteger() throws ParseException;
	public boolean isCurrentDouble();
	public double getCurrentDouble() throws ParseException;
	public void setBase(String base);
	public void setPrefix(String pname,String iri);
	public List<Variable> getVariableList();
}
