package jp.velberix.frostore.permutation;

import java.io.PrintWriter;
import java.util.List;

/**
 * Build by calling add for each string, then call tranceList once. permute and depermute then map
 * between original and replaced forms.
 */
public interface Permutation{

	/** 
	 * 構築終了を明示させるためのメソッド
	 */
	public void tranceList();
	
	/** 頻度カウンタにaddする */
	public void add(String s);
	
	/**
	 * string listをpermutationにかける
	 * @param page
	 * @return page
	 */
	public List<String> permute(List<String> page);
	
	/**
	 * 元の文字列 -> 置換後の文字列
	 * @param page
	 * @return page
	 */
	public String permute(String page);
	
	/**
	 * 置換後の文字列 -> 元の文字列
	 * @param str
	 * @return str
	 */
	public String depermute(String str);
	
	/**
	 *  頻度カウンタをクリアする
	 **/
	public void clearMap();
	
	/**
	 * 空かどうか
	 **/
	public boolean isEmpty();
	
	/**
	 *  sizeを返す
	 **/
	public long size();
	
	/**
	 * writer に必要な情報を吐き出す
	 * @param writer
	 */
	public void write(PrintWriter writer);
	
	/**
	 *  直接リストを入れる
	 **/ 
	public void addDirect(String[] keyword,List<String> list);
	
	
}
