/*
 * Loads in two phases over the same triples. First the resource loader gathers resources for as
 * many passes as it asks for. Then an ontology loader built from its emitter builds the graph. A
 * phase ends when its loader reports no reload; that loader is then set to null, so addTriple
 * routes later triples to the next phase.
 */
package jp.velberix.frostore.dataloader;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.keyword.Keyword;

public class DataLoaderImpl implements DataLoader {
  private ResourceLoader resourceLoader = null;
  private OntologyLoaderFactory ontologyLoaderFactory;
  private OntologyLoader ontologyLoader = null;

  private ResourceEmitter resEmitter = null;
  private ParserNodeFactory parserNodeFactory = null;
  private Ontology ontology = null;

  private boolean isCompleted = false;

  public DataLoaderImpl(ResourceLoader resourceLoader, OntologyLoaderFactory ontologyLoaderFactory) {
    this.resourceLoader = resourceLoader;
    this.ontologyLoaderFactory = ontologyLoaderFactory;
  }

  @Override
  public void addTriple(String s, String p, String o) {
    if (resourceLoader != null) {
      resourceLoader.addTriple(s, p, o); //リソースの重複処理
    } else if (ontologyLoader != null) {
      ontologyLoader.addTriple(s, p, o); //グラフの作成
    }
  }

  @Override
  public void setKeyword(Keyword<String> keyword) {
    // Works only in the resource phase, since resourceLoader is set to null when that phase ends.
    resourceLoader.setKeyword(keyword);
  }

  @Override
  public void loadCompleted() {
    if (ontologyLoader == null) {
      resourceLoader.loadCompleted();
      if (!resourceLoader.isReload()) {
        resEmitter = resourceLoader.getResourceEmitter();
        parserNodeFactory = resourceLoader.getNodeFactory();
        ontologyLoader = ontologyLoaderFactory.createOntologyLoader(resEmitter);
        resourceLoader = null;
      }
    } else {
      ontologyLoader.loadCompleted();
      if (!ontologyLoader.isReload()) {
        ontology = ontologyLoader.getOntology();
        ontologyLoader = null;
        isCompleted = true;
      }
    }
  }

  @Override
  public boolean isReload() {
    // Stays true through both phases, so the data is re-read until the ontology is built.
    return !isCompleted;
  }

  @Override
  public ResourceEmitter getResourceEmitter() {
    // The getters return null until the phase that sets them has finished.
    return resEmitter;
  }

  @Override
  public ParserNodeFactory getNodeFactory() {
    return parserNodeFactory;
  }

  @Override
  public Ontology getOntology() {
    return ontology;
  }

}
