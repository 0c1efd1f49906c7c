/*
 * Collects triples through a DataLoader while files load, then answers SPARQL queries against the
 * ontology that loader built. Each file passed to loadOntologyFile is recorded, so that
 * loadCompleted can read all of them again for as long as the loader asks for a reload. Afterwards
 * loadCompleted takes the resource emitter, node factory and ontology from the loader and drops
 * the loader. runSPARQL and write use those three, so both need loadCompleted first, and loading
 * works only before it.
 */
package jp.velberix.frostore;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import jp.velberix.frostore.dataloader.ClassResourceLoaderImpl;
import jp.velberix.frostore.dataloader.CompactOntologyLoaderFactory;
import jp.velberix.frostore.dataloader.DataLoader;
import jp.velberix.frostore.dataloader.DataLoaderImpl;
import jp.velberix.frostore.dataloader.FastOntologyLoaderFactory;
import jp.velberix.frostore.dataloader.FileData;
import jp.velberix.frostore.dataloader.FrequencyResourceLoaderImpl;
import jp.velberix.frostore.dataloader.MCResourceLoaderImpl;
import jp.velberix.frostore.dataloader.OntologyLoaderFactory;
import jp.velberix.frostore.dataloader.ResourceLoader;
import jp.velberix.frostore.dataloader.ResourceLoaderImpl;
import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.Query;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.SPARQLQuery;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.keyword.Keyword;
import jp.velberix.store.AbstractStore;
import jp.velberix.store.QueryResult;

public class FROStore extends AbstractStore {

	/**
	 * Set to null by loadCompleted, so init and addTriple are usable only before that call.
	 */
	private DataLoader loader;

	/**
	 * This field and the next two stay null until loadCompleted fills them.
	 */
	private ResourceEmitter resEmitter;
	private ParserNodeFactory nodeFactory;
	private Ontology ontology;
	/**
	 * Every file given to loadOntologyFile, in call order, kept for reload passes and for write.
	 */
	private List<FileData> fileDataList;

	/**
	 * Defaults to non-fast, ld 1, and no comp, nr, freq or perm.
	 */
	public FROStore() {
		this(false, 1, false);
	}

	public FROStore(final int ld, final boolean comp) {
		this(false, ld, comp);
	}

	public FROStore(final boolean fast, final int ld, final boolean comp) {
		this(fast, ld, comp, false);
	}

	public FROStore(final boolean fast, final int ld, final boolean comp, final boolean nr) {
		this(fast, ld, comp, nr, false, false);
	}

	public FROStore(final boolean fast, final int ld, final boolean comp, final boolean nr, final boolean freq, final boolean perm) {
		// An ld of zero or less becomes 1; for example, -3 gives 1.
		int ldd = ld;
		if (ld <= 0) {
			ldd = 1;
		}

		OntologyLoaderFactory ontologyLoaderFactory;
		// nr reaches only the compact factory; the fast factory does not take it.
		if (!fast) {
			ontologyLoaderFactory = new CompactOntologyLoaderFactory(ldd, nr);
		} else {
			ontologyLoaderFactory = new FastOntologyLoaderFactory();
		}

		ResourceLoader resourceLoader;
		// The resource loader is chosen by precedence freq, then perm, then comp: with freq and
		// comp both true, the frequency loader wins.
		if (freq) {
			resourceLoader = new FrequencyResourceLoaderImpl(ldd);
		} else if(perm) {
			resourceLoader = new ClassResourceLoaderImpl(ldd);
		} else if (comp) {
			resourceLoader = new MCResourceLoaderImpl(ldd);
		} else {
			resourceLoader = new ResourceLoaderImpl(ldd);
		}

		this.loader = new DataLoaderImpl(resourceLoader, ontologyLoaderFactory);
		this.fileDataList = new LinkedList<FileData>();
	}

	@Override
	public void init(final Properties properties, final Keyword<String> keyword) {
		this.loader.setKeyword(keyword);
	}

	@Override
	protected void addTriple(final String subject, final String predicate, final String object) {
		this.loader.addTriple(subject, predicate, object);
	}

	@Override
	public void loadOntologyFile(final String filename, final int offset, final int lineMax, final int linePrint) {
		// Recorded before delegating, so reload passes reread this file too.
		this.fileDataList.add(new FileData(filename, offset, lineMax, linePrint));
		super.loadOntologyFile(filename, offset, lineMax, linePrint);
	}

	@Override
	public void loadCompleted() {
		this.loader.loadCompleted();

		while (this.loader.isReload()) {
			for (final FileData fd : this.fileDataList) {
				// Rereading calls super directly, so fileDataList does not grow on each pass.
				super.loadOntologyFile(fd.getFileName(), fd.getOffset(), fd.getLineMax(), fd.getLinePrint());
			}
			this.loader.loadCompleted();
		}
		this.resEmitter = this.loader.getResourceEmitter();
		this.nodeFactory = this.loader.getNodeFactory();
		this.ontology = this.loader.getOntology();

		// Dropped once the three products are taken; no more triples can be loaded after this.
		this.loader = null;
	}

	@Override
	public QueryResult runSPARQL(final String query) {
		// A new SPARQLQuery is parsed for every call.
		final Query q = new SPARQLQuery(query, this.resEmitter, this.nodeFactory);
		return q.exec(this.ontology);
	}

	@Override
	public void write() {

		// Written only when exactly one file was loaded; otherwise nothing is saved.
		if (this.fileDataList.size() == 1) {
			String fname = this.fileDataList.get(0).getFileName();
			// The name is cut at backslashes (forward slashes are not split on), and the part
			// before the first dot is kept: data\foo.nt gives 'foo', so the files become
			// foo_dictionary.txt and foo_triple.txt after the temporarydata prefix.
			String[] fn = fname.split("\\\\");
			fname = fn[fn.length - 1];
			fn = fname.split("\\.");

			// 辞書
			StringBuilder sb = new StringBuilder("temporarydata" + "\\\\" + fn[0]);
			sb.append("_dictionary.txt");
			PrintWriter pw = this.createPrintWriter(sb.toString());
			// The dictionary comes from the resource emitter and the triples from the ontology,
			// each through its own writer that is closed right after.
			this.resEmitter.write(pw);
			pw.close();

			// トリプル
			sb = new StringBuilder("temporarydata" + "\\\\" + fn[0]);
			sb.append("_triple.txt");
			pw = this.createPrintWriter(sb.toString());
			this.ontology.write(pw);
			pw.close();
		}
	}
}
