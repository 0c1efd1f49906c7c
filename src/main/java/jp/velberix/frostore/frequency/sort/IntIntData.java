package jp.velberix.frostore.frequency.sort;

/**
 * Immutable pair of ints. IntIntLeftDESCSort orders lists of these by the first value.
 */
public class IntIntData {

	/**
	 * 整数型1
	 */
	private int num1;

	/**
	 * 整数型2
	 */
	private int num2;

	/**
	 * コンストラクタ
	 * 
	 * @param num1 整数型1
	 * @param num2 整数型2
	 */
	public IntIntData(int num1, int num2) {
		this.num1 = num1;
		this.num2 = num2;
	}

	/**
	 * 整数型1の取得
	 * 
	 * @return 整数型1
	 */
	public int getNUM1() {
		return(this.num1);
	}

	/**
	 * 整数型2の取得
	 * 
	 * @return 整数型2
	 */
	public int getNUM2() {
		return(this.num2);
	}

}
