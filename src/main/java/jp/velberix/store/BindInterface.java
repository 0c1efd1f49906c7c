package jp.velberix.store;

/**
 * 結果の一行
 */
public interface BindInterface {
	/**
	 * @param var 結果変数
	 * @return その変数に束縛された値
	 */
	public Object get(Object var);
}
