/*
 * Keeps eight front-coded string dictionaries, one per mix of roles a term plays (P, PO, PSO, PS,
 * S, SO, O, literal), and numbers all terms in one global id space formed by placing the
 * dictionaries end to end in that order. The lists are fed in through addResourceList, and
 * loadCompleted then fixes the cumulative boundaries in index. The frequency data maps between
 * those global or per-dictionary local ids and subject, predicate and object ids. Lookups by
 * string search the dictionaries that can hold a term in the requested role.
 */
package jp.velberix.frostore.term.resourceemitter;

import java.io.PrintWriter;
import java.util.List;

import jp.velberix.frostore.frequency.Frequency;
import jp.velberix.frostore.frontcoder.EmptyFrontCoder;
import jp.velberix.frostore.frontcoder.FrontCoder;
import jp.velberix.frostore.frontcoder.FrontCoderImpl;
import jp.velberix.frostore.permutation.Permutation;
import jp.velberix.frostore.term.Resource;

public class FrequencyResourceEmitterImpl implements ResourceEmitter {

	/**
	 * Their order here is the order of the global id space, of index and of write.
	 */
	private FrontCoder pCoder,poCoder,psoCoder,psCoder,sCoder,soCoder,oCoder,literalCoder;
	
	/**
	 * 頻度情報
	 */
	private Frequency frequency;
	
	/**
	 * local索引をglobal索引へ変換したりするためのインデックス.
	 */
	private int index[];
	
	public FrequencyResourceEmitterImpl(){
		
		index = new int[8];
		pCoder = new FrontCoderImpl(32);
		poCoder = new FrontCoderImpl(32);
		psoCoder = new FrontCoderImpl(32);
		psCoder = new FrontCoderImpl(32);
		sCoder = new FrontCoderImpl(32);
		soCoder = new FrontCoderImpl(32);
		oCoder = new FrontCoderImpl(32);
		literalCoder = new FrontCoderImpl(32);
		
	}
	
	@Override
	public void write(PrintWriter writer) {
		// Writes the dictionaries in global id order, one per line, with no line break after the
		// last.
		pCoder.write(writer);writer.println();
		poCoder.write(writer);writer.println();
		psoCoder.write(writer);writer.println();
		psCoder.write(writer);writer.println();
		sCoder.write(writer);writer.println();
		soCoder.write(writer);writer.println();
		oCoder.write(writer);writer.println();
		literalCoder.write(writer);
		writer.flush();
	}

	@Override
	public void addFrequency(Frequency frequency) {
		// Passes the shared boundary array, which loadCompleted fills, then keeps the frequency
		// data for every id mapping below.
		frequency.finalOptimize(index);
		this.frequency = frequency;
	}

	@Override
	public void add(byte[][] data, int size) {
	}

	@Override
	public void addResourceList(List<String> pList,List<String> poList,List<String> psoList,List<String> psList, List<String> sList,
			List<String> soList,List<String> oList,List<String> literalList){
		// Each list goes to the dictionary of the same role mix; it must be added before
		// loadCompleted computes the boundaries.
		pCoder.addNext(pList);
		poCoder.addNext(poList);
		psoCoder.addNext(psoList);
		psCoder.addNext(psList);
		sCoder.addNext(sList);
		soCoder.addNext(soList);
		oCoder.addNext(oList);
		literalCoder.addNext(literalList);
	}

	@Override
	public void loadCompleted() {
		
		/**
		 * 空のCoderのための対応.
		 */
		if(pCoder.size() == 0){
			pCoder = new EmptyFrontCoder();
		}
		if(poCoder.size() == 0){
			poCoder = new EmptyFrontCoder();
		}		
		if(psoCoder.size() == 0){
			psoCoder = new EmptyFrontCoder();
		}		
		if(psCoder.size() == 0){
			psCoder = new EmptyFrontCoder();
		}		
		if(sCoder.size() == 0){
			sCoder = new EmptyFrontCoder();
		}		
		if(soCoder.size() == 0){
			soCoder = new EmptyFrontCoder();
		}		
		if(oCoder.size() == 0){
			oCoder = new EmptyFrontCoder();
		}		
		if(literalCoder.size() == 0){
			literalCoder = new EmptyFrontCoder();
		}

		// Cumulative sums; for example, sizes 2,3,1,0,4,2,5,6 give index = [2,5,6,6,10,12,17,23],
		// and size() is then 23.
		index[0] = pCoder.size();
		index[1] = index[0] + poCoder.size();
		index[2] = index[1] + psoCoder.size();
		index[3] = index[2] + psCoder.size();
		index[4] = index[3] + sCoder.size();
		index[5] = index[4] + soCoder.size();
		index[6] = index[5] + oCoder.size();
		index[7] = index[6] + literalCoder.size();
	}
	
	private class ResourceImpl implements Resource{

		// global索引
		private final int id;
		
		private ResourceImpl(int id){
			this.id = id;
		}
		
		@Override
		public boolean isVariable() {
			return false;
		}

		@Override
		public int getSubjectID() {
			
			// Subjects are PSO, PS, S and SO, which are contiguous as dictionaries 2 to 5; with
			// the example boundaries, id 7 stops at sindex 4 (S) with local id 7-6 = 1.
			if(id >= index[1] && index[5] > id){
				
				int sindex = 2;
				
				while(sindex < 6 && id >= index[sindex])sindex++;
				
				return frequency.getOfLocalS(id - index[sindex - 1], sindex);
				
			}
			else{
				// subjectのidではない
				return -1;
			}
		
		}

		@Override
		public int getPredicateID() {
			
			// Predicates are P, PO, PSO and PS, dictionaries 0 to 3, so their range starts at
			// global id 0 and P needs no offset.
			if(id >= 0 && index[3] > id){
				
				int pindex = 0;
				while(pindex < 4 && id >= index[pindex])pindex++;
				
				int offset = 0;
				if(pindex != 0) offset = index[pindex-1];
				
				return frequency.getOfLocalP(id - offset, pindex);
			}
			else{
				// predicateのidではない
				return -1;
			}
			
		}

		@Override
		public int getObjectID() {
			// Objects are PO and PSO, plus SO, O and literal; PS and S are not objects.
			if(
					(id >= index[0] && index[2] > id) ||
					(id >= index[4])
			){
				
				int oindex=1;
				
				// Steps 3 and 4 are always skipped because PS and S are not objects; with the
				// example boundaries, id 11 passes 1, 2, 3 and 4 and stops at 5 (SO) with local id
				// 11-10 = 1.
				while(oindex < 8 && 
						(oindex == 3 || oindex == 4 || id >= index[oindex]))oindex++;
				
				return
					frequency.getOfLocalO(id - index[oindex-1], oindex);
				
			}
			else{
				// objectのidではない
				return -1;
			}
		}

		@Override
		public String toString() {
			
			int coderIndex=0;
			
			// Any id below index[0] belongs to P; otherwise this finds the k with index[k-1] <= id
			// < index[k], and if no k matches it falls through to the literal dictionary.
			if(index[0] <= id){
				
				coderIndex++;
				
				while(coderIndex < 8 &&
						(index[coderIndex-1] > id || 
								id >= index[coderIndex])){
					coderIndex++;
				}
			}
			
			if(coderIndex == 0){
				return pCoder.extract(id);
			}
			else if(coderIndex == 1){
				return poCoder.extract(id - index[0]);
			}
			else if(coderIndex == 2){
				return psoCoder.extract(id - index[1]);
			}
			else if(coderIndex == 3){
				return psCoder.extract(id - index[2]);
			}
			else if(coderIndex == 4){
				return sCoder.extract(id - index[3]);
			}
			else if(coderIndex == 5){
				return soCoder.extract(id - index[4]);
			}
			else if(coderIndex == 6){
				return oCoder.extract(id - index[5]);
			}
			else{
				return literalCoder.extract(id - index[6]);
			}

		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Includes the owning emitter, so equal ids from different emitters are not equal
			// resources.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + id;
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ResourceImpl other = (ResourceImpl) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (id != other.id)
				return false;
			return true;
		}

		private FrequencyResourceEmitterImpl getOuterType() {
			return FrequencyResourceEmitterImpl.this;
		}
		
	}
	
	@Override
	public Resource getResource(String term) {
		// A leading double quote marks a literal, which is looked up only in the literal
		// dictionary; an empty term throws from charAt.
		if (term.charAt(0) == '"') {
			// literal
			int id = literalCoder.locate(term);
			if (id != -1) {
				return new ResourceImpl(id + index[6]);
			}
			else {
				// there is no resource.
				return null;
			}
		}
		else {
			// Non-literals are searched in global order while the sizes of the dictionaries
			// already passed are added up; the first match wins, and the literal dictionary is
			// never searched here.
			int idOffset = 0;
			int id = pCoder.locate(term);
			if (id != -1) {
				return new ResourceImpl(id);
			}
			idOffset += pCoder.size();
			
			id = poCoder.locate(term);
			if (id != -1) {
				return new ResourceImpl(id + idOffset);
			}
			idOffset += poCoder.size();
			
			id = psoCoder.locate(term);
			if (id != -1) {
				return new ResourceImpl(id + idOffset);
			}
			idOffset += psoCoder.size();
			
			id = psCoder.locate(term);
			if (id != -1) {
				return new ResourceImpl(id + idOffset);
			}
			idOffset += psCoder.size();
			
			id = sCoder.locate(term);
			if (id != -1) {
				return new ResourceImpl(id + idOffset);
			}
			idOffset += sCoder.size();
			
			id = soCoder.locate(term);
			if (id != -1) {
				return new ResourceImpl(id + idOffset);
			}
			idOffset += soCoder.size();
			
			id = oCoder.locate(term);
			if (id != -1) {
				return new ResourceImpl(id +idOffset);
			}
		}
		return null;
	}

	@Override
	public Resource getOfSubjectID(int id) {
		// The frequency data turns the subject id into a global id, which ResourceImpl uses for
		// its own role lookups and its string.
		return new ResourceImpl(frequency.getS(id));
	}

	@Override
	public Resource getOfPredicateID(int id) {
		return new ResourceImpl(frequency.getP(id));
	}
	
	@Override
	public Resource getOfObjectID(int id) {
		return new ResourceImpl(frequency.getO(id));
	}

	@Override
	public int size() {
		return index[7];
	}
	@Override
	public int subjectSize() {
		// Width of the contiguous subject range, dictionaries 2 to 5.
		return index[5] - index[1];
	}
	@Override
	public int predicateSize() {
		return index[3];
	}
	@Override
	public int objectSize() {
		// Sum of the two object ranges: SO through literal, plus PO and PSO.
		return index[7] - index[4] + index[2] - index[0];
	}
	@Override
	public int size(int type) {
		// These type codes differ from the storage order: they read as a bit set with S=1, P=2 and
		// O=4, so PS=3, SO=5, PO=6, PSO=7, and 0 is literal.
		if(type == 0){
			// literal
			return literalCoder.size();
		}
		else if(type == 1){
			// S
			return sCoder.size();
		}
		else if(type == 2){
			// P
			return pCoder.size();
		}
		else if(type == 3){
			// PS
			return psCoder.size();
		}
		else if(type == 4){
			// O
			return oCoder.size();
		}
		else if(type == 5){
			// SO
			return soCoder.size();
		}
		else if(type == 6){
			// PO
			return poCoder.size();
		}
		else if(type == 7){
			// PSO
			return psoCoder.size();
		}
		else{
			return -1;
		}
	}
	
	@Override
	public int getSubjectID(String term) {

		int id;

		// The second argument is the dictionary's position in the storage order, matching what
		// ResourceImpl.getSubjectID passes.
		id = psoCoder.locate(term);
		if (id != -1) {
			return frequency.getOfLocalS(id, 2);
		}

		id = psCoder.locate(term);
		if (id != -1) {
			return frequency.getOfLocalS(id, 3);
		}

		id = sCoder.locate(term);
		if (id != -1) {
			return frequency.getOfLocalS(id, 4);
		}

		id = soCoder.locate(term);
		if (id != -1) {
			return frequency.getOfLocalS(id, 5);
		}

		// there is no such subject
		return -1;
	}

	@Override
	public int getPredicateID(String term) {
		int id;
		// Tries each dictionary that holds predicates, from P to PS, and returns the first match.
		id = pCoder.locate(term);
		if (id != -1) {
			return frequency.getOfLocalP(id, 0);
		}

		id = poCoder.locate(term);
		if (id != -1) {
			return frequency.getOfLocalP(id, 1);
		}

		id = psoCoder.locate(term);
		if (id != -1) {
			return frequency.getOfLocalP(id, 2);
		}

		id = psCoder.locate(term);
		if (id != -1) {
			return frequency.getOfLocalP(id, 3);
		}
		// there is no such predicate
		return -1;
	}
	
	@Override
	public int getObjectID(String term) {		
		// Literals map with position 7. Other terms are tried in PO, PSO, SO and O, and an empty
		// term throws from charAt.
		if (term.charAt(0) == '"') {
			// literal
			int id = literalCoder.locate(term);
			if (id != -1) {
				return frequency.getOfLocalO(id, 7);
			}
			else {
				// there is no such object.
				return -1;
			}
		}
		else {
			int id = poCoder.locate(term);
			if (id != -1) {
				return frequency.getOfLocalO(id, 1);
			}
			
			id = psoCoder.locate(term);
			if (id != -1) {
				return frequency.getOfLocalO(id, 2);
			}
			
			id = soCoder.locate(term);
			if (id != -1) {
				return frequency.getOfLocalO(id, 5);
			}

			id = oCoder.locate(term);
			if (id != -1) {
				return frequency.getOfLocalO(id, 6);
			}
		}
		// there is no such object
		return -1;
	}

	@Override
	public void addDirectFrequency(int[] size, int[] index,byte[][] finalData) {
	}

	@Override
	public void addDirectPermutation(Permutation pClass) {
	}

	@Override
	public void addPermutationClass(Permutation pClass) {
	}

	@Override
	public int length() {
		// Total of the eight dictionaries' lengths, with empty ones counted through their
		// replacements.
		int len = pCoder.length();
		len += poCoder.length();
		len += psoCoder.length();
		len += psCoder.length();
		len += sCoder.length();
		len += soCoder.length();
		len += oCoder.length();
		len += literalCoder.length();
		return len;
	}
	
}
