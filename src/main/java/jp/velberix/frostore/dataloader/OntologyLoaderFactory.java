/*
 * Creates an OntologyLoader bound to the given resource emitter.
 */
package jp.velberix.frostore.dataloader;

import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;

public interface OntologyLoaderFactory {

	public OntologyLoader createOntologyLoader(ResourceEmitter resPool);

}
