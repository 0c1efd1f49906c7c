/*
 * Drops a triple pattern when its subject equals its object and the keyword check on its predicate
 * returns 2 or 5. All other patterns pass through unchanged and in order.
 */
package jp.velberix.execute.rewriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.velberix.execute.sparqlquery.parser.pattern.Pattern;
import jp.velberix.execute.sparqlquery.parser.pattern.TriplePattern;
import jp.velberix.keyword.Keyword;

public class RDFSQueryRewriter extends AbstractQueryRewriter {

	private final Keyword keyword;

	public RDFSQueryRewriter(final QueryRewriter _underRewriter, final Keyword keyword) {
		super(_underRewriter);
		this.keyword = keyword;
	}

	@Override
	protected List<Pattern> rewriting(final List<Pattern> patterns) {
		// Works on a copy so the input list is not modified.
		final List<Pattern> copy = new ArrayList<Pattern>(patterns);
		final Iterator<Pattern> pIt = copy.iterator();
		while (pIt.hasNext()) {
			final Pattern p = pIt.next();

			if (!(p instanceof TriplePattern)) {
				continue;
			}

			// 述語のキーワード種別が2または5で、主語と目的語が同じトリプルを取り除く
			final TriplePattern tp = (TriplePattern) p;
			final int inf = keyword.check(tp.getPredicate());
			// Other check results are kept, and so are triples whose subject and object differ.
			if (inf == 2 || inf == 5) {
				if (tp.getSubject().equals(tp.getObject())) {
					pIt.remove();
				}
			}
		}
		return copy;
	}
}
