/*
 * A Niagara container that holds BTrendObject children, each under a slot named by its trend name
 * after SlotPath.escape. The escaping lets names with characters not allowed in slot names still
 * map to a valid slot. Adding skips a name already present, removing skips an absent one, and
 * clearAll removes every BTrendObject child.
 */
package com.prirara.nE2Link.trends;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BTrendObjectsList extends BComponent {

    @Override
    public Type getType() { return TYPE; }

    /** Static type instance to identity type and for reflection */
    public static final Type TYPE = Sys.loadType(BTrendObjectsList.class);

    public void clearAll() {
        // Only BTrendObject children are removed; children of other types stay.
        for (BTrendObject obj : getChildren(BTrendObject.class)) {
            this.remove(obj);
        }
    }

    public void addTrendObject(BTrendObject trendObject) {
        // A duplicate trend name leaves the existing child in place and silently ignores the new
        // object.
        if (null == this.get(SlotPath.escape(trendObject.getTrendName()))) {
            this.add(SlotPath.escape(trendObject.getTrendName()), trendObject);
        }
    }

    public void removeTrendObject(BTrendObject trendObject) {
        // Removal is by escaped name, so any child in that slot is removed, even if it is a
        // different instance from the argument.
        if (null != this.get(SlotPath.escape(trendObject.getTrendName()))) {
            this.remove(SlotPath.escape(trendObject.getTrendName()));
        }
    }
}
