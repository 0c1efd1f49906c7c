/*
 * Orders StringIntegerData by number, largest first, ignoring the string; sort reorders the list
 * in place, keeping ties in order, and returns it.
 */
package jp.velberix.frostore.frequency.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StringIntegerIntegerDESCSort implements Comparator<StringIntegerData> {

	@Override
	public int compare(StringIntegerData o1, StringIntegerData o2) {
		int num1 = o1.getInteger();
		int num2 = o2.getInteger();
		// Using < and == avoids the overflow that subtracting values near Integer.MIN_VALUE would
		// cause.
		if ( num1 < num2 ) {
			return(1);
		} else if ( num1 == num2 ) {
			return(0);
		} else {
			return(-1);
		}
	}

	public static List<StringIntegerData> sort(List<StringIntegerData> list) {
		Collections.sort(list, new StringIntegerIntegerDESCSort());
		return(list);
	}

}
