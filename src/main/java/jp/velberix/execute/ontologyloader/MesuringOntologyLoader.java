/*
 * Runs the inherited load between two System.nanoTime readings and logs the elapsed time formatted
 * by TimeMesure, then flushes the log. If the inherited load throws, nothing is logged.
 */
package jp.velberix.execute.ontologyloader;

import java.io.PrintWriter;

import jp.velberix.store.Store;
import jp.velberix.timemesure.TimeMesure;

/**
 * ロードにかかった時間をログに書く。
 */
public class MesuringOntologyLoader extends OntologyLoaderImpl {
	private final PrintWriter logWriter;

	public MesuringOntologyLoader(PrintWriter logWriter) {
		this.logWriter = logWriter;
	}

	@Override
	public void load(Store store, String loadFileList, int linePrint) {
		final long start = System.nanoTime();
		super.load(store, loadFileList, linePrint);
		final long end = System.nanoTime();
		logWriter.println("ロード時間:" + TimeMesure.timeToString(end - start));
		logWriter.flush();
	}
}
