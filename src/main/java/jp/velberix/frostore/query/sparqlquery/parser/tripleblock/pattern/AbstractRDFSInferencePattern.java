/*
 * Base for triple patterns with a constant predicate whose answers come from subclass inference
 * hooks rather than from direct matching alone. solve applies the caller's substitution to subject
 * and object, then dispatches on which of them are still variables. It uses a plain triple match
 * when both are variables. The shared type, subClassOf, subPropertyOf, domain and range resources
 * are static and must be loaded with setKeyword before subclasses are built or solved.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.query.sparqlquery.parser.tripleblock.subiterator.SingleSubIterator;
import jp.velberix.frostore.substitution.EmptySubstitution;
import jp.velberix.frostore.substitution.Substitution;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;
import jp.velberix.keyword.Keyword;

public abstract class AbstractRDFSInferencePattern implements Pattern {
    private final Term subject;
    private final Resource predicate;
    private final Term object;
    
    private static Resource tp;
    private static Resource sc;
    private static Resource sp;
    private static Resource domain;
    private static Resource range;
    
    /**
     * Takes the resources for codes 1 to 5 from the keyword; these fields stay null until this
     * runs, and ExtraTypePattern's constructor already reads getType().
     */
    public static void setKeyword(Keyword<Resource> resKeyword) {
        tp = resKeyword.get(1);
        sc = resKeyword.get(2);
        sp = resKeyword.get(5);
        domain = resKeyword.get(3);
        range = resKeyword.get(4);
    }
    
    public AbstractRDFSInferencePattern(Term s, Resource p, Term o) {
        subject = s;
        predicate = p;
        object = o;
    }
    
    @Override
    public Iterator<Substitution> solve(Ontology ontology, Substitution sub) {
        Term s = sub.apply(subject);
        Term o = sub.apply(object);
        // A subject or object that is not a variable is cast to Resource below, so it must be a
        // Resource.
        if (s.isVariable() && o.isVariable()) {
            // 諸統変数(A SC A)に関しては推論しない
            return variableInference((Variable) s, (Variable) o, ontology);
        } else if (s.isVariable()) {
            // With the subject unbound, bottomInference lists candidates from the object, and each
            // candidate is bound to the subject variable as one substitution.
            Iterator<Resource> resIt = bottomInference((Resource) o, ontology);
            return new SingleSubIterator((Variable) s, resIt);
        } else if (o.isVariable()) {
            // With the object unbound, topInference lists candidates from the subject, and each is
            // bound to the object variable.
            Iterator<Resource> resIt = topInference((Resource) s, ontology);
            return new SingleSubIterator((Variable) o, resIt);
        } else {
            // 定数の推論に関しては、クエリにより呼び出す分には拡張でクラス間に対し拡張は行わない。
            // 推論は継承によるもののみである。
            // s sc o or s tp o
            if (isSucceededConstInference((Resource) s, (Resource) o, ontology)) {
                // With both ends fixed, success yields exactly one substitution that binds
                // nothing, and failure yields none.
                return Collections.singleton(EmptySubstitution.getInstance()).iterator();
            }
        }
        return Collections.emptyIterator();
    }
    
    protected Resource getPredicate() {
        return predicate;
    }
    
    protected static Resource getType() {
        return tp;
    }
    
    protected static Resource getSubClassOf() {
        return sc;
    }
    
    protected static Resource getSubPropertyOf() {
        return sp;
    }
    
    protected static Resource getDomain() {
        return domain;
    }
    
    protected static Resource getRange() {
        return range;
    }
    
    /**
     * With both ends unbound, the predicate is matched as an ordinary triple, starting from an
     * empty substitution.
     */
    protected Iterator<Substitution> variableInference(Variable s, Variable o, Ontology ontology) {
        // 諸統変数(A SC A)に関しては推論しない
        Pattern pattern = new TriplePattern(s, predicate, o);
        return pattern.solve(ontology, EmptySubstitution.getInstance());
    }
    
    /**
     * Given a fixed subject, returns the resources allowed in the object position.
     */
    protected abstract Iterator<Resource> topInference(Resource s, Ontology ontology);
    
    /**
     * Given a fixed object, returns the resources allowed in the subject position.
     */
    protected abstract Iterator<Resource> bottomInference(Resource o, Ontology ontology);
    
    /**
     * Decides whether the pattern holds for one fixed subject and object.
     */
    protected abstract boolean isSucceededConstInference(Resource s, Resource o, Ontology ontology);
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison keeps patterns of different subclasses unequal even when they
        // hold the same three terms.
        if (getClass() != obj.getClass())
            return false;
        AbstractRDFSInferencePattern other = (AbstractRDFSInferencePattern) obj;
        if (object == null) {
            if (other.object != null)
                return false;
        } else if (!object.equals(other.object))
            return false;
        if (predicate == null) {
            if (other.predicate != null)
                return false;
        } else if (!predicate.equals(other.predicate))
            return false;
        if (subject == null) {
            if (other.subject != null)
                return false;
        } else if (!subject.equals(other.subject))
            return false;
        return true;
    }
    
    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal patterns get equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((object == null) ? 0 : object.hashCode());
        result = prime * result + ((predicate == null) ? 0 : predicate.hashCode());
        result = prime * result + ((subject == null) ? 0 : subject.hashCode());
        return result;
    }
    
    @Override
    public String toString() {
        return subject.toString() + " " + predicate.toString() + " " + object.toString() + ".";
    }
    
    
}
