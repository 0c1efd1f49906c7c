package jp.velberix.frostore.ontology;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.velberix.frostore.collection.PairEntry;
import jp.velberix.frostore.rdfgraph.IndexGraph;
import jp.velberix.frostore.rdfgraph.RDFGraph;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.frostore.triplesearcher.TripleSearcher;

/**
 *
 * Tripleデータを扱うRDFGraph
 *
 */
public class OntologyImpl implements Ontology{

	/**
	 * Every Ontology method forwards to this graph unchanged. Null handling, the order of adds,
	 * loadFinish and queries, and what the iterators yield are all decided by the graph.
	 */
	private final RDFGraph rdfGraph;


	/**
	 * コンストラクタ
	 * @param rdfGraph 使用するRDFGraph
	 */
	public OntologyImpl(RDFGraph rdfGraph){
		// The graph is kept by reference, so calls made through any other holder of it act on the
		// same data.
		this.rdfGraph = rdfGraph;
	}


	/**
	 * コンストラクタ
	 */
	public OntologyImpl(ResourceEmitter resEmitter, boolean chunkDelete){
		// An IndexGraph is built from the emitter. chunkDelete is passed through untouched and is
		// not kept here.
		this.rdfGraph = new IndexGraph(resEmitter, chunkDelete);
	}

	/**
	 * Triple群を追加
	 * @param tripleGroup 追加するTriple群
	 */
	public void add(Map<Integer, List<Integer>> tripleGroup){

		// These add overloads are not in Ontology, so callers must hold an OntologyImpl to load
		// triples given as integer ids.
		rdfGraph.add(tripleGroup);
	}


	/**
	 * Tripleを追加
	 * @param triples 追加するTriple
	 */
	public void add(List<Integer> triples){

		// The list goes over as given, with no grouping or length check here.
		rdfGraph.add(triples);
	}


	public void add(int rByte, int tByte, byte[][] data){

		// rByte and tByte are only passed on, and their meaning belongs to the graph.
		rdfGraph.add(rByte, tByte, data);
	}


	public void add(byte[][] data){

		// The byte blocks are handed over as the same array reference.
		rdfGraph.add(data);
	}


	@Override
	public void write(PrintWriter writer){
		// The output format is entirely the graph's, and nothing is written before or after it.
		rdfGraph.write(writer);
	}

	/**
	 * Tripleを追加する
	 * @param subject 主語
	 * @param predicate 述語
	 * @param object 目的語
	 */
	@Override
	public void addTriple(String subject, String predicate, String object){
		// The strings go to the graph as they are, with no null check or trimming here.
		rdfGraph.addTriple(subject, predicate, object);
	}


	/** Tripleのインデックス作成完了 */
	@Override
	public void loadFinish(){

		// This class keeps no record of whether loading has finished, so repeated calls all reach
		// the graph.
		rdfGraph.loadFinish();
	}


	/**
	 * subjectが与えられたtripleをすべて返す
	 * @param subject
	 */
	@Override
	public Iterator<Resource> getSVXIterator(Resource subject){

		// The graph's own iterator is returned without a wrapper, so its laziness and remove
		// behaviour are the graph's.
		return rdfGraph.getSVXIterator(subject);
	}


	/**
	 * objectが与えられたtripleをすべて返す
	 * @param obj
	 */
	@Override
	public Iterator<Resource> getXVOIterator(Resource obj){

		return rdfGraph.getXVOIterator(obj);
	}


	/**
	 * subjectとpredicateが与えられたtripleのobjectをすべて返す
	 * @param subject
	 * @param pred
	 */
	@Override
	public Iterator<Resource> getSPVIterator(Resource subject, Resource pred){

		return rdfGraph.getSPVIterator(subject, pred);
	}


	/**
	 * predicateとobjectが与えられたtripleのsubjectをすべて返す
	 * @param pred
	 * @param obj
	 */
	@Override
	public Iterator<Resource> getVPOIterator(Resource pred, Resource obj){

		return rdfGraph.getVPOIterator(pred, obj);
	}


	/**
	 * 与えられた述語が持つ主語->目的語をすべて返す
	 * @param pred 述語
	 * @return 主語, 目的語のペア
	 */
	@Override
	public Iterator<PairEntry<Resource, Resource>> getVPVIterator(Resource pred){

		return rdfGraph.getVPVIterator(pred);
	}


	/**
	 * subject == s object == oであるpredeicateをすべて返す
	 * @param s
	 * @param o
	 */
	@Override
	public Iterator<Resource> getSVOIterator(Resource s, Resource o){
		return rdfGraph.getSVOIterator(s, o);
	}


	/**
	 * SubjectとPredicateが等しいすべてのtripleをすべて返す
	 */
	@Override
	public Iterator<Resource> getSPEqualsObjectIterator(){
		return rdfGraph.getSPEqualsObjectIterator();
	}

	/**
	 * PredicateとObjectが等しいすべてのtripleをすべて返す
	 */
	@Override
	public Iterator<Resource> getPOEqualsSubjectIterator(){
		return rdfGraph.getPOEqualsSubjectIterator();
	}

	/**
	 * ObjectとSubjectが等しいすべてのtripleをすべて返す
	 */
	@Override
	public Iterator<Resource> getSOEqualsPredicateIterator(){
		return rdfGraph.getSOEqualsPredicateIterator();
	}




	/**
	 * SubjectとPredicateが等しく、与えられたobjectを持つtripleをすべて返す
	 * @param r object
	 */
	@Override
	public Iterator<Resource> getSPEqualsIterator(Resource r){
		return rdfGraph.getSPEqualsIterator(r);
	}


	/**
	 * PredicateとObjectが等しく、与えられたsubjectを持つtripleをすべて返す
	 * @param r subject
	 */
	@Override
	public Iterator<Resource> getPOEqualsIterator(Resource r){
		return rdfGraph.getPOEqualsIterator(r);
	}


	/**
	 * subjectとobjectが等しく、与えられたpredicateを持つtripleをすべて返す
	 * @param r predicate
	 */
	@Override
	public Iterator<Resource> getSOEqualsIterator(Resource r){
		return rdfGraph.getSOEqualsIterator(r);
	}


	/**
	 * SubjectとPredicateとObjectが等しいすべてのtripleをすべて返す
	 */
	@Override
	public Iterator<Resource> getSPOEqualsIterator(){
		return rdfGraph.getSPOEqualsIterator();
	}


	/**
	 * 与えられた主語、述語、目的語がTripleに含まれるか調べる
	 * @param subj 主語
	 * @param pred 述語
	 * @param obj 目的語
	 * @return すべてが満たされているtrueを返す
	 */
	@Override
	public boolean hasSPO(Resource subj, Resource pred, Resource obj){

		return rdfGraph.hasSPO(subj, pred, obj);
	}


	/**
	 * 与えられたSubjectがTriple群に含まれるか調べる
	 * @param subj
	 */
	@Override
	public boolean hasSXX(Resource subj){

		return rdfGraph.hasSXX(subj);
	}


	/**
	 * 与えられたPredicateがTriple群に含まれるか調べる
	 * @param pred
	 */
	@Override
	public boolean hasXPX(Resource pred){

		return rdfGraph.hasXPX(pred);
	}


	/**
	 * 与えられたObjectがTriple群に含まれるか調べる
	 * @param obj
	 */
	@Override
	public boolean hasXXO(Resource obj){

		return rdfGraph.hasXXO(obj);
	}


	/**
	 * 与えられたSubjectとPredicateがTriple群に含まれるか調べる
	 * @param subj
	 * @param pred
	 */
	@Override
	public boolean hasSPX(Resource subj, Resource pred){

		return rdfGraph.hasSPX(subj, pred);
	}


	/**
	 * 与えられたPredicateとObjectがTriple群に含まれるか調べる
	 * @param pred
	 * @param obj
	 */
	@Override
	public boolean hasXPO(Resource pred, Resource obj){

		return rdfGraph.hasXPO(pred, obj);
	}


	/**
	 * 与えられたSubjectとObjectがTriple群に含まれるか調べる
	 * @param subj
	 * @param obj
	 */
	@Override
	public boolean hasSXO(Resource subj, Resource obj){

		return rdfGraph.hasSXO(subj, obj);
	}


	/**
	 * 与えられたobjectについてsubjectとpredicateが等しい要素を持つか調べる
	 * @param r object
	 */
	@Override
	public boolean hasSPequals(Resource r){

		return rdfGraph.hasSPequals(r);
	}


	/**
	 * subjectとpredicateが等しい要素が存在するか調べる
	 */
	@Override
	public boolean hasSPequalsAll(){

		return rdfGraph.hasSPequalsAll();
	}


	/**
	 * 与えられたsubjectについてpredicateとobjectが等しい要素を持つか調べる
	 * @param subj subject
	 */
	@Override
	public boolean hasPOequals(Resource subj){

		return rdfGraph.hasPOequals(subj);
	}


	/**
	 * predicateとobjectが等しい要素が存在するか調べる
	 */
	@Override
	public boolean hasPOequalsAll(){

		return rdfGraph.hasPOequalsAll();
	}


	/**
	 * 与えられたpredicateについてsubjectとobjectが等しい要素を持つか調べる
	 * @param r predicate
	 */
	@Override
	public boolean hasSOequals(Resource r){

		return rdfGraph.hasSOequals(r);
	}


	/**
	 * subjectとobjectが等しい要素が存在するか調べる
	 */
	@Override
	public boolean hasSOequalsAll(){

		return rdfGraph.hasSOequalsAll();
	}


	/**
	 * すべてのSPOEqualsな要素が存在するか調べる
	 */
	@Override
	public boolean hasSPOequals(){

		return rdfGraph.hasSPOequals();
	}


	/** 述語の種類数 */
	@Override
	public int pLength(){

		return rdfGraph.pLength();
	}


	/** 主語の種類数 */
	@Override
	public int sLength(){

		return rdfGraph.sLength();
	}


	/** 目的語の種類数 */
	@Override
	public int oLength(){

		return rdfGraph.oLength();
	}


	/** すべてのTripleを探索するTripleSearcherを取得 */
	@Override
	public TripleSearcher<Resource> searchVVV(){

		return rdfGraph.searchVVV();
	}
}
