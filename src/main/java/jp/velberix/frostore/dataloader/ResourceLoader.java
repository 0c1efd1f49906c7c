/*
 * Collects resources from triples in one or more passes: feed triples, call loadCompleted, repeat
 * while isReload is true, then take the emitter and node factory.
 */
package jp.velberix.frostore.dataloader;

import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.keyword.Keyword;

public interface ResourceLoader {

	public void setKeyword(Keyword<String> keyword);

	public void addTriple(String s, String p, String o);

	public void loadCompleted();

	public boolean isReload();

	public ResourceEmitter getResourceEmitter();

	public ParserNodeFactory getNodeFactory();

}
