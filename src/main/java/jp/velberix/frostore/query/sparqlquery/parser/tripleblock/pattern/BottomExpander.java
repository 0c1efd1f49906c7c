/*
 * Expands a node in a graph search to the resources that ontology.getVPOIterator returns for the
 * fixed predicate and the given parent. ExtraTypePattern uses it with the subClassOf resource.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Iterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.search.Expander;
import jp.velberix.frostore.term.Resource;

public class BottomExpander implements Expander<Resource> {
	private final Ontology ontology;
	private final Resource predicate;
	
	public BottomExpander(Resource predicate, Ontology ontology) {
		this.ontology = ontology;
		this.predicate = predicate;
	}
	
	@Override
	public Iterator<Resource> expand(Resource parent) {
		final Iterator<Resource> searcher = ontology.getVPOIterator(
				predicate, parent);
		// The wrapper passes hasNext and next straight through and makes remove throw
		// UnsupportedOperationException.
		return new Iterator<Resource>() {
			
			@Override
			public boolean hasNext() {
				return searcher.hasNext();
			}
			
			@Override
			public Resource next() {
				return searcher.next();
			}
			
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	
}
