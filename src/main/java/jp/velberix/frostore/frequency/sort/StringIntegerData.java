package jp.velberix.frostore.frequency.sort;

/**
 * Pairs a string with an integer. The string is stored as given and may be null.
 */
public class StringIntegerData {

	/**
	 * 文字列
	 */
	private String str = null;

	/**
	 * 整数
	 */
	private int num;

	/**
	 * コンストラクタ
	 * 
	 * @param str 文字列
	 * @param num 整数
	 */
	public StringIntegerData(String str, int num) {
		this.str = str;
		this.num = num;
	}

	/**
	 * 文字列の取得
	 * 
	 * @return 文字列
	 */
	public String getString() {
		return(this.str);
	}

	/**
	 * 整数の取得
	 * 
	 * @return 整数
	 */
	public int getInteger() {
		return(this.num);
	}

	/**
	 * Formats as (str,num), e.g. ("abc", 3) gives (abc,3). A null string prints as null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append(this.str);
		builder.append(",");
		builder.append(Integer.toString(this.num));
		builder.append(")");
		return(builder.toString());
	}

}
