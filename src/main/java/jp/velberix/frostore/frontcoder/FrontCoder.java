package jp.velberix.frostore.frontcoder;

import java.io.PrintWriter;
import java.util.List;

/**
 * Stores strings with shared-prefix compression. extract maps an index to its string; locate maps
 * a string back to its index, or returns -1 when absent.
 */
public interface FrontCoder {
	/**
	 * FrontCoderの保存
	 * 
	 * @param writer
	 */
	public void write(PrintWriter writer);

	/**
	 * Frontcoderの追加
	 * 
	 * @param data
	 * @param size
	 */
	public void add(byte[][] data, int size);

	/**
	 * FrontCoderの接続
	 * 
	 * @param list
	 */
	public void addNext(List<String> list);

	/**
	 * FrontCoder のサイズを取得
	 * 
	 * @return
	 */
	public int size();

	/**
	 * 長さを取得
	 * 
	 * @return
	 */
	public int length();

	/**
	 * 文字列の抽出
	 * 
	 * @param n
	 * @return
	 */
	public String extract(int n);

	/**
	 * FrontCoder からの文字列の検索
	 * 
	 * @param str
	 * @return
	 */
	public int locate(String str);

}
