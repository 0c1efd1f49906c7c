/*
 * Counts each resource of a stream of triples by position and frequency, then hands the resources
 * to a resource emitter and records the most frequent ones in a Frequency. Each resource maps to
 * one int: the low three bits hold the positions it was seen in, and the upper bits hold its
 * occurrence count. A caller feeds triples with addTriple, closes each pass with loadCompleted,
 * and repeats while isReload is true. With more than one division, each pass keeps only the
 * resources between two URI bounds sampled during the first pass. resMap is emptied by every
 * loadCompleted, while the emitter and the Frequency build up across passes.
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
import jp.velberix.frostore.frequency.Frequency;
import jp.velberix.frostore.frequency.FrequencyImpl;
import jp.velberix.frostore.frequency.sort.IntIntData;
import jp.velberix.frostore.frequency.sort.IntIntLeftDESCSort;
import jp.velberix.frostore.frequency.sort.StringIntegerData;
import jp.velberix.frostore.frequency.sort.StringIntegerStringASCSort;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactoryImpl;
import jp.velberix.frostore.query.sparqlquery.RDFSParserNodeFactory;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.resourceemitter.FrequencyResourceEmitterImpl;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.keyword.Keyword;
import jp.velberix.keyword.KeywordImpl;

/** 索引登録用 {@link ResourceEmitter} を生成するクラス        <br>
 * Tripleの各リソースを出現位置（主語・述語・目的語・リテラル）ごとに数え上げ、
 * 出現頻度とともに登録する。           <br>
 * ■分割登録機能について<br>
 * 分割数を指定すると、URIのバイト順による閾値でリソースを分割し、
 * 複数回の読み込みに分けて登録する。<br><br>
 *
 * ■頻度によるFrequencyの登録・管理<br>
 * 出現頻度の高いリソースを {@link Frequency} に登録する。
 *
 */
public class FrequencyResourceLoaderImpl implements ResourceLoader{

	/**
	 * Position bits. A literal object gets no bit, so bucket 0 of resCount holds literals and
	 * buckets 1 to 7 hold each combination of SUB, PRED and OBJ.
	 */
	private static final int LITERAL = 0;
	private static final int SUB = 0x1;
	private static final int PRED = 0x2;
	private static final int OBJ = 0x4;
	/**
	 * FRE is one step of the count stored in bits 3 and up, so adding it raises the count by one.
	 * MTYPE and MFREQUENCY split a value into positions and count.
	 */
	private static final int FRE = 0x8;
	private static final int MTYPE = 0x7;
	private static final int MFREQUENCY = 0xFFFFFFF8;

	private Keyword<String> keyword;

	/**
	 * Number of resources in resMap per position bucket, used to size the lists in loadCompleted.
	 */
	private int[] resCount;
	private IntValueMap<String> resMap;
	private ResourceEmitter resEmitter;
	private Frequency frequency;

	/**
	 * Resources seen no more than this many times are not offered to the Frequency.
	 */
	private final int shakeNum = 1;
	private final int divideMax;
	/**
	 * Total Frequency limit, split evenly among passes: with divideMax 4, each pass adds a limit
	 * of 16.
	 */
	private final int upMax = 64;

	/**
	 * Number of finished passes; it selects which bound range containsURI accepts.
	 */
	private int loadCount = 0;
	/**
	 * Upper bounds of passes 0 to divideMax-2 in URI byte order. Stays null until enough resources
	 * have been seen.
	 */
	private List<String> divideThreshold = null;


	/** デフォルトコンストラクタ <br>
	 * 基本的に分割されず1つの辞書とFrequencyのみを登録する。   <br>
	 *
	 */
	public FrequencyResourceLoaderImpl(){
		this(1);
	}

	/** コンストラクタ  <br>
	 * 分割数を引数として与えられ初期化される。
	 * @param divideMax 分割数
	 */
	public FrequencyResourceLoaderImpl(int divideMax){
		this.divideMax = divideMax;
		resCount = new int[8];
		resMap = new IntValueHashMap<>();
		resEmitter = new FrequencyResourceEmitterImpl();
		frequency = new FrequencyImpl();

	}

	/** 1Tripleのリソース登録     <br>
	 * 3つのResourceはそれぞれ主語・述語・目的語とする
	 * @param s Triple主語
	 * @param p Triple述語
	 * @param o Triple目的語
	 */
	@Override
	public void addTriple(String s, String p, String o){
		// Once the first pass holds more than 100 resources per division, the keys are sorted and
		// every hundredth one becomes a bound. With divideMax 3 and 301 keys, keys 100 and 200
		// become bounds, and only keys 0 to 99, all below the first bound, stay. The bounds rest
		// on this sample only.
		if(divideMax > 1 && divideThreshold == null && resMap.size() > 100*divideMax){
			List<String> uriList = new ArrayList<String>(resMap.size());
			Iterator<IntValueEntry<String>> resIt = resMap.entryIterator();
			while(resIt.hasNext()){
				uriList.add(resIt.next().getKey());
			}
			sortURIList(uriList);
			divideThreshold = new ArrayList<String>(divideMax-1);
			for(int i=1; i<divideMax; i++){
				divideThreshold.add(uriList.get(i*100));
			}
			for(int i=100; i<uriList.size(); i++){
				removeResourceMap(uriList.get(i));
			}
		}

		// Each call is filtered by the current pass's URI range.
		addResourceMap(p, PRED);
		addResourceMap(s, SUB);
		addResourceMap(o, OBJ);
	}

	/** URIがこのロードに登録対象かを判別する  <br>
	 * @param res URI値
	 * @return 登録するならtrue, 登録しないならfalse
	 */
	private boolean containsURI(String res){
		if(divideMax == 1){
			return true;
		}
		// Until bounds exist, every resource is accepted in the first pass. Without bounds the first
		// pass holds every resource, so a later pass accepts none.
		if(divideThreshold == null){
			return loadCount == 0;
		}

		// compare(bound, res) > 0 means res orders below the bound. Pass 0 takes res below bound
		// 0, the last pass takes res at or above the last bound, and a middle pass k takes bound
		// k-1 <= res < bound k.
		if(loadCount == 0){
			if(uriComparator.compare(divideThreshold.get(loadCount), res) > 0){
				return true;
			}else{
				return false;
			}
		}else if(loadCount == divideMax-1){
			if(uriComparator.compare(divideThreshold.get(loadCount-1), res) <= 0){
				return true;
			}else{
				return false;
			}
		}else{
			if(uriComparator.compare(divideThreshold.get(loadCount-1), res) <= 0){
				if(uriComparator.compare(divideThreshold.get(loadCount), res) > 0){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
	}

	/** 位置ごとの数え上げ。
	 * @param res リソース値（IRI）
	 * @param TYPE URIの位置 （SUB、PRED、 OBJ の値で指定）
	 */
	private void addResourceMap(String res, int TYPE){
		if(containsURI(res) == false){
			return;
		}

		// 「"」で始まる目的語はリテラルとして扱う
		if(TYPE == OBJ && res.charAt(0) == '\"'){
			TYPE = LITERAL;
		}

		// A new resource starts with its position bit and a count of one, for example SUB|FRE = 9.
		if(resMap.containsKey(res) == false){
			resMap.put(res, TYPE|FRE);
			resCount[TYPE]++;
		}else{
			int rType = resMap.get(res);
			int maskT = rType & MTYPE;
			int maskF = rType & MFREQUENCY;

			// A new position moves the resource to another bucket: a subject (1) later seen as an
			// object leaves resCount[1] and joins resCount[5].
			if(maskT != (maskT|TYPE)){
				resCount[maskT]--;
				maskT |= TYPE;
				resCount[maskT]++;
			}

			// With every count bit set, the count stays at 2^29-1 and only the position bits are
			// updated.
			if(maskF == MFREQUENCY){
				System.err.println("Frequency Number is Over. : URI = "+res);
				resMap.put(res, maskT+maskF);
			}else{
				resMap.put(res, maskT+FRE+maskF);
			}
		}
	}

	/**
	 * Called only with keys just read from resMap; keeps the bucket count in step with the
	 * removal.
	 */
	private void removeResourceMap(String res){
		IntValueEntry<String> entry = resMap.remove(res);
		resCount[entry.getValue() & MTYPE]--;
	}



	/** Keywordの登録  <br>
	 * Keywordの各語を述語として登録する
	 * @param keyword Keywordオブジェクト
	 */
	@Override
	public void setKeyword(Keyword<String> keyword){
		this.keyword = keyword;
		if(keyword == null) return;

		// Keyword slots 0 to 5 are read, and each non-null word counts as one predicate occurrence
		// within the current pass's range.
		int max = 5;
						// PRED
		for(int i=0; i<=max; i++){
			String word = keyword.get(i);
			if(word != null){
				addResourceMap(word, PRED);
			}
		}
	}

	/** ResourceEmitterを返す
	 * @return ResourceEmitter
	 */
	@Override
	public ResourceEmitter getResourceEmitter(){
		return resEmitter;
	}

	private void sortURIList(List<String> uriList){
		Collections.sort(uriList, uriComparator);
	}

	@Override
	public ParserNodeFactory getNodeFactory(){
		// Without keywords a plain factory is returned. Otherwise each of the six slots is looked
		// up as a Resource in the emitter and keeps its slot index.
		if(keyword == null){
			return new ParserNodeFactoryImpl();
		}
		int max = 5;
		Keyword<Resource> resKeyword = new KeywordImpl<Resource>();
		for(int i=0; i<=max; i++){
			String word = keyword.get(i);
			if(word != null){
				resKeyword.add(i, resEmitter.getResource(word));
			}
		}
		return new RDFSParserNodeFactory(resKeyword);
	}


	@Override
	public boolean isReload(){
		// True until loadCompleted has run divideMax times, so divideMax 1 gives a single pass.
		if(loadCount < divideMax){
			return true;
		}
		return false;
	}

	/** 登録完了処理兼フラッシュ処理 <br>
	 * この分割されたTripleに登録するResourceの登録が完了したとみなし、
	 * ResourceEmitterとFrequencyに登録する。
	 */
	@Override
	public void loadCompleted() {

		// One list per position bucket, sized from resCount.
		List<StringIntegerData>[] siList = new List[8];
		for(int i=0; i<8; i++){
			siList[i] = new ArrayList<StringIntegerData>(resCount[i]);
		}


		Iterator<IntValueEntry<String>> resIt = resMap.entryIterator();
		while(resIt.hasNext()){
			IntValueEntry<String> entry = resIt.next();
			// The stored count is the value shifted down three bits, which drops the position
			// bits.
			int value = entry.getValue();

			if((value & MTYPE) == LITERAL){
				siList[value&MTYPE].add(new StringIntegerData(entry.getKey(), (value & MFREQUENCY)>>>3));
			}else{
				siList[value&MTYPE].add(new StringIntegerData(entry.getKey(), (value & MFREQUENCY)>>>3));
			}
			// Removing each entry as it is read leaves resMap empty for the next pass.
			resIt.remove();
		}
		for(int i=0; i<8; i++){
			// Sorting by string fixes the order in which resources are numbered below.
			StringIntegerStringASCSort.sort(siList[i]);
		}

		List<String>[] resList = new List[8];
		for(int i=0; i<8; i++){
			resList[i] = new ArrayList<String>(resCount[i]);
		}
		List<IntIntData> iiList = new ArrayList<IntIntData>();

		for(int i=0; i<8; i++){
			Iterator<StringIntegerData> siIt = siList[i].iterator();
			// Numbering continues after the resources the emitter already holds for this bucket,
			// following on from earlier passes.
			int num = resEmitter.size(i);
			while(siIt.hasNext()){
				StringIntegerData sid = siIt.next();
				resList[i].add(sid.getString());
				// A candidate packs its bucket into the low three bits and its number above them:
				// bucket 5 with number 12 gives 5|(12<<3) = 101.
				if(sid.getInteger() > shakeNum){
					iiList.add(new IntIntData(sid.getInteger(), i|(num<<3)));
				}
				num++;
			}
			siList[i] = null;
		}


		// Buckets are passed in the order PRED, PRED|OBJ, SUB|PRED|OBJ, SUB|PRED, SUB, SUB|OBJ,
		// OBJ, literal.
		resEmitter.addResourceList(resList[2],resList[6],resList[7],resList[3],resList[1],resList[5],resList[4],resList[0]);

		for(int i=0; i<8; i++){
			resList[i] = null;
		}


		// Highest counts come first, so the most frequent candidates are offered first.
		IntIntLeftDESCSort.sort(iiList);

		// Integer division, so more than 64 divisions give a limit of 0.
		frequency.addLimit(upMax/divideMax);

		// Candidates are offered until add returns true.
		for(int i=0; i<iiList.size(); i++){
			boolean flag = frequency.add(iiList.get(i).getNUM2());
			if(flag) break;
		}
		iiList = null;

		loadCount++;
		// The keywords are counted again for the next pass, which keeps those of its partition.
		if(loadCount < divideMax){
			setKeyword(keyword);
		}
		// After the last pass the emitter is finished and given the Frequency gathered over all
		// passes.
		if(loadCount >= divideMax){
			resEmitter.loadCompleted();
			resEmitter.addFrequency(frequency);
		}
	}



	/**
	 * Orders strings by their UTF-8 bytes, compared as signed Java bytes, so bytes 0x80 and above
	 * sort before ASCII. When one string is a prefix of the other, the shorter comes first.
	 * Sorting the sample and checking bounds both use it, so the two agree.
	 */
	private Comparator uriComparator = new Comparator(){
		@Override
		public int compare(Object o1, Object o2){
			byte[] b1;
			byte[] b2;
			try{
				b1 = o1.toString().getBytes("UTF-8");
				b2 = o2.toString().getBytes("UTF-8");
			}catch(UnsupportedEncodingException e){
				b1 = o1.toString().getBytes();
				b2 = o2.toString().getBytes();
			}
			int len = Math.min(b1.length, b2.length);
			for(int i=0; i<len; i++){
				if(b1[i] != b2[i]){
					return b1[i]-b2[i];
				}
			}
			return b1.length-b2.length;
		}
	};

}
