/*
 * Permutation that does nothing: add, tranceList, clearMap and addDirect are no-ops, both permute
 * forms and depermute return their argument, isEmpty is always true, size is 0, and write prints
 * only "@empty".
 */
package jp.velberix.frostore.permutation;

import java.io.PrintWriter;
import java.util.List;

public class PermutationEmpty implements Permutation{

	@Override
	public void add(String s) {
		
	}

	@Override
	public void tranceList() {

	}

	@Override
	public List<String> permute(List<String> page) {
		return page;
	}

	@Override
	public String permute(String page) {
		return page;
	}

	@Override
	public String depermute(String str) {
		return str;
	}

	@Override
	public void clearMap() {

	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override	
	public long size() {
		return 0;
	}

	@Override
	public void write(PrintWriter write) {
		write.println("@empty");
	}

	@Override
	public void addDirect(String[] keyword, List<String> list) {
		
	}
	
	
}
