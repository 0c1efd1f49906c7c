package jp.velberix.keyword;

/**
 * 推論に使う語とそのIDの対応表です。
 */
public interface Keyword<T> {
	/**
	 * wordをidで登録します。
	 */
	public void add(int id, T word);

	/**
	 * @return idで登録された語、なければnull
	 */
	public T get(int id);

	/**
	 * @return wordが登録されたid、なければ-1
	 */
	public int check(T word);
}
