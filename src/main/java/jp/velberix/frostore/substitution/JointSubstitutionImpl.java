/*
 * Substitution stored as a vector indexed by variable ID, where a null slot means unbound;
 * createJoint merges another substitution into a copy.
 */
package jp.velberix.frostore.substitution;

import java.util.Vector;

import jp.velberix.frostore.term.Resource;
import jp.velberix.frostore.term.Term;
import jp.velberix.frostore.term.Variable;

public class JointSubstitutionImpl implements JointSubstitution{
    private Vector<Resource> subVector;

    public JointSubstitutionImpl(){
        subVector = new Vector<Resource>();
    }

    private JointSubstitutionImpl(final JointSubstitutionImpl anotherSubs){
        // Copies the vector, so createJoint leaves the source instance unchanged.
        subVector = new Vector<Resource>(anotherSubs.subVector);
    }

    @Override
    public Term apply(final Term term) {
        // Any non-variable term is cast to Resource and returned, so non-variable terms must be
        // Resources.
        if(!term.isVariable()){return (Resource)term;}
        final Variable var = (Variable)term;
        // IDs past the end and unbound slots leave the variable as it is.
        if(subVector.size() <= var.getVariableID()){return term;}
        if(subVector.get(var.getVariableID()) == null){return term;}

        return subVector.get(var.getVariableID());
    }

    @Override
    public void set(final Variable v, final Resource r) {
        // Pads with null slots up to the ID; setting ID 4 on a size-2 vector leaves slots 2 and 3
        // unbound.
        if(subVector.size() < v.getVariableID()+1){
            subVector.setSize(v.getVariableID()+1);
        }
        subVector.set(v.getVariableID(), r);
    }

    @Override
    public int size(){
        return subVector.size();
    }

    @Override
    public Resource get(final int id){
        if(id >= subVector.size()){return null;}

        return subVector.get(id);
    }

    @Override
    public JointSubstitutionImpl createJoint(final Substitution anotherSubs) {
        // The copy is padded to the other's size, then each non-null binding from the other
        // overwrites it: [a, null, c] joined with {0:x, 1:b} gives [x, b, c].
        final JointSubstitutionImpl ret = new JointSubstitutionImpl(this);
        final int max = anotherSubs.size();
        if(ret.size() < max){
            ret.subVector.setSize(max);
        }

        for(int i = 0; i < max; i++){
            if(anotherSubs.get(i) == null){continue;}
            ret.subVector.set(i, anotherSubs.get(i));
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Hashing and equality use the whole vector, trailing nulls included, so [a] and [a, null]
        // differ.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((subVector == null) ? 0 : subVector.hashCode());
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
        final JointSubstitutionImpl other = (JointSubstitutionImpl) obj;
        if (subVector == null) {
            if (other.subVector != null)
                return false;
        } else if (!subVector.equals(other.subVector))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return subVector.toString();
    }
}
