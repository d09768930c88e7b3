package com.prirara.nE2Link.jobs.genericView;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.utils.genericView.GenericViewInfo;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "viewDefinitionFileOrd",
                type = "BOrd",
                defaultValue = "BOrd.NULL"
        ),
        @NiagaraProperty(
                name = "viewTargetOrd",
                type = "BOrd",
                defaultValue = "BOrd.NULL"
        )
})
public class BGenericViewDataParam
        extends BStruct {

    //region Properties

    /*
     * View definition file.
     * Reflects the name of the viewInfo we want to use to filter out the data.
     * */
    public static final Property viewDefinitionFileOrd = newProperty(0, BOrd.NULL, null);

    //@formatter:off
    /*
     * View definition file.
     * Reflects the name of the viewInfo we want to use to filter out the data.
     * */
    public BOrd getViewDefinitionFileOrd() { return (BOrd) get(viewDefinitionFileOrd); }
    public void setViewDefinitionFileOrd(BOrd v) { set(viewDefinitionFileOrd, v, null); }
    //@formatter:on


    /*
     * The component for which we want to retrieve the data relative to.
     *
     * */
    public static final Property viewTargetOrd = newProperty(0, BOrd.NULL, null);

    //@formatter:off
    /*
     * The component for which we want to retrieve the data relative to.
     *
     * */
    public BOrd getViewTargetOrd() { return (BOrd) get(viewTargetOrd); }
    public void setViewTargetOrd(BOrd v) { set(viewTargetOrd, v, null); }
    //@formatter:on


    //endregion Properties

    //region Type


    @Override
    //@formatter:off
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BGenericViewDataParam.class);
    //@formatter:on

    //endregion Type

    public BGenericViewDataParam() {
        /* do nothing */
    }

    public BGenericViewDataParam(BNanoBaseComponent viewTarget, GenericViewInfo viewInfo) {
        // A null target or view info leaves that ord at BOrd.NULL, so the param stays invalid
        // until both are set.
        if (viewTarget != null) {
            // A handle ord is stored so the target can be resolved again station-side from this
            // struct.
            this.setViewTargetOrd(viewTarget.getHandleOrd());
        }

        if (viewInfo != null) {
            this.setViewDefinitionFileOrd(viewInfo.getViewDefinitionFile());
        }
    }

    public boolean isValid(){
        // Both ords are required; run returns early, doing nothing, when either is null.
        return !(this.getViewTargetOrd().isNull() || this.getViewDefinitionFileOrd().isNull());
    }
}
