/*
 * Answers type patterns with inference. A resource counts as an instance of a class if it is typed
 * with that class or any class BottomExpander reaches from it over subClassOf. It also counts if
 * it is the first element of a getVPVIterator pair for a property whose domain is such a class, or
 * the second element for one whose range is. bottomInference enumerates instances for a fixed
 * class, topInference enumerates classes for a fixed resource, and isSucceededConstInference
 * checks one pair. All walks go through Search.dfs with BottomExpander or TopExpander over the
 * shared static keyword resources.
 */
package jp.velberix.frostore.query.sparqlquery.parser.tripleblock.pattern;

import java.util.Collections;
import java.util.Iterator;

import jp.velberix.frostore.collection.AbstractUniqueIterator;
import jp.velberix.frostore.collection.PairEntry;
import jp.velberix.frostore.ontology.Ontology;
import jp.velberix.frostore.search.Search;
import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;

public class ExtraTypePattern extends AbstractRDFSInferencePattern {
    /**
     * For each property from pIt, yields the values getSPVIterator gives for that property and
     * getProperty(), skipping properties that give none. This lets hasNext look only at the
     * current inner iterator.
     */
    private static abstract class AbstractDomainRangeIterator implements Iterator<Resource> {
        private final Iterator<Resource> pIt;
        private final Ontology ontology;
        private Iterator<Resource> oIt;
        
        public AbstractDomainRangeIterator(Iterator<Resource> pIt, Ontology ontology) {
            this.pIt = pIt;
            this.ontology = ontology;
            oIt = Collections.emptyIterator();
            // getProperty() runs here inside the superclass constructor, before subclass fields
            // exist, so overrides must not use instance state; both overrides return static
            // getters.
            while (!oIt.hasNext() && pIt.hasNext()) {
                oIt = ontology.getSPVIterator(pIt.next(), getProperty());
            }
        }
        
        @Override
        public boolean hasNext() {
            return oIt.hasNext();
        }
        
        @Override
        public Resource next() {
            Resource current = oIt.next();
            // Skips empty inner iterators after taking an element, keeping oIt non-empty whenever
            // anything remains.
            while (!oIt.hasNext() && pIt.hasNext()) {
                oIt = ontology.getSPVIterator(pIt.next(), getProperty());
            }
            return current;
        }
        
        /*
         * Domain Rangeで推論するプロパティの取得
         */
        abstract protected Resource getProperty();
        
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Lazily lists instances for each class scIt yields. For every class it gives typed instances
     * first, then first pair elements for properties with that class as domain, then second pair
     * elements for properties with it as range, and only then moves to the next class.
     */
    private static class InstanceIterator extends AbstractUniqueIterator<Resource> {
        /*
         * 与えられたobjectの部分木すべて
         */
        private final Iterator<Resource> scIt;
        /*
         * 推論用オントロジー
         */
        private final Ontology ontology;
        
        Iterator<Resource> instanceIt;
        
        Iterator<Resource> domainSIt;
        Iterator<Resource> rangeSIt;
        
        Iterator<PairEntry<Resource, Resource>> dSearcher;
        Iterator<PairEntry<Resource, Resource>> rSearcher;
        
        public InstanceIterator(Iterator<Resource> scIt, Ontology ontology) {
            this.scIt = scIt;
            this.ontology = ontology;
            
            // scIt is read without a hasNext check, so it must not be empty.
            Resource sc = scIt.next();
            instanceIt = ontology.getVPOIterator(getType(), sc);
            
            domainSIt = ontology.getVPOIterator(getDomain(), sc);
            dSearcher = Collections.emptyIterator();
            
            rangeSIt = ontology.getVPOIterator(getRange(), sc);
            rSearcher = Collections.emptyIterator();
            
            // init() is called only after every field that searchNext reads has been assigned.
            init();
        }
        
        @Override
        protected Resource searchNext() {
            // 通常のISAで取得した部分が終わっていれば
            while (!instanceIt.hasNext()) {
                /*
                 * Domain
                 */
                while (domainSIt.hasNext() && !dSearcher.hasNext()) {
                    dSearcher = ontology.getVPVIterator(domainSIt.next());
                }
                
                if (dSearcher.hasNext()) {
                    return dSearcher.next().getDataFirst();
                }
                /*
                 * Range
                 * 
                 */
                
                while (rangeSIt.hasNext() && !rSearcher.hasNext()) {
                    rSearcher = ontology.getVPVIterator(rangeSIt.next());
                }
                if (rSearcher.hasNext()) {
                    return rSearcher.next().getDataSecond();
                }
                // The domain and range sources are both spent here, so only a new class can
                // produce more, and null marks the end.
                if (!scIt.hasNext()) {
                    // 次のクラスもなにもないので返す要素もない
                    return null;
                }
                // dSearcher and rSearcher are not reset because they are already exhausted; the
                // inner loops refill them from the new class's properties.
                Resource sc = scIt.next();
                instanceIt = ontology.getVPOIterator(getType(), sc);
                domainSIt = ontology.getVPOIterator(getDomain(), sc);
                rangeSIt = ontology.getVPOIterator(getRange(), sc);
            }
            // Reached only once instanceIt has an element, either left over or from a newly loaded
            // class.
            return instanceIt.next();
        }
    }
    
    public ExtraTypePattern(Term subject, Term object) {
        // The predicate is always the type resource, so setKeyword must have run before
        // construction.
        super(subject, AbstractRDFSInferencePattern.getType(), object);
    }
    
    @Override
    protected Iterator<Resource> topInference(final Resource s, final Ontology ontology) {
        // The seeds are the resource's values for the type predicate, then domain values of
        // properties from getSVXIterator(s) and their super-properties, then range values of those
        // from getXVOIterator(s). dfs extends each seed through TopExpander on subClassOf.
        return Search.dfs(new Iterator<Resource>() {
            Iterator<Resource> oIt;
            Iterator<Resource> dIt;
            Iterator<Resource> rIt;
            {
                oIt = ontology.getSPVIterator(s, getPredicate());
                dIt = new DomainIterator(
                        getSuperPropertyIterator(ontology.getSVXIterator(s), ontology), ontology);
                rIt = new RangeIterator(getSuperPropertyIterator(ontology.getXVOIterator(s), ontology),
                        ontology);
            }
            
            @Override
            public boolean hasNext() {
                if (!oIt.hasNext() && !dIt.hasNext() && !rIt.hasNext()) {
                    return false;
                }
                return true;
            }
            
            @Override
            public Resource next() {
                // Drains oIt, then dIt, then rIt in that order; rIt.next() is reached only when
                // the other two are empty.
                if (!oIt.hasNext()) {
                    if (!dIt.hasNext()) {
                        return rIt.next();
                    }
                    return dIt.next();
                }
                return oIt.next();
            }
            
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
            
        }, new TopExpander(getSubClassOf(), ontology));
    }
    
    /**
     * Re-wraps pIt so that remove throws, then passes the properties to Search.dfs, which expands
     * them through TopExpander on the subPropertyOf resource.
     */
    private Iterator<Resource> getSuperPropertyIterator(final Iterator<Resource> pIt,
            Ontology ontology) {
        return Search.dfs(new Iterator<Resource>() {
            
            @Override
            public boolean hasNext() {
                return pIt.hasNext();
            }
            
            @Override
            public Resource next() {
                return pIt.next();
            }
            
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        }, new TopExpander(getSubPropertyOf(), ontology));
    }
    
    /**
     * Uses the domain resource as the property, so it yields the domain values of each property it
     * receives.
     */
    private static class DomainIterator extends AbstractDomainRangeIterator {
        public DomainIterator(Iterator<Resource> pIt, Ontology ontology) {
            super(pIt, ontology);
        }
        
        @Override
        protected Resource getProperty() {
            return getDomain();
        }
    }
    
    /**
     * Uses the range resource as the property, so it yields the range values of each property it
     * receives.
     */
    private static class RangeIterator extends AbstractDomainRangeIterator {
        public RangeIterator(Iterator<Resource> pIt, Ontology ontology) {
            super(pIt, ontology);
        }
        
        @Override
        protected Resource getProperty() {
            return getRange();
        }
    }
    
    @Override
    protected Iterator<Resource> bottomInference(Resource o, Ontology ontology) {
        // 下はただの木
        Iterator<Resource> scIt = Search.dfs(Collections.singleton(o).iterator(),
                new BottomExpander(getSubClassOf(), ontology));
        return new InstanceIterator(scIt, ontology);
        
    }
    
    @Override
    protected boolean isSucceededConstInference(Resource s, Resource o, Ontology ontology) {
        // Walks the same classes as bottomInference but checks only the given subject, returning
        // at the first hit.
        Iterator<Resource> scIt = Search.dfs(Collections.singleton(o).iterator(),
                new BottomExpander(getSubClassOf(), ontology));
        
        Iterator<Resource> pSearcher;
        while (scIt.hasNext()) {
            Resource sc = scIt.next();
            // Direct typing of s with this class, the first of three tests per class.
            if (ontology.hasSPO(s, getPredicate(), sc)) {
                return true;
            }
            // Second test: hasSPX(s, p) for each property p whose domain is sc.
            pSearcher = ontology.getVPOIterator(getDomain(), sc);
            while (pSearcher.hasNext()) {
                Resource p = pSearcher.next();
                if (ontology.hasSPX(s, p)) {
                    return true;
                }
            }
            // Third test: hasXPO(p, s) for each property p whose range is sc, the counterpart of
            // the domain test.
            pSearcher = ontology.getVPOIterator(getRange(), sc);
            while (pSearcher.hasNext()) {
                Resource p = pSearcher.next();
                if (ontology.hasXPO(p, s)) {
                    return true;
                }
            }
        }
        // No class reached from o passed any of the three tests.
        return false;
    }
}
