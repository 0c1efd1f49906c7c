/*
 * Loads triples into an ontology built on an index graph over the given resource emitter,
 * forwarding each triple unchanged. Each loadCompleted finishes one pass on the ontology. isReload
 * stays true until the number of passes equals CompactOntologyLoaderFactory.DIVIDE.
 */
package jp.velberix.frostore.dataloader;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.ontology.OntologyImpl;
import jp.velberix.frostore.rdfgraph.IndexGraph;
import jp.velberix.frostore.rdfgraph.IndexGraphDataFactory;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;

public class OntologyLoaderImpl implements OntologyLoader {

	private final Ontology ontology;
	private boolean isCompleted = false;

	private int count = 0;


	public OntologyLoaderImpl(ResourceEmitter resPool, IndexGraphDataFactory indexFactory){
		ontology = new OntologyImpl(new IndexGraph(indexFactory, resPool));
	}

	@Override
	public void addTriple(String s, String p, String o){
		ontology.addTriple(s, p, o);
	}

	@Override
	public Ontology getOntology(){
		return ontology;
	}

	@Override
	public boolean isReload() {
		return !isCompleted;
	}

	@Override
	public void loadCompleted() {
		ontology.loadFinish();
		// Passes are matched by equality, and once completion is set it is never cleared.
		count++;
		if(count == CompactOntologyLoaderFactory.DIVIDE){
			isCompleted = true;
		}
	}

}
