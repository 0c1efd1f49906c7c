/*
 * Parses and reprints a SELECT query. It reads the DISTINCT or REDUCED flag, the result variables,
 * the WHERE clause and the LIMIT/OFFSET clauses in that order from one lexer. Only the WHERE
 * clause takes part in rewriting, and toString rebuilds the text from the stored parts.
 */
package jp.velberix.execute.sparqlquery.parser;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.paraser.ParseException;
import jp.velberix.sparqlparser.paraser.ParserNode;

/**
 * SelectQuery := 'SELECT' ('DISTINCT'|'REDUCED')? (Var+|'*') WhereClause (Lim|Offset)Clauses
 */
public class SelectQuery  implements ParserNode<SPARQLLexer> {
	
	// TODO 任意のProloge()もあり (BASE, PREFIX)
	
	private boolean isDistinct = false;
	
	private boolean isReduced = false;

	// resultVars := '*' | Var+
	
	// 空は*
	private List<String> resultVars;
	
	private final WhereClause whereClause = new WhereClause();
	
	private final LimitOffsetClauses limitOffsetClauses = new LimitOffsetClauses();
	
	@Override
	public void parse(SPARQLLexer lexer) throws ParseException {
		// The check is on the current token, so any prologue must already have been consumed.
		if (lexer.getCurrentToken().matches("(?i:select)")){
			lexer.nextToken();
			if (lexer.matchCurrentToken("(?i:distinct)")) {
				isDistinct = true;
				lexer.nextToken();
			}
			if (lexer.matchCurrentToken("(?i:reduced)")) {
				isReduced = true;
				lexer.nextToken();	
			}
			// Both flags are set only when DISTINCT comes right before REDUCED, since each is
			// checked once in that order.
			if (isDistinct && isReduced) throw new ParseException("DistinctとReducedは同時に宣言できません");
			// 「* | listOfVariables」
			if (!lexer.getCurrentToken().equals("*")) {
				resultVars = new LinkedList<String>();
				// Variables are collected until the first token that is not a variable. If there
				// are none, the list stays empty and later prints as *, the same as an explicit *.
				while (lexer.isCurrentVariable()) {
					resultVars.add(lexer.getCurrentToken());
					lexer.nextToken();	
				}
				
			}else {
				resultVars = Collections.emptyList();
				lexer.nextToken();
			}
			// The WHERE and limit/offset clauses continue from the token after the projection.
			whereClause.parse(lexer);
			limitOffsetClauses.parse(lexer);
		}else {
			throw new ParseException("クエリが正しくありません");
		}
	}

	public void rewrite(QueryRewriter rewriter){
		// The projection, the flags and LIMIT/OFFSET are left untouched by rewriting.
		this.whereClause.rewrite(rewriter);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isDistinct ? 1231 : 1237);
		result = prime * result + (isReduced ? 1231 : 1237);
		result = prime * result + ((resultVars == null) ? 0 : resultVars.hashCode());
		result = prime * result + ((whereClause == null) ? 0 : whereClause.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SelectQuery other = (SelectQuery) obj;
		if (isDistinct != other.isDistinct)
			return false;
		if (isReduced != other.isReduced)
			return false;
		if (resultVars == null) {
			if (other.resultVars != null)
				return false;
		} else if (!resultVars.equals(other.resultVars))
			return false;
		if (whereClause == null) {
			if (other.whereClause != null)
				return false;
		} else if (!whereClause.equals(other.whereClause))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		if (isDistinct) {
			sb.append("DISTINCT ");
		}else if (isReduced){
			sb.append("REDUCED ");
		}
		if (!resultVars.isEmpty()) {
			for (String v : resultVars) {
				sb.append(v + " ");
			}
		}else {
			sb.append("* ");
		}

		sb.append(this.whereClause.toString());
		sb.append(this.limitOffsetClauses.toString());
		
		// trim drops the trailing space left when neither LIMIT nor OFFSET was given, so the text
		// ends with the closing brace.
		return sb.toString().trim();
	}
	
}
