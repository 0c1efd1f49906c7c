package jp.velberix.frostore.ontology;

import java.io.PrintWriter;
import java.util.Iterator;

import jp.velberix.frostore.collection.PairEntry;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.triplesearcher.TripleSearcher;

/**
 *
 * Tripleデータを扱うRDFGraph
 *
 */
public interface Ontology {


	/**
	 * Tripleを追加する
	 * @param subject 主語
	 * @param predicate 述語
	 * @param object 目的語
	 */
	void addTriple(String subject, String predicate, String object);


	/** Tripleのインデックス作成完了 */
	void loadFinish();


	/** 述語の種類数 */
	int pLength();

	/** 主語の種類数 */
	int sLength();

	/** 目的語の種類数 */
	int oLength();


	/** すべてのTripleを探索するTripleSearcherを取得 */
	TripleSearcher<Resource> searchVVV();


	/**
	 * 与えられた述語が持つ主語->目的語をすべて返す
	 * @param r 述語
	 * @return 主語, 目的語のペア
	 */
	Iterator<PairEntry<Resource, Resource>> getVPVIterator(Resource r);


	/**
	 * subject == s object == oであるpredeicateをすべて返す
	 * @param s
	 * @param o
	 */
	Iterator<Resource> getSVOIterator(Resource s, Resource o);


	/**
	 * subject == s predicate == pであるtripleのオブジェクトをすべて返す
	 * @param s
	 * @param p
	 */
	Iterator<Resource> getSPVIterator(Resource s, Resource p);

	/**
	 * predicate == p object == oであるtripleの主語をすべて返す
	 * @param p
	 * @param o
	 */
	Iterator<Resource> getVPOIterator(Resource p, Resource o);


	/**
	 * subjectが与えられたtripleをすべて返す
	 * @param s
	 */
	Iterator<Resource> getSVXIterator(Resource s);


	/**
	 * objectが与えられたtripleをすべて返す
	 * @param o
	 */
	Iterator<Resource> getXVOIterator(Resource o);


	/**
	 * SubjectとPredicateが等しく、与えられたobjectを持つtripleをすべて返す
	 * @param r object
	 */
	Iterator<Resource> getSPEqualsIterator(Resource r);

	/**
	 * PredicateとObjectが等しく、与えられたsubjectを持つtripleをすべて返す
	 * @param r subject
	 */
	Iterator<Resource> getPOEqualsIterator(Resource r);

	/**
	 * SubjectとObjectが等しく、与えられたpredicateを持つtripleをすべて返す
	 * @param r predicate
	 */
	Iterator<Resource> getSOEqualsIterator(Resource r);


	/**
	 * SubjectとPredicateが等しいすべてのtripleをすべて返す
	 */
	Iterator<Resource> getSPEqualsObjectIterator();

	/**
	 * PredicateとObjectが等しいすべてのtripleをすべて返す
	 */
	Iterator<Resource> getPOEqualsSubjectIterator();

	/**
	 * ObjectとSubjectが等しいすべてのtripleをすべて返す
	 */
	Iterator<Resource> getSOEqualsPredicateIterator();

	/**
	 * SubjectとPredicateとObjectが等しい要素をすべて返す
	 */
	Iterator<Resource> getSPOEqualsIterator();



	/**
	 * 与えられた主語、述語、目的語がTripleに含まれるか調べる
	 * @param s 主語
	 * @param p 述語
	 * @param o 目的語
	 * @return すべてが満たされているtrueを返す
	 */
	boolean hasSPO(Resource s, Resource p, Resource o);

	/**
	 * 与えられたSubjectがTriple群に含まれるか調べる
	 * @param s
	 */
	boolean hasSXX(Resource s);

	/**
	 * 与えられたPredicateがTriple群に含まれるか調べる
	 * @param p
	 */
	boolean hasXPX(Resource p);

	/**
	 * 与えられたObjectがTriple群に含まれるか調べる
	 * @param o
	 */
	boolean hasXXO(Resource o);

	/**
	 * 与えられたsubject, predicateがTriple群に含まれるか調べる
	 * @param s
	 * @param p
	 */
	boolean hasSPX(Resource s, Resource p);

	/**
	 * 与えられたpredicate, objectがTriple群に含まれるか調べる
	 * @param p
	 * @param o
	 */
	boolean hasXPO(Resource p, Resource o);

	/**
	 * 与えられたsubject, objectがTriple群に含まれるか調べる
	 * @param s
	 * @param o
	 */
	boolean hasSXO(Resource s, Resource o);


	/**
	 * 与えられたobjectについてsubjectとpredicateが等しい要素を持つか調べる
	 * @param r object
	 */
	boolean hasSPequals(Resource r);

	/**
	 * subjectとpredicateが等しい要素が存在するか調べる
	 */
	boolean hasSPequalsAll();


	/**
	 * 与えられたsubjectについてpredicateとobjectが等しい要素を持つか調べる
	 * @param subj subject
	 */
	boolean hasPOequals(Resource subj);

	/**
	 * predicateとobjectが等しい要素が存在するか調べる
	 */
	boolean hasPOequalsAll();

	/**
	 * 与えられたpredicateについてsubjectとobjectが等しい要素を持つか調べる
	 * @param pred predicate
	 */
	boolean hasSOequals(Resource pred);

	/**
	 * subjectとobjectが等しい要素が存在するか調べる
	 */
	boolean hasSOequalsAll();


	/**
	 * すべてのSPOEqualsな要素が存在するか調べる
	 */
	boolean hasSPOequals();


	/**
	 * Tripleをwriterに書き出す
	 * @param writer 出力先
	 */
	void write(PrintWriter writer);
}
