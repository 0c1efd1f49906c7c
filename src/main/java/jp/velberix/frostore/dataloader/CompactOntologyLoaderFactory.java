/*
 * Builds ontology loaders whose graph indexes use compact link indexes, sized by the emitter's
 * subject or object count and its predicate count. The choice between
 * ChunkDeleteCompactLinkIndexImpl and CompactLinkIndexImpl depends on two static fields written by
 * the constructor. The most recently constructed factory therefore decides for every instance, at
 * the moment each index is created.
 */
package jp.velberix.frostore.dataloader;

import jp.velberix.frostore.rdfgraph.IndexGraphDataFactory;
import jp.velberix.frostore.rdfgraph.index.CompactIndexData;
import jp.velberix.frostore.rdfgraph.index.IndexData;
import jp.velberix.frostore.rdfgraph.index.link.ChunkDeleteCompactLinkIndexImpl;
import jp.velberix.frostore.rdfgraph.index.link.CompactLinkIndexImpl;
import jp.velberix.frostore.rdfgraph.index.link.LinkIndex;
import jp.velberix.frostore.rdfgraph.index.link.LinkIndexFactory;
import jp.velberix.frostore.rdfgraph.index.pdata.PredicateData;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;

public class CompactOntologyLoaderFactory implements OntologyLoaderFactory {
  /**
   * Static, so each constructor call overwrites it for all factories.
   */
  public static int DIVIDE = 1; // ロードの分割数
  public static boolean forceNoDelete = false;

  public CompactOntologyLoaderFactory() {
    this(1, false);
  }

  /**
   * Passing true forces DIVIDE to 1 and sets the static flag. Passing false leaves the flag as an
   * earlier instance set it.
   */
  public CompactOntologyLoaderFactory(int loadDivide, boolean forceNoDelete) {
    DIVIDE = loadDivide;
    if (forceNoDelete) {
      DIVIDE = 1;
      CompactOntologyLoaderFactory.forceNoDelete = forceNoDelete;
    }
  }

  @Override
  public OntologyLoader createOntologyLoader(final ResourceEmitter resPool) {
    return new OntologyLoaderImpl(resPool, new IndexGraphDataFactory() {
      @Override
      public IndexData createIndexData() {
        return new CompactIndexData(new LinkIndexFactory() {

          @Override
          public LinkIndex createSubjectLinkIndex(PredicateData pData) {
            // ChunkDeleteCompactLinkIndexImpl is chosen only for a single-pass load without
            // forceNoDelete; otherwise CompactLinkIndexImpl is used.
            if (forceNoDelete) {
              return new CompactLinkIndexImpl(resPool.subjectSize(), resPool.predicateSize());
            }
            
            if (DIVIDE == 1) {
              return new ChunkDeleteCompactLinkIndexImpl(resPool.subjectSize(), resPool.predicateSize());
            } else {
              return new CompactLinkIndexImpl(resPool.subjectSize(), resPool.predicateSize());
            }
          }

          @Override
          public LinkIndex createObjectLinkIndex(PredicateData pData) {
            if (forceNoDelete) {
              return new CompactLinkIndexImpl(resPool.objectSize(), resPool.predicateSize());
            }
            
            if (DIVIDE == 1) {
              return new ChunkDeleteCompactLinkIndexImpl(resPool.objectSize(), resPool.predicateSize());
            } else {
              return new CompactLinkIndexImpl(resPool.objectSize(), resPool.predicateSize());
            }
          }

        }, resPool.predicateSize());
      }
    });
  }

}
