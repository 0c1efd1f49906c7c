/*
 * A FrontCoder with no strings: write prints a block count of 0 and nothing else, add ignores its
 * input, addNext throws, sizes are 0, extract returns null and locate returns -1.
 */
package jp.velberix.frostore.frontcoder;

import java.io.PrintWriter;
import java.util.List;

public class EmptyFrontCoder implements FrontCoder {

	@Override
	public void write(PrintWriter writer) {
		writer.println(0);
	}

	@Override
	public void add(byte[][] data, int size) {}

	@Override
	public void addNext(List<String> uriList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return(0);
	}

	@Override
	public int length() {
		return(0);
	}

	@Override
	public String extract(int n) {
		return(null);
	}

	@Override
	public int locate(String str) {
		return(-1);
	}

}
