package com.prirara.nE2Link.jobs.backup;

import com.prirara.nE2Link.BConnectionDataArg;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.jobs.IStatusJob;
import com.prirara.nE2Link.parser.binary.BConnectionResult;
import com.prirara.nE2Link.utils.BBackupStatus;
import com.prirara.nE2Link.utils.BackupHelper;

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
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * It's the simple job class for the BackupJob.
 *
 * @category Action
 * @category Job
 * @see com.prirara.nE2Link.jobs.backup.BNanoBackupParam
 */
@NiagaraType
@NiagaraProperty(
  name = "config",
  type = "BNanoBackupParam",
  defaultValue = "new BNanoBackupParam()"
)
@NiagaraAction(
  name = "execute",
  parameterType = "BNanoBackupParam",
  defaultValue = "new BNanoBackupParam()",
  flags = 20
)
public class BNanoBackupJob extends BSimpleJob implements IStatusJob
{

//region Properties

/*+ ------------ Begin BEE Annotations - DO NOT EDIT ------------ +*/
  ////////////////////////////////////////////////////////////////
// Property "config"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>config</code> property.
   * Store the backup configuration (for which Nanosystems, details of their connection and some general information about the current iteration of the backup job.)
   *
   * @see com.prirara.nE2Link.jobs.backup.BNanoBackupParam
   */
  public static final Property config = newProperty(0, new BNanoBackupParam(), null);

  /**
   * Get the {@code config} property.
   *
   * @see #config
   */
  public BNanoBackupParam getConfig() { return (BNanoBackupParam)get(config); }

  /**
   * Set the {@code config} property.
   *
   * @see #config
   */
  public void setConfig(final BNanoBackupParam v) { set(config, v, null); }

////////////////////////////////////////////////////////////////
// Action "execute"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>execute</code> action.
   * Start the backup job. (Similar to clicking on the play button.)
   *
   * @see #execute(BNanoBackupParam parameter)
   */
  public static final Action execute = newAction(20, new BNanoBackupParam(), null);

  /**
   * Invoke the {@code execute} action.
   *
   * @see #execute
   */
  public void execute(BNanoBackupParam parameter) { invoke(execute, parameter, null); }
/*+ ------------ END BEE Annotations - DO NOT EDIT ------------ +*/

//endregion Properties

//region Constructors

  /** Constructor for the BNanoBackupJob. */
  public BNanoBackupJob()
  {
    super();
  }

  /**
   * Factory constructor for the BNanoBackupJob.
   * @param config the backup configuration to use for this job.
   */
  public BNanoBackupJob(BNanoBackupParam config)
  {
    super();
    setConfig(config);
  }

//endregion Constructors

//region Invoke Action

  /**
   * Implementation method for the BNanoBackupJob execute action.
   * @param config the BNanoBackupParam object that configures this backup job.
   * @param cx the Context that this method is executed in.
   * @see #execute
   */
  public void doExecute(BNanoBackupParam config, Context cx)
  {
    // Stop any existing Job
    doCancel(cx);

    // Set the Parameter
    setConfig(config);

    // Start this Job
    doSubmit(cx);
  }

//endregion Invoke Action

//region doRun

  @Override
  public void run(Context context) throws Exception
  {
    // Check if the Parameter has at least 1 Nanosystem selected
    BNe2DeviceExt[] allDevices = getConfig().getNe2DeviceExtsToBackup(BNanoBackupParam.ExtFilter.ALL);
    if (allDevices.length == 0)
    {
      // Early exit: Nothing to do here.
      return;
    }

    log().start(LEX.getText("NanoBackupJob.start.message", new Object[]{getName(), getSlotPath()}));
    BNe2DeviceExt[] initiallyConnectedDevices = getConfig().getNe2DeviceExtsToBackup(BNanoBackupParam.ExtFilter.ONLY_CONNECTED);
    BNe2DeviceExt[] initiallyDisconnectedDevices = getConfig().getNe2DeviceExtsToBackup(BNanoBackupParam.ExtFilter.ONLY_DISCONNECTED);
    List<BNe2DeviceExt> completedDevices = new ArrayList<>();

    //prepare progress update calculation
    min = 0;
    max = (allDevices.length * PREPARE_PROGRESS_DELTA) + (allDevices.length * (CONNECT_PROGRESS_DELTA + BACKUP_PROGRESS_DELTA + DOWNLOAD_PROGRESS_DELTA)) + (initiallyConnectedDevices.length * FINALIZE_PROGRESS_DELTA);
    current = 0;

    try
    {
      executor = Executors.newFixedThreadPool(5);
      //prepare status property name for all devices
      String statusPropName = getStatusPropName();
      for(int i = 0; i < allDevices.length; i++){
        BNe2DeviceExt device = allDevices[i];
        if (device.getProperty(statusPropName) == null)
          device.add(statusPropName, BBackupStatusEnum.Idle);
        else
          device.set(statusPropName, BBackupStatusEnum.Idle);
        incrementProgress(PREPARE_PROGRESS_DELTA);
      }
      List<Future<BNe2DeviceExt>> futures = new ArrayList<>();
      //interate over all devices to start backup and download task
      for(int i = 0; i < initiallyConnectedDevices.length; i++){
        BNe2DeviceExt device = initiallyConnectedDevices[i];
        Future<BNe2DeviceExt> future = executor.submit(new BackupAndDownloadTask(device, context), device);
        futures.add(future);
      }
      for(int i = 0; i < initiallyDisconnectedDevices.length; i++){
        BNe2DeviceExt device = initiallyDisconnectedDevices[i];
        Future<BNe2DeviceExt> future = executor.submit(new BackupAndDownloadTask(device, context), device);
        futures.add(future);
      }

      executor.shutdown();
      // Poll every 5 seconds, at most 50 times per task
      int MAX_WAIT_TIME = futures.size() * 10 * 5;
      while (futures.size() > 0 && isAlive() && MAX_WAIT_TIME > 0)
      {
        Thread.sleep(5000);
        Iterator<Future<BNe2DeviceExt>> iterator = futures.iterator();
        while (iterator.hasNext())
        {
          Future<BNe2DeviceExt> future = iterator.next();
          if (future.isDone())
          {
            completedDevices.add(future.get());
            iterator.remove();
          }
        }
        MAX_WAIT_TIME--;
      } // End while
    }
    finally
    {
      if (executor != null)
      {
        executor.shutdownNow();
        executor.awaitTermination(10, TimeUnit.SECONDS);
      }
      //For all initial connected devices, ensure that they are connected
      for(int i = 0; i < initiallyConnectedDevices.length; i++)
      {
        BNe2DeviceExt device = initiallyConnectedDevices[i];

        if(device.isConnected().getBoolean()==false)
        {
          BConnectionDataArg connectionData = (BConnectionDataArg)device.getActionParameterDefault(BNe2DeviceExt.connectIp);
          connectionData.setNotifyOnConnectionDrop(false);
          connectionData.setNotifyOnConnectionDrop(false);
          device.doConnectIp(connectionData, context);
        }
        // complete progress
        incrementProgress(FINALIZE_PROGRESS_DELTA);
      }
    }
  }

  protected BConnectionResult waitUntilConnected(BNe2DeviceExt device, Context cx)
  {
    if (device.isConnected().getBoolean() == true)
    {
      return BConnectionResult.Connected;
    }
    BConnectionResult connectionResult = null;
    // Loop until we get a connection result
    while (connectionResult == null)
    {
      try
      {
        // Lock this section, to prevent concurrent connection attempts.
        synchronized (connectionLock)
        {
          boolean canConnect = !device.connectionLimitReached();
          // Try to connect if we have space
          if (canConnect)
          {
            // Attempt to connect the device
            BConnectionDataArg connectionData = new BConnectionDataArg();
            connectionData.setIpAddress(device.getConfig().getCommunicationSettings().getIpAddress());
            connectionData.setPort(device.getConfig().getCommunicationSettings().getPort());
            // Log in with the configured Nano user name and password
            connectionData.setUserName(device.getConfig().getAuthenticationSettings().getUser().getNanoName());
            connectionData.setPassword(device.getConfig().getAuthenticationSettings().getUser().getPassword());
            connectionData.setNotifyOnConnectionDrop(false);
            connectionData.setEnforcePasswordChange(false);

            // Update the initial connection status
            connectionResult = device.doConnectIp(connectionData, cx);
          }
        }
        // Small delay
        Thread.sleep(5000);
      }
      // Task got cancelled
      catch (InterruptedException interruptedException)
      {
        connectionResult = BConnectionResult.Failed;
        log().message(LEX.getText("NanoBackupJob.interrupted"));
      }
      catch (Exception e)
      {
        connectionResult = BConnectionResult.Failed;
        log().message(LEX.getText("NanoBackupJob.failed"), device.getConfig().getCommunicationSettings().getIpAddress(), e.getMessage());
      }
    }
    return connectionResult;
  }

  /**
   * This Function increases the progress by a defined amount, while the job is alive.
   *
   * @param delta the amount by which it will be incremented.
   */
  private void incrementProgress(int delta)
  {
    if(isAlive()) updateProgress(delta, min, max, 0, 100);
  }

  /**
   * This Function increases the progress by a defined amount.
   *
   * @param delta the amount by which it will be incremented.
   * @param min the lowest value of the progress range.
   * @param max the highest value of the progress range.
   * @param minProgress the lowest value of the progress range. ('min' will be mapped to this value)
   * @param maxProgress the highest value of the progress range. ('max' will be mapped to this value)
   */
  private void updateProgress(int delta, int min, int max, int minProgress, int maxProgress)
  {
    synchronized (progressLock)
    {
      current += delta;
      int calcProgress = min != max ? (((maxProgress - minProgress) * (current - min)) / (max - min)) + minProgress : maxProgress;
      calcProgress = Math.min(maxProgress, Math.max(minProgress, calcProgress));
      if(calcProgress > getProgress()) progress(calcProgress);
    }
  }

//endregion doRun

//region Inner Classes

  /**
   * This task encapsulates the backup and download process for a single device.
   */
  public class BackupAndDownloadTask implements Runnable
  {

    BNe2DeviceExt device;
    Context context;

    public BackupAndDownloadTask(BNe2DeviceExt device, Context cx)
    {
      super();
      this.device = device;
      this.context = cx;
    }


    @Override
    public void run()
    {
      // Save connection status
      boolean wasConnected = device.isConnected().getBoolean();
      // NanoComponent that gets subscribed.
      BNanoComponent backupComponent = null;
      String statusPropName = getStatusPropName();
      try
      {
        device.set(statusPropName, BBackupStatusEnum.Connecting);
        // Wait until the Nanosystem is connected or the connection attempt fails
        BConnectionResult connectionResult = waitUntilConnected(device, context);
        incrementProgress(CONNECT_PROGRESS_DELTA);
        String addressAndPort = device.getConfig().getCommunicationSettings().getAddress();
        switch (connectionResult.getOrdinal())
        {
          // Connected
          case 0:
          {
            // If the application is not loaded => message and abort
            if (!"Ready".equals(device.getActivity()))
            {
              log().message(LEX.getText("NanoBackupJob.loadingFailed", new Object[]{addressAndPort, device.getActivity()}));
              // Handled as a failure below, which also counts the progress up
              throw new Exception();
            }
            // Start Backup
            log().message(LEX.getText("Ne2DeviceExt.successfullyConnected.message", new Object[]{addressAndPort}));
            device.set(statusPropName, BBackupStatusEnum.Creating_Backup);
            log().message(LEX.getText("Ne2DeviceExt.startingBackup.message", new Object[]{addressAndPort}));
            // Get NanoComponent that gets subscribed.
            backupComponent = (BNanoComponent)device.getNanoComponentByName(BString.make("Backups"));
            // Get Action to start the Backup
            Action createBackup = backupComponent.getAction("CreateBackup");
            // Invoke the Action
            backupComponent.invoke(createBackup, null, null);

            //Subscribe to nano Backups component
            BNanoPermanentSubscriptionArg subscribeToNano = new BNanoPermanentSubscriptionArg(context);
            subscribeToNano.addComponent(backupComponent);
            device.doRequestNanoPermanentSubscription(subscribeToNano);

            // Wait for backup result, based on the ordinal of the "action" status
            int state = ((BStatusEnum)backupComponent.get("action")).getEnum().getOrdinal();
            boolean backupNotFinished = true;
            int retry = 0;
            while (backupNotFinished)
            {
              switch (state)
              {
                // Wait until the action state changes
                case 0:
                {
                  int status = ((BStatusEnum)backupComponent.get("action")).getEnum().getOrdinal();
                  switch (status)
                  {
                    case 0:
                      Thread.sleep(4500);
                      retry++;
                      break;
                    default:
                      state = status;
                      break;
                  }
                  if(retry >= 120){
                    // Backup did not finish in time
                    log().message(LEX.getText("NanoBackupJob.backupIssue", new Object[]{addressAndPort}));
                    throw new Exception();
                  }
                  break;
                }
                // The Backup finishes once the action state returns to 0
                case 1:
                {
                  int status = ((BStatusEnum)backupComponent.get("action")).getEnum().getOrdinal();
                  switch (status)
                  {
                    case 0:
                      // The Backup is complete.
                      backupNotFinished = false;
                      break;
                    default:
                      state = status;
                      break;
                  }
                  break;
                }
                // These states abort the Backup
                case 2:
                case 3:
                case 4:
                  log().message(LEX.getText("NanoBackupJob.backupIssue", new Object[]{addressAndPort}));
                  throw new Exception();
                default:
                  break;
              }
            }
            // Backup is ready and waiting for processing
            log().message(LEX.getText("Ne2DeviceExt.finishedBackup.message", new Object[]{addressAndPort}));

            incrementProgress(BACKUP_PROGRESS_DELTA);

            // Download the Backup
            try
            {
              log().message(LEX.getText("Ne2DeviceExt.startingDownload.message", new Object[]{addressAndPort}));
              device.set(statusPropName, BBackupStatusEnum.Downloading_Backup);
              String backupName = BackupHelper.getDefaultBackupName(device);

              Property downloadProp = backupComponent.getProperty("download");

              // Add the download property if it is missing
              if (null == backupComponent.get("download"))
              {
                backupComponent.add("download", BBackupStatus.make(BBackupStatus.DEFAULT.getOrdinal()), 5);
                downloadProp = backupComponent.getProperty("download");
              }

              backupComponent.set(downloadProp, BBackupStatus.inProgress);
              BackupHelper.downloadBackup(backupName, device);
              backupComponent.set(downloadProp, BBackupStatus.none);
              log().message(LEX.getText("Ne2DeviceExt.finishedDownload.message", new Object[]{addressAndPort}));
              device.set(statusPropName, BBackupStatusEnum.Finished_Successfully);
            }
            catch (Exception ex)
            {
              incrementProgress(10);
              log().message(LEX.getText("NanoBackupJob.downloadIssue", new Object[]{addressAndPort}));
              device.set(statusPropName, BBackupStatusEnum.Failed_Downloading_File);
            }
            incrementProgress(10);
          }
          break;
          // Authentication rejected
          case 2:
          {
            log().message(LEX.getText("Ne2DeviceExt.wrongCredentials.message", new Object[]{addressAndPort}));
            device.set(statusPropName, BBackupStatusEnum.Failed_Authenticating);
            // it will go to the next device.
            incrementProgress(BACKUP_PROGRESS_DELTA + DOWNLOAD_PROGRESS_DELTA);
          }
          break;
          default:
          {
            log().message(LEX.getText("Ne2DeviceExt.deviceUnreachable.message", new Object[]{addressAndPort}));
            device.set(statusPropName, BBackupStatusEnum.Failed_Connecting);
            incrementProgress(BACKUP_PROGRESS_DELTA + DOWNLOAD_PROGRESS_DELTA);
          }
          break;
        }
      } catch (Exception ex)
      {
        incrementProgress(BACKUP_PROGRESS_DELTA + DOWNLOAD_PROGRESS_DELTA);
        device.set(statusPropName, BBackupStatusEnum.Failed);
      } finally
      {
        synchronized (connectionLock)
        {
          if (backupComponent != null && backupComponent.isPermanentlySubscribed())
          {
            BNanoPermanentUnsubscriptionArg unsubscribeFromNano = new BNanoPermanentUnsubscriptionArg(context);
            unsubscribeFromNano.addComponent(backupComponent);
            device.doRequestNanoPermanentUnsubscription(unsubscribeFromNano);
          }
          // Disconnect the device if it was not connected before or the connection limit is reached.
          if (device.isConnected().getBoolean() && (wasConnected == false || device.connectionLimitReached()))
          {
            device.disconnect();
          }
        }
      }
    } // End run
  } // End inner class

//endregion Inner Classes

//region Fields and Global Variables

  protected static Lexicon LEX = Lexicon.make(BNanoBackupJob.class);
  protected static String MODULE = LEX.module.getModuleName();

  protected final Object connectionLock = new Object();
  protected final Object progressLock = new Object();
  protected int min;
  protected int max;
  protected int current;
  //global delta which specify with which delta the job sums up the progress for the diffrent states
  protected final int PREPARE_PROGRESS_DELTA = 1;
  protected final int CONNECT_PROGRESS_DELTA = 2;
  protected final int BACKUP_PROGRESS_DELTA = 10;
  protected final int DOWNLOAD_PROGRESS_DELTA = 5;
  protected final int FINALIZE_PROGRESS_DELTA = 3;
  private ExecutorService executor;

//endregion Fields and Global Variables

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoBackupJob.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
