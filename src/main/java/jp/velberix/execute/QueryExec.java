/*
 * Command-line runner that builds a store from options, loads ontology files, optionally writes
 * the store, then runs one query file and formats the results. The store is a FROStore, a
 * ReloadStore when -reload finds saved data, or a Store class read from a jar by StoreLoader when
 * -store names one. The store, the rewriter and the optional keyword table are shared by the
 * executer and the loader. -mesure swaps in timing wrappers that log to the log writer.
 */
package jp.velberix.execute;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

import jp.velberix.argumentproperties.ArgumentProperties;
import jp.velberix.execute.formatter.CSVFormatter;
import jp.velberix.execute.formatter.HTMLFormatter;
import jp.velberix.execute.formatter.QueryResultFormatter;
import jp.velberix.execute.formatter.SubsFormatter;
import jp.velberix.execute.formatter.TableFormatter;
import jp.velberix.execute.ontologyloader.MesuringOntologyLoader;
import jp.velberix.execute.ontologyloader.OntologyLoader;
import jp.velberix.execute.ontologyloader.OntologyLoaderImpl;
import jp.velberix.execute.queryexecuter.AbstractQueryExecuter;
import jp.velberix.execute.queryexecuter.MesuringQueryExecuter;
import jp.velberix.execute.queryexecuter.QueryExecuterImpl;
import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.execute.rewriter.QueryRewriterFactory;
import jp.velberix.frostore.FROStore;
import jp.velberix.frostore.reload.ReloadStore;
import jp.velberix.frostore.reload.checker.ReloadChecker;
import jp.velberix.keyword.Keyword;
import jp.velberix.keyword.KeywordImpl;
import jp.velberix.mypattern.iterator.FileLineIterator;
import jp.velberix.store.EmptyStore;
import jp.velberix.store.Store;
import jp.velberix.timemesure.TimeMesure;

/**
 * オントロジのロードとクエリの実行が含まれているクラスです。
 * 
 */
public class QueryExec {
	
	public static void main(String[] args) {
		Properties properties=new ArgumentProperties(args);
		// Both writers are closed after the run, which flushes their buffered text.
		PrintWriter outputWriter=createPrintWriter(properties.getProperty("output", ""));
		PrintWriter logWriter=createPrintWriter(properties.getProperty("log",""));
		// Error output goes to standard output from here on, so printed stack traces appear there
		// too.
		System.setErr(System.out);
		new QueryExec(properties, outputWriter, logWriter);
		outputWriter.close();
		logWriter.close();
	}
	
    QueryExec(Properties args, PrintWriter outputWriter, PrintWriter logWriter){
		QueryRewriter rewriter;
		Keyword<String> keyword=null;
		// Inference is off unless -inf or -inference is given; keyword then stays null.
		if(args.containsKey("inf") || args.containsKey("inference")){
			keyword=createKeyword();
		}
		StoreLoader storeloader=null;
		Store store; 
		String storeName=args.getProperty("store", "");
		// The same check decides both whether -reload can reuse saved data and whether the store
		// is written after loading.
		ReloadChecker rChecker=new ReloadChecker(args.getProperty("loadfilelist", ""));
		// Branch order: -update wins over -reload, which wins over -store. -ld defaults to 1 and
		// must parse as an integer.
		if(args.containsKey("update")){
			store=new FROStore(args.containsKey("fast"), Integer.parseInt(args.getProperty("ld", "1")), args.containsKey("comp"), args.containsKey("force"), args.containsKey("idopt"), args.containsKey("cls"));
			rewriter=QueryRewriterFactory.create(args.getProperty("mode","o"), keyword);
		}else if(args.containsKey("reload")){
			if(rChecker.exists()){
				store = new ReloadStore();
			}else{
				store=new FROStore(args.containsKey("fast"), Integer.parseInt(args.getProperty("ld", "1")), args.containsKey("comp"), args.containsKey("force"), args.containsKey("idopt"), args.containsKey("cls"));
			}
			rewriter=QueryRewriterFactory.create(args.getProperty("mode","o"), keyword);
		}else if(storeName.isEmpty()){
	    	store=new FROStore(args.containsKey("fast"), Integer.parseInt(args.getProperty("ld", "1")), args.containsKey("comp"), args.containsKey("force"), args.containsKey("idopt"), args.containsKey("cls"));
			rewriter=QueryRewriterFactory.create(args.getProperty("mode","o"), keyword);
		}else{
	    	try {
	    		// If the jar cannot be read or its class fails to load, an EmptyStore is used and
	    		// the run continues.
	    		storeloader=new StoreLoader(storeName,args.getProperty("storeclass", ""));
				store = storeloader.createStore();
			} catch (ClassNotFoundException | InstantiationException
					| IllegalAccessException | IOException e1) {
				store = new EmptyStore();
				e1.printStackTrace();
			}
			// Jar-loaded stores default to rewrite mode "n"; all other branches default to "o".
			rewriter=QueryRewriterFactory.create(args.getProperty("mode","n"), keyword);
		}
		store.init(args, keyword);
		AbstractQueryExecuter executer=new QueryExecuterImpl(store, rewriter);
		OntologyLoader ontologyLoader=new OntologyLoaderImpl();
		// Measuring wraps the executer created above.
		if(args.containsKey("mesure")){
			ontologyLoader=new MesuringOntologyLoader(logWriter);
			executer=new MesuringQueryExecuter(logWriter, executer);
		}
		// -lineprint defaults to -1 and must parse as an integer.
		ontologyLoader.load(store, args.getProperty("loadfilelist", ""),Integer.parseInt(args.getProperty("lineprint", "-1")));
		// && binds tighter than ||: the store is always written with -update, or with -write only
		// when no saved data existed for the load file list.
		if(!rChecker.exists() && args.containsKey("write") || args.containsKey("update")){
			long start=System.nanoTime();
			store.write();
			long end=System.nanoTime();
			System.out.println("書き出し時間："+TimeMesure.timeToString(end-start));
		}
		// A missing or unknown -format falls back to SubsFormatter.
		QueryResultFormatter formatter = createFormatter(args.getProperty("format", ""),outputWriter);
		String filename=args.getProperty("queryfilelist", "");
		// The whole file is joined with line separators and sent as a single execQuery call.
		// Without -queryfilelist no header is written, but the footer still is.
		if(!filename.isEmpty()){
			FileLineIterator fit = new FileLineIterator(filename,"utf-8");
			formatter.writeHeader();
			StringBuilder sb = new StringBuilder();
			while(fit.hasNext()){
				sb.append(fit.next()).append(System.lineSeparator());
			}
			executer.execQuery(sb.toString(), formatter);
		}
		formatter.writeFooter();
		// The store is closed before the class loader that supplied its class.
		store.close();
		if(storeloader!=null){
			try {
				storeloader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static PrintWriter createPrintWriter(String filename) {
	    if(!filename.isEmpty()) {
	    	try {
				return new PrintWriter(new BufferedWriter(new FileWriter(filename)));
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    // Reached when no name is given or the file cannot be opened.
	    return new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)));
	}
    
    private Keyword<String> createKeyword(){
		Keyword<String> keyword=new KeywordImpl<String>();
		keyword.add(1, "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>");
		keyword.add(2, "<http://www.w3.org/2000/01/rdf-schema#subClassOf>");
		keyword.add(3, "<http://www.w3.org/2000/01/rdf-schema#domain>");
		keyword.add(4, "<http://www.w3.org/2000/01/rdf-schema#range>");
		keyword.add(5, "<http://www.w3.org/2000/01/rdf-schema#subPropertyOf>");
		return keyword;
	}
    
    /**
     * Matching is exact and case-sensitive, so "HTML" gets SubsFormatter.
     */
    private QueryResultFormatter createFormatter(String format,PrintWriter outputStream) {
		if(format.equals("html")) {
			return new HTMLFormatter(outputStream);
		}else if(format.equals("table")){
			return new TableFormatter(outputStream);
		}else if(format.equals("csv")){
			return new CSVFormatter(outputStream);
		}else {
			return new SubsFormatter(outputStream);
		}
	}
}
