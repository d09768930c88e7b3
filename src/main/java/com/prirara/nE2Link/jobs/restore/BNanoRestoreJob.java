/*
 * Restores a named backup onto every device extension resolved from the config, running one
 * RestoreTask per device on a pool of five threads. run() first marks each device Idle in the
 * status property named by getStatusPropName(), then submits tasks for initially connected devices
 * ahead of disconnected ones and polls their futures every five seconds for a bounded number of
 * rounds. Each task connects through waitUntilConnected, which serializes connection attempts on
 * connectionLock, then restores and records a BRestoreStatusEnum on the device. The progress
 * counter is shared by all tasks under progressLock and scaled to 0..100; once polling stops, the
 * pool is torn down and devices that started connected but are no longer connected get
 * reconnected.
 */
package com.prirara.nE2Link.jobs.restore;

import com.prirara.nE2Link.BConnectionDataArg;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.jobs.IStatusJob;
import com.prirara.nE2Link.parser.binary.BConnectionResult;
import com.prirara.nE2Link.utils.BRestoreStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.baja.job.BSimpleJob;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraProperty(
        name = "config",
        type = "BNanoRestoreParam",
        defaultValue = "new BNanoRestoreParam()"
)
@NiagaraAction(
        name = "execute",
        parameterType = "BNanoRestoreParam",
        defaultValue = "new BNanoRestoreParam()",
        flags = 20
)


public class BNanoRestoreJob extends BSimpleJob implements IStatusJob {
    /**
     * Holds the restore parameters: the device ords, the backup name and the IP-settings flag.
     */
    public static final Property config = newProperty(0, new BNanoRestoreParam(), null);
    public BNanoRestoreParam getConfig() { return (BNanoRestoreParam) get(config); }
    public void setConfig(BNanoRestoreParam v) { set(config, v, null); }

    /**
     * Action flags 20 and a default BNanoRestoreParam match the execute declaration in the type
     * annotation.
     */
    public static final Action execute = newAction(20, new BNanoRestoreParam(), null);
    public void execute(BNanoRestoreParam parameter) { invoke(execute, parameter, null); }

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoRestoreJob.class);

    protected static Lexicon LEX = Lexicon.make(BNanoRestoreJob.class);
    protected static String MODULE = LEX.module.getModuleName();

    /**
     * Guards the connection-limit check, the connect call and the final disconnect, so tasks do
     * not interleave them.
     */
    protected final Object connectionLock = new Object();
    /**
     * Guards current and the progress update, which pool threads call concurrently.
     */
    protected final Object progressLock = new Object();

    /**
     * Progress range and running total in abstract steps; run() resets all three before work
     * starts.
     */
    protected int min;
    protected int max;
    protected int current;

    /**
     * Step weights per device phase; max is built from these, so a change here changes the
     * percentage scale.
     */
    protected final int PREPARE_PROGRESS_DELTA = 1;
    protected final int CONNECT_PROGRESS_DELTA = 2;
    protected final int RESTORE_PROGRESS_DELTA = 10;
    protected final int FINALIZE_PROGRESS_DELTA = 3;
    /**
     * Created anew in each run() and shut down in its finally block.
     */
    private ExecutorService executor;

    public BNanoRestoreJob() {}

    public BNanoRestoreJob(BNanoRestoreParam config) { setConfig(config); }

    /**
     * Re-running cancels any running instance, swaps in the new config and submits the job again.
     */
    public void doExecute(BNanoRestoreParam config, Context cx) {
        doCancel(cx);
        setConfig(config);
        doSubmit(cx);
    }
    @Override
    public void run(Context context) throws Exception {
        // An empty device list ends the job before any log entry or progress change.
        BNe2DeviceExt[] allDevices = getConfig().getNe2DeviceExtsToRestore(BNanoRestoreParam.ExtFilter.ALL);

        if(allDevices.length == 0) return;
        log().start(LEX.getText("NanoRestoreJob.start.message", new Object[]{getName(), getSlotPath()}));

        // The split is taken now against current connection status, so it records which devices
        // were connected before the job touched them.
        BNe2DeviceExt[] initiallyConnectedDevices = getConfig().getNe2DeviceExtsToRestore(BNanoRestoreParam.ExtFilter.ONLY_CONNECTED);
        BNe2DeviceExt[] initiallyDisconnectedDevices = getConfig().getNe2DeviceExtsToRestore(BNanoRestoreParam.ExtFilter.ONLY_DISCONNECTED);
        List<BNe2DeviceExt> completedDevices = new ArrayList<>();

        this.min = 0;
        // finalize steps are only counted for devices that were connected at the start
        this.max = allDevices.length * (PREPARE_PROGRESS_DELTA + CONNECT_PROGRESS_DELTA + RESTORE_PROGRESS_DELTA) + initiallyConnectedDevices.length * FINALIZE_PROGRESS_DELTA;
        this.current = 0;
        String backupName = getConfig().getBackupName();
        boolean ipSettings = getConfig().getIpSettings();

        try {
            executor = Executors.newFixedThreadPool(5);

            String statusPropName = getStatusPropName();
            for(int i = 0; i < allDevices.length; i++) {
                BNe2DeviceExt device = allDevices[i];
                // The status slot is added the first time a device is restored and reset to Idle
                // on later runs.
                if(device.getProperty(statusPropName) == null) {
                    device.add(statusPropName, BRestoreStatusEnum.Idle);
                } else {
                    device.set(statusPropName, BRestoreStatusEnum.Idle);
                }
                incrementProgress(PREPARE_PROGRESS_DELTA);
            }

            List<Future<BNe2DeviceExt>> futures = new ArrayList<>();
            for(int i = 0; i < initiallyConnectedDevices.length; i++) {
                BNe2DeviceExt device = initiallyConnectedDevices[i];
                // submit(Runnable, device) makes each future yield its own device on completion,
                // since RestoreTask returns nothing.
                Future<BNe2DeviceExt> future = executor.submit(new RestoreTask(device, backupName, ipSettings, context), device);
                futures.add(future);
            }
            for(int i = 0; i < initiallyDisconnectedDevices.length; i++) {
                BNe2DeviceExt device = initiallyDisconnectedDevices[i];
                Future<BNe2DeviceExt> future = executor.submit(new RestoreTask(device, backupName, ipSettings, context), device);
                futures.add(future);
            }
            // Stops the pool taking new work; tasks already submitted keep running.
            executor.shutdown();

            // The polling budget is fixed once: 50 rounds of 5 s per device, so 3 devices allow up
            // to 150 rounds, about 12.5 minutes.
            int retries = (futures.size() * 50);
            // Polling also ends when the job stops being alive, for example after a cancel.
            while(futures.size() > 0 && isAlive() && retries > 0) {
                Thread.sleep(5000);

                Iterator<Future<BNe2DeviceExt>> iterator = futures.iterator();
                while(iterator.hasNext()) {
                    Future<BNe2DeviceExt> future = iterator.next();
                    if(future.isDone()) {
                        // Done futures are collected and dropped from the list, so the loop ends
                        // once every task has finished.
                        completedDevices.add(future.get());
                        iterator.remove();
                    }
                }
                retries--;
            }

        } finally {
            if (executor != null) {
                // shutdownNow interrupts tasks still running, which makes a sleeping
                // waitUntilConnected return Failed; the wait is bounded to 10 s.
                executor.shutdownNow();
                executor.awaitTermination(10, TimeUnit.SECONDS);
            }

            // Runs even when polling ended early, so every initially connected device ends with a
            // reconnect attempt if it is now down; this step is what the FINALIZE share of max
            // counts.
            for(int i = 0; i < initiallyConnectedDevices.length; i++) {
               BNe2DeviceExt device = initiallyConnectedDevices[i];
               if(!(device.isConnected()).getBoolean()) {
                   // Reconnects with the device's own default connectIp parameter, with drop
                   // notification turned off.
                   BConnectionDataArg connectionData = (BConnectionDataArg)device.getActionParameterDefault(BNe2DeviceExt.connectIp);
                   connectionData.setNotifyOnConnectionDrop(false);
                   connectionData.setNotifyOnConnectionDrop(false);
                   device.doConnectIp(connectionData, context);
               }
               incrementProgress(FINALIZE_PROGRESS_DELTA);
           }
        }
    }

    /**
     * Returns Connected at once for a connected device; otherwise retries every 5 s until a
     * connect call returns a result, an exception occurs or the thread is interrupted.
     */
    protected BConnectionResult waitUntilConnected(BNe2DeviceExt device, Context cx) {
        if((device.isConnected()).getBoolean()) return BConnectionResult.Connected;

        BConnectionResult connectionResult = null;
        while(connectionResult == null) {
            try {
                synchronized(connectionLock) {
                    // While the device reports its connection limit reached, no attempt is made
                    // and the loop just sleeps and checks again.
                    boolean canConnect = !device.connectionLimitReached();
                    if(canConnect) {
                        // Connection data is built from the device's stored address, port and user
                        // credentials, with drop notification and forced password change both off.
                        BConnectionDataArg connectionData = new BConnectionDataArg();
                        connectionData.setIpAddress(device.getConfig().getCommunicationSettings().getIpAddress());
                        connectionData.setPort(device.getConfig().getCommunicationSettings().getPort());
                        connectionData.setUserName(device.getConfig().getAuthenticationSettings().getUser().getNanoName());
                        connectionData.setPassword(device.getConfig().getAuthenticationSettings().getUser().getPassword());
                        connectionData.setNotifyOnConnectionDrop(false);
                        connectionData.setEnforcePasswordChange(false);

                        connectionResult = device.doConnectIp(connectionData, cx);
                    }
                }

                // Sleeps outside the lock, so other tasks can attempt their own connections
                // meanwhile; the sleep also follows a successful attempt before the result is
                // returned.
                Thread.sleep(5000);
            } catch (InterruptedException interruptedException) {
                // An interrupt, such as shutdownNow at the end of run(), ends the wait with
                // Failed.
                connectionResult = BConnectionResult.Failed;
                log().message(LEX.getText("NanoRestoreJob.interrupted"));
            } catch (Exception e) {
                connectionResult = BConnectionResult.Failed;
                log().message(LEX.getText("NanoRestoreJob.failed"), device.getConfig().getCommunicationSettings().getIpAddress(), e.getMessage());
            }
        }

        return connectionResult;
    }

    /**
     * Progress moves only while the job is alive, so tasks finishing after a cancel no longer
     * change it.
     */
    private void incrementProgress(int delta) {
        if(isAlive())
            updateProgress(delta, this.min, this.max, 0, 100);
    }

    /**
     * Maps current linearly from min..max onto minProgress..maxProgress and clamps it; example:
     * current 13 of max 42 gives 100*13/42 = 30.
     */
    private void updateProgress(int delta, int min, int max, int minProgress, int maxProgress) {
        synchronized (progressLock) {
            this.current += delta;

            // A zero-width range reports maxProgress and avoids division by zero.
            int calcProgress = (min != max) ? (maxProgress - minProgress) * (this.current - min) / (max - min) + minProgress : maxProgress;
            calcProgress = Math.min(maxProgress, Math.max(minProgress, calcProgress));

            // Only increases are reported, so the displayed progress never moves backwards.
            if (calcProgress > this.getProgress()) {
                progress(calcProgress);
            }
        }
    }

    /**
     * One per device; uses the enclosing job's locks, progress and connection helper, and catches
     * its own exceptions, so its future always completes normally.
     */
    public class RestoreTask implements Runnable {
        BNe2DeviceExt device;
        Context context;
        String backupName;
        boolean ipSettings;

        public RestoreTask(BNe2DeviceExt device, String backupName, boolean ipSettings, Context cx) {
            this.device = device; this.backupName = backupName; this.ipSettings = ipSettings; this.context = cx;
        }
        @Override
        public void run() {
            // Remembered so the finally block only closes a connection this task opened, or one
            // needed to free the connection limit.
            boolean wasConnected = (device.isConnected()).getBoolean();
            BNanoComponent backupComponent = null;
            String statusPropName = getStatusPropName();

            try {
                device.set(statusPropName, BRestoreStatusEnum.Connecting);
                BConnectionResult connectionResult = waitUntilConnected(device, context);
                // The connect share counts whatever the connection result was.
                incrementProgress(CONNECT_PROGRESS_DELTA);

                String addressAndPort = device.getConfig().getCommunicationSettings().getAddress();
                // Ordinal 0 continues to the restore, ordinal 2 marks wrong credentials, and any
                // other result is treated as unreachable.
                switch (connectionResult.getOrdinal()) {
                    case 0:
                        // The device must report activity "Ready" before a restore; otherwise the
                        // empty exception jumps to the outer catch.
                        if(!"Ready".equals(device.getActivity())) {
                            log().message(LEX.getText("NanoRestoreJob.loadingFailed", new Object[] {addressAndPort, device.getActivity()}));
                            throw new Exception();
                        }
                        log().message(LEX.getText("Ne2DeviceExt.successfullyConnected.message", new Object[]{addressAndPort}));
                        device.set(statusPropName, BRestoreStatusEnum.Restoring);

                        log().message(LEX.getText("Ne2DeviceExt.startingRestore.message", new Object[]{addressAndPort}));
                        // With an empty backup name no restore is sent and the status stays
                        // Restoring.
                        if(!backupName.equals("")) {
                            try {
                                // The backup name and IP flag go as one string, for example
                                // "nightly:true".
                                device.doRestoreBackup(new BBackupRestoreArgs(backupName + ":" + ipSettings, false, false, context));
                            } catch (Exception ex) {
                                // The failure text is matched against lexicon messages in order,
                                // first match wins; the status is set and the exception rethrown
                                // to the outer catch.
                                if(ex.getMessage().contains(LEX.getText("RESTORE_NOT_ALLOWED_MIN_VERSION"))) {
                                    device.set(statusPropName, BRestoreStatusEnum.Failed_Minimum_Version);
                                }
                                else if(ex.getMessage().contains(LEX.get("RESTORE_NOT_ALLOWED", "Cannot restore backup without configuration because it is on an incompatible OS version. Please try again and select \\\"Configuration\\\" in restore options."))) {
                                    device.set(statusPropName, BRestoreStatusEnum.Failed_Not_allowed);
                                }
                                else if(ex.getMessage().contains(LEX.get("RESTORE_OS_UPDATE_FAILED", "Preparation of update.bin file for restore failed."))) {
                                    device.set(statusPropName, BRestoreStatusEnum.Failed_OS_Update);
                                }
                                else if(ex.getMessage().contains(LEX.get("RESTORE_FILE_TRANSFER_FAILED", "Transferring files into device failed."))) {
                                    device.set(statusPropName, BRestoreStatusEnum.Failed_File_Transfer);
                                }
                                else {
                                    device.set(statusPropName, BRestoreStatusEnum.Failed_Remove_Configuration);
                                }
                                throw ex;
                            }

                            // A restore call that returned without setting a failure status is
                            // checked against the device's Backups component to choose between
                            // Failed and Finished_Successfully.
                            if(device.get(statusPropName) == BRestoreStatusEnum.Restoring) {
                                BNanoComponent backups = (BNanoComponent) device.doGetNanoComponentByName(BString.make("Backups"));
                                Property restoreProp = backups.getProperty("restore");
                                if (null != backups.get("restore") && restoreProp.getDefaultValue() != BRestoreStatus.none) {
                                    device.set(statusPropName, BRestoreStatusEnum.Failed);
                                } else {
                                    device.set(statusPropName, BRestoreStatusEnum.Finished_Successfully);
                                }
                            }
                        }
                        break;

                    case 2:
                        log().message(LEX.getText("Ne2DeviceExt.wrongCredentials.message", new Object[]{addressAndPort}));
                        device.set(statusPropName, BRestoreStatusEnum.Failed_Authenticating);
                        // Unrestored devices still add the restore share so the total can reach
                        // max.
                        incrementProgress(RESTORE_PROGRESS_DELTA);
                        break;

                    default:
                        log().message(LEX.getText("Ne2DeviceExt.deviceUnreachable.message", new Object[]{addressAndPort}));
                        device.set(statusPropName, BRestoreStatusEnum.Failed_Connecting);
                        incrementProgress(RESTORE_PROGRESS_DELTA);
                        break;
                }
            } catch (Exception ex) {
                // Failures from the Ready check, the restore call or any lookup also add the
                // restore share.
                incrementProgress(RESTORE_PROGRESS_DELTA);

                if(((BRestoreStatusEnum)device.getProperty(statusPropName).getDefaultValue()).getOrdinal() < 5)
                    device.set(statusPropName, BRestoreStatusEnum.Failed);
            } finally {
                // Holding connectionLock keeps the disconnect from racing another task's limit
                // check and connect.
                synchronized(connectionLock) {
                    if(backupComponent != null && backupComponent.isPermanentlySubscribed()) {
                        BNanoPermanentUnsubscriptionArg unsubscribeFromNano = new BNanoPermanentUnsubscriptionArg(context);
                        unsubscribeFromNano.addComponent(backupComponent);
                        device.doRequestNanoPermanentUnsubscription(unsubscribeFromNano);
                    }

                    // Disconnects when connected now and either this task opened the connection or
                    // the limit is reached.
                    if((device.isConnected()).getBoolean() && (!wasConnected || device.connectionLimitReached()))
                        device.disconnect();
                }
            }
        } // end run
    }
}
// end BNanoRestoreJob class
