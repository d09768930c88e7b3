/*
 * Keeps an ordered list of BIdentifyingValue children and treats them as one AND condition. Two
 * components match only when every child matches, and a component counts as existing when it
 * matches any element of a given array.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BIdentifyingValues
        extends BVector {

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BIdentifyingValues.class);

    public Property add(BIdentifyingValue identifyingValue) {
        return add((String) null, identifyingValue);
    }
    //endregion

    public int length() {
        return this.getDynamicPropertiesArray().length;
    }

    public Property getItemProperty(int index) {
        return this.getDynamicPropertiesArray()[index];
    }

    public BIdentifyingValue getItem(int index) {
        return (BIdentifyingValue) get(this.getItemProperty(index));
    }

    /**
     * An empty vector returns true, so with no criteria any two components match; otherwise the
     * loop stops at the first failing item.
     */
    public boolean isIdentical(BComponent c1, BComponent c2) {
        for (int i = 0; i < length(); i++)
            if (!getItem(i).isIdentical(c1, c2))
                return false;
        return true;
    }

    /**
     * Returns false for an empty array.
     */
    public boolean exists(BComponent[] existingComponents, BComponent componentToCheck) {
        for (BComponent existingComponent : existingComponents)
            if (this.isIdentical(existingComponent, componentToCheck))
                return true;
        return false;
    }

    @Override
    public boolean isChildLegal(BComponent child) {
        return child instanceof BIdentifyingValue;
    }

    @Override
    public String toString(Context cx) {
        StringBuilder sb = new StringBuilder();
        // Two items render as, for example, "a=b && c=5".
        for (int i = 0; i < length(); i++) {
            if (i > 0)
                sb.append(" && ");
            sb.append(getItem(i));
        }
        return sb.toString();
    }

}
