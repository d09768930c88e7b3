package com.prirara.nE2Link;

import com.prirara.nE2Link.notifications.BRefreshNotification;
import com.prirara.nE2Link.notifications.BRefreshTargets;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.prirara.nE2Link.utils.BSoftwareManager;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Config holding the device endpoint address and port plus a read-only connection status; changes
 * are pushed to the software manager of the enclosing nE2 device extension.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "ipAddress", type = "String", defaultValue = "\"192.168.1.123\"", flags = 0x0),
        @NiagaraProperty(name = "port", type = "int", defaultValue = "88", flags = 0x0),
        @NiagaraProperty(name = "status", type = "BConnectionStatus", defaultValue = "BConnectionStatus.DEFAULT", flags = 0x3)
})
public class BNanoConfigComms extends BConfig
{

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $nE2Link.BNanoConfigComms(1301675992)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "ipAddress"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code ipAddress} property.
     * @see #getIpAddress
     * @see #setIpAddress
     */
    public static final Property ipAddress = newProperty(0, "192.168.1.123", null);

    /**
     *
     * Get the {@code ipAddress} property.
     * @see #ipAddress
     */
    public String getIpAddress() { return getString(ipAddress); }

    /**
     *
     * Set the {@code ipAddress} property.
     * @see #ipAddress
     */
    public void setIpAddress(String v) { setString(ipAddress, v, null); }

////////////////////////////////////////////////////////////////
// Property "port"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code port} property.
     * @see #getPort
     * @see #setPort
     */
    public static final Property port = newProperty(0, 88, null);

    /**
     *
     * Get the {@code port} property.
     * @see #port
     */
    public int getPort() { return getInt(port); }

    /**
     *
     * Set the {@code port} property.
     * @see #port
     */
    public void setPort(int v) { setInt(port, v, null); }

////////////////////////////////////////////////////////////////
// Property "status"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code status} property.
     * @see #getStatus
     * @see #setStatus
     */
    public static final Property status = newProperty(3, BConnectionStatus.DEFAULT, null);

    /**
     *
     * Get the {@code status} property.
     * @see #status
     */
    public BConnectionStatus getStatus() { return (BConnectionStatus)get(status); }

    /**
     *
     * Set the {@code status} property.
     * @see #status
     */
    public void setStatus(BConnectionStatus v) { set(status, v, null); }

//endregion

//region Type

    @Override
    public Type getType() { return TYPE; }
    // Slot flags 0x3 on status mark it read-only and transient, so it is set by code and not
    // persisted with the station.
    public static final Type TYPE = Sys.loadType(BNanoConfigComms.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


    //region Constants and Fields

    /**
     * Fixed IP address used for a USB connection to the device.
     */
    public static String USB_FIXED_IP = "169.254.1.123";

    //endregion

    //region Life Cycle

    @Override
    public void started() throws Exception
    {
        // The base start runs first so the component is fully started before the software manager
        // is seeded with the current address and port.
        super.started();
        // Throws if no BNe2DeviceExt ancestor exists, because the lookup returns null in that
        // case.
        BSoftwareManager softwareManager = getNe2DeviceExt().getSoftwareManager();
        softwareManager.setIpAddress(getIpAddress());
        softwareManager.setIFnetPort(getPort());
    }

    @Override
    public void changed(Property property, Context context)
    {
        // Property changes fired while loading or before start are ignored; started() pushes the
        // values once running.
        if (!isRunning())
        {
            return;
        }

        // Each branch handles one property; only one can match, but the refresh below always fires
        // for any change while running.
        BSoftwareManager softwareManager = getNe2DeviceExt().getSoftwareManager();
        if (property.equals(ipAddress))
        {
            softwareManager.setIpAddress(getIpAddress());
        }
        if (property.equals(port))
        {
            softwareManager.setIFnetPort(getPort());
        }
        if (property.equals(status))
        {
            BNe2DeviceExt nanoDev = getNe2DeviceExt();
            // The device icon follows the connection status, so it is refreshed before deciding on
            // auto-disconnect.
            nanoDev.setIcon(nanoDev.getConnectionIcon());
            // Status ordinals 0 and 1 start the auto-disconnect timer; any other status cancels
            // it.
            if ((getStatus().getOrdinal() == 0) || (getStatus().getOrdinal() == 1))
            {
                nanoDev.doStartAutoDisconnect(context);
            }
            else
            {
                nanoDev.doCancelAutoDisconnect(context);
            }
        }
        // The tree node of the device is refreshed after every property change so views pick up
        // the new address, port or status.
        BRefreshNotification treeNodeRefresh = BRefreshNotification.make(BRefreshTargets.make(22), getNe2DeviceExt(),
                "from [" + BNanoConfigComms.class.getSimpleName() + ".changed]");
        treeNodeRefresh.raise(context);
        super.changed(property, context);
    }

    //endregion

    //region Read Operations

    public String getAddress()
    {
        return getIpAddress() + ":" + getPort();
    }

    //endregion

    //region Reading Components

    private BNe2DeviceExt getNe2DeviceExt()
    {
        // The ancestor is found once and cached; a null result is not cached, so the walk is
        // repeated until one is found.
        if (ne2DeviceExt == null)
        {
            BComplex parent = this.getParent();
            while (parent != null)
            {
                if (parent instanceof BNe2DeviceExt)
                {
                    ne2DeviceExt = (BNe2DeviceExt)parent;
                    break;
                }
                parent = parent.getParent();
            }

        }
        return ne2DeviceExt;
    }
    // Package-visible cache for the enclosing device extension; it is not reset if this component
    // is moved.
    BNe2DeviceExt ne2DeviceExt = null;
    //endregion

}
