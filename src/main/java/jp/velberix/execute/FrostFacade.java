/*
 * Wraps a triple store for use from code: callers queue data file names with loadFile, call
 * loadCompleted to build the store, then pass SPARQL text to resolveQuery. loadCompleted picks a
 * ReloadStore when exactly one file was queued and ReloadChecker finds saved data for it, and a
 * new FROStore otherwise. It writes the store out when no saved data was used. Queries are
 * rewritten by a rewriter that gets the same keyword table as the store.
 */
package jp.velberix.execute;

import java.util.LinkedList;
import java.util.List;

import jp.velberix.execute.rewriter.QueryRewriter;
import jp.velberix.execute.rewriter.QueryRewriterFactory;
import jp.velberix.execute.sparqlquery.Query;
import jp.velberix.execute.sparqlquery.SPARQLQuery;
import jp.velberix.frostore.FROStore;
import jp.velberix.frostore.reload.ReloadStore;
import jp.velberix.frostore.reload.checker.ReloadChecker;
import jp.velberix.keyword.Keyword;
import jp.velberix.keyword.KeywordImpl;
import jp.velberix.sparqlparser.lexer.SPARQLLexer;
import jp.velberix.sparqlparser.lexer.SPARQLLexerImpl;
import jp.velberix.sparqlparser.lexer.SPARQLSyntax;
import jp.velberix.store.QueryResult;
import jp.velberix.store.Store;

public class FrostFacade {
	private Store store;
	private Keyword<String> keyword = null;
	private QueryRewriter rewriter;
	private boolean isInference;//Rewrite for inferencing
	private int ldNum;
	private boolean isComp;
	/**
	 * Set only in the single-file case; with zero or several files it stays false, so
	 * loadCompleted always writes.
	 */
	private boolean tmpFileExist;
	private List<String> filenamelist;
	
	public FrostFacade(){
		// Defaults: inference on, load divide number 1, compression off.
		this(true, 1, false);
	}
	
	public FrostFacade(boolean isInference) {
		this(isInference, 1, false);
	}

	public FrostFacade(boolean isInference, int ldNum) {
		this(isInference, ldNum, false);
	}
	
	public FrostFacade(boolean isInference, boolean isComp) {
		this(isInference, 1, isComp);
	}	
	
	public FrostFacade(boolean isInference, int ldNum, boolean isComp) {
		this.isInference = isInference;
		this.ldNum = ldNum;
		this.isComp = isComp;
		filenamelist = new LinkedList<String>();
	}
	
	/**
	 * 読み込むデータベースを設定する
	 * @param filename
	 */
	public void loadFile(String filename) {
		// Only the name is recorded; nothing is read until loadCompleted.
		filenamelist.add(filename);
	}
	
	private void initKeyword(){
		keyword = new KeywordImpl<String>();
		keyword.add(1, "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>");
		keyword.add(2, "<http://www.w3.org/2000/01/rdf-schema#subClassOf>");
		keyword.add(3, "<http://www.w3.org/2000/01/rdf-schema#domain>");
		keyword.add(4, "<http://www.w3.org/2000/01/rdf-schema#range>");
		keyword.add(5, "<http://www.w3.org/2000/01/rdf-schema#subPropertyOf>");
	}
	
	/**
	 * 設定したデータベースを読み込む
	 * この関数を実行したあとは、このインスタンスにはfilenameを変更できないので留意
	 */
	public void loadCompleted(){
		if(filenamelist.size() == 1) {
			tmpFileExist = new ReloadChecker(filenamelist.get(0), 0).exists();
			if(tmpFileExist){
				System.out.println("R");
				store = new ReloadStore();
			} else {
				store = new FROStore(ldNum, isComp);
			}
		}else {
			store = new FROStore(ldNum, isComp);
		}
		
		if(isInference){//Rewrite for inferencing
			initKeyword();
		}
		// Created even without inference, in which case keyword is still null.
		rewriter = QueryRewriterFactory.create("o", keyword);
		store.init(null,keyword);
		
		for(String filename: filenamelist) {
			store.loadOntologyFile(filename, -1, -1, -1);
		}
		
		store.loadCompleted();
		// A store rebuilt from saved data is not written again; a freshly loaded one is written so
		// a later single-file run can reload it.
		if(!tmpFileExist){
			System.out.println("W");
			store.write();
		}
	}
	
	/**
	 * クエリを実行する
	 * @param strQuery 実行したいSPARQLクエリ
	 * @return 結果のインスタンス
	 */
	public QueryResult resolveQuery(String strQuery) {
		SPARQLLexer lexer = new SPARQLLexerImpl(strQuery,SPARQLSyntax.getInstance());
		Query query = new SPARQLQuery(lexer);
		query.rewrite(rewriter);//Rewrite for inferencing
		// Requires loadCompleted first, because store and rewriter are null until then.
		return store.runSPARQL(query.toString());
	}
}
