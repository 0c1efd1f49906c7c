/*
 * Orders StringIntegerData by the UTF-8 bytes of the string, ascending, ignoring the number; sort
 * reorders the list in place and returns it.
 */
package jp.velberix.frostore.frequency.sort;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StringIntegerStringASCSort implements Comparator<StringIntegerData> {

	@Override
	public int compare(StringIntegerData o1, StringIntegerData o2) {
		byte[] b1;
		byte[] b2;
		try {
			b1 = o1.getString().getBytes("UTF-8");
			b2 = o2.getString().getBytes("UTF-8");
		} catch ( UnsupportedEncodingException e ) {
			b1 = o1.getString().getBytes();
			b2 = o2.getString().getBytes();
		}
		int len = Math.min(b1.length, b2.length);
		for( int i = 0; i < len; i++ ) {
			// Java bytes are signed, so any byte of 0x80 or more sorts before ASCII: "é" (first
			// byte 0xC3) comes before "a", unlike String.compareTo.
			if ( b1[i] != b2[i] ) {
				return(b1[i] - b2[i]);
			}
		}
		// When one string is a prefix of the other, the shorter sorts first.
		return(b1.length - b2.length);
	}

	public static List<StringIntegerData> sort(List<StringIntegerData> list) {
		Collections.sort(list, new StringIntegerStringASCSort());
		return(list);
	}

}
