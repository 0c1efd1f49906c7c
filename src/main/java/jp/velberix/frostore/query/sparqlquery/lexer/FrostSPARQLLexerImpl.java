/*
 * Adapts the generic SPARQL token lexer to the store. Token stepping and number checks pass
 * straight through to the inner lexer. Resource and variable tokens are looked up in the
 * ResourceEmitter and VariablePool, so parsers receive store objects rather than strings. Each
 * distinct variable is recorded in first-seen order for getVariableList, and prefix declarations
 * go both to a local map and to the inner lexer.
 */
package jp.velberix.frostore.query.sparqlquery.lexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.frostore.term.variablepool.VariablePool;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.lexer.SPARQLLexerImpl;
import jp.velberix.sparqlparser.lexer.SPARQLSyntax;
import jp.velberix.sparqlparser.paraser.ParseException;

public class FrostSPARQLLexerImpl implements FrostSPARQLLexer{

	private SPARQLLexer lexer;
	private ResourceEmitter resources;
	private VariablePool variables;
	/**
	 * Distinct variables in the order first read through getCurrentVariable; getVariableList
	 * returns this same list, so it keeps growing while parsing goes on.
	 */
	private List<Variable> varList;
	private Map<String,String> prefixMap;
	public FrostSPARQLLexerImpl(String target,SPARQLSyntax terminal,ResourceEmitter resources,VariablePool variablePool){
		lexer = new SPARQLLexerImpl(target, terminal);
		this.resources = resources;
		variables = variablePool;
		this.varList = new ArrayList<>(1);
		this.prefixMap = new HashMap<>();
	}
	@Override
	public boolean isCurrentTerm() {
		return lexer.isCurrentTerm();
	}

	@Override
	public Term getCurrentTerm() throws ParseException {
		// Anything that is not a variable is looked up as a resource, so a token unknown to the
		// ResourceEmitter ends in a ParseException here.
		if(isCurrentVariable()){
			return getCurrentVariable();
		}
		return getCurrentResource();
	}

	@Override
	public boolean isCurrentResource() {
		return lexer.isCurrentResource();
	}

	@Override
	public Resource getCurrentResource() throws ParseException {
		String iri = lexer.getCurrentResource();
		Resource r = resources.getResource(iri);
		// An unknown IRI is rejected at parse time instead of yielding a null term; the exception
		// message carries the IRI.
		if(r == null){
			throw new ParseException(iri+":存在しないリソースです");
		}
		return r;
	}

	@Override
	public boolean isCurrentVariable() {
		return lexer.isCurrentVariable();
	}

	@Override
	public Variable getCurrentVariable() throws ParseException {
		String var = lexer.getCurrentVariable();
		// Only a name not yet in the pool is appended, so a variable used three times appears once
		// in varList, at the position of its first use.
		if(!variables.contains(var)){
			varList.add(variables.createOrGet(var));
		}
		// The result is read back from the pool, so every occurrence of the same name yields
		// whatever instance the pool holds for it.
		return variables.get(var);
	}

	@Override
	public List<Variable> getVariableList() {
		return varList;
	}

	@Override
	public void setBase(String base) {
	}

	@Override
	public void setPrefix(String pname, String iri) {
		prefixMap.put(pname, iri.substring(0,iri.length()-1));
		// The inner lexer expands prefixed names through the same declaration.
		lexer.setPrefix(pname, iri);
	}

	@Override
	public String nextToken() {
		return lexer.nextToken();
	}

	@Override
	public String getCurrentToken() {
		return lexer.getCurrentToken();
	}

	@Override
	public boolean hasNextToken() {
		return lexer.hasNextToken();
	}

	@Override
	public boolean matchCurrentToken(String regex) {
		return lexer.matchCurrentToken(regex);
	}

	@Override
	public boolean matchNextToken(String regex) {
		return lexer.matchNextToken(regex);
	}
	@Override
	public boolean isCurrentInteger() {
		return lexer.isCurrentInteger();
	}
	@Override
	public int getCurrentInteger() throws ParseException {
		return lexer.getCurrentInteger();
	}
	@Override
	public boolean isCurrentDouble() {
		return lexer.isCurrentDouble();
	}
	@Override
	public double getCurrentDouble() throws ParseException {
		return lexer.getCurrentDouble();
	}
}
