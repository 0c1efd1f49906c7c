/*
 * Declares a resource dictionary that turns strings into resources and into per-role subject,
 * predicate and object ids and back, and reports sizes and total length. It is filled either from
 * string lists plus a Frequency and Permutation, or from raw byte data through add and the
 * addDirect methods.
 */
package jp.velberix.frostore.term.resourceemitter;

import java.io.PrintWriter;
import java.util.List;

import jp.velberix.frostore.frequency.Frequency;
import jp.velberix.frostore.permutation.Permutation;
import jp.velberix.frostore.term.Resource;

public interface ResourceEmitter{

  /**
   * 指定したStringに相当するresourceのオブジェクトを検索し
   * なければnullを返す
   * @param str 検索するリソース
   * @return 見つかったresourceのオブジェクト
   */
  public Resource getResource(String str);
  /**
   * Each turns a role-specific id back into its resource.
   */
  public Resource getOfSubjectID(int id);
  public Resource getOfPredicateID(int id);
  public Resource getOfObjectID(int id);

  /**
   * Each returns -1 when str has no id in that role.
   */
  public int getSubjectID(String str);
  public int getPredicateID(String str);
  public int getObjectID(String str);

  public int size();
  public int subjectSize();
  public int predicateSize();
  public int objectSize();

  public int length();
  
  /**
   * In MCResourceEmitterImpl it must follow addResourceList and precede addFrequency.
   */
  public void loadCompleted();

  public void addResourceList(List<String> pList,
                              List<String> poList,
                              List<String> psoList,
                              List<String> psList,
                              List<String> sList,
                              List<String> soList,
                              List<String> oList,
                              List<String> literalList);

  public void addPermutationClass(Permutation pClass);
  public void addFrequency(Frequency frequency);
  public void write(PrintWriter writer); 


  public void add(byte[][] data, int size);
  public void addDirectFrequency(int[] size, int[] index,
                                 byte[][] finalData);
  public void addDirectPermutation(Permutation pClass);

  public int size(int type);

}
