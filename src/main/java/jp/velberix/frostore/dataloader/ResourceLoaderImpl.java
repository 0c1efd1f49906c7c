package jp.velberix.frostore.dataloader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.velberix.frostore.collection.IntValueEntry;
import jp.velberix.frostore.collection.IntValueHashMap;
import jp.velberix.frostore.collection.IntValueMap;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactory;
import jp.velberix.frostore.query.sparqlquery.ParserNodeFactoryImpl;
import jp.velberix.frostore.query.sparqlquery.RDFSParserNodeFactory;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitter;
import jp.velberix.frostore.term.resourceemitter.ResourceEmitterImpl;
import jp.velberix.keyword.Keyword;
import jp.velberix.keyword.KeywordImpl;

/**
 * <pre>
 * 原型は {@link String} による文字列です。
 * 
 * ※リソースのタイプについて
 * [0] literal
 *    リテラル。２重引用符で始まるタイプ
 * [1] SUB
 *    subject
 * [2] PRED
 *    predicate
 * [3] SUB, PRED
 * [4] OBJ
 *    object
 * [5] SUB, OBJ
 * [6] PRED, OBJ
 * [7] SUB, PRED, OBJ
 * ---------------------------------------------
 * Implement no thread safe. Single threaded processing
 * </pre>
 */
public class ResourceLoaderImpl implements ResourceLoader
{
	/**
	 * Type codes are bit flags; a resource's type is the OR of every role it has been seen in,
	 * giving indices 0..7 into resCount and resList.
	 */
	private static final int LITERAL = 0;

	private static final int SUB = 1;
	
	private static final int PRED = 2;
	
	private static final int OBJ = 4;

	/**
	 * キーワードです。この値はフィルタに利用する関係上、特別なリソースとなります。
	 */
	private Keyword<String> keyword;

	/**
	 * リソースの種類（リテラルを除く）の数を数えるカウンタ
	 */
	private int[] resCount;

	private IntValueMap<String> resMap;

	private Set<String> literalSet;

	private ResourceEmitter resEmitter;

	private final int divideMax;

	private int loadCount = 0;

	private List<String> divideThreshold = null;

	public ResourceLoaderImpl()
	{
		this(1);
	}

	public ResourceLoaderImpl(int divideMax)
	{
		this.divideMax = divideMax;
		
		resCount = new int[8];
		resMap = new IntValueHashMap<String>();
		literalSet = new HashSet<String>();
		resEmitter = new ResourceEmitterImpl();
	}

	/**
	 * <pre>
	 * リソースのロードを行います。
	 * ※ロードのタイミングで、ロード処理とリソースの分割タイミングがコンフリクトする可能性に注意。
	 *
	 * この実装ではロード処理とリソースの分割を単一スレッドにて実施しています。
	 * </pre>
	 * @param s
	 * @param p
	 * @param o
	 */
	@Override
	public void addTriple(String s, String p, String o)
	{
		// Partition bounds are chosen only once, when divideMax > 1 and the distinct strings first
		// exceed 100 * divideMax (e.g. divideMax 4 means more than 400).
		if (divideMax > 1 && divideThreshold == null && resMap.size() + literalSet.size() > 100 * divideMax)
		{
			// 分割判定の開始
			List<String> uriList = new ArrayList<String>(resMap.size() + literalSet.size());
			uriList.addAll(literalSet);
			
			Iterator<IntValueEntry<String>> resIt = resMap.entryIterator();
			while (resIt.hasNext())
			{
				uriList.add(resIt.next().getKey());
			}
			
			sortURIList(uriList);
			divideThreshold = new ArrayList<String>(divideMax - 1);
			// 100件ごとの位置にあるURIを分割の閾値とする。
			for (int i = 1; i < divideMax; i++)
			{
				// Threshold i is the sorted entry at position i * 100 (e.g. 100, 200, 300 for
				// divideMax 4). The size check above keeps the last index in range.
				divideThreshold.add(uriList.get(i * 100));
			}
			// Only the first 100 sorted entries, those below the first threshold, are kept for
			// this pass.
			for (int i = 100; i < uriList.size(); i++)
			{
				removeResourceMap(uriList.get(i));
			}
		}

		// Each term is checked against the current partition separately, so a triple may register
		// only some of its terms.
		addResourceMap(p, PRED);
		addResourceMap(s, SUB);
		addResourceMap(o, OBJ);
	}

	/**
	 * Sorting and partition checks must share this comparator. It orders by UTF-8 bytes as signed
	 * Java bytes, so bytes 0x80 and above sort before ASCII.
	 */
	private Comparator uriComparator = new Comparator()
	{

		@Override
		public int compare(Object o1, Object o2)
		{
			byte[] b1;
			byte[] b2;

			try {
				b1 = o1.toString().getBytes("UTF-8");
				b2 = o2.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset.
				b1 = o1.toString().getBytes();
				b2 = o2.toString().getBytes();
			}
			
			int len = Math.min(b1.length, b2.length);
			for(int i = 0; i < len; i++){
				if(b1[i] != b2[i]){
					return b1[i] - b2[i];
				}
			}
			
			return b1.length - b2.length;
		}
	};

	private boolean containsURI(String res)
	{
		// Partition loadCount covers [threshold[loadCount-1], threshold[loadCount]). The first
		// partition is open below and the last is open above.
		if (divideMax == 1)
		{
			return true;
		}

		if (divideThreshold == null)
		{
			// 切り分け対象なし: 最初の回ですべて登録したので、後の回は何も登録しない
			return loadCount == 0;
		}

		if (loadCount == 0)
		{
			// 先頭の要素
			if (uriComparator.compare(divideThreshold.get(loadCount), res) > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if (loadCount == divideMax - 1)
		{
			// 末尾の要素
			if (uriComparator.compare(divideThreshold.get(loadCount - 1), res) <= 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			if (uriComparator.compare(divideThreshold.get(loadCount - 1), res) <= 0
					&& uriComparator.compare(divideThreshold.get(loadCount), res) > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * 直列でセーブされるので同期処理なし。
	 * ただしリソースの分割入るならば分割する場合は同期をとる必要あり。
	 * at addTriple() excution resourceCount is accessed.
	 *
	 * @param res
	 * @param TYPE
	 */
	private void addResourceMap(String res, int TYPE)
	{
		if (!containsURI(res))
		{
			return;
		}
		
		// Only objects starting with a double quote are literals. A quoted subject or predicate is
		// stored in resMap.
		if (TYPE == OBJ && res.charAt(0) == '"')
		{
			// literal only object
			// 2重引用符のタイプ（LITERAL）
			// この引用符が "title"@en のようなケースで閉じない可能性の対応。
			literalSet.add(res);
		}
		else if (!resMap.containsKey(res))
		{
			// 新規リソースとして登録
			resMap.put(res, TYPE);
			// add resource count
			++resCount[TYPE];
		}
		else
		{
			// 既存のリソースであるならばタイプを再判定し、タイプを最新化する
			int rType = resMap.get(res);

			// Types only grow by OR. The count moves from the old bucket to the new one, e.g. SUB
			// (1) later seen as OBJ becomes 5.
			if (rType != (rType | TYPE))
			{
				--resCount[rType];
				rType = rType | TYPE;
				resMap.put(res, rType);
				++resCount[rType];
			}
		}
	}

	/**
	 * 直列でセーブされるので同期処理なし。
	 * ただしリソースの分割入るならば分割する場合は同期をとる必要あり。
	 * 
	 * @param res
	 */
	private void removeResourceMap(String res)
	{
		if (literalSet.contains(res))
		{
			literalSet.remove(res);
		}
		else
		{
			IntValueEntry<String> entry = resMap.remove(res);
			// Decrements the bucket of the type the entry currently holds.
			resCount[entry.getValue()]--;
		}
	}

	@Override
	public void setKeyword(Keyword<String> keyword)
	{
		this.keyword = keyword;

		if (keyword == null)
		{
			return;
		}

		final int max = 5;

		// Keyword slots 0 to 5 inclusive are registered as predicates and pass the same partition
		// filter.
		for (int i = 0; i <= max; i++)
		{
			String word = keyword.get(i);
			if (word != null)
			{
				addResourceMap(word, PRED);
			}
		}
	}

	@Override
	public ResourceEmitter getResourceEmitter()
	{
		return resEmitter;
	}

	private void sortURIList(List<String> uriList)
	{
		Collections.sort(uriList, uriComparator);
	}

	@Override
	public ParserNodeFactory getNodeFactory()
	{
		if (keyword == null)
		{
			return new ParserNodeFactoryImpl();
		}
		else
		{
			// キーワードの値を展開。
			final int max = 5;
			// RDF/Sなので全てリソース
			Keyword<Resource> resKeyword = new KeywordImpl<Resource>();

			for (int i = 0; i <= max; i++)
			{
				String word = keyword.get(i);
				if (word != null)
				{
					// BUG! 分割していいのか?
					resKeyword.add(i, resEmitter.getResource(word));
				}
			}
			return new RDFSParserNodeFactory(resKeyword);
		}
	}

	/**
	 * 未ロードの分割が残っている場合に <code>true</code> を返します。
	 */
	@Override
	public boolean isReload()
	{
		// One partition is loaded per pass, and loadCount advances in loadCompleted.
		if (loadCount < divideMax)
		{
			return true;
		}
		else
		{
			// 終了
			return false;
		}
	}

	@Override
	public void loadCompleted()
	{
		// リソースのタイプによるソート...
		// 副作用アリ

		// リソース・ソート後のリスト
		Iterator<IntValueEntry<String>> resIt = resMap.entryIterator();
		// 種別ごとのリスト
		List<String>[] resList = new List[8];

		for (int i = 0; i < 8; i++)
		{
			if (i == LITERAL)
			{
				// Both maps are emptied here, so the next pass starts from nothing. resCount is
				// only used below as initial capacity.
				resList[LITERAL] = new ArrayList<String>(literalSet);
				literalSet.clear();
			}
			else
			{
				resList[i] = new ArrayList<String>(resCount[i]);
			}
		}

		// リソースの種類ごとに分離
		while (resIt.hasNext())
		{
			IntValueEntry<String> entry = resIt.next();
			resList[entry.getValue()].add(entry.getKey());
			resIt.remove();
		}

		// ソート処理本体!!!

		for (int i = 0; i < 8; i++)
		{
			sortURIList(resList[i]);
		}

		// リソースは全てsortされた。

		// P、PO、SPO、SP、S、SO、O、リテラルの順
		resEmitter.addResourceList(resList[PRED], resList[PRED | OBJ], resList[SUB | PRED | OBJ], resList[SUB | PRED],
				resList[SUB], resList[SUB | OBJ], resList[OBJ], resList[LITERAL]);

		// GCのためnull代入 
		for (int i = 0; i < 8; i++)
		{
			resList[i] = null;
		}
		
		loadCount++;
		// The keywords are counted again for the next pass, which keeps those of its partition.
		if (loadCount < divideMax)
		{
			setKeyword(keyword);
		}
		// The emitter is finished only after the last partition.
		if (loadCount >= divideMax)
		{
			resEmitter.loadCompleted();
		}
	}
}
