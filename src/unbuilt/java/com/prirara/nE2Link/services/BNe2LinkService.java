package com.prirara.nE2Link.services;

import com.prirara.nE2Link.BNe2DeviceExt;

import java.util.ArrayList;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BServiceContainer;
import javax.baja.util.Lexicon;

/**
 * Station service that owns the USB device entry and the default auto-disconnect settings, and can
 * push those settings to every device extension in the station.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "usbDevice",
                type = "BNe2UsbDevice",
                defaultValue = "new BNe2UsbDevice()"),
        @NiagaraProperty(
                name = "isProtected",
                type = "boolean",
                defaultValue = "true",
                flags = 4
        ),
        @NiagaraProperty(
                name = "autoDisconnectSettings",
                type = "BAutoDisconnectSettings",
                defaultValue = "new BAutoDisconnectSettings()",
                flags = 4
        )
})
@NiagaraActions({
        // applyAutoDisconnectSettings takes a settings object; its dialog is pre-filled from the
        // service's current settings, see getActionParameterDefault.
        @NiagaraAction(
                name = "getNe2DeviceExtParents",
                returnType = "BOrdList",
                flags = 4
        ),
        @NiagaraAction(
                name = "applyAutoDisconnectSettings",
                parameterType = "BAutoDisconnectSettings",
                defaultValue = "new BAutoDisconnectSettings()",
                flags = 20
        )
})
public class BNe2LinkService
        extends BAbstractService
        implements IAutoInstallableService  {
    /*+ ------------------------------------------------------------ BEGIN BAJA AUTO GENERATED CODE ------------------------------------------------------------ +*/
/*@ $com.prirara.nE2Link.services.BNe2LinkService(221871506)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "usbDevice"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the `usbDevice` property.
     */
    public static final Property usbDevice = newProperty(0, new BNe2UsbDevice(), null);

    /**
     * Get the `usbDevice` property.
     */
    public BNe2UsbDevice getUsbDevice() {
        return (BNe2UsbDevice) get(usbDevice);
    }

    /**
     * Set the `usbDevice` property.
     */
    public void setUsbDevice(BNe2UsbDevice v) {
        set(usbDevice, v, null);
    }

//endregion Property "usbDevice"

////////////////////////////////////////////////////////////////
// Property "isProtected"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the `isProtected` property.
     */
    public static final Property isProtected = newProperty(4, true, null);

    /**
     * Get the `isProtected` property.
     */
    public boolean getIsProtected() {
        return getBoolean(isProtected);
    }

    /**
     * Set the `isProtected` property.
     */
    public void setIsProtected(boolean v) {
        setBoolean(isProtected, v, null);
    }

//endregion Property "isProtected"

////////////////////////////////////////////////////////////////
// Property "autoDisconnectSettings"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the `autoDisconnectSettings` property.
     */
    public static final Property autoDisconnectSettings = newProperty(4, new BAutoDisconnectSettings(), null);

    /**
     * Get the `autoDisconnectSettings` property.
     */
    public BAutoDisconnectSettings getAutoDisconnectSettings() {
        return (BAutoDisconnectSettings) get(autoDisconnectSettings);
    }

    /**
     * Set the `autoDisconnectSettings` property.
     */
    public void setAutoDisconnectSettings(BAutoDisconnectSettings v) {
        set(autoDisconnectSettings, v, null);
    }

//endregion Property "autoDisconnectSettings"

////////////////////////////////////////////////////////////////
// Action "getNe2DeviceExtParents"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the `getNe2DeviceExtParents` action.
     */
    public static final Action getNe2DeviceExtParents = newAction(4, null);

    /**
     * Invoke the `getNe2DeviceExtParents` action.
     */
    public BOrdList getNe2DeviceExtParents() {
        return (BOrdList) invoke(getNe2DeviceExtParents, null, null);
    }

//endregion Action "getNe2DeviceExtParents"

////////////////////////////////////////////////////////////////
// Action "applyAutoDisconnectSettings"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the `applyAutoDisconnectSettings` action.
     */
    public static final Action applyAutoDisconnectSettings = newAction(20, new BAutoDisconnectSettings(), null);

    /**
     * Invoke the `applyAutoDisconnectSettings` action.
     */
    public void applyAutoDisconnectSettings(BAutoDisconnectSettings parameter) {
        invoke(applyAutoDisconnectSettings, parameter, null);
    }

//endregion Action "applyAutoDisconnectSettings"

//region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNe2LinkService.class);

//endregion Type

/*- ------------------------------------------------------------ END BAJA AUTO GENERATED CODE ------------------------------------------------------------ -*/

    //region Fields

    /**
     * The types of services implemented by this Service.
     */
    private static Type[] SERVICE_TYPES = new Type[]{BNe2LinkService.TYPE};
    /**
     * Language Dictionary.
     */
    protected static final Lexicon LEX = Lexicon.make(BNe2LinkService.class);

    //endregion Fields

    //region Service

    /**
     * Returns the types of services this Service implements.
     */
    public Type[] getServiceTypes() {
        return SERVICE_TYPES;
    }

    //endregion Service

    //region BValue Methods

    /**
     * Get the default value for an action parameter.
     * For applyAutoDisconnectSettings this is the service's
     * current auto-disconnect settings.
     */
    @Override
    public BValue getActionParameterDefault(Action action) {
        // Returning the live settings makes the action dialog start from the values now in force
        // rather than the built-in defaults.
        if (action.equals(applyAutoDisconnectSettings)) {
            // Outside the station, the proxy is leased first so its settings are loaded before
            // they are handed out as the default.
            if (!Sys.isStation()) {
                this.lease(1);
            }
            return this.getAutoDisconnectSettings();
        } else {
            return super.getActionParameterDefault(action);
        }
    }

    //endregion BValue Methods

    //region BObject Methods

    /**
     * Return the localized name for property slots
     * using the service's language dictionary.
     */
    @Override
    public String getDisplayName(Slot slot, Context cx) {
        String displayName = super.getDisplayName(slot, cx);

        // Only the USB device slot has a lexicon name; the second argument keeps the framework
        // name when the key is absent.
        if (slot.equals(usbDevice)) {
            displayName = LEX.get("Ne2LinkService.usbDevice.displayName", displayName);
        }

        return displayName;
    }

    //endregion BObject Methods

    //region BComponent Methods

    /**
     * Only allow one instance of this service to
     * be installed in a host's Services container.
     */
    @Override
    public boolean isParentLegal(BComponent parent) {
        // Any running instance of this type makes every parent illegal, so a second copy cannot be
        // added; with none running, only a service container is accepted.
        try {
            Sys.getServices(TYPE);
            return false;
        } catch (ServiceNotFoundException e) {
            return parent.getType().is(BServiceContainer.TYPE);
        }
    }

    // Read-only follows isProtected, which defaults to true, so the service is locked until that
    // flag is cleared.
    @Override
    public boolean isComponentReadonly() {
        return this.getIsProtected();
    }

    //endregion BComponent Methods

    //region Action Methods

    public BOrdList doGetNe2DeviceExtParents(Context cx) {
        BOrdList result;
        BITable<BComponent> queryResult;
        TableCursor<BComponent> crsr;
        ArrayList<BOrd> componentOrds = new ArrayList<>();
        // Finds every component that directly holds a device extension; the result lists those
        // parents, not the extensions themselves. An empty station gives an empty list.
        BOrd bqlQuery = BOrd.make(String.format("bql: select from %s where nE2Link:Bql.hasChildOfType(%s)", BComponent.TYPE.getTypeSpec().toString(), BNe2DeviceExt.TYPE.getTypeSpec().toString()));
        queryResult = (BITable) bqlQuery.get(Sys.getStation());
        crsr = queryResult.cursor();

        while(crsr.next()) {
            BComponent component = (BComponent) crsr.get();
            componentOrds.add(component.getOrdInSpace());
        }
        result = BOrdList.make(componentOrds.toArray(new BOrd[0]));
        return result;
    }

    // Each extension gets its own copy, because one component value cannot be parented in several
    // places at once; the service keeps a further copy.
    public void doApplyAutoDisconnectSettings(BAutoDisconnectSettings autoDisconnectSettings, Context cx) {

        BITable<BComponent> queryResult;
        TableCursor<BComponent> crsr;
        BOrd bqlQuery = BOrd.make(String.format("bql: select from %s where nE2Link:Bql.hasChildOfType(%s)", BComponent.TYPE.getTypeSpec().toString(), BNe2DeviceExt.TYPE.getTypeSpec().toString()));
        queryResult = (BITable) bqlQuery.get(Sys.getStation());
        crsr = queryResult.cursor();

        while(crsr.next()) {
            BComponent component = (BComponent) crsr.get();
            BNe2DeviceExt[] ne2DeviceExts = (BNe2DeviceExt[]) component.getChildren(BNe2DeviceExt.class);
            for (BNe2DeviceExt ne2DeviceExt : ne2DeviceExts) {
                try {
                    // The space is synchronised before each write so the extension is current; a
                    // failed sync is ignored and the setting is still written.
                    component.getComponentSpace().sync();
                } catch (Exception e) { }
                ne2DeviceExt.setAutoDisconnectSettings((BAutoDisconnectSettings) autoDisconnectSettings.newCopy());
            }
        }
        // The service's own copy is stored last, after all extensions, and a failure here is
        // ignored so the action still completes.
        try {
            setAutoDisconnectSettings((BAutoDisconnectSettings) autoDisconnectSettings.newCopy());
        } catch (Exception e) { }
    }

    //endregion Action Methods

    /**
     * Get the icon for this service.
     */
    public BIcon getIcon() {
        return icon;
    }
    private static final BIcon icon = BIcon.make("module://nE2Link/rc/icons/x16/nE2LinkService.svg");
}
