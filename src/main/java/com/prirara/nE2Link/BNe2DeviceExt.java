/*
 * Connects a station device to a remote controller and mirrors the controller's application as a
 * tree of BNanoBaseComponent children. doConnect opens the RemoteDevice, loads the libraries with
 * doLoadSchema and then the tree with doLoadTree, and subscribes the extension to the
 * BNanoPollScheduler, whose poll() writes tree, object and poll data back into that tree. Station
 * edits arrive as async actions that post() hands to worker queues. Each handler builds a request,
 * posts it over remoteDevice, and then applies the result or rolls the edit back. The inner
 * ComponentCache, LinkCache, XmlLinkCache and NanoSubscriptionHandler hold the state these paths
 * share.
 */
package com.prirara.nE2Link;

import com.prirara.ifnetclient.comm.ConnectionResult;
import com.prirara.ifnetclient.comm.Server;
import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.ifnetclient.utils.Action1Param;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.actions.BDisplayModeEnum;
import com.prirara.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.prirara.nE2Link.actions.BNanoAddExtensionArg;
import com.prirara.nE2Link.actions.BNanoComponentListArg;
import com.prirara.nE2Link.actions.BNanoComponentRenameArg;
import com.prirara.nE2Link.actions.BNanoComponentsMoveArg;
import com.prirara.nE2Link.actions.BNanoContextArg;
import com.prirara.nE2Link.actions.BNanoDeleteExtensionArg;
import com.prirara.nE2Link.actions.BNanoInvocationArg;
import com.prirara.nE2Link.actions.BNanoLinkInfoArg;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPropertiesReorderArg;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.actions.BNanoScheduleChangedArg;
import com.prirara.nE2Link.actions.BNanoTimeChangeArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.jobs.ColumnInfo;
import com.prirara.nE2Link.jobs.IJobProgressTracker;
import com.prirara.nE2Link.jobs.genericView.BGenericViewDataJob;
import com.prirara.nE2Link.notifications.BDisconnectNotification;
import com.prirara.nE2Link.notifications.BEmergencyModeNotification;
import com.prirara.nE2Link.notifications.BLowMemoryNotification;
import com.prirara.nE2Link.notifications.BMessageNotification;
import com.prirara.nE2Link.notifications.BMessageTypeEnum;
import com.prirara.nE2Link.notifications.BPasswordChangeNotification;
import com.prirara.nE2Link.notifications.BRefreshNotification;
import com.prirara.nE2Link.notifications.BRefreshTargets;
import com.prirara.nE2Link.parser.binary.AbstractNanoData;
import com.prirara.nE2Link.parser.binary.AddExtensionRequest;
import com.prirara.nE2Link.parser.binary.AddExtensionResponse;
import com.prirara.nE2Link.parser.binary.AddRequest;
import com.prirara.nE2Link.parser.binary.AddResponse;
import com.prirara.nE2Link.parser.binary.AddTagsRequest;
import com.prirara.nE2Link.parser.binary.BConnectionResult;
import com.prirara.nE2Link.parser.binary.BResponseResults;
import com.prirara.nE2Link.parser.binary.BinaryApplicationParser;
import com.prirara.nE2Link.parser.binary.ClearTrendRequest;
import com.prirara.nE2Link.parser.binary.ClearTrendResponse;
import com.prirara.nE2Link.parser.binary.DeleteExtensionRequest;
import com.prirara.nE2Link.parser.binary.DeleteExtensionResponse;
import com.prirara.nE2Link.parser.binary.DeleteRequest;
import com.prirara.nE2Link.parser.binary.DeleteResponse;
import com.prirara.nE2Link.parser.binary.DeleteTagsRequest;
import com.prirara.nE2Link.parser.binary.ExistingLinkData;
import com.prirara.nE2Link.parser.binary.GetLibrariesRequest;
import com.prirara.nE2Link.parser.binary.GetLibrariesResponse;
import com.prirara.nE2Link.parser.binary.InvokeRequest;
import com.prirara.nE2Link.parser.binary.InvokeResponse;
import com.prirara.nE2Link.parser.binary.LabelsUpdateRequest;
import com.prirara.nE2Link.parser.binary.LabelsUpdateResponse;
import com.prirara.nE2Link.parser.binary.LibraryData;
import com.prirara.nE2Link.parser.binary.LinkRequest;
import com.prirara.nE2Link.parser.binary.LinkResponse;
import com.prirara.nE2Link.parser.binary.MoveRequest;
import com.prirara.nE2Link.parser.binary.MoveResponse;
import com.prirara.nE2Link.parser.binary.ObjectData;
import com.prirara.nE2Link.parser.binary.PollData;
import com.prirara.nE2Link.parser.binary.PollRequest;
import com.prirara.nE2Link.parser.binary.PollResponse;
import com.prirara.nE2Link.parser.binary.RenameRequest;
import com.prirara.nE2Link.parser.binary.RenameResponse;
import com.prirara.nE2Link.parser.binary.ReorderRequest;
import com.prirara.nE2Link.parser.binary.ReorderResponse;
import com.prirara.nE2Link.parser.binary.ResponseCode;
import com.prirara.nE2Link.parser.binary.ScheduleRequest;
import com.prirara.nE2Link.parser.binary.ScheduleResponse;
import com.prirara.nE2Link.parser.binary.SubscribeRequest;
import com.prirara.nE2Link.parser.binary.SubscribeResponse;
import com.prirara.nE2Link.parser.binary.TreeData;
import com.prirara.nE2Link.parser.binary.UnlinkRequest;
import com.prirara.nE2Link.parser.binary.UnlinkResponse;
import com.prirara.nE2Link.parser.binary.UnsubscribeRequest;
import com.prirara.nE2Link.parser.binary.UnsubscribeResponse;
import com.prirara.nE2Link.parser.binary.UpdateTagsResponse;
import com.prirara.nE2Link.parser.binary.WriteRequest;
import com.prirara.nE2Link.parser.binary.WriteResponse;
import com.prirara.nE2Link.schedules.utils.ScheduleUtils;
import com.prirara.nE2Link.security.BNanoUser;
import com.prirara.nE2Link.services.BAutoDisconnectSettings;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.services.BNe2UsbDevice;
import com.prirara.nE2Link.services.IAutoInstallableService;
import com.prirara.nE2Link.tagging.dict.BNe2TagDictionary;
import com.prirara.nE2Link.tagging.nanoTags.BNanoTag;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.nE2Link.trends.BTrendRemovingArgs;
import com.prirara.nE2Link.utils.BBackupStatus;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.prirara.nE2Link.utils.BListOfBackupFiles;
import com.prirara.nE2Link.utils.BRestoreStatus;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.prirara.nE2Link.utils.BackupHelper;
import com.prirara.nE2Link.utils.FileUtil;
import com.prirara.nE2Link.utils.ManifestHelper;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.sys.Nre;
import com.tridium.util.ContextThread;
import com.tridium.util.TimeFormat;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.agent.AgentList;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bql.BqlQuery;
import javax.baja.collection.BITable;
import javax.baja.data.BIDataValue;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sync.Transaction;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BLong;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Flags;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tagdictionary.BTagDictionaryService;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Lexicon;

/**
 * Each slot declared in these annotations has a matching hand-written static Property or Action
 * field with accessors below, and each action has a do-method that the framework finds by name.
 * Adding, renaming or retyping a slot therefore means changing the annotation, the field and the
 * handler together.
 */
@NiagaraType

@NiagaraProperties({
  // The icon is read-only and hidden because started() and doConnect rewrite it through
  // getConnectionIcon(). It therefore tracks the connection status and the applicationIsLoading
  // flag rather than any user choice.
  @NiagaraProperty(name = "icon", type = "BIcon", flags = Flags.READONLY | Flags.HIDDEN, defaultValue = "BConnectionStatus.ICON_GREY"),
  @NiagaraProperty(name = "autoDisconnectSettings", type ="BAutoDisconnectSettings", defaultValue ="new BAutoDisconnectSettings()"),
  @NiagaraProperty(name = "asyncConfig", type = "BAsyncConfig", flags = Flags.HIDDEN, defaultValue = "new BAsyncConfig()"),
  @NiagaraProperty(name = "config", type = "BNanoConfig", flags = Flags.HIDDEN, defaultValue = "new BNanoConfig()"),
  @NiagaraProperty(name = "activity", type = "String", flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY, defaultValue = "Ready"),
  @NiagaraProperty(name = "applicationIsLoading", type = "boolean", flags = Flags.READONLY, defaultValue = "false"),
  @NiagaraProperty(name = "pollScheduler", type ="BNanoPollScheduler", defaultValue ="new BNanoPollScheduler()"),
  @NiagaraProperty(name = "pollFrequency", type ="BPollFrequency", defaultValue ="BPollFrequency.normal"),
  @NiagaraProperty(name = "HostModel", type ="BString", flags = Flags.READONLY, defaultValue = ""),
  @NiagaraProperty(name = "softwareManager", type ="BSoftwareManager", defaultValue ="new BSoftwareManager()"),
  @NiagaraProperty(name = "libraries", type ="BLibraries", defaultValue ="new BLibraries()"),
  @NiagaraProperty(name = "isAboutToDisconnect", type = "boolean", flags = Flags.HIDDEN, defaultValue = "false"),
  @NiagaraProperty(name = "currentDisplayMode", type ="BDisplayModeEnum", flags = Flags.HIDDEN, defaultValue = "BDisplayModeEnum.DEFAULT"),
})

@NiagaraActions({
  // Actions flagged ASYNC are dispatched through the overridden post() below instead of running on
  // the caller's thread. Actions without the flag, such as isConnected, cancelAutoDisconnect, the
  // library and backup getters and the sync* calls, run inline and can hand a return value back to
  // the caller.
  @NiagaraAction(name ="delayedStart", flags = Flags.HIDDEN | Flags.ASYNC),
  @NiagaraAction(name = "connectIp", flags = Flags.ASYNC, returnType = "BConnectionResult", parameterType = "BConnectionDataArg", defaultValue = "new BConnectionDataArg()"),
  @NiagaraAction(name = "connectUsb", flags = Flags.ASYNC, parameterType = "BConnectionDataArg", defaultValue = "new BConnectionDataArg()"),
  @NiagaraAction(name = "disconnect", flags = Flags.ASYNC),
  @NiagaraAction(name = "autoDisconnectWarning", flags = Flags.HIDDEN | Flags.ASYNC),
  @NiagaraAction(name = "startAutoDisconnect", flags = Flags.HIDDEN),
  @NiagaraAction(name = "startCheckingMemory", flags = Flags.HIDDEN),
  @NiagaraAction(name = "cancelAutoDisconnect", flags = Flags.HIDDEN),
  @NiagaraAction(name ="isConnected", flags = Flags.HIDDEN, returnType = "BBoolean"),
  @NiagaraAction(name ="isConnectedViaUSB", flags = Flags.HIDDEN, returnType = "BBoolean"),
  @NiagaraAction(name = "selectDisplayMode", flags = Flags.ASYNC, parameterType = "BDisplayModeEnum", defaultValue = "BDisplayModeEnum.DEFAULT"),
  @NiagaraAction(name = "loadSchema", flags = Flags.HIDDEN | Flags.ASYNC),
  @NiagaraAction(name = "loadTree", flags = Flags.HIDDEN | Flags.ASYNC),
  @NiagaraAction(name = "loadLogs", flags = Flags.HIDDEN | Flags.ASYNC),
  @NiagaraAction(name = "enableSubscriptionHandling", flags = Flags.HIDDEN, parameterType = "BBoolean", defaultValue = "BBoolean.TRUE", facets = {
    @Facet(name = "BFacets.TRUE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.trueText)%\""),
    @Facet(name = "BFacets.FALSE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.falseText)%\""),
  }),
  @NiagaraAction(name = "enablePolling", flags = Flags.HIDDEN, parameterType = "BBoolean", defaultValue = "BBoolean.TRUE", facets = {
    @Facet(name = "BFacets.TRUE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enablePolling.trueText)%\""),
    @Facet(name = "BFacets.FALSE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enablePolling.falseText)%\""),
  }),
  @NiagaraAction(name = "getLocalLibraries", flags = Flags.HIDDEN, returnType = "BString"),
  @NiagaraAction(name = "getInstalledLibraries", flags = Flags.HIDDEN, returnType = "BString"),
  @NiagaraAction(name = "getOsLibraries", flags = Flags.HIDDEN, returnType = "BString"),
  @NiagaraAction(name = "getNanoComponentByName", flags = Flags.HIDDEN, returnType = "BValue", parameterType = "BString", defaultValue = "BString.DEFAULT"),
  @NiagaraAction(name = "getBackups", flags = Flags.HIDDEN, returnType = "BString", parameterType = "BBackupRestoreArgs", defaultValue = "new BBackupRestoreArgs()"),
  @NiagaraAction(name = "downloadBackup", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BBackupRestoreArgs", defaultValue = "new BBackupRestoreArgs()"),
  @NiagaraAction(name = "deleteBackup", flags = Flags.HIDDEN, returnType = "BBoolean", parameterType = "BBackupRestoreArgs", defaultValue = "new BBackupRestoreArgs()"),
  @NiagaraAction(name = "restoreBackup", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BBackupRestoreArgs", defaultValue = "new BBackupRestoreArgs()"),
  @NiagaraAction(name = "getStationCurrentTime", returnType = "BLong", flags = Flags.HIDDEN),
  @NiagaraAction(name = "getNanoComponentByPersistentId", flags = Flags.HIDDEN, returnType ="BOrd", parameterType ="BUInt64", defaultValue ="BUInt64.ZERO"),
  @NiagaraAction(name ="updateWbUi", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BComponent", defaultValue = "new BComponent()"),
  @NiagaraAction(name = "requestNanoSubscription", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoBaseComponent", defaultValue = "new BNanoComponent()"),
  @NiagaraAction(name = "requestNanoPermanentSubscription", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoPermanentSubscriptionArg", defaultValue = "new BNanoPermanentSubscriptionArg()"),
  @NiagaraAction(name = "requestNanoUnsubscription", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoBaseComponent", defaultValue = "new BNanoComponent()"),
  @NiagaraAction(name = "requestNanoPermanentUnsubscription", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoPermanentUnsubscriptionArg", defaultValue = "new BNanoPermanentUnsubscriptionArg()"),
  @NiagaraAction(name = "handleNanoInvocation", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoInvocationArg", defaultValue = "new BNanoInvocationArg()"),
  @NiagaraAction(name = "syncNanoInvocation", flags = Flags.HIDDEN, returnType = "BResponseResults", parameterType = "BNanoInvocationArg", defaultValue = "new BNanoInvocationArg()"),
  @NiagaraAction(name = "handleNanoPropertyValueChange", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoPropertyChangedArg", defaultValue = "new BNanoPropertyChangedArg()"),
  @NiagaraAction(name = "syncNanoPropertyValueChange", flags = Flags.HIDDEN, returnType = "BResponseResults", parameterType = "BNanoPropertyChangedArg", defaultValue = "new BNanoPropertyChangedArg()"),
  @NiagaraAction(name = "handleNanoLinkCreation", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoLinkInfoArg", defaultValue = "new BNanoLinkInfoArg()"),
  @NiagaraAction(name = "handleNanoLinkDeletion", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoLinkInfoArg", defaultValue = "new BNanoLinkInfoArg()"),
  @NiagaraAction(name = "handleNanoTrendRemoving", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BTrendRemovingArgs", defaultValue = "new BTrendRemovingArgs()"),
  @NiagaraAction(name = "handleNanoComponentsCreation", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoComponentListArg", defaultValue = "new BNanoComponentListArg()"),
  @NiagaraAction(name = "handleNanoComponentDeletion", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoBaseComponent", defaultValue = "new BNanoComponent()"),
  @NiagaraAction(name = "handleNanoComponentRename", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoComponentRenameArg", defaultValue = "new BNanoComponentRenameArg()"),
  @NiagaraAction(name = "handleNanoComponentReorder", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoPropertiesReorderArg", defaultValue = "new BNanoPropertiesReorderArg()"),
  @NiagaraAction(name = "syncNanoComponentsMoveRequest", flags = Flags.HIDDEN, returnType = "BResponseResults", parameterType = "BNanoComponentsMoveArg", defaultValue = "new BNanoComponentsMoveArg()"),
  @NiagaraAction(name = "handleNanoExtensionCreation", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoAddExtensionArg", defaultValue = "new BNanoAddExtensionArg()"),
  @NiagaraAction(name = "handleNanoExtensionDeletion", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoDeleteExtensionArg", defaultValue = "new BNanoDeleteExtensionArg()"),
  @NiagaraAction(name = "handleNanoTagsCreation", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BSetOfNanoTags", defaultValue = "new BSetOfNanoTags()"),
  @NiagaraAction(name = "handleNanoTagsDeletion", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BSetOfNanoTags", defaultValue = "new BSetOfNanoTags()"),
  @NiagaraAction(name = "handleNanoScheduleChanged", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoScheduleChangedArg", defaultValue = "new BNanoScheduleChangedArg()"),
  @NiagaraAction(name = "setNanoTime", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BNanoTimeChangeArg", defaultValue = "new BNanoTimeChangeArg()"),
  @NiagaraAction(name = "handleNanoLabelsUpdate", flags = Flags.HIDDEN | Flags.ASYNC, parameterType = "BDynamicChoiceRangeChangedArg", defaultValue = "new BDynamicChoiceRangeChangedArg()"),
  @NiagaraAction(name = "verifyPasswordChange", flags = Flags.HIDDEN),
})

/**
 * nE² Link device extension.
 */
public class BNe2DeviceExt
  extends BComponent
  implements INanoPollable, IJobProgressTracker {

  // Records which connect action ran last. doConnectUsb sets it to TRUE and doConnectIp sets it to
  // FALSE before connecting. doDisconnect does not touch it, so after a disconnect it still
  // reports the transport of the previous session.
  private BBoolean isConnectedViaUSBValue = BBoolean.FALSE;

  // Ticket for the first auto-disconnect stage. doStartAutoDisconnect sets it to fire
  // autoDisconnectWarning after disconnectTime, and doCancelAutoDisconnect cancels it. It stays
  // null until the first countdown is scheduled, which is why the cancel path checks for null.
  private Clock.Ticket disconnectWarningTicket;
  // Ticket for the second auto-disconnect stage. doAutoDisconnectWarning sets it to invoke
  // disconnect once disconnectWarningTime has passed, and doCancelAutoDisconnect cancels it
  // together with the warning ticket.
  private Clock.Ticket disconnectTicket;

  public static final Property icon = newProperty(Flags.READONLY | Flags.HIDDEN, BConnectionStatus.ICON_GREY, null);

  //@formatter:off
  /** Getter method for the 'icon' property. */
  public BIcon getIcon() { return (BIcon) get(icon); }
  
  /** Setter method for the 'icon' property. */
  public void setIcon(BIcon v) { set(icon, v, null); }
  //@formatter:on

  public static final Property autoDisconnectSettings = newProperty(0, new BAutoDisconnectSettings(), null);

  //@formatter:off
  /** Getter method for the 'autoDisconnectSettings' property. */
  public BAutoDisconnectSettings getAutoDisconnectSettings() {return (BAutoDisconnectSettings) get(autoDisconnectSettings);}
  
  /** Setter method for the 'autoDisconnectSettings' property. */
  public void setAutoDisconnectSettings(BAutoDisconnectSettings v) {set(autoDisconnectSettings, v, null);}
  //@formatter:on

  public static final Property asyncConfig = newProperty(Flags.HIDDEN, new BAsyncConfig(), null);

  //@formatter:off
  /** Getter method for the 'asyncConfig' property. */
  public BAsyncConfig getAsyncConfig() { return (BAsyncConfig) get(asyncConfig); }
  
  /** Setter method for the 'asyncConfig' property. */
  public void setAsyncConfig(BAsyncConfig v) { set(asyncConfig, v, null); }
  //@formatter:on

  public static final Property config = newProperty(Flags.HIDDEN, new BNanoConfig(), null);

  //@formatter:off
  /** Getter method for the 'config' property. */
  public BNanoConfig getConfig() { return (BNanoConfig) get(config); }
  
  /** Setter method for the 'config' property. */
  public void setConfig(BNanoConfig v) { set(config, v, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the activity */
  public static final Property activity = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY, "Ready", null);

  /** Getter method for the 'activity' property. */
  public String getActivity() {return getString(activity);}
  /** Setter method for the 'activity' property. */
  public void setActivity(String v) {setString(activity, v, null);}
  //@formatter:on

  /**Slot for the applicationIsLoading*/
  public static final Property applicationIsLoading = newProperty(Flags.READONLY, false, null);

  //@formatter:off
  /** Getter method for the 'applicationIsLoading' property. */
  public boolean getApplicationIsLoading() { return getBoolean(applicationIsLoading);}
  /** Setter method for the 'applicationIsLoading' property. */
  public void setApplicationIsLoading(boolean v) { setBoolean(applicationIsLoading, v, null); }
  //@formatter:on

  /**Slot for the pollScheduler Property. */
  public static final Property pollScheduler = newProperty(0, new BNanoPollScheduler(), null);
  // The poll scheduler holds this extension as an INanoPollable. doConnect subscribes it after a
  // successful connect, while stopped(), doDisconnect and a NOT_CONNECTED poll response
  // unsubscribe it. Its stopThread/startThread pair brackets moves and schedule writes so that no
  // poll runs in between.
  public BNanoPollScheduler getPollScheduler() { return (BNanoPollScheduler) get(pollScheduler); }
  public void setPollScheduler(BNanoPollScheduler scheduler) { set(pollScheduler, scheduler, null); }

  /**Slot for the pollFrequency Property. */
  public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);

  //@formatter:off
  /** Getter method for the 'pollFrequency' property. */
  public BPollFrequency getPollFrequency() { return (BPollFrequency) get(pollFrequency); }
  /** Setter method for the 'pollFrequency' property. */
  public void setPollFrequency(BPollFrequency baseSpeed) { set(pollFrequency, baseSpeed, null); }
  //@formatter:on

  public static final Property HostModel = newProperty(Flags.READONLY, "", null);

  //@formatter:off
  /** Getter method for the 'HostModel' property. */
  public String getHostModel() {return getString(HostModel);}
  
  /** Setter method for the 'HostModel' property. */
  public void setHostModel(String v) {setString(HostModel, v,null);}
  //@formatter:on

  public static final Property softwareManager = newProperty(0, new BSoftwareManager(), null);

  // updateSoftwareManager fills this from the Platform and License components on a background
  // thread after each tree load. getIp() reads the IP address from it, and doSetNanoTime uses it
  // to restart the device.
  public BSoftwareManager getSoftwareManager() { return (BSoftwareManager) get(softwareManager); }
  public void setSoftwareManager(BSoftwareManager v) { set(softwareManager, v, null); }

  // Library definitions parsed from the schema are stored here as BLibrary children, together with
  // a library component cache. doLoadSchema and clearApplication wipe that cache.
  // doHandleNanoComponentsCreation looks up missing library and type ids through
  // getComponentByTypeName.
  public static final Property libraries = newProperty(0, new BLibraries(), null);

  public BLibraries getLibraries() { return (BLibraries) get(libraries); }
  public void setLibraries(BLibraries v) { set(libraries, v, null); }

  //@formatter:off
  /** Slot for the isAboutToDisconnect*/
  public static final Property isAboutToDisconnect = newProperty(Flags.HIDDEN, false, null);

  /** Getter method for the 'isAboutToDisconnect' property. */
  public boolean getIsAboutToDisconnect() { return getBoolean(isAboutToDisconnect);}
  
  /** Setter method for the 'isAboutToDisconnect' property. */
  public void setIsAboutToDisconnect(boolean v) {setBoolean(isAboutToDisconnect, v, null);}
  //@formatter:on

  public static final Property currentDisplayMode = newProperty(Flags.HIDDEN, BDisplayModeEnum.DEFAULT, null);

  // Holds the last mode that doSelectDisplayMode committed. doLoadTree re-applies it to every
  // freshly loaded tree. getActionParameterDefault derives the selectDisplayMode dialog default
  // from its ordinal.
  public BDisplayModeEnum getCurrentDisplayMode() { return (BDisplayModeEnum) get(currentDisplayMode); }
  public void setCurrentDisplayMode(BDisplayModeEnum v) { set(currentDisplayMode, v, null); }

  // Ten-second delay used by started() when the station has not reached steady state, so that
  // doDelayedStart checks the parent device type only after the rest of the station has loaded.
  private static BRelTime DELAYED_START = BRelTime.makeSeconds(10);

  //@formatter:off
  /**Slot for the delayedStart*/
  public static final Action delayedStart = newAction(Flags.HIDDEN | Flags.ASYNC, null);
  
  /**Invoke method for the 'delayedStart'*/
  public void delayedStart() {invoke(delayedStart, null, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the connectIp*/
  public static final Action connectIp = newAction(Flags.ASYNC, new BConnectionDataArg(), null); //@formatter:on

  //@formatter:off
  /**Invoke method for 'connectIp'*/
  public BConnectionResult connectIp(BConnectionDataArg parameter) {return (BConnectionResult) invoke(connectIp, parameter, null);} //@formatter:on

  //@formatter:off
  /**Slot for the connectUsb*/
  public static final Action connectUsb = newAction(Flags.ASYNC, new BConnectionDataArg(), null);

  /**Invoke method for 'connectUsb'*/
  public void connectUsb(BConnectionDataArg parameter) {invoke(connectUsb, parameter, null);} //@formatter:on

  //@formatter:off
  /**Slot for the disconnect*/
  public static final Action disconnect = newAction(Flags.ASYNC, null);

  /**Invoke method for 'disconnect'*/
  public void disconnect() {invoke(disconnect, null, null);} //@formatter:on

  //@formatter:off
  /**Slot for the autoDisconnectWarning*/
  public static final Action autoDisconnectWarning = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**Invoke method for 'autoDisconnectWarning'*/
  public void autoDisconnectWarning() {invoke(autoDisconnectWarning, null, null);} //@formatter:on

  //@formatter:off
  /**Slot for the startAutoDisconnect*/
  public static final Action startAutoDisconnect = newAction(Flags.HIDDEN, null);

  /**Invoke method for 'startAutoDisconnect'*/
  public void startAutoDisconnect() {invoke(startAutoDisconnect, null, null);} //@formatter:on

  //@formatter:off
  /**Slot for the startCheckingMemory*/
  public static final Action startCheckingMemory = newAction(Flags.HIDDEN, null);

  /**Invoke method for 'startCheckingMemory'*/
  public void startCheckingMemory() {invoke(startCheckingMemory, null, null);} //@formatter:on

  //@formatter:off
  /**Slot for the cancelAutoDisconnect*/
  public static final Action cancelAutoDisconnect = newAction(Flags.HIDDEN, null);

  /**Invoke method for 'cancelAutoDisconnect'*/
  public void cancelAutoDisconnect() {invoke(cancelAutoDisconnect, null, null);} //@formatter:on

  //@formatter:off
  /**Slot for the isConnected*/
  public static final Action isConnected = newAction(Flags.HIDDEN, null); //@formatter:on

  //@formatter:off
  /**Invoke method for 'isConnected'*/
  public BBoolean isConnected() {return (BBoolean) invoke(isConnected, null, null);} //@formatter:on

  //@formatter:off
  /**Slot for the isConnectedViaUSB*/
  public static final Action isConnectedViaUSB = newAction(Flags.HIDDEN, null);

  /**Invoke method for 'isConnectedViaUSB'*/
  public BBoolean isConnectedViaUSB() {return (BBoolean) invoke(isConnectedViaUSB, null, null);} //@formatter:on

  //@formatter:off
  /**Slot for the selectDisplayMode*/
  public static final Action selectDisplayMode = newAction(Flags.ASYNC, BDisplayModeEnum.DEFAULT, null);

  /**Invoke method for 'selectDisplayMode'*/
  public void selectDisplayMode(BDisplayModeEnum parameter) {
    invoke(selectDisplayMode, parameter, null);
  }
  //@formatter:on

  //@formatter:off
  /**Slot for the loadSchema*/
  public static final Action loadSchema = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**Invoke method for 'loadSchema'*/
  public void loadSchema() {invoke(loadSchema, null, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the loadTree*/
  public static final Action loadTree = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**Invoke method for 'loadTree'*/
  public void loadTree() {invoke(loadTree, null, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the loadLogs*/
  public static final Action loadLogs = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**Invoke method for 'loadLogs'*/
  public void loadLogs() {invoke(loadLogs, null, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the enableSubscriptionHandling*/
  public static final Action enableSubscriptionHandling = newAction(Flags.HIDDEN, BBoolean.TRUE, // default value
    BFacets.make(
      BFacets.make(BFacets.TRUE_TEXT, "%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.trueText)%"),
      BFacets.make(BFacets.FALSE_TEXT, "%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.falseText)%")));

  /**Invoke method for 'enableSubscriptionHandling'*/
  public void enableSubscriptionHandling(BBoolean parameter) {invoke(enableSubscriptionHandling, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the enablePolling*/
  public static final Action enablePolling = newAction(Flags.HIDDEN, BBoolean.TRUE, // default value
    BFacets.make(
      BFacets.make(BFacets.TRUE_TEXT, "%lexicon(nE2Link:Ne2DeviceExt.enablePolling.trueText)%"),
      BFacets.make(BFacets.FALSE_TEXT, "%lexicon(nE2Link:Ne2DeviceExt.enablePolling.falseText)%")));

  /**Invoke method for 'enablePolling'*/
  public void enablePolling(BBoolean parameter) { invoke(enablePolling, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the getLocalLibraries*/
  public static final Action getLocalLibraries =newAction(Flags.HIDDEN, null);

  /**Invoke method for 'getLocalLibraries'*/
  public BString getLocalLibraries() {return (BString) invoke(getLocalLibraries, null, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the getInstalledLibraries*/
  public static final Action getInstalledLibraries = newAction(Flags.HIDDEN, null);

  /**Invoke method for 'getInstalledLibraries'*/
  public BString getInstalledLibraries() {return (BString) invoke(getInstalledLibraries, null, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the getOsLibraries*/
  public static final Action getOsLibraries = newAction(Flags.HIDDEN, null);

  /**Invoke method for 'getOsLibraries'*/
  public BString getOsLibraries() {return (BString) invoke(getOsLibraries, null, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the getNanoComponentByName*/
  public static final Action getNanoComponentByName = newAction(Flags.HIDDEN, BString.DEFAULT, null);

  /**Invoke method for 'getNanoComponentByName'*/
  public BValue getNanoComponentByName(BString parameter) {return invoke(getNanoComponentByName, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the getBackups*/
  public static final Action getBackups = newAction(Flags.HIDDEN, new BBackupRestoreArgs(), null);

  /**Invoke method for 'getBackups'*/
  public BString getBackups(BBackupRestoreArgs parameter) {
    // Runs inline, without the ASYNC flag, so that the encoded backup list can be returned to the
    // caller. doGetBackups does the actual work.
    return (BString) invoke(getBackups, parameter, null);
  }
  //@formatter:on

  //@formatter:off
  /**Slot for the downloadBackup*/
  public static final Action downloadBackup = newAction(Flags.HIDDEN | Flags.ASYNC, new BBackupRestoreArgs(), null);

  /**Invoke method for 'downloadBackup'*/
  public void downloadBackup(BBackupRestoreArgs parameter) {invoke(downloadBackup, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the deleteBackup*/
  public static final Action deleteBackup = newAction(Flags.HIDDEN, new BBackupRestoreArgs(), null);

  /**Invoke method for 'deleteBackup'*/
  public BBoolean deleteBackup(BBackupRestoreArgs parameter) {return (BBoolean) invoke(deleteBackup, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the restoreBackup*/
  public static final Action restoreBackup = newAction(Flags.HIDDEN | Flags.ASYNC, new BBackupRestoreArgs(), null);

  /**Invoke method for 'restoreBackup'*/
  public void restoreBackup(BBackupRestoreArgs parameter) {invoke(restoreBackup, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the getStationCurrentTime*/
  public static final Action getStationCurrentTime = newAction(Flags.HIDDEN, null);

  /**Invoke method for 'getStationCurrentTime'*/
  public BLong getStationCurrentTime() {return (BLong) invoke(getStationCurrentTime, null, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the getNanoComponentByPersistentId*/
  public static final Action getNanoComponentByPersistentId = newAction(Flags.HIDDEN, BUInt64.ZERO, null);

  /**Invoke method for 'getNanoComponentByPersistentId'*/
  public BOrd getNanoComponentByPersistentId(BUInt64 parameter) {return (BOrd) invoke(getNanoComponentByPersistentId, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the updateWbUi*/
  public static final Action updateWbUi = newAction(Flags.HIDDEN | Flags.ASYNC, new BComponent(), null);

  /**Invoke method for 'updateWbUi'*/
  public void updateWbUi(BComponent parameter) {invoke(updateWbUi, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the requestNanoSubscription*/
  public static final Action requestNanoSubscription = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponent(), null);

  /**Invoke method for 'requestNanoSubscription'*/
  public void requestNanoSubscription(BNanoBaseComponent parameter) {invoke(requestNanoSubscription, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the requestNanoPermanentSubscription*/
  public static final Action requestNanoPermanentSubscription = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoPermanentSubscriptionArg(), null);

  /**Invoke method for 'requestNanoPermanentSubscription'*/
  public void requestNanoPermanentSubscription(BNanoPermanentSubscriptionArg parameter) {invoke(requestNanoPermanentSubscription, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the requestNanoUnsubscription*/
  public static final Action requestNanoUnsubscription = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponent(), null);

  /**Invoke method for 'requestNanoUnsubscription'*/
  public void requestNanoUnsubscription(BNanoBaseComponent parameter) {invoke(requestNanoUnsubscription, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the requestNanoPermanentUnsubscription*/
  public static final Action requestNanoPermanentUnsubscription = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoPermanentUnsubscriptionArg(), null);

  /**Invoke method for 'requestNanoPermanentUnsubscription'*/
  public void requestNanoPermanentUnsubscription(BNanoPermanentUnsubscriptionArg parameter) {invoke(requestNanoPermanentUnsubscription, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoInvocation*/
  public static final Action handleNanoInvocation = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoInvocationArg(), null);

  /**Invoke method for 'handleNanoInvocation'*/
  public void handleNanoInvocation(BNanoInvocationArg parameter) {invoke(handleNanoInvocation, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the syncNanoInvocation*/
  public static final Action syncNanoInvocation = newAction(Flags.HIDDEN, new BNanoInvocationArg(), null);

  /**Invoke method for 'syncNanoInvocation'*/
  public BResponseResults syncNanoInvocation(BNanoInvocationArg parameter) {return (BResponseResults) invoke(syncNanoInvocation, parameter, null);}
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoPropertyValueChange*/
  public static final Action handleNanoPropertyValueChange = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoPropertyChangedArg(), null);

  /**Invoke method for 'handleNanoPropertyValueChange'*/
  public void handleNanoPropertyValueChange(BNanoPropertyChangedArg parameter) { invoke(handleNanoPropertyValueChange, parameter, null); }
  //@formatter:on


  //@formatter:off
  /**Slot for the syncNanoPropertyValueChange*/
  public static final Action syncNanoPropertyValueChange = newAction(Flags.HIDDEN, new BNanoPropertyChangedArg(), null);

  /**Invoke method for 'syncNanoPropertyValueChange'*/
  public BResponseResults syncNanoPropertyValueChange(BNanoPropertyChangedArg parameter) { return (BResponseResults) invoke(syncNanoPropertyValueChange, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoLinkCreation*/
  public static final Action handleNanoLinkCreation = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoLinkInfoArg(), null);

  /**Invoke method for 'handleNanoLinkCreation'*/
  public void handleNanoLinkCreation(BNanoLinkInfoArg parameter) { invoke(handleNanoLinkCreation, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoLinkDeletion*/
  public static final Action handleNanoLinkDeletion = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoLinkInfoArg(), null);

  /**Invoke method for 'handleNanoLinkDeletion'*/
  public void handleNanoLinkDeletion(BNanoLinkInfoArg parameter) { invoke(handleNanoLinkDeletion, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoTrendRemoving*/
  public static final Action handleNanoTrendRemoving = newAction(Flags.HIDDEN | Flags.ASYNC, new BTrendRemovingArgs(), null);

  /**Invoke method for 'handleNanoTrendRemoving'*/
  public void handleNanoTrendRemoving(BTrendRemovingArgs parameter) { invoke(handleNanoTrendRemoving, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoComponentsCreation*/
  public static final Action handleNanoComponentsCreation = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponentListArg(), null);

  /**Invoke method for 'handleNanoComponentsCreation'*/
  public void handleNanoComponentsCreation(BNanoComponentListArg parameter) { invoke(handleNanoComponentsCreation, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoComponentDeletion*/
  public static final Action handleNanoComponentDeletion = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponent(), null);

  /**Invoke method for 'handleNanoComponentDeletion'*/
  public void handleNanoComponentDeletion(BNanoBaseComponent parameter) { invoke(handleNanoComponentDeletion, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoComponentRename*/
  public static final Action handleNanoComponentRename = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponentRenameArg(), null);

  /**Invoke method for 'handleNanoComponentRename'*/
  public void handleNanoComponentRename(BNanoComponentRenameArg parameter) { invoke(handleNanoComponentRename, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoComponentReorder*/
  public static final Action handleNanoComponentReorder = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoPropertiesReorderArg(), null);

  /**Invoke method for 'handleNanoComponentReorder'*/
  public void handleNanoComponentReorder(BNanoPropertiesReorderArg parameter) { invoke(handleNanoComponentReorder, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the syncNanoComponentsMoveRequest*/
  public static final Action syncNanoComponentsMoveRequest = newAction(Flags.HIDDEN, new BNanoComponentsMoveArg(), null);

  /**Invoke method for 'syncNanoComponentsMoveRequest'*/
  public BResponseResults syncNanoComponentsMoveRequest(BNanoComponentsMoveArg parameter) { return (BResponseResults) invoke(syncNanoComponentsMoveRequest, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoExtensionCreation*/
  public static final Action handleNanoExtensionCreation = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoAddExtensionArg(), null);

  /**Invoke method for 'handleNanoExtensionCreation'*/
  public void handleNanoExtensionCreation(BNanoAddExtensionArg parameter) { invoke(handleNanoExtensionCreation, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoExtensionDeletion*/
  public static final Action handleNanoExtensionDeletion = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoDeleteExtensionArg(), null);

  /**Invoke method for 'handleNanoExtensionDeletion'*/
  public void handleNanoExtensionDeletion(BNanoDeleteExtensionArg parameter) { invoke(handleNanoExtensionDeletion, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoTagsCreation*/
  public static final Action handleNanoTagsCreation = newAction(Flags.HIDDEN | Flags.ASYNC, new BSetOfNanoTags(), null);

  /**Invoke method for 'handleNanoTagsCreation'*/
  public void handleNanoTagsCreation(BSetOfNanoTags parameter) { invoke(handleNanoTagsCreation, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoTagsDeletion*/
  public static final Action handleNanoTagsDeletion = newAction(Flags.HIDDEN | Flags.ASYNC, new BSetOfNanoTags(), null);

  /**Invoke method for 'handleNanoTagsDeletion'*/
  public void handleNanoTagsDeletion(BSetOfNanoTags parameter) { invoke(handleNanoTagsDeletion, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoScheduleChanged*/
  public static final Action handleNanoScheduleChanged = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoScheduleChangedArg(), null);

  /**Invoke method for 'handleNanoScheduleChanged'*/
  public void handleNanoScheduleChanged(BNanoScheduleChangedArg parameter) { invoke(handleNanoScheduleChanged, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the setNanoTime*/
  public static final Action setNanoTime = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoTimeChangeArg(), null);

  /**Invoke method for 'setNanoTime'*/
  public void setNanoTime(BNanoTimeChangeArg parameter) { invoke(setNanoTime, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the handleNanoLabelsUpdate*/
  public static final Action handleNanoLabelsUpdate = newAction(Flags.HIDDEN | Flags.ASYNC, new BDynamicChoiceRangeChangedArg(), null);

  /**Invoke method for 'handleNanoLabelsUpdate'*/
  public void handleNanoLabelsUpdate(BDynamicChoiceRangeChangedArg parameter) { invoke(handleNanoLabelsUpdate, parameter, null); }
  //@formatter:on

  //@formatter:off
  /**Slot for the verifyPasswordChange*/
  public static final Action verifyPasswordChange = newAction(Flags.HIDDEN, null);

  /**Invoke method for 'verifyPasswordChange'*/
  public void verifyPasswordChange() {invoke(verifyPasswordChange, null, null);}
  //@formatter:on

  //@formatter:off
  @Override
  public Type getType() {
    return TYPE;
  }

  // TYPE must be initialised before LOGGER further down, because LOGGER reads the module name from
  // it. Static fields initialise in textual order, so moving LOGGER above this line would make
  // that read fail.
  public static final Type TYPE = Sys.loadType(BNe2DeviceExt.class);

  // Lexicon key for the display name given to the root component after a tree load. doLoadTree
  // falls back to "Root" when the key is missing.
  public static final String LEX_KEY_ROOT_DISPLAY_NAME = "Ne2DeviceExt.rootDisplayName";

  // Runs when the component starts. It rebuilds the component cache from the component space so
  // that global-index lookups work for a tree restored from the station file, and it recreates the
  // subscription executor if stopped() shut it down. It then refreshes the icon and host model and
  // sets the visibility of the connect actions, either immediately or after DELAYED_START.
  @Override
  public void started() throws Exception {

    // init() must run before anything looks components up by global index. It builds the map from
    // components that already exist in the space, not from the remote device.
    getComponentCache().init();
    // restart() builds a new executor only when the old one has been shut down, so repeated starts
    // keep the current executor.
    nanoSubscriptionHandler.restart();

    setIcon(getConnectionIcon());

    // The host model drives getConnectionLimit. The value "Workstation" lifts the limit; any other
    // value caps connections at NE2LINK_MAX_CONNECTIONS.
    setHostModel(Nre.getHostModel());

    // Both connect actions start hidden. doDelayedStart unhides the ones that suit the parent
    // type, so neither is offered until it has run.
    Flags.add(this, connectIp, null, Flags.HIDDEN);
    Flags.add(this, connectUsb, null, Flags.HIDDEN);

    // Before steady state the parent type and its configuration may still be loading, so the check
    // is deferred through Clock.schedule. Otherwise it runs immediately.
    if(!Sys.atSteadyState()){
      Clock.schedule(this, DELAYED_START, delayedStart, null);
    } else {
      doDelayedStart();
    }

    // The link service reference is static and shared by every instance. The lock ensures that
    // only the first extension to start looks the service up or installs it.
    synchronized (NE2LINK_SERVICE_LOCK) {
      if (NE2LINK_SERVICE == null) {
        NE2LINK_SERVICE = IAutoInstallableService.get(BNe2LinkService.class);

        // autoInstall adds the service to the station when get() found none. Extensions that start
        // later reuse the cached static reference instead.
        if (NE2LINK_SERVICE == null) {
          // if not installed, install it automatically
          NE2LINK_SERVICE = IAutoInstallableService.autoInstall(BNe2LinkService.class);
        }
      }
    }
  }

  //@formatter:on
  /**
   * Shows or hides the connect actions depending on the parent device type.
   */
  public void doDelayedStart(){
    // A BACnet or Modbus TCP parent gets both connect actions. Any other parent gets only
    // connectUsb, and its stored IP address is forced to BNanoConfigComms.USB_FIXED_IP, so later
    // connects start from the fixed USB address.
    BComplex parent = getParent();
    if (parent.getType().is(BBacnetDevice.TYPE) || parent.getType().is(BModbusTcpDevice.TYPE)){
      setFlags(connectIp, getFlags(connectIp) & ~Flags.HIDDEN);
      setFlags(connectUsb, getFlags(connectUsb) & ~Flags.HIDDEN);
    }else{
      setFlags(connectIp, getFlags(connectIp) | Flags.HIDDEN);
      setFlags(connectUsb, getFlags(connectUsb) & ~Flags.HIDDEN);
      BNanoConfigComms communicationSettings = getConfig().getCommunicationSettings();
      // The equality check avoids rewriting the address, and raising the change that a write
      // causes, when it is already the fixed one.
      if (!communicationSettings.getIpAddress().equals(BNanoConfigComms.USB_FIXED_IP)){
        communicationSettings.setIpAddress(BNanoConfigComms.USB_FIXED_IP);
      }
    }
  }
  //@formatter:on

  private final Object subscriptionLock = new Object();
  // Connection to the controller. It is null until the first connect and is set back to null when
  // doDisconnect closes a live session. Every request below passes it to postRequest, and the
  // connection guards test both for null and for Remote.isConnected().
  private RemoteDevice remoteDevice = null;

  // Logger named after the module. It is static, so all instances and the inner classes share it.
  static protected Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

  // Queue of links to create, keyed by target component, with each source identified by persistent
  // id and each end by slot name. Its own createLinks empties it, and so does clearApplication.
  private XmlLinkCache xmlLinkCache = new XmlLinkCache();
  // Queue of links to create, identified by global index and slot id. doLoadTree and every OK poll
  // call createLinks to turn the queued entries into station links.
  private LinkCache linkCache = new LinkCache();
  // Global-index map shared by poll handling, link creation, moves, deletes and the subscription
  // handler's existence checks.
  private ComponentCache componentCache = new ComponentCache();
  // Final, so that started() restarts and stopped() shuts down the same handler. Its lists survive
  // a stop and are emptied only by clearApplication.
  private final NanoSubscriptionHandler nanoSubscriptionHandler = new NanoSubscriptionHandler();

  // Facets that make formatTime include seconds and milliseconds. The subscription trace logs use
  // them.
  public static final Context TIME_FORMAT_MILLIS_CONTEXT = new BasicContext(Context.NULL,
    BFacets.make(new String[]{"showSeconds", "showMilliseconds"}, new BIDataValue[]{BBoolean.TRUE, BBoolean.TRUE}));

  // Timestamps for the phases of a connect: connect, schema load and parse, tree load and parse,
  // and link creation. resetPerformanceCounters sets every one of them to BAbsTime.NULL at the
  // start of each doConnect, so a phase that did not run shows NULL.
  private BAbsTime startTime;
  private BAbsTime endTime;
  private BAbsTime startTimeConnect;
  private BAbsTime endTimeConnect;
  private BAbsTime startTimeLoadTree;
  private BAbsTime endTimeLoadTree;
  private BAbsTime startTimeParseTree;
  private BAbsTime endTimeParseTree;

  private BAbsTime startTimeLoadSchema;
  private BAbsTime endTimeLoadSchema;
  private BAbsTime startTimeParseSchema;
  private BAbsTime endTimeParseSchema;
  private BAbsTime startTimeParseLinks;
  private BAbsTime endTimeParseLinks;

  // Switched by doEnableSubscriptionHandling. doConnect and the create and tag handlers turn it
  // off around their work and restore it afterwards; doConnect does so through an
  // enableSubscriptionHandling action scheduled 200 ms later.
  private boolean isSubscriptionEnabled = true;

  public XmlLinkCache getXmlLinkCache() {
    return xmlLinkCache;
  }

  public LinkCache getLinkCache() {
    return linkCache;
  }

  public ComponentCache getComponentCache() {
    return componentCache;
  }

  public void setManifesthelper(ManifestHelper manifesthelper){
    this.manifesthelper = manifesthelper;
  }

  public ManifestHelper getManifesthelper(){
    return manifesthelper;
  }
  // Set from outside through setManifesthelper. doRestoreBackup uses it on failure to delete the
  // temporary directory for the device IP, so it must be set before a restore can fail.
  private ManifestHelper manifesthelper = null;

  private static int EMERGENCY_MODE_CODE = 0x09;

  public void doVerifyPasswordChange(Context cx){
    // Looks up the Users component by its remote name and reads the admin user's password. An
    // empty decrypted password counts as a failed change: an error notification is raised and the
    // disconnect action is invoked. If the Users component or the admin entry is missing, the
    // casts or the calls below throw.
    BNanoBaseComponent userService = (BNanoBaseComponent)doGetNanoComponentByName(BString.make("Users"));
    BNanoUser adminUser = (BNanoUser)userService.get("admin");
    if (adminUser.getPassword().getDecryptedPassword().equals("")){
      BMessageNotification passwordChangeVerification = BMessageNotification.make(BMessageTypeEnum.error,
        LEX.getText("Ne2DeviceExt.passwordChangeFailed.title"),
        LEX.getText("Ne2DeviceExt.passwordChangeFailed.message"));
      passwordChangeVerification.raise(cx);
      // disconnect() goes through the async action, so the disconnect runs on a worker after this
      // method has returned.
      disconnect();
    }
  }

  public void doSetNanoTime(BNanoTimeChangeArg nanoTimeChangeArg){
    // Sets the controller clock with two requests. The first invokes SetUTCTime on Platform.Time
    // with the desired time as UTC ticks. Only if that succeeds does the second write the POSIX
    // form of the desired time zone to the same component's timezone slot. A rejected timezone
    // write restores the old value locally and raises a notification. The device is restarted only
    // when both requests succeed.
    BNanoBaseComponent platform = (BNanoBaseComponent)getNanoComponentByName(BString.make("Platform"));
    // loadSlots makes sure that Platform's children, including Time, exist before get() is called
    // on them.
    platform.loadSlots();
    BNanoComponent sourceComponent = (BNanoComponent)platform.get("Time");
    BNanoInvocationArg invocationArg = new BNanoInvocationArg();
    invocationArg.setActionSourceComponentOrd(sourceComponent.getNavOrd());
    invocationArg.setActionName("SetUTCTime");
    invocationArg.setHasActionParameter(true);
    // ScheduleUtils converts the station time into the controller's UTC tick count, which is sent
    // as the text form of the action parameter.
    invocationArg.setActionParameterRaw(BString.make(String.valueOf(ScheduleUtils.niagaraTimeToNanoUtcTicks(nanoTimeChangeArg.getDesiredTime()))));
    InvokeRequest invokeRequest = InvokeRequest.make(this, invocationArg);
    LOGGER.fine(invokeRequest.getLocalizedMessage());
    InvokeResponse invokeResponse = invokeRequest.postRequest(remoteDevice);
    String message = invokeResponse.getLocalizedMessage();
    LOGGER.fine(message);
    switch (invokeResponse.getResponseCode()){
      case OK:
        // The property is resolved by the remote slot id of "timezone", so the write targets the
        // slot the device knows by that id.
        Property changedProperty = sourceComponent.getNanoSlot(sourceComponent.getNanoSlotId("timezone"));
        // A copy of the current value is kept so that the rollback in the default branch can
        // restore it.
        BValue oldValue = sourceComponent.get("timezone").newCopy();
        // Every parenthesised part is removed before the lookup. For example, "(UTC+01:00)
        // Europe/Berlin" becomes "Europe/Berlin", which is then passed to BTimeZone.getTimeZone.
        String zoneId = nanoTimeChangeArg.getDesiredTimezone().replaceAll("\\(.*?\\)", "").trim();
        // The pending value is the POSIX time zone string, formatted with the caller's context.
        BValue pendingValue = new BStatusString(ScheduleUtils.timeZoneToPosix(BTimeZone.getTimeZone(zoneId), nanoTimeChangeArg.getCallContext()));
        BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(sourceComponent, changedProperty, oldValue, pendingValue);
        WriteRequest writeRequest = WriteRequest.make(this, changedArg);
        LOGGER.fine(writeRequest.getLocalizedMessage());
        WriteResponse writeResponse = writeRequest.postRequest(remoteDevice);
        message = writeResponse.getLocalizedMessage();
        LOGGER.fine(message);
        switch (writeResponse.getResponseCode()){
          case OK:
            // The restart is optional and happens only after both the time and the time zone have
            // been accepted.
            if (nanoTimeChangeArg.getRestartDevice()){
              getSoftwareManager().restartDevice();
            }
            break;
          default:
            {
              BNanoBaseComponent comp = changedArg.getSourceComponent();
              Property changedProp = changedArg.getChangedProperty();
              // Writes the saved copy back with Context.decoding, the same context that the other
              // rollbacks in this class use.
              comp.set(changedProp, changedArg.getOldValue().newCopy(), Context.decoding);
              String title = LEX.get("TIMEZONE_CHANGE_ERROR_TITLE", "Timezone Change Error");
              BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
              notification.raise(changedArg.getCallContext());
              break;
            }
          }
          // This break ends the outer OK case. Without it, control would fall into the outer
          // default branch and also raise the Set Time error.
          break;
      default:
        // Any non-OK response to the invoke skips the timezone write entirely.
        LOGGER.info(message);
        String title = LEX.get("SET_TIME_ERROR_TITLE", "Set Time Error");
        BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
        notification.raise(nanoTimeChangeArg.getCallContext());
    }
  }

  @Override
  public void stopped() throws Exception {
    // The subscription executor is shut down here and recreated by started(). Polling stops for
    // this extension.
    nanoSubscriptionHandler.shutdown();
    getPollScheduler().unsubscribe(this);
  }

  @Override
  public void changed(Property p, Context cx) {
    // Property changes are ignored until the component is running, which also covers the sets made
    // while it loads from the station file.
    if (!isRunning()) {
      return;
    }

    // A property change restarts the auto-disconnect countdown while the status ordinal is 1, or
    // while it is 0 and the change is not isAboutToDisconnect. That exception stops the warning's
    // own setIsAboutToDisconnect(true) from re-arming the countdown that produced it.
    if ((!p.getName().equals("isAboutToDisconnect")
      && getConfig().getCommunicationSettings().getStatus().getOrdinal() == 0)
      || getConfig().getCommunicationSettings().getStatus().getOrdinal() == 1) {
      doStartAutoDisconnect(cx);
    }
  }

  @Override
  public IFuture post(Action action, BValue argument, Context cx) {
    // Actions whose names end in "subscription" (requestNanoSubscription,
    // requestNanoUnsubscription and their permanent variants) go to a dedicated subscription
    // worker, so they never wait behind slow requests on the main pool. Returning null means the
    // caller gets no future to wait on.
    if (action.getName().toLowerCase(Locale.ROOT).endsWith("subscription")) {
      getAsyncConfig().getSubscriptionWorker().postAsync(new Invocation(this, action, argument, cx));
      return null;
    }
    // For arguments that carry a call context, the caller's facets are copied in when the argument
    // already holds non-null facets. The handlers later raise their notifications against that
    // stored context.
    if ((argument instanceof BNanoContextArg) && (cx != null) && !cx.equals(Context.NULL)){
      BNanoContextArg arg = (BNanoContextArg)argument;
      if (!arg.getCallContext().getFacets().equals(BFacets.NULL)){
        arg.setCallContext(cx.getFacets());
      }
    }

    // Every other async action, including all the edit handlers, runs on the main pool worker in
    // the order it was posted there.
    getAsyncConfig().getMainPoolWorker().postAsync(new Invocation(this, action, argument, cx));
    return null;
  }

  @Override
  public boolean isParentLegal(BComponent parent){
    // Once the station is running, a parent that already holds a BNe2DeviceExt rejects a second
    // one with a localized duplicateExtension error. During startup the check is skipped, so
    // components loaded from the station file are never refused.
    if (Sys.isStationStarted()){
      BNe2DeviceExt[] deviceExts = parent.getChildren(BNe2DeviceExt.class);
      if (deviceExts.length > 0){
        throw new LocalizableRuntimeException(TYPE.getModule().getModuleName(), "Ne2DeviceExt.duplicateExtension");
      }
    }
    return true;
  }

  @Override
  public boolean isChildLegal(BComponent child) {
    // In a real, non-proxy component space a child is accepted only if it is a BNanoContainer and
    // no container exists yet. Anything else throws addFailed, naming the child's type and this
    // extension's display name. Proxy spaces accept any child.
    BComponentSpace componentSpace = getComponentSpace();
    if (componentSpace != null && !componentSpace.isProxyComponentSpace()){
      if (child.getType().is(BNanoContainer.TYPE) && getChildren(BNanoContainer.class).length == 0){
        return true;
      }
      throw new LocalizableRuntimeException(LEX.module.getModuleName(), "Ne2DeviceExt.addFailed",
        new Object[]{child.getType(), getDisplayName(null)});
    }
    return true;
  }

  /**
   * Moves the agent matching the connection status to the top.
   *
   * @return agents
   */
  @Override
  public AgentList getAgents(Context cx) {
    // The generic multi-sheet web editor is dropped from the agent list before the
    // status-dependent reordering below.
    AgentList agents = super.getAgents(cx);

    if (agents.get("webEditors:MultiSheet") != null) {
      agents.remove("webEditors:MultiSheet");
    }

    //USE LEASES TO REMOVE SUBSCRIPTIONS ISSUES
    BNanoConfig config = null;
    // In a station the config can be read directly. In a client proxy the extension and its config
    // may not be subscribed yet, so they are leased first to load current values before the status
    // is read.
    if (Sys.isStation()){
      config = getConfig();
    } else{
      if (!this.isSubscribed()){
        this.lease();
      }
      config = getConfig();
      if (!config.isSubscribed()){
        config.lease(1);
      }
    }

    BConnectionStatus connectionStatus = config.getCommunicationSettings().getStatus();
    // Status ordinals 0, 1 and 3 move nE2Link:Info to the top, ordinals 2 and 4 move nE2Link:About
    // there, and any other ordinal leaves the order the superclass returned.
    switch (connectionStatus.getOrdinal()){
      case 0:
      case 1:
      case 3:
        {
          agents.toTop("nE2Link:Info");
          break;
        }
        case 2:
        case 4:
          {
            agents.toTop("nE2Link:About");
            break;
          }
        default:
          break;
        }

    return agents;
  }

  //@formatter:off
  /**
   * Get Display Name of the Parent
   *
   * @return String parent display name
   */
  public String getParentDisplayName(Context cx){
    BComplex c = getParent();

    // A BACnet, Modbus TCP or USB device parent uses its own display name. Any other parent gets
    // the lexicon's USB device label joined with " @ "; a parent shown as Floor2, for example,
    // yields "<label> @ Floor2".
    if (c.getType().is(BBacnetDevice.TYPE) || c.getType().is(BModbusTcpDevice.TYPE) || c.getType().is(BNe2UsbDevice.TYPE)){
      return c.getDisplayName(cx);
    }
    return LEX.get("Ne2LinkService.usbDevice.displayName", "") + " @ " + c.getDisplayName(cx);
  }
  //@formatter:on

  public BIcon getConnectionIcon() {

    //USE LEASES TO REMOVE SUBSCRIPTION ISSUES
    BNanoConfig config = null;
    // Uses the same lease pattern as getAgents. The icon combines the status with
    // applicationIsLoading, which is why doConnect refreshes it both when loading starts and after
    // it ends.
    if (Sys.isStation()){
      config = getConfig();
    } else{
      if (!this.isSubscribed()){
        this.lease();
      }
      config = getConfig();
      if (!config.isSubscribed()){
        config.lease(1);
      }
    }

    BConnectionStatus connectionStatus = config.getCommunicationSettings().getStatus();
    return connectionStatus.getConnectionIcon(getApplicationIsLoading());
  }

  /**
   * Update the display name of the BNe2DeviceExt to include the IP address of the device
   *
   * @param ipAndPort - The device IP address and port
   * @param cx
   * @return The display name of the BNe2DeviceExt with the IP address included.
   */
  private String makeDisplayNameWithIp(String ipAndPort, Context cx) {
    String currentDisplayName = getDisplayName(cx);
    String destination = "(" + ipAndPort + ")";
    String regexIPPort = "(.*)(\\(.*:.*\\))(.*)";

    if (currentDisplayName.matches(regexIPPort)) {
      return currentDisplayName.replaceFirst(regexIPPort, "$1" + destination + "$3");
    }

    return currentDisplayName.trim() + " " + destination;
  }

  @Override
  public String getDisplayName(Slot slot, Context cx) {
    String standard = super.getDisplayName(slot, cx);
    // Lexicon entries override the labels of the two connect actions. When an entry is missing,
    // the standard name is kept.
    if (slot.equals(connectIp)) {
      return LEX.get("Ne2DeviceExt.connectIp", standard);
    }else if (slot.equals(connectUsb)){
      return LEX.get("Ne2DeviceExt.connectUsb", standard);
    }
    return standard;
  }

  @Override
  public BValue getActionParameterDefault(Action action){
    // Pre-fills the connect dialogs from the stored communication and authentication settings. In
    // a client the extension is first leased three levels deep, so the nested config values are
    // loaded before they are read.
    if (action.equals(connectIp)){
      if (!Sys.isStation()){
        lease(3);
      }
      BConnectionDataArg connectionData = new BConnectionDataArg();
      connectionData.setIpAddress(getConfig().getCommunicationSettings().getIpAddress());
      connectionData.setPort(getConfig().getCommunicationSettings().getPort());
      connectionData.setUserName(getConfig().getAuthenticationSettings().getUser().getNanoName());
      connectionData.setPassword(getConfig().getAuthenticationSettings().getUser().getPassword());
      return connectionData;
    }else if(action.equals(connectUsb)){
      if (!Sys.isStation()){
        lease(3);
      }
      BConnectionDataArg connectionData = new BConnectionDataArg();
      // For USB the address is fixed, and it is marked read-only in the argument so that the
      // dialog cannot change it.
      connectionData.setIpAddress(BConnectionDataArg.USB_FIXED_IP);
      connectionData.setFlags(BConnectionDataArg.ipAddress, connectionData.getFlags(BConnectionDataArg.ipAddress) | Flags.READONLY);
      connectionData.setPort(getConfig().getCommunicationSettings().getPort());
      connectionData.setUserName(getConfig().getAuthenticationSettings().getUser().getNanoName());
      connectionData.setPassword(getConfig().getAuthenticationSettings().getUser().getPassword());
      return connectionData;
    }else if (action.equals(selectDisplayMode)){
      // The selectDisplayMode default comes from the stored mode: ordinal -1 offers Standard and
      // ordinal 0 offers Developer. Other ordinals fall through to the superclass default.
      switch (getCurrentDisplayMode().getOrdinal()){
        case -1:
          return BDisplayModeEnum.Standard;
        case 0:
          return BDisplayModeEnum.Developer;
        default:
          break;
      }
    }
    return super.getActionParameterDefault(action);
  }

  /**
   * Action Implementation: isConnected
   *
   * @return isConnected
   */
  public BBoolean doIsConnected() {
    // False when no connection object exists; otherwise the live state reported by the remote
    // connection.
    return BBoolean.make(getRemoteDevice() != null ? getRemoteDevice().Remote.isConnected() : false);
  }

  public BBoolean doIsConnectedViaUSB(){
    try{
      return isConnectedViaUSBValue;
    } catch (Exception e){
      return BBoolean.FALSE;
    }
  }

  /**
   * Action Implementation: enableSubscriptionHandling
   */
  public void doEnableSubscriptionHandling(BBoolean enabled) {
    // Only the flag changes. Components already queued in the subscription handler stay queued.
    isSubscriptionEnabled = enabled.getBoolean();
  }

  public boolean isSubscriptionEnabled() {
    return isSubscriptionEnabled;
  }

  public NanoSubscriptionHandler getNanoSubscriptionHandler() {
    return nanoSubscriptionHandler;
  }

  // May return null or a connection that is no longer open. Requests receive it as it is.
  public RemoteDevice getRemoteDevice() {
    return remoteDevice;
  }

  /**
   * Enables or disables polling.
   */
  public void doEnablePolling(BBoolean enabled) {
    // Only the scheduler's enable flag changes; the scheduler subscription made in doConnect is
    // kept.
    getPollScheduler().setPollEnabled(enabled.getBoolean());
  }

  public boolean isPollingEnabled(){
    return getPollScheduler().getPollEnabled();
  }

  // Instance constant that is also shown in the limit-exceeded message raised by doConnect.
  public final int NE2LINK_MAX_CONNECTIONS = 2;

  public int getConnectionLimit(){
    // A host model of "Workstation" is given Integer.MAX_VALUE, which means no practical limit.
    // Any other host allows two connections.
    return getHostModel().equals("Workstation") ? Integer.MAX_VALUE : NE2LINK_MAX_CONNECTIONS;
  }

  public boolean connectionLimitReached(){
    // The count excludes this extension. With a limit of 2 and two other extensions at status
    // ordinal 0, the check is true and a new connect is refused; with only one other, it is false.
    return doGetTotalnE2LinkConnections() >= getConnectionLimit();
  }

  public BConnectionResult doNe2DeviceConnect(BConnectionDataArg connectionData, Context cx) {
    // Opens the connection and returns its result without loading anything; doConnect handles
    // loading and notifications. When the limit has been reached, it returns Limit_Exceeded before
    // touching any state, including the display name.
    if (connectionLimitReached()) {
      return BConnectionResult.Limit_Exceeded;
    }

    String ipAndPort = connectionData.getAddress();
    ((BComponent) getParent()).setDisplayName(getPropertyInParent(), BFormat.make(makeDisplayNameWithIp(ipAndPort, cx)), cx);

    // A reload first removes the current tree, caches and libraries, because the schema and tree
    // loaded afterwards replace them.
    if (connectionData.getReloadApplication()) {
      setActivity("Deleting application");
      clearApplication();
    }
    // Remembering the address never stores the USB fixed IP, so a stored network address survives
    // a USB session. The port is stored in both cases.
    if (connectionData.getRememberIpAddress()) {
      if (!connectionData.getIpAddress().equals(BConnectionDataArg.USB_FIXED_IP)){
        getConfig().getCommunicationSettings().setIpAddress(connectionData.getIpAddress());
      }
      getConfig().getCommunicationSettings().setPort(connectionData.getPort());
    }
    if (connectionData.getRememberUserAndPassword()) {
      getConfig().getAuthenticationSettings().getUser().setNanoName(connectionData.getUserName());
      getConfig().getAuthenticationSettings().getUser().setPassword(connectionData.getPassword());
    }

    setActivity("Connecting...");
    LOGGER.log(Level.INFO, "connect to " + ipAndPort);
    // The status moves to connecting here. doConnect settles it to connected or disconnected after
    // the attempt.
    getConfig().getCommunicationSettings().setStatus(BConnectionStatus.connecting);

    // Connect to the remote device
    remoteDevice = new RemoteDevice(connectionData.getIpAddress(), connectionData.getPort(),
      connectionData.getNotifyOnConnectionDrop());
    // The ConnectionResult from the login is converted at the end. Whether the link is actually up
    // is read separately from Remote.isConnected().
    ConnectionResult connectionResult = remoteDevice.Connect(
      connectionData.getUserName(),
      connectionData.getPassword().getDecryptedPassword());

    boolean isConnected = remoteDevice.Remote.isConnected();
    if (isConnected) {
      // The listener, registered under the key "MonitorConnection", keeps the status slot in step
      // with later connection changes. doDisconnect removes it by the same key before closing.
      remoteDevice.Remote.OnConnectionChange.addListener("MonitorConnection", (Action1Param<Server>) this::monitorConnection);
    }

    LOGGER.info(() -> "[Ne2DeviceExt.doSyncConnect] connectionResult: " + connectionResult);
    LOGGER.info(() -> "[Ne2DeviceExt.doSyncConnect] isConnected: " + isConnected);

    return BConnectionResult.make(connectionResult);
  }

  private BConnectionResult doConnect(BConnectionDataArg connectionData, Context cx) throws Exception {
    // Stops polling on Niagara side
    doEnablePolling(BBoolean.FALSE);
    // Subscription handling is turned off as well, so no subscription traffic competes with the
    // schema and tree loading. Both switches are turned back on 200 ms after the attempt, whatever
    // its result.
    doEnableSubscriptionHandling(BBoolean.FALSE);
    // Clearing every timestamp first ensures that a phase skipped in this attempt shows NULL
    // rather than a value left over from an earlier one.
    resetPerformanceCounters();
    startTime = BAbsTime.now();

    // Connect to the remote device
    startTimeConnect = startTime;
    BConnectionResult connectionResult = doNe2DeviceConnect(connectionData, cx);
    endTimeConnect = BAbsTime.now();
    // The same refresh notification is raised twice, once when loading starts and once at the end,
    // so views pick up both the loading icon and the final tree.
    BRefreshNotification treeRefresh = BRefreshNotification.make(BRefreshTargets.make(22), this);

    String ipAndPort = connectionData.getAddress();

    // The result ordinal chooses the path. Ordinal 0 loads the application if requested and starts
    // polling. Ordinals 2 and 3 produce the credential and limit messages, and any other ordinal
    // is reported as unreachable. These messages appear only when the caller asked to be told
    // about connection drops.
    switch (connectionResult.getOrdinal()) {
    // CONNECTED
      case 0:
        // The schema is loaded before the tree, and both use endTimeConnect as their start
        // timestamp.
        if (connectionData.getReloadApplication()) {
          startTimeLoadSchema = endTimeConnect;
          // applicationIsLoading changes the icon that getConnectionIcon returns, so the flag is
          // set and the icon refreshed before the first refresh notification.
          setApplicationIsLoading(true);
          setIcon(getConnectionIcon());
          treeRefresh.raise(cx);

          doLoadSchema(cx);
          startTimeLoadTree = endTimeConnect;
          doLoadTree(cx);
        }
        // When password change is enforced and the login used the password "admin", a
        // password-change prompt for the admin user is raised, plus an error naming the login
        // user. The lookup needs a Users component with an admin entry.
        if (connectionData.getEnforcePasswordChange()){
          if (connectionData.getPassword().getDecryptedPassword().equals("admin")){
            BNanoBaseComponent userService = (BNanoBaseComponent)doGetNanoComponentByName(BString.make("Users"));
            BNanoUser adminUser = (BNanoUser)userService.get("admin");
            BPasswordChangeNotification passwordChangeNotification = BPasswordChangeNotification.make(adminUser);
            passwordChangeNotification.raise(cx);
            BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error,LEX.getText("Ne2DeviceExt.passwordIsDefault.title"),
              LEX.getText("Ne2DeviceExt.passwordIsDefault.message", new Object[] {
              connectionData.getUserName()
              }));
            notification.raise(cx);
          }
        }

        // Start polling
        getPollScheduler().subscribe(this);
        break;
        // WRONG CREDENTIALS
      case 2:
        if (connectionData.getNotifyOnConnectionDrop()) {
          BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error,
            LEX.getText("Ne2DeviceExt.wrongCredentials.title"),
            LEX.getText("Ne2DeviceExt.wrongCredentials.message", new Object[]{ipAndPort}));
          notification.raise(cx);
        }

        setActivity("Connection failed");
        break;
        // CONNECTION LIMIT EXCEEDED
      case 3:
        // raise notification
        if (connectionData.getNotifyOnConnectionDrop()) {
          BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            LEX.getText("Ne2DeviceExt.maxNE2LinkConnections.title"),
            LEX.getText("Ne2DeviceExt.maxNE2LinkConnections.message", new Object[]{NE2LINK_MAX_CONNECTIONS, ipAndPort}));
          notification.raise(cx);
        }

        setActivity("Connection failed");
        break;
      default:
        if (connectionData.getNotifyOnConnectionDrop()) {
          BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            LEX.getText("Ne2DeviceExt.deviceUnreachable.title"),
            LEX.getText("Ne2DeviceExt.deviceUnreachable.message", new Object[]{ipAndPort}));
          notification.raise(cx);
        }

        setActivity("Connection failed");
        break;
    }

    endTime = BAbsTime.now();

    setApplicationIsLoading(false);

    // The final status is taken from the connection itself rather than from the result code, so a
    // connection that dropped during loading ends up as disconnected.
    getConfig().getCommunicationSettings().setStatus(remoteDevice != null && remoteDevice.Remote.isConnected() ? BConnectionStatus.connected
      : BConnectionStatus.disconnected);

    setIcon(getConnectionIcon());

    // On failure the display name is rebuilt from the stored address, replacing the address of the
    // failed attempt that doNe2DeviceConnect had written into it.
    if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
      String ipAndPort1 = getConfig().getCommunicationSettings().getAddress();
      ((BComponent) getParent()).setDisplayName(getPropertyInParent(),
      BFormat.make(makeDisplayNameWithIp(ipAndPort1, cx)), cx);
    }

    treeRefresh.raise(cx);

    // The two switches are turned back on through Clock, which invokes the enable actions 200 ms
    // later instead of calling them inline.
    Clock.schedule(this, BRelTime.make(200), enableSubscriptionHandling, BBoolean.TRUE);
    Clock.schedule(this, BRelTime.make(200), enablePolling, BBoolean.TRUE);
    // The auto-disconnect countdown and the memory check start whatever the result.
    // StartCheckingMemory returns early when no Performance component exists, and
    // doStartCheckingMemory stops when the connection is gone.
    doStartAutoDisconnect(cx);
    StartCheckingMemory(cx);
    // Emergency mode is detected from the deviceStatus property default, by comparing its ordinal
    // with EMERGENCY_MODE_CODE (9); after a refused connect there is no application, and no
    // emergency mode.
    if (isDeviceInEmergencyMode()){
      BEmergencyModeNotification notification = BEmergencyModeNotification.make(connectionData.getIpAddress());
      notification.raise(cx);
    }
    return connectionResult;
  }

  public void doConnectUsb(BConnectionDataArg connectionData, Context cx) throws Exception {
    // The USB path discards the connect result; only connectIp returns it to its caller.
    isConnectedViaUSBValue = BBoolean.TRUE;
    doConnect(connectionData, cx);
  }

  public BConnectionResult doConnectIp(BConnectionDataArg connectionData, Context cx) throws Exception {
    isConnectedViaUSBValue = BBoolean.FALSE;
    return doConnect(connectionData, cx);
  }

  // Read once per connect from Performance.lowMemoryThreshold. doStartCheckingMemory compares the
  // free framework memory against it.
  private double lowThreshold;

  // Performance component found by StartCheckingMemory. doStartCheckingMemory reads from it, so it
  // must be set before the first check.
  private BNanoComponent performance;

  private void StartCheckingMemory(Context cx) {
    // Looks up the Performance component by name and returns early when the tree has none. The
    // component is subscribed permanently so that its memory values keep updating. If reading the
    // threshold or running the first check throws, the permanent subscription is withdrawn, and no
    // further checks are scheduled from here.
    performance = (BNanoComponent)getNanoComponentByName(BString.make("Performance"));
    if(performance == null){
      return;
    }
    BNanoPermanentSubscriptionArg toSubscribe = new BNanoPermanentSubscriptionArg(cx);
    toSubscribe.addComponent(performance);
    requestNanoPermanentSubscription(toSubscribe);
    try{
      lowThreshold = ((BStatusNumeric)performance.get("lowMemoryThreshold")).getValue();
      // The first check also schedules the next one, and each later check does the same, every two
      // minutes.
      doStartCheckingMemory();
    } catch (Exception ex){
      BNanoPermanentUnsubscriptionArg toUnsubscribe = new BNanoPermanentUnsubscriptionArg(cx);
      toUnsubscribe.addComponent(performance);
      requestNanoPermanentUnsubscription(toUnsubscribe);
    }
  }

  private void clearApplication(){
    BAbsTime start = BAbsTime.now();
    // getNanoRoot finds the tree root with BQL, and removing it drops the whole mirrored tree. The
    // caches, library children and subscriber lists are cleared next, so no lookup can return a
    // component from the removed tree.
    BNanoBaseComponent root = getNanoRoot(null);
    if (root != null){
      this.remove(root);
    }

    xmlLinkCache.clear();
    linkCache.clear();
    componentCache.clear();

    getLibraries().getLibraryComponentsCache().clear();
    BLibrary[] libraries = getLibraries().getChildren(BLibrary.class);
    for (BLibrary library : libraries) {
      getLibraries().remove(library.getPropertyInParent());
    }

    // clear the subscriber lists for the nanoSubscriptionHandler
    getNanoSubscriptionHandler().clearSubscriberLists();

    BAbsTime end = BAbsTime.now();
  }

  public void doDisconnect(Context cx) {
    // Cancel the auto-disconnect countdown
    doCancelAutoDisconnect(cx);
    // Delete application
    clearApplication();

    // The order matters. Countdowns are cancelled and the application cleared before the status
    // changes. The listener is removed before Disconnect, so the connection-change callback cannot
    // set a status after this method has set permanentlyDisconnected.
    LOGGER.log(Level.INFO, "disconnect");
    getConfig().getCommunicationSettings().setStatus(BConnectionStatus.disconnecting);

    String ipAndPort = getConfig().getCommunicationSettings().getAddress();
    ((BComponent) getParent()).setDisplayName(getPropertyInParent(),
    BFormat.make(makeDisplayNameWithIp(ipAndPort, cx)), cx);

    // Disconnect from the remote device
    if (retryAfterTicket != null) {
      retryAfterTicket.cancel();
    }

    if (remoteDevice != null) {
      remoteDevice.Remote.OnConnectionChange.removeListener("MonitorConnection");
    }

    // isConnected() runs as an inline action and returns false when remoteDevice is null, so the
    // dereference below happens only on a live connection. A connection object that has already
    // dropped is kept rather than nulled.
    if (isConnected().getBoolean()) {
      remoteDevice.Remote.Disconnect(true);
      remoteDevice = null;
    }

    setActivity("Permanently Disconnected");
    getConfig().getCommunicationSettings().setStatus(BConnectionStatus.permanentlyDisconnected);
    // Unsubscribing stops the scheduler from calling poll() on the closed connection.
    getPollScheduler().unsubscribe(this);
  }

  /**
   * Action Implementation: cancelAutoDisconnect
   */

  public void doCancelAutoDisconnect(Context context) {
    // Cancels both stages and clears isAboutToDisconnect. The tickets stay assigned after cancel,
    // so a later call cancels them again.
    LOGGER.fine("Cancelling auto-disconnect countdown");
    if (disconnectTicket != null) {
      disconnectTicket.cancel();
    }

    if (disconnectWarningTicket != null) {
      disconnectWarningTicket.cancel();
    }

    setIsAboutToDisconnect(false);
  }

  /**
   * Auto-disconnect function
   *
   * @param context
   */
  public void doStartAutoDisconnect(Context context) {
    // Clears out previous settings
    doCancelAutoDisconnect(context);

    // Get disconnect time in milliseconds
    long timeToWarning= getAutoDisconnectSettings().getDisconnectTime().getMillis();

    // Schedule the disconnect warning
    if (timeToWarning > 0) {
      // With a disconnectTime of 30 minutes, the warning fires after 1800000 ms. A zero or
      // negative time schedules nothing, which turns auto-disconnect off. changed() and
      // doHandleNanoSubscription also call this method, so activity keeps pushing the deadline
      // back.
      disconnectWarningTicket = Clock.schedule(this, BRelTime.make(timeToWarning), autoDisconnectWarning, null);
    }
  }

  public void doStartCheckingMemory(){
    // The two-minute cycle stops once the connection is gone. Each run reads free memory from the
    // Performance component and raises a low-memory notification when it is below lowThreshold; 10
    // free against a threshold of 16, for example, raises one. The next run is scheduled last, so
    // an exception during the read ends the cycle.
    if (isConnected() == BBoolean.FALSE) {
      return;
    }

    double memoryFree = ((BStatusNumeric)performance.get("availableFrameworkMemory")).getValue();
    if (memoryFree < lowThreshold){
      BLowMemoryNotification lowmemory = BLowMemoryNotification.make();
      lowmemory.raise(null);
    }
    Clock.schedule(this, BRelTime.makeMinutes(2), startCheckingMemory, null);
  }

  public void doAutoDisconnectWarning(Context context) {
    // Second stage of auto-disconnect. It sets isAboutToDisconnect and, when disconnectWarningTime
    // is positive, schedules the disconnect action after that time and shows the disconnect
    // notification. A zero warning time disconnects immediately, without a notification.
    LOGGER.info("Auto-disconnect will happen in " + getAutoDisconnectSettings().getDisconnectWarningTime().toString(context));
    setIsAboutToDisconnect(true);

    BDisconnectNotification disconnectNotification = BDisconnectNotification.make(this);

    BRelTime timeUntilDisconnect = getAutoDisconnectSettings().getDisconnectWarningTime();
    if (timeUntilDisconnect.getMillis() > 0) {
      disconnectTicket = Clock.schedule(this, timeUntilDisconnect, disconnect, null);
      disconnectNotification.raise(context);
    } else {
      this.doDisconnect(context);
    }

  }

  /**
   * Action Implementation: selectDisplayMode
   */
  public void doSelectDisplayMode(BDisplayModeEnum displayMode, Context cx) {
    // All flag changes to this extension and to the tree root share one transaction, so
    // Transaction.end commits them together. currentDisplayMode is stored only after the commit
    // succeeds, and a failed commit surfaces as a BajaRuntimeException.
    Context tx = Transaction.start(this, cx);
    switch (displayMode.getOrdinal()){
      // Ordinal -1 exposes the hidden config and asyncConfig slots; every other mode hides them
      // again.
      case -1:
        setFlags(config, getFlags(config)  & ~Flags.HIDDEN, tx);
        setFlags(asyncConfig, getFlags(asyncConfig)  & ~Flags.HIDDEN, tx);
        break;
      default:
        setFlags(config, getFlags(config) | Flags.HIDDEN, tx);
        setFlags(asyncConfig, getFlags(asyncConfig) | Flags.HIDDEN, tx);
        break;
    }
    BNanoBaseComponent root = getNanoRoot(cx);
    if (root != null){
      root.doSelectDisplayMode(displayMode, tx);
    }
    try{
      Transaction.end(this, tx);
      setCurrentDisplayMode(displayMode);
    } catch (Exception e){
      throw new BajaRuntimeException("setDisplayMode failed", e);
    }
  }

  //@formatter:off
  /**
   * Finds the root nano component of the application.
   */
  public BNanoBaseComponent getNanoRoot(Context cx) {
    // BQL Query to find the root nE2 component
    BOrd query = BOrd.make("bql:select from "
      + BNanoBaseComponent.TYPE.getTypeSpec().getTypeInfo()
      + " where !isLibraryComponent and globalIndex=0");

    // Create table
    BITable<BNanoBaseComponent> result = (BITable<BNanoBaseComponent>) query.get(this, cx); // Gather the nE2 components from the BQL query
    // The query selects non-library components with globalIndex 0 below this extension. Only the
    // first row is used, and null is returned when no tree is loaded.
    Cursor<BNanoBaseComponent> cursor = result.cursor();

    return cursor.next() ? cursor.get() : null;
  } //@formatter:on

  /**
   * GET SCHEMA
   */
  public void doLoadSchema(Context cx) {

    // Fetches library definitions from the device, parses them into BLibrary components and adds
    // them after wiping the library component cache. Without a live connection it only sets the
    // activity and logs. Every failure is caught here, so doConnect goes on to load the tree even
    // when the schema failed.
    LOGGER.log(Level.INFO, "getSchema");
    if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
      setActivity("Disconnected");
      LOGGER.severe(
        "Remote device is not connected! Please connect to device first before invoking this action!");
      return;
    }

    setActivity("Loading schema...");
    try {
      List<SerializableForm> schemaData = remoteDevice.Remote.Schema();
      endTimeLoadSchema = BAbsTime.now();
      startTimeParseSchema = endTimeLoadSchema;

      BLibrary[] libraries = BinaryApplicationParser.parseLibraries(schemaData);

      getLibraries().getLibraryComponentsCache().clear(); // wipe cache

      getLibraries().addLibraries(libraries, true);

      endTimeParseSchema = BAbsTime.now();

      setActivity("Ready");
      // When the device reports Library.Web or Library.Haystack, the matching tag dictionary is
      // added to the station unless one is already present.
      if (Arrays.stream(libraries).filter(lib -> lib.getNanoName().equals("Library.Web")).count() > 0) {
        installLibrariesInStation("Webserver", BNe2TagDictionary.WEBSERVER_DICT_ORD);
      }
      if (Arrays.stream(libraries).filter(lib -> lib.getNanoName().equals("Library.Haystack")).count() > 0) {
        installLibrariesInStation("Haystack", BNe2TagDictionary.NE2_HAYSTACK_DICT_ORD);
      }
    } catch (Exception e) {
      setActivity("Loading schema failed");
      e.printStackTrace();
    }
  }

  private void installLibrariesInStation(String name, BOrd path) {
    // Dictionaries are matched by nano name, so an existing dictionary with the same name prevents
    // a duplicate. A new one is added under "nE2" plus the name; "Haystack", for example, becomes
    // "nE2Haystack".
    BTagDictionaryService tagService = (BTagDictionaryService) Sys.getService(BTagDictionaryService.TYPE);
    if (tagService.getTagDictionaries().stream().filter(
      lib -> lib instanceof BNe2TagDictionary && ((BNe2TagDictionary) lib).getNanoName()
        .equals(name)).count() == 0) {
      BNe2TagDictionary dict = new BNe2TagDictionary();
      dict.setStandardDictionaryOrd(path);
      tagService.add("nE2".concat(name), dict);
    }
  }

  public void doLoadTree(Context cx) {
    // Fetches the tree, parses it into a root component and mounts it under this extension,
    // replacing an existing slot of the same name. It then names the root, creates the queued
    // links, re-applies the display mode and refreshes the software manager on a separate thread.
    // A null parse result leaves the extension without a tree but still sets the activity to
    // Ready.
    LOGGER.log(Level.INFO, "getTree");
    if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
      setActivity("Disconnected");
      LOGGER.severe(
        "Remote device is not connected! Please connect to device first before invoking this action!");
      return;
    }

    setActivity("Loading tree...");

    // Unlike in doLoadSchema, failures here are not caught and propagate to the caller.
    List<SerializableForm> treeData = remoteDevice.Remote.Tree();

    endTimeLoadTree = BAbsTime.now();
    startTimeParseTree = endTimeLoadTree;
    /**
     * PARSE TREE INTO AN NE2 NANOBASECOMPONENT
     */
    BNanoBaseComponent rootComponent = BinaryApplicationParser.parseTree(treeData, this);

    if (rootComponent != null) {

      // Add the root component onto the ne2Device extension
      addComponent(rootComponent, this, true);

      // Set the display name of the root
      setDisplayName(rootComponent.getPropertyInParent(),BFormat.make(LEX.get(LEX_KEY_ROOT_DISPLAY_NAME, "Root")),cx);
      endTimeParseTree = BAbsTime.now();
      startTimeParseLinks = endTimeParseTree;

      /**
       * CREATE LINKS
       */
      linkCache.createLinks();
      endTimeParseLinks = BAbsTime.now();

      // Apply the current display mode
      doSelectDisplayMode(getCurrentDisplayMode(), cx);

      // updateSoftwareManager performs more lookups and loadSlots calls, so it runs on its own
      // thread and doLoadTree returns without waiting for it.
      new Thread(new Runnable() {
        @Override
        public void run(){
          updateSoftwareManager();
        }
      }).start();

    }
    setActivity("Ready");
  }

  public void doLoadLogs() {
    // Only logs the request.
    LOGGER.log(Level.INFO, "getLogs");
  }

  private void updateSoftwareManager(){
    // Copies the device identity into the software manager: name, model, OS versions and serial
    // number from Platform, the MAC address from Platform's Ethernet1 child, and the maximum data
    // points from License. Missing Platform, License or required slots make the casts throw.
    BNanoBaseComponent platform = (BNanoBaseComponent)getNanoComponentByName(BString.make("Platform"));
    platform.loadSlots();
    BSoftwareManager softwareManager = getSoftwareManager();
    softwareManager.setLastConnected(LocalDateTime.now().toString());
    softwareManager.setDeviceName(((BStatusString)platform.get("deviceName")).getValue());
    softwareManager.setModel(((BStatusString)platform.get("modelName")).getValue());
    softwareManager.setOSVersion(((BStatusString)platform.get("oSVersion")).getValue());

    // A device without minimalOSVersion is recorded with "1.0.0" as its minimum.
    if (platform.getProperty("minimalOSVersion") != null){
      softwareManager.setMinimumOsVersion(((BStatusString)platform.get("minimalOSVersion")).getValue());
    }else{
      softwareManager.setMinimumOsVersion("1.0.0");
    }
    softwareManager.setSerialNumber(((BStatusNumeric)platform.get("serialNumber")).getNumeric());

    BNanoBaseComponent ethernet = (BNanoBaseComponent)platform.get("Ethernet1");
    if (ethernet != null){
      ethernet.loadSlots();
      softwareManager.setMacAddress(((BStatusString)ethernet.get("mACAddress")).getValue());
    }else{
      // A device without Ethernet1 is shown with "--" as its MAC address.
      softwareManager.setMacAddress("--");
    }

    BNanoBaseComponent license = (BNanoBaseComponent)getNanoComponentByName(BString.make("License"));
    license.loadSlots();
    softwareManager.setMaximumDataPoints((int) ((BStatusNumeric)license.get("maximumDataPoints")).getNumeric());
    // The ping field shows the tag of the poll frequency, for example "normal".
    softwareManager.setPing(getPollFrequency().getTag());
    softwareManager.setNotLoadedLibs(getUnloadedLibrariesMsg());
    // A non-empty library message is raised as an error titled with the device address and port.
    if (!softwareManager.getNotLoadedLibs().isEmpty()){
      String title = "Error - " + softwareManager.getIpAddress() +":" + softwareManager.getIFnetPort();
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, softwareManager.getNotLoadedLibs());
      notification.raise(!(Thread.currentThread() instanceof ContextThread));
    }
  }

  public BValue doGetNanoComponentByName(BString nanoName) {
    // Scans every BNanoBaseComponent under this extension and returns the first whose nano name
    // equals the argument, or null. When names repeat, the query's row order decides which one is
    // returned.
    BNanoBaseComponent nanoComponent = null;

    // BQL Query to find all the nE2 components
    String bqlQuery = "station:|" + this.getSlotPath().toString();
    bqlQuery += "|bql:select * from " + BNanoBaseComponent.TYPE.getTypeSpec().toString();
    BOrd queryOrd = BOrd.make(bqlQuery);
    BITable<BNanoBaseComponent> queryResult = (BITable<BNanoBaseComponent>) queryOrd.resolve(this).get(); // Gather the nE2 components from the BQL query
    Cursor<BNanoBaseComponent> c = queryResult.cursor();

    String requestedName = nanoName.getString();
    while (c.next()) {
      BNanoBaseComponent candidate = c.get();
      if (requestedName.equals(candidate.getNanoName())) {
        nanoComponent = candidate;
        break;
      }
    }
    return nanoComponent;
  }

  public ArrayList<BNanoExtension> doGetNanoComponentWithTrendsExtensions(){
    // Collects every extension created from Library.Trends.Trend under this extension, skipping
    // library templates. The list is empty when no trends exist.
    ArrayList<BNanoExtension> trendExtensionsList = new ArrayList<>();
    // BQL Query to find the trend extensions
    String bqlQuery = "station:|" + this.getSlotPath().toString();
    bqlQuery += "|bql:select * from " + BNanoExtension.TYPE.getTypeSpec().toString() + " where originNameFromLibrary='Library"
      + ".Trends.Trend'";
    BOrd queryOrd = BOrd.make(bqlQuery);
    BITable<BNanoExtension> queryResult = (BITable<BNanoExtension>) queryOrd.resolve(this).get(); // Gather the nE2 components from the BQL query
    Cursor<BNanoExtension> c = queryResult.cursor();

    while (c.next()) {
      // Skip library components
      BNanoExtension nanoExtension = c.get();
      if (nanoExtension.getIsLibraryComponent()) {
        continue;
      }
      trendExtensionsList.add(c.get());
    }

    return trendExtensionsList;
  }

  public BOrd doGetNanoComponentByPersistentId(BUInt64 persistentId) {
    // The persistent id is matched through its type-qualified encoded form in the BQL. The slot
    // path ord of the first match is returned. An IOException or no match yields BOrd.DEFAULT,
    // because the finally block builds the result either way.
    BNanoBaseComponent nanoComponent = null;
    BOrd returnOrd = null;
    try{
      // BQL Query to find all the nE2 components
      String bqlQuery = "station:|" + this.getSlotPath().toString();
      bqlQuery += "|bql:select * from " + BNanoBaseComponent.TYPE.getTypeSpec().toString() + " where persistentId=" + BUInt64.TYPE.getTypeSpec()
      .toString() + " '" + persistentId.encodeToString() + "'";
      BOrd queryOrd = BOrd.make(bqlQuery);
      BITable<BNanoBaseComponent> queryResult = (BITable<BNanoBaseComponent>) queryOrd.resolve(this).get(); // Gather the nE2 components from the BQL query
      Cursor<BNanoBaseComponent> c = queryResult.cursor();

      if (c.next()) {
        nanoComponent = c.get();
      }
    } catch (IOException e){
    } finally {
      returnOrd = (null != nanoComponent ? nanoComponent.getSlotPathOrd() : BOrd.DEFAULT);
    }

    return returnOrd;
  }

  public BOrd doGetNanoComponentByGlobalIndex(int globalIndex) {
    // The same lookup as by persistent id, but on globalIndex and without exception handling. No
    // match yields BOrd.DEFAULT.
    BNanoBaseComponent nanoComponent = null;

    // BQL Query to find all the nE2 components
    String bqlQuery = "station:|" + this.getSlotPath().toString();
    bqlQuery += "|bql:select * from " + BNanoBaseComponent.TYPE.getTypeSpec().toString() + " where globalIndex='" + globalIndex + "'";
    BOrd queryOrd = BOrd.make(bqlQuery);
    BITable<BNanoBaseComponent> queryResult = (BITable<BNanoBaseComponent>) queryOrd.resolve(this).get(); // Gather the nE2 components from the BQL query
    Cursor<BNanoBaseComponent> c = queryResult.cursor();

    if (c.next()) {
      nanoComponent = c.get();
    }

    return (null != nanoComponent ? nanoComponent.getSlotPathOrd() : BOrd.DEFAULT);
  }

  public String doGetControllerCurrentTime() {
    // Returns the device's currentTime text from Platform.Time after loading Platform's slots. It
    // throws if Platform or Time is missing.
    BNanoBaseComponent platform = (BNanoBaseComponent)getNanoComponentByName(BString.make("Platform"));
    platform.loadSlots();
    BNanoComponent timeComponent = (BNanoComponent)platform.get("Time");
    BStatusString currentTime = (BStatusString) timeComponent.get("currentTime");
    return currentTime.getValue();
  }

  public BLong doGetStationCurrentTime(){
    // Returns the station time as epoch milliseconds truncated to whole seconds: 1234567 ms, for
    // example, yields 1234000, because toEpochSecond drops the milliseconds before the
    // multiplication by 1000. Without a platform service container it returns BLong.DEFAULT. A
    // container without a BSystemPlatformService child makes the [0] index throw.
    BLong ldt = BLong.DEFAULT;

    BPlatformServiceContainer platformServiceContainer =
      (BPlatformServiceContainer) Sys.getService(BPlatformServiceContainer.TYPE);

    if (platformServiceContainer != null) {
      BSystemPlatformService platformService =
        platformServiceContainer.getChildren(BSystemPlatformService.class)[0]; // Initialize to the first child
      long millis = platformService.getSystemTime()
        .toNormalizedTime()
        .getMillis(); // Get the system time which is normalized on the time-zone

      ZoneId zoneId = ZoneId.of((platformService.getTimeZone().getId()));

      ldt = BLong.make(Instant.ofEpochMilli(millis).atZone(zoneId).toEpochSecond() * 1000);
    }

    return ldt;
  }

  public int doGetTotalnE2LinkConnections(){
    // Counts the other BNe2DeviceExt instances in the whole station whose status ordinal is 0.
    // This instance is skipped, so its own state never blocks its reconnect. Each config is leased
    // two levels deep before its status is read.
    int count = 0;

    // BQL Query to find all the nE2 device extensions
    String bqlQuery = "station:|slot:/";
    bqlQuery += "|bql:select * from " + TYPE.getTypeSpec().toString();
    BOrd queryOrd = BOrd.make(bqlQuery);
    BITable<BNe2DeviceExt> queryResult = (BITable<BNe2DeviceExt>) queryOrd.resolve(this).get(); // Gather the nE2 components from the BQL query
    Cursor<BNe2DeviceExt> c = queryResult.cursor();

    while (c.next()) {
      BNe2DeviceExt neE2Device = c.get();
      if (!this.equals(neE2Device)) {
        BNanoConfig config = neE2Device.getConfig();
        config.lease(2);
        BConnectionStatus connectionStatus = config.getCommunicationSettings().getStatus();
        if (connectionStatus.getOrdinal() == 0) {
          count++;
        }
      }
    }
    return count;
  }


  //@formatter:off
  public String getUnloadedLibrariesMsg(){
    // Returns the device's library loading messages when allLibrariesLoaded is false, and an empty
    // string otherwise. updateSoftwareManager treats any non-empty result as an error.
    String unloadedLibrariesMsg = "";
    BNanoComponent deviceService = getDeviceService();
    boolean allLibrariesLoaded = isAllLibrariesLoaded();
    if (!allLibrariesLoaded){
      String allLibrariesLoadingMessages = getAllLibrariesLoadingMessages();
      unloadedLibrariesMsg = allLibrariesLoadingMessages;
    }
    return unloadedLibrariesMsg;
  }
  //@formatter:on

  private boolean isAllLibrariesLoaded(){
    // A missing allLibrariesLoaded slot counts as all libraries loaded. If no device service is
    // found, getDeviceService returns null and the call throws.
    return ((BStatusBoolean)getDeviceService().get("allLibrariesLoaded")) != null ? ((BStatusBoolean)getDeviceService().get("allLibrariesLoaded")).getBoolean() : true;
  }

  private String getAllLibrariesLoadingMessages(){
    // A missing message slot yields an empty message.
    return ((BStatusString)getDeviceService().get("allLibrariesLoadingMessages")) != null ? ((BStatusString)getDeviceService().get("allLibrariesLoadingMessages")).getValue() : "";
  }

  private BNanoComponent getDeviceService(){
    // Finds the non-library instance of Framework.Core.SystemServices.DeviceService under this
    // extension. It returns the first row, or null when there is none.
    BNanoComponent nanoComponent = null;
    // BQL Query to find the device service

    String bqlQuery = "station:|" + this.getSlotPath().toString();
    bqlQuery += "|bql:select * from " + BNanoBaseComponent.TYPE.getTypeSpec().toString()
      + " where originNameFromLibrary='Framework.Core.SystemServices.DeviceService' and isLibraryComponent='false'";

    BOrd queryOrd = BOrd.make(bqlQuery);
    BITable<BNanoComponent> queryResult = (BITable<BNanoComponent>) queryOrd.resolve(this).get(); // Gather the nE2 components from the BQL query
    Cursor<BNanoComponent> c = queryResult.cursor();

    if (c.next()) {
      nanoComponent = c.get();
    }

    return nanoComponent;
  }

  // Static lock, so polls and schedule writes of every extension in the VM run one at a time, not
  // only those of this instance.
  private static Object syncObject = new Object();

  @Override
  public void poll() {
    synchronized (syncObject) {
      {
        // One poll round: post a PollRequest, apply the returned data, and on an OK reply create
        // any links that the updates queued in linkCache. A NOT_CONNECTED reply removes this
        // extension from the scheduler, so polling stays off until the next successful connect
        // subscribes it again.
        PollRequest request = PollRequest.make(this);
        LOGGER.finer(request.getLocalizedMessage());
        PollResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();

        // Each handler walks the whole response and takes only OK entries of its own data type, so
        // one response can mix tree, object and poll data. They are applied in this order: tree,
        // then object, then poll.
        handleTreeDataResponse(response);
        handleObjectDataResponse(response);
        handlePollDataResponse(response);

        switch (response.getResponseCode()) {
          case OK:
            // Queued links are created only when the whole response is OK; otherwise they wait for
            // the next OK poll or tree load.
            linkCache.createLinks();
            LOGGER.finer(message);
            break;
          case NOT_CONNECTED:
            {
              LOGGER.info(message);
              getPollScheduler().unsubscribe(this);
              break;
            }
          case INVALID_RESPONSE:
          case ERROR:
          case NO_RESPONSE:
            LOGGER.info(message);
            break;
        }
      }
    }
  }

  public void forcePoll() {
    // Runs a poll immediately on the caller's thread. It shares poll()'s lock with the scheduler's
    // own calls.
    poll();
  }

  private void handleTreeDataResponse(PollResponse response) {
    for (int i = 0; i < response.getResponseDataSize(); i++) {
      // Entries whose own response code is not OK are skipped.
      if (response.getResponseCode(i) == ResponseCode.OK) {
        AbstractNanoData responseData = response.getResponseData(i);
        if (responseData instanceof TreeData) {
          TreeData treeData = (TreeData) responseData;
          treeData.updateNiagaraTree(this);
        }
      }
    }
  }

  private void handleObjectDataResponse(PollResponse response) {
    for (int i = 0; i < response.getResponseDataSize(); i++) {
      if (response.getResponseCode(i) == ResponseCode.OK) {
        AbstractNanoData responseData = response.getResponseData(i);
        if (responseData instanceof ObjectData) {
          ObjectData objectData = (ObjectData) responseData;
          // An ObjectData for an index missing from the cache is still passed on, with a null
          // component, and the log records NOT FOUND.
          BNanoBaseComponent updatedComponent = componentCache.get(objectData.getGlobalIndex());
          objectData.updateNiagaraComponent(this, updatedComponent, true);
          String msg = "[BNe2DeviceExt.handleObjectDataResponse] Updated component ";
          msg += null != updatedComponent ? updatedComponent.getNanoName() : "NOT FOUND!";
          LOGGER.fine(msg);
        }
      }
    }
  }

  private void handlePollDataResponse(PollResponse response) {
    for (int i = 0; i < response.getResponseDataSize(); i++) {
      if (response.getResponseCode(i) == ResponseCode.OK) {
        AbstractNanoData responseData = response.getResponseData(i);
        if (responseData instanceof PollData) {
          PollData pollData = (PollData) responseData;
          pollData.updateNiagaraComponent(this);
        }
      }
    }
  }

  private void monitorConnection(Server remote) {
    // Called on connection changes. A live connection maps to connected. A lost one becomes
    // permanentlyDisconnected, with a device-disconnected message naming the remote address only
    // when the connection was opened with drop notification.
    BConnectionStatus connectionStatus = BConnectionStatus.disconnected;

    if (isConnected().getBoolean()) {
      connectionStatus = BConnectionStatus.connected;
    } else {
      connectionStatus = BConnectionStatus.permanentlyDisconnected;
      if(remote.getNotifyUserOnConnectionDrop()){
        // raise notification if connectionDrop notification is requested
        String message = LEX.getText("CONNECTION_ERROR", new Object[]{remote.getAddress()});
        BMessageNotification n = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected, null, message);
        n.raise(!(Thread.currentThread() instanceof ContextThread));
      }
    }
    getConfig().getCommunicationSettings().setStatus(connectionStatus);
  }

  public static String formatTime(BAbsTime time) {
    // Formats as day, month and year followed by the time down to milliseconds, using the
    // millisecond context above.
    return TimeFormat.format(time, "DD-MM-YYYY HH:mm:ss.SSS", TIME_FORMAT_MILLIS_CONTEXT);
  }

  private void resetPerformanceCounters() {
    startTime = BAbsTime.NULL;
    startTimeConnect = BAbsTime.NULL;
    startTimeLoadSchema = BAbsTime.NULL;
    startTimeParseSchema = BAbsTime.NULL;
    startTimeLoadTree = BAbsTime.NULL;
    startTimeParseTree = BAbsTime.NULL;
    startTimeParseLinks = BAbsTime.NULL;

    endTime = BAbsTime.NULL;
    endTimeConnect = BAbsTime.NULL;
    endTimeLoadSchema = BAbsTime.NULL;
    endTimeParseSchema = BAbsTime.NULL;
    endTimeLoadTree = BAbsTime.NULL;
    endTimeParseTree = BAbsTime.NULL;
    endTimeParseLinks = BAbsTime.NULL;
  }

  public Property[] addComponents(BNanoBaseComponent [] componentsToAdd, BComponent targetComponent, boolean replaceIfPresent) {
    // Adds each component through addComponent and returns only the properties actually added, so
    // components skipped as already present are missing from the result.
    ArrayList<Property> properties = new ArrayList<>();
    for (BNanoBaseComponent component : componentsToAdd) {
      Property property = addComponent(component, targetComponent, replaceIfPresent);
      if (property != null) {
        properties.add(property);
      }
    }
    return properties.toArray(new Property[0]);
  }

  public Property addComponent(BNanoBaseComponent componentToAdd, BComponent targetComponent, boolean replaceIfPresent) {
    // The slot name is the component's default property name. An existing slot is replaced when
    // replaceIfPresent is true and left untouched otherwise, which returns null. New slots are
    // added with Flags.READONLY.
    Property compProperty = targetComponent.getProperty(componentToAdd.getDefaultPropertyName());

    if (compProperty != null  && replaceIfPresent){
      targetComponent.remove(compProperty);
      LOGGER.info("Reloaded component '" + componentToAdd + "' under target '" + targetComponent + "'.");
      return (targetComponent).add(componentToAdd.getDefaultPropertyName(), componentToAdd, Flags.READONLY);
    }else if(compProperty != null){
      LOGGER.info("Skipped adding component '" + componentToAdd + "' under target '" + targetComponent + "'. Already present.");
      return null;
    }
    LOGGER.info("Added new component '" + componentToAdd + "' under target '" + targetComponent + "'.");
    return (targetComponent).add(componentToAdd.getDefaultPropertyName(), componentToAdd, Flags.READONLY);
  }

  public void doUpdateWbUi(BComponent componentToRefresh) {
    // Raises a refresh for the given component. Failures are only printed, so a failed refresh
    // never breaks the caller.
    try{
      BRefreshNotification notification = BRefreshNotification.make(BRefreshTargets.make(6), componentToRefresh, "from [BNe2DeviceExt.doUpdateWbUi]");
      notification.raise(!(Thread.currentThread() instanceof ContextThread));
    } catch (Exception e){
      System.out.println("WB REFRESH NOTIFICATION FAILED");
    }
  }

  /**
   * Request Nano Subscription
   *
   * @param componentToSubscribe the nE2 component to be subscribed
   */
  public void doRequestNanoSubscription(BNanoBaseComponent componentToSubscribe) {
    // Null arguments are ignored. The log names the component by nav ord when it is mounted and by
    // nano name otherwise.
    if (componentToSubscribe != null) {
      LOGGER.finer(String.format("[%s]: ### FORWARDING SUBSCRIPTION TO nE²" + "; Component: '%s'; Thread: '%s' ",
      formatTime(BAbsTime.now()), componentToSubscribe.isMounted() ? componentToSubscribe.getNavOrd() : componentToSubscribe.getNanoName() , Thread.currentThread().getName()));
      // The handler merges this request with the current lists and sends the combined set after a
      // short delay, not immediately.
      nanoSubscriptionHandler.subscribeComponent(componentToSubscribe);
    }
  }

  /**
   * Request Nano Permanent Subscription
   *
   * @param componentsToSubscribe the Components to be subscribed
   */
  public void doRequestNanoPermanentSubscription(BNanoPermanentSubscriptionArg componentsToSubscribe) {
    if (componentsToSubscribe != null) {
      LOGGER.finer(String.format("[%s]: ### FORWARDING PERMANENT SUBSCRIPTION TO nE²" + "; Components: '%s'; Thread: '%s' ",
      formatTime(BAbsTime.now()), componentsToSubscribe, Thread.currentThread().getName()));
      // Permanent subscriptions are sent immediately, inside the handler's lock.
      nanoSubscriptionHandler.subscribeComponentsPermanently(componentsToSubscribe);
    }
  }

  /**
   * Request Nano Permanent Unsubscription
   *
   * @param componentsToUnsubscribe the Components to be unsubscribed
   */
  public void doRequestNanoPermanentUnsubscription(BNanoPermanentUnsubscriptionArg componentsToUnsubscribe) {
    if (componentsToUnsubscribe != null) {
      LOGGER.finer(String.format("[%s]: ### FORWARDING PERMANENT SUBSCRIPTION TO nE²" + "; Components: '%s'; Thread: '%s' ",
      formatTime(BAbsTime.now()), componentsToUnsubscribe, Thread.currentThread().getName()));
      nanoSubscriptionHandler.unsubscribeComponentsPermanently(componentsToUnsubscribe);
    }
  }

  /**
   * Request Nano Unsubscription (only logged, not forwarded)
   *
   * @param componentToUnsubscribe the nE2 component to be unsubscribed
   */
  public void doRequestNanoUnsubscription(BNanoBaseComponent componentToUnsubscribe) {
    if (componentToUnsubscribe != null) {
      LOGGER.finer(String.format("[%s]: ### NOT IMPLEMENTED!!! NOT FORWARDING UNSUBSCRIPTION TO nE²" + "; Component: '%s'; Thread: '%s' ",
      formatTime(BAbsTime.now()), componentToUnsubscribe.getNavOrd(), Thread.currentThread().getName()));
    }
  }

  /**
   * Handle Nano Subscription
   *
   * @param toSubscribe the nE2 component to be handled
   */
  public void doHandleNanoSubscription(BNanoBaseComponent[] toSubscribe) {
    // Sends one SubscribeRequest for the given components and applies every returned item to the
    // station tree. A null or empty array does nothing.
    if (toSubscribe == null || toSubscribe.length == 0) {
      return;
    }
    // startAutoDisconnect() runs inline, so each subscription request restarts the auto-disconnect
    // countdown before it is sent.
    startAutoDisconnect();
    // Records the batch most recently sent.
    lastToSubscribe = toSubscribe;
    StringBuffer msg = new StringBuffer(
    "-----------------SUBSCRIPTION RESULT: " + "---------------\n");
    SubscribeRequest request = SubscribeRequest.make(this, toSubscribe);
    LOGGER.fine(request.getLocalizedMessage());
    SubscribeResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);
    //Let BComponents be updated by nE2 responses
    for (int i = 0; i < response.getResponseDataSize(); i++) {
      // Items are applied without checking per-item codes, unlike the poll handlers.
      response.getResponseData(i).updateNiagaraComponent(this);
    }
  }

  private BNanoBaseComponent[] lastToSubscribe = new BNanoBaseComponent[0];

  /**
   * Handle Nano UnSubscription
   *
   * @param toUnsubscribe the nE2 component to be unsubscribed
   */
  public List<BNanoBaseComponent> doHandleNanoUnsubscription(BNanoBaseComponent[] toUnsubscribe) {

    // Unsubscribe from the nE2
    UnsubscribeRequest unsubscribeRequest = UnsubscribeRequest.make(this, toUnsubscribe);
    // Returns only the components the device confirmed. Callers remove just those from their
    // pending lists, so unconfirmed ones are sent again with the next batch.
    LOGGER.fine(unsubscribeRequest.getLocalizedMessage());
    UnsubscribeResponse response = unsubscribeRequest.postRequest(remoteDevice);
    LOGGER.fine(response.getLocalizedMessage());

    // Return the components that were successfully unsubscribed
    return response.getSuccessfullyUnsubscribedComponents();
  }

  /**
   * Handle Nano Invoke
   *
   * @param invocationArg the arg that contains information for the action
   */
  public void doHandleNanoInvocation(BNanoInvocationArg invocationArg) {
    // Async wrapper around doSyncNanoInvocation. A result code with ordinal 4 is treated as
    // success and does nothing; any other ordinal is logged and raised as an error against the
    // caller's context.
    BResponseResults results = doSyncNanoInvocation(invocationArg);
    switch (results.getResponseCode().getOrdinal()){
      case 4:
        break;
      default:
        String message = results.getLocalizedMessage();
        LOGGER.info(message);
        String title = LEX.get("INVOKE_ERROR_TITLE", "Action Invocation Error");
        BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
        notification.raise(invocationArg.getCallContext());
      }
    }

  /**
   * Handle Nano Invoke
   *
   * @param invocationArg the arg that contains information for the action
   */
  public BResponseResults doSyncNanoInvocation(BNanoInvocationArg invocationArg) {
    // Posts the invoke and returns the response results without interpreting them, so callers
    // decide what counts as a failure.
    InvokeRequest request = InvokeRequest.make(this, invocationArg);
    LOGGER.fine(request.getLocalizedMessage());
    InvokeResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);
    BResponseResults results = response.getResponseResults();
    return results;
  }

  /**
   * Handle Nano Property Value Change
   *
   * @param changedArg the arg that contains information for the changed property
   */
  public void doHandleNanoPropertyValueChange(BNanoPropertyChangedArg changedArg) {
    // The station value has already changed when this runs. On OK the device's answer is applied
    // back to the tree. On any other code the saved old value is restored and an error raised
    // against the caller's context.
    WriteRequest request = WriteRequest.make(this, changedArg);
    LOGGER.fine(request.getLocalizedMessage());
    WriteResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);

    switch (response.getResponseCode()) {
      // OK
      case OK:
        response.getResponseData().updateNiagaraComponent(this);
        break;
      // OTHERS (ERRORS)
      default:
        {
          // Undo property change input made in Niagara
          BNanoBaseComponent comp = changedArg.getSourceComponent();
          Property changedProp = changedArg.getChangedProperty();
          comp.set(changedProp, changedArg.getOldValue().newCopy(), Context.decoding);

          String title = LEX.get("WRITE_ERROR_TITLE", "Property Value Change Error");
          BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
          notification.raise(changedArg.getCallContext());
        }
      }
  }

  /**
   * Handle Nano Property Value Change
   *
   * @param changedArg the arg that contains information for the changed property
   */
  public BResponseResults doSyncNanoPropertyValueChange(BNanoPropertyChangedArg changedArg, Context context) {
    // Synchronous write without rollback. The request message is built only when FINE logging is
    // on.
    WriteRequest request = WriteRequest.make(this, changedArg);
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.fine(request.getLocalizedMessage());
    }
    WriteResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.fine(message);
    }
    return response.getResponseResults();
  }

  /**
   * Handle Nano Link Creation
   *
   * @param linkInfo the arg that contains information for the link
   */
  public void doHandleNanoLinkCreation(BNanoLinkInfoArg linkInfo) {
    // A failed link request shows an error and removes the link from the target, which is looked
    // up by global index. If the target is no longer cached, the station link stays.
    LinkRequest request = LinkRequest.make(this, linkInfo);
    LOGGER.fine(request.getLocalizedMessage());
    LinkResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);

    switch (response.getResponseCode()) {
      // OK
      case OK:
        break;
      case NOT_CONNECTED:
      case NO_RESPONSE:
      case INVALID_RESPONSE:
      case ERROR:
        {
          String title = LEX.get("LINK_ERROR_TITLE", "Link Creation Error");
          BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
          notification.raise(linkInfo.getCallContext());

          BNanoBaseComponent targetComponent = componentCache.get(linkInfo.getTargetComponentGlobalIndex());
          if (targetComponent != null) {
            targetComponent.removeLink(linkInfo);
          }
        }
      }
  }

  /**
   * Handle Nano Link Deletion
   *
   * @param linkInfo the arg that contains information for the link
   */
  public void doHandleNanoLinkDeletion(BNanoLinkInfoArg linkInfo) {
    UnlinkRequest request = UnlinkRequest.make(this, linkInfo);
    LOGGER.fine(request.getLocalizedMessage());
    UnlinkResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);

    // Transport failures throw, so the failure reaches the action's caller.
    switch (response.getResponseCode()) {
      // OK
      case OK:
        break;
      case NO_RESPONSE:
      case INVALID_RESPONSE:
      case NOT_CONNECTED:
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
      case ERROR:
        // Errors on link deletion are ignored
        break;
      }
  }

  /**
   * Handle Nano Trend Removing
   *
   * @param trendRemovingArgs the arg that contains information for the trend clear extension
   */
  public void doHandleNanoTrendRemoving(BTrendRemovingArgs trendRemovingArgs, Context context) {
    // Clears trend data on the device. A non-OK reply is logged and raised as a notification for
    // the given context.
    ClearTrendRequest request = ClearTrendRequest.make(this, trendRemovingArgs);
    LOGGER.fine(request.getLocalizedMessage());
    ClearTrendResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();

    switch (response.getResponseCode()) {
      // OK
      case OK:
        break;

      // OTHERS (ERRORS)
      default:
        {
          LOGGER.info(message);
          String title = LEX.get("LABELS_UPDATE_ERROR_TITLE", "Label Update Error");
          BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
          notification.raise(context);
        }
      }
  }

  /**
   * Handle Nano Component Paste
   *
   * @param newComponents the new nE2 component to be pasted
   */
  public void doHandleNanoComponentsCreation(BNanoComponentListArg newComponents, Context context) {
    // Creates pasted components on the device one at a time, nested BNanoBaseComponent descendants
    // included. Links are captured first and recreated on the device only when both ends were
    // created. Components the device refused are removed from the station tree. Polling and
    // subscription handling are off throughout, and both are restored in finally.
    ArrayList<BNanoBaseComponent> successfullyAddedComponents = new ArrayList<>();
    HashMap<BOrd, ArrayList<BNiagaraLinkInfo>> linkMap = new HashMap<>();
    // The previous states are captured so that finally restores them exactly; polling that was
    // already off, for example, stays off.
    final BBoolean wasSubscriptionEnabled = BBoolean.make(isSubscriptionEnabled());
    doEnableSubscriptionHandling(BBoolean.FALSE);
    final BBoolean wasPollingEnabled = BBoolean.make(isPollingEnabled());
    doEnablePolling(BBoolean.FALSE);
    final ArrayList<BNanoBaseComponent> componentsToAdd = new ArrayList<>();

    for (int i = 0; i < newComponents.size(); i++) {
      BNanoBaseComponent componentToAdd = newComponents.getComponent(i);
      // Flattens each pasted component into componentsToAdd and records, by nav ord, the links of
      // every component that has any.
      List<BNanoBaseComponent> childComponents = Arrays.stream(componentToAdd.getDescendants(BNanoBaseComponent.class,
      true, false)).map(niagaraComponent -> {
        ArrayList<BNiagaraLinkInfo> linkInfos = getLinkInfos(niagaraComponent);
        if (linkInfos.size() > 0) {
          linkMap.put(niagaraComponent.getNavOrd(), linkInfos);
        }

        return niagaraComponent;
      }).collect(Collectors.toList());
      componentsToAdd.addAll(childComponents);
    }

    StringBuilder logMessage = new StringBuilder(LEX.getText("ADD_REQUEST_SUMMARY", new Object[]{componentsToAdd.size()}));
    StringBuilder userMessage = new StringBuilder();
    ResponseCode lastError = ResponseCode.OK;

    try {
      for (BNanoBaseComponent requestedComponent: componentsToAdd){

        // A negative library or type id is filled in from the library template with the same
        // origin type name. If no template exists, the ids stay negative and the request is sent
        // unchanged.
        if (requestedComponent.getLibraryId() < 0 || requestedComponent.getTypeId() < 0) {
          // Find library and type ids using library components
          BNanoBaseComponent componentFromLibrary = getLibraries().getComponentByTypeName(BString.make(requestedComponent.getOriginNameFromLibrary()));
          if (componentFromLibrary != null) {
            requestedComponent.setLibraryId(componentFromLibrary.getLibraryId());
            requestedComponent.setTypeId(componentFromLibrary.getTypeId());
          }
        }

        AddRequest request = AddRequest.make(this, requestedComponent);
        logMessage.append('\n').append(request.getLocalizedMessage());
        AddResponse response = request.postRequest(remoteDevice);
        logMessage.append('\n').append(response.getLocalizedMessage());
        userMessage.append(response.getLocalizedMessage());
        ResponseCode responseCode = response.getResponseCode();

        if (responseCode.equals(ResponseCode.OK)) {
          ObjectData objectData = response.getResponseData();
          // The tags are read before updateNiagaraComponent applies the device's data, and are
          // then sent for the new persistent id.
          BSetOfNanoTags tagsToCopy = getTagsFromCopiedComponent(requestedComponent,objectData.getPersistentId());
          objectData.updateNiagaraComponent(this, requestedComponent, false);
          if (tagsToCopy.length() > 0){
            AddTagsRequest addTagsRequest = AddTagsRequest.make(this, tagsToCopy);
            addTagsRequest.postRequest(getRemoteDevice());
          }
          successfullyAddedComponents.add(requestedComponent);
        } else {
          // Only the last failure code is kept; it marks that at least one add failed.
          lastError = responseCode;
        }
      }

      LOGGER.fine(logMessage.toString());
      if (!lastError.equals(ResponseCode.OK)) {
        String title = LEX.get("ADD_ERROR_TITLE", "Component Creation Error");
        BMessageNotification notification;
        // A single component shows the device's own message. Several components show a count
        // summary, such as 5 requested and 3 created.
        if (componentsToAdd.size() == 1) {
          notification = BMessageNotification.make(BMessageTypeEnum.error, title, userMessage.toString());
        } else {
          notification = BMessageNotification.make(BMessageTypeEnum.error, title,
          LEX.getText("ADD_RESPONSE_ERROR_SUMMARY", new Object[]{componentsToAdd.size(), successfullyAddedComponents.size()}));
        }
        notification.raise(newComponents.getCallContext());

        // After this step, componentsToAdd holds only the failed components, matched by global
        // index. On full success it is emptied.
        ComponentListHelper.removeIfIdMatches(componentsToAdd, successfullyAddedComponents);
      } else {
        componentsToAdd.clear();
      }

      // Failed components are identified by nav ord, the same key under which their links were
      // captured.
      Set<BOrd> failedOrds = componentsToAdd.stream().map(BComponent::getNavOrd).collect(Collectors.toSet());

      for (Map.Entry<BOrd, ArrayList<BNiagaraLinkInfo>> linkEntry : linkMap.entrySet()) {
        if (failedOrds.contains(linkEntry.getKey())) {
          // Link should be removed (parent still in failed components)
          continue;
        }

        ArrayList<BNiagaraLinkInfo> linkInfos = linkEntry.getValue();
        for (BNiagaraLinkInfo linkInfo : linkInfos) {
          if (failedOrds.contains(linkInfo.getSourceComponentNavOrd())) {
            // Link related to source component which failed to create
            continue;
          }

          doHandleNanoLinkCreation(linkInfo.toBNanoLinkInfoArg());
        }
      }

      // Each refused component is removed from its station parent using Context.decoding.
      for (BNanoBaseComponent failedComponent: componentsToAdd) {
        BNanoBaseComponent parent = (BNanoBaseComponent) failedComponent.getParent();
        if (parent != null) {
          parent.remove(failedComponent.getPropertyInParent(), Context.decoding);
        }
      }
    } finally {
      // Runs even when a request throws. Subscription requests for the created components are
      // issued last, after both switches have been restored.
      doEnablePolling(wasPollingEnabled);
      doEnableSubscriptionHandling(wasSubscriptionEnabled);
      for(BNanoBaseComponent component :successfullyAddedComponents){
        component.requestNanoSubscription();
      }
    }
  }

  /**
  * Get Tags from copied Components
  *
  * @param component the newly pasted component that we want to get tags from
  * @param newPersistentId the newly created persistentId from the original component
  */
  private BSetOfNanoTags getTagsFromCopiedComponent(BNanoBaseComponent component, BUInt64 newPersistentId){
    // Collects the component's writable tags into a set addressed to the new persistent id. Each
    // tag name is unescaped from its slot name. Its type comes from the component's first
    // BSetOfNanoTags child when there is one, and is null otherwise.
    BSetOfNanoTags nanoTags = new BSetOfNanoTags(newPersistentId);
    for (Property property : component.getProperties()){
      if (BNanoTag.isTag(component, property) && !BNanoTag.isReadOnly(component, property)){
        String qName = SlotPath.unescape(property.getName());
        BValue bValue = component.get(property);
        String tagType = null;
        Id tagId = Id.newId(qName);

        if (Arrays.stream(component.getChildren(BSetOfNanoTags.class)).findFirst().isPresent()){
          BSetOfNanoTags existingNanoTags = (BSetOfNanoTags)Arrays.stream(component.getChildren(BSetOfNanoTags.class)).findFirst().get();
          tagType = existingNanoTags.getNanoTagType(tagId);
        }
        BNanoTag nanoTag = BNanoTag.make(component, tagId, bValue,tagType );
        nanoTags.add(nanoTag);
      }
    }
    return nanoTags;
  }

  public void doHandleNanoTagsCreation(BSetOfNanoTags tagsToCreate, Context context){

    // Polling and subscription handling are paused for the request and restored in finally. A
    // non-OK reply throws with the device's message, so the action fails for its caller.
    final BBoolean wasSubscriptionEnabled = BBoolean.make(isSubscriptionEnabled());
    doEnableSubscriptionHandling(BBoolean.FALSE);
    final BBoolean wasPollingEnabled = BBoolean.make(isPollingEnabled());
    doEnablePolling(BBoolean.FALSE);
    try{
      AddTagsRequest request = AddTagsRequest.make(this, tagsToCreate);
      LOGGER.fine(request.getLocalizedMessage());
      UpdateTagsResponse response = (UpdateTagsResponse)request.postRequest(getRemoteDevice());
      String message = response.getLocalizedMessage();
      LOGGER.fine(message);
      switch (response.getResponseCode()) {
        case OK:
          break;
        default:
          throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
      }

    } finally {
      doEnablePolling(wasPollingEnabled);
      doEnableSubscriptionHandling(wasSubscriptionEnabled);
    }
  }

  public void doHandleNanoTagsDeletion(BSetOfNanoTags tagsToDelete, Context context){

    // Mirrors doHandleNanoTagsCreation, but sends a delete request.
    final BBoolean wasSubscriptionEnabled = BBoolean.make(isSubscriptionEnabled());
    doEnableSubscriptionHandling(BBoolean.FALSE);
    final BBoolean wasPollingEnabled = BBoolean.make(isPollingEnabled());
    doEnablePolling(BBoolean.FALSE);
    try{
      DeleteTagsRequest request = DeleteTagsRequest.make(this, tagsToDelete);
      LOGGER.fine(request.getLocalizedMessage());
      UpdateTagsResponse response = (UpdateTagsResponse)request.postRequest(getRemoteDevice());
      String message = response.getLocalizedMessage();
      LOGGER.fine(message);
      switch (response.getResponseCode()) {
        case OK:
          break;
        default:
          throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
      }

    } finally {
      doEnablePolling(wasPollingEnabled);
      doEnableSubscriptionHandling(wasSubscriptionEnabled);
    }
  }

  /**
   * Handle Nano Component Deletion
   *
   * @param deletedComponent the nE2 component to be deleted
   */
  public void doHandleNanoComponentDeletion(BNanoBaseComponent deletedComponent) {
    // On OK, the nano descendants returned by getDescendants leave the component cache, so later
    // lookups by global index miss them. Any other code throws, reporting the deletion as failed.
    DeleteRequest request = DeleteRequest.make(this, deletedComponent);
    LOGGER.fine(request.getLocalizedMessage());
    DeleteResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);

    switch (response.getResponseCode()) {
      // OK
      case OK:
        {
          BNanoBaseComponent[] descendants = deletedComponent.getDescendants(BNanoBaseComponent.class, true, false);
          for (BNanoBaseComponent component : descendants) {
            componentCache.remove(component);
          }
          break;
        }

      default:
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
      }
  }

  /**
   * Handle Nano Component Rename
   *
   * @param renameArg the nE2 component and the new name
   */
  public void doHandleNanoComponentRename(BNanoComponentRenameArg renameArg) {
    // A failed rename throws with the device's message; the station side is not changed here.
    RenameRequest request = RenameRequest.make(this, renameArg);
    LOGGER.fine(request.getLocalizedMessage());
    RenameResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);

    switch (response.getResponseCode()) {
      // OK
      case OK:
        break;
      case NOT_CONNECTED:
      case ERROR:
      case NO_RESPONSE:
      case INVALID_RESPONSE:
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
      }
  }

  /**
   * Handle Nano Component Reorder
   *
   * @param reorderedArg the new order of the nE2 components
   */
  public void doHandleNanoComponentReorder(BNanoPropertiesReorderArg reorderedArg) {
    // Sends the new property order of the source component. Failures throw with the device's
    // message.
    ReorderRequest request = ReorderRequest.make(this, reorderedArg.getSourceComponent(),
    reorderedArg.getReorderedProperties());
    LOGGER.fine(request.getLocalizedMessage());
    ReorderResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);

    switch (response.getResponseCode()) {
      // OK
      case OK:
        break;
      case NOT_CONNECTED:
      case ERROR:
      case NO_RESPONSE:
      case INVALID_RESPONSE:
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
      }
  }

  public BResponseResults doSyncNanoComponentsMoveRequest(BNanoComponentsMoveArg moveArg) {
    // The poll thread stays stopped for the whole move. In finally, a poll is forced before the
    // thread restarts, so the station resyncs with the device even after a failure.
    getPollScheduler().stopThread();

    BResponseResults responseResults;
    try {
      // Get and store the link info for the components that need to be moved
      HashMap<Integer, ArrayList<BNiagaraMoveLinkInfo>> links = new HashMap<>();
      // The links are captured before the move so that they can be recreated once the components
      // have been re-parented.
      List<BNanoBaseComponent> componentsToMove = moveArg.getComponents(this);
      for (BNanoBaseComponent componentToMove : componentsToMove) {
        ArrayList<BNiagaraMoveLinkInfo> linksToComponent = getMoveLinkInfos(componentToMove);
        if (linksToComponent.size() > 0) {
          links.put(componentToMove.getGlobalIndex(), linksToComponent);
        }
      }

      int[] componentIdsToMove = componentsToMove.stream().mapToInt(BNanoBaseComponent::getGlobalIndex).toArray();
      MoveRequest request = MoveRequest.make(this, moveArg.getTargetParentId(), componentIdsToMove);
      LOGGER.fine(request.getLocalizedMessage());
      MoveResponse response = request.postRequest(remoteDevice);
      responseResults = response.getResponseResults();
      String message = response.getLocalizedMessage();
      LOGGER.fine(message);

      switch (response.getResponseCode()) {
        case OK:
          moveArg.getComponentsList();

          int targetGlobalId = moveArg.getTargetParentId();

          BNanoBaseComponent target = getComponentCache().get(targetGlobalId);
          for (BNanoBaseComponent component : componentsToMove) {
            Property property = component.getPropertyInParent();
            BNanoBaseComponent currentParent = (BNanoBaseComponent)component.getParent();
            // Flags and facets are read from the old parent first, so the component keeps them
            // under the new one.
            int flags = currentParent.getFlags(property);
            BFacets facets = currentParent.getSlotFacets(property);

            currentParent.remove(property, Context.decoding);

            // Set the new parent global index
            component.setParentGlobalIndex(targetGlobalId);

            // If the target is not cached, or already has a slot with that name, the component is
            // detached but not re-added in the station. Its parent index and cache entry are still
            // updated.
            if (target != null) {
              String propertyName = component.getDefaultPropertyName();
              if (target.getProperty(propertyName) == null) {
                target.add(propertyName, component, flags, facets, Context.decoding);
              }
            }

            componentCache.put(component);
          }

          // Restore the links for all the components that had a link
          for (Integer key : links.keySet()) {
            ArrayList<BNiagaraMoveLinkInfo> linksToRestore = links.get(key);
            linksToRestore.forEach(linkInfo -> linkInfo.createLinkInNiagara(this));
          }
          break;
        case NOT_CONNECTED:
        case ERROR:
        case NO_RESPONSE:
        case INVALID_RESPONSE:
          String title = LEX.get("MOVE_REQUEST_ERROR_TITLE", "Move Request Error");
          BMessageNotification errorNotification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
          errorNotification.raise(moveArg.getCallContext());
          break;
      }
    } finally {
      forcePoll();
      getPollScheduler().startThread();
    }

    return responseResults;
  }

  /**
   * Handle Nano Extension Creation
   *
   * @param extensionArg the name of the extension and the parent
   */
  public void doHandleNanoExtensionCreation(BNanoAddExtensionArg extensionArg, Context context) {
    // Polling is paused for the request. On OK the device's data is applied to the host component;
    // otherwise the extension is removed from its parent again and an error is shown. The earlier
    // polling state is restored through a scheduled enablePolling action.
    final BBoolean wasPollingEnabled = BBoolean.make(getPollScheduler().getPollEnabled());
    doEnablePolling(BBoolean.FALSE);
    try {
      AddExtensionRequest request = AddExtensionRequest.make(this, extensionArg);
      LOGGER.fine(request.getLocalizedMessage());
      AddExtensionResponse response = request.postRequest(remoteDevice);
      String message = response.getLocalizedMessage();
      LOGGER.fine(message);

      BNanoBaseComponent parent = extensionArg.getExtensionParent();
      switch (response.getResponseCode()) {
        // OK
        case OK:
          ObjectData objectData = response.getResponseData();
          objectData.updateNiagaraComponent(this, parent, true);
          break;
        case NOT_CONNECTED:
        case ERROR:
        case NO_RESPONSE:
        case INVALID_RESPONSE:
          // if something went wrong remove from Niagara station
          parent.remove(extensionArg.getExtension().getPropertyInParent(), Context.decoding);
          String title = LEX.get("ADD_EXTENSION_ERROR_TITLE", "Extension Creation Error");
          BMessageNotification errorNotification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
          errorNotification.raise(extensionArg.getCallContext());
          break;
      }
    } finally {
      // async poll enable
      Clock.schedule(this, BAbsTime.make(250), enablePolling, wasPollingEnabled);
    }
  }

  /**
   * Handle Extension Deletion
   *
   * @param extensionArg the name of the extension and the parent
   */
  public void doHandleNanoExtensionDeletion(BNanoDeleteExtensionArg extensionArg) {
    // Polling is paused through the enablePolling action here rather than the direct call. On OK
    // the extension's slots are removed from its host, transport failures throw, and other codes
    // leave the station unchanged.
    final BBoolean wasPollingEnabled = BBoolean.make(getPollScheduler().getPollEnabled());
    enablePolling(BBoolean.FALSE);
    try {
      DeleteExtensionRequest request = DeleteExtensionRequest.make(this, extensionArg);
      LOGGER.fine(request.getLocalizedMessage());
      DeleteExtensionResponse response = request.postRequest(remoteDevice);
      String message = response.getLocalizedMessage();
      LOGGER.fine(message);

      switch (response.getResponseCode()) {
        // OK
        case OK:
          ObjectData objectData = response.getResponseData();
          BNanoBaseComponent extensionHost = extensionArg.getExtensionParent();
          objectData.removeExtensionSlots(extensionHost, extensionArg.getExtension(), extensionArg.getCallContext());
          break;
        case NOT_CONNECTED:
        case NO_RESPONSE:
        case INVALID_RESPONSE:
          throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
        default:
          break;
      }
    } finally {
      // async poll enable
      Clock.schedule(this, BAbsTime.make(250), enablePolling, wasPollingEnabled);
    }
  }

  /**
   * Handle Nano Schedule Changed
   *
   * @param scheduleChangedArg contains the persistent id and the schedule
   */
  public void doHandleNanoScheduleChanged(BNanoScheduleChangedArg scheduleChangedArg) {
    // Holds the static poll lock and stops the poll thread, so the schedule write cannot
    // interleave with a poll.
    synchronized (syncObject) {
      getPollScheduler().stopThread();
      try {
        // The schedule is addressed by the persistent id carried in the argument.
        ScheduleRequest request = ScheduleRequest.make(this, scheduleChangedArg.getPersistentId(),
        scheduleChangedArg.getSchedule());
        LOGGER.fine(request.getLocalizedMessage());
        ScheduleResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        // A failed write throws. Only a success forces a poll; either way the thread starts again.
        switch (response.getResponseCode()) {
          case NOT_CONNECTED:
          case ERROR:
          case NO_RESPONSE:
          case INVALID_RESPONSE:
            throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
          default:
            this.forcePoll();
            break;
        }
      } finally {
        getPollScheduler().startThread();
      }
    }
  }

  public void doHandleNanoLabelsUpdate(BDynamicChoiceRangeChangedArg changeArg, Context context){
    // On OK, the new choice range is stored on the source component under its own id and a
    // property-sheet refresh is raised. Otherwise the station value is left as it was and an error
    // is shown.
    LabelsUpdateRequest request = LabelsUpdateRequest.make(this, changeArg);
    LOGGER.fine(request.getLocalizedMessage());
    LabelsUpdateResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();

    switch (response.getResponseCode()) {
      // OK
      case OK:
        BNanoBaseComponent component = changeArg.getSourceComponent();
        component.set(changeArg.getPendingValue().getId(), changeArg.getPendingValue());
        BRefreshNotification refreshNotification = BRefreshNotification.make(BRefreshTargets.propertySheet, component);
        refreshNotification.raise(context);
        LOGGER.info(message);
        break;

      // OTHERS (ERRORS)
      default:
        {
          LOGGER.info(message);
          String title = LEX.get("LABELS_UPDATE_ERROR_TITLE", "Label Update Error");
          BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
          notification.raise(context);
        }
      }
  }

  /**
   * Get Link Infos
   *
   * @param mountedComponent the component to make the link info for
   */
  public ArrayList<BNiagaraLinkInfo> getLinkInfos(BNanoBaseComponent mountedComponent) {
    // Wraps each link on the component in a BNiagaraLinkInfo. A component without links yields an
    // empty list.
    ArrayList<BNiagaraLinkInfo> linkInfos = new ArrayList<>();

    BLink[] links = mountedComponent.getLinks();
    for (BLink link : links) {
      linkInfos.add(new BNiagaraLinkInfo(link));
    }

    return linkInfos;
  }

  public ArrayList<BNiagaraMoveLinkInfo> getMoveLinkInfos(BNanoBaseComponent mountedComponent) {
    // Same as getLinkInfos, but produces BNiagaraMoveLinkInfo, which the move handler uses to
    // recreate the link in the station.
    ArrayList<BNiagaraMoveLinkInfo> linkInfos = new ArrayList<>();

    BLink[] links = mountedComponent.getLinks();
    for (BLink link : links) {
      linkInfos.add(new BNiagaraMoveLinkInfo(link));
    }

    return linkInfos;
  }

  public BString doGetLocalLibraries() throws IOException {
    // Returns FileUtil's local library list in encoded string form.
    return FileUtil.getLocalLibraries().encodeToString();
  }

  public BString doGetInstalledLibraries(){
    // Returns the device's installed libraries as one encoded string. A non-OK response or any
    // exception yields null, so callers must treat null as unavailable.
    try {
      GetLibrariesRequest request = new GetLibrariesRequest(this);
      GetLibrariesResponse response = (GetLibrariesResponse) request.postRequest(remoteDevice);
      if(response.getResponseCode() != ResponseCode.OK){
        return null;
      }

      ArrayList<LibraryData> result = new ArrayList<LibraryData>();
      for (int i =0; i< response.getResponseDataSize(); ++i){
        result.add((LibraryData)response.getResponseData(i));
      }
      return LibraryData.ArrayToBString(result);
    }catch (Exception ex){
    }
    return null;
  }

  public BString doGetOsLibraries() throws IOException {
    return FileUtil.getOsLibraries().encodeToString();
  }

  public BString doGetBackups(BBackupRestoreArgs backupRestoreArgs) throws IOException{
    // Lists backups from the device when takeFromDevice is set, and otherwise from the local
    // folder for the software manager's model. Without a connection, the device branch raises a
    // disconnected notification and returns the encoded empty list.
    BListOfBackupFiles backupFiles = new BListOfBackupFiles();

    if (backupRestoreArgs.getTakeFromDevice()) {
      if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
        LOGGER.severe(
          "Remote device is not connected! Please connect to device first before invoking this action!");
        BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
        notification.raise(backupRestoreArgs.getCallContext());
      }
      else{
        backupFiles = BackupHelper.doGetOnDeviceBackups(this);
      }
    }
    else{
      backupFiles = FileUtil.getBackupsFromFolder(getSoftwareManager().getModel());
    }
    return backupFiles.encodeToString();
  }

  public void doDownloadBackup(BBackupRestoreArgs backupRestoreArgs) throws Exception{
    // Tracks progress in a hidden, read-only download status slot on the Backups component,
    // creating the slot on first use, and downloads through BackupHelper. If the download throws,
    // the status stays inProgress, because the reset below is skipped.
    if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
      LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
      notification.raise(backupRestoreArgs.getCallContext());
    }
    else{
      BNanoComponent backups = (BNanoComponent)doGetNanoComponentByName(BString.make("Backups"));
      Property downloadProp = backups.getProperty("download");
      if(null == backups.get("download")){
        backups.add("download", BBackupStatus.make(BBackupStatus.DEFAULT.getOrdinal()), Flags.READONLY | Flags.HIDDEN);
        downloadProp = backups.getProperty("download");
      }
      backups.set(downloadProp, BBackupStatus.inProgress);
      BackupHelper.downloadBackup(backupRestoreArgs.getBackupFile(), this);
      backups.set(downloadProp, BBackupStatus.none);
    }
  }

  public BBoolean doDeleteBackup(BBackupRestoreArgs backupRestoreArgs){

    // Starts as BBoolean.DEFAULT and becomes TRUE only after a device delete gets a non-error
    // reply.
    BBoolean ok = BBoolean.DEFAULT;

    if (backupRestoreArgs.getTakeFromDevice()) {
      if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
        LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
        BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
        notification.raise(backupRestoreArgs.getCallContext());
      }
      else{
        // Get the backups list on controller
        Map<String, LocalDateTime> files;
        Object[] folderData = new Object[1];
        // On the device, every file listed in /system/backup is deleted. Without takeFromDevice,
        // FileUtil deletes the named local file instead.
        folderData[0] = "/" + "system" + "/" + "backup";

        SerializableForm request = new SerializableForm(DataMarker.FolderData, folderData);
        List<SerializableForm> response = remoteDevice.Remote.Folder(request);

        if (response != null) {
          files = new HashMap<>();
          for (SerializableForm responseElem : response) {
            // Folder responses nest three levels deep: response, element, folder item. In each
            // item, data[1] is the file name and data[2] its timestamp.
            for (SerializableForm elem : responseElem.elements.toSerializableForms()) {
              for (SerializableForm folderItem : elem.elements.toSerializableForms()) {
                String file = (String) folderItem.data[1];
                LocalDateTime localDateTime = (LocalDateTime) folderItem.data[2];
                files.put(file, localDateTime);
              }
            }
          }

          // Delete the backup files
          for (String file : files.keySet()) {
            Object[] fileData = new Object[1];
            fileData[0] = "/system/backup/" + file;
            request = new SerializableForm(DataMarker.FileData, fileData);
            response = remoteDevice.Remote.FileDelete(request);
            if (response != null) {
              for (SerializableForm resp : response) {
                for (SerializableForm respElem : resp.elements.toSerializableForms()) {
                  // A delete counts as successful if any element of its response is not an
                  // ErrorData marker. After the first success the inner loops stop, but the outer
                  // loop still deletes the remaining files.
                  if (respElem.marker != DataMarker.ErrorData) {
                    ok = BBoolean.TRUE;
                    break;
                  }
                }
                if (ok == BBoolean.TRUE) {
                  break;
                }
              }
            }
          }
        }
      }
    }
    else{
      ok = FileUtil.deleteBackupFromFolder(backupRestoreArgs);
    }
    return ok;
  }

  public void doRestoreBackup(BBackupRestoreArgs backupRestoreArgs) throws Exception{
    // Restores a backup on the device. BackupHelper.canPrepareRestore checks the request, then
    // RestoreBackup is invoked on the Backups component, with progress tracked in a hidden restore
    // status slot. When showInfo is set, failures are shown and swallowed; otherwise they are
    // rethrown after cleanup.
    if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
      LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
      if(backupRestoreArgs.getShowInfo()){
        BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
        notification.raise(backupRestoreArgs.getCallContext());
      }
    }
    else{
      BNanoComponent backups = (BNanoComponent)doGetNanoComponentByName(BString.make("Backups"));
      Property restoreProp = backups.getProperty("restore");
      if(null == backups.get("restore")){
        backups.add("restore", BRestoreStatus.make(BRestoreStatus.DEFAULT.getOrdinal()), Flags.READONLY | Flags.HIDDEN);
        restoreProp = backups.getProperty("restore");
      }
      backups.set(restoreProp, BRestoreStatus.inProgress);

      // backup file format: <fileName>:<withIpSettings>
      String[] s = backupRestoreArgs.getBackupFile().split(":");
      // The argument has the form "name:flag". "site.bak:true", for example, restores site.bak
      // together with its IP settings. A value without a colon throws
      // ArrayIndexOutOfBoundsException, leaving the status at inProgress.
      String backupFileName = s[0];
      boolean withIpSettings = BBoolean.make(s[1]).getBoolean();

      try {
        try{
          BackupHelper.canPrepareRestore(this, withIpSettings,backupRestoreArgs.getTakeFromDevice(), backupFileName);
        }catch(Exception exception){
          if (backupRestoreArgs.getShowInfo()){
            String title = LEX.get("RESTORE_ERROR_TITLE", "Restore Backup Error");
            BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, exception.getMessage());
            notification.raise(backupRestoreArgs.getCallContext());

          }
          // The rethrow sends the check failure to the outer catch, which does the cleanup.
          throw exception;
        }
        BNanoInvocationArg invocationArg = new BNanoInvocationArg();
        invocationArg.setActionSourceComponentOrd(backups.getNavOrd());
        invocationArg.setActionName("RestoreBackup");

        InvokeRequest request = InvokeRequest.make(this, invocationArg);
        LOGGER.fine(request.getLocalizedMessage());
        InvokeResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        switch (response.getResponseCode()) {
          // OK
          case OK:
            backups.set(restoreProp, BRestoreStatus.none);
            break;
          default:
            backups.set(restoreProp, BRestoreStatus.error);
            LOGGER.info(message);
            String title = LEX.get("RESTORE_ERROR_TITLE", "Restore Backup Error");
            BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
            notification.raise(backupRestoreArgs.getCallContext());
        }
      }catch(Exception ex){
        System.out.println("Restore of selected backup at remote device has failed.");
        ex.printStackTrace();
        // remove temp directory
        getManifesthelper().getTempDirectory(getIp()).delete();
        backups.set(restoreProp, BRestoreStatus.error);
        if(!backupRestoreArgs.getShowInfo()){
          throw ex;
        }
      }
    }
  }


  public String getIp(){
    // The IP address as stored by the software manager. The restore cleanup uses it to locate the
    // temporary directory.
    return getSoftwareManager().getIpAddress();
  }

  private boolean processingPatchRequest = false;

  public boolean isProcessingPatchRequest() {
    return processingPatchRequest;
  }

  public void setProcessingPatchRequest(boolean processingPatchRequest) {
    this.processingPatchRequest = processingPatchRequest;
  }

  @Override
  public void job_changed(BJob job, Property property, BValue value, Context context) {
    // Prints every property change of a job. For a BGenericViewDataJob it also prints the columns,
    // addable components or result as each one loads. Exceptions, including a failed cast for
    // other job types, are printed and never thrown.
    System.out.printf("Property %s.%s changed to %s\n", job.getName(), property.getName(), value.toString(context));
    try {
      if (property.equals(BGenericViewDataJob.columnsLoaded)) {
        List<ColumnInfo> cols = (List) ((BGenericViewDataJob) job).getColumns(context);
        System.out.println("Columns: " + cols);
      }
      if (property.equals(BGenericViewDataJob.filtersLoaded)) {
        List<ColumnInfo> addableComponents = (List) ((BGenericViewDataJob) job).getAddableComponents(context);
        System.out.println("Addable Components: " + addableComponents);
      }
      if (property.equals(BGenericViewDataJob.resultLoaded)) {
        BNanoBaseComponent displayComponents = ((BGenericViewDataJob) job).getResult();
        System.out.println("DisplayComponentsRoot: " + displayComponents);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static class ComponentListHelper{
    /**
     * Removes list entries by global index instead of equals, so an entry matches even when it is
     * a different object with the same index, such as a stale copy of index 42.
     */
    public static boolean removeIfIdMatches(List<BNanoBaseComponent> listToCheck, List<BNanoBaseComponent> listToRemove){
      List<Integer> idsToRemove = listToRemove.stream().mapToInt(BNanoBaseComponent::getGlobalIndex).boxed().collect(Collectors.toList());
      return listToCheck.removeIf(component -> idsToRemove.contains(component.getGlobalIndex()));
    }

    /**
     * Single-component variant, used when one component is subscribed again.
     */
    public static boolean removeIfIdMatches(List<BNanoBaseComponent> listToCheck, BNanoBaseComponent toRemove){
      return listToCheck.removeIf(component -> component.getGlobalIndex() == toRemove.getGlobalIndex());
    }
  }

  public boolean isDeviceInEmergencyMode(){
    try{
      // Reads the deviceStatus default of Root.System, leasing System first so that its slots are
      // loaded. Any exception, such as a missing Root or System, yields false.
      BNanoComponent systemComp = (BNanoComponent)((BNanoBaseComponent)get("Root")).get("System");
      systemComp.lease();
      Property deviceStatusProperty = systemComp.getProperty("deviceStatus");
      if (((BStatusEnum) deviceStatusProperty.getDefaultValue()).getValue().getOrdinal() == EMERGENCY_MODE_CODE){
        return true;
      }
    }catch (Exception ex){
    }
    return  false;
  }

  // Tracks which remote components should be subscribed. toSubscribe and toUnsubscribe follow what
  // open views need; the permanent lists hold components that must stay subscribed regardless.
  // Temporary changes are merged and sent by a single-thread scheduler after a short delay, while
  // permanent ones are sent immediately. Every list change happens under the outer
  // subscriptionLock.
  public class NanoSubscriptionHandler {

    private final List<BNanoBaseComponent> toSubscribe = new ArrayList<>();
    private final List<BNanoBaseComponent> toUnsubscribe = new ArrayList<>();
    private final List<BNanoBaseComponent> toSubscribePermanently = new ArrayList<BNanoBaseComponent>();
    private final ArrayList<BNanoBaseComponent> toUnsubscribePermanently = new ArrayList<>();
    /**
     * Not final, because restart() replaces it after shutdown().
     */
    private ScheduledExecutorService scheduledSubscriptionExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Parent most recently added to toSubscribe because a component outside it was opened. The
     * next unrelated component replaces it and queues it for unsubscription.
     */
    private BNanoBaseComponent lastParentSubscribed;
    private final ExecutorService cleanupExecutor = Executors.newSingleThreadExecutor();
    /**
     * Future of the delayed send. It is cancelled without interruption when a newer set replaces
     * it.
     */
    private ScheduledFuture lastSubscriptionExecutionResult;
    private BAbsTime lastSubscriptionExecutionTime = BAbsTime.DEFAULT;
    private BAbsTime lastUnsubscriptionExecutionTime = BAbsTime.DEFAULT;

    /**
     * The last subscription set handed to the scheduler; an unchanged set is not scheduled again.
     */
    private BNanoBaseComponent[] pendingSubscriptions;

    /**
     * Delay in milliseconds between the latest change and the send, so quick navigation results in
     * one combined request.
     */
    private final long DEVICE_SUBSCRIPTION_NOTIFICATION_DELAY = 250;

    public void shutdown() {
      // Under the executor's default policy, a send that is already scheduled still runs.
      // Scheduling a new one throws RejectedExecutionException until restart() replaces the
      // executor.
      scheduledSubscriptionExecutor.shutdown();
    }

    private void restart() {
      synchronized (subscriptionLock) {
        if (scheduledSubscriptionExecutor.isShutdown()) {
          scheduledSubscriptionExecutor = Executors.newSingleThreadScheduledExecutor();
        }
      }
    }

    public BNanoBaseComponent getLastParentSubscribed() {
      return lastParentSubscribed;
    }

    public void subscribeComponentsPermanently(BNanoPermanentSubscriptionArg componentsToSubscribe) {
      synchronized (subscriptionLock) {
        // Adds the new components to the permanent list and drops them from pending
        // unsubscriptions. It then prunes entries that are no longer in the component cache and
        // sends the whole sorted permanent list in one subscribe request while holding the lock.
        if (componentsToSubscribe == null || componentsToSubscribe.size() == 0) {
          return;
        }

        toSubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        BNanoBaseComponent[] existingPermanentSubscriptions =
        toSubscribePermanently.toArray(new BNanoBaseComponent[0]);

        for (int i = 0; i < componentsToSubscribe.size(); ++i) {
          BNanoBaseComponent componentToSubscribe = componentsToSubscribe.getComponent(i);
          if (!toSubscribePermanently.contains(componentToSubscribe)) {
            toSubscribePermanently.add(componentToSubscribe);
            toUnsubscribe.remove(componentToSubscribe);
          }
        }

        // Entries whose global index is no longer in the component cache drop out here.
        removeNonExistingComponents(toSubscribePermanently);

        toSubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        BNanoBaseComponent[] newPermanentSubscriptions = toSubscribePermanently.toArray(new BNanoBaseComponent[0]);
        if (!newPermanentSubscriptions.equals(existingPermanentSubscriptions)) {
          LOGGER.fine("### PERMANENT SUBSCRIPTION STATUS ####\nRequested permanent subscriptions: "
          + toSubscribePermanently);
          doHandleNanoSubscription(newPermanentSubscriptions);
        }
      }
    }

    public void unsubscribeComponentsPermanently(BNanoPermanentUnsubscriptionArg componentsToUnsubscribe) {
      synchronized (subscriptionLock) {
        // Moves components out of the permanent list. Components still wanted by an open view,
        // because they are in toSubscribe, are not unsubscribed. An UnresolvedException skips only
        // the component that failed to resolve.
        if (componentsToUnsubscribe == null || componentsToUnsubscribe.size() == 0) {
          return;
        }
        toUnsubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        BNanoBaseComponent[] previousUnsubscriptions = toUnsubscribePermanently.toArray(new BNanoBaseComponent[0]);

        for (int i = 0; i < componentsToUnsubscribe.size(); ++i) {
          try {
            BNanoBaseComponent componentToUnsubscribe = componentsToUnsubscribe.getComponent(i);
            toSubscribePermanently.remove(componentToUnsubscribe);
            if (!toSubscribe.contains(componentToUnsubscribe)) {
              toUnsubscribePermanently.add(componentToUnsubscribe);
            }
          } catch (UnresolvedException e) {
            // component can no longer be resolved; skip it
          }
        }

        removeNonExistingComponents(toUnsubscribePermanently);

        toSubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        BNanoBaseComponent[] newPermanentUnsubscriptions = toUnsubscribePermanently.toArray(new BNanoBaseComponent[0]);
        if (!newPermanentUnsubscriptions.equals(previousUnsubscriptions)) {
          LOGGER.fine("### PERMANENT UNSUBSCRIPTION STATUS ####\nRequested permanent unsubscriptions: "
          + toUnsubscribePermanently);
          List<BNanoBaseComponent> successfullyUnsubscribed =
          doHandleNanoUnsubscription(newPermanentUnsubscriptions);
          // Only confirmed unsubscriptions leave the pending list, so unconfirmed ones are sent
          // again next time.
          toUnsubscribePermanently.removeAll(successfullyUnsubscribed);
          removeNonExistingComponents(toUnsubscribePermanently);
        }
      }
    }

    public void unsubscribeAllPermanently() {
      synchronized (subscriptionLock) {
        // Ends every permanent subscription except those that open views still want, then sends
        // one unsubscribe request for the whole pending list.
        for (BNanoBaseComponent componentToUnsubscribe : toSubscribePermanently) {
          if (!toSubscribe.contains(componentToUnsubscribe)) {
            toUnsubscribePermanently.add(componentToUnsubscribe);
          }
        }
        toSubscribePermanently.clear();

        LOGGER.fine("### PERMANENT UNSUBSCRIPTION STATUS ####\nRequested permanent unsubscriptions: "
        + toUnsubscribePermanently);

        BNanoBaseComponent[] newPermanentUnsubscriptions = toUnsubscribePermanently.toArray(new BNanoBaseComponent[0]);
        List<BNanoBaseComponent> successfullyUnsubscribed =
        doHandleNanoUnsubscription(newPermanentUnsubscriptions);
        toUnsubscribePermanently.removeAll(successfullyUnsubscribed);
        removeNonExistingComponents(toUnsubscribePermanently);
      }
    }

    public void subscribeComponent(BNanoBaseComponent componentToSubscribe) {

      // Called for each component a view opens. Unmounted components, extensions, components
      // without an index (-1) and those already pending are ignored. The new component is added
      // and, when it lies outside the last subscribed parent, its own parent as well. Pending
      // entries unrelated to it move to the unsubscribe list unless they are permanent.
      if (!componentToSubscribe.isMounted()) {
        return;
      }
      if (componentToSubscribe.getType().is(BNanoExtension.TYPE)) {
        // Extensions are not subscribed
        return;
      }
      synchronized (subscriptionLock) {
        if ((componentToSubscribe).getGlobalIndex() == -1 || isSubscribed(componentToSubscribe)) {
          return;
        }

        BNanoBaseComponent requiredParent = null;
        // Example: with lastParentSubscribed = A, opening a child of A keeps A. Opening a
        // component whose parent is B makes B the required parent, and A moves to toUnsubscribe
        // unless it is permanent.
        if (!componentToSubscribe.isNanoChildOf(lastParentSubscribed)
        && !componentToSubscribe.equals(lastParentSubscribed)) {
          // The component is outside the last subscribed parent: its own parent has to be subscribed
          requiredParent = componentToSubscribe.getParent().getType().is(BNanoBaseComponent.TYPE)
          ? (BNanoBaseComponent) componentToSubscribe.getParent() : null;
        }

        if (requiredParent != null) {
          if (!toSubscribe.contains(requiredParent)) {
            toSubscribe.add(requiredParent);
          }
          toUnsubscribe.remove(requiredParent);

          // If there is a last parent nE2 component to be subscribed we have to unsubscribe from it
          if (lastParentSubscribed != null) {
            toSubscribe.remove(lastParentSubscribed);
            if (!toUnsubscribe.contains(lastParentSubscribed)
            && (!isPermanentlySubscribed(lastParentSubscribed))) {
              toUnsubscribe.add(lastParentSubscribed);
            }
          }
          lastParentSubscribed = requiredParent;
        }

        ListIterator<BNanoBaseComponent> iterSubscribe = toSubscribe.listIterator();
        while (iterSubscribe.hasNext()) {
          // Kept entries are mounted ones that equal, contain or sit below the new component, or
          // sit below the current last parent. An unmounted entry with the same global index is a
          // stale copy and is simply dropped. Every other entry is dropped and queued for
          // unsubscription.
          BNanoBaseComponent subscribedComponent = iterSubscribe.next();

          // Check if the new nE2 component is a child or a parent of the currently subscribed nE2 component
          if ((subscribedComponent).isMounted() && ((subscribedComponent).equals(componentToSubscribe)
          || (subscribedComponent).isNanoParentOf(componentToSubscribe)
          || (subscribedComponent).isNanoChildOf(componentToSubscribe)
          || (subscribedComponent).isNanoChildOf(lastParentSubscribed))) {
            continue;
          }

          if (!subscribedComponent.isMounted() && componentToSubscribe.isMounted()
          && subscribedComponent.getGlobalIndex() == componentToSubscribe.getGlobalIndex()) {
            iterSubscribe.remove();
            continue;
          }
          // If the opened nE2 component does not relate to the newly selected nE2 component
          // unsubscribe from that nE2 component
          iterSubscribe.remove();
          if (!toUnsubscribe.contains(subscribedComponent) && !isPermanentlySubscribed(subscribedComponent)) {
            toUnsubscribe.add(subscribedComponent);
          }
        }

        if (!toSubscribe.contains(componentToSubscribe)) {
          toSubscribe.add(componentToSubscribe);
        }

        // Removal by global index also clears a stale copy of the same component from the
        // unsubscribe list.
        ComponentListHelper.removeIfIdMatches(toUnsubscribe, componentToSubscribe);

        removeNonExistingComponents(toSubscribe);
        removeNonExistingComponents(toUnsubscribe);

        toSubscribe.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        toUnsubscribe.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        BNanoBaseComponent[] newSubscriptions = toSubscribe.toArray(new BNanoBaseComponent[0]);
        BNanoBaseComponent[] newUnsubscriptions = toUnsubscribe.toArray(new BNanoBaseComponent[0]);

        // When the sorted subscription set equals the last scheduled one, nothing is scheduled,
        // even if the unsubscribe list changed. Otherwise the pending send is cancelled and a new
        // one is scheduled 250 ms ahead.
        if (!Arrays.equals(newSubscriptions, pendingSubscriptions)) {
          this.pendingSubscriptions = newSubscriptions;
          boolean pendingSubscriptionCancelled = true;
          if (lastSubscriptionExecutionResult != null) {
            pendingSubscriptionCancelled = this.lastSubscriptionExecutionResult.cancel(false);
          }
          this.lastSubscriptionExecutionResult = this.scheduledSubscriptionExecutor.schedule(
            new NanoSubscriptionInvocation(newSubscriptions, newUnsubscriptions),
            DEVICE_SUBSCRIPTION_NOTIFICATION_DELAY, TimeUnit.MILLISECONDS);
          this.lastSubscriptionExecutionTime = BAbsTime.now();
        }
      }
    }

    public void clearSubscriberLists() {
      // clearApplication calls this so that the handler keeps no components from a removed tree.
      synchronized (subscriptionLock) {
        toSubscribe.clear();
        toUnsubscribe.clear();
        toSubscribePermanently.clear();
        toUnsubscribePermanently.clear();
        lastParentSubscribed = null;
      }
    }

    public boolean isSubscribed(BNanoBaseComponent component) {
      // Reads without the lock; subscribeComponent calls it while already holding the lock.
      return toSubscribe.contains(component);
    }

    public boolean isPermanentlySubscribed(BNanoBaseComponent component) {
      return toSubscribePermanently.contains(component);
    }

    private void removeNonExistingComponents(List<BNanoBaseComponent> list) {
      // A component counts as existing only while the component cache holds some component at its
      // global index.
      List<BNanoBaseComponent> nonExistent = list.stream().filter(component -> componentCache.get(component.getGlobalIndex()) == null).collect(Collectors.toList());
      list.removeAll(nonExistent);
    }

    /**
     * Runs on the scheduler thread. It subscribes the full current set, then unsubscribes the rest
     * and, under the lock, removes the confirmed ones from toUnsubscribe. The requests themselves
     * run outside the lock, so views can keep queuing changes meanwhile. Exceptions are printed
     * and swallowed.
     */
    private class NanoSubscriptionInvocation implements Runnable {

      BNanoBaseComponent[] newSubscriptions;
      BNanoBaseComponent[] newUnsubscriptions;

      NanoSubscriptionInvocation(BNanoBaseComponent[] newSubscriptions, BNanoBaseComponent[] newUnsubscriptions) {
        this.newSubscriptions = newSubscriptions;
        this.newUnsubscriptions = newUnsubscriptions;
      }

      @Override
      public void run() {
        try {
          doHandleNanoSubscription(newSubscriptions);
          // unsubscribe the components that are no longer needed
          if (newUnsubscriptions != null && newUnsubscriptions.length > 0) {
            List<BNanoBaseComponent> successfullyUnsubscribed =
            doHandleNanoUnsubscription(newUnsubscriptions);
            synchronized (BNe2DeviceExt.this.subscriptionLock) {
              toUnsubscribe.removeAll(successfullyUnsubscribed);
              removeNonExistingComponents(toUnsubscribe);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  // Queues links by target component, with each source identified by persistent id and both ends
  // by slot name. createLinks resolves each source through BQL, caches hits by persistent id for
  // the run, and empties the queue as it goes.
  public class XmlLinkCache {

    private HashMap<BNanoBaseComponent, ArrayList<BLinkInfo>> linkInfoCache = new HashMap<BNanoBaseComponent, ArrayList<BLinkInfo>>();
    private HashMap<String, BNanoBaseComponent> resolvedSourceComponentsCache = new HashMap<String, BNanoBaseComponent>();

    public void clear() {
      linkInfoCache.clear();
      resolvedSourceComponentsCache.clear();
    }

    public void put(BNanoBaseComponent linkTargetComponent, BLinkInfo linkInfo) {
      if (!linkInfoCache.containsKey(linkTargetComponent)) {
        linkInfoCache.put(linkTargetComponent, new ArrayList<BLinkInfo>());
      }

      linkInfoCache.get(linkTargetComponent).add(linkInfo);
    }

    public void createLinks(BComponent searchRoot) {
      // Every target entry is removed after processing, including links that failed, so failures
      // are logged once and not retried.
      Iterator<BNanoBaseComponent> cacheIterator = linkInfoCache.keySet().iterator();
      while (cacheIterator.hasNext()) {
        BNanoBaseComponent targetComponent = cacheIterator.next();
        ArrayList<BLinkInfo> linkInfos = linkInfoCache.get(targetComponent);
        for (BLinkInfo linkInfo : linkInfos) {
          Slot targetSlot;

          if ((targetSlot = targetComponent.getSlot(linkInfo.getTargetSlotName())) == null) {
            LOGGER.severe("Unable to create link to '" + targetComponent + "." + linkInfo.getTargetSlotName()
            + "'.\nTarget slot does not exist on component");
            continue;
          }

          String sourceComponentPersistentId = linkInfo.getSourceComponentPersistentId();
          BNanoBaseComponent sourceComponent = null;
          if ((sourceComponent = resolvedSourceComponentsCache.get(sourceComponentPersistentId)) == null) {

            // Use BQL to resolve the persistentId to an nE² object
            String bqlQuery = "bql:select from " + BNanoBaseComponent.TYPE.getTypeSpec().toString()
            + " where persistentId.value=" + sourceComponentPersistentId;
            BITable<BNanoBaseComponent> queryResult;
            // A mounted search root is queried through this extension's slot path. An unmounted
            // one is queried directly as an unmounted ORD target, so links can be built before the
            // tree is attached.
            if (searchRoot.isMounted()) {
              bqlQuery = BNe2DeviceExt.this.getSlotPath() + "|" + bqlQuery;

              // Use BQL to find source component (we don't know its key or slot name).
              BOrd queryOrd = BOrd.make(bqlQuery);

              queryResult = (BITable<BNanoBaseComponent>) queryOrd.resolve(BNe2DeviceExt.this).get();
            } else{
              OrdTarget target = OrdTarget.unmounted(searchRoot);
              queryResult = (BITable<BNanoBaseComponent>) BqlQuery.make(bqlQuery).resolve(target).get();
            }
            Cursor<BNanoBaseComponent> c = queryResult.cursor();

            // Exactly one match is required; zero or several components with that persistent id
            // cause the link to be skipped.
            int sourceCount = 0;
            while (c.next()) {
              sourceComponent = c.get();
              sourceCount++;
            }

            if (sourceCount == 0) {
              LOGGER.severe("Unable to create link to '" + targetComponent + "." + linkInfo.getTargetSlotName()
              + "'.\nSource component with persistentId '" + sourceComponentPersistentId
              + "' cannot be found in application tree");
              continue;
            } else if (sourceCount > 1) {
              LOGGER.severe("Unable to create link to '" + targetComponent + "." + linkInfo.getTargetSlotName()
              + "'.\nMultiple source components with persistentId '" + sourceComponentPersistentId
              + "'exist in application tree");
              continue;
            }
            resolvedSourceComponentsCache.put(sourceComponentPersistentId, sourceComponent);
          }

          Slot sourceSlot;
          if ((sourceSlot = sourceComponent.getSlot(linkInfo.getSourceSlotName())) == null) {
            LOGGER.severe("Unable to create link to '" + targetComponent + "." + linkInfo.getTargetSlotName()
            + "'.\nSource slot does not exist on source component '" + sourceComponent + "."
            + linkInfo.getSourceSlotName() + "'.");
            continue;
          }
          targetComponent.addLink(sourceComponent, sourceSlot, targetSlot);
        }
        cacheIterator.remove();
      }

      // The source lookup cache lasts for a single run only.
      resolvedSourceComponentsCache.clear();
    }
  }

  // Maps global index to component for this extension's tree. put replaces any entry with the same
  // index.
  public class ComponentCache {

    private HashMap<Integer, BNanoBaseComponent> components = new HashMap<>();

    private void init() {
      // Builds the map from every component in the component space that is a BNanoBaseComponent,
      // has a non-negative global index and belongs to this extension. Collectors.toMap throws
      // IllegalStateException if two such components share an index.
      BNe2DeviceExt thisProgramExt = BNe2DeviceExt.this;
      BComponentSpace componentSpace = thisProgramExt.getComponentSpace();
      components = (HashMap<Integer, BNanoBaseComponent>) Arrays.stream(componentSpace.getAllComponents()).filter(
        component -> component instanceof BNanoBaseComponent && ((BNanoBaseComponent) component).getGlobalIndex() >= 0
          && ((BNanoBaseComponent) component).getNe2DeviceExt().equals(BNe2DeviceExt.this)).map(
            component -> (BNanoBaseComponent) component).collect(
              Collectors.toMap(BNanoBaseComponent::getGlobalIndex, Function.identity()));
      components.putAll(components);
    }

    private void clear() {
      components.clear();
    }

    public boolean put(BNanoBaseComponent componentToCache) {
      if (componentToCache == null) {
        return false;
      }

      // -1 marks a component without an index; such components are not cached.
      int globalIndex = componentToCache.getGlobalIndex();
      if (globalIndex == -1) {
        return false;
      }
      components.put(globalIndex, componentToCache);
      return true;
    }

    public BNanoBaseComponent remove(BNanoBaseComponent component) {
      return components.remove(component.getGlobalIndex());
    }

    public BNanoBaseComponent remove(int globalIndex) {
      return components.remove(globalIndex);
    }

    public BNanoBaseComponent get(int globalIndex) {
      return components.get(globalIndex);
    }

    public BNanoBaseComponent get(BUInt64 persistentId) {
      // Linear scan, so a persistent-id lookup costs one comparison per cached component. Returns
      // null when nothing matches.
      for (Integer index : components.keySet()) {
        BNanoBaseComponent component = components.get(index);
        if (component.getPersistentId().equals(persistentId)) {
          return component;
        }
      }

      return null;
    }

    public BNanoBaseComponent getValidParent(BNanoBaseComponent component) {
      // Returns the parent by global index. For a visible component it climbs past invisible
      // parents: a visible C under an invisible B under A yields A. The climb stops at a parent
      // whose own parent index is -1. An invisible component gets its direct parent.
      BNanoBaseComponent parent = components.get(component.getParentGlobalIndex());
      if (!component.isInvisibleInTree()) {
        while (parent != null && parent.isInvisibleInTree() && parent.getParentGlobalIndex() != -1) {
          parent = components.get(parent.getParentGlobalIndex());
        }
      }
      return parent;
    }

    public HashMap<Integer, BNanoBaseComponent> getAllComponents() {
      // Returns the live map, not a copy; changes made by callers change the cache.
      return components;
    }
  }

  // Queues station links to create, keyed by target component and identified by global index and
  // slot id. createLinks builds them once their source component is in the component cache.
  public class LinkCache {

    private HashMap<BNanoBaseComponent, ArrayList<ExistingLinkData>> linkInfoCache = new HashMap<>();

    public void clear() {
      linkInfoCache.clear();
    }

    /**
     * Link data already queued for the target is ignored, as judged by ExistingLinkData.equals.
     */
    public void put(BNanoBaseComponent linkTargetComponent, ExistingLinkData linkInfo) {
      BNanoBaseComponent key = linkTargetComponent;
      if (!linkInfoCache.containsKey(key)) {
        linkInfoCache.put(key, new ArrayList<>());
      }
      ArrayList<ExistingLinkData> linkData = linkInfoCache.get(key);
      if (!linkData.contains(linkInfo)) {
        linkData.add(linkInfo);
      }
    }

    /**
     * Replaces the whole list for the target, with no duplicate check.
     */
    public void put(BNanoBaseComponent linkTargetComponent, ArrayList<ExistingLinkData> linkInfos) {
      linkInfoCache.put(linkTargetComponent, linkInfos);
    }

    public void put(BNanoBaseComponent linkTargetComponent) {
      // Queues every link the component currently has.
      BLink[] links = linkTargetComponent.getLinks();
      for (BLink link : links) {
        ExistingLinkData linkData = ExistingLinkData.make(link);
        put(linkTargetComponent, linkData);
      }
    }

    public ArrayList<ExistingLinkData> get(BNanoBaseComponent linkTargetComponent) {
      return linkInfoCache.get(linkTargetComponent);
    }

    public void remove(BNanoBaseComponent linkTargetComponent) {
      if (linkInfoCache.get(linkTargetComponent) != null) {
        linkInfoCache.remove(linkTargetComponent);
      }
    }

    public void createLinks() {
      // Each target's entry is removed after one attempt, so links whose slot or source is missing
      // are logged and dropped.
      Iterator<BNanoBaseComponent> cacheIterator = linkInfoCache.keySet().iterator();
      while (cacheIterator.hasNext()) {
        createLinks(cacheIterator.next());
        cacheIterator.remove();
      }
    }

    public void createLinks(BNanoBaseComponent targetComponent) {
      ArrayList<ExistingLinkData> linkInfos = linkInfoCache.get(targetComponent);
      if (linkInfos == null) {
        return;
      }
      for (ExistingLinkData linkInfo : linkInfos) {
        Slot targetSlot;
        // Slots on both ends are resolved by remote slot id, not by name.
        if ((targetSlot = targetComponent.getNanoSlot(linkInfo.getTargetSlotId())) == null) {
          LOGGER.severe(String.format(
            "Unable to create link: targetComponent '%s', slotId=%d: No such slot.",
            targetComponent, linkInfo.getTargetSlotId()));
          continue;
        }
        BNanoBaseComponent sourceComponent = componentCache.get(linkInfo.getSourceObjectId());
        if (sourceComponent == null) {
          LOGGER.severe(String.format(
            "Unable to create link to targetComponent '%s', slotId=%d from sourceComponent id=%d: No such source component found.",
            targetComponent, linkInfo.getTargetSlotId(), linkInfo.getSourceObjectId()));
          continue;
        }
        Slot sourceSlot;
        if ((sourceSlot = sourceComponent.getNanoSlot(linkInfo.getSourceSlotId())) == null) {
          LOGGER.severe(String.format(
            "Unable to create link to targetComponent '%s', slotId=%d from sourceComponentId=%d, sourceSlotId=%d: No such source slot found on source component.",
            targetComponent, linkInfo.getTargetSlotId(), linkInfo.getSourceObjectId(),
            linkInfo.getSourceSlotId()));
          continue;
        }
        targetComponent.addLink(sourceComponent, sourceSlot, targetSlot);
      }
    }
  }

  protected static final Lexicon LEX = Lexicon.make(BNe2DeviceExt.class);

  // Shared by all instances. The first started() fills it, and nothing in this class clears it.
  private static BNe2LinkService NE2LINK_SERVICE;

  private static Object NE2LINK_SERVICE_LOCK = new Object();

  // Starts as Clock.expiredTicket rather than null; doDisconnect cancels it.
  private Clock.Ticket retryAfterTicket = Clock.expiredTicket;
}
