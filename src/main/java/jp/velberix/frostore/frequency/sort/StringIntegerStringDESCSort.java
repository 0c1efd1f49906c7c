/*
 * Orders StringIntegerData by the string in reverse String.compareTo order; sort reorders the list
 * in place and returns it.
 */
package jp.velberix.frostore.frequency.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StringIntegerStringDESCSort implements Comparator<StringIntegerData> {

	@Override
	public int compare(StringIntegerData o1, StringIntegerData o2) {
		String str1 = o1.getString();
		String str2 = o2.getString();
		// This is UTF-16 unit order, unlike the signed-byte order of StringIntegerStringASCSort,
		// so the two sorts are not exact mirrors.
		int com = str1.compareTo(str2);
		if ( com < 0 ) {
			return(1);
		} else if ( com == 0 ) {
			return(0);
		} else {
			return(-1);
		}
	}

	public static List<StringIntegerData> sort(List<StringIntegerData> list) {
		Collections.sort(list, new StringIntegerStringDESCSort());
		return(list);
	}

}
