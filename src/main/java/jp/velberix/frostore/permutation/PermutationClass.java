/*
 * Encodes the datatype of a quoted literal as a permList index and back. subpermute shortens a
 * datatype IRI to the digit of the first keyword it contains plus the rest without the closing
 * '>'. permute swaps "^^<type>" for a second quote and the index of that short form, and depermute
 * reverses this through subdepermute. add counts short forms not yet in permList, so tranceList
 * must run before they receive indices.
 */
package jp.velberix.frostore.permutation;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * データ型 ("^^<type>") を番号に置き換えるPermutation
 */
public class PermutationClass extends AbstractPermutation{

	/** keyword定義 */
	private String[] keyword = null;
	
	/**
	 * Each construction sets this instance's keyword array. It also starts permList with three
	 * fixed entries, which take indices 0 to 2.
	 */
	public PermutationClass(){
		initKeyword();
	}
	
	@Override
	public void write(PrintWriter writer) {
		writer.println(keyword.length);
		for(String str : keyword){
			writer.println(str);
		}
		// A blank line separates the keyword block from the permList block; each block starts with
		// its count.
		writer.println();
		writer.println(permList.size());
		for(String str : permList){
			writer.println(str);
		}
		writer.flush();
	}
	
	@Override
	public void add(String str) {
		empty = false;
		str = subpermute(str);
		if(contains(str)){
			return;
		}
		if(freMap.containsKey(str)){
			freMap.put(str, freMap.get(str) + 1);
		}else{
			freMap.put(str, 1);
		}
	}
	
	/**
	 * データ型を番号に置き換える
	 * 引数に間違いがあるときはそのまま文字列を返す
	 */
	@Override
	public String permute(String str) {
		if(str == null){
			return str;
		}
		int index = str.indexOf("\"^^");
		// A result of 0 means the marker opens the string with no literal before it, so such input
		// comes back unchanged, like input without the marker.
		if(index <=0 ){
			return str;
		}
		String cls = subpermute(str.substring(index+3));
		int i = 0;
		for(String perm :permList){
			if(perm.equals(cls)){
				break;
			}
			i++;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(str.substring(0,	index +1 ));
		sb.append("\"");
		sb.append(i);
		return sb.toString();
	}
	

	/**
	 * 番号をデータ型に戻す
	 * 引数に間違いがあるときはそのまま文字列を返す
	 */
	@Override
	public String depermute(String str){
		// The code follows the last "", so an empty literal's own quotes are not taken for it.
		int place = str.lastIndexOf("\"\"");
		if(place < 0){
			return str;
		}
		int num = parseNumber(str.substring(place+2));
		if(num == -1){
			return str;
		}
		String cls = subdepermute(permList.get(num));
		StringBuilder sb = new StringBuilder(str.substring(0, place+1));
		sb.append("^^").append(cls);
		return sb.toString();
	}
	
	private String subdepermute(String str){
		char fst = str.charAt(0);
		// Entries that matched no keyword keep their full bracketed IRI and are returned as is;
		// otherwise the leading digit selects the keyword.
		if(fst == '<'){
			return str;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<");
		sb.append(keyword[Character.getNumericValue(fst)]);
		sb.append(str.substring(1));
		sb.append(">");
		return sb.toString();
	}
	
	/**
	 *  keywordを番号に置き換えて返す
	 * @param str
	 * @return
	 */
	private String subpermute(String str){
		if(keyword == null){
			return str;
		}
		// key word判別
		for(int i = 0; i<keyword.length;i++){
			// Keywords are tried in array order, and the first one found anywhere in the string
			// wins; the last character, expected to be '>', is cut off.
			int index = str.indexOf(keyword[i]);
			if(index >= 0){
				StringBuilder sb = new StringBuilder();
				sb.append(Integer.toString(i));
				sb.append(str.substring(index + keyword[i].length(),str.length()-1)); // keyword後から'>'までの値
				return sb.toString();
			}
		}
		return str;
	}
	
	/**
	 * keyword, datatype定義
	 */
	private void initKeyword(){
		keyword = new String[2];
		keyword[0] = "http://www.w3.org/2001/XMLSchema#";
		keyword[1] = "http://dbpedia.org/datatype/";
		// Replaces the ArrayList made by the AbstractPermutation constructor.
		permList = new LinkedList<>();
		
		permList.add("0integer");
		permList.add("0double");
		permList.add("0float");
		
	}

	@Override
	public long size() {
		long len = 0;
		for(int i =0;i<keyword.length;i++){
			if(keyword[i] != null){
				// Each keyword adds twice its length plus four, and each entry twice its length,
				// so "0integer" adds 16.
				len += 2 * keyword[i].length() + 4;
			}
		}
		
		for(int i = 0; i<permList.size();i++){
			if(permList.get(i) != null){
				len += 2 *permList.get(i).length();
			}
		}
		return len;
	}

	@Override
	public void addDirect(String[] key, List<String> list) {
		// Replaces this instance's keyword array, and adopts the given list itself as permList.
		keyword = key;
		permList = list;
	}

}
