/*
 * Loader fed triples pass by pass: loadCompleted closes a pass, and isReload tells whether another
 * pass over the data is wanted before the emitter, parser node factory and ontology are ready.
 */
package jp.velberix.frostore.dataloader;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.keyword.Keyword;

public interface DataLoader {
  public abstract void setKeyword(Keyword<String> keyword);

  public abstract void addTriple(String s, String p, String o);

  public abstract void loadCompleted();

  public abstract boolean isReload();

  public abstract ResourceEmitter getResourceEmitter();

  public abstract ParserNodeFactory getNodeFactory();

  public abstract Ontology getOntology();
}
