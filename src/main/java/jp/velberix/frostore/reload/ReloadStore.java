/*
 * Answers SPARQL queries from a dictionary file and a triple file saved earlier under
 * temporarydata, without parsing the source data again. init passes the keyword to the dictionary
 * reloader, and it must come before loadOntologyFile, because loading builds the node factory from
 * that keyword. loadOntologyFile first reads and completes the dictionary, then reads the triples
 * into an ontology tied to the dictionary's emitter. runSPARQL uses the emitter, the node factory
 * and the ontology set during loading. loadCompleted, write and close do nothing.
 */
package jp.velberix.frostore.reload;

import java.util.Properties;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.Query;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLQuery;
import jp.velberix.frostore.reload.loader.DictionaryReloader;
import jp.velberix.frostore.reload.loader.TripleReloader;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.keyword.Keyword;
import jp.velberix.store.QueryResult;
import jp.velberix.store.Store;

public class ReloadStore implements Store {
	
	private ResourceEmitter resEmitter;
	
	private ParserNodeFactory nodeFactory;
	
	private Ontology ontology;
	
	private DictionaryReloader dReloader;
	
	private TripleReloader tReloader;
	
	private boolean isLoad =false;
	
	public ReloadStore() {
		dReloader = new DictionaryReloader();
	}
	
	@Override
	public QueryResult runSPARQL(String qs) {
		Query query = new SPARQLQuery(qs, resEmitter, nodeFactory);
		return query.exec(ontology);
	}

	@Override
	public void loadOntologyFile(String filename, int offset, int linemax, int lineprint) {
		// Only the first call loads; any later call returns at once, whatever file name it passes.
		if (isLoad) {
			return ;
		}
		
		// The base name is the text after the last backslash and before the first dot, so
		// data\foo.nt gives foo and the files read are foo_dictionary.txt and foo_triple.txt.
		String[] parts = filename.split("\\\\");
		String baseName = parts[parts.length-1];
		parts = baseName.split("\\.");
		StringBuilder path = new StringBuilder(new StringBuilder("temporarydata\\\\").append(parts[0]).toString());  //base名のファイルにする処理
		path.append("_dictionary.txt");
		dReloader.reload(path.toString());
		dReloader.loadCompleted();
		resEmitter = dReloader.getResourceEmitter();
		nodeFactory = dReloader.getNodeFactory();
		// The triple reloader is built from the emitter the dictionary produced, so the dictionary
		// must be read and completed first.
		tReloader = new TripleReloader(resEmitter);
		path = new StringBuilder( new StringBuilder("temporarydata\\\\").append(parts[0]).toString());
		path.append("_triple.txt");
		tReloader.reload(path.toString());
		ontology = tReloader.getOntology();
		isLoad = true;
	}

	@Override
	public void loadCompleted() {
	}
	
	@Override
	public void init(Properties args, Keyword<String> keyword) {
		dReloader.setKeyword(keyword);
	}

	@Override
	public void write() {
	}
	
	@Override
	public void close() {
	}
}
