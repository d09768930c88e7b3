/*
 * Holds a backup request as an auto-download flag plus a list of ords, built from the handle ords
 * of the given components. Station-side, those ords are resolved back to components on first use,
 * and each component's first BNe2DeviceExt child is then picked out. Both lookups are cached in
 * fields and reused on later calls, so changing the ord list afterwards does not refresh them.
 * Extension results can be narrowed by connection status through ExtFilter.
 */
package com.prirara.nE2Link.jobs.backup;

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
                name = "autoDownload",
                type = "boolean",
                defaultValue = "true"
        ),
        @NiagaraProperty(
                name = "ordsForBackup",
                type = "BOrdList",
                defaultValue = "BOrdList.NULL"
        )
})
public class BNanoBackupParam extends BComponent {

    //region Properties

    public static final Property autoDownload = newProperty(0, true, null);

    //@formatter:off
    public boolean getAutoDownload() { return getBoolean(autoDownload); }
    public void setAutoDownload(boolean v) { setBoolean(autoDownload, v, null); }
    //@formatter:on


    /*
     * OrdList of the components for which to be done the backup
     *
     * */
    public static final Property ordsForBackup = newProperty(0, BOrdList.NULL, null);

    //@formatter:off
    public BOrdList getOrdsForBackup() { return (BOrdList) get(ordsForBackup); }
    public void setOrdsForBackup(BOrdList v) { set(ordsForBackup, v, null); }
    //@formatter:on


    //endregion Properties

    //region Type


    @Override
    //@formatter:off
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoBackupParam.class);
    //@formatter:on

    //endregion Type

    protected BComponent[] componentsForBackup;
    // Caches the extension found for each resolved component, kept in the same order as the
    // components, before any filter is applied.
    protected BNe2DeviceExt[] ne2DeviceExtsForBackup;

    public BNanoBackupParam() {
        /* do nothing */
    }

    // Delegates with autoDownload set to true.
    public BNanoBackupParam(BComponent[] devicesToBackup) {
        this(devicesToBackup, true);
    }

    public BNanoBackupParam(BComponent[] devicesToBackup, boolean autoDownload) {
        this.setAutoDownload(autoDownload);

        List<BOrd> ordListForBackup = new ArrayList<>();
        // Handle ords keep identifying a component after it is renamed or moved. An empty input
        // array gives an empty ord list.
        for (BComponent deviceToBackup : devicesToBackup)
            ordListForBackup.add(deviceToBackup.getHandleOrd());
        BOrd[] deviceOrdsForBackup = ordListForBackup.toArray(new BOrd[0]);

        this.setOrdsForBackup(BOrdList.make(deviceOrdsForBackup));
    }

    public BComponent[] getDevicesToBackup() {
        if (!Sys.isStation()) {
            throw new IllegalStateException("This method can only be called station-side");
        }
        // The first call resolves all ords in one batch. Later calls return the cached array even
        // if ordsForBackup has changed since.
        if (componentsForBackup == null) {
            BatchResolve br = new BatchResolve(getOrdsForBackup().toArray());
            componentsForBackup = br.resolve(Sys.getStation()).getTargetComponents();
        }
        return componentsForBackup;
    }

    public BNe2DeviceExt[] getNe2DeviceExtsToBackup(ExtFilter filter) {
        if (!Sys.isStation()) {
            throw new IllegalStateException("This method can only be called station-side");
        }
        // lazy init
        if (ne2DeviceExtsForBackup == null) {
            BComponent[] components = getDevicesToBackup();

            // Takes index 0 of each component's BNe2DeviceExt children. A component with no such
            // child makes this throw, and the cache then stays null.
            ne2DeviceExtsForBackup = Arrays.stream(components)
                    .map(component -> component.getChildren(BNe2DeviceExt.class)[0])
                    .toArray(BNe2DeviceExt[]::new);
        }

        // A null filter behaves like ALL and returns the cached array itself rather than a copy.
        if (filter == null) {
            return ne2DeviceExtsForBackup;
        }

        return switch (filter) {
            case ALL -> ne2DeviceExtsForBackup;
            // Status is read at call time, so repeated calls can differ. Each call returns a new
            // array.
            case ONLY_CONNECTED -> Arrays.stream(ne2DeviceExtsForBackup)
                    .filter(nE2DeviceExt -> nE2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected))
                    .toArray(BNe2DeviceExt[]::new);
            // Keeps every extension whose status is anything other than connected, not only
            // disconnected ones.
            case ONLY_DISCONNECTED -> Arrays.stream(ne2DeviceExtsForBackup)
                    .filter(nE2DeviceExt -> !nE2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected))
                    .toArray(BNe2DeviceExt[]::new);
            default -> ne2DeviceExtsForBackup;
        };
    }


    // Package-private, so only callers in this package can pass a filter.
    enum ExtFilter {
        ALL,
        ONLY_CONNECTED,
        ONLY_DISCONNECTED,
    }
}
