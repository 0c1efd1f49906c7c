package jp.velberix.frostore.frequency;

import java.io.PrintWriter;

/**
 * [0]サブジェクト、[1]プレディケット、[2]オブジェクト
 */
public interface Frequency
{
	public abstract boolean add(int id);

	public abstract void addLimit(int limit);
	
	public abstract int size();
	
	public abstract void finalOptimize(int newId[]);
	
	/**
	 * Per-position sizes follow the order on this interface: [0] subject, [1] predicate, [2]
	 * object.
	 */
	public abstract int sizeS();
	
	public abstract int sizeP();
	
	public abstract int sizeO();
	
	/**
	 * グローバルIDを返します。
	 * 
	 * @param index
	 * @return
	 */
	public abstract int getS(int index);
	
	/**
	 * グローバルIDを返します。
	 * 
	 * @param index
	 * @return
	 */
	public abstract int getP(int index);
	
	/**
	 * グローバルIDを返します。
	 * 
	 * @param index
	 * @return
	 */
	public abstract int getO(int index);
	
	/**
	 * localIndex → globalIdを変換します。
	 * 
	 * @param index
	 * @param localIndex
	 * @return
	 */
	public abstract int getOfLocalS(int index, int localIndex);
	
	/**
	 * globalId → globalIndexを変換し、それに対するlocalIndexから変換します。
	 * 
	 * @param index
	 * @param localIndex
	 * @return
	 */
	public abstract int getOfLocalP(int index, int localIndex);
	
	/**
	 * globalId → globalIndexを変換し、それに対するlocalIndexから変換します。
	 * 
	 * @param index
	 * @param localIndex
	 * @return
	 */
	public abstract int getOfLocalO(int index, int localIndex);
	
	public abstract void write(PrintWriter writer);
	
	public abstract void addDirect(int[] readList, int[] base, byte[][] readed);
}
