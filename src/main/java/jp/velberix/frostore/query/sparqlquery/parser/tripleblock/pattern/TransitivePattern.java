/*
 * Treats its predicate as transitive by following chains of it through depth-first search.
 * topInference walks forward from a subject with TopExpander, and bottomInference walks from an
 * object with BottomExpander. isSucceededConstInference checks for a direct triple before it
 * walks.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.search.Search;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;

/**
 * 推移的性質をもつpropertyに対して，推論を行う．
 */
public class TransitivePattern extends AbstractRDFSInferencePattern {

    public TransitivePattern(Term s, Resource p, Term o) {
        super(s, p, o);
    }

    @Override
    protected Iterator<Resource> topInference(Resource s, Ontology ontology) {
        return Search.dfs(Collections.singleton(s).iterator(),
                          new TopExpander(getPredicate(), ontology));
    }

    @Override
    protected Iterator<Resource> bottomInference(Resource o, Ontology ontology) {
        return Search.dfs(Collections.singleton(o).iterator(),
                new BottomExpander(getPredicate(), ontology));
    }

    @Override
    protected boolean isSucceededConstInference(Resource s, Resource o, Ontology ontology) {
        // A stored triple (s, p, o) answers the check at once, with no search.
        if (ontology.hasSPO(s, getPredicate(), o)) return true;

        // Walks from o and ends at the first resource reached that is s itself (compared with ==)
        // or that has its own stored triple with p to o.
        Iterator<Resource> resIt = bottomInference(o, ontology);
        while(resIt.hasNext()) {
            Resource res = resIt.next();
            if (res == s) return true;
            if (ontology.hasSPO(res, getPredicate(), o)) return true;
        }
        return false;
    }
}
