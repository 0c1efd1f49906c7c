/*
 * Supplies the parser with fresh query, WHERE-clause and triple-block nodes, so the parse code
 * never chooses a triple-block implementation itself.
 */
package jp.velberix.frostore.query.sparqlquery;

import jp.velberix.frostore.query.sparqlquery.parser.SelectQuery;
import jp.velberix.frostore.query.sparqlquery.parser.TripleBlock;
import jp.velberix.frostore.query.sparqlquery.parser.WhereClause;

public interface ParserNodeFactory {
	SelectQuery createSelectQuery();
	WhereClause createWhereClause();
	TripleBlock createTripleBlock();
}
