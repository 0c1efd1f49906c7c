/*
 * Collects the distinct resources of incoming triples and records for each the roles it appeared
 * in: subject, predicate, object or literal. addTriple feeds addResourceMap, which ORs role bits
 * into resMap and counts resources per bit combination in resCount. loadCompleted drains the map
 * into one sorted list per combination and hands them to the resource emitter. With divideMax
 * above 1 the data is read in several passes: boundaries are chosen in the first pass, each pass
 * keeps only resources in its own range, and isReload asks for another pass until loadCount
 * reaches divideMax. Datatypes found after ^^ are gathered in pClass, which rewrites literals
 * before output.
 */
package jp.velberix.frostore.dataloader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.velberix.frostore.collection.IntValueEntry;
import jp.velberix.frostore.collection.IntValueHashMap;
import jp.velberix.frostore.collection.IntValueMap;
import jp.velberix.frostore.permutation.Permutation;
import jp.velberix.frostore.permutation.PermutationClass;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactoryImpl;
import jp.velberix.frostore.query.sparqlquery.RDFSParserNodeFactory;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.resourceemitter.ClassResourceEmitterImpl;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.keyword.Keyword;
import jp.velberix.keyword.KeywordImpl;

public class ClassResourceLoaderImpl implements ResourceLoader {
  /**
   * Role bits. A resource seen in several roles stores their OR, so stored values and resCount
   * indices run from 0 to 7.
   */
  private static final int LITERAL = 0x00;
  private static final int SUB = 0x01;
  private static final int PRED = 0x02;
  private static final int OBJ = 0x04;
  private Keyword<String> keyword = null;

  /**
   * resCount[v] counts the resources whose stored bits equal v; loadCompleted uses it to size the
   * output lists.
   */
  private int[] resCount;
  private IntValueMap<String> resMap;
  private ResourceEmitter resEmitter;
  private Permutation pClass;

  private final int divideMax;
  /**
   * Passes finished so far; it selects the range that containsURI accepts.
   */
  private int loadCount = 0;
  /**
   * The divideMax - 1 sorted boundary strings, set at most once.
   */
  private List<String> divideThreshold = null;
  
  /**
   * Orders strings by their UTF-8 bytes compared as signed Java bytes, so bytes above 0x7F sort
   * before ASCII. When one string is a prefix of the other, the shorter comes first: "ab" against
   * "abc" gives -1.
   */
  private Comparator uriComparator = new Comparator() {
    @Override
    public int compare(Object o1, Object o2) {
      byte[] b1, b2;
      try {
        b1 = o1.toString().getBytes("UTF-8");
        b2 = o2.toString().getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        b1 = o1.toString().getBytes();
        b2 = o2.toString().getBytes();
      }
      
      int len = Math.min(b1.length, b2.length);
      for (int i = 0; i < len; i++) {
        if (b1[i] != b2[i]) {
          return b1[i] - b2[i];
        }
      }
      return b1.length - b2.length;
    }
  };

  public ClassResourceLoaderImpl() {
    this(1);
  }
  
  public ClassResourceLoaderImpl(int divideMax) {
    
    this.divideMax = divideMax;
    resCount = new int[8];
    resMap = new IntValueHashMap<String>();
    resEmitter = new ClassResourceEmitterImpl();
    pClass = new PermutationClass();
  }

  @Override
  public void addTriple(String s, String p, String o) {
    // Fires at most once, when more than 100 * divideMax distinct resources are held. With
    // divideMax 3, sorted positions 100 and 200 become the boundaries. Every resource from
    // position 100 on is then dropped, so this pass keeps only those below the first boundary.
    if (divideMax > 1 && divideThreshold == null && resMap.size() > 100 * divideMax ) {
      List<String> uriList = new ArrayList<String>(resMap.size());
      Iterator<IntValueEntry<String>> resIt = resMap.entryIterator();
      while (resIt.hasNext()) {
        uriList.add(resIt.next().getKey());
      }
      sortURIList(uriList);
      divideThreshold = new ArrayList<String>(divideMax - 1);
      for (int i = 1; i < divideMax; i++) {
        divideThreshold.add(uriList.get(i * 100));
      }

      for (int i = 100; i < uriList.size(); i++) {
        removeResourceMap(uriList.get(i));
      }
    }
    addResourceMap(p, PRED);
    addResourceMap(s, SUB);
    addResourceMap(o, OBJ);
  }
  
  private boolean containsURI(String res) {
    if (divideMax == 1) {
      return true;
    }
    // Without bounds the first pass holds every resource, so a later pass accepts none.
    if (divideThreshold == null) {
      return loadCount == 0;
    }
    
    // First pass: strictly below the first boundary. Last pass: the last boundary and above.
    // Middle passes: from boundary loadCount - 1 up to, but not including, boundary loadCount.
    if (loadCount == 0) {
      if (uriComparator.compare(divideThreshold.get(loadCount), res) > 0) {
        return true;
      } else {
        return false;
      }
    } else if (loadCount == divideMax - 1) {
      if (uriComparator.compare(divideThreshold.get(loadCount - 1), res) <= 0) {
        return true;
      }else {
        return false;
      }
    } else {
      if (uriComparator.compare(divideThreshold.get(loadCount - 1), res) <= 0
          && uriComparator.compare(divideThreshold.get(loadCount), res) > 0) {
        return true;
      } else {
        return false;
      }
    }
  }

  private void addResourceMap(final String res, int TYPE) {

    if (!containsURI(res)) {
      return;
    }
    
    // An object starting with a double quote is stored as LITERAL (0). OR-ing 0 into an existing
    // entry later changes nothing.
    if ((TYPE == OBJ) && (res.charAt(0) == '\"')) {
      TYPE = LITERAL; //OBJがLITERALだった場合の処理
    }

    if (!resMap.containsKey(res)) {
      resMap.put(res, TYPE);
      resCount[TYPE]++;
      
      // ^^ があれば分割再構成後に使用するクラスとする
      int index = res.indexOf("\"^^");
      if (index > 0) {
        pClass.add(res.substring(index + 3));
      }
    } else {
      int rType = resMap.get(res);
      // Updates only when TYPE adds a new bit. For example, an object later seen as subject moves
      // from OBJ (4) to SUB | OBJ (5), so resCount[4] drops and resCount[5] rises.
      if (rType != (rType | TYPE)) { //元と違っているか否やの判別
        resCount[rType]--; //もとのType
        rType |= TYPE;
        resMap.put(res, rType);
        resCount[rType]++;
      }
    }
  }
  
  private void removeResourceMap(String res) {
    IntValueEntry<String> entry = resMap.remove(res);
    resCount[entry.getValue()]--;
  }

  @Override
  public void setKeyword(Keyword<String> keyword) {
    this.keyword = keyword;
    if (keyword == null) {
      return;
    }
    // Keyword slots 0 to 5 are read, and each present word is registered as a predicate, subject
    // to the current pass's range.
    int max = 5;
    for (int i = 0; i <= max; i++) {
      final String word = keyword.get(i);
      if (word != null) {
        addResourceMap(word, PRED);
      }
    }
  }

  @Override
  public ResourceEmitter getResourceEmitter() {
    return resEmitter;
  }

  private void sortURIList(List<String> uriList) {
    Collections.sort(uriList, uriComparator);
  }

  @Override
  public ParserNodeFactory getNodeFactory() {
    // Without keywords the plain factory is returned. Otherwise each present keyword slot is
    // mapped to its Resource from the emitter; DataLoaderImpl calls this only after the last pass.
    if (keyword == null) {
      return new ParserNodeFactoryImpl();
    }

    final int max = 5;
    Keyword<Resource> resKeyword = new KeywordImpl<Resource>();
    for (int i = 0; i <= max; i++) {
      final String word = keyword.get(i);
      if (word != null) {
        resKeyword.add(i, resEmitter.getResource(word));
      }
    }
    return new RDFSParserNodeFactory(resKeyword);
  }

  @Override
  public boolean isReload() {
    // With divideMax 3 this is true after the first and second loadCompleted and false after the
    // third.
    if (loadCount < divideMax) {
      return true;
    }
    return false;
  }

  @Override
  public void loadCompleted() {
    pClass.tranceList();

    // Removing each entry while draining leaves resMap empty for the next pass.
    Iterator<IntValueEntry<String>> resIt = resMap.entryIterator();

    // 出力リストのある場所を用意
    List<String> resList[] = new List[8];
    for (int i = 0; i < 8; i++) {
      resList[i] = new ArrayList<String>(resCount[i]);
    }
    while (resIt.hasNext()) {
      IntValueEntry<String> entry = resIt.next();
      int value = entry.getValue();
      if (value == LITERAL) {
        // リテラルの場合はクラス変換をしてから出力
        resList[value].add(pClass.permute(entry.getKey()));
      } else {
        resList[value].add(entry.getKey());
      }
      resIt.remove();
    }
    for (int i = 0; i < 8; i++) {
      sortURIList(resList[i]);
    }

    List<String> siList[] = new List[8];
    for (int i = 0; i < 8; i++) {
      siList[i] = new ArrayList<>(resCount[i]);
    }
    // All eight role combinations are handed over in this fixed order, with literals last.
    resEmitter.addResourceList(resList[PRED], resList[PRED | OBJ], resList[PRED | SUB | OBJ], resList[PRED | SUB], resList[SUB], resList[SUB | OBJ], resList[OBJ], resList[LITERAL]);
    // memory free
    for (int i = 0; i < 8; i++) {
      resList[i] = null;
    }

    loadCount++;
    // The keywords are counted again for the next pass, which keeps those of its partition.
    if (loadCount < divideMax) {
      setKeyword(keyword);
    }
    // After the last pass the emitter is told loading is done and receives the gathered datatype
    // classes.
    if (loadCount >= divideMax) {
      resEmitter.loadCompleted();
      resEmitter.addPermutationClass(pClass);
    }
  }
}
