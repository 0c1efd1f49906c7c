/*
 * Feeds triples into an ontology in passes, repeated while isReload returns true.
 */
package jp.velberix.frostore.dataloader;

import jp.velberix.frostore.ontology.Ontology;

public interface OntologyLoader {

	public void addTriple(String s, String p, String o);

	public void loadCompleted();

	public boolean isReload();

	public Ontology getOntology();

}
