/*
 * Base for string permutations: subclasses count candidate strings in freMap through add, then
 * tranceList drains those counts, orders them with StringIntegerIntegerDESCSort and appends the
 * strings to permList, whose positions become the codes. The empty flag starts true and only
 * subclasses clear it; while it stays true, permute(List) returns the list untouched. clearMap
 * empties freMap but never permList.
 */
package jp.velberix.frostore.permutation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.velberix.frostore.collection.IntValueEntry;
import jp.velberix.frostore.collection.IntValueHashMap;
import jp.velberix.frostore.collection.IntValueMap;
import jp.velberix.frostore.frequency.sort.StringIntegerData;
import jp.velberix.frostore.frequency.sort.StringIntegerIntegerDESCSort;

public abstract class AbstractPermutation implements Permutation{

	/** 頻度カウンタ */
	protected IntValueMap<String> freMap;
	
	/** 置換用リスト */
	protected List<String> permList;

	/** 空フラグ */
	protected boolean empty = true;
	
	public AbstractPermutation(){
		freMap = new IntValueHashMap<>();
		permList = new ArrayList<>();
	}
	
	/**
	 * リストに含まれているかを返す
	 * @param str
	 * @return 含まれていたらtrue そうでない場合はfalse
	 */
	protected boolean contains(String str){
		if(permList == null){
			return false;
		}
		for(String s : permList){
			if(s.compareTo(str) == 0){
				return true;
			}
		}
		return false;
	}
	
	/** 数値に変換できない場合は-1を返す */
	protected int parseNumber(String str){
		try{
			return Integer.parseInt(str);
		}catch(NumberFormatException e){
			// An input of "-1" also yields -1, so callers cannot tell it from a failed parse.
			return -1;
		}
	}

	@Override
	public void tranceList(){
		List<StringIntegerData> list = new ArrayList<>(freMap.size());
		// sort
		Iterator<IntValueEntry<String>> freIt = freMap.entryIterator();
		while(freIt.hasNext()){ 
			IntValueEntry<String> entry = freIt.next();
			list.add(new StringIntegerData(entry.getKey(), entry.getValue()));
			// Removing each entry as it is copied leaves freMap empty once the loop ends.
			freIt.remove();
		}
		StringIntegerIntegerDESCSort.sort(list);
		// tranceList
		if(permList == null){
			permList = new LinkedList<>();
		}
		for(int i = 0; i < list.size(); i++){
			// Appends after any entries already present, so prefilled entries keep their low
			// indices.
			permList.add(list.get(i).getString());
		}
		list = null;
	}
	
	@Override
	public boolean isEmpty(){
		return empty;
	}
	
	@Override
	public List<String> permute(List<String> list){
		if(empty){
			return list;
		}
		Iterator<String> it = list.iterator();
		int i = 0;
		while(it.hasNext()){
			String str = it.next();
			// Writes each element back in place by index; i tracks the iterator's position.
			list.set(i,permute(str));
			i++;
		}
		return list;
	}
	
	@Override
	public void clearMap(){
		freMap.clear();
	}
	
}
