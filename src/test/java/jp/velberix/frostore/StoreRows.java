package jp.velberix.frostore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.velberix.keyword.Keyword;
import jp.velberix.keyword.KeywordImpl;
import jp.velberix.frostore.term.Resource;
import jp.velberix.store.BindInterface;
import jp.velberix.store.QueryResult;
import jp.velberix.store.Store;

/**
 * Test helper: loads test.nt as ExecMain does and reads the rows of a query as sorted text.
 * The tests run in target/test-classes, where test.nt lies.
 */
public class StoreRows {
	public static final String DATA = "test.nt";
	public static final String E = "http://e/";

	public static Keyword<String> keyword() {
		Keyword<String> keyword = new KeywordImpl<String>();
		keyword.add(1, "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>");
		keyword.add(2, "<http://www.w3.org/2000/01/rdf-schema#subClassOf>");
		keyword.add(3, "<http://www.w3.org/2000/01/rdf-schema#domain>");
		keyword.add(4, "<http://www.w3.org/2000/01/rdf-schema#range>");
		keyword.add(5, "<http://www.w3.org/2000/01/rdf-schema#subPropertyOf>");
		return keyword;
	}

	public static Store load(Store store, Keyword<String> keyword, String data) {
		store.init(null, keyword);
		store.loadOntologyFile(data, -1, -1, -1);
		store.loadCompleted();
		return store;
	}

	/** Each row as "?v=value ?w=value", in the order the store gives them. */
	public static List<String> ordered(QueryResult result) {
		List<String> rows = new ArrayList<>();
		Iterator<BindInterface> it = result.getRows();
		while (it.hasNext()) {
			BindInterface row = it.next();
			StringBuilder sb = new StringBuilder();
			for (Object var : result.getVariables()) {
				sb.append(sb.length() == 0 ? "" : " ").append(var).append('=').append(row.get(var));
			}
			rows.add(sb.toString().replace(E, ""));
		}
		return rows;
	}

	/** The rows sorted, so that stores that give them in another order compare equal. */
	public static List<String> rows(QueryResult result) {
		List<String> rows = ordered(result);
		Collections.sort(rows);
		return rows;
	}

	public static List<String> rows(Store store, String query) {
		return rows(store.runSPARQL(query));
	}

	/** A resource with the same ID in every place, for the parts that take resources directly. */
	public static Resource resource(final int id) {
		return new Resource() {
			public boolean isVariable() { return false; }
			public int getSubjectID() { return id; }
			public int getPredicateID() { return id; }
			public int getObjectID() { return id; }
		};
	}

	/** Every value of an iterator, in order. */
	public static <T> List<T> list(Iterator<T> it) {
		List<T> values = new ArrayList<>();
		it.forEachRemaining(values::add);
		return values;
	}

	/** Removes the temporary data that the stores write into the working folder. */
	public static void removeTemporaryData() {
		for (File f : new File(".").listFiles()) {
			if (f.getName().startsWith("temporarydata")) {
				delete(f);
			}
		}
		delete(new File(System.getProperty("user.dir") + "\\temporarydata"));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
