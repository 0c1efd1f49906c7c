/*
 * Stores resource strings in eight front-coded dictionaries: seven hold the role combinations p,
 * po, pso, ps, s, so and o, and one holds quoted literals. These dictionaries are laid end to end
 * in that order to form one global ID space. Callers feed lists through addResourceList and then
 * call loadCompleted. That step swaps empty dictionaries for EmptyFrontCoder and records the
 * cumulative boundaries in index, which every lookup and ID conversion relies on. The order keeps
 * predicates and subjects in one contiguous global range each, and objects in two, so role IDs are
 * global IDs minus offsets.
 */
package jp.velberix.frostore.term.resourceemitter;

import java.io.PrintWriter;
import java.util.List;

import jp.velberix.frostore.frequency.Frequency;
import jp.velberix.frostore.frontcoder.EmptyFrontCoder;
import jp.velberix.frostore.frontcoder.FrontCoder;
import jp.velberix.frostore.frontcoder.FrontCoderImpl;
import jp.velberix.frostore.frontcoder.LiteralFrontCoderImpl;
import jp.velberix.frostore.permutation.Permutation;
import jp.velberix.frostore.permutation.PermutationEmpty;
import jp.velberix.frostore.term.Resource;

public class ClassResourceEmitterImpl implements ResourceEmitter{
    private FrontCoder pCoder, poCoder, psoCoder, psCoder, sCoder, soCoder,
            oCoder, literalCoder;
    /**
     * Cumulative end positions of the coders in global order: index[k] is one past coder k's last
     * global ID, and index[7] is the total. All zero until loadCompleted runs.
     */
    private int[] index = new int[8];

    public ClassResourceEmitterImpl(){
        pCoder = new FrontCoderImpl(32);
        poCoder = new FrontCoderImpl(32);
        psoCoder = new FrontCoderImpl(32);
        psCoder = new FrontCoderImpl(32);
        sCoder = new FrontCoderImpl(32);
        soCoder = new FrontCoderImpl(32);
        oCoder = new FrontCoderImpl(32);
        literalCoder = new LiteralFrontCoderImpl(32);
    }

    @Override
    public void write(final PrintWriter writer) {
        // Coders are written in global ID order, each followed by a line break; the literal coder
        // comes last without one, then the writer is flushed.
        pCoder.write(writer); writer.println();
        poCoder.write(writer); writer.println();
        psoCoder.write(writer); writer.println();
        psCoder.write(writer); writer.println();
        sCoder.write(writer); writer.println();
        soCoder.write(writer); writer.println();
        oCoder.write(writer); writer.println();

        literalCoder.write(writer);

        writer.flush();
    }

    @Override
    public void addFrequency(final Frequency frequency) {
    }

    @Override
    public void addDirectPermutation(final Permutation pClass) {
    }

    @Override
    public void addPermutationClass(Permutation pClass) {
        // A literal coder emptied by loadCompleted takes no permutation. Otherwise it is still the
        // LiteralFrontCoderImpl from the constructor, so the cast below holds.
        if(literalCoder instanceof EmptyFrontCoder){return;}

        // An empty permutation is replaced by a PermutationEmpty before its map is cleared and
        // handed to the literal coder.
        if(pClass.isEmpty()){
            pClass = new PermutationEmpty();
        }

        pClass.clearMap();
        ((LiteralFrontCoderImpl)literalCoder).setPerm(pClass);
    }

    @Override
    public void add(final byte[][] data, final int literalSize) {
    }

    @Override
    public void addResourceList(
            final List<String> pList, final List<String> poList,
            final List<String> psoList, final List<String> psList,
            final List<String> sList, final List<String> soList,
            final List<String> oList, final List<String> literalList) {
        // Each list is appended to its own coder; index reflects only lists added before
        // loadCompleted runs.
        pCoder.addNext(pList);
        poCoder.addNext(poList);
        psoCoder.addNext(psoList);
        psCoder.addNext(psList);
        sCoder.addNext(sList);
        soCoder.addNext(soList);
        oCoder.addNext(oList);
        literalCoder.addNext(literalList);
    }

    @Override
    public void addDirectFrequency(final int[] size, final int[] index,
            final byte[][] finalData) {
    }

    /**
     * リソースの読み込みが終わったときに呼ばれるメソッド。
     * index/id生成まで行う。
     */
    @Override
    public void loadCompleted() {
        // Coders with no entries become EmptyFrontCoder before the boundaries are summed from
        // sizes.
        if(pCoder.size() == 0){pCoder = new EmptyFrontCoder();}
        if(poCoder.size() == 0){poCoder = new EmptyFrontCoder();}
        if(psoCoder.size() == 0){psoCoder = new EmptyFrontCoder();}
        if(psCoder.size() == 0){psCoder = new EmptyFrontCoder();}
        if(sCoder.size() == 0){sCoder = new EmptyFrontCoder();}
        if(soCoder.size() == 0){soCoder = new EmptyFrontCoder();}
        if(oCoder.size() == 0){oCoder = new EmptyFrontCoder();}
        if(literalCoder.size() == 0){literalCoder = new EmptyFrontCoder();}

        // Example: sizes p=2, po=3, pso=1, ps=4, s=5, so=2, o=6, literal=7 give index
        // [2,5,6,10,15,17,23,30]. Predicates are global 0-9, subjects 5-16, and objects 2-5 plus
        // 15-29.
        index[0] = pCoder.size();
        index[1] = index[0]+poCoder.size();
        index[2] = index[1]+psoCoder.size();
        index[3] = index[2]+psCoder.size();
        index[4] = index[3]+sCoder.size();
        index[5] = index[4]+soCoder.size();
        index[6] = index[5]+oCoder.size();
        index[7] = index[6]+literalCoder.size();
    }

    //TODO リソースの帰り値をListからArrayに変更する/文字列のバイト情報(互換性がある)を取得できるようにする

    private class ResourceImpl implements Resource{
        /**
         * Global ID within the concatenated coder layout.
         */
        private final int id;

        private ResourceImpl(final int id){
            this.id = id;
        }


        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // The enclosing emitter takes part in hashing and equality, so the same ID from
            // different emitters gives distinct resources.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + id;
            return result;
        }


        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final ResourceImpl other = (ResourceImpl) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (id != other.id)
                return false;
            return true;
        }


        @Override
        public String toString() {
            // Picks 0 when id is below index[0], otherwise the k with index[k-1] <= id < index[k];
            // if no k matches, the loop ends at 8 and the literal branch runs. In the example, id
            // 12 falls in coder 4 and is extracted as sCoder entry 2.
            int coderIndex = 0;
            if(index[0] <= id){
                for(coderIndex = 1; coderIndex < 8; coderIndex++){
                    if((index[coderIndex-1] <= id) && (id < index[coderIndex])){break;}
                }
            }

            if(coderIndex == 0){
                return pCoder.extract(id);
            }else if(coderIndex == 1){
                return poCoder.extract(id-index[0]);
            }else if(coderIndex == 2){
                return psoCoder.extract(id-index[1]);
            }else if(coderIndex == 3){
                return psCoder.extract(id-index[2]);
            }else if(coderIndex == 4){
                return sCoder.extract(id-index[3]);
            }else if(coderIndex == 5){
                return soCoder.extract(id-index[4]);
            }else if(coderIndex == 6){
                return oCoder.extract(id-index[5]);
            }else{
                return literalCoder.extract(id-index[6]);
            }
        }

        @Override
        public boolean isVariable() {
            return false;
        }

        @Override
        public int getSubjectID() {
            // Subjects are pso, ps, s and so, global range [index[1], index[5]); global 12 gives
            // subject ID 7 in the example.
            if((id < index[1]) || (index[5] <= id)){return -1;}

            return id-index[1];
        }

        @Override
        public int getPredicateID() {
            // Predicates are p, po, pso and ps, which start at global 0, so the global ID is the
            // predicate ID.
            if((0 <= id && id < index[3])){return id;}

            return -1;
        }

        @Override
        public int getObjectID() {//TODO checking
            // Objects are po and pso, then so, o and literal, skipping ps and s; IDs outside those
            // ranges give -1.
            if((id < index[0]) || (index[2] <= id && id < index[4])){return -1;}

            if(id < index[2]){
                return id-index[0];
            }else{
                // The second block continues right after the index[2]-index[0] IDs of the first;
                // in the example global 20 becomes 20-15+6-2 = 9.
                return id-index[4]+index[2]-index[0];
            }
        }

        private ClassResourceEmitterImpl getOuterType() {
            return ClassResourceEmitterImpl.this;
        }
    }

    @Override
    public Resource getResource(final String text) {
        //TODO consider the ratio of the size
        if(text.charAt(0) == '\"'){
            // Quoted text is looked up only among literals, which start at global index[6];
            // charAt(0) needs non-empty text.
            final int id = literalCoder.locate(text);
            if(id != -1){return new ResourceImpl(id+index[6]);}
            return null;
        }


        // Non-literal text is tried in each coder in layout order, adding each skipped coder's
        // size to reach the global ID; the first coder holding the text wins, and null means none
        // does.
        int idOffset = 0;

        int id = pCoder.locate(text);
        if(id != -1){return new ResourceImpl(id);}
        idOffset += pCoder.size();

        id = poCoder.locate(text);
        if(id != -1){return new ResourceImpl(id+idOffset);}
        idOffset += poCoder.size();

        id = psoCoder.locate(text);
        if(id != -1){return new ResourceImpl(id+idOffset);}
        idOffset += psoCoder.size();

        id = psCoder.locate(text);
        if(id != -1){return new ResourceImpl(id+idOffset);}
        idOffset += psCoder.size();

        id = sCoder.locate(text);
        if(id != -1){return new ResourceImpl(id+idOffset);}
        idOffset += sCoder.size();

        id = soCoder.locate(text);
        if(id != -1){return new ResourceImpl(id+idOffset);}
        idOffset += soCoder.size();

        id = oCoder.locate(text);
        if(id != -1){return new ResourceImpl(id+idOffset);}

        return null;
    }

    @Override
    public Resource getOfSubjectID(final int id) {
        // Inverts ResourceImpl.getSubjectID by adding back index[1].
        return new ResourceImpl(id+index[1]);
    }

    @Override
    public Resource getOfPredicateID(final int id) {
        return new ResourceImpl(id);
    }

    @Override
    public Resource getOfObjectID(final int id) {
        // Inverts ResourceImpl.getObjectID: IDs below the po+pso count map into that block, and
        // later ones shift past ps and s. Object 9 gives global 20 in the example.
        if(id < index[2]-index[0]){
            return new ResourceImpl(id+index[0]);
        }else{
            return new ResourceImpl(id+index[4]-index[2]+index[0]);
        }
    }

    @Override
    public int getSubjectID(final String text) {
        // Scans only pso, ps, s and so with offsets from 0, matching ResourceImpl.getSubjectID
        // numbering; -1 when absent.
        int idOffset = 0;

        //s
        int id = psoCoder.locate(text);
        if(id != -1){return id+idOffset;}
        idOffset += psoCoder.size();

        id = psCoder.locate(text);
        if(id != -1){return id+idOffset;}
        idOffset += psCoder.size();

        id = sCoder.locate(text);
        if(id != -1){return id+idOffset;}
        idOffset += sCoder.size();

        id = soCoder.locate(text);
        if(id != -1){return id+idOffset;}

        return -1;
    }

    @Override
    public int getPredicateID(final String text) {
        // Same scan over p, po, pso and ps; offsets from 0 equal global IDs.
        int idOffset = 0;

        int id = pCoder.locate(text);
        if(id != -1){return id;}
        idOffset += pCoder.size();

        id = poCoder.locate(text);
        if(id != -1){return id+idOffset;}
        idOffset += poCoder.size();

        id = psoCoder.locate(text);
        if(id != -1){return id+idOffset;}
        idOffset += psoCoder.size();

        id = psCoder.locate(text);
        if(id != -1){return id+idOffset;}

        return -1;
    }

    @Override
    public int getObjectID(final String text) {
        // Literal objects follow all po, pso, so and o objects, hence the added
        // index[6]-index[4]+index[2]-index[0]; in the example literal entry 0 is object 8+4 = 12.
        if(text.charAt(0) == '\"'){
            final int id = literalCoder.locate(text);
            if(id != -1){return id+index[6]-index[4]+index[2]-index[0];}
            return -1;
        }

        // Other text is scanned through po, pso, so and o in object-ID order.
        int idOffset = 0;

        int id = poCoder.locate(text);
        if(id != -1){return id+idOffset;}
        idOffset += poCoder.size();

        id = psoCoder.locate(text);
        if(id != -1){return id+idOffset;}
        idOffset += psoCoder.size();

        id = soCoder.locate(text);
        if(id != -1){return id+idOffset;}
        idOffset += soCoder.size();

        id = oCoder.locate(text);
        if(id != -1){return id+idOffset;}

        return -1;
    }

    @Override
    public int size() {
        // Total of all coder sizes once loadCompleted has run.
        return index[7];
    }

    @Override
    public int subjectSize() {
        // Width of [index[1], index[5]); 12 in the example.
        return index[5]-index[1];
    }

    @Override
    public int predicateSize() {
        return index[3];
    }

    @Override
    public int objectSize() {
        // The two object blocks added: 15 + 4 = 19 in the example.
        return index[7]-index[4]+index[2]-index[0];
    }

    @Override
    public int length() {
        int len = pCoder.length();
        len += poCoder.length();
        len += psoCoder.length();
        len += psCoder.length();
        len += sCoder.length();
        len += soCoder.length();
        len += oCoder.length();
        len += literalCoder.length();

        return len;
    }

    @Override
    public int size(final int type) {
        // The type code adds 1 for subject, 2 for predicate and 4 for object, with 0 for literals,
        // so 3 is ps and 7 is pso; other codes give -1.
        if(type == 0){return literalCoder.size();}
        else if(type == 1){return sCoder.size();}
        else if(type == 2){return pCoder.size();}
        else if(type == 3){return psCoder.size();}
        else if(type == 4){return oCoder.size();}
        else if(type == 5){return soCoder.size();}
        else if(type == 6){return poCoder.size();}
        else if(type == 7){return psoCoder.size();}
        else{return -1;}
    }
}
