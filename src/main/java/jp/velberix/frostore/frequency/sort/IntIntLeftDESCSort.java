/*
 * Orders IntIntData by the first number, largest first, ignoring the second; sort reorders the
 * given list in place (stable, so ties keep their order) and returns it.
 */
package jp.velberix.frostore.frequency.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntIntLeftDESCSort implements Comparator<IntIntData> {

	@Override
	public int compare(IntIntData o1, IntIntData o2) {
		int num1 = o1.getNUM1();
		int num2 = o2.getNUM1();
		if ( num1 < num2 ) {
			return(1);
		} else if ( num1 == num2 ) {
			return(0);
		} else {
			return(-1);
		}
	}

	public static List<IntIntData> sort(List<IntIntData> list) {
		Collections.sort(list, new IntIntLeftDESCSort());
		return(list);
	}

}
