/*
 * Factory for RDFS-aware parsing. Construction pushes the resource keyword into the RDFS
 * triple-block and inference-pattern classes. After that, each createTripleBlock call returns a
 * new RDFSTripleBlock, while query and WHERE nodes match the plain factory.
 */
package jp.velberix.frostore.query.sparqlquery;

import jp.velberix.frostore.query.sparqlquery.parser.SelectQuery;
import jp.velberix.frostore.query.sparqlquery.parser.TripleBlock;
import jp.velberix.frostore.query.sparqlquery.parser.WhereClause;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.RDFSTripleBlock;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.AbstractRDFSInferencePattern;
import jp.velberix.frostore.term.Resource;
import jp.velberix.keyword.Keyword;

public class RDFSParserNodeFactory implements ParserNodeFactory {

	public RDFSParserNodeFactory(Keyword<Resource> resKeyword) {
		// Both setters are called on the classes rather than on instances, so the keyword is held
		// at class level and shared by every block, not per factory; it is set here before any
		// RDFSTripleBlock is made.
		RDFSTripleBlock.setKeyword(resKeyword);
		AbstractRDFSInferencePattern.setKeyword(resKeyword);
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
		return new RDFSTripleBlock();
	}

}
