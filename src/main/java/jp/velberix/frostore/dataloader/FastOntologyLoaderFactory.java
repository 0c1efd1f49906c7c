/*
 * Builds ontology loaders whose graph indexes use FastLinkIndex. Each subject or object index is
 * sized by the emitter's subject or object count and by the triple count of the given predicate
 * data, and FastIndexData receives the emitter's predicate count.
 */
package jp.velberix.frostore.dataloader;

import jp.velberix.frostore.rdfgraph.IndexGraphDataFactory;
import jp.velberix.frostore.rdfgraph.index.FastIndexData;
import jp.velberix.frostore.rdfgraph.index.IndexData;
import jp.velberix.frostore.rdfgraph.index.link.FastLinkIndex;
import jp.velberix.frostore.rdfgraph.index.link.LinkIndex;
import jp.velberix.frostore.rdfgraph.index.link.LinkIndexFactory;
import jp.velberix.frostore.rdfgraph.index.pdata.PredicateData;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;

public class FastOntologyLoaderFactory implements OntologyLoaderFactory {

  @Override
  public OntologyLoader createOntologyLoader(final ResourceEmitter resPool) {
    return new OntologyLoaderImpl(resPool, new IndexGraphDataFactory() {
      @Override
      public IndexData createIndexData() {
        return new FastIndexData(new LinkIndexFactory() {

          @Override
          public LinkIndex createSubjectLinkIndex(PredicateData pMap) {
            return new FastLinkIndex(resPool.subjectSize(), pMap.tripleSize());
          }

          @Override
          public LinkIndex createObjectLinkIndex(PredicateData pMap) {
            return new FastLinkIndex(resPool.objectSize(), pMap.tripleSize());
          }

        }, resPool.predicateSize());
      }
    });
  }

}
