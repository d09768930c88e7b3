/*
 * Carries a restore request (device ords, backup name, IP-settings flag) and resolves it
 * station-side into BNe2DeviceExt objects. The convenience constructor stores each component's
 * handle ord, so the request can be kept as plain property values. getDevicesToRestore
 * batch-resolves those ords once and caches the components; getNe2DeviceExtsToRestore builds on
 * that cache, takes each component's first BNe2DeviceExt child, caches that array too, and filters
 * it by live connection status on every call.
 */
package com.prirara.nE2Link.jobs.restore;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.BConnectionStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "ordsForRestore",
                type = "BOrdList",
                defaultValue = "BOrdList.NULL"
        ),
        @NiagaraProperty(
                name = "BackupName",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "ipSettings",
                type = "boolean",
                defaultValue = "false"
        )
})

public class BNanoRestoreParam extends BComponent {
    // Handle ords of the device components to restore; NULL until set.
    public static final Property ordsForRestore = newProperty(0, BOrdList.NULL, null);
    public BOrdList getOrdsForRestore() { return (BOrdList)get(ordsForRestore); }
    public void setOrdsForRestore(BOrdList v) { set(ordsForRestore, v, null); }

    public static final Property BackupName = newProperty(0, "", null);
    public String getBackupName() {
        return getString(BackupName);
    }
    public void setBackupName(String v) { setString(BackupName, v, null); }

    public static final Property ipSettings = newProperty(0, false, null);
    public boolean getIpSettings() { return getBoolean(ipSettings); }
    public void setIpSettings(boolean v) { setBoolean(ipSettings, v, null); }

    @Override
    public Type getType() {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BNanoRestoreParam.class);

    // Filled on first resolve and reused afterwards, so later changes to ordsForRestore are not
    // picked up by the same instance.
    protected BComponent[]  componentsForRestore;
    protected BNe2DeviceExt[] ne2DeviceExtsForRestore;

    public BNanoRestoreParam() {

    }

    // Each component contributes its handle ord in array order; an empty array gives an empty ord
    // list.
    public BNanoRestoreParam(BComponent[] devicesToRestore, String backupName, boolean ipSettings) {
        List<BOrd> ordListForRestore = new ArrayList<BOrd>();
        for (BComponent deviceToRestore : devicesToRestore) {
            ordListForRestore.add(deviceToRestore.getHandleOrd());
        }
        BOrd[] deviceOrdsForRestore = ordListForRestore.toArray(new BOrd[0]);
        this.setOrdsForRestore(BOrdList.make(deviceOrdsForRestore));
        this.setBackupName(backupName);
        this.setIpSettings(ipSettings);
    }

    /**
     * @return array of Nanos for restore
     */
    public BComponent[] getDevicesToRestore() {
        // Ord resolution needs the running station, so any other context gets an
        // IllegalStateException.
        if(!Sys.isStation()) {
            throw new IllegalStateException("This method can only be called station-side");
        }
        if(componentsForRestore == null) {
            // All ords are resolved in one batch against the station.
            BatchResolve br = new BatchResolve(this.getOrdsForRestore().toArray());
            componentsForRestore = br.resolve(Sys.getStation()).getTargetComponents();
        }
        return componentsForRestore;
    }

    public BNe2DeviceExt[] getNe2DeviceExtsToRestore(ExtFilter filter) {
        if(!Sys.isStation()) {
            throw new IllegalStateException("This method can only be called station-side");
        }
        if(ne2DeviceExtsForRestore == null) {
            BComponent[] components = getDevicesToRestore();

            // Each component must have at least one BNe2DeviceExt child; the first is used, and a
            // component without one makes [0] throw.
            ne2DeviceExtsForRestore =  Arrays
                        .stream(components)
                        .map(component -> component.getChildren(BNe2DeviceExt.class)[0])
                        .toArray(BNe2DeviceExt[]::new);
        }

        // A null filter behaves like ALL and returns the cached array itself.
        if(filter == null) {
            return ne2DeviceExtsForRestore;
        }

        switch (filter) {
            case ALL:
                return ne2DeviceExtsForRestore;
            case ONLY_CONNECTED:
                // Status is read at call time, so the connected and disconnected lists from one
                // moment together contain every cached extension exactly once.
                return Arrays
                        .stream(ne2DeviceExtsForRestore)
                        .filter(nE2DeviceExt -> nE2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected))
                        .toArray(BNe2DeviceExt[]::new);
            case ONLY_DISCONNECTED:
                return Arrays
                        .stream(ne2DeviceExtsForRestore)
                        .filter(nE2DeviceExt -> !nE2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected))
                        .toArray(BNe2DeviceExt[]::new);
            default:
                return ne2DeviceExtsForRestore;
        }
    }

    /**
     * Filter for nE2DeviceExt
     */
    enum ExtFilter {
        /**
         * Selects which cached extensions getNe2DeviceExtsToRestore returns, by their
         * communication status.
         */
        ALL,
        ONLY_CONNECTED,
        ONLY_DISCONNECTED
    }
}
// end BNanoRestoreParam class
