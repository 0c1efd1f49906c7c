package jp.velberix.frostore.term;

public interface Term{
    /**
     * A true result means the term is a Variable, since the substitutions cast it that way.
     */
    public boolean isVariable();

    /**
     * タプルとして一意であることを前提とすること。<br>
     * <br>
     * 変数部分を含む場合は別の内部IDが用いられることが多い。<br>
     * ValueNumberingも効きにくく重くなる。<br>
     * <table border="1" cellspacing="0">
     *  <tr><th>変数$1</th><th>リソース1</th><th>リソース2</th></tr>
     *  <tr><td>$1 $1</td><td>x x</td><td>x y</td></tr>
     *  <tr><td>$2 $2</td><td>y y</td><td>a a</td></tr>
     *  <tr><td>y $1</td><td>y b</td><td>b c</td></tr>
     *  <tr><td>$1 $1</td><td>x x</td><td>-</td></tr>
     * </table>
     */
    @Override
    public boolean equals(final Object e);

    /**
     * Must agree with equals.
     */
    @Override
    public int hashCode();
}
