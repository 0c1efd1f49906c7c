/*
 * Maps each resource string of a triple store dictionary to one integer id and back. The strings
 * are kept in eight front-coded groups: predicate only, predicate and object, predicate, subject
 * and object, predicate and subject, subject only, subject and object, object only, and literals.
 * Global ids run through the groups in that order, and predicate, subject and object ids are
 * windows onto this one numbering. Groups are filled by add, one group per call, or by
 * addResourceList. loadCompleted must then run before any id lookup or size query, since index
 * holds zeros until it does. ResourceImpl holds one global id and reads the shared index to turn
 * it back into a string or a role id.
 */
package jp.velberix.frostore.term.resourceemitter;

import java.io.PrintWriter;
import java.util.List;

import jp.velberix.frostore.frequency.Frequency;
import jp.velberix.frostore.frontcoder.EmptyFrontCoder;
import jp.velberix.frostore.frontcoder.FrontCoder;
import jp.velberix.frostore.frontcoder.FrontCoderImpl;
import jp.velberix.frostore.permutation.Permutation;
import jp.velberix.frostore.term.Resource;

public class ResourceEmitterImpl implements ResourceEmitter {
    /** unique resource in predicate */
    private FrontCoder pCoder;
    /** duplicated resource in predicate and object */
    private FrontCoder poCoder;
    /** duplicated resource in predicate, subject and object */
    private FrontCoder psoCoder;
    /** unique resource in predicate and subject */
    private FrontCoder psCoder;
    /** unique resource in subject */
    private FrontCoder sCoder;
    /** duplicated resource in object and subject */
    private FrontCoder soCoder;
    /** unique resource in object */
    private FrontCoder oCoder;
    /** literal resource */
    private FrontCoder literalCoder;

    /**
     * Cumulative end of each group in id order: index[k] is one past the last global id of group
     * k, so group k covers index[k-1] (or 0 for k = 0) up to index[k]. Only loadCompleted fills
     * it.
     */
    private int[] index;
    /**
     * Number of add calls so far; it selects which group the next add fills.
     */
    private int count = 0;

    /**
     * Every group starts as a FrontCoderImpl, which the casts in add rely on.
     */
    public ResourceEmitterImpl(){
        index = new int[8];
        this.pCoder = new FrontCoderImpl(32);
        this.poCoder = new FrontCoderImpl(32);
        this.psoCoder = new FrontCoderImpl(32);
        this.psCoder = new FrontCoderImpl(32);
        this.sCoder = new FrontCoderImpl(32);
        this.soCoder = new FrontCoderImpl(32);
        this.oCoder = new FrontCoderImpl(32);
        this.literalCoder = new FrontCoderImpl(32);
    }

    /**
     * A resource known only by its global id in this emitter. Its string and all its role ids are
     * derived through the outer index, so they are meaningful only after loadCompleted.
     */
    private class ResourceImpl implements Resource {
        private final int id;
        private ResourceImpl(int id) {
            this.id = id;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Mixing in the outer emitter keeps equal ids from different emitters apart, which
            // matches equals.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + id;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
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
            // Finds the group holding the id. c stays 0 when the id is below index[0], the
            // predicate-only group. Otherwise the loop stops at the first c with index[c-1] <= id
            // < index[c]. An id at or past index[7] ends the loop with c = 8 and, like c = 7,
            // reaches the literal group.
            int c = 0;
            if(index[0] <= this.id){
                for(c = 1; c < 8; c++){
                    if(index[c -1] <= this.id && this.id < index[c])
                        break;
                }
            }
            // Subtracting the group's start gives the position inside that coder. With index
            // [2,5,6,8,12,14,19,22], id 13 satisfies 12 <= 13 < 14, so c = 5 and soCoder position
            // 1 is returned.
            if (c == 0)
                return pCoder.extract(this.id);
            else if (c == 1)
                return poCoder.extract(this.id - index[0]);
            else if (c == 2)
                return psoCoder.extract(this.id - index[1]);
            else if (c == 3)
                return psCoder.extract(this.id - index[2]);
            else if (c == 4)
                return sCoder.extract(this.id - index[3]);
            else if (c == 5)
                return soCoder.extract(this.id - index[4]);
            else if (c == 6)
                return oCoder.extract(this.id - index[5]);
            else
                return literalCoder.extract(this.id - index[6]);
        }
        @Override
        public boolean isVariable() {
            return false;
        }
        @Override
        public int getSubjectID() {
            // Subject ids cover the pso, ps, s and so groups, that is global ids index[1] up to
            // index[5], renumbered from 0. With the index above, global id 7 gives subject id 2;
            // ids outside the range give -1.
            if(this.id >= index[1] && index[5] > this.id)
                return this.id - index[1];
            return -1;
        }
        @Override
        public int getPredicateID() {
            // Predicate ids are the first four groups, p, po, pso and ps, which start at global 0,
            // so the id is returned unchanged.
            if(this.id >= 0 && index[3] > this.id)
                return this.id;
            return -1;
        }
        @Override
        public int getObjectID() {
            // Object ids cover two separate ranges: po and pso (index[0] to index[2]), then so, o
            // and literal (from index[4]). The second range is shifted down to continue right
            // after the first. With the index above, global id 13 gives 13 - 12 + 6 - 2 = 5.
            if(this.id >= index[0] && ( index[2] > this.id || this.id >= index[4]))
                if(this.id < index[2])
                    return this.id - index[0];
                else
                    return this.id - index[4] + index[2] - index[0];
            return -1;
        }

        private ResourceEmitterImpl getOuterType() {
            return ResourceEmitterImpl.this;
        }
    }

    @Override
    public void write(PrintWriter writer) {
        // Each group is written in global id order as its size line, its coder's own output, then
        // a blank line. A reader can therefore restore the groups and their id ranges in the same
        // order. The last group gets no blank line, and the writer is flushed.
        writer.println(this.pCoder.size());
        this.pCoder.write(writer);
        writer.println();

        writer.println(this.poCoder.size());
        this.poCoder.write(writer);
        writer.println();

        writer.println(this.psoCoder.size());
        this.psoCoder.write(writer);
        writer.println();

        writer.println(this.psCoder.size());
        this.psCoder.write(writer);
        writer.println();

        writer.println(this.sCoder.size());
        this.sCoder.write(writer);
        writer.println();

        writer.println(this.soCoder.size());
        this.soCoder.write(writer);
        writer.println();

        writer.println(this.oCoder.size());
        this.oCoder.write(writer);
        writer.println();

        writer.println(this.literalCoder.size());
        this.literalCoder.write(writer);
        writer.flush();
    }

    @Override
    public void add(byte[][] data, int size) {
        // Each call fills the next group in id order, so the eighth call fills literals and later
        // calls only raise count. The casts need the group to still be a FrontCoderImpl, so all
        // adds must come before loadCompleted replaces empty groups.
        if(this.count == 0){
            ((FrontCoderImpl)this.pCoder).add(data, size);
        } else if(this.count == 1){
            ((FrontCoderImpl)this.poCoder).add(data, size);
        } else if(this.count == 2){
            ((FrontCoderImpl)this.psoCoder).add(data, size);
        } else if(this.count == 3){
            ((FrontCoderImpl)this.psCoder).add(data, size);
        } else if(this.count == 4){
            ((FrontCoderImpl)this.sCoder).add(data, size);
        } else if(this.count == 5){
            ((FrontCoderImpl)this.soCoder).add(data, size);
        } else if(this.count == 6){
            ((FrontCoderImpl)this.oCoder).add(data, size);
        } else if(this.count == 7){
            ((FrontCoderImpl)this.literalCoder).add(data, size);
        }
        this.count++;
    }

    @Override
    public void addResourceList(List<String> pList, List<String> poList, List<String> psoList,
            List<String> psList, List<String> sList, List<String> soList, List<String> oList, List<String> literalList) {
        // Appends one list per group. The argument order is the group order that fixes global ids.
        this.pCoder.addNext(pList);
        this.poCoder.addNext(poList);
        this.psoCoder.addNext(psoList);
        this.psCoder.addNext(psList);
        this.sCoder.addNext(sList);
        this.soCoder.addNext(soList);
        this.oCoder.addNext(oList);
        this.literalCoder.addNext(literalList);
    }

    @Override
    public void loadCompleted() {
        // Empty groups are swapped for EmptyFrontCoder objects. The index below reads its sizes
        // from whichever coder ends up in place.
        if(this.pCoder.size() == 0)
            this.pCoder = new EmptyFrontCoder();
        if(this.poCoder.size() == 0)
            this.poCoder = new EmptyFrontCoder();
        if(this.psoCoder.size() == 0)
            this.psoCoder = new EmptyFrontCoder();
        if(this.psCoder.size() == 0)
            this.psCoder = new EmptyFrontCoder();
        if(this.sCoder.size() == 0)
            this.sCoder = new EmptyFrontCoder();
        if(this.soCoder.size() == 0)
            this.soCoder = new EmptyFrontCoder();
        if(this.oCoder.size() == 0)
            this.oCoder = new EmptyFrontCoder();
        if(this.literalCoder.size() == 0)
            this.literalCoder = new EmptyFrontCoder();
        // Builds the cumulative ends; group sizes 2,3,1,2,4,2,5,3 give index
        // [2,5,6,8,12,14,19,22].
        this.index[0] = this.pCoder.size();
        this.index[1] = this.index[0] + this.poCoder.size();
        this.index[2] = this.index[1] + this.psoCoder.size();
        this.index[3] = this.index[2] + this.psCoder.size();
        this.index[4] = this.index[3] + this.sCoder.size();
        this.index[5] = this.index[4] + this.soCoder.size();
        this.index[6] = this.index[5] + this.oCoder.size();
        this.index[7] = this.index[6] + this.literalCoder.size();
    }

    @Override
    public Resource getResource(String target) {
        //リテラルの場合
        if(target.charAt(0) == '"'){
            int id = this.literalCoder.locate(target);
            // Literal ids start after all seven resource groups, at index[6].
            final int e_o_ID = this.index[6] + id;
            if(id != -1)
                return new ResourceImpl(e_o_ID);
            else
                return null;
        }
        // Non-literals are looked up group by group in id order. Each group's size is added to the
        // offset, so the result is the global id. The literal group is not searched here.
        int idOffset = 0;

        int id = this.pCoder.locate(target);
        if(id != -1)
            return new ResourceImpl(id);
        idOffset += this.pCoder.size();

        id = this.poCoder.locate(target);
        if(id != -1)
            return new ResourceImpl(id + idOffset);
        idOffset += this.poCoder.size();

        id = this.psoCoder.locate(target);
        if(id != -1)
            return new ResourceImpl(id + idOffset);
        idOffset += this.psoCoder.size();

        id = this.psCoder.locate(target);
        if(id != -1)
            return new ResourceImpl(id + idOffset);
        idOffset += this.psCoder.size();

        id = this.sCoder.locate(target);
        if(id != -1)
            return new ResourceImpl(id + idOffset);
        idOffset += this.sCoder.size();

        id = this.soCoder.locate(target);
        if(id != -1)
            return new ResourceImpl(id + idOffset);
        idOffset += this.soCoder.size();

        id = this.oCoder.locate(target);
        if(id != -1)
            return new ResourceImpl(id + idOffset);
        return null;
    }

    @Override
    public Resource getOfSubjectID(int id) {
        // Inverse of ResourceImpl.getSubjectID: subject id 0 is the first global id of the pso
        // group.
        return new ResourceImpl(id + this.index[1]);
    }

    @Override
    public Resource getOfPredicateID(int id) {
        return new ResourceImpl(id);
    }

    @Override
    public Resource getOfObjectID(int id) {
        // Object ids below the combined size of po and pso map into the first range. The rest skip
        // past ps and s into so, o and literal. With the index above, object id 5 is not below 4,
        // so it becomes 5 + 12 - 6 + 2 = 13.
        if(id < this.index[2] - this.index[0])
            return new ResourceImpl(id + this.index[0]);
        else
            return new ResourceImpl(id + this.index[4] - this.index[2] + this.index[0]);
    }

    @Override
    public int getSubjectID(String target) {
        // Searches only the four subject groups and counts from the start of pso, so the result
        // matches ResourceImpl.getSubjectID. Returns -1 when no group holds the target.
        int idOffset = 0;

        int id = this.psoCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        idOffset += this.psoCoder.size();

        id = this.psCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        idOffset += this.psCoder.size();

        id = this.sCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        idOffset += this.sCoder.size();

        id = this.soCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        return -1;
    }

    @Override
    public int getPredicateID(String target) {
        // Searches the four predicate groups from global id 0, so the result equals the global id.
        int idOffset = 0;

        int id = this.pCoder.locate(target);
        if(id != -1)
            return id;
        idOffset += this.pCoder.size();

        id = this.poCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        idOffset += this.poCoder.size();

        id = this.psoCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        idOffset += this.psoCoder.size();

        id = this.psCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        return -1;
    }

    @Override
    public int getObjectID(String target) {
        //リテラルの場合
        if(target.charAt(0) == '"'){
            int id = this.literalCoder.locate(target);
            // Literals come after the po, pso, so and o object ids. Their offset is the width of
            // those groups, index[2] - index[0] plus index[6] - index[4].
            if(id != -1)
                return id + this.index[6] - this.index[4] + this.index[2] - this.index[0];
            return -1;
        }
        // Object groups are searched in the order of their ids: po, pso, so, o. The ps and s sizes
        // are never added, since those groups hold no object ids.
        int idOffset = 0;

        int id = this.poCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        idOffset += this.poCoder.size();

        id = this.psoCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        idOffset += this.psoCoder.size();

        id = this.soCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        idOffset += this.soCoder.size();

        id = this.oCoder.locate(target);
        if(id != -1)
            return id + idOffset;
        return -1;
    }

    @Override
    public void addFrequency(Frequency frequency) {
    }

    @Override
    public void addPermutationClass(Permutation pClass) {
    }

    @Override
    public void addDirectFrequency(int[] size, int[] index,	byte[][] finalData) {
    }

    @Override
    public void addDirectPermutation(Permutation pClass) {
    }

    @Override
    public int size() {
        // Count of all resources, literals included, as set by loadCompleted.
        return this.index[7];
    }

    @Override
    public int size(int i) {
        return 0;
    }

    @Override
    public int subjectSize() {
        // Width of the pso, ps, s and so groups.
        return this.index[5] - this.index[1];
    }

    @Override
    public int predicateSize() {
        return this.index[3];
    }

    @Override
    public int objectSize() {
        // Width of the po and pso groups plus the so, o and literal groups; with the index above,
        // 22 - 12 + 6 - 2 = 14.
        return this.index[7] - this.index[4] + this.index[2] - this.index[0];
    }

    @Override
    public int length() {
        // Sums each coder's own length. Unlike size, this reads the coders directly and does not
        // depend on loadCompleted.
        int len = this.pCoder.length();
        len += this.poCoder.length();
        len += this.psoCoder.length();
        len += this.psCoder.length();
        len += this.sCoder.length();
        len += this.soCoder.length();
        len += this.oCoder.length();
        len += this.literalCoder.length();
        return len;
    }

}
