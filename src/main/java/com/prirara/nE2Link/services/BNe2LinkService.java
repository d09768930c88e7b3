/*
 * Station service for the nE2Link module. It holds the USB device settings, a protection flag that
 * makes it read-only, and auto-disconnect settings. Each public action wrapper calls invoke, which
 * runs the matching do* method on the station. The do* methods find components carrying a
 * BNe2DeviceExt child by a BQL query, push copied auto-disconnect settings to them, submit backup
 * or restore jobs to the BJobService, or list backup files. On start it copies bundled module
 * files into the station home. isParentLegal allows it only under a service container, and only
 * when no instance is registered yet.
 */
package com.prirara.nE2Link.services;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.backup.BNanoBackupJob;
import com.prirara.nE2Link.jobs.backup.BNanoBackupParam;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreJob;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreParam;
import com.prirara.nE2Link.utils.BListOfBackupFiles;
import com.prirara.nE2Link.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.job.BJobService;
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
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BServiceContainer;
import javax.baja.util.Lexicon;

// application service to manage connected devices
@NiagaraType
@NiagaraActions(
        {

                //returns the ords of all components under the station that have a BNe2DeviceExt child
                @NiagaraAction(
                        name = "getNe2DeviceExtParents",
                        returnType = "BOrdList",
                        flags = 4
                ),
                // applies the auto-disconnect settings to every BNe2DeviceExt and to this service
                @NiagaraAction(
                        name = "applyAutoDisconnectSettings",
                        parameterType = "BAutoDisconnectSettings",
                        defaultValue = "new BAutoDisconnectSettings()",
                        flags = 20
                ),
                // submits a backup job to the BJobService
                @NiagaraAction(
                        name = "submitBackupJob",
                        parameterType = "BNanoBackupParam",
                        defaultValue = "new BNanoBackupParam()",
                        returnType = "BOrd",
                        flags = 4
                ),
                // submits a restore job to the BJobService
                @NiagaraAction(
                        name = "submitRestoreJob",
                        parameterType = "BNanoRestoreParam",
                        defaultValue = "new BNanoRestoreParam()",
                        returnType = "BOrd",
                        flags = 4
                ),
                @NiagaraAction(
                        name = "getBackups",
                        returnType = "BString",
                        flags = 4
                ),
        }

)
//General settings for Ne2Link module
@NiagaraProperties({
        @NiagaraProperty(
                name = "usbDevice",
                type = "BNe2UsbDevice",
                defaultValue = "new BNe2UsbDevice()"
        ),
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
public class BNe2LinkService extends BAbstractService implements IAutoInstallableService {

    public static final Property usbDevice = newProperty(0, new BNe2UsbDevice(), null);

    public BNe2UsbDevice getUsbDevice() {
        return (BNe2UsbDevice) this.get(usbDevice);
    }

    public void setUsbDevice(BNe2UsbDevice usbDevice) {
        this.set(BNe2LinkService.usbDevice, usbDevice, null);
    }

    // While true, isComponentReadonly reports the service as read-only.
    public static final Property isProtected = newProperty(4, true, null);

    public boolean getIsProtected() {
        return this.getBoolean(isProtected);
    }

    public void setIsProtected(boolean isProtected) {
        this.setBoolean(BNe2LinkService.isProtected, isProtected, null);
    }

    public static final Property autoDisconnectSettings = newProperty(4, new BAutoDisconnectSettings(), null);

    public BAutoDisconnectSettings getAutoDisconnectSettings() {
        return (BAutoDisconnectSettings) this.get(autoDisconnectSettings);
    }

    public void setAutoDisconnectSettings(BAutoDisconnectSettings autoDisconnectSettings) {
        this.set(BNe2LinkService.autoDisconnectSettings, autoDisconnectSettings, null);
    }

    // Runs doGetNe2DeviceExtParents through action dispatch, so it also works from a client proxy.
    public BOrdList getNe2DeviceExtParents() {
        return (BOrdList) this.invoke(getNe2DeviceExtParents, null, null);
    }

    public static final Action getNe2DeviceExtParents = newAction(4, null);

    // Dispatches to doApplyAutoDisconnectSettings with the given settings.
    public void applyAutoDisconnectSettings(BAutoDisconnectSettings p) {
        this.invoke(applyAutoDisconnectSettings, p, null);
    }

    public static final Action applyAutoDisconnectSettings = newAction(20, new BAutoDisconnectSettings(), null);

    // Dispatches to doSubmitBackupJob; the returned ord addresses the submitted job.
    public BOrd submitBackupJob(BNanoBackupParam p) {
        return (BOrd) this.invoke(submitBackupJob, p, null);
    }

    public static final Action submitBackupJob = newAction(4, new BNanoBackupParam(), null);

    // Dispatches to doSubmitRestoreJob; the returned ord addresses the submitted job.
    public BOrd submitRestoreJob(BNanoRestoreParam p) {
        return (BOrd) this.invoke(submitRestoreJob, p, null);
    }

    public static final Action submitRestoreJob = newAction(4, new BNanoRestoreParam(), null);

    // Dispatches to doGetBackups, which returns the backup list encoded as a string.
    public BString getBackups() {
        return (BString) this.invoke(getBackups, null, null);
    }

    public static final Action getBackups = newAction(4, null);

    // Runs on every service start, so the default files are copied each time the station starts.
    public void started() throws Exception {
        createDefaultFiles();
    }

    // Custom points and labels go to <stationHome>/nE2Link. OS, libraries and backups go to its
    // nanoEdgeEngine subfolder. Generic views go to nE2Link with the last flag set to true, unlike
    // the other calls.
    private static void createDefaultFiles() {
        File sharedStationHome = Sys.getStationHome();

        File nanoSharedDir = new File(sharedStationHome, "nE2Link");
        FileUtil.copyOrdTargetToFile(FileUtil.CUSTOM_POINTS_MODULE_ORD, nanoSharedDir, true, false);
        FileUtil.copyOrdTargetToFile(FileUtil.LABELS_MODULE_ORD, nanoSharedDir, true, false);

        File nanoEdgeEngineSharedDir = new File(nanoSharedDir, "nanoEdgeEngine");
        FileUtil.copyOrdTargetToFile(FileUtil.OS_MODULE_ORD, nanoEdgeEngineSharedDir, true, false);
        FileUtil.copyOrdTargetToFile(FileUtil.LIBRARIES_MODULE_ORD, nanoEdgeEngineSharedDir, true, false);
        FileUtil.copyOrdTargetToFile(FileUtil.BACKUPS_MODULE_ORD, nanoEdgeEngineSharedDir, true, false);
        FileUtil.copyOrdTargetToFile(FileUtil.GENERIC_VIEWS_MODULE_ORD, nanoSharedDir, true, true);
    }

    @Override
    public String getDisplayName(Slot slot, Context cx) {
        String displayName = super.getDisplayName(slot, cx);
        // Only the usbDevice slot is renamed from the lexicon, and the default name is kept when
        // the key is missing.
        if (slot.equals(usbDevice)) {
            displayName = LEX.get("Ne2LinkService.usbDevice.displayName", displayName);
        }
        return displayName;
    }

    @Override
    public BValue getActionParameterDefault(Action action) {
        // The action dialog is pre-filled with the current settings. Off the station the component
        // is leased first, so the value read is current.
        if (action.equals(applyAutoDisconnectSettings)) {
            if (!Sys.isStation()) {
                lease(1);
            }
            return this.getAutoDisconnectSettings();
        }
        return super.getActionParameterDefault(action);
    }


    public Type[] getServiceTypes() {
        return SERVICE_TYPES;
    }

    public boolean isParentLegal(BComponent parent) {
        try {
            // A registered instance already present makes any parent illegal. When the lookup
            // throws ServiceNotFoundException, none is treated as registered and only the parent
            // type is checked.
            if (Sys.getServices(BNe2LinkService.TYPE).length > 0) return false;
            return parent.getType().is(BServiceContainer.TYPE);
        } catch (ServiceNotFoundException e) {
            return parent.getType().is(BServiceContainer.TYPE);
        }
    }

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNe2LinkService.class);
    private static Type[] SERVICE_TYPES = new Type[]{BNe2LinkService.TYPE};
    protected static final Lexicon LEX = Lexicon.make(BNe2LinkService.class);

    //safety from deletion
    public boolean isComponentReadonly() {
        return getIsProtected();
    }


    private static final BIcon icon = BIcon.make("module://nE2Link/rc/icons/x16/nE2LinkService.svg");

    public BIcon getIcon() {
        return icon;
    }


    //Services routines


    public BOrdList doGetNe2DeviceExtParents(Context cx) {

        // The query selects every component that has a BNe2DeviceExt child, using the module's
        // Bql.hasChildOfType function, and runs against the station. An empty result yields an
        // empty BOrdList.
        BOrd bqlQuery = BOrd.make(String.format("bql: select from %s where nE2Link:Bql.hasChildOfType(%s)",
                BComponent.TYPE.getTypeSpec().toString(),
                BNe2DeviceExt.TYPE.getTypeSpec().toString())
        );
        BITable<BComponent> queryResult = (BITable<BComponent>) bqlQuery.get(Sys.getStation());
        TableCursor<BComponent> crsr = queryResult.cursor();

        ArrayList<BOrd> componentOrds = new ArrayList<BOrd>();
        while (crsr.next()) {
            BComponent component = (BComponent) crsr.get();
            componentOrds.add(component.getOrdInSpace());
        }
        return BOrdList.make(componentOrds.toArray(new BOrd[0]));
    }


    // Each matching component can hold several extensions, and each one gets its own copy of the
    // settings from newCopy, because a Niagara value can have only one parent. Failures of sync
    // and of the final self-update are ignored.
    public void doApplyAutoDisconnectSettings(BAutoDisconnectSettings autoDisconnectSettings, Context cx) {
        BOrd bqlQuery = BOrd.make(String.format("bql: select from %s where nE2Link:Bql.hasChildOfType(%s)",
                BComponent.TYPE.getTypeSpec().toString(),
                BNe2DeviceExt.TYPE.getTypeSpec().toString())
        );
        BITable<BComponent> queryResult = (BITable<BComponent>) bqlQuery.get(Sys.getStation());
        TableCursor<BComponent> crsr = queryResult.cursor();
        while (crsr.next()) {
            BComponent component = (BComponent) crsr.get();
            BNe2DeviceExt[] ne2DeviceExts = component.getChildren(BNe2DeviceExt.class);
            for (BNe2DeviceExt ne2DeviceExt : ne2DeviceExts) {
                try {
                    // Syncs the component space before each write; any failure is ignored and the
                    // write still happens.
                    component.getComponentSpace().sync();
                } catch (Exception ignored) {}
                ne2DeviceExt.setAutoDisconnectSettings((BAutoDisconnectSettings) autoDisconnectSettings.newCopy());
            }
        }
        try {
            // The service keeps its own copy as well, so getActionParameterDefault offers these
            // settings the next time the action runs.
            this.setAutoDisconnectSettings((BAutoDisconnectSettings) autoDisconnectSettings.newCopy());
        } catch (Exception ignored) {}
    }

    public BOrd doSubmitBackupJob(BNanoBackupParam backupParam, Context context) {
        // Returns null when the lookup yields no job service; otherwise it returns the ord that
        // submit gives for the new job.
        BJobService jobService = (BJobService) Sys.getService(BJobService.TYPE);
        if (jobService == null) return null;
        BNanoBackupJob job = new BNanoBackupJob(backupParam);
        return jobService.submit(job, context);
    }

    public BOrd doSubmitRestoreJob(BNanoRestoreParam restoreParam, Context context) {
        // Same lookup and null return as doSubmitBackupJob, but with a restore job.
        BJobService jobService = (BJobService) Sys.getService(BJobService.TYPE);
        if (jobService == null) return null;
        BNanoRestoreJob job = new BNanoRestoreJob(restoreParam);
        return jobService.submit(job, context);
    }

    public BString doGetBackups() {
        // Lists the backups found in the "nE2 Device" folder and returns the list encoded as a
        // single BString.
        BListOfBackupFiles list = FileUtil.getBackupsFromFolder("nE2 Device");
        return BString.make(list.encodeToString().toString());
    }

}
