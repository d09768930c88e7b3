/*
 * Holds the auto-disconnect timing as two relative-time properties: disconnectTime, where zero or
 * less means auto-disconnect is off, and disconnectWarningTime, which is bounded by min and max
 * facets. Every property change is first forwarded to the parent component under this object's own
 * slot name, so the parent reacts as if one of its own properties had changed. After that, a
 * change to disconnectTime may log that auto-disconnect is disabled. The flag that keeps this
 * message to once per disabling is static, so all instances share it.
 */
package com.prirara.nE2Link.services;

import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
        // The minimum facet allows a duration of zero, and changed() reads zero as auto-disconnect
        // being disabled.
        @NiagaraProperty(
                name = "disconnectTime",
                type = "BRelTime",
                defaultValue = "BRelTime.makeMinutes(15)",
                facets = @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(0)")
        ),
        @NiagaraProperty(
                name = "disconnectWarningTime",
                type = "BRelTime",
                defaultValue = "BRelTime.makeSeconds(30)",
                facets = {
                        @Facet( name = "BFacets.MIN", value = "BRelTime.makeSeconds(0)"),
                        @Facet( name = "BFacets.MAX", value = "BRelTime.make(0,0,14,30)")
                }
        ),
})
public class BAutoDisconnectSettings
        extends BComponent {

    /*+ ------------------------------------------------------------ BEGIN BAJA AUTO GENERATED CODE ------------------------------------------------------------ +*/
/*@ $com.prirara.nE2Link.services.BAutoDisconnectSettings(3313276667)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "disconnectTime"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the `disconnectTime` property.
     */
    public static final Property disconnectTime = newProperty(0, BRelTime.makeMinutes(15), BFacets.make("min", BRelTime.makeSeconds(0)));

    /**
     * Get the `disconnectTime` property.
     */
    public BRelTime getDisconnectTime() {
        return (BRelTime) get(disconnectTime);
    }

    /**
     * Set the `disconnectTime` property.
     */
    public void setDisconnectTime(BRelTime v) {
        set(disconnectTime, v, null);
    }


////////////////////////////////////////////////////////////////
// Property "disconnectWarningTime"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the `disconnectWarningTime` property.
     */
    public static final Property disconnectWarningTime = newProperty(0, BRelTime.makeSeconds(30), BFacets.make(BFacets.make("min", BRelTime.makeSeconds(0)), BFacets.make("max", BRelTime.make(0, 0, 14, 30))));

    /**
     * Get the `disconnectWarningTime` property.
     */
    public BRelTime getDisconnectWarningTime() {
        return (BRelTime) get(disconnectWarningTime);
    }

    /**
     * Set the `disconnectWarningTime` property.
     */
    public void setDisconnectWarningTime(BRelTime v) {
        set(disconnectWarningTime, v, null);
    }

    //endregion Property "disconnectWarningTime"

    /*- ------------------------------------------------------------ END BAJA AUTO GENERATED CODE ------------------------------------------------------------ -*/

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    // TYPE must stay above LOGGER, because static fields initialize in textual order and LOGGER
    // reads TYPE to find its module name.
    public static final Type TYPE = Sys.loadType(BAutoDisconnectSettings.class);

    //endregion Type

    //region BComponent Methods

    @Override
    public void changed(Property property, Context context) {
        // Propagate the change to the parent component
        BComplex parent = this.getParent();
        // The parent may be null when this object is detached, or it may not be a component; in
        // either case nothing is forwarded.
        if (parent instanceof BComponent) {

            BComponent comp = (BComponent) parent;
            // Reports the parent's slot that holds this object, not the inner property, so a
            // change to disconnectWarningTime reaches BNe2LinkService as a change of its
            // autoDisconnectSettings slot.
            comp.changed(this.getPropertyInParent(), context);
        }

        // Only disconnectTime affects logging; edits to the warning time are just forwarded.
        if (property.equals(disconnectTime)) {
            // Trace: setting 0 logs and sets the flag; setting 0 again logs nothing; setting 5
            // minutes clears the flag; setting 0 then logs again. Negative durations also count as
            // disabled.
            if (getDisconnectTime().getMillis() <= 0 && !disabledLogShown) {
                LOGGER.info("Auto-disconnect is disabled.");
                disabledLogShown = true;
            } else if (getDisconnectTime().getMillis() > 0) {
                disabledLogShown = false;
            }
        }
    }



    //endregion BComponent Methods

    /**
     * Get the icon for the auto-disconnect settings.
     */
    public BIcon getIcon() {
        return icon;
    }

    private static final BIcon icon = BIcon.make("module://nE2Link/rc/icons/x16/autoDisconnectSettings.svg");

    //region Fields

    private static boolean disabledLogShown = false;
    // Named after TYPE's module, so these messages go to the module-wide logger.
    protected static Logger LOGGER = Logger.getLogger(BAutoDisconnectSettings.TYPE.getTypeSpec().getModuleName());
    //endregion Fields

}
