package com.prirara.nE2Link.services;

import com.prirara.nE2Link.BNe2DeviceExt;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Node standing for the USB connection; it always holds exactly one device extension that cannot
 * be removed.
 */
@NiagaraType
@NiagaraProperty(
        name = "usbDeviceExt",
        type = "BNe2DeviceExt",
        defaultValue = "new BNe2DeviceExt()",
        flags = 1
)
public class BNe2UsbDevice
        extends BComponent {

    /*+ ------------------------------------------------------------ BEGIN BAJA AUTO GENERATED CODE ------------------------------------------------------------ +*/
/*@ $com.prirara.nE2Link.services.BNe2UsbDevice(4017231839)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "usbDeviceExt"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the `usbDeviceExt` property.
     */
    public static final Property usbDeviceExt = newProperty(1, new BNe2DeviceExt(), null);

    /**
     * Get the `usbDeviceExt` property.
     */
    public BNe2DeviceExt getUsbDeviceExt() {
        return (BNe2DeviceExt) get(usbDeviceExt);
    }

    /**
     * Set the `usbDeviceExt` property.
     */
    public void setUsbDeviceExt(BNe2DeviceExt v) {
        set(usbDeviceExt, v, null);
    }

//endregion Property "usbDeviceExt"

//region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNe2UsbDevice.class);

//endregion Type

/*- ------------------------------------------------------------ END BAJA AUTO GENERATED CODE ------------------------------------------------------------ -*/

    //region BObject Methods

    @Override
    public void checkRemove(Property property, Context context) {
        // Removing the extension slot is refused with a localized error keyed DELETE_FORBIDDEN
        // from this module; other slots may still be removed.
        if (property.equals(usbDeviceExt)) {
            throw new LocalizableRuntimeException(TYPE.getModule().getModuleName(), "DELETE_FORBIDDEN");
        }
    }

    //endregion BObject Methods

    //region BComponent Methods

    @Override
    public boolean isComponentReadonly() {
        // Always read-only, whatever the owning service's protection flag says.
        return true;
    }

    /**
     * Shown in the navigation tree so the extension can be reached from it.
     */
    @Override
    public boolean isNavChild() {
        return true;
    }

    //endregion BComponent Methods

    /**
     * Get the icon for the USB device.
     */
    public BIcon getIcon() {
        return icon;
    }
    private static final BIcon icon = BIcon.make("module://nE2Link/rc/icons/x16/USBconnection.svg");
}
