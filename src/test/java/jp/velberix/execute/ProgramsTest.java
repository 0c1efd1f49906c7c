/*
 * Runs the ExecMain and QueryExec entry points end to end on test.nt and students.rq, comparing
 * what they print with expected tables, CSV, HTML and log text. restore runs before and after
 * every test. It puts back the standard streams and deletes temporary data and output files, so
 * tests see no files from one another. run redirects standard output and input around a single
 * main call and returns the captured text.
 */
package jp.velberix.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.velberix.frostore.StoreRows;
import jp.velberix.store.Store;

/**
 * frost and QueryExec from their entry points, on test.nt (the tests run in target/test-classes).
 */
public class ProgramsTest {
	/**
	 * Every expected output joins its lines with the platform separator.
	 */
	private static final String NL = System.lineSeparator();
	/**
	 * The original streams are captured when the test instance is built, so restore can always put
	 * them back.
	 */
	private final PrintStream out = System.out;
	private final PrintStream err = System.err;
	private final InputStream in = System.in;

	/**
	 * Running it before each test as well cleans up after a test that stopped midway with streams
	 * redirected or files left behind.
	 */
	@Before
	@After
	public void restore() throws IOException {
		System.setOut(out);
		System.setErr(err);
		System.setIn(in);
		StoreRows.removeTemporaryData();
		for (String f : new String[] { "out.txt", "log.txt", "store.jar" }) {
			Files.deleteIfExists(Paths.get(f));
		}
	}

	/** Runs main with the given standard input and returns what it wrote on standard output. */
	private String run(Runnable main, String input) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes sure every printed line reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		main.run();
		// If main throws, this line is skipped, and restore puts System.out back instead.
		System.setOut(out);
		return buffer.toString(StandardCharsets.UTF_8);
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	private static final String STUDENTS = "+----------------+-------------+" + NL
			+ "| ?x             | ?n          |" + NL
			+ "+----------------+-------------+" + NL
			+ "| <http://e/ann> | \"Ann\"       |" + NL
			+ "| <http://e/bob> | \"Bob Smith\" |" + NL
			+ "+----------------+-------------+" + NL;
	/**
	 * The second query's one-column table, where carl is the only ?x with ?g over 35.
	 */
	private static final String OLD = "+-----------------+" + NL + "| ?x              |" + NL + "+-----------------+" + NL
			+ "| <http://e/carl> |" + NL + "+-----------------+" + NL;

	@Test
	public void frostPrintsATableAndAsksForTheNextFileUntilExit() {
		// Input lines: a file that does not exist, which adds nothing to standard output, then
		// students.rq, then exit. The final students.rq is never read, so the tables appear twice:
		// once for --query and once for the typed file.
		String output = run(() -> ExecMain.main(new String[] { "--data", "test.nt", "--query", "students.rq" }),
				"nothere.rq" + NL + "students.rq" + NL + "exit" + NL + "students.rq" + NL);
		assertEquals(STUDENTS + OLD + STUDENTS + OLD, output);
		assertTrue(Files.exists(Paths.get("temporarydata\\\\test_dictionary.txt")));
	}

	@Test
	public void frostWritesCSVAndEndsAtTheEndOfInput() {
		String output = run(() -> ExecMain.main(new String[] { "--data", "test.nt", "--query", "students.rq", "--result", "csv" }),
				"students.rq" + NL);
		// In CSV, a literal is quoted and its own quotes are doubled. So "Ann" becomes """Ann""".
		// Both queries print, twice, and the run ends at the end of input.
		String csv = "?x,?n" + NL + "<http://e/ann>,\"\"\"Ann\"\"\"" + NL + "<http://e/bob>,\"\"\"Bob Smith\"\"\"" + NL
				+ "?x" + NL + "<http://e/carl>" + NL;
		assertEquals(csv + csv, output);
	}

	@Test
	public void queryExecPrintsEachQueryAndItsRows() {
		// Empty input. -inf loads the files listed in loadfilelist.txt.
		String output = run(() -> QueryExec.main(new String[] { "-loadfilelist", "loadfilelist.txt", "-queryfilelist", "students.rq", "-inf" }), "");
		// Each query is echoed in normalised form, with a expanded to rdf:type, followed by its
		// rows as var=value pairs.
		assertEquals("SELECT ?x ?n WHERE {" + NL + "?x <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://e/Student> ." + NL
				+ "?x <http://e/name> ?n ." + NL + "}" + NL
				+ "?x=<http://e/ann> ?n=\"Ann\"" + NL + "?x=<http://e/bob> ?n=\"Bob Smith\"" + NL
				+ "SELECT ?x WHERE {" + NL + "?x <http://e/age> ?g ." + NL + "FILTER (?g > 35)" + NL + "}" + NL
				+ "?x=<http://e/carl>" + NL, output);
	}

	@Test
	public void queryExecFormatsAndMeasures() throws IOException {
		String[] args = { "-loadfilelist", "loadfilelist.txt", "-queryfilelist", "students.rq", "-inf", "-output", "out.txt", "-log", "log.txt" };
		QueryExec.main(args);
		// Without -mesure, the log file is created but stays empty.
		assertEquals("", read("log.txt"));
		QueryExec.main(concat(args, "-format", "table"));
		// Each run rewrites out.txt, so only the last format written is checked.
		assertTrue(read("out.txt").endsWith(STUDENTS + "SELECT ?x WHERE {" + NL + "?x <http://e/age> ?g ." + NL + "FILTER (?g > 35)" + NL + "}" + NL + OLD));
		QueryExec.main(concat(args, "-format", "csv"));
		assertTrue(read("out.txt").endsWith("}" + NL + "?x" + NL + "<http://e/carl>" + NL));
		QueryExec.main(concat(args, "-format", "html"));
		String html = read("out.txt");
		assertTrue(html.startsWith("<!DOCTYPE html>"));
		// HTML escapes < > and " as entities inside the cells.
		assertTrue(html.contains("<tr><th>?x</th><th>?n</th></tr>" + NL + "<tr><td>&lt;http://e/ann&gt;</td><td>&quot;Ann&quot;</td></tr>"));
		assertTrue(html.endsWith("</table>" + NL + "</body></html>" + NL));
		QueryExec.main(concat(args, "-mesure"));
		String log = read("log.txt");
		// With -mesure, the log starts with the load time and gives solution counts 2 and 1 for
		// the two queries, plus execution times.
		assertTrue(log, log.startsWith("ロード時間:"));
		assertTrue(log, log.contains("解決数:2" + NL) && log.contains("解決数:1" + NL) && log.contains("実行時間:"));
	}

	@Test
	public void queryExecUsesTheStoreOfAJar() throws Exception {
		// A jar whose manifest names the store class with spaces around it, which StoreLoader must
		// tolerate.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Store-Class", " jp.velberix.frostore.FROStore ");
		// The jar contains no class files, only the manifest, so the class it names has to be
		// found outside it.
		new JarOutputStream(new FileOutputStream("store.jar"), manifest).close();
		StoreLoader loader = new StoreLoader("store.jar", "");
		Store store = StoreRows.load(loader.createStore(), null, "test.nt");
		// The plain store returns three name rows.
		assertEquals(3, StoreRows.rows(store, "SELECT * WHERE { ?x <http://e/name> ?n }").size());
		loader.close();

		String[] args = { "-loadfilelist", "loadfilelist.txt", "-queryfilelist", "students.rq", "-inf", "-store", "store.jar" };
		String expected = run(() -> QueryExec.main(new String[] { "-loadfilelist", "loadfilelist.txt", "-queryfilelist", "students.rq", "-inf" }), "");
		// Through -store, QueryExec must print exactly what it prints with its default store.
		assertEquals(expected, run(() -> QueryExec.main(args), ""));
		// An unknown -storeclass is reported on standard output. The queries are still echoed, and
		// no rows follow them.
		String empty = run(() -> QueryExec.main(concat(args, "-storeclass", "jp.velberix.NoSuchStore")), "");
		assertTrue(empty, empty.contains("ClassNotFoundException"));
		assertTrue(empty, empty.endsWith("FILTER (?g > 35)" + NL + "}" + NL));
	}

	@Test
	public void temporaryDataIsWrittenAndReadBack() {
		// The second identical run must print the same as the first, after the first has written
		// its triple file under temporarydata.
		String[] frost = { "--data", "test.nt", "--query", "students.rq", "-once", "-comp" };
		String first = run(() -> ExecMain.main(frost), "");
		assertTrue(Files.exists(Paths.get("temporarydata\\\\test_triple.txt")));
		assertEquals(first, run(() -> ExecMain.main(frost), ""));

		StoreRows.removeTemporaryData();
		String[] args = { "-loadfilelist", "loadfilelist.txt", "-queryfilelist", "students.rq", "-inf" };
		String rows = run(() -> QueryExec.main(args), "");
		// With -lineprint 9, progress lines come first, then a write-time line, then the same
		// query output as without -write.
		String written = run(() -> QueryExec.main(concat(args, "-write", "-lineprint", "9")), "");
		assertTrue(written, written.startsWith("test.nt : 9" + NL + "test.nt : 18" + NL + "test.nt : 9" + NL));
		assertTrue(written, written.contains("書き出し時間") && written.endsWith(rows));
		// Loading with -write and -reload together must still give the same rows.
		assertEquals(rows, run(() -> QueryExec.main(concat(args, "-write", "-reload")), ""));
		String updated = run(() -> QueryExec.main(concat(args, "-update")), "");
		assertTrue(updated.contains("書き出し時間") && updated.endsWith(rows));
	}

	/** -fast alone in a new JVM, where no other loader factory has run before it. */
	@Test
	public void queryExecWithTheFastIndexInAProcessOfItsOwn() throws Exception {
		String[] args = { "-loadfilelist", "loadfilelist.txt", "-queryfilelist", "students.rq", "-inf" };
		String expected = run(() -> QueryExec.main(args), "");
		// Uses the same java binary and classpath as this JVM. Error output is merged into the
		// stream read below, so any error text would break the equality check.
		Process process = new ProcessBuilder(concat(new String[] { Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), QueryExec.class.getName() }, concat(args, "-fast")))
				.redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The child must exit with status 0.
		assertEquals(0, process.waitFor());
		assertEquals(expected, output);
	}

	/**
	 * Returns args followed by more; for example, ({"a"}, "b", "c") gives {"a", "b", "c"}.
	 */
	private static String[] concat(String[] args, String... more) {
		String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return all;
	}
}
