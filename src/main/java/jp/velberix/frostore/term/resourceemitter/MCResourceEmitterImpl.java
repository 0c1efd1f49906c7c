/*
 * Maps resource strings to integer ids using eight front coders, each holding one group of
 * strings, and lays their contents end to end in one global id space whose boundaries are kept in
 * index. Callers fill the coders with addResourceList or add. They then call loadCompleted, which
 * swaps empty coders for EmptyFrontCoder and computes the boundaries, and only after that attach a
 * Frequency and a Permutation. ResourceImpl holds just a global id and resolves it to its coder,
 * string and role-specific ids through the shared index, coders and frequency. write serializes
 * the frequency and then the coders, in coder order.
 */
package jp.velberix.frostore.term.resourceemitter;

import java.io.PrintWriter;
import java.util.List;

import jp.velberix.frostore.frequency.Frequency;
import jp.velberix.frostore.frequency.FrequencyImpl;
import jp.velberix.frostore.frontcoder.EmptyFrontCoder;
import jp.velberix.frostore.frontcoder.FrontCoder;
import jp.velberix.frostore.frontcoder.FrontCoderImpl;
import jp.velberix.frostore.frontcoder.LiteralFrontCoderImpl;
import jp.velberix.frostore.permutation.Permutation;
import jp.velberix.frostore.permutation.PermutationEmpty;
import jp.velberix.frostore.term.Resource;

/**
 * リソースから対応するvariableに一意のidを対応の割り当てをするための
 * インタフェースを提供する．
 */
public class MCResourceEmitterImpl implements ResourceEmitter{
  private FrontCoder pCoder;
  private FrontCoder poCoder;
  private FrontCoder psoCoder;
  private FrontCoder psCoder;
  private FrontCoder sCoder;
  private FrontCoder soCoder;
  private FrontCoder oCoder;
  private FrontCoder literalCoder;
  private Frequency frequency;
  /**
   * Cumulative end offsets of the coders in the order p, po, pso, ps, s, so, o, literal. Coder k
   * holds global ids from index[k-1] (0 for k=0) up to but not including index[k]; all entries
   * stay zero until loadCompleted runs.
   */
  private int[] index;
  /**
   * Number of add calls so far; it selects which coder the next add call fills.
   */
  private int count=0;

  /**
   * Every coder starts as a front coder built with the same argument 32, the literal one as a
   * LiteralFrontCoderImpl; loadCompleted may later replace any of them.
   */
  public MCResourceEmitterImpl(){
    this.index=new int[8];
    this.pCoder = new FrontCoderImpl(32);
    this.poCoder = new FrontCoderImpl(32);
    this.psoCoder = new FrontCoderImpl(32);
    this.psCoder = new FrontCoderImpl(32);
    this.sCoder = new FrontCoderImpl(32);
    this.soCoder = new FrontCoderImpl(32);
    this.oCoder = new FrontCoderImpl(32);
    this.literalCoder = new LiteralFrontCoderImpl(32);
  }

  @Override
  public void write(PrintWriter writer){
    // Output layout: the mc tag, the frequency, then for each coder in id order its size, its data
    // and a line break. frequency must already have been set by addFrequency or
    // addDirectFrequency.
    writer.println("mc");
    this.frequency.write(writer);
    writer.println(this.pCoder.size());
    this.pCoder.write(writer);
    writer.println();
    writer.println(this.poCoder.size());
    this.poCoder.write(writer);
    writer.println();
    writer.println(this.psoCoder.size());
    this.psoCoder.write(writer);
    writer.println();
    writer.println(this.psCoder.size());
    this.psCoder.write(writer);
    writer.println();
    writer.println(this.sCoder.size());
    this.sCoder.write(writer);
    writer.println();
    writer.println(this.soCoder.size());
    this.soCoder.write(writer);
    writer.println();
    writer.println(this.oCoder.size());
    this.oCoder.write(writer);
    writer.println();
    writer.println(this.literalCoder.size());
    this.literalCoder.write(writer);
    writer.flush();
  }

  @Override
  public void addFrequency(Frequency frequency){
    // finalOptimize receives the index array, which holds the coder boundaries only after
    // loadCompleted, so this call must come after it.
    frequency.finalOptimize(this.index);
    this.frequency = frequency;
  }

  @Override
  public void addPermutationClass(Permutation pClass){
    // Relies on loadCompleted having run: when there are no literals, the literal coder is an
    // EmptyFrontCoder and the permutation is dropped, which also keeps the cast below from
    // failing.
    if ( this.literalCoder instanceof EmptyFrontCoder){
      return;
    }
    // An empty permutation is replaced with a PermutationEmpty before clearMap and setPerm are
    // called.
    if ( pClass.isEmpty()){
      pClass = new PermutationEmpty();
    }
    pClass.clearMap();
    ((LiteralFrontCoderImpl)this.literalCoder).setPerm(pClass);
  }

  @Override
  public void addResourceList(List<String> pList, List<String> poList,
                              List<String> psoList, List<String> psList, List<String> sList,
                              List<String> soList, List<String> oList,
                              List<String> literalList){
    // Each list goes to its own coder, and the argument order matches the coder order used for
    // global ids.
    this.pCoder.addNext(pList);
    this.poCoder.addNext(poList);
    this.psoCoder.addNext(psoList);
    this.psCoder.addNext(psList);
    this.sCoder.addNext(sList);
    this.soCoder.addNext(soList);
    this.oCoder.addNext(oList);
    this.literalCoder.addNext(literalList);
  }

  @Override
  public void loadCompleted(){
    // Coders left with no entries become EmptyFrontCoder, and the boundaries below read the sizes
    // after this swap.
    if ( this.pCoder.size() == 0){
      this.pCoder = new EmptyFrontCoder();
    }
    if ( this.poCoder.size() == 0){
      this.poCoder = new EmptyFrontCoder();
    }
    if ( this.psoCoder.size() == 0){
      this.psoCoder = new EmptyFrontCoder();
    }
    if ( this.psCoder.size() == 0){
      this.psCoder = new EmptyFrontCoder();
    }
    if ( this.sCoder.size() == 0){
      this.sCoder = new EmptyFrontCoder();
    }
    if ( this.soCoder.size() == 0){
      this.soCoder = new EmptyFrontCoder();
    }
    if ( this.oCoder.size() == 0){
      this.oCoder = new EmptyFrontCoder();
    }
    if ( this.literalCoder.size() == 0){
      this.literalCoder = new EmptyFrontCoder();
    }

    // Example: sizes p 3, po 2, pso 4 give index[0]=3, index[1]=5 and index[2]=9, so pso owns
    // global ids 5 to 8.
    this.index[0]=this.pCoder.size();
    this.index[1]=this.index[0] + this.poCoder.size();
    this.index[2]=this.index[1] + this.psoCoder.size();
    this.index[3]=this.index[2] + this.psCoder.size();
    this.index[4]=this.index[3] + this.sCoder.size();
    this.index[5]=this.index[4] + this.soCoder.size();
    this.index[6]=this.index[5] + this.oCoder.size();
    this.index[7]=this.index[6] + this.literalCoder.size();
  }

  /**
   * A resource identified only by its global id. Every lookup goes through the enclosing emitter's
   * index, coders and frequency, so the result reflects that emitter's current state.
   */
  private class ResourceImpl implements Resource{
    private final int id;
    private ResourceImpl(final int id){
      this.id=id;
    }

    @Override
    public int hashCode(){
      final int prime=31;
      int result=1;
      // Includes the enclosing emitter, so equal ids from different emitters hash and compare as
      // different.
      result=prime * result + this.getOuterType().hashCode();
      result=prime * result + this.id;
      return result;
    }

    @Override
    public boolean equals(Object obj){
      if ( this == obj ){
        return true;
      }
      if ( obj == null ){
        return false;
      }
      if ( getClass() != obj.getClass() ){
        return false;
      }
      ResourceImpl other=(ResourceImpl) obj;
      if ( !this.getOuterType().equals(other.getOuterType()) ){
        return false;
      }
      if ( this.id != other.id ){
        return false;
      }
      return true;
    }

    @Override
    public String toString(){
      int coderIndex=0;
      // Finds the coder whose range holds id, then extracts with id minus that coder's start. With
      // index 3, 5, 9, id 6 fails the index[0] > 6 test, passes over coderIndex 1 because 6 is not
      // below 5, stops at 2 and calls psoCoder.extract(1). An id that matches no range leaves the
      // loop at 8 and falls to the literal branch.
      if ( index[0] > this.id ){
        coderIndex=0;
      }else{
        for ( coderIndex=1; coderIndex< 8; coderIndex++){
          if ( index[coderIndex-1] <=  this.id && this.id < index[coderIndex] ){
            break;
          }
        }
      }
      if ( coderIndex == 0 ){
        return MCResourceEmitterImpl.this.pCoder.extract(this.id);
      }else if ( coderIndex == 1 ){
        return MCResourceEmitterImpl.this.poCoder.extract(this.id - index[0]);
      }else if ( coderIndex == 2 ){
        return MCResourceEmitterImpl.this.psoCoder.extract(this.id - index[1]);
      }else if ( coderIndex == 3){
        return MCResourceEmitterImpl.this.psCoder.extract(this.id - index[2]);
      }else if ( coderIndex == 4){
        return MCResourceEmitterImpl.this.sCoder.extract(this.id - index[3]);
      }else if ( coderIndex == 5){
        return MCResourceEmitterImpl.this.soCoder.extract(this.id - index[4]);
      }else if ( coderIndex == 6){
        return MCResourceEmitterImpl.this.oCoder.extract(this.id - index[5]);
      }else{
        return MCResourceEmitterImpl.this.literalCoder.extract(this.id - index[6]);
      }
    }

    @Override
    public boolean isVariable(){
      return false;
    }

    @Override
    public int getSubjectID(){
      // Only coders 2 to 5 (pso, ps, s, so) carry subject ids, and any other id yields -1. The
      // loop stops at the first boundary above id, so sindex is the coder position passed to
      // getOfLocalS together with the offset inside that coder.
      if ( this.id < index[1] || index[5] <= this.id ){
        return -1;
      }
      int sindex;
      for ( sindex=2; sindex< 6; sindex++){
        if ( this.id < index[sindex] ){
          break;
        }
      }
      return MCResourceEmitterImpl.this.frequency.getOfLocalS(this.id - index[sindex-1],sindex);
    }

    @Override
    public int getPredicateID(){
      // Coders 0 to 3 (p, po, pso, ps) carry predicate ids. offset stays 0 for the p coder, which
      // starts at global id 0.
      if ( this.id < 0 || index[3] <= this.id ){
        return -1;
      }
      int pindex;
      for ( pindex=0; pindex< 4; pindex++){
        if ( this.id < index[pindex] ){
          break;
        }
      }
      int offset=0;
      if ( pindex != 0 ){
        offset=index[pindex-1];
      }
      return MCResourceEmitterImpl.this.frequency.getOfLocalP(this.id - offset,pindex);
    }

    @Override
    public int getObjectID(){
      // Coders 0, 3 and 4 (p, ps, s) have no object ids. The loop skips boundaries 3 and 4, so an
      // id in the so range ends at oindex 5 with offset index[4]. Example: with index 3, 5, 9, 12,
      // 15, 18, id 16 fails ranges 1 and 2, skips 3 and 4, and stops at 5 with local id 1.
      if ( this.id < index[0] || (index[2] <= this.id && this.id < index[4]) ){
        return -1;
      }
      int oindex;
      for ( oindex=1; oindex< 8; oindex++){
        if ( oindex != 3 && oindex != 4 && this.id < index[oindex] ){
          break;
        }
      }
      return MCResourceEmitterImpl.this.frequency.getOfLocalO(this.id - index[oindex-1],oindex);
    }

    private MCResourceEmitterImpl getOuterType(){
      return MCResourceEmitterImpl.this;
    }

  }

  @Override
  public Resource getResource(String str){
    // Strings starting with a double quote are searched only in the literal coder, whose ids start
    // at index[6]. Any other string is tried in coders p through o in id order and the first hit
    // wins; idOffset adds up the sizes of the coders already passed, the same sums that index
    // holds.
    if ( str.charAt(0) == '"' ){
      int id = this.literalCoder.locate(str);
      if (id != -1){
        return new ResourceImpl(id + index[6]);
      }
      return null;
    }
    int idOffset = 0;
    int id = this.pCoder.locate(str);
    if ( id != -1 ){
      return new ResourceImpl(id);
    }
    idOffset += this.pCoder.size();
    id = this.poCoder.locate(str);
    if ( id != -1 ){
      return new ResourceImpl(id + idOffset);
    }
    idOffset += this.poCoder.size();
    id = this.psoCoder.locate(str);
    if ( id != -1 ){
      return new ResourceImpl(id + idOffset);
    }
    idOffset += this.psoCoder.size();
    id = this.psCoder.locate(str);
    if ( id != -1 ){
      return new ResourceImpl(id + idOffset);
    }
    idOffset += this.psCoder.size();
    id = this.sCoder.locate(str);
    if ( id != -1 ){
      return new ResourceImpl(id + idOffset);
    }
    idOffset += this.sCoder.size();
    id = this.soCoder.locate(str);
    if ( id != -1 ){
      return new ResourceImpl(id + idOffset);
    }
    idOffset += this.soCoder.size();
    id = this.oCoder.locate(str);
    if ( id != -1 ){
      return new ResourceImpl(id + idOffset);
    }
    return null;
  }

  @Override
  public Resource getOfSubjectID(int id){
    // The given id goes through frequency.getS, and the result becomes the global id of the new
    // ResourceImpl; no range check is made here.
    return new ResourceImpl(this.frequency.getS(id));
  }

  @Override
  public Resource getOfPredicateID(int id){
    return new ResourceImpl(this.frequency.getP(id));
  }

  @Override
  public Resource getOfObjectID(int id){
    return new ResourceImpl(this.frequency.getO(id));
  }

  @Override
  public int getSubjectID(String str){
    // Searches the same coders as the subject range of ResourceImpl, in id order, passing each
    // coder's position to getOfLocalS; returns -1 if none holds str.
    int id = this.psoCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalS(id,2);
    }
    id = this.psCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalS(id,3);
    }
    id = this.sCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalS(id,4);
    }
    id = this.soCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalS(id,5);
    }
    return -1;    
  }

  @Override
  public int getPredicateID(String str){
    // Tries coders p, po, pso and ps in order, passing positions 0 to 3 to getOfLocalP; returns -1
    // if none holds str.
    int id = this.pCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalP(id,0);
    }
    id = this.poCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalP(id,1);
    }
    id = this.psoCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalP(id,2);
    }
    id = this.psCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalP(id,3);
    }
    return -1;    
  }

  @Override
  public int getObjectID(String str){
    // Literals are looked up only at coder position 7. Other strings are tried in po, pso, so and
    // o, at positions 1, 2, 5 and 6.
    if ( str.charAt(0) == '"' ){
      int id = this.literalCoder.locate(str);
      if ( id != -1 ){
        return this.frequency.getOfLocalO(id,7);
      }
      return -1;
    }
    int id = this.poCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalO(id,1);
    }
    id = this.psoCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalO(id,2);
    }
    id = this.soCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalO(id,5);
    }
    id = this.oCoder.locate(str);
    if ( id != -1 ){
      return this.frequency.getOfLocalO(id,6);
    }
    return -1;    
  }

  @Override
  public int size(){
    return this.index[7];
  }

  @Override
  public int subjectSize(){
    // Subjects span pso, ps, s and so, which sit next to each other from index[1] to index[5].
    return this.index[5] - this.index[1];
  }

  @Override
  public int predicateSize(){
    return this.index[3];
  }

  @Override
  public int objectSize(){
    // Objects span two blocks: so, o and literal (index[4] to index[7]) plus po and pso (index[0]
    // to index[2]).
    return this.index[7] - this.index[4] + this.index[2] - this.index[0];
  }

  @Override
  public int size(int type){
    // type codes follow a different order from the coder positions. s is 1, p is 2 and o is 4, and
    // each combined coder takes the sum of its letters (ps 3, so 5, po 6, pso 7). The literal
    // coder is 0, and any other value gives -1.
    if ( type == 0 ){
      return this.literalCoder.size();
    }else if ( type == 1 ){
      return this.sCoder.size();
    }else if ( type == 2 ){
      return this.pCoder.size();
    }else if ( type == 3 ){
      return this.psCoder.size();
    }else if ( type == 4 ){
      return this.oCoder.size();
    }else if ( type == 5 ){
      return this.soCoder.size();
    }else if ( type == 6 ){
      return this.poCoder.size();
    }else if ( type == 7){
      return this.psoCoder.size();
    }else{
      return -1;
    }
  }

  @Override
  public int length(){
    // Sums length() over all eight coders, including any that were replaced by EmptyFrontCoder.
    int len=this.pCoder.length();
    len += this.poCoder.length();
    len += this.psoCoder.length();
    len += this.psCoder.length();
    len += this.sCoder.length();
    len += this.soCoder.length();
    len += this.oCoder.length();
    len += this.literalCoder.length();
    return len;
  }

  @Override
  public void add(byte[][] data, int size){
    // Successive calls fill the coders in the same order write emits them, and calls after the
    // eighth only advance count.
    if ( this.count == 0 ){
      this.pCoder.add(data,size);
    }else if ( this.count == 1 ){
      this.poCoder.add(data,size);
    }else if ( this.count == 2 ){
      this.psoCoder.add(data,size);
    }else if ( this.count == 3 ){
      this.psCoder.add(data,size);
    }else if ( this.count == 4 ){
      this.sCoder.add(data,size);
    }else if ( this.count == 5 ){
      this.soCoder.add(data,size);
    }else if ( this.count == 6 ){
      this.oCoder.add(data,size);
    }else if ( this.count == 7 ){
      this.literalCoder.add(data,size);
    }
    this.count++;
  }

  @Override
  public void addDirectFrequency(int[] size, int[] index,
                                 byte[][] finalData){
    // Replaces any existing frequency with one built straight from the arrays, without the
    // finalOptimize step that addFrequency performs.
    this.frequency  = new FrequencyImpl();
    this.frequency.addDirect(size,index,finalData);
  }

  /**
   * Hands the permutation to the literal coder as given, without the empty checks or the clearMap
   * call of addPermutationClass.
   */
  @Override
  public void addDirectPermutation(Permutation pClass){
    ((LiteralFrontCoderImpl)this.literalCoder).setPerm(pClass);
  }

}
