/*
 * Static helpers that test a Niagara object for children: each returns FALSE for anything that is
 * not a BComponent, and otherwise returns TRUE when getChildren finds at least one child of the
 * requested class.
 */
package com.prirara.nE2Link.bqlExtensions;

import com.prirara.nE2Link.BNe2DeviceExt;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

@NiagaraType
public class BBql
        extends BObject
{
    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BBql.class);

    //endregion Type

    public static BBoolean hasNe2DeviceExt(BObject target)
    {
        if (!(target instanceof BComponent)) { return BBoolean.FALSE; }
        BComponent targetComponent = (BComponent) target;
        // Only the component's own children are searched, so an extension nested further down does
        // not count.
        BNe2DeviceExt[] deviceExt = (BNe2DeviceExt[]) targetComponent.getChildren(BNe2DeviceExt.class);

        return BBoolean.make(deviceExt.length > 0);
    }

    public static BBoolean hasChildOfType(BObject target, BTypeSpec typeSpec)
    {
        if (!(target instanceof BComponent)) { return BBoolean.FALSE; }
        // The spec is resolved to a Type, and that Type's Java class is what getChildren filters
        // on.
        Type type = typeSpec.getResolvedType();
        BComponent targetComponent = (BComponent)target;
        Object[] children = targetComponent.getChildren(type.getTypeClass());

        return BBoolean.make(children.length > 0);
    }
}
