/*
 * Solves a pattern list by depth-first backtracking, through a lazily created shared instance.
 * ResolveIterator keeps a stack with one iterator per pattern: the iterator at depth k yields the
 * joint of one substitution from depth k-1 with each solution of pattern k solved under it.
 * nextResolveSetting moves the stack until its top is at the last pattern with a result ready, or
 * until the stack is empty. next takes that result and moves again, so the stack is the only state
 * kept between calls.
 */
package jp.velberix.frostore.query.resolver;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern.Pattern;
import jp.velberix.frostore.substitution.JointSubstitution;
import jp.velberix.frostore.substitution.JointSubstitutionImpl;
import jp.velberix.frostore.substitution.Substitution;

public class QueryResolverImpl implements QueryResolver{

	/** QueryResolverImplクラスのインスタンスを定義する */
	private static QueryResolverImpl instance;
	
	/**
	 * インスタンスを生成して返す関数
	 * Singleton
	 */
	public static QueryResolverImpl getInstance(){
		if(instance==null){
			instance = new QueryResolverImpl();
		}
		return instance;
	}
	
	private QueryResolverImpl(){

	}
	
	// ==============================
	//  iterator
	// ==============================
	
	private static class ResolveIterator implements Iterator<Substitution>{
		

		private final List<Pattern> patterns; // condition
		
		private List<Iterator<JointSubstitution>> iteratorList = new LinkedList<Iterator<JointSubstitution>>(); // 現在地stack
		
		private Ontology ontology;

		/**
		 * constructor
		 */
		public ResolveIterator(List<Pattern> query,Ontology frostore,JointSubstitution sub){
			
			patterns = query;
			ontology = frostore;
			
			// The query must hold at least one pattern; the root substitution seeds the first
			// level.
			iteratorList.add(underResolveIterator(query.get(0), sub));
			nextResolveSetting();
		}
		
		@Override
		public boolean hasNext() {
			// nextResolveSetting leaves either an empty stack or a top iterator with a next value,
			// so emptiness alone decides.
			return !iteratorList.isEmpty();
		}

		@Override
		public Substitution next() {
			Iterator<JointSubstitution> subIt = iteratorList.get(iteratorList.size() - 1);
			Substitution sub = subIt.next();
			nextResolveSetting();
			return sub;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
		/**
		 * 次の解が取り出せる状態まで進める
		 * [0]から接続していく
		 */
		public void nextResolveSetting(){
			while(true){
				if(iteratorList.size() > patterns.size()){ // 無理
					return;
				}
				if(iteratorList.size() == patterns.size()){ // すでにそろってるとき
					Iterator<JointSubstitution> subIt = iteratorList.get(iteratorList.size()-1); // つい最近のsubIt
					if(subIt.hasNext()){
						return;	
					}else{
						// The deepest level is spent, so it is dropped and the search backtracks.
						iteratorList.remove(iteratorList.size() - 1);
					}
				}
				// queryIterator足りてないとき
				JointSubstitution bsub = null;
				if(iteratorList.size() != 0){
					ListIterator<Iterator<JointSubstitution>> itListIt = iteratorList.listIterator(iteratorList.size());
					while(itListIt.hasPrevious()){
						Iterator<JointSubstitution> bsubIt = itListIt.previous();
						if(bsubIt.hasNext()){
							// Taking a value consumes it, but its level stays on the stack and
							// supplies its following values once deeper levels run out.
							bsub = bsubIt.next();
							break;
						}else{
							itListIt.remove();
						}
					}
				}
				if( iteratorList.size() == 0 ){ // 終了することがかくてい
					return;
				}
				iteratorList.add(underResolveIterator(patterns.get(iteratorList.size()), bsub));
			}
		}
		
		/**
		 * Patternを接続したiteratorを返す
		 * beforeがつながってない場合emptyのiteratorが返る
		 */
		private Iterator<JointSubstitution> underResolveIterator(final Pattern pattern,final JointSubstitution beforeSub){

			// Solutions are requested as soon as a level is pushed; if there are none, the empty
			// iterator is popped on the next pass.
			final Iterator<Substitution> subsIt = pattern.solve(ontology,beforeSub); // new sub
			if(! subsIt.hasNext()){ // 条件否定
				return Collections.emptyIterator();
			}
			return new Iterator<JointSubstitution>() {
				@Override
				public boolean hasNext() {
					return subsIt.hasNext();
				}
				@Override
				public JointSubstitution next() {
					return beforeSub.createJoint(subsIt.next());
				}
				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}	
	}
	
	// ==============================
	//  public
	// ==============================
	
	@Override
	public Iterator<Substitution> exec(List<Pattern> query, Ontology frostore) {
		return new ResolveIterator(query, frostore,new JointSubstitutionImpl());
	}

	@Override
	public Iterator<Substitution> exec(List<Pattern> query, Ontology frostore, Substitution sub) {
		JointSubstitution jsub = new JointSubstitutionImpl();
		// Joining sub onto an empty root gives ResolveIterator the JointSubstitution it needs.
		jsub = jsub.createJoint(sub);
		return new ResolveIterator(query, frostore, jsub);
	}
	
	
}
