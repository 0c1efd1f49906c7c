/*
 * Command-line entry point that parses the arguments and prints the version or usage text and
 * exits when asked. Otherwise it hands the options, plus an optional keyword table, to
 * FrostExecuter.
 */
package jp.velberix.execute;

import java.util.Properties;

import jp.velberix.argumentproperties.ArgumentProperties;
import jp.velberix.execute.storeexecuter.FrostExecuter;
import jp.velberix.keyword.Keyword;
import jp.velberix.keyword.KeywordImpl;

public class ExecMain {
	public final static String version="1.1.0";
	/**
	 * コマンドライン用 ローカルバージョン frost専用
	 * -data data_name : FROSTインデックスしてあるデータ名を指定する
	 * -query query_name : クエリ名を指定する
	 * -h : help
	 * -version
	 */
	public static void main(String[] args){
		Properties command=new ArgumentProperties(args);
		//-version -vオプションでバージョンを出力し終了する
		if (command.containsKey("version") || command.containsKey("v")){
			System.out.println("Version "+version);
			System.exit(0);
		}
		// Also taken when no key was stored, for example when every token lacks a leading dash.
		if(command.size()==0 || command.containsKey("help") || command.containsKey("h")) {//-h optionでhelpを表示して終了する
			System.out.println("Usage : frost --data <data_name> --query <query_name> [-options]");
			System.out.println("options:");
			System.out.println("\t-version : print version");
	    	System.out.println("\t-help : print help");
	    	System.out.println("\t--result csv : csv result format");
	    	System.out.println("\t-noinf : no inference mode");
	    	System.out.println("\t-once : no loop");
	    	System.out.println("\t--ld  num: load divide number");
	    	System.out.println("\t-comp : more compress mode");
	    	System.exit(0);
	    }
		Keyword<String> keyword=null;
		// Without -noinf the five-entry keyword table is built; with it, a null keyword is passed
		// to the executer.
		if(!command.containsKey("noinf"))keyword=createKeyword();//推論しないオプションか否か
		new FrostExecuter(command,keyword);
	}
	
	/**
	 * Numbers rdf:type, rdfs:subClassOf, rdfs:domain, rdfs:range and rdfs:subPropertyOf as 1 to 5
	 * in a fresh keyword table.
	 */
	private static Keyword<String> createKeyword(){
		Keyword<String> keyword=new KeywordImpl<String>();
		keyword.add(1, "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>");
		keyword.add(2, "<http://www.w3.org/2000/01/rdf-schema#subClassOf>");
		keyword.add(3, "<http://www.w3.org/2000/01/rdf-schema#domain>");
		keyword.add(4, "<http://www.w3.org/2000/01/rdf-schema#range>");
		keyword.add(5, "<http://www.w3.org/2000/01/rdf-schema#subPropertyOf>");
		return keyword;
	}
}
