/*
 * Plain factory with no state: each call builds a new node and never hands back a shared one, and
 * triple blocks come out as TripleBlockImpl.
 */
package jp.velberix.frostore.query.sparqlquery;

import jp.velberix.frostore.query.sparqlquery.parser.SelectQuery;
import jp.velberix.frostore.query.sparqlquery.parser.TripleBlock;
import jp.velberix.frostore.query.sparqlquery.parser.WhereClause;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.TripleBlockImpl;

public class ParserNodeFactoryImpl implements ParserNodeFactory {

	public ParserNodeFactoryImpl() {
		super();
	}

	@Override
	public SelectQuery createSelectQuery() {
		return new SelectQuery();
	}

	@Override
	public WhereClause createWhereClause() {
		return new WhereClause();
	}

	@Override
	public TripleBlock createTripleBlock() {
		// Triple blocks are the only nodes that differ from RDFSParserNodeFactory, which returns
		// RDFSTripleBlock here.
		return new TripleBlockImpl();
	}

}
