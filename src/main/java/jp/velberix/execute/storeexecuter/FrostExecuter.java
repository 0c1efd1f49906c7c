/*
 * Runs a command-line session over one data file. The constructor reads the options, then execute
 * picks a store, loads the file and answers query files through a rewriter and QueryExecuterImpl,
 * printing results to standard output as CSV or a table. A fresh FROStore is built unless
 * ReloadChecker reports existing data for the file, in which case a ReloadStore is used. Only the
 * fresh store is written back at the end. Prompts and errors go to standard error, so standard
 * output carries only results.
 */
package jp.velberix.execute.storeexecuter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

import jp.velberix.execute.formatter.CSVFormatter;
import jp.velberix.execute.formatter.QueryResultFormatter;
import jp.velberix.execute.formatter.ResultOnlyFormatter;
import jp.velberix.execute.formatter.TableFormatter;
import jp.velberix.execute.queryexecuter.QueryExecuter;
import jp.velberix.execute.queryexecuter.QueryExecuterImpl;
import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.execute.rewriter.QueryRewriterFactory;
import jp.velberix.frostore.FROStore;
import jp.velberix.frostore.reload.ReloadStore;
import jp.velberix.frostore.reload.checker.ReloadChecker;
import jp.velberix.keyword.Keyword;
import jp.velberix.mypattern.iterator.FileLineIterator;
import jp.velberix.store.Store;

public class FrostExecuter {

	/**
	 * '-data' is required: when it is missing or empty, the stack trace is printed and the process
	 * exits with status 1. '-ld' must parse as an int or parseInt throws. 'once' and 'comp' count
	 * as set whenever the key is present, whatever its value.
	 */
	public FrostExecuter(final Properties args, final Keyword<String> keyword) {
		String dataFileName = "";
		try {
			dataFileName = args.getProperty("-data", "");
			if (dataFileName.isEmpty()) {
				throw new Exception("データが指定されていません");
			}
		} catch (final Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		final String queryFileName = args.getProperty("-query", "");
		final String resultFormat = args.getProperty("-result", "");
		this.execute(Integer.parseInt(args.getProperty("-ld", "1")), dataFileName, queryFileName, resultFormat,
				args.containsKey("once"), args.getProperty("-mode", "o"), keyword, args.containsKey("comp"));

	}

	// ldはロードの分割数

	private void execute(final int ld, final String ontologyFileName, String queryFileName, final String resultFormat,
			final boolean once, final String ruletype, final Keyword<String> keyword, final boolean comp) {
		// Decided once before loading and reused at the end to choose whether to write the store.
		final boolean tmpFileExist = new ReloadChecker(ontologyFileName, 0).exists();

		Store store;
		if (!tmpFileExist) {
			store = new FROStore(ld, comp);
		} else {
			store = new ReloadStore();
		}
		// No Properties are passed; the store receives only the keyword.
		store.init(null, keyword);

		store.loadOntologyFile(ontologyFileName, -1, -1, -1);
		// Loading must be completed here, before queryExecuter runs any query.
		store.loadCompleted();

		// Buffered, so each query's output is flushed after its footer; closing it at the end also
		// closes System.out.
		final PrintWriter outputWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)));
		final QueryResultFormatter formatter = this.createFormatter(resultFormat, outputWriter);

		// The '-mode' value, 'o' by default, selects the rewriter.
		final QueryRewriter rewriter = QueryRewriterFactory.create(ruletype, keyword);
		final QueryExecuter queryExecuter = new QueryExecuterImpl(store, rewriter);

		// The query file from the arguments runs first. After that, names are read from standard
		// input until "exit", end of input or a read error, unless "once" stops after the first
		// pass. One reader serves every pass, so the input it has read ahead is not lost.
		final BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
		do {
			if (!queryFileName.isEmpty()) {
				final File file = new File(queryFileName);
				if (file.exists()) {
					// Every line is read and rejoined with the platform line separator, so the
					// whole file runs as a single query between one header and one footer.
					final FileLineIterator fit = new FileLineIterator(queryFileName, "utf-8");
					formatter.writeHeader();
					final StringBuilder strQuery = new StringBuilder();
					while (fit.hasNext()) {
						strQuery.append(fit.next()).append(System.lineSeparator());
					}
					queryExecuter.execQuery(strQuery.toString(), formatter);
					// Cleared so the next pass does not run the same file again; the missing-file
					// branch clears it too and goes on to the prompt.
					queryFileName = "";
					formatter.writeFooter();
					outputWriter.flush();
				} else {
					System.err.println(queryFileName + "は存在しません");
					queryFileName = "";
				}
			}
			if (once) {
				break;
			}

			System.err.println("input next query file name or exit:");
			try {

				// An empty line leaves the name empty, so the next pass runs nothing and prompts
				// again.
				queryFileName = r.readLine();
				// 入力終端も終了として扱う
				if (queryFileName == null || queryFileName.equals("exit")) {
					break;
				}
			} catch (final IOException e) {
				break;
			}
		} while (true);
		// A ReloadStore is never written back.
		if (!tmpFileExist) {
			store.write();
		}
		outputWriter.close();
		store.close();
	}

	private QueryResultFormatter createFormatter(final String format, final PrintWriter printWriter) {
		// Only the exact value 'csv' selects CSV; any other value, including the empty default,
		// gives a table.
		if (format.equals("csv")) {
			return new ResultOnlyFormatter(new CSVFormatter(printWriter));
		}
		return new ResultOnlyFormatter(new TableFormatter(printWriter));
	}

}
