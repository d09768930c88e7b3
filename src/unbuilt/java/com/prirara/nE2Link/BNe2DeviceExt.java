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
import com.prirara.nE2Link.notifications.BDisconnectNotification;
import com.prirara.nE2Link.notifications.BEmergencyModeNotification;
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
import com.prirara.nE2Link.parser.binary.BResponseResults;
import com.prirara.nE2Link.parser.binary.BinaryApplicationParser;
import com.prirara.nE2Link.parser.binary.ClearTrendRequest;
import com.prirara.nE2Link.parser.binary.ClearTrendResponse;
import com.prirara.nE2Link.parser.binary.DeleteExtensionRequest;
import com.prirara.nE2Link.parser.binary.DeleteExtensionResponse;
import com.prirara.nE2Link.parser.binary.DeleteRequest;
import com.prirara.nE2Link.parser.binary.DeleteResponse;
import com.prirara.nE2Link.parser.binary.ExistingLinkData;
import com.prirara.nE2Link.parser.binary.InvokeRequest;
import com.prirara.nE2Link.parser.binary.InvokeResponse;
import com.prirara.nE2Link.parser.binary.LabelsUpdateRequest;
import com.prirara.nE2Link.parser.binary.LabelsUpdateResponse;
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
import com.prirara.nE2Link.parser.binary.WriteRequest;
import com.prirara.nE2Link.parser.binary.WriteResponse;
import com.prirara.nE2Link.schedules.utils.ScheduleUtils;
import com.prirara.nE2Link.security.BNanoUser;
import com.prirara.nE2Link.services.BAutoDisconnectSettings;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.services.IAutoInstallableService;
import com.prirara.nE2Link.trends.BTrendRemovingArgs;
import com.prirara.nE2Link.utils.BBackupFile;
import com.prirara.nE2Link.utils.BBackupRestoreManager;
import com.prirara.nE2Link.utils.BBackupStatus;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.prirara.nE2Link.utils.BListOfBackupFiles;
import com.prirara.nE2Link.utils.BListOfLibraryFiles;
import com.prirara.nE2Link.utils.BRestoreStatus;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.prirara.nE2Link.utils.BackupHelper;
import com.prirara.nE2Link.utils.FileUtil;
import com.prirara.nE2Link.utils.ManifestHelper;
import com.prirara.nE2Link.utils.OsUpdateHelper;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.sys.Nre;
import com.tridium.util.ContextThread;
import com.tridium.util.TimeFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.Optional;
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
import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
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
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Lexicon;

/**
 * BNe2DeviceExt is a station extension for a nE2 device.
 */
@NiagaraType
@NiagaraProperties({
    @NiagaraProperty(
        name = "icon",
        type = "BIcon",
        defaultValue = "BConnectionStatus.ICON_GREY",
        flags = Flags.READONLY | Flags.HIDDEN
    ),
    @NiagaraProperty(
        name = "autoDisconnectSettings",
        type = "BAutoDisconnectSettings",
        defaultValue = "new BAutoDisconnectSettings()"
    ),
    @NiagaraProperty(
        name = "asyncConfig",
        type = "BAsyncConfig",
        defaultValue = "new BAsyncConfig()",
        flags = Flags.HIDDEN
    ),
    @NiagaraProperty(
        name = "config",
        type = "BNanoConfig",
        defaultValue = "new BNanoConfig()",
        flags = Flags.HIDDEN
    ),
    @NiagaraProperty(
        name = "activity",
        type = "String",
        defaultValue = "Ready",
        flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY
    ),
    @NiagaraProperty(
        name = "applicationIsLoading",
        type = "boolean",
        defaultValue = "false",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "pollScheduler",
        type = "BNanoPollScheduler",
        defaultValue = "new BNanoPollScheduler()"
    ),
    @NiagaraProperty(
        name = "pollFrequency",
        type = "BPollFrequency",
        defaultValue = "BPollFrequency.normal"
    ),
    @NiagaraProperty(
        name = "HostModel",
        type = "BString",
        defaultValue = "",
        flags = Flags.READONLY
    ),
    @NiagaraProperty(
        name = "softwareManager",
        type = "BSoftwareManager",
        defaultValue = "new BSoftwareManager()"
    ),
    @NiagaraProperty(
        name = "libraries",
        type = "BLibraries",
        defaultValue = "new BLibraries()"
    ),
    @NiagaraProperty(
        name = "isAboutToDisconnect",
        type = "boolean",
        defaultValue = "false",
        flags = Flags.HIDDEN
    ),
    @NiagaraProperty(
        name = "currentDisplayMode",
        type = "BDisplayModeEnum",
        defaultValue = "BDisplayModeEnum.DEFAULT",
        flags = Flags.HIDDEN
    )
})
@NiagaraActions({
    @NiagaraAction(
        name = "connectIp",
        parameterType = "BConnectionDataArg",
        defaultValue = "new BConnectionDataArg()",
        flags = Flags.ASYNC
    ),
    @NiagaraAction(
        name = "connectUsb",
        parameterType = "BConnectionDataArg",
        defaultValue = "new BConnectionDataArg()",
        flags = Flags.ASYNC
    ),
    @NiagaraAction(
        name = "disconnect",
        flags = Flags.ASYNC
    ),
    @NiagaraAction(
        name = "autoDisconnectWarning",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "startAutoDisconnect",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "cancelAutoDisconnect",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "isConnected",
        returnType = "BBoolean",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "selectDisplayMode",
        parameterType = "BDisplayModeEnum",
        defaultValue = "BDisplayModeEnum.DEFAULT",
        flags = Flags.ASYNC
    ),
    @NiagaraAction(
        name = "loadSchema",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "loadTree",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "loadLogs",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "enableSubscriptionHandling",
        parameterType = "BBoolean",
        defaultValue = "BBoolean.TRUE",
        facets = {
            @Facet(name = "BFacets.TRUE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.trueText)%\""),
            @Facet(name = "BFacets.FALSE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.falseText)%\"") },
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "enablePolling",
        parameterType = "BBoolean",
        defaultValue = "BBoolean.TRUE",
        facets = {
            @Facet(name = "BFacets.TRUE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enablePolling.trueText)%\""),
            @Facet(name = "BFacets.FALSE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enablePolling.falseText)%\"") },
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "getLocalLibraries",
        returnType = "BString",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "getOsLibraries",
        returnType = "BString",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "getNanoComponentByName",
        parameterType = "BString",
        defaultValue = "BString.DEFAULT",
        returnType = "BValue",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "getBackups",
        parameterType = "BBackupRestoreArgs",
        defaultValue = "new BBackupRestoreArgs()",
        returnType = "BString",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "downloadBackup",
        parameterType = "BBackupRestoreArgs",
        defaultValue = "new BBackupRestoreArgs()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "deleteBackup",
        parameterType = "BBackupRestoreArgs",
        defaultValue = "new BBackupRestoreArgs()",
        returnType = "BBoolean",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "restoreBackup",
        parameterType = "BBackupRestoreArgs",
        defaultValue = "new BBackupRestoreArgs()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "getStationCurrentTime",
        returnType = "BLong",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "getNanoComponentByPersistentId",
        parameterType = "BUInt64",
        defaultValue = "BUInt64.ZERO",
        returnType = "BOrd",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "updateWbUi",
        parameterType = "BComponent",
        defaultValue = "new BComponent()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "requestNanoSubscription",
        parameterType = "BNanoBaseComponent",
        defaultValue = "new BNanoComponent()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "requestNanoPermanentSubscription",
        parameterType = "BNanoPermanentSubscriptionArg",
        defaultValue = "new BNanoPermanentSubscriptionArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "requestNanoUnsubscription",
        parameterType = "BNanoBaseComponent",
        defaultValue = "new BNanoComponent()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "requestNanoPermanentUnsubscription",
        parameterType = "BNanoPermanentUnsubscriptionArg",
        defaultValue = "new BNanoPermanentUnsubscriptionArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoInvocation",
        parameterType = "BNanoInvocationArg",
        defaultValue = "new BNanoInvocationArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoPropertyValueChange",
        parameterType = "BNanoPropertyChangedArg",
        defaultValue = "new BNanoPropertyChangedArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "syncNanoPropertyValueChange",
        parameterType = "BNanoPropertyChangedArg",
        defaultValue = "new BNanoPropertyChangedArg()",
        returnType = "BResponseResults",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoLinkCreation",
        parameterType = "BNanoLinkInfoArg",
        defaultValue = "new BNanoLinkInfoArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoLinkDeletion",
        parameterType = "BNanoLinkInfoArg",
        defaultValue = "new BNanoLinkInfoArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoTrendRemoving",
        parameterType = "BTrendRemovingArgs",
        defaultValue = "new BTrendRemovingArgs()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoComponentsCreation",
        parameterType = "BNanoComponentListArg",
        defaultValue = "new BNanoComponentListArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoComponentDeletion",
        parameterType = "BNanoBaseComponent",
        defaultValue = "new BNanoComponent()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoComponentRename",
        parameterType = "BNanoComponentRenameArg",
        defaultValue = "new BNanoComponentRenameArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoComponentReorder",
        parameterType = "BNanoPropertiesReorderArg",
        defaultValue = "new BNanoPropertiesReorderArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "syncNanoComponentsMoveRequest",
        parameterType = "BNanoComponentsMoveArg",
        defaultValue = "new BNanoComponentsMoveArg()",
        returnType = "BResponseResults",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoExtensionCreation",
        parameterType = "BNanoAddExtensionArg",
        defaultValue = "new BNanoAddExtensionArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoExtensionDeletion",
        parameterType = "BNanoDeleteExtensionArg",
        defaultValue = "new BNanoDeleteExtensionArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoScheduleChanged",
        parameterType = "BNanoScheduleChangedArg",
        defaultValue = "new BNanoScheduleChangedArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "setNanoTime",
        parameterType = "BNanoTimeChangeArg",
        defaultValue = "new BNanoTimeChangeArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "handleNanoLabelsUpdate",
        parameterType = "BDynamicChoiceRangeChangedArg",
        defaultValue = "new BDynamicChoiceRangeChangedArg()",
        flags = Flags.ASYNC | Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "verifyPasswordChange",
        flags = Flags.HIDDEN
    )
})
public class BNe2DeviceExt
    extends BComponent
    implements INanoPollable
{
// Folder settings
    /**
     * Lexicon key of the display name of the application root component.
     */
    public static final String LEX_KEY_ROOT_DISPLAY_NAME = "Ne2DeviceExt.rootDisplayName";
    /**
     * Base ord of the module's resource folder.
     */
    public static final String MODULE_RESOURCE_PATH = "module://nE2Link/rc";

    private static final BOrd SHARED_DIR_ORD_BASE = BOrd.make("file:^");
    public static final String NANO_TARGET_DIR_NAME = "nE2Link";
    public static final String NANO_EDGE_ENGINE_TARGET_DIR_NAME = "nanoEdgeEngine";
    public static final BOrd NANO_SHARED_DIR_ORD = BOrd.make(SHARED_DIR_ORD_BASE, "file:" + NANO_TARGET_DIR_NAME);
    public static final BOrd NANO_EDGE_ENGINE_SHARED_DIR_ORD = BOrd.make(NANO_SHARED_DIR_ORD,
        "file:" + NANO_EDGE_ENGINE_TARGET_DIR_NAME);

    private static final String LABELS_DIR_NAME = "labels";
    public static BOrd LABELS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + LABELS_DIR_NAME);
    public static final BOrd LABELS_FILE_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + LABELS_DIR_NAME);

    private static final String CUSTOM_POINTS_DIR_NAME = "BACnetCustomPoints";
    public static BOrd CUSTOM_POINTS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + CUSTOM_POINTS_DIR_NAME);
    public static final BOrd CUSTOM_POINTS_FILE_ORD = BOrd.make(NANO_SHARED_DIR_ORD,
        "file:" + CUSTOM_POINTS_DIR_NAME);

    private static final String OS_DIR_NAME = "os";
    private static final String LIBRARIES_DIR_NAME = "libraries";
    private static final String BACKUPS_DIR_NAME = "backup";
    public static BOrd OS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + NANO_EDGE_ENGINE_TARGET_DIR_NAME + "/"
        + OS_DIR_NAME);
    public static BOrd LIBRARIES_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + NANO_EDGE_ENGINE_TARGET_DIR_NAME
        + "/" + LIBRARIES_DIR_NAME);
    public static BOrd BACKUPS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + NANO_EDGE_ENGINE_TARGET_DIR_NAME
        + "/" + BACKUPS_DIR_NAME);
    public static final BOrd OS_FILE_ORD = BOrd.make(NANO_EDGE_ENGINE_SHARED_DIR_ORD, "file:" + OS_DIR_NAME);
    public static final BOrd LIBRARIES_FILE_ORD = BOrd.make(NANO_EDGE_ENGINE_SHARED_DIR_ORD,
        "file:" + LIBRARIES_DIR_NAME);
    public static final BOrd BACKUPS_FILE_ORD = BOrd.make(NANO_EDGE_ENGINE_SHARED_DIR_ORD, "file:" + BACKUPS_DIR_NAME);

    private static final String ICONS_BASE_DIR_NAME = "icons";
    private static final String ICONS_X16_DIR_NAME = "x16";
    private static final String CONNECTION_ICONS_DIR_NAME = "connectionIcons";
    public static BOrd ICONS_X16_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + ICONS_BASE_DIR_NAME + "/"
        + ICONS_X16_DIR_NAME);
    public static final BOrd ICONS_X16_FILE_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + ICONS_BASE_DIR_NAME + "/"
        + ICONS_X16_DIR_NAME);

    private Clock.Ticket disconnectWarningTicket;
    private Clock.Ticket disconnectTicket;
////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////
    /**
     * Slot for the icon that represents the connection status.
     * @see BConnectionStatus
     */
    public static final Property icon = newProperty(Flags.READONLY | Flags.HIDDEN, BConnectionStatus.ICON_GREY, null);

    public BIcon getIcon()
    {
        return (BIcon)get(icon);
    }

    public void setIcon(BIcon v)
    {
        set(icon, v, null);
    }

////////////////////////////////////////////////////////////////
// Auto-disconnect timer
////////////////////////////////////////////////////////////////
    /**
     * The delay between the last subscription and when the warning is displayed.
     */
    public static final Property autoDisconnectSettings = newProperty(0, new BAutoDisconnectSettings(), null);

    /**
     * Get the {@code autoDisconnectSettings} property.
     *
     * The delay between the last subscription and when the warning is displayed.
     * @see BNe2DeviceExt#autoDisconnectSettings
     */
    public BAutoDisconnectSettings getAutoDisconnectSettings()
    {
        return (BAutoDisconnectSettings)get(autoDisconnectSettings);
    }

    /**
     * Set the {@code autoDisconnectSettings} property.
     *
     * The delay between the last subscription and when the warning is displayed.
     * @see BNe2DeviceExt#autoDisconnectSettings
     */
    public void setAutoDisconnectSettings(BAutoDisconnectSettings v)
    {
        set(autoDisconnectSettings, v, null);
    }

////////////////////////////////////////////////////////////////
// Async config
////////////////////////////////////////////////////////////////
    /**
     * Slot for the async Workers.
     * @see BAsyncConfig
     */
    public static final Property asyncConfig = newProperty(Flags.HIDDEN, new BAsyncConfig(), null);

    /**
     * Get the {@code asyncConfig} property.
     * Slot for the async Workers.
     * @see BNe2DeviceExt#asyncConfig
     */
    public BAsyncConfig getAsyncConfig()
    {
        return (BAsyncConfig)get(asyncConfig);
    }

    /**
     * Set the {@code asyncConfig} property.
     * Slot for the async Workers.
     * @see BNe2DeviceExt#asyncConfig
     */
    public void setAsyncConfig(BAsyncConfig v)
    {
        set(asyncConfig, v, null);
    }

////////////////////////////////////////////////////////////////
// Config
////////////////////////////////////////////////////////////////
    /**
     * Slot for the <code>BNanoConfig</code>.
     * @see BNanoConfig
     */
    public static final Property config = newProperty(Flags.HIDDEN, new BNanoConfig(), null);

    /**
     * Get the {@code config} property.
     * Slot for the <code>BNanoConfig</code>.
     * @see BNe2DeviceExt#config
     */
    public BNanoConfig getConfig()
    {
        return (BNanoConfig)get(config);
    }

    /**
     * Set the {@code config} property.
     * Slot for the <code>BNanoConfig</code>.
     * @see BNe2DeviceExt#config
     */
    public void setConfig(BNanoConfig v)
    {
        set(config, v, null);
    }

////////////////////////////////////////////////////////////////
// Activity
////////////////////////////////////////////////////////////////
    /**
     * Slot for the current activity property on the device extension.
     */
    public static final Property activity = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY, "Ready", null);

    /**
     * Get the {@code activity} property.
     * Slot for the current activity property on the device extension.
     */
    public String getActivity()
    {
        return getString(activity);
    }

    /**
     * Set the {@code activity} property.
     * Slot for the current activity property on the device extension.
     */
    public void setActivity(String v)
    {
        setString(activity, v, null);
    }

////////////////////////////////////////////////////////////////
// ApplicationIsLoading
////////////////////////////////////////////////////////////////
    /**
     * Slot for the nano application is loading status.
     */
    public static final Property applicationIsLoading = newProperty(Flags.READONLY, false, null);

    /**
     * Get the {@code applicationIsLoading} property.
     * Slot for the nano application is loading status.
     */
    public boolean getApplicationIsLoading()
    {
        return getBoolean(applicationIsLoading);
    }

    /**
     * Set the {@code applicationIsLoading} property.
     * Slot for the nano application is loading status.
     */
    public void setApplicationIsLoading(boolean v)
    {
        setBoolean(applicationIsLoading, v, null);
    }

////////////////////////////////////////////////////////////////
// PollScheduler
////////////////////////////////////////////////////////////////
    /**
     * An internal slot which manages the polling of the device.
     * @see BNanoPollScheduler
     */
    public static final Property pollScheduler = newProperty(0, new BNanoPollScheduler(), null);

    /**
     * Get the {@code pollScheduler} property.
     * An internal slot which manages the polling of the device.
     * @see BNe2DeviceExt#pollScheduler
     */
    public BNanoPollScheduler getPollScheduler()
    {
        return (BNanoPollScheduler)get(pollScheduler);
    }

    /**
     * Set the {@code pollScheduler} property.
     * An internal slot which manages the polling of the device.
     * @see BNe2DeviceExt#pollScheduler
     */
    public void setPollScheduler(BNanoPollScheduler v)
    {
        set(pollScheduler, v, null);
    }

////////////////////////////////////////////////////////////////
// PollFrequency
////////////////////////////////////////////////////////////////
    /**
     * The frequency in which the nE2 device is polled.
     * @see BPollFrequency
     */
    public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);

    /**
     * Get the {@code pollFrequency} property.
     * The frequency in which the nE2 device is polled.
     * @see BNe2DeviceExt#pollFrequency
     */
    public BPollFrequency getPollFrequency()
    {
        return (BPollFrequency)get(pollFrequency);
    }

    /**
     * Set the {@code pollFrequency} property.
     * The frequency in which the nE2 device is polled.
     * @see BNe2DeviceExt#pollFrequency
     */
    public void setPollFrequency(BPollFrequency v)
    {
        set(pollFrequency, v, null);
    }

////////////////////////////////////////////////////////////////
// HostModel
////////////////////////////////////////////////////////////////
    
    public static final Property HostModel = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code HostModel} property.
     */
    public String getHostModel() { return getString(HostModel); }

    /**
     * Set the {@code HostModel} property.
     */
    public void setHostModel(String v) { setString(HostModel, v, null); }
    
////////////////////////////////////////////////////////////////
// SoftwareManager
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the software manager.
     * @see BSoftwareManager
     */
    public static final Property softwareManager = newProperty(0, new BSoftwareManager(), null);

    /**
     * Get the {@code softwareManager} property.
     * Slot for the software manager.
     * @see BNe2DeviceExt#softwareManager
     */
    public BSoftwareManager getSoftwareManager() { return (BSoftwareManager)get(softwareManager); }

    /**
     * Set the {@code softwareManager} property.
     * Slot for the software manager.
     * @see BNe2DeviceExt#softwareManager
     */
    public void setSoftwareManager(BSoftwareManager v) { set(softwareManager, v, null); }

////////////////////////////////////////////////////////////////
// Libraries
////////////////////////////////////////////////////////////////
    
    /**
     * A holder for the device libraries.
     * @see BLibraries
     */
    public static final Property libraries = newProperty(0, new BLibraries(), null);

    /**
     * Get the {@code libraries} property.
     * A holder for the device libraries.
     * @see BNe2DeviceExt#libraries
     */
    public BLibraries getLibraries() { return (BLibraries)get(libraries); }

    /**
     * Set the {@code libraries} property.
     * A holder for the device libraries.
     * @see BNe2DeviceExt#libraries
     */
    public void setLibraries(BLibraries v) { set(libraries, v, null); }

////////////////////////////////////////////////////////////////
// IsAboutToDisconnect
////////////////////////////////////////////////////////////////
    /**
     * Whether the device is about to disconnect or not.
     */
    public static final Property isAboutToDisconnect = newProperty(Flags.HIDDEN, false, null);

    /**
     * Get the {@code isAboutToDisconnect} property.
     * Whether the device is about to disconnect or not.
     * @see BNe2DeviceExt#isAboutToDisconnect
     */
    public boolean getIsAboutToDisconnect() { return getBoolean(isAboutToDisconnect); }

    /**
     * Set the {@code isAboutToDisconnect} property.
     * Whether the device is about to disconnect or not.
     * @see BNe2DeviceExt#isAboutToDisconnect
     */
    public void setIsAboutToDisconnect(boolean v) { setBoolean(isAboutToDisconnect, v, null); }
// Combo box settings
    
////////////////////////////////////////////////////////////////
// CurrentDisplayMode
////////////////////////////////////////////////////////////////
    /**
     * The display mode currently selected.
     */
    public static final Property currentDisplayMode = newProperty(Flags.HIDDEN, BDisplayModeEnum.DEFAULT, null);

    /**
     * Get the {@code currentDisplayMode} property.
     *
     * @see BNe2DeviceExt#currentDisplayMode
     */
    public BDisplayModeEnum getCurrentDisplayMode()
    {
        return (BDisplayModeEnum) get(currentDisplayMode);
    }

    /**
     * Set the {@code currentDisplayMode} property.
     *
     * @see BNe2DeviceExt#currentDisplayMode
     */
    public void setCurrentDisplayMode(BDisplayModeEnum v)
    {
        set(currentDisplayMode, v, null);
    }
    
////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// Extension control actions
////////////////////////////////////////////////////////////////
    /**
     * This is the action that is used to connect to a nanoEdge device over IP.
     *
     * @see BConnectionDataArg
     */
    public static final Action connectIp = newAction(Flags.ASYNC, new BConnectionDataArg(), null);

    /**
     * Invoke the {@code connectIp} action.
     * This is the action that is used to connect to a nanoEdge device over IP.
     *
     * @see BNe2DeviceExt#connectIp
     * @see BConnectionDataArg
     */
    public void connectIp(BConnectionDataArg parameter)
    {
        invoke(connectIp, parameter, null);
    }

    /**
     * This is the action that is used to connect to a nanoEdge device over USB.
     *
     * @see BConnectionDataArg
     */
    public static final Action connectUsb = newAction(Flags.ASYNC, new BConnectionDataArg(), null);

    /**
     * Invoke the {@code connectUsb} action.
     * This is the action that is used to connect to a nanoEdge device over USB.
     *
     * @see BNe2DeviceExt#connectUsb
     * @see BConnectionDataArg
     */
    public void connectUsb(BConnectionDataArg parameter)
    {
        invoke(connectUsb, parameter, null);
    }

    /**
     * This is the action that is used to disconnect from the nEdge device.
     */
    public static final Action disconnect = newAction(Flags.ASYNC, null);

    /**
     * Invoke the {@code disconnect} action.
     * This is the action that is used to disconnect from the nEdge device.
     */
    public void disconnect()
    {
        invoke(disconnect, null, null);
    }

////////////////////////////////////////////////////////////////
// Auto-disconnect system actions
////////////////////////////////////////////////////////////////
    /**
     * The is the action that is called to inform the user that the nanoEdge is about to disconnect.
     */
    public static final Action autoDisconnectWarning = newAction(Flags.ASYNC | Flags.HIDDEN, null);

    /**
     * Invoke the {@code autoDisconnectWarning} action.
     * The is the action that is called to inform the user that the nanoEdge is about to disconnect.
     */
    public void autoDisconnectWarning()
    {
        invoke(autoDisconnectWarning, null, null);
    }

    /**
     * The is the action to start the auto-disconnect timer.
     */
    public static final Action startAutoDisconnect = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code startAutoDisconnect} action.
     * The is the action to start the auto-disconnect timer.
     */
    public void startAutoDisconnect()
    {
        invoke(startAutoDisconnect, null, null);
    }

    /**
     * The is the action to stop the auto-disconnect timer.
     */
    public static final Action cancelAutoDisconnect = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code cancelAutoDisconnect} action.
     * The is the action to stop the auto-disconnect timer.
     */
    public void cancelAutoDisconnect()
    {
        invoke(cancelAutoDisconnect, null, null);
    }

    /**
     * Indicates if the nanoEdge device is currently connected.
     */
    public static final Action isConnected = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code isConnected} action.
     * Indicates if the nanoEdge device is currently connected.
     */
    public BBoolean isConnected()
    {
        return (BBoolean)invoke(isConnected, null, null);
    }

////////////////////////////////////////////////////////////////
// Combo box actions
////////////////////////////////////////////////////////////////
    /**
     * Invoking this action is used to select either end user or developer mode.
     * @see BDisplayModeEnum
     */
    public static final Action selectDisplayMode = newAction(Flags.ASYNC, BDisplayModeEnum.DEFAULT, null);

    /**
     * Invoke the {@code selectDisplayMode} action.
     * Invoking this action is used to select either end user or developer mode.
     * @see BDisplayModeEnum
     */
    public void selectDisplayMode(BDisplayModeEnum parameter)
    {
        invoke(selectDisplayMode, parameter, null);
    }
    
////////////////////////////////////////////////////////////////
// Actions for initiating posting requests
////////////////////////////////////////////////////////////////
    /**
     * Invoking this action sends a request to the paired nE2 device to send its schema.
     */
    public static final Action loadSchema = newAction(Flags.ASYNC | Flags.HIDDEN, null);

    /**
     * Invoke the {@code loadSchema} action.
     * Invoking this action sends a request to the paired nE2 device to send its schema.
     */
    public void loadSchema()
    {
        invoke(loadSchema, null, null);
    }

    /**
     * Invoking this action sends a request to the paired nE2 device to send its current tree.
     */
    public static final Action loadTree = newAction(Flags.ASYNC | Flags.HIDDEN, null);

    /**
     * Invoke the {@code loadTree} action.
     * Invoking this action sends a request to the paired nE2 device to send its current tree.
     */
    public void loadTree()
    {
        invoke(loadTree, null, null);
    }

    /**
     * Action for loading log files from the paired nE2 device.
     */
    public static final Action loadLogs = newAction(Flags.ASYNC | Flags.HIDDEN, null);

    /**
     * Invoke the {@code loadLogs} action.
     * Action for loading log files from the paired nE2 device.
     */
    public void loadLogs()
    {
        invoke(loadLogs, null, null);
    }
    
////////////////////////////////////////////////////////////////
// Enable/Disable subscription handling
////////////////////////////////////////////////////////////////
    
    /**
     * Action for enabling/disabling subscription handling.
     */
    public static final Action enableSubscriptionHandling = newAction(Flags.HIDDEN, BBoolean.TRUE, BFacets.make(BFacets.make("trueText", "%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.trueText)%"), BFacets.make("falseText", "%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.falseText)%")));

    /**
     * Invoke the {@code enableSubscriptionHandling} action.
     * Action for enabling/disabling subscription handling.
     */
    public void enableSubscriptionHandling(BBoolean parameter)
    {
        invoke(enableSubscriptionHandling, parameter, null);
    }

    /**
     * Enable/disable polling.
     */
    public static final Action enablePolling = newAction(Flags.HIDDEN, BBoolean.TRUE, BFacets.make(BFacets.make("trueText", "%lexicon(nE2Link:Ne2DeviceExt.enablePolling.trueText)%"), BFacets.make("falseText", "%lexicon(nE2Link:Ne2DeviceExt.enablePolling.falseText)%")));

    /**
     * Invoke the {@code enablePolling} action.
     * Enable/disable polling.
     */
    public void enablePolling(BBoolean parameter)
    {
        invoke(enablePolling, parameter, null);
    }

    
///////////////////////////////////////////////////////////////
// Get both agents and device extension
/////////////////////////////////////////////////////////////
    
    /**
     * Action for getting local library files.
     */
    public static final Action getLocalLibraries = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code getLocalLibraries} action.
     * Action for getting local library files.
     */
    public BString getLocalLibraries()
    {
        return (BString) invoke(getLocalLibraries, null, null);
    }

    /**
     * Action for getting OS related library files.
     */
    public static final Action getOsLibraries = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code getOsLibraries} action.
     * Action for getting OS related library files.
     */
    public BString getOsLibraries()
    {
        return (BString) invoke(getOsLibraries, null, null);
    }

    /**
     * Action for querying the nano component with a given nano name.
     *
     * @see BNanoBaseComponent
     */
    public static final Action getNanoComponentByName = newAction(Flags.HIDDEN, BString.DEFAULT, null);

    /**
     * Invoke the {@code getNanoComponentByName} action.
     *
     * @see BNanoBaseComponent
     */
    public BValue getNanoComponentByName(BString parameter)
    {
        return invoke(getNanoComponentByName, parameter, null);
    }

////////////////////////////////////////////////////////////////
// nE2link BACKUP/RESTORE actions
////////////////////////////////////////////////////////////////
    /**
     * Action for getting backup files from device or from computer.
     */
    public static final Action getBackups = newAction(Flags.HIDDEN, new BBackupRestoreArgs(), null);

    /**
     * Invoke the {@code getBackups} action.
     * Action for getting backup files from device or from computer.
     */
    public BString getBackups(BBackupRestoreArgs parameter)
    {
        return (BString) invoke(getBackups, parameter, null);
    }

    /**
     * Action for downloading backup file from device.
     */
    public static final Action downloadBackup = newAction(Flags.ASYNC | Flags.HIDDEN, new BBackupRestoreArgs(), null);

    /**
     * Invoke the {@code downloadBackup} action.
     * Action for downloading backup file from device.
     */
    public void downloadBackup(BBackupRestoreArgs parameter)
    {
        invoke(downloadBackup, parameter, null);
    }

    /**
     * Action for deleting backup file from device or computer.
     */
    public static final Action deleteBackup = newAction(Flags.HIDDEN, new BBackupRestoreArgs(), null);

    /**
     * Invoke the {@code deleteBackup} action.
     * Action for deleting backup file from device or computer.
     */
    public BBoolean deleteBackup(BBackupRestoreArgs parameter)
    {
        return (BBoolean) invoke(deleteBackup, parameter, null);
    }

    /**
     * Action for restoring backup from device or computer.
     */
    public static final Action restoreBackup = newAction(Flags.ASYNC | Flags.HIDDEN, new BBackupRestoreArgs(), null);

    /**
     * Invoke the {@code restoreBackup} action.
     * Action for restoring backup from device or computer.
     */
    public void restoreBackup(BBackupRestoreArgs parameter)
    {
        invoke(restoreBackup, parameter, null);
    }

////////////////////////////////////////////////////////////////
// GET CURRENT TIME
////////////////////////////////////////////////////////////////
    
    public static final Action getStationCurrentTime = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code getStationCurrentTime} action.
     */
    public BLong getStationCurrentTime()
    {
        return (BLong) invoke(getStationCurrentTime, null, null);
    }

////////////////////////////////////////////////////////////////
// Actions for initiating ui updates and subscription processes
////////////////////////////////////////////////////////////////

    /**
     * Action for querying the nano component that contains a particular persistentId (1:1).
     *
     * @see BNanoBaseComponent
     */
    public static final Action getNanoComponentByPersistentId = newAction(Flags.HIDDEN, BUInt64.ZERO, null);

    /**
     * Invoke the {@code getNanoComponentByPersistentId} action.
     *
     * @see BNanoBaseComponent
     */
    public BOrd getNanoComponentByPersistentId(BUInt64 parameter)
    {
        return (BOrd) invoke(getNanoComponentByPersistentId, parameter, null);
    }

    /**
     * Action for updating the Workbench ui (property sheet, nav tree, etc.).
     */
    public static final Action updateWbUi = newAction(Flags.ASYNC | Flags.HIDDEN, new BComponent(), null);

    /**
     * Invoke the {@code updateWbUi} action.
     * Action for updating the Workbench ui (property sheet, nav tree, etc.).
     */
    public void updateWbUi(BComponent parameter)
    {
        invoke(updateWbUi, parameter, null);
    }

////////////////////////////////////////////////////////////////
// Actions for initiating component subscription requests
////////////////////////////////////////////////////////////////
    
    /**
     * Action for requesting a subscription on a nano component.
     *
     * @see BNanoBaseComponent
     */
    public static final Action requestNanoSubscription = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoComponent(), null);

    /**
     * Invoke the {@code requestNanoSubscription} action.
     *
     * @see BNanoBaseComponent
     */
    public void requestNanoSubscription(BNanoBaseComponent parameter)
    {
        invoke(requestNanoSubscription, parameter, null);
    }

    /**
     * Action for requesting a permanent subscription on nano components.
     *
     * @see BNanoBaseComponent
     */
    public static final Action requestNanoPermanentSubscription = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoPermanentSubscriptionArg(), null);

    /**
     * Invoke the {@code requestNanoPermanentSubscription} action.
     *
     * @see BNanoBaseComponent
     */
    public void requestNanoPermanentSubscription(BNanoPermanentSubscriptionArg parameter)
    {
        invoke(requestNanoPermanentSubscription, parameter, null);
    }

    /**
     * Action for requesting an unsubscribe on a nano component.
     *
     * @see BNanoBaseComponent
     */
    public static final Action requestNanoUnsubscription = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoComponent(), null);

    /**
     * Invoke the {@code requestNanoUnsubscription} action.
     *
     * @see BNanoBaseComponent
     */
    public void requestNanoUnsubscription(BNanoBaseComponent parameter)
    {
        invoke(requestNanoUnsubscription, parameter, null);
    }

    /**
     * Action for requesting a permanent unsubscription on a nano component.
     *
     * @see BNanoBaseComponent
     */
    public static final Action requestNanoPermanentUnsubscription = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoPermanentUnsubscriptionArg(), null);

    /**
     * Invoke the {@code requestNanoPermanentUnsubscription} action.
     *
     * @see BNanoBaseComponent
     */
    public void requestNanoPermanentUnsubscription(BNanoPermanentUnsubscriptionArg parameter)
    {
        invoke(requestNanoPermanentUnsubscription, parameter, null);
    }

////////////////////////////////////////////////////////////////
// Actions for initiating nano manipulations from WorkBench
////////////////////////////////////////////////////////////////
    
    /**
     * Action for initiating an invocation on the nE2 server.
     */
    public static final Action handleNanoInvocation = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoInvocationArg(), null);

    /**
     * Invoke the {@code handleNanoInvocation} action.
     * Action for initiating an invocation on the nE2 server.
     */
    public void handleNanoInvocation(BNanoInvocationArg parameter)
    {
        invoke(handleNanoInvocation, parameter, null);
    }

    /**
     * Action for initiating a property changed request to the nE2 server.
     */
    public static final Action handleNanoPropertyValueChange = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoPropertyChangedArg(), null);

    /**
     * Invoke the {@code handleNanoPropertyValueChange} action.
     * Action for initiating a property changed request to the nE2 server.
     */
    public void handleNanoPropertyValueChange(BNanoPropertyChangedArg parameter)
    {
        invoke(handleNanoPropertyValueChange, parameter, null);
    }

    /**
     * Synchronous version of the action for initiating a property changed request to the nE2 server.
     */
    public static final Action syncNanoPropertyValueChange = newAction(Flags.HIDDEN, new BNanoPropertyChangedArg(), null);

    /**
     * Invoke the {@code syncNanoPropertyValueChange} action.
     * Synchronous version of the action for initiating a property changed request to the nE2 server.
     */
    public BResponseResults syncNanoPropertyValueChange(BNanoPropertyChangedArg parameter)
    {
        return (BResponseResults) invoke(syncNanoPropertyValueChange, parameter, null);
    }

    /**
     * Action for initiating a link creation request to the nE2 server.
     */
    public static final Action handleNanoLinkCreation = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoLinkInfoArg(), null);

    /**
     * Invoke the {@code handleNanoLinkCreation} action.
     * Action for initiating a link creation request to the nE2 server.
     */
    public void handleNanoLinkCreation(BNanoLinkInfoArg parameter)
    {
        invoke(handleNanoLinkCreation, parameter, null);
    }

    /**
     * Action for initiating a link deletion request to the nE2 server.
     */
    public static final Action handleNanoLinkDeletion = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoLinkInfoArg(), null);

    /**
     * Invoke the {@code handleNanoLinkDeletion} action.
     * Action for initiating a link deletion request to the nE2 server.
     */
    public void handleNanoLinkDeletion(BNanoLinkInfoArg parameter)
    {
        invoke(handleNanoLinkDeletion, parameter, null);
    }

    /**
     * Action for initiating a remove request on the nE2 server for all files related to trend component.
     */
    public static final Action handleNanoTrendRemoving = newAction(Flags.ASYNC | Flags.HIDDEN, new BTrendRemovingArgs(), null);

    /**
     * Invoke the {@code handleNanoTrendRemoving} action.
     */
    public void handleNanoTrendRemoving(BTrendRemovingArgs parameter)
    {
        invoke(handleNanoTrendRemoving, parameter, null);
    }

    /**
     * Action for initiating a component creation request to the nE2 server.
     */
    public static final Action handleNanoComponentsCreation = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoComponentListArg(), null);

    /**
     * Invoke the {@code handleNanoComponentsCreation} action.
     * Action for initiating a component creation request to the nE2 server.
     */
    public void handleNanoComponentsCreation(BNanoComponentListArg parameter)
    {
        invoke(handleNanoComponentsCreation, parameter, null);
    }

    /**
     * Action for initiating a component deletion request to the nE2 server.
     */
    public static final Action handleNanoComponentDeletion = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoComponent(), null);

    /**
     * Invoke the {@code handleNanoComponentDeletion} action.
     * Action for initiating a component deletion request to the nE2 server.
     */
    public void handleNanoComponentDeletion(BNanoBaseComponent parameter)
    {
        invoke(handleNanoComponentDeletion, parameter, null);
    }

    /**
     * Action for initiating a component rename request to the nE2 server.
     */
    public static final Action handleNanoComponentRename = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoComponentRenameArg(), null);

    /**
     * Invoke the {@code handleNanoComponentRename} action.
     * Action for initiating a component rename request to the nE2 server.
     */
    public void handleNanoComponentRename(BNanoComponentRenameArg parameter)
    {
        invoke(handleNanoComponentRename, parameter, null);
    }

    /**
     * Action for initiating a component reorder request to the nE2 server.
     */
    public static final Action handleNanoComponentReorder = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoPropertiesReorderArg(), null);

    /**
     * Invoke the {@code handleNanoComponentReorder} action.
     * Action for initiating a component reorder request to the nE2 server.
     */
    public void handleNanoComponentReorder(BNanoPropertiesReorderArg parameter)
    {
        invoke(handleNanoComponentReorder, parameter, null);
    }

    /**
     * Synchronous version of the action for initiating a move request to the nE2 server.
     */
    public static final Action syncNanoComponentsMoveRequest = newAction(Flags.HIDDEN, new BNanoComponentsMoveArg(), null);

    /**
     * Invoke the {@code syncNanoComponentsMoveRequest} action.
     * Synchronous version of the action for initiating a move request to the nE2 server.
     */
    public BResponseResults syncNanoComponentsMoveRequest(BNanoComponentsMoveArg parameter)
    {
        return (BResponseResults) invoke(syncNanoComponentsMoveRequest, parameter, null);
    }

    /**
     * Action for initiating a component extension request to the nE2 server.
     */
    public static final Action handleNanoExtensionCreation = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoAddExtensionArg(), null);

    /**
     * Invoke the {@code handleNanoExtensionCreation} action.
     * Action for initiating a component extension request to the nE2 server.
     */
    public void handleNanoExtensionCreation(BNanoAddExtensionArg parameter)
    {
        invoke(handleNanoExtensionCreation, parameter, null);
    }

    /**
     * Action for initiating an extension deletion request to the nE2 server.
     */
    public static final Action handleNanoExtensionDeletion = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoDeleteExtensionArg(), null);

    /**
     * Invoke the {@code handleNanoExtensionDeletion} action.
     * Action for initiating an extension deletion request to the nE2 server.
     */
    public void handleNanoExtensionDeletion(BNanoDeleteExtensionArg parameter)
    {
        invoke(handleNanoExtensionDeletion, parameter, null);
    }

    /**
     * Action for initiating a schedule changed request to the nE2 server.
     */
    public static final Action handleNanoScheduleChanged = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoScheduleChangedArg(), null);

    /**
     * Invoke the {@code handleNanoScheduleChanged} action.
     * Action for initiating a schedule changed request to the nE2 server.
     */
    public void handleNanoScheduleChanged(BNanoScheduleChangedArg parameter)
    {
        invoke(handleNanoScheduleChanged, parameter, null);
    }

    /**
     * Action for setting time and timezone on nE2 server.
     */
    public static final Action setNanoTime = newAction(Flags.ASYNC | Flags.HIDDEN, new BNanoTimeChangeArg(), null);

    /**
     * Invoke the {@code setNanoTime} action.
     * Action for setting time and timezone on nE2 server.
     */
    public void setNanoTime(BNanoTimeChangeArg parameter)
    {
        invoke(setNanoTime, parameter, null);
    }

    /**
     * Action for handling the labels update procedure for BinaryStateText components on nE2 server.
     * When the action is invoked a LabelsUpdateRequest is forwarded to nE2 device.
     */
    public static final Action handleNanoLabelsUpdate = newAction(Flags.ASYNC | Flags.HIDDEN, new BDynamicChoiceRangeChangedArg(), null);

    /**
     * Invoke the {@code handleNanoLabelsUpdate} action.
     * Action for handling the labels update procedure for BinaryStateText components on nE2 server.
     */
    public void handleNanoLabelsUpdate(BDynamicChoiceRangeChangedArg parameter)
    {
        invoke(handleNanoLabelsUpdate, parameter, null);
    }

   /**
     * Action for verifying success of change of the "admin" password.
     */
    public static final Action verifyPasswordChange = newAction(Flags.HIDDEN, null);

    /**
     *  Invokes {@code verifyPasswordChange} action.
     */
    public void verifyPasswordChange()
    {
        invoke(verifyPasswordChange, null, null);
    }

    /**
     * Returns auto-generated <code>Type</code> for <code>BNe2DeviceExt</code>.
     *
     * @return <code>Type</code> for <code>BNe2DeviceExt</code>
     * @see #TYPE
     */
    @Override
    public Type getType()
    {
        return TYPE;
    }

    /**
     * Type def for <code>BNe2DeviceExt</code>.
     *
     * @see #TYPE
     */
    public static final Type TYPE = Sys.loadType(BNe2DeviceExt.class);

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////
    /**
     * Copies the module's default resource folders into the shared nE2Link folder of the station home.
     */
    private static void createDefaultFiles()
    {
        File sharedStationHome = Sys.getStationHome();
        File nanoSharedDir = new File(sharedStationHome, NANO_TARGET_DIR_NAME);

        FileUtil.copyOrdTargetToFile(CUSTOM_POINTS_MODULE_ORD, nanoSharedDir, true, false);
        FileUtil.copyOrdTargetToFile(LABELS_MODULE_ORD, nanoSharedDir, true, false);
        File nanoEdgeEngineSharedDir = new File(nanoSharedDir, NANO_EDGE_ENGINE_TARGET_DIR_NAME);
        FileUtil.copyOrdTargetToFile(OS_MODULE_ORD, nanoEdgeEngineSharedDir, true, false);
        FileUtil.copyOrdTargetToFile(LIBRARIES_MODULE_ORD, nanoEdgeEngineSharedDir, true, false);
        FileUtil.copyOrdTargetToFile(BACKUPS_MODULE_ORD, nanoEdgeEngineSharedDir, true, false);
    }

    /**
     * Caches links read from the application until their source components can be resolved.
     */
    public class XmlLinkCache
    {
        private HashMap<BNanoBaseComponent, ArrayList<BLinkInfo>> linkInfoCache = new HashMap<>();
        private HashMap<String, BNanoBaseComponent> resolvedSourceComponentsCache = new HashMap<>();

        /**
         * Used to completely purge the cache so that all entries are cleared.
         */
        public void clear()
        {
            linkInfoCache.clear();

            resolvedSourceComponentsCache.clear();
        }

        /**
         * Add a link info for a target component to the cache.
         *
         * @param linkTargetComponent key in the map
         * @param linkInfo            value in the map
         */
        public void put(BNanoBaseComponent linkTargetComponent, BLinkInfo linkInfo)
        {
            if (!linkInfoCache.containsKey(linkTargetComponent))
            {
                linkInfoCache.put(linkTargetComponent, new ArrayList<>());
            }

            linkInfoCache.get(linkTargetComponent).add(linkInfo);
        }

        /**
         * Iterates through the cache using the Iterator interface and creates all the links stored in the cache into the
         * application tree.
         */
        public void createLinks(BComponent searchRoot)
        {
            Iterator<BNanoBaseComponent> cacheIterator = linkInfoCache.keySet().iterator();

            while (cacheIterator.hasNext())
            {
                BNanoBaseComponent targetComponent = cacheIterator.next();
                ArrayList<BLinkInfo> linkInfos = linkInfoCache.get(targetComponent);

                for (BLinkInfo linkInfo : linkInfos)
                {
                    Slot targetSlot;
                    if ((targetSlot = targetComponent.getSlot(linkInfo.getTargetSlotName())) == null)
                    {
                        LOGGER.severe(
                            "Unable to create link to '" + targetComponent + '.' + linkInfo.getTargetSlotName()
                                + "'.\nTarget slot" + " does not exist on component");
                        continue;
                    }
                    String sourceComponentPersistentId = linkInfo.getSourceComponentPersistentId();
                    BNanoBaseComponent sourceComponent;
                    // Resolved sources are remembered by persistent id within one createLinks
                    // pass, so many links from one source trigger only one BQL query.
                    if ((sourceComponent = resolvedSourceComponentsCache.get(sourceComponentPersistentId)) == null)
                    {
                        String bqlQuery =
                            "bql:select from " + BNanoBaseComponent.TYPE.getTypeSpec().toString()
                                + " where persistentId.value=" + sourceComponentPersistentId;
                        BITable<BNanoBaseComponent> queryResult;
                        // A mounted root can be queried through the station ord; an unmounted
                        // tree, such as one still being parsed, has to be queried directly from
                        // its root.
                        if (searchRoot.isMounted())
                        {
                            bqlQuery = getSlotPath() + "|" + bqlQuery;
                            BOrd queryOrd = BOrd.make(bqlQuery);
                            queryResult = (BITable<BNanoBaseComponent>)queryOrd.resolve(BNe2DeviceExt.this).get();
                        }
                        else
                        {
                            OrdTarget target = OrdTarget.unmounted(searchRoot);
                            queryResult = (BITable<BNanoBaseComponent>)BqlQuery.make(bqlQuery).resolve(target).get();
                        }
                        Cursor<BNanoBaseComponent> c = queryResult.cursor();

                        // The cursor is read to the end so the count shows whether the persistent
                        // id is missing (0) or ambiguous (more than 1); only exactly one source is
                        // linked.
                        int sourceCount = 0;
                        while (c.next())
                        {
                            sourceComponent = (BNanoBaseComponent)c.get();
                            sourceCount++;
                        }

                        if (sourceCount == 0)
                        {
                            LOGGER.severe(
                                "Unable to create link to '" + targetComponent + '.' + linkInfo.getTargetSlotName()
                                    + "'.\n"
                                    + "Source component with persistentId '" + sourceComponentPersistentId
                                    + "' cannot be found in application tree");
                            continue;
                        }

                        if (sourceCount > 1)
                        {
                            LOGGER.severe(
                                "Unable to create link to '" + targetComponent + '.' + linkInfo.getTargetSlotName()
                                    + "'.\n"
                                    + "Multiple source components with persistentId '" + sourceComponentPersistentId
                                    + "'exist in application tree");
                            continue;
                        }
                        resolvedSourceComponentsCache.put(sourceComponentPersistentId, sourceComponent);
                    }

                    Slot sourceSlot;
                    if ((sourceSlot = sourceComponent.getSlot(linkInfo.getSourceSlotName())) == null)
                    {
                        LOGGER.severe(
                            "Unable to create link to '" + targetComponent + '.' + linkInfo.getTargetSlotName()
                                + "'.\n"
                                + "Source slot does not exist on source component '" + sourceComponent + '.'
                                + linkInfo.getSourceSlotName() + "'.");
                        continue;
                    }

                    targetComponent.addLink(sourceComponent, sourceSlot, targetSlot);
                }

                // The target's entry is removed even when some of its links failed, so failed
                // links are logged once and not tried again.
                cacheIterator.remove();
            }
            // The source cache is valid only for one pass; the tree can change before the next
            // call.
            resolvedSourceComponentsCache.clear();
        }
    }

    /**
     * Caching system for {@link BNanoBaseComponent BNanoBaseComponents}, keyed by global index.
     */
    public class ComponentCache
    {
        private HashMap<Integer, BNanoBaseComponent> components = new HashMap<>();

        /**
         * Re-initialize the component cache from existing application tree components.
         */
        private void init()
        {
            BNe2DeviceExt thisProgramExt = BNe2DeviceExt.this; // this represents the outer class!
            BComponentSpace componentSpace = thisProgramExt.getComponentSpace();

            // Collectors.toMap throws IllegalStateException if two components share a global
            // index, so duplicate indices under this extension make started() fail.
            components = (HashMap<Integer, BNanoBaseComponent>)Arrays.stream(componentSpace.getAllComponents())
                .filter(component -> component instanceof BNanoBaseComponent
                    && ((BNanoBaseComponent)component).getGlobalIndex() >= 0
                    && ((BNanoBaseComponent)component).getNe2DeviceExt().equals(BNe2DeviceExt.this)
                )
                .map(component -> (BNanoBaseComponent)component)
                .collect(Collectors.toMap(BNanoBaseComponent::getGlobalIndex, Function.identity()));

            // This copies the map into itself and has no effect; the assignment above already set
            // the cache.
            components.putAll(components);
        }

        /**
         * Used to completely purge the cache so that all components are cleared.
         */
        private void clear()
        {
            components.clear();
        }

        /**
         * Add a component to the cache. HashMap maintains only one copy of a component.
         */
        public boolean put(BNanoBaseComponent componentToCache)
        {
            if (componentToCache == null)
            {
                return false;
            }
            int globalIndex = componentToCache.getGlobalIndex();
            // -1 is the unassigned index; such a component is not cached and put returns false so
            // the caller can tell.
            if (globalIndex == -1)
            {
                return false;
            }
            components.put(globalIndex, componentToCache);
            return true;
        }

        /**
         * Remove a component from the cache.
         */
        public BNanoBaseComponent remove(BNanoBaseComponent component)
        {
            return components.remove(component.getGlobalIndex());
        }

        /**
         * Remove a component from the cache by using its unique globalIndex number.
         */
        public BNanoBaseComponent remove(int globalIndex)
        {
            return components.remove(globalIndex);
        }

        /**
         * Get a component from the cache by using its unique globalIndex number.
         */
        public BNanoBaseComponent get(int globalIndex)
        {
            return components.get(globalIndex);
        }

        /**
         * Get a component from the cache by using its unique persistentId number.
         * Note: this method is an expensive operation - it iterates over all components in the HashMap.
         */
        public BNanoBaseComponent get(BUInt64 persistentId)
        {
            // Linear scan: cost grows with the number of cached components, so this is not for use
            // inside per-component loops.
            for (Integer index : components.keySet())
            {
                BNanoBaseComponent component = components.get(index);

                if (component.getPersistentId().equals(persistentId))
                {
                    return component;
                }
            }
            return null;
        }

        /**
         * Returns the cached parent of the component; for visible components, parents that are invisible in the tree
         * are skipped up to the first visible one.
         */
        public BNanoBaseComponent getValidParent(BNanoBaseComponent component)
        {
            // The parent is looked up by index in this cache, so a parent not yet cached gives
            // null even when it exists in the tree.
            BNanoBaseComponent parent = components.get(component.getParentGlobalIndex());
            if (!component.isInvisibleInTree())
            {
                // The walk stops at a root (parent index -1) even if that root is invisible, so a
                // visible component always gets a parent when the chain reaches the top.
                while ((parent != null && parent.isInvisibleInTree() && parent.getParentGlobalIndex() != -1))
                {
                    parent = components.get(parent.getParentGlobalIndex());
                }
            }
            return parent;
        }

        public HashMap<Integer, BNanoBaseComponent> getAllComponents()
        {
            return components;
        }
    }

    /**
     * Caching system for {@link ExistingLinkData} of links that still have to be created in the nE2Link device extension.
     */
    public class LinkCache
    {
        private HashMap<BNanoBaseComponent, ArrayList<ExistingLinkData>> linkInfoCache = new HashMap<>();

        /**
         * Used to completely purge the cache so that all entries are cleared.
         */
        public void clear()
        {
            linkInfoCache.clear();
        }

        /**
         * Add a link to the cache; duplicate links for the same target are ignored.
         *
         * @param linkTargetComponent key in the map
         * @param linkInfo            value in the map
         */
        public void put(BNanoBaseComponent linkTargetComponent, ExistingLinkData linkInfo)
        {
            BNanoBaseComponent key = linkTargetComponent;
            if (!linkInfoCache.containsKey(key))
            {
                linkInfoCache.put(key, new ArrayList<>());
            }

            ArrayList<ExistingLinkData> linkData = linkInfoCache.get(key);
            // contains relies on ExistingLinkData.equals, so equal links for the same target are
            // stored once.
            if (!linkData.contains(linkInfo))
            {
                linkData.add(linkInfo);
            }
        }

        /**
         * Add a link list to the cache.
         */
        public void put(BNanoBaseComponent linkTargetComponent, ArrayList<ExistingLinkData> linkInfos)
        {
            // This replaces any list already cached for the target rather than merging.
            linkInfoCache.put(linkTargetComponent, linkInfos);
        }

        /**
         * Add all links of the target component to the cache.
         */
        public void put(BNanoBaseComponent linkTargetComponent)
        {
            BLink[] links = linkTargetComponent.getLinks();

            for (BLink link : links)
            {
                ExistingLinkData linkData = ExistingLinkData.make(link);
                put(linkTargetComponent, linkData);
            }
        }

        /**
         * Get the cached links of the component.
         */
        public ArrayList<ExistingLinkData> get(BNanoBaseComponent linkTargetComponent)
        {
            return linkInfoCache.get(linkTargetComponent);
        }

        /**
         * Remove the component link info data from the cache.
         */
        public void remove(BNanoBaseComponent linkTargetComponent)
        {
            if (linkInfoCache.get(linkTargetComponent) != null)
            {
                linkInfoCache.remove(linkTargetComponent);
            }
        }

        /**
         * Iterates through the cache using the Iterator interface and creates all the links stored in the cache into the
         * application tree.
         */
        public void createLinks()
        {
            Iterator<BNanoBaseComponent> cacheIterator = linkInfoCache.keySet().iterator();

            while (cacheIterator.hasNext())
            {
                // Each target is removed after one attempt whether or not its links resolved;
                // unresolved links are logged, not kept for a later poll.
                createLinks(cacheIterator.next());
                // Remove link from linkcache
                cacheIterator.remove();
            }
        }

        /**
         * Creates the cached links of one target component.
         */
        public void createLinks(BNanoBaseComponent targetComponent)
        {
            ArrayList<ExistingLinkData> linkInfos = linkInfoCache.get(targetComponent);
            if (linkInfos != null)
            {
                for (ExistingLinkData linkInfo : linkInfos)
                {
                    Slot targetSlot;
                    if ((targetSlot = targetComponent.getNanoSlot(linkInfo.getTargetSlotId())) == null)
                    {
                        LOGGER.severe(
                            String.format(
                                "Unable to create link: targetComponent '%s', slotId=%d: No such slot.",
                                targetComponent, linkInfo.getTargetSlotId()
                            )
                        );
                        continue;
                    }
                    // Sources are found by global index in componentCache, so a source missing
                    // from the cache at this moment fails the link even if the device has it.
                    BNanoBaseComponent sourceComponent = componentCache.get(linkInfo.getSourceObjectId());
                    if (sourceComponent == null)
                    {
                        LOGGER.severe(
                            String.format(
                                "Unable to create link to targetComponent '%s', slotId=%d from sourceComponent id=%d: No such source component found.",
                                targetComponent, linkInfo.getTargetSlotId(), linkInfo.getSourceObjectId()
                            )
                        );
                        continue;
                    }


                    Slot sourceSlot;
                    if ((sourceSlot = sourceComponent.getNanoSlot(linkInfo.getSourceSlotId())) == null)
                    {
                        LOGGER.severe(
                            String.format(
                                "Unable to create link to targetComponent '%s', slotId=%d from sourceComponentId=%d, sourceSlotId=%d: No such source slot found on source component.",
                                targetComponent, linkInfo.getTargetSlotId(), linkInfo.getSourceObjectId(), linkInfo.getSourceSlotId()
                            )
                        );
                        continue;
                    }

                    targetComponent.addLink(sourceComponent, sourceSlot, targetSlot);
                }
            }
        }
    }
    
    public static class ComponentListHelper
    {
        /**
         * Removes from the first list all components whose global index matches a component of the second list.
         */
        public static boolean removeIfIdMatches(List<BNanoBaseComponent> listToCheck, List<BNanoBaseComponent> listToRemove)
        {
            // Matching is by global index, not identity, so separate instances that stand for the
            // same device component count as equal.
            List<Integer> idsToRemove = listToRemove.stream().mapToInt(component -> component.getGlobalIndex()).boxed().collect(Collectors.toList());
            return listToCheck.removeIf(component -> idsToRemove.contains(component.getGlobalIndex()));
        }

        /**
         * Removes from the list all components whose global index matches the given component.
         */
        public static boolean removeIfIdMatches(List<BNanoBaseComponent> listToCheck, BNanoBaseComponent toRemove)
        {
            return listToCheck.removeIf(component -> component.getGlobalIndex() == toRemove.getGlobalIndex());
        }
    }



/////////////////////////////////////////////////////////////////
// Emergency mode.
/////////////////////////////////////////////////////////////////
    
    public boolean isDeviceInEmergencyMode()
    {
        try
        {
            // Reading the status from the property's default value, after a lease, reflects the
            // last value the device reported; any failure on the way, such as no Root or no
            // System, counts as not in emergency mode.
            BNanoComponent systemComp = (BNanoComponent) ((BNanoBaseComponent)get("Root")).get(
                "System");
            systemComp.lease();
            Property deviceStatusProperty = systemComp.getProperty("deviceStatus");
            if (((BStatusEnum) deviceStatusProperty.getDefaultValue()).getValue().getOrdinal()
                == EMERGENCY_MODE_CODE)
            {
                return true;
            }
            return false;
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    public RemoteDevice getRemoteDevice()
    {
        return remoteDevice;
    }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    private final Object subscriptionLock = new Object();
    private RemoteDevice remoteDevice = null;
    
    protected static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());
    private XmlLinkCache xmlLinkCache = new XmlLinkCache();
    private LinkCache linkCache = new LinkCache();
    private ComponentCache componentCache = new ComponentCache();

    public XmlLinkCache getXmlLinkCache()
    {
        return xmlLinkCache;
    }

    public LinkCache getLinkCache()
    {
        return linkCache;
    }

    public ComponentCache getComponentCache()
    {
        return componentCache;
    }

    // Ordinal of the deviceStatus enum compared in isDeviceInEmergencyMode and doConnect.
    private static int EMERGENCY_MODE_CODE = 9;
    // Upper limit on other connected nE2Link extensions in a non-workstation host, checked in
    // doConnect.
    public final int NE2LINK_MAX_CONNECTIONS = 2;
    private Clock.Ticket retryAfterTicket = Clock.expiredTicket;
    // Static, so poll and schedule requests are serialized across every extension in the station,
    // not only within this one.
    private static Object syncObject = new Object();
    private boolean processingPatchRequest = false;
    protected static final Lexicon LEX = Lexicon.make(BNe2DeviceExt.class);
    // One service instance is shared by all extensions; it is looked up or installed once, under
    // NE2LINK_SERVICE_LOCK.
    private static BNe2LinkService NE2LINK_SERVICE;
    private static Object NE2LINK_SERVICE_LOCK = new Object();

    public boolean isProcessingPatchRequest()
    {
        return processingPatchRequest;
    }

    public void setProcessingPatchRequest(boolean processingPatchRequest)
    {
        this.processingPatchRequest = processingPatchRequest;
    }

// SUBSCRIPTION SYSTEM CONFIGURATION ------------------------------------------------------------------------------------------------------->
    /** RESPONSIBLE FOR HANDLING INCOMING SUBSCRIPTION/UNSUBSCRIPTION REQUESTS.
     */
    public class NanoSubscriptionHandler
    {
        private final List<BNanoBaseComponent> toSubscribe = new ArrayList<>();
        private final List<BNanoBaseComponent> toUnsubscribe = new ArrayList<>();

        private final List<BNanoBaseComponent> toSubscribePermanently = new ArrayList<>();
        private final ArrayList<BNanoBaseComponent> toUnsubscribePermanently = new ArrayList<>();

        /**
         * Scheduled executor service used for subscription updates.
         */
        private ScheduledExecutorService scheduledSubscriptionExecutor = Executors.newSingleThreadScheduledExecutor();
        private BNanoBaseComponent lastParentSubscribed;
        private final ExecutorService cleanupExecutor = Executors.newSingleThreadExecutor();

        private ScheduledFuture lastSubscriptionExecutionResult;
        private BAbsTime lastSubscriptionExecutionTime = BAbsTime.DEFAULT;
        private BAbsTime lastUnsubscriptionExecutionTime = BAbsTime.DEFAULT;

        private BNanoBaseComponent[] pendingSubscriptions ;

        /**
         * Milliseconds between last added or removed subscription and actual execution of subscription/unsubscription action;
         * used to delay subscriptions/unsubscriptions and prevent redundant requests being sent to the device.
         */
        private final long DEVICE_SUBSCRIPTION_NOTIFICATION_DELAY = 250;

        /**
         * Shuts down the subscription executor.
         */
        public void shutdown()
        {
            scheduledSubscriptionExecutor.shutdown();
        }

        /**
         * Recreates the subscription executor if it has been shut down.
         */
        private void restart()
        {
            synchronized (subscriptionLock)
            {
                if (scheduledSubscriptionExecutor.isShutdown())
                {
                    scheduledSubscriptionExecutor = Executors.newSingleThreadScheduledExecutor();
                }
            }
        }

        /**
         * @return the last parent component that has been subscribed
         */
        public BNanoBaseComponent getLastParentSubscribed()
        {
            return lastParentSubscribed;
        }

        /**
         * Adds the components to the permanent subscriptions and sends the permanent subscription list to the device.
         */
        public void subscribeComponentsPermanently(BNanoPermanentSubscriptionArg componentsToSubscribe)
        {
            synchronized(subscriptionLock)
            {
                if(componentsToSubscribe == null || componentsToSubscribe.size() == 0)
                {
                    return;
                }

                // Sorting by global index before toArray gives a stable order, so two lists with
                // the same members produce the same array.
                toSubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
                BNanoBaseComponent[] existingPermanentSubscriptions =
                    toSubscribePermanently.toArray(new BNanoBaseComponent[0]);

                for (int i = 0; i < componentsToSubscribe.size(); i++)
                {
                    BNanoBaseComponent componentToSubscribe = componentsToSubscribe.getComponent(i);
                    if (!toSubscribePermanently.contains(componentToSubscribe))
                    {
                        toSubscribePermanently.add(componentToSubscribe);
                        // A component that becomes permanently subscribed must not stay queued for
                        // a plain unsubscription, or the delayed invocation would drop it on the
                        // device.
                        toUnsubscribe.remove(componentToSubscribe);
                    }
                }

                // Clean up list of components that are no longer part of the tree
                removeNonExistingComponents(toSubscribePermanently);

                toSubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
                BNanoBaseComponent[] newPermanentSubscriptions =
                    toSubscribePermanently.toArray(new BNanoBaseComponent[0]);

                // Java arrays use identity equals, and both arrays are freshly built by toArray,
                // so this test is always true and the permanent subscription list is sent on every
                // call that has arguments.
                if (!newPermanentSubscriptions.equals(existingPermanentSubscriptions))
                {
                    LOGGER.fine("### PERMANENT SUBSCRIPTION STATUS ####\nRequested permanent subscriptions: " + toSubscribePermanently);
                    doHandleNanoSubscription(newPermanentSubscriptions);
                }
            }
        }

        /**
         * Removes the components from the permanent subscriptions and unsubscribes them on the device.
         */
        public void unsubscribeComponentsPermanently(BNanoPermanentUnsubscriptionArg componentsToUnsubscribe)
        {
            synchronized(subscriptionLock)
            {
                if(componentsToUnsubscribe == null || componentsToUnsubscribe.size() == 0)
                {
                    return;
                }

                toUnsubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
                BNanoBaseComponent[] previousUnsubscriptions =
                    toUnsubscribePermanently.toArray(new BNanoBaseComponent[0]);

                for (int i = 0; i < componentsToUnsubscribe.size(); i++)
                {
                    try
                    {
                        BNanoBaseComponent componentToUnsubscribe = componentsToUnsubscribe.getComponent(i);

                        // A component still held by a plain subscription is only removed from the
                        // permanent list; it is not sent for unsubscription while toSubscribe
                        // still needs it.
                        toSubscribePermanently.remove(componentToUnsubscribe);
                        if (!toSubscribe.contains(componentToUnsubscribe))
                        {
                            toUnsubscribePermanently.add(componentToUnsubscribe);
                        }
                    }
                    catch(UnresolvedException e)
                    {
                        // Keep removing component subscriptions...
                    }
                }
                // Clean up list of components that are no longer part of the tree
                removeNonExistingComponents(toUnsubscribePermanently);

                // This sorts the subscribe list, not toUnsubscribePermanently, so the
                // unsubscription array is in insertion order.
                toSubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
                BNanoBaseComponent[] newPermanentUnsubscriptions =
                    toUnsubscribePermanently.toArray(new BNanoBaseComponent[0]);


                // As with the subscription arrays, identity comparison of two fresh arrays makes
                // this always true, so an unsubscription request is sent on every call with
                // arguments.
                if (!newPermanentUnsubscriptions.equals(previousUnsubscriptions))
                {
                    LOGGER.fine("### PERMANENT UNSUBSCRIPTION STATUS ####\nRequested permanent unsubscriptions: " + toUnsubscribePermanently);
                    List<BNanoBaseComponent> successfullyUnsubscribed;
                    successfullyUnsubscribed = doHandleNanoUnsubscription(newPermanentUnsubscriptions);

                    // Remove successfully unsubscribed components from local list
                    toUnsubscribePermanently.removeAll(successfullyUnsubscribed);
                    removeNonExistingComponents(toUnsubscribePermanently);
                }
            }
        }

        /**
         * Unsubscribes all permanently subscribed components.
         */
        public void unsubscribeAllPermanently()
        {
            synchronized(subscriptionLock)
            {
                for (BNanoBaseComponent componentToUnsubscribe : toSubscribePermanently)
                {
                    if (!toSubscribe.contains(componentToUnsubscribe))
                    {
                        toUnsubscribePermanently.add(componentToUnsubscribe);
                    }
                }
                toSubscribePermanently.clear();


                LOGGER.fine("### PERMANENT UNSUBSCRIPTION STATUS ####\nRequested permanent unsubscriptions: " + toUnsubscribePermanently);
                BNanoBaseComponent[] newPermanentUnsubscriptions = toUnsubscribePermanently.toArray(new BNanoBaseComponent[0]);
                List<BNanoBaseComponent> successfullyUnsubscribed = doHandleNanoUnsubscription(newPermanentUnsubscriptions);

                // Remove successfully unsubscribed components from local list
                toUnsubscribePermanently.removeAll(successfullyUnsubscribed);
                removeNonExistingComponents(toUnsubscribePermanently);
            }
        }

        /**
         * Adds the component (and its parent) to the subscriptions and schedules a delayed subscription request.
         */
        public void subscribeComponent(BNanoBaseComponent componentToSubscribe)
        {
            // Unmounted components and extensions are never queued; they return before the lock is
            // taken.
            if(!componentToSubscribe.isMounted())
            {
                return;
            }
            if(componentToSubscribe.getType().is(BNanoExtension.TYPE))
            {
                // Extensions are not subscribed
                return;
            }

            synchronized (subscriptionLock)
            {
                // -1 marks a component the device has not assigned an index yet, so it cannot be
                // named in a request.
                if(componentToSubscribe.getGlobalIndex() == -1)
                {
                    return;
                }
                else if (isSubscribed(componentToSubscribe))
                {
                    return;
                }

                 BNanoBaseComponent requiredParent = null;

                // If the last parent subscribed is already higher up in the hierarchy (or is the component itself), then the last parent does not need to be changed.
                if (componentToSubscribe.isNanoChildOf(lastParentSubscribed) || componentToSubscribe.equals(lastParentSubscribed))
                {
                    requiredParent = null;
                }
                else
                {
                    // The parent is tracked only when it is itself a nano component; the device
                    // extension as parent yields null and leaves lastParentSubscribed as it was.
                    requiredParent = componentToSubscribe.getParent().getType().is(BNanoBaseComponent.TYPE)
                        ? (BNanoBaseComponent)componentToSubscribe.getParent() : null;
                }

                if (requiredParent != null)
                {
                    if (!toSubscribe.contains(requiredParent))
                    {
                        toSubscribe.add(requiredParent);
                    }
                    toUnsubscribe.remove(requiredParent);

                    // a subscription shift has occurred, so ensure the last parent subscribed is removed from subscription
                    if(lastParentSubscribed != null)
                    {
                        // Only one parent is kept subscribed at a time; the previous one is queued
                        // for unsubscription unless a permanent subscription still needs it.
                        toSubscribe.remove(lastParentSubscribed);
                        // Unsubscribe the previous parent unless it is already queued or permanently subscribed
                        if (!toUnsubscribe.contains(lastParentSubscribed) && !isPermanentlySubscribed(lastParentSubscribed))
                        {
                            toUnsubscribe.add(lastParentSubscribed);
                        }
                    }
                    lastParentSubscribed = requiredParent;
                }


                // Keep only subscriptions related to the requested component or the last parent; move the others to the unsubscription list
                ListIterator<BNanoBaseComponent> iterSubscribe = toSubscribe.listIterator();

                while(iterSubscribe.hasNext())
                {
                    BNanoBaseComponent subscribedComponent = iterSubscribe.next();

                    // Kept entries are those on the same branch as the requested component or
                    // under the current parent; everything else is a subscription from a view the
                    // user has left.
                    if (subscribedComponent.isMounted() && (subscribedComponent.equals(componentToSubscribe)
                        || subscribedComponent.isNanoParentOf(componentToSubscribe)
                        || subscribedComponent.isNanoChildOf(componentToSubscribe)
                        || subscribedComponent.isNanoChildOf(lastParentSubscribed)))
                    {
                        continue;
                    }
                    // Non-mounted duplicate of the requested component (same global index)
                    else if(!subscribedComponent.isMounted() && componentToSubscribe.isMounted() && subscribedComponent.getGlobalIndex() == componentToSubscribe.getGlobalIndex())
                    {
                        iterSubscribe.remove();
                    }
                    else
                    {
                        iterSubscribe.remove();
                        // Unsubscribe the component unless it is already queued or permanently subscribed
                        if (!toUnsubscribe.contains(subscribedComponent) && !isPermanentlySubscribed(subscribedComponent))
                        {
                            toUnsubscribe.add(subscribedComponent);
                        }
                    }
                }

                if (!toSubscribe.contains(componentToSubscribe))
                {
                    toSubscribe.add(componentToSubscribe);
                }
                // Matching by global index, not identity, also clears stale copies of the
                // component from the unsubscription queue.
                ComponentListHelper.removeIfIdMatches(toUnsubscribe, componentToSubscribe);


                // Clean up list of components that are no longer part of the tree
                removeNonExistingComponents(toSubscribe);
                removeNonExistingComponents(toUnsubscribe);

                toSubscribe.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
                toUnsubscribe.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));


                BNanoBaseComponent[] newSubscriptions = toSubscribe.toArray(new BNanoBaseComponent[0]);
                BNanoBaseComponent[] newUnsubscriptions = toUnsubscribe.toArray(new BNanoBaseComponent[0]);


                // Filters out repeating subscription requests
                if(!Arrays.equals(newSubscriptions, pendingSubscriptions))
                {
                    pendingSubscriptions = newSubscriptions;

                    // Attempt to cancel last subscription
                    boolean pendingSubscriptionCancelled = true;

                    if(lastSubscriptionExecutionResult != null)
                    {
                        // cancel(false) lets an invocation that is already running finish; only
                        // one not yet started inside the 250 ms window is dropped and replaced by
                        // the newer request.
                        pendingSubscriptionCancelled = lastSubscriptionExecutionResult.cancel(false);
                    }

                    // The request runs after DEVICE_SUBSCRIPTION_NOTIFICATION_DELAY on a single
                    // thread, so a burst of subscribe calls inside 250 ms collapses into the last
                    // one, and requests are never sent concurrently.
                    lastSubscriptionExecutionResult = scheduledSubscriptionExecutor.schedule(new NanoSubscriptionInvocation(
                        newSubscriptions,
                        newUnsubscriptions),
                        DEVICE_SUBSCRIPTION_NOTIFICATION_DELAY, TimeUnit.MILLISECONDS);
                    lastSubscriptionExecutionTime = BAbsTime.now();
                }
            }
        }

        /**
         * A private class used to send a subscription and unsubscription request to the nE2 device.
         */
        private class NanoSubscriptionInvocation implements Runnable
        {
            BNanoBaseComponent[] newSubscriptions;
            BNanoBaseComponent[] newUnsubscriptions;

            NanoSubscriptionInvocation(BNanoBaseComponent[] newSubscriptions, BNanoBaseComponent[] newUnsubscriptions)
            {
                this.newSubscriptions = newSubscriptions;
                this.newUnsubscriptions = newUnsubscriptions;

            }

            @Override
            public void run()
            {
                try
                {
                    doHandleNanoSubscription(newSubscriptions);

                    // Only call the doHandleUnsubscription method if there are components to unsubscribe
                    if (newUnsubscriptions != null && newUnsubscriptions.length > 0)
                    {
                        List<BNanoBaseComponent> successfullyUnsubscribed;
                        successfullyUnsubscribed = doHandleNanoUnsubscription(newUnsubscriptions);
                        // The device round trip above runs outside the lock; only the list update
                        // is locked, so subscribe calls are not blocked while the request is in
                        // flight.
                        synchronized(subscriptionLock)
                        {
                            // Remove successfully unsubscribed components from local list
                            toUnsubscribe.removeAll(successfullyUnsubscribed);
                            removeNonExistingComponents(toUnsubscribe);
                        }
                    }
                }
                catch(Exception e)
                {
                    // Catching everything keeps the single subscription thread alive; an uncaught
                    // exception would only fail this future, and later schedules would still run.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Clear all subscriptions.
         */
        public void clearSubscriberLists()
        {
            synchronized (subscriptionLock)
            {
                toSubscribe.clear();
                toUnsubscribe.clear();
                toSubscribePermanently.clear();
                toUnsubscribePermanently.clear();
                lastParentSubscribed = null;
            }
        }

        /**
         * Check for whether a component is subscribed or not.
         */
        public boolean isSubscribed(BNanoBaseComponent component)
        {
            return toSubscribe.contains(component);
        }

        /**
         * Check for whether a component is permanently subscribed or not.
         */
        public boolean isPermanentlySubscribed(BNanoBaseComponent component)
        {
            return toSubscribePermanently.contains(component);
        }

        /**
         * Removes the components that are no longer in the component cache from the list.
         */
        private void removeNonExistingComponents(List<BNanoBaseComponent> list)
        {
            // Components are tested against componentCache by global index, so after
            // clearApplication every entry counts as non-existent and is removed.
            List<BNanoBaseComponent> nonExistent = list.stream()
                .filter(component -> componentCache.get(component.getGlobalIndex()) == null)
                .collect(Collectors.toList());
            list.removeAll(nonExistent);
        }
    }
    private final NanoSubscriptionHandler nanoSubscriptionHandler = new NanoSubscriptionHandler();

//<-------------------------------------------------------------------------------------------------------------------------------

    /**
     * Initializes the component cache, creates the default files and makes sure the nE2Link service is installed.
     */
    @Override
    public void started() throws Exception
    {
        getComponentCache().init();
        nanoSubscriptionHandler.restart();

        createDefaultFiles();
        setIcon(getConnectionIcon());

        setHostModel(Nre.getHostModel());

        BComplex parent = getParent();


        // Under a BACnet or Modbus TCP device the IP connect action is visible; elsewhere only USB
        // is offered and the stored address is forced to the fixed USB address.
        if (!parent.getType().is(BBacnetDevice.TYPE)
            && !parent.getType().is(BModbusTcpDevice.TYPE))
        {
            setFlags(connectIp, getFlags(connectIp) | Flags.HIDDEN);

            // setup initial settings for USB connection.
            BNanoConfigComms communicationSettings = getConfig().getCommunicationSettings();
            if (!communicationSettings.getIpAddress().equals(BNanoConfigComms.USB_FIXED_IP))
            {
                communicationSettings.setIpAddress(BNanoConfigComms.USB_FIXED_IP);
            }
        }
        else
        {
            setFlags(connectIp, getFlags(connectIp) & ~Flags.HIDDEN);
        }

        synchronized(NE2LINK_SERVICE_LOCK)
        {
            if(NE2LINK_SERVICE == null)
            {

                // An existing service is reused; auto-install happens only when none is found, so
                // started() on a second extension never installs a duplicate.
                NE2LINK_SERVICE = (BNe2LinkService)IAutoInstallableService.get(BNe2LinkService.class);
                if (NE2LINK_SERVICE == null)
                {
                    NE2LINK_SERVICE = (BNe2LinkService)IAutoInstallableService.autoInstall(BNe2LinkService.class);
                }
            }
        }
    }

    /**
     * Shuts down the subscription handler and stops polling.
     */
    @Override
    public void stopped() throws Exception
    {
        // The single-thread subscription executor is shut down here and recreated by started().
        nanoSubscriptionHandler.shutdown();
        getPollScheduler().unsubscribe(this);
    }

    @Override
    public void changed(Property property, Context context)
    {
        if(!isRunning())
        {
            return;
        }
        // && binds tighter than ||, so any change while the status ordinal is 1 restarts the
        // timer, even a change to isAboutToDisconnect; with ordinal 0, a change to
        // isAboutToDisconnect is excluded so the warning does not restart its own countdown.
        if (!property.getName().equals("isAboutToDisconnect")
            && getConfig().getCommunicationSettings().getStatus().getOrdinal() == 0
            || getConfig().getCommunicationSettings().getStatus().getOrdinal() == 1)
        {
            doStartAutoDisconnect(context);
        }
    }

    /**
     * Posts subscription actions to the subscription worker and all other actions to the main pool worker.
     */
    @Override
    public IFuture post(Action action, BValue argument, Context cx)
    {
        // Any action whose name ends in "subscription" goes to the subscription worker, so
        // subscription traffic is queued apart from the main pool and is not held up by long
        // requests.
        if (action.getName().toLowerCase(Locale.ROOT).endsWith("subscription"))
        {
            getAsyncConfig().getSubscriptionWorker().postAsync(new Invocation(this, action, argument, cx));
        }
        else
        {
            // The caller's facets are copied into the argument only when the argument already has
            // non-null call-context facets; an argument with BFacets.NULL keeps them.
            if (argument instanceof BNanoContextArg && cx != null && !cx.equals(Context.NULL))
            {
                BNanoContextArg arg = (BNanoContextArg)argument;
                if (!arg.getCallContext().getFacets().equals(BFacets.NULL))
                {
                    arg.setCallContext(cx.getFacets());
                }
            }

            getAsyncConfig().getMainPoolWorker().postAsync(new Invocation(this, action, argument, cx));
        }
        // Returns null, so callers of async actions never get a future to wait on.
        return null;
    }

    /**
     * @param parent the proposed parent component
     * @return goodParent
     * @see BComponent#isParentLegal(BComponent)
     */
    @Override
    public boolean isParentLegal(BComponent parent)
    {
        // The duplicate check is skipped during station startup, so extensions already saved under
        // one parent still load.
        if (Sys.isStationStarted())
        {
            BNe2DeviceExt[] deviceExts = (BNe2DeviceExt[])parent.getChildren(BNe2DeviceExt.class);
            if (deviceExts.length > 0)
            {
                throw new LocalizableRuntimeException(TYPE.getModule().getModuleName(),
                    "Ne2DeviceExt.duplicateExtension"
                );
            }
        }
        return true;
    }

    /**
     * @param child the proposed child component
     * @return legalChild
     * @see BComponent#isChildLegal(BComponent)
     */
    @Override
    public boolean isChildLegal(BComponent child)
    {
        BComponentSpace componentSpace = this.getComponentSpace();
        // The one-container rule is enforced only in a real component space; proxy spaces, such as
        // a Workbench view, accept any child.
        if (componentSpace != null && !componentSpace.isProxyComponentSpace())
        {
            if (child.getType().is(BNanoContainer.TYPE)
                && this.getChildren(BNanoContainer.class).length == 0)
            {
                return true;
            }
            throw new LocalizableRuntimeException(
                LEX.module.getModuleName(), "Ne2DeviceExt.addFailed",
                new Object[]{child.getType(), getDisplayName(null)}
            );
        }
        return true;
    }

    /**
     * BNe2DeviceExt views.
     *
     * @see BComponent#getAgents(Context)
     */
    @Override
    public AgentList getAgents(Context cx)
    {
        AgentList agents = super.getAgents(cx);

        if (agents.get("webEditors:MultiSheet") != null)
        {
            agents.remove("webEditors:MultiSheet");
        }

        BNanoConfig config = null;

        // Outside the station the config is a proxy and must be leased before its status is read,
        // or the status may be stale.
        if(Sys.isStation())
        {
            config = getConfig();
        }
        else
        {
            if(!isSubscribed())
            {
                lease();
            }
            config = getConfig();
            if(!config.isSubscribed())
            {
                config.lease(1);
            }
        }

        BConnectionStatus connectionStatus = config.getCommunicationSettings().getStatus();

        // Status ordinals 0, 1 and 3 put the Info view on top; 2 and 4 put About on top; other
        // values keep the default order.
        switch(connectionStatus.getOrdinal())
        {
            case 0:
            case 1:
            case 3:
                agents.toTop("nE2Link:Info");
                break;
            case 2:
            case 4:
                agents.toTop("nE2Link:About");
                break;
        }
       
        return agents;
    }

    public BIcon getConnectionIcon()
    {

        BNanoConfig config = null;

        if(Sys.isStation())
        {
            config = getConfig();
        }
        else
        {
            if(!isSubscribed())
            {
                lease();
            }
            config = getConfig();
            if(!config.isSubscribed())
            {
                config.lease(1);
            }
        }

        BConnectionStatus connectionStatus = config.getCommunicationSettings().getStatus();
        return connectionStatus.getConnectionIcon(getApplicationIsLoading());
    }

    /**
     * Construct the display name with the given IP address and port in parentheses.
     */
    private String makeDisplayNameWithIp(String ipAndPort, Context cx)
    {
        String currentDisplayName = getDisplayName(cx);
        String destination = '(' + ipAndPort + ')';
        final String regexIPPort = "(.*)(\\(.*:.*\\))(.*)";

        if (currentDisplayName.matches(regexIPPort))
        {
            return currentDisplayName.replaceFirst(regexIPPort, "$1" + destination + "$3");
        }
        else
        {
            return currentDisplayName.trim() + ' ' + destination;
        }
    }

    @Override
    /**
     * @param slot the slot being resolved
     * @param cx the context
     * @return displayName
     */
    public String getDisplayName(Slot slot, Context cx)
    {
        String standard = super.getDisplayName(slot, cx);
        if (slot.equals(connectIp))
        {
            return LEX.get("Ne2DeviceExt.connectIp", standard);
        }
        else if (slot.equals(connectUsb))
        {
            return LEX.get("Ne2DeviceExt.connectUsb", standard);
        }
        else
        {
            return standard;
        }
    }

    /**
     * @param a the action
     * @return actionParameterDefault
     * @see BComponent#getActionParameterDefault(Action)
     */
    @Override
    public BValue getActionParameterDefault(Action a)
    {
        if (a.equals(connectIp)) //get IP and port
        {
            if(!Sys.isStation())
            {
                lease(3);
            }
            BConnectionDataArg connectionData = new BConnectionDataArg();
            connectionData.setIpAddress(getConfig().getCommunicationSettings().getIpAddress());
            connectionData.setPort(getConfig().getCommunicationSettings().getPort());
            connectionData.setUserName(getConfig().getAuthenticationSettings().getUser().getNanoName());
            connectionData.setPassword(getConfig().getAuthenticationSettings().getUser().getPassword());
            return connectionData;
        }

        else if (a.equals(connectUsb)) //get IP and port
        {
            if(!Sys.isStation())
            {
                lease(3);
            }
            BConnectionDataArg connectionData = new BConnectionDataArg();
            connectionData.setIpAddress(BConnectionDataArg.USB_FIXED_IP);
            // In the USB dialog the address is shown read-only, since USB always uses the fixed
            // address.
            connectionData.setFlags(BConnectionDataArg.ipAddress,
                (connectionData.getFlags(BConnectionDataArg.ipAddress) | Flags.READONLY)
            );
            connectionData.setPort(getConfig().getCommunicationSettings().getPort());
            connectionData.setUserName(getConfig().getAuthenticationSettings().getUser().getNanoName());
            connectionData.setPassword(getConfig().getAuthenticationSettings().getUser().getPassword());
            return connectionData;
        }

        else if (a.equals(selectDisplayMode))
        {
            // The default offered is the mode other than the current one, so the dialog toggles:
            // ordinal -1 suggests Standard and 0 suggests Developer. Other ordinals fall through
            // to the superclass default.
            switch (getCurrentDisplayMode().getOrdinal())
            {
                case -1:
                    return BDisplayModeEnum.Standard;
                case 0:
                    return BDisplayModeEnum.Developer;
            }
        }

        return super.getActionParameterDefault(a);
    }

    ////////////////////////////////////////////////////////////////
    // Action0 implementations
    ////////////////////////////////////////////////////////////////
    public BBoolean doIsConnected()
    {
        return BBoolean.make(getRemoteDevice() != null && getRemoteDevice().Remote.isConnected());
    }

////////////////////////////////////////////////////////////////
// SUBSCRIPTION ADMINISTRATION
/////////////////////////////////////////////////////////////////
    public void doEnableSubscriptionHandling(BBoolean enabled)
    {
        this.isSubscriptionEnabled = enabled.getBoolean();
    }
    
    private boolean isSubscriptionEnabled = true;
    
    public boolean isSubscriptionEnabled()
    {
        return this.isSubscriptionEnabled;
    }
    
    public NanoSubscriptionHandler getNanoSubscriptionHandler()
    {
        return this.nanoSubscriptionHandler;
    }
    
    public void doEnablePolling(BBoolean enabled)
    {
        getPollScheduler().setPollEnabled(enabled.getBoolean());
    }

    /**
     * Whether polling is enabled.
     */
    public boolean isPollingEnabled()
    {
        return getPollScheduler().getPollEnabled();
    }
//////////////////////////////////////////////////////////////

    
    /**
     * Connects to the nE2 device with the given connection data, optionally reloading the application
     * (schema and tree) from the device.
     */
    private void doConnect(BConnectionDataArg connectionData, Context cx) throws Exception
    {
        // Workstation hosts are exempt; other hosts refuse a new connection when
        // NE2LINK_MAX_CONNECTIONS other extensions already report status ordinal 0.
        if(!getHostModel().equals("Workstation") && doGetTotalnE2LinkConnections() >= NE2LINK_MAX_CONNECTIONS)
        {
            // Notify the user that there are too many simultaneous nE2link connections (from different devices)
            BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error,
                LEX.getText("Ne2DeviceExt.maxNE2LinkConnections.title"),
                LEX.getText("Ne2DeviceExt.maxNE2LinkConnections.message", new Object[]{NE2LINK_MAX_CONNECTIONS}));
            notification.raise(cx);

            return;
        }


        // Polling and subscription are switched off during connect so they do not post requests
        // against a tree that is cleared and rebuilt; both are switched back on 200 ms after the
        // connect completes, whatever its result.
        doEnablePolling(BBoolean.FALSE);
        doEnableSubscriptionHandling(BBoolean.FALSE);

        resetPerformanceCounters();
        BRefreshNotification treeRefresh =
            BRefreshNotification.make(BRefreshTargets.make(22), this);

        if (connectionData.getReloadApplication())
        {
            String ipAndPort = connectionData.getAddress();
            ((BComponent)getParent())
                .setDisplayName(getPropertyInParent(), BFormat.make(makeDisplayNameWithIp(ipAndPort, cx)),
                    cx
                );
            setActivity("Deleting application");
            // The old tree and every cache are cleared before connecting, so a failed connect with
            // reload leaves an empty application.
            clearApplication();
        }

        // Change settings
        if (connectionData.getRememberIpAddress())
        {
            // The fixed USB address is never stored as the remembered IP, so a later IP connect
            // keeps the last real address.
            if (!connectionData.getIpAddress().equals(BConnectionDataArg.USB_FIXED_IP))
            {
                getConfig().getCommunicationSettings().setIpAddress(connectionData.getIpAddress());
            }
            getConfig().getCommunicationSettings().setPort(connectionData.getPort());
        }
        if (connectionData.getRememberUserAndPassword())
        {
            getConfig().getAuthenticationSettings().getUser().setNanoName(connectionData.getUserName());
            getConfig().getAuthenticationSettings().getUser().setPassword(connectionData.getPassword());
        }


        setActivity("Connecting...");
        startTime = BAbsTime.now();
        startTimeConnect = startTime;
        if(LOGGER.isLoggable(Level.INFO))
        {
            LOGGER.info("connect");
        }
        getConfig().getCommunicationSettings().setStatus(BConnectionStatus.connecting);


        remoteDevice = new RemoteDevice(connectionData.getIpAddress(), connectionData.getPort());
        // The listener is registered before Connect so the status change made during the
        // connection is also seen by monitorConnection.
        remoteDevice.Remote.OnConnectionChange.addListener("MonitorConnection",
            (Action1Param<Server>)this::monitorConnection);

        ConnectionResult connectionResult =
            remoteDevice
                .Connect(
                    connectionData.getUserName(),
            connectionData.getPassword().getDecryptedPassword()
        );
        boolean isConnected = remoteDevice.Remote.isConnected();

        LOGGER.info(() -> "[Ne2DeviceExt.doConnect] connectionResult: " + connectionResult);
        LOGGER.info(() -> "[Ne2DeviceExt.doConnect] isConnected: " + isConnected);

        endTimeConnect = BAbsTime.now();

        // Perform specific use case processes based on the connectionResult:
        switch (connectionResult)
        {
            // CONNECTED
            case CONNECTED:
            {
                if (connectionData.getReloadApplication())
                {
                    startTimeLoadSchema = endTimeConnect;
                    setApplicationIsLoading(true);
                    setIcon(getConnectionIcon());
                    treeRefresh.raise(cx);
                    doLoadSchema(cx);
                    startTimeLoadTree = endTimeConnect;
                    doLoadTree(cx);
                }
                // The check is on the entered password, not the device's state; connecting with
                // "admin" always asks for a password change.
                if (connectionData.getPassword().getDecryptedPassword().equals("admin"))
                {
                    // Ask the user to change the default admin password
                    BNanoBaseComponent userService = (BNanoBaseComponent)doGetNanoComponentByName(BString.make("Users"));
                    BNanoUser adminUser = (BNanoUser)userService.get("admin");
                    BPasswordChangeNotification passwordChangeNotification = BPasswordChangeNotification.make(adminUser);
                    passwordChangeNotification.raise(cx);
                    // Notify the user that the program has connected to the device with the default password
                    BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error,
                        LEX.getText("Ne2DeviceExt.passwordIsDefault.title"),
                        LEX.getText("Ne2DeviceExt.passwordIsDefault.message",
                            new Object[]{connectionData.getUserName()}));
                    notification.raise(cx);
                }
                getPollScheduler().subscribe(this);
                break;
            }  // end CONNECTED

            // NOT_AUTHENTICATED
            case NOT_AUTHENTICATED:
            {
                BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error,
                    LEX.getText("Ne2DeviceExt.passwordIsDefault.title"),
                    LEX.getText("Ne2DeviceExt.wrongCredintials.message"));
                notification.raise(cx);
                setActivity("Connection failed");
                break;
            }  // end NOT_AUTHENTICATED

            // OTHER: device not reachable
            default:
            {
                // Notify the user that the device cannot be reached
                BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error,
                    LEX.getText("Ne2DeviceExt.deviceUnreachable.title"),
                    LEX.getText("Ne2DeviceExt.deviceUnreachable.message"));
                notification.raise(cx);
                setActivity("Connection failed");
                break;
            }  // end DEFAULT

        }  // end switch

        endTime = BAbsTime.now();
        setApplicationIsLoading(false);
        // The final status comes from the live connection, not from connectionResult.
        getConfig().getCommunicationSettings().setStatus((remoteDevice.Remote.isConnected())
            ? BConnectionStatus.connected : BConnectionStatus.disconnected);
        setIcon(getConnectionIcon());

        if (!remoteDevice.Remote.isConnected())
        {
            String ipAndPort = getConfig().getCommunicationSettings().getAddress();
            ((BComponent)getParent())
                .setDisplayName(getPropertyInParent(), BFormat.make(makeDisplayNameWithIp(ipAndPort, cx)),
                    cx
                );
        }

        treeRefresh.raise(cx);

        Clock.schedule(this, BRelTime.make(200), enableSubscriptionHandling, BBoolean.TRUE);
        Clock.schedule(this, BRelTime.make(200), enablePolling, BBoolean.TRUE);

        // Start the auto-disconnect warning timer; it is restarted from changed() as well.
        doStartAutoDisconnect(cx);


        // display emergency mode popup if device is in Emergency Mode on connect
        if(isDeviceInEmergencyMode())
        {
            BEmergencyModeNotification notification = BEmergencyModeNotification.make(connectionData.getIpAddress());
            notification.raise(cx);
        }


    }  // end doConnect

    public void doConnectUsb(BConnectionDataArg connectionData, Context cx) throws Exception
    {
        doConnect(connectionData, cx);
    }

    public void doConnectIp(BConnectionDataArg connectionData, Context cx) throws Exception
    {
        doConnect(connectionData, cx);
    }


    private void clearApplication()
    {
        // The result is discarded; the call has no effect.
        BAbsTime.now();

        BNanoBaseComponent root = getNanoRoot(null);
        if (root != null)
        {
            remove(root);
        }

        xmlLinkCache.clear();
        linkCache.clear();
        componentCache.clear();

        getLibraries().getLibraryComponentsCache().clear();
        // UNMOUNT LIBRARIES.

        BLibrary[] libraries = getLibraries().getChildren(BLibrary.class);
        for (BLibrary library : libraries)
        {
            getLibraries().remove(library.getPropertyInParent());
        }

        // reset all subscription lists
        nanoSubscriptionHandler.clearSubscriberLists();

        BAbsTime.now();
    }

    /**
     * Do disconnect.
     */
    public void doDisconnect(Context cx)
    {
        // Timers are cancelled first so a pending warning or disconnect ticket cannot call back
        // into a half-torn-down extension.
        doCancelAutoDisconnect(cx);

        clearApplication();

        if(LOGGER.isLoggable(Level.INFO))
        {
            LOGGER.info("disconnect");
        }
        getConfig().getCommunicationSettings().setStatus(BConnectionStatus.disconnecting);

        String ipAndPort = getConfig().getCommunicationSettings().getAddress();
        ((BComponent)getParent())
            .setDisplayName(getPropertyInParent(), BFormat.make(makeDisplayNameWithIp(ipAndPort, cx)), cx);

        // Stop all possible jobs
        if (retryAfterTicket != null)
        {
            retryAfterTicket.cancel();
        }

        // Disconnect from remote device and dispose object.
        if (remoteDevice != null)
        {
            remoteDevice.Remote.OnConnectionChange.removeListener("MonitorConnection");
        }
        // isConnected is false when remoteDevice is null, so the Disconnect call is reached only
        // with a live device; when not connected, remoteDevice is kept.
        if (isConnected().getBoolean())
        {
            remoteDevice.Remote.Disconnect(true);
            remoteDevice = null;
        }

        // Update status
        setActivity("Permanently Disconnected");
        getConfig().getCommunicationSettings().setStatus(BConnectionStatus.permanentlyDisconnected);

        // Stop update timer
        getPollScheduler().unsubscribe(this);
    }


    /**
     * Cancels the auto-disconnect counter by cancelling/invalidating scheduled tickets.
     *
     * The tickets cause calls to doAutoDisconnectWarning and doDisconnect. If these tickets
     * are cancelled they are no longer called and the device stays connected regardless of
     * subscriptions.
     */
    public void doCancelAutoDisconnect(Context context)
    {
        LOGGER.fine("Cancelling auto-disconnect countdown");

        if(disconnectTicket != null)
        {
            disconnectTicket.cancel();
        }

        if(disconnectWarningTicket != null)
        {
            disconnectWarningTicket.cancel();
        }

        setIsAboutToDisconnect(false);
    }

    /**
     * Restarts the auto-disconnect countdown: schedules the disconnect warning after the configured
     * disconnect time, if that time is greater than zero.
     */
    public void doStartAutoDisconnect(Context context)
    {
        // Each start cancels the earlier tickets first, so repeated activity only pushes the
        // warning later and never stacks several warnings.
        doCancelAutoDisconnect(context);

        long timeToWarning = this.getAutoDisconnectSettings().getDisconnectTime().getMillis();

        // Schedule the tickets... the tickets are cancelled by the cancelAutoDisconnect method
        if (timeToWarning > 0)
        {
            disconnectWarningTicket =
                Clock.schedule(this, BRelTime.make(timeToWarning), autoDisconnectWarning, null);
        }
    }

    /**
     * Warns the user by sending a {@link BDisconnectNotification disconnect notification}
     * that the device will be automatically disconnected unless action is taken.
     */
    public void doAutoDisconnectWarning(Context context)
    {
        LOGGER.info("Auto-disconnect will happen in " + this.getAutoDisconnectSettings().getDisconnectWarningTime()
            .toString(context));
        setIsAboutToDisconnect(true);
        BDisconnectNotification disconnectNotification = BDisconnectNotification.make(this);

        BRelTime timeUntilDisconnect = this.getAutoDisconnectSettings().getDisconnectWarningTime();
        // With a warning time of zero or less the device is disconnected at once, without a
        // notification.
        if (timeUntilDisconnect.getMillis() > 0)
        {
            disconnectTicket = Clock.schedule(this, timeUntilDisconnect, disconnect, null);
            disconnectNotification.raise(context);
        }
        else
        {
            doDisconnect(context);
        }
    }

    /**
     * Changes display mode.
     */
    public void doSelectDisplayMode(BDisplayModeEnum displayMode, Context cx)
    {
        // Flag changes on this extension and the whole nano tree are applied in one transaction;
        // currentDisplayMode is set only after it ends without error.
        Context tx = Transaction.start(this, cx);

        switch (displayMode.getOrdinal())
        {
            // Ordinal -1 shows config and asyncConfig; every other mode hides them.
            case -1:
                setFlags(config, getFlags(config) & ~Flags.HIDDEN, tx);
                setFlags(asyncConfig, getFlags(asyncConfig) & ~Flags.HIDDEN, tx);
                break;

            default:
                setFlags(config, getFlags(config) | Flags.HIDDEN, tx);
                setFlags(asyncConfig, getFlags(asyncConfig) | Flags.HIDDEN, tx);
                break;
        }

        BNanoBaseComponent root = getNanoRoot(cx);

        if (root != null)
        {
            root.doSelectDisplayMode(displayMode, tx);
        }

        try
        {
            Transaction.end(this, tx);
            setCurrentDisplayMode(displayMode);
        }
        catch (Exception e)
        {
            throw new BajaRuntimeException("setDisplayMode failed", e);
        }
    }

    public BNanoBaseComponent getNanoRoot(Context cx)
    {
        BOrd query = BOrd.make(
            "bql:select from " + BNanoBaseComponent.TYPE.getTypeSpec()
                .getTypeInfo() + (" where !isLibraryComponent and globalIndex=0")
        );

        BITable<BNanoBaseComponent> result = ((BITable<BNanoBaseComponent>)query.get(this, cx));
        Cursor<BNanoBaseComponent> cursor = result.cursor();

        return (cursor.next()) ? cursor.get() : null;
    }

    /**
     * Loads the schema.
     */
    public void doLoadSchema(Context cx)
    {
        if(LOGGER.isLoggable(Level.INFO))
        {
            LOGGER.info("getSchema");
        }

        if (remoteDevice != null && remoteDevice.Remote.isConnected())
        {
            setActivity("Loading schema...");

            try
            {
                List<SerializableForm> schemaData = remoteDevice.Remote.Schema();

                endTimeLoadSchema = BAbsTime.now();
                startTimeParseSchema = endTimeLoadSchema;

                BLibrary[] libraries = BinaryApplicationParser.parseLibraries(schemaData);

                getLibraries().getLibraryComponentsCache().clear();
                getLibraries().addLibraries(libraries, true);

                endTimeParseSchema = BAbsTime.now();

                setActivity("Ready");
            }
            catch (Exception e)
            {
                setActivity("Loading schema failed");
                e.printStackTrace();
            }
        }
        else
        {
            setActivity("Disconnected");
            LOGGER.severe(
                "Remote device is not connected! Please connect to device first before invoking this action!"
            );
        }
    }

    /**
     * Perform getTree action.
     */
    public void doLoadTree(Context cx)
    {
        if(LOGGER.isLoggable(Level.INFO))
        {
            LOGGER.info("getTree");
        }

        if (remoteDevice != null && remoteDevice.Remote.isConnected())
        {
            setActivity("Loading tree...");

            List<SerializableForm> treeData = remoteDevice.Remote.Tree();

            endTimeLoadTree = BAbsTime.now();
            startTimeParseTree = endTimeLoadTree;
            // A null root means the tree could not be parsed; activity is still set to Ready and
            // no links or display mode are applied.
            BNanoBaseComponent rootComponent = BinaryApplicationParser.parseTree(treeData, this);
            if (rootComponent != null)
            {
                addComponent(rootComponent, this, true);
                setDisplayName(rootComponent.getPropertyInParent(),
                    BFormat.make(LEX.get(LEX_KEY_ROOT_DISPLAY_NAME, "Root")), cx
                );

                endTimeParseTree = BAbsTime.now();
                startTimeParseLinks = endTimeParseTree;

                // Links are created only after the whole tree is added, since a link source can
                // appear anywhere in the tree.
                linkCache.createLinks();

                endTimeParseLinks = BAbsTime.now();

                doSelectDisplayMode(getCurrentDisplayMode(), cx);

                // Software manager details need several component loads from the device, so they
                // run on their own thread instead of holding up the tree load.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateSoftwareManager();
                    }
                }).start();
            }
            setActivity("Ready");
        }
        else
        {
            setActivity("Disconnected");
            LOGGER.severe(
                "Remote device is not connected! Please connect to device first before invoking this action!"
            );
        }
    }

    /**
     * Perform "getLogs" action.
     */
    public void doLoadLogs()
    {
        if(LOGGER.isLoggable(Level.INFO))
        {
            LOGGER.info("getLogs");
        }
    }

    private void updateSoftwareManager()
    {

        BNanoBaseComponent platform =
            (BNanoBaseComponent)getNanoComponentByName(BString.make("Platform"));
        platform.loadSlots();

        BSoftwareManager softwareManager = getSoftwareManager();

        softwareManager.setLastConnected(LocalDateTime.now().toString());
        softwareManager.setDeviceName(((BStatusString)platform.get("deviceName")).getValue());
        softwareManager.setModel(((BStatusString)platform.get("modelName")).getValue());
        softwareManager.setOSVersion(((BStatusString)platform.get("oSVersion")).getValue());

        if (platform.getProperty("minimalOSVersion") != null)
        {
            softwareManager.setMinimumOsVersion(
                ((BStatusString)platform.get("minimalOSVersion")).getValue());
        }
        else
        {
            // Used when the device reports no minimalOSVersion, so any backup core version at or
            // above 1.0.0 passes the restore check.
            softwareManager.setMinimumOsVersion("1.0.0");
        }

        softwareManager.setSerialNumber(((BStatusNumeric)platform.get("serialNumber")).getNumeric());

        BNanoBaseComponent ethernet = (BNanoBaseComponent)platform.get("Ethernet1");
        if (ethernet != null)
        {
            ethernet.loadSlots();
            softwareManager.setMacAddress(((BStatusString)ethernet.get("mACAddress")).getValue());
        }
        else
        {
            softwareManager.setMacAddress("--");
        }

        BNanoBaseComponent license =
            (BNanoBaseComponent)getNanoComponentByName(BString.make("License"));
        license.loadSlots();
        softwareManager
            .setMaximumDataPoints((int)((BStatusNumeric)license.get("maximumDataPoints")).getNumeric());

        softwareManager.setPing(getPollFrequency().getTag());
        softwareManager.setNotLoadedLibs(getUnloadedLibrariesMsg());

        if (!softwareManager.getNotLoadedLibs().isEmpty())
        {
            String title =
                "Error - " + softwareManager.getIpAddress() + ':' + softwareManager.getIFnetPort();

            BMessageNotification notification =
                BMessageNotification
                    .make(BMessageTypeEnum.error, title, softwareManager.getNotLoadedLibs());
            // From a plain thread the notification is broadcast; from a context thread it is
            // raised for that context only.
            boolean broadcast = !(Thread.currentThread() instanceof ContextThread);
            notification.raise(broadcast);
        }
    }

    /**
     * Return BNanoComponent with that NanoName value.
     * @param nanoName nano name to search for.
     * @return BNanoComponent component with required nano name.
     */
    public BValue doGetNanoComponentByName(BString nanoName)
    {
        BNanoBaseComponent nanoComponent = null;
        String bqlQuery = "station:|" + getSlotPath().toString();

        bqlQuery += ("|bql:select * from " + BNanoBaseComponent.TYPE.getTypeSpec().toString()
            + " where nanoName='" + nanoName.getString() + '\'');

        BOrd queryOrd = BOrd.make(bqlQuery);
        BITable<BNanoBaseComponent> queryResult =
            (BITable<BNanoBaseComponent>)queryOrd
                .resolve(this).get();
        Cursor<BNanoBaseComponent> c = queryResult.cursor();

        if (c.next())
        {
            nanoComponent = c.get();
        }
        return nanoComponent;
    }

    public ArrayList<BNanoExtension> doGetNanoComponentWithTrendsExtensions()
    {
        ArrayList<BNanoExtension> trendExtensionsList = new ArrayList<>();

        String bqlQuery = "station:|" + getSlotPath().toString();
        bqlQuery += ("|bql:select * from " + BNanoExtension.TYPE.getTypeSpec().toString()
            + " where originNameFromLibrary='Library.Trends.Trend'"
        );
        BOrd queryOrd = BOrd.make(bqlQuery);
        BITable<BNanoExtension> queryResult =
            (BITable<BNanoExtension>)queryOrd
                .resolve(this).get();
        Cursor<BNanoExtension> c = queryResult.cursor();

        while (c.next())
        {
            BNanoExtension nanoExtension = c.get();
            if(!nanoExtension.getIsLibraryComponent())
            {
                trendExtensionsList.add(c.get());
            }
        }
        return trendExtensionsList;
    }

    /**
     * Return BNanoComponent with that persistentId value
     * @param persistentId, BUint64 persistentID to search for in the tree.
     * @return BOrd object of component with that persistentId
     */
    public BOrd doGetNanoComponentByPersistentId(BUInt64 persistentId)
    {
        BNanoBaseComponent nanoComponent = null;
        try
        {

            String bqlQuery = "station:|" + getSlotPath().toString();

            bqlQuery += ("|bql:select * from " + BNanoBaseComponent.TYPE.getTypeSpec().toString()
                + " where persistentId=" + BUInt64.TYPE.getTypeSpec().toString() + " '"
                + persistentId.encodeToString() + '\''
            );

            BOrd queryOrd = BOrd.make(bqlQuery);
            BITable<BNanoBaseComponent> queryResult =
                (BITable<BNanoBaseComponent>)queryOrd
                    .resolve(this).get();
            Cursor<BNanoBaseComponent> c = queryResult.cursor();

            if (c.next())
            {
                nanoComponent = c.get();
            }
        }
        catch (IOException e)
        {
            // Encoding the persistent id failed; nothing found
        }
        return (null != nanoComponent) ? nanoComponent.getSlotPathOrd() : BOrd.DEFAULT;
    }

    /**
     * Return BNanoComponent with that globalIndex value
     * @param globalIndex : globalIndex value to filter the query for component.
     * @return BOrd of the component with that globalIndex
     */
    public BOrd doGetNanoComponentByGlobalIndex(int globalIndex)
    {
        BNanoBaseComponent nanoComponent = null;
        String bqlQuery = "station:|" + getSlotPath().toString();

        bqlQuery += ("|bql:select * from " + BNanoBaseComponent.TYPE.getTypeSpec().toString()
            + " where globalIndex='" + globalIndex + '\'');

        BOrd queryOrd = BOrd.make(bqlQuery);
        BITable<BNanoBaseComponent> queryResult =
            (BITable<BNanoBaseComponent>)queryOrd
                .resolve(this).get();
        Cursor<BNanoBaseComponent> c = queryResult.cursor();

        if (c.next())
        {
            nanoComponent = c.get();
        }
        return (null != nanoComponent) ? nanoComponent.getSlotPathOrd() : BOrd.DEFAULT;
    }

    /**
     * Return the NanoControllers current time.
     *
     * @return String with time value.
     */
    public String doGetControllerCurrentTime()
    {
        BNanoBaseComponent platform =
            (BNanoBaseComponent)getNanoComponentByName(BString.make("Platform"));
        platform.loadSlots();
        BNanoComponent timeComponent = (BNanoComponent)platform.get("Time");

        BStatusString currentTime = (BStatusString)timeComponent.get("currentTime");

        return currentTime.getValue();
    }

    /**
     * Return the stations current time.
     *
     * @return BLong value with time
     */
    public BLong doGetStationCurrentTime()
    {
        BLong ldt = BLong.DEFAULT;

        BPlatformServiceContainer platformServiceContainer =
            (BPlatformServiceContainer)Sys.getService(BPlatformServiceContainer.TYPE);

        if (platformServiceContainer != null)
        {
            BSystemPlatformService platformService =
                platformServiceContainer.getChildren(BSystemPlatformService.class)[0];

            long millis = platformService.getSystemTime().toNormalizedTime().getMillis();
            ZoneId zoneId = ZoneId.of(platformService.getTimeZone().getId());
            // Zone conversion does not change an instant, so this equals millis rounded down to
            // whole seconds; for example 1500 ms gives 1000.
            ldt = BLong.make((Instant.ofEpochMilli(millis).atZone(zoneId).toEpochSecond() * 1000));
        }

        return ldt;
    }

    /**
     * @return the number of other nE2Link device extensions in the station that are connected
     */
    public int doGetTotalnE2LinkConnections()
    {
        String bqlQuery = "station:|slot:/";

        bqlQuery += ("|bql:select * from " + TYPE.getTypeSpec().toString());

        BOrd queryOrd = BOrd.make(bqlQuery);
        BITable<BNe2DeviceExt> queryResult =
            (BITable<BNe2DeviceExt>)queryOrd
                .resolve(this).get();
        Cursor<BNe2DeviceExt> c = queryResult.cursor();
        int count = 0;
        while (c.next())
        {
            BNe2DeviceExt neE2Device = c.get();
            if(!this.equals(neE2Device))
            {
                BNanoConfig config = neE2Device.getConfig();
                config.lease(2);
                BConnectionStatus connectionStatus = config.getCommunicationSettings().getStatus();
                // Only other extensions with status ordinal 0 are counted; this one is excluded
                // because it is about to connect.
                if(connectionStatus.getOrdinal() == 0)
                {
                    count++;
                }
            }
        }
        return count;
    }

    ////////////////////////////////////////////////////////////////
    // Helping methods
    ////////////////////////////////////////////////////////////////

    /**
     * Return the list of not loaded libraries with their respective error messages.
     *
     * @return unloaded libraries.
     */
    public String getUnloadedLibrariesMsg()
    {

        // This lookup result is discarded; the two helpers below repeat the query.
        getDeviceService();
        boolean allLibrariesLoaded = isAllLibrariesLoaded();

        if (!allLibrariesLoaded)
        {
            String allLibrariesLoadingMessages = getAllLibrariesLoadingMessages();
            return allLibrariesLoadingMessages;
        }
        return "";
    }

    private boolean isAllLibrariesLoaded()
    {
        // A device service without allLibrariesLoaded counts as all loaded; with no device service
        // at all, getDeviceService returns null and this throws.
        return (getDeviceService().get("allLibrariesLoaded") != null)
            ? (((BStatusBoolean)getDeviceService().get("allLibrariesLoaded")).getBoolean()) : true;

    }

    private String getAllLibrariesLoadingMessages()
    {
        return (getDeviceService().get("allLibrariesLoadingMessages") != null)
            ? ((BStatusString)getDeviceService().get("allLibrariesLoadingMessages")).getValue() : "";
    }

    private BNanoComponent getDeviceService()
    {
        BNanoComponent nanoComponent = null;
        String bqlQuery = "station:|" + getSlotPath().toString();

        bqlQuery += ("|bql:select * from " + BNanoBaseComponent.TYPE.getTypeSpec().toString()
            + " where originNameFromLibrary='Framework.Core.SystemServices.DeviceService' and isLibraryComponent='false'"
        );

        BOrd queryOrd = BOrd.make(bqlQuery);
        BITable<BNanoComponent> queryResult =
            (BITable<BNanoComponent>)queryOrd
                .resolve(this).get();
        Cursor<BNanoComponent> c = queryResult.cursor();

        if (c.next())
        {
            nanoComponent = c.get();
        }
        return nanoComponent;
    }

    /**
     * Overridden polling method; called whenever the scheduler's predefined polling interval lapses.
     */
    @Override
    public void poll()
    {
        // The shared lock keeps polls from overlapping with each other and with schedule requests
        // from every extension.
        synchronized (syncObject)
        {
            PollRequest request = PollRequest.make(this);
            LOGGER.finer(request.getLocalizedMessage());

            PollResponse response = request.postRequest(remoteDevice);
            String message = response.getLocalizedMessage();

            // Tree data is applied first so that components created by it are in the cache when
            // object and poll data for them are handled.
            handleTreeDataResponse(response);
            handleObjectDataResponse(response);
            handlePollDataResponse(response);

            switch (response.getResponseCode())
            {
                case OK:
                {
                    // Links waiting for components that arrived in this poll are created only on a
                    // fully OK response.
                    linkCache.createLinks();
                    LOGGER.finer(message);
                    break;
                }
                case NOT_CONNECTED:
                {
                    LOGGER.info(message);
                    // A lost connection stops polling; it restarts only through a new connect.
                    getPollScheduler().unsubscribe(this);
                    break;
                }
                case ERROR:
                case NO_RESPONSE:
                case INVALID_RESPONSE:
                {
                    LOGGER.info(message);
                    break;
                }
            }
        }
    }

    public void forcePoll()
    {
        poll();
    }

    /**
     * Method that interprets and processes PollResponse TreeData.
     * @param response Response from the poll request sent to the device
     */
    private void handleTreeDataResponse(PollResponse response)
    {
        for (int i = 0; i < response.getResponseDataSize(); i++)
        {
            if (response.getResponseCode(i) == ResponseCode.OK)
            {
                AbstractNanoData responseData = response.getResponseData(i);
                if (responseData instanceof TreeData)
                {
                    TreeData treeData = (TreeData)responseData;
                    treeData.updateNiagaraTree(this);
                }
            }
        }
    }

    /**
     * Method that interprets and processes PollResponse ObjectData
     * @param response Response from the poll request sent to the device
     */
    private void handleObjectDataResponse(PollResponse response)
    {
        for (int i = 0; i < response.getResponseDataSize(); i++)
        {
            if (response.getResponseCode(i) == ResponseCode.OK)
            {
                AbstractNanoData responseData = response.getResponseData(i);
                if (responseData instanceof ObjectData)
                {
                    ObjectData objectData = (ObjectData)responseData;
                    // A null component, when the index is not cached, is still passed to
                    // updateNiagaraComponent; only the log line marks it NOT FOUND.
                    BNanoBaseComponent updatedComponent = componentCache.get(objectData.getGlobalIndex());

                    objectData.updateNiagaraComponent(this, updatedComponent, true);

                    String msg = "[BNe2DeviceExt.handleObjectDataResponse] Updated component ";
                    msg += ((null != updatedComponent) ? updatedComponent.getNanoName() : "NOT FOUND!");
                    LOGGER.fine(msg);
                }
            }
        }
    }

    /**
     * Method that interprets and processes PollResponse PollData
     * @param response Response from the poll request sent to the device
     */
    private void handlePollDataResponse(PollResponse response)
    {
        for (int i = 0; i < response.getResponseDataSize(); i++)
        {
            if (response.getResponseCode(i) == ResponseCode.OK)
            {
                AbstractNanoData responseData = response.getResponseData(i);
                if (responseData instanceof PollData)
                {
                    PollData pollData = (PollData)responseData;
                    pollData.updateNiagaraComponent(this);
                }
            }
        }
    }

    /**
     * Monitors the connection of the remote device.<br>
     * If the device is no longer connected the connection status is set to {@link BConnectionStatus#permanentlyDisconnected}
     * and the user is notified.<br>
     * If the device is connected the connection status is set to {@link BConnectionStatus#connected}.
     *
     * @param remote the remote whose connection changed
     */
    private void monitorConnection(Server remote)
    {
        // Set new connection result based on connected value
        BConnectionStatus connectionStatus = BConnectionStatus.disconnected;
        // monitorConnection reads the live connection state, not the argument, so any connection
        // event maps a drop to permanentlyDisconnected.
        if (isConnected().getBoolean())
        {
            connectionStatus = BConnectionStatus.connected;
        }
        else
        {
            connectionStatus = BConnectionStatus.permanentlyDisconnected;
            BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
            boolean broadcast = !(Thread.currentThread() instanceof ContextThread);
            notification.raise(broadcast);
        }
        // Set new settings
        getConfig().getCommunicationSettings().setStatus(connectionStatus);
    }

    public static String formatTime(BAbsTime time)
    {
        return TimeFormat.format(time, "DD-MM-YYYY HH:mm:ss.SSS", TIME_FORMAT_MILLIS_CONTEXT);
    }

    public static final Context TIME_FORMAT_MILLIS_CONTEXT =
        new BasicContext(Context.NULL,
            BFacets.make(new String[]{"showSeconds", "showMilliseconds"},
                new BIDataValue[]{BBoolean.TRUE, BBoolean.TRUE}));

    private void resetPerformanceCounters()
    {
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

    /**
     * Add the components to the target component in the niagara tree.
     *
     * @param componentsToAdd components to add
     * @param targetComponent the parent in the niagara tree
     * @param replaceIfPresent whether an existing component with the same name is replaced
     * @return the added component properties
     */
    public Property[] addComponents(BNanoBaseComponent[] componentsToAdd, BComponent targetComponent,
                                  boolean replaceIfPresent)
    {
        ArrayList<Property> properties = new ArrayList<>();
        for (BNanoBaseComponent component : componentsToAdd)
        {
            Property property = addComponent(component, targetComponent, replaceIfPresent);
            if (property != null)
            {
                properties.add(property);
            }
        }

        return properties.toArray(new Property[0]);
    }

    /**
     * Add the component to the target component in the niagara tree.
     *
     * @param componentToAdd component to add
     * @param targetComponent the parent in the niagara tree
     * @param replaceIfPresent whether an existing component with the same name is replaced
     * @return the added component property, or null if a component with that name is present and not replaced
     */
    public Property addComponent(BNanoBaseComponent componentToAdd, BComponent targetComponent,
                                 boolean replaceIfPresent)
    {
        Property compProperty = targetComponent.getProperty(componentToAdd.getDefaultPropertyName());
        if (compProperty != null && replaceIfPresent)
        {
            targetComponent.remove(compProperty);
            LOGGER.info(
                "Reloaded component '" + componentToAdd + "' under target '" + targetComponent + "'.");

            return targetComponent.add(
                componentToAdd.getDefaultPropertyName(),
                componentToAdd,
                Flags.READONLY
            );
        }
        else if (compProperty != null)
        {
            LOGGER.info(
                "Skipped adding component '" + componentToAdd + "' under target '" + targetComponent
                    + "'. Already present.");
            return null;
        }

        LOGGER.info(
            "Added new component '" + componentToAdd + "' under target '" + targetComponent + "'.");
        return targetComponent.add(
            componentToAdd.getDefaultPropertyName(), componentToAdd, Flags.READONLY
        );
    }

    public void doUpdateWbUi(BComponent componentToRefresh)
    {
        try
        {
            BRefreshNotification notification = BRefreshNotification.make(
                BRefreshTargets.make(6), componentToRefresh, "from [BNe2DeviceExt.doUpdateWbUi]"
            );
            boolean broadcast = !(Thread.currentThread() instanceof ContextThread);
            notification.raise(broadcast);
        }
        catch (Exception e)
        {
            System.out.println("WB REFRESH NOTIFICATION FAILED");
        }
    }

    /**
     * Action for initiating a subscription request to the nE2 server.
     */
    public void doRequestNanoSubscription(BNanoBaseComponent componentToSubscribe)
    {
        if (componentToSubscribe != null)
        {
            LOGGER.finer(
                String.format(
                    "[%s]: ### FORWARDING SUBSCRIPTION TO nE²; Component: '%s'; Thread: '%s' ",
                    formatTime(BAbsTime.now()),
                    componentToSubscribe.isMounted() ? componentToSubscribe.getNavOrd()
                        : componentToSubscribe.getNanoName(),
                    Thread.currentThread().getName()
                )
            );

            nanoSubscriptionHandler.subscribeComponent(componentToSubscribe);
        }
    }

    /**
     * Action for initiating a permanent subscription request to the nE2 server.
     */
    public void doRequestNanoPermanentSubscription(BNanoPermanentSubscriptionArg componentsToSubscribe)
    {
        if (componentsToSubscribe != null)
        {
            LOGGER.finer(
                String.format(
                    "[%s]: ### FORWARDING PERMANENT SUBSCRIPTION TO nE²; Components: '%s'; Thread: '%s' ",
                    formatTime(BAbsTime.now()),
                    componentsToSubscribe,
                    Thread.currentThread().getName()
                )
            );

            nanoSubscriptionHandler.subscribeComponentsPermanently(componentsToSubscribe);
        }
    }

    /**
     * Action for initiating a permanent unsubscription request from the nE2 server.
     */
    public void doRequestNanoPermanentUnsubscription(BNanoPermanentUnsubscriptionArg componentsToUnsubscribe)
    {
        if (componentsToUnsubscribe != null)
        {
            LOGGER.finer(
                String.format(
                    "[%s]: ### FORWARDING PERMANENT SUBSCRIPTION TO nE²; Components: '%s'; Thread: '%s' ",
                    formatTime(BAbsTime.now()),
                    componentsToUnsubscribe,
                    Thread.currentThread().getName()
                )
            );
            nanoSubscriptionHandler.unsubscribeComponentsPermanently(componentsToUnsubscribe);
        }
    }
    
    /**
     * Unsubscription requests are only logged; nothing is forwarded to the nE2 server.
     */
    public void doRequestNanoUnsubscription(BNanoBaseComponent componentToUnsubscribe)
    {
        if (componentToUnsubscribe != null)
        {
            LOGGER.finer(
                String.format(
                    "[%s]: ### NOT IMPLEMENTED!!! NOT FORWARDING UNSUBSCRIPTION TO nE²; Component: '%s'; Thread: '%s' ",
                    formatTime(BAbsTime.now()),
                    componentToUnsubscribe.getNavOrd(),
                    Thread.currentThread().getName()
                )
            );
        }
    }

    /**
     * Sends the subscription request for the given components to the device and applies the response.
     * @param toSubscribe to subscribe BNanoBaseComponents
     */
    public void doHandleNanoSubscription(BNanoBaseComponent[] toSubscribe)
    {
        if(toSubscribe == null || toSubscribe.length == 0)
        {
            return;
        }

        // Every subscription round restarts the auto-disconnect countdown, so a view that keeps
        // subscribing keeps the device connected.
        startAutoDisconnect();
        lastToSubscribe = toSubscribe;

        StringBuffer log = new StringBuffer("-----------------SUBSCRIPTION RESULT: ---------------\n");
        SubscribeRequest request = SubscribeRequest.make(this, toSubscribe);
        LOGGER.fine(request.getLocalizedMessage());

        SubscribeResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        for (int i = 0; i < response.getResponseDataSize(); i++)
        {
            response.getResponseData(i).updateNiagaraComponent(this);
        }
    }

    /**
     * Perform unsubscribe request to the nE2 server. The unsubscription is done at the component level.
     */
    public List<BNanoBaseComponent> doHandleNanoUnsubscription(BNanoBaseComponent[] toUnsubscribe)
    {
        UnsubscribeRequest unsubscribeRequest = UnsubscribeRequest.make(this, toUnsubscribe);
        LOGGER.fine(unsubscribeRequest.getLocalizedMessage());

        UnsubscribeResponse response = unsubscribeRequest.postRequest(remoteDevice);
        LOGGER.fine(response.getLocalizedMessage());

        return response.getSuccessfullyUnsubscribedComponents();
    }

    private BNanoBaseComponent[] lastToSubscribe = new BNanoBaseComponent[0];
    
////////////////////////////////////////////////////////////////
// Invocation
////////////////////////////////////////////////////////////////

    /**
     * Handle Nano-Invocations.
     */
    public void doHandleNanoInvocation(BNanoInvocationArg invocationArg)
    {
        InvokeRequest request = InvokeRequest.make(this, invocationArg);
        LOGGER.fine(request.getLocalizedMessage());
        InvokeResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        switch (response.getResponseCode())
        {
            case OK:
            {
                break;
            }
            case NOT_CONNECTED:
            case ERROR:
            case NO_RESPONSE:
            case INVALID_RESPONSE:
            default:
            {
                LOGGER.info(message);
                String title = LEX.get("INVOKE_ERROR_TITLE", "Action Invocation Error");
                BMessageNotification notification = BMessageNotification.make(
                    BMessageTypeEnum.error, title, message
                );
                notification.raise(invocationArg.getCallContext());
            }
        }
    }

    /**
     * Do component property value change (initiates a write request to the nE2 server).
     */
    public void doHandleNanoPropertyValueChange(BNanoPropertyChangedArg changedArg)
    {
        WriteRequest request = WriteRequest.make(this, changedArg);
        LOGGER.fine(request.getLocalizedMessage());
        WriteResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        switch (response.getResponseCode())
        {
            case OK:
            {
                // On OK the station value is replaced with what the device returned, which can
                // differ from the written value.
                response.getResponseData().updateNiagaraComponent(this);
                break;
            }
            case NOT_CONNECTED:
            case ERROR:
            case NO_RESPONSE:
            case INVALID_RESPONSE:
            default:
            {
                BNanoBaseComponent comp = changedArg.getSourceComponent();
                Property changedProp = changedArg.getChangedProperty();

                // On failure the old value is set back with Context.decoding, which marks it as a
                // restore rather than a fresh user edit.
                comp.set(changedProp, changedArg.getOldValue().newCopy(), Context.decoding);

                String title = LEX.get("WRITE_ERROR_TITLE", "Property Value Change Error");
                BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error, title,
                    message);

                notification.raise(changedArg.getCallContext());
            }
        }
    }

    /**
     * Synchronous variant of the component property value change (initiates a write request to the nE2 server)
     * which returns the response results.
     */
    public BResponseResults doSyncNanoPropertyValueChange(BNanoPropertyChangedArg changedArg, Context context)
    {
        WriteRequest request = WriteRequest.make(this, changedArg);
        if(LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine(request.getLocalizedMessage());
        }
        WriteResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        if(LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine(message);
        }
        return response.getResponseResults();
    }

    /**
     * Do component link creation (initiates a link request for the nE2 server).
     */
    public void doHandleNanoLinkCreation(BNanoLinkInfoArg linkInfo)
    {
        LinkRequest request = LinkRequest.make(this,linkInfo);
        LOGGER.fine(request.getLocalizedMessage());
        LinkResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        switch (response.getResponseCode())
        {
            case OK:
            {
                break;
            }
            case NOT_CONNECTED:
            case ERROR:
            case NO_RESPONSE:
            case INVALID_RESPONSE:
            {
                String title = LEX.get("LINK_ERROR_TITLE", "Link Creation Error");
                BMessageNotification notification = BMessageNotification.make(
                    BMessageTypeEnum.error, title, message);

                notification.raise(linkInfo.getCallContext());

                BNanoBaseComponent targetComponent = componentCache.get(linkInfo.getTargetComponentGlobalIndex());

                if (targetComponent != null)
                {
                    // A link the device rejected is removed from the station so both sides stay
                    // consistent.
                    targetComponent.removeLink(linkInfo);
                }
                break;
            }
        }
    }

    /**
     * Do component link deletion (initiates an unlink request for the nE2 server).
     */
    public void doHandleNanoLinkDeletion(BNanoLinkInfoArg linkInfo)
    {
        UnlinkRequest request = UnlinkRequest.make(this, linkInfo);
        LOGGER.fine(request.getLocalizedMessage());
        UnlinkResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        switch (response.getResponseCode())
        {
            case OK:
            {
                break;
            }
            case NOT_CONNECTED:
            case NO_RESPONSE:
            case INVALID_RESPONSE:
            {
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
            }
            // ERROR on unlink is ignored: the station link stays deleted and the user is not told.
            case ERROR:
            {
                break;
            }
        }
    }

    /**
     * Do trend removing (initiates a clear trend request to the nE2 device).
     */
    public void doHandleNanoTrendRemoving(BTrendRemovingArgs trendRemovingArgs, Context context)
    {
        ClearTrendRequest request = ClearTrendRequest.make(this, trendRemovingArgs);
        LOGGER.fine(request.getLocalizedMessage());

        ClearTrendResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();

        switch (response.getResponseCode())
        {
            case OK:
            {
                break;
            }

            case ERROR:
            default:
            {
                LOGGER.info(message);
                String title = LEX.get("LABELS_UPDATE_ERROR_TITLE", "Label Update Error");
                BMessageNotification notification = BMessageNotification.make(
                    BMessageTypeEnum.error, title, message
                );
                notification.raise(context);
            }
        }
    }

    /**
     * Do component creation (initiates an add request to the nE2 server).
     */
    public void doHandleNanoComponentsCreation(BNanoComponentListArg newComponents, Context context)
    {
        ArrayList<BNanoBaseComponent> successfullyAddedComponents = new ArrayList<>();

        // Linkmap maps (component.NavOrd to Links)
        HashMap<BOrd, ArrayList<BNiagaraLinkInfo>> linkMap = new HashMap<>();

        // The previous states are saved so the finally block restores them rather than forcing
        // both on.
        BBoolean wasSubscriptionEnabled = BBoolean.make(isSubscriptionEnabled());
        doEnableSubscriptionHandling(BBoolean.FALSE);
        BBoolean wasPollingEnabled = BBoolean.make(isPollingEnabled());
        doEnablePolling(BBoolean.FALSE);

        // Store all child components in a list
        ArrayList<BNanoBaseComponent> componentsToAdd = new ArrayList<>();
        for (int i = 0; i < newComponents.size(); i++)
        {
            BNanoBaseComponent componentToAdd = newComponents.getComponent(i);
            // Load all descendants of the component into the main component list
            List<BNanoBaseComponent> childComponents =
                Arrays.stream(componentToAdd.getDescendants(BNanoBaseComponent.class, true, false))
                    .map(niagaraComponent ->
                    {
                        // Remember the links of every component that has any
                        ArrayList<BNiagaraLinkInfo> componentLinkInfos = getLinkInfos(niagaraComponent);

                        if (componentLinkInfos.size() > 0)
                        {
                            linkMap.put(niagaraComponent.getNavOrd(), componentLinkInfos);
                        }
                        return niagaraComponent;
                    })
                    .collect(Collectors.toList());

            componentsToAdd.addAll(childComponents);
        }

        StringBuilder logMessage = new StringBuilder(
            LEX.getText("ADD_REQUEST_SUMMARY", new Object[]{componentsToAdd.size()})
        );
        StringBuilder userMessage = new StringBuilder();

        ResponseCode lastError = ResponseCode.OK;

        try
        {
            // Send an add request for each individual component
            for (BNanoBaseComponent requestedComponent : componentsToAdd)
            {
                // This makes sure there are valid library ids applied when creating components from custom libs
                if ((requestedComponent.getLibraryId() < 0) || (requestedComponent.getTypeId() < 0))
                {
                    BNanoBaseComponent componentFromLibrary = getLibraries().getComponentByTypeName(
                        BString.make(requestedComponent.getOriginNameFromLibrary())
                    );

                    if (componentFromLibrary != null)
                    {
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

                if (responseCode.equals(ResponseCode.OK))
                {
                    ObjectData objectData = response.getResponseData();

                    objectData.updateNiagaraComponent(this, requestedComponent, false);
                    successfullyAddedComponents.add(requestedComponent);
                }
                else
                {
                    lastError = responseCode;
                }
            }

            LOGGER.fine(logMessage.toString());

            if (!lastError.equals(ResponseCode.OK))
            {
                BMessageNotification notification;
                String title = LEX.get("ADD_ERROR_TITLE", "Component Creation Error");

                if (componentsToAdd.size() == 1)
                {
                    notification = BMessageNotification.make(
                        BMessageTypeEnum.error, title, userMessage.toString()
                    );
                }
                else
                {
                    notification = BMessageNotification.make(
                        BMessageTypeEnum.error, title,
                        LEX.getText(
                            "ADD_RESPONSE_ERROR_SUMMARY",
                            new Object[]{componentsToAdd.size(), successfullyAddedComponents.size()}
                        )
                    );

                }

                notification.raise(newComponents.getCallContext());

                // After this, componentsToAdd holds only the failed components; with no failures
                // it is emptied below.
                ComponentListHelper.removeIfIdMatches(componentsToAdd, successfullyAddedComponents);
            }
            else
            {
                // No failures: nothing to remove from the tree
                componentsToAdd.clear();
            }

            Set<BOrd> failedOrds = componentsToAdd.stream()
                .map(BComponent::getNavOrd)
                .collect(Collectors.toSet());

            // Create link in nanoServer
            for (Map.Entry<BOrd, ArrayList<BNiagaraLinkInfo>> linkEntry : linkMap.entrySet())
            {
                // Do not create links of components that were not successfully added to server
                if(failedOrds.contains(linkEntry.getKey()))
                {
                    continue;
                }

                ArrayList<BNiagaraLinkInfo> linkInfos = linkEntry.getValue();
                for (BNiagaraLinkInfo linkInfo : linkInfos)
                {
                    // Continue to next iteration if the source components of a link failed to register in the Nano
                    if (failedOrds.contains(linkInfo.getSourceComponentNavOrd()))
                    {
                        continue;
                    }
                    doHandleNanoLinkCreation(linkInfo.toBNanoLinkInfoArg());
                }
            }

            // Remove components that could not be added to nano from tree
            for (BNanoBaseComponent failedComponent : componentsToAdd)
            {
                BNanoBaseComponent parent = (BNanoBaseComponent)failedComponent.getParent();
                if (parent != null)
                {
                    parent.remove(failedComponent.getPropertyInParent(), Context.decoding);
                }
            }
        }
        finally
        {
            doEnablePolling(wasPollingEnabled);
            doEnableSubscriptionHandling(wasSubscriptionEnabled);

            // New components are subscribed only after subscription handling is back on, or the
            // requests would be ignored.
            for (BNanoBaseComponent component : successfullyAddedComponents)
            {
                component.requestNanoSubscription();
            }
        }
    }

    /**
     * Do component deletion (initiates a delete request for the nE2 server).
     */
    public void doHandleNanoComponentDeletion(BNanoBaseComponent deletedComponent)
    {
        DeleteRequest request = DeleteRequest.make(this, deletedComponent);
        LOGGER.fine(request.getLocalizedMessage());
        DeleteResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        switch (response.getResponseCode())
        {
            case OK:
            {
                // Clear the component and its descendants from the component cache:
                BNanoBaseComponent[] descendants = deletedComponent.getDescendants(BNanoBaseComponent.class, true, false);

                for (BNanoBaseComponent component : descendants)
                {
                    componentCache.remove(component);
                }

                break;
            }
            case NOT_CONNECTED:
            case ERROR:
            case NO_RESPONSE:
            case INVALID_RESPONSE:
            default:
            {
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
            }
        }
    }

    /**
     * Do component rename (initiates a rename request to the nE2 server).
     */
    public void doHandleNanoComponentRename(BNanoComponentRenameArg renameArg)
    {
        RenameRequest request = RenameRequest.make(this, renameArg);
        LOGGER.fine(request.getLocalizedMessage());
        RenameResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        switch (response.getResponseCode())
        {
            case OK:
            {
                break;
            }
            case NOT_CONNECTED:
            case ERROR:
            case NO_RESPONSE:
            case INVALID_RESPONSE:
            {
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
            }
        }
    }

    /**
     * Do component properties reorder (initiates a reorder request to the nE2 server).
     */
    public void doHandleNanoComponentReorder(BNanoPropertiesReorderArg reorderedArg)
    {
        ReorderRequest request = ReorderRequest.make(this, reorderedArg.getSourceComponent(),
            reorderedArg.getReorderedProperties()
        );
        LOGGER.fine(request.getLocalizedMessage());
        ReorderResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);

        switch (response.getResponseCode())
        {
            case OK:
            {
                break;
            }
            case NOT_CONNECTED:
            case ERROR:
            case NO_RESPONSE:
            case INVALID_RESPONSE:
            {
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
            }
        }
    }

    /**
     * Synchronous version of the move function which returns the response results of the move request.
     *
     * @param moveArg the components to move and the target parent
     * @return the response results
     */
    public BResponseResults doSyncNanoComponentsMoveRequest(BNanoComponentsMoveArg moveArg)
    {
        // Pause polling to ensure no refresh/update occurs while a move request is pending
        getPollScheduler().stopThread();

        BResponseResults responseResults;

        try
        {
            HashMap<Integer, ArrayList<BNiagaraMoveLinkInfo>> links = new HashMap<>();

            // Cache / save the links to restore them later
            List<BNanoBaseComponent> componentsToMove = moveArg.getComponents(this);
            for (BNanoBaseComponent componentToMove : componentsToMove)
            {
                // Links are saved before the move because removing the component from its old
                // parent removes its links in the station.
                ArrayList<BNiagaraMoveLinkInfo> linksToComponent = getMoveLinkInfos(componentToMove);

                if (linksToComponent.size() > 0)
                {
                    links.put(componentToMove.getGlobalIndex(), linksToComponent);
                }
            }

            int[] componentIdsToMove = componentsToMove.stream()
                .mapToInt(BNanoBaseComponent::getGlobalIndex)
                .toArray();

            MoveRequest request = MoveRequest.make(this, moveArg.getTargetParentId(), componentIdsToMove);

            LOGGER.fine(request.getLocalizedMessage());
            MoveResponse response = request.postRequest(remoteDevice);
            responseResults = response.getResponseResults();
            String message = response.getLocalizedMessage();
            LOGGER.fine(message);

            switch (response.getResponseCode())
            {
                case OK:
                {
                    moveArg.getComponentsList();
                    int targetGlobalId = moveArg.getTargetParentId();

                    BNanoBaseComponent target = getComponentCache().get(targetGlobalId);

                    for (BNanoBaseComponent component : componentsToMove)
                    {
                        Property property = component.getPropertyInParent();
                        BNanoBaseComponent currentParent = (BNanoBaseComponent)component.getParent();
                        int flags = currentParent.getFlags(property);
                        BFacets facets = currentParent.getSlotFacets(property);

                        // Context.decoding marks the removal and re-add as local tree moves, not
                        // new user edits.
                        currentParent.remove(property, Context.decoding);
                        component.setParentGlobalIndex(targetGlobalId);

                        if (target != null)
                        {
                            String propertyName = component.getDefaultPropertyName();
                            // An existing property of the same name under the target is kept, and
                            // the moved component is then left detached from the tree.
                            if (target.getProperty(propertyName) == null)
                            {
                                target.add(propertyName, component, flags, facets, Context.decoding);
                            }
                        }
                        // Update cached globalId entry in component cache
                        componentCache.put(component);
                    }

                    // Iterate over cached links and restore them in the program
                    for (Integer key : links.keySet())
                    {
                        ArrayList<BNiagaraMoveLinkInfo> linksToRestore = links.get(key);
                        linksToRestore.forEach(linkInfo -> linkInfo.createLinkInNiagara(this));
                    }

                    break;
                }

                case NOT_CONNECTED:
                case ERROR:
                case NO_RESPONSE:
                case INVALID_RESPONSE:
                {
                    String title = LEX.get("MOVE_REQUEST_ERROR_TITLE", "Move Request Error");
                    BMessageNotification errorNotification = BMessageNotification.make(
                        BMessageTypeEnum.error, title, message
                    );

                    errorNotification.raise(moveArg.getCallContext());
                    break;
                }
                default:
                    break;
            }
        }
        finally
        {
            // Poll once to bring the tree up to date, then resume polling
            forcePoll();
            getPollScheduler().startThread();
        }

        return responseResults;
    }

////////////////////////////////////////////////////////////////
// Extension actions
////////////////////////////////////////////////////////////////

    /**
     * Do extension creation (initiates an extension request for the nE2 server).
     */
    public void doHandleNanoExtensionCreation(BNanoAddExtensionArg extensionArg, Context context)
    {
        // Suspend polling:
        BBoolean wasPollingEnabled = BBoolean.make(getPollScheduler().getPollEnabled());
        doEnablePolling(BBoolean.FALSE);

        try
        {
            AddExtensionRequest request = AddExtensionRequest.make(this, extensionArg);
            LOGGER.fine(request.getLocalizedMessage());
            AddExtensionResponse response = request.postRequest(remoteDevice);
            String message = response.getLocalizedMessage();
            LOGGER.fine(message);
            BNanoBaseComponent parent = extensionArg.getExtensionParent();

            switch (response.getResponseCode())
            {
                case OK:
                {
                    ObjectData objectData = response.getResponseData();
                    objectData.updateNiagaraComponent(this, parent, true);

                    break;
                }
                case NOT_CONNECTED:
                case ERROR:
                case NO_RESPONSE:
                case INVALID_RESPONSE:
                {
                    // removed added extension
                    parent.remove(extensionArg.getExtension().getPropertyInParent(), Context.decoding);

                    String title = LEX.get("ADD_EXTENSION_ERROR_TITLE", "Extension Creation Error");
                    BMessageNotification errorNotification = BMessageNotification.make(
                        BMessageTypeEnum.error, title, message
                    );

                    errorNotification.raise(extensionArg.getCallContext());
                }
            }
        }
        finally
        {
            // Restore the previous polling state after a short delay
            Clock.schedule(this, BRelTime.make(250), enablePolling, wasPollingEnabled);
        }
    }

    /**
     * Do extension deletion (initiates an extension request for the nE2 server).
     */
    public void doHandleNanoExtensionDeletion(BNanoDeleteExtensionArg extensionArg)
    {
        // Suspend polling:
        BBoolean wasPollingEnabled = BBoolean.make(getPollScheduler().getPollEnabled());
        // This goes through the action, not doEnablePolling, so polling is switched off only when
        // that action runs.
        enablePolling(BBoolean.FALSE);

        try
        {
            DeleteExtensionRequest request = DeleteExtensionRequest.make(this, extensionArg);
            LOGGER.fine(request.getLocalizedMessage());
            DeleteExtensionResponse response = request.postRequest(remoteDevice);
            String message = response.getLocalizedMessage();
            LOGGER.fine(message);

            switch (response.getResponseCode())
            {
                case OK:
                {
                    ObjectData objectData = response.getResponseData();
                    BNanoBaseComponent extensionHost = extensionArg.getExtensionParent();
                    objectData.removeExtensionSlots(extensionHost, extensionArg.getExtension(), extensionArg.getCallContext());
                    break;
                }
                case NOT_CONNECTED:
                case NO_RESPONSE:
                // ERROR is not in the list, so a failed deletion leaves the extension slots in
                // place with no notification.
                case INVALID_RESPONSE:
                {
                    throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
                }
            }
        }
        finally
        {
            Clock.schedule(this, BRelTime.make(250), enablePolling, wasPollingEnabled);
        }
    }

    /**
     * Do changes to boolean schedule properties / value changes in event scheduler schedules.
     */
    public void doHandleNanoScheduleChanged(BNanoScheduleChangedArg scheduleChangedArg)
    {
        // Polling is paused while the schedule request is sent.
        synchronized (syncObject)
        {
            // Inside the shared poll lock, so no poll from any extension runs while the schedule
            // is sent.
            getPollScheduler().stopThread();
            try
            {
                ScheduleRequest request = ScheduleRequest.make(this, scheduleChangedArg.getPersistentId(),
                    scheduleChangedArg.getSchedule()
                );
                LOGGER.fine(request.getLocalizedMessage());
                ScheduleResponse response = request.postRequest(remoteDevice);
                String message = response.getLocalizedMessage();
                LOGGER.fine(message);

                switch (response.getResponseCode())
                {
                    case NOT_CONNECTED:
                    case ERROR:
                    case NO_RESPONSE:
                    case INVALID_RESPONSE:
                    {
                        throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
                    }
                    default:
                    {
                        forcePoll();
                    }
                }
            }
            finally
            {
                // The thread is started again whether the request succeeded or failed.
                getPollScheduler().startThread();
            }
        }
    }

    /**
     * Sets time and timezone on the nE2 server: invokes SetUTCTime on the Platform/Time component, then writes its
     * timezone property and optionally restarts the device.
     */
    public void doSetNanoTime(BNanoTimeChangeArg nanoTimeChangeArg)
    {
        BNanoBaseComponent platform =
            (BNanoBaseComponent)getNanoComponentByName(BString.make("Platform"));
        platform.loadSlots();
        BNanoComponent sourceComponent = (BNanoComponent)platform.get("Time");

        // Make the onDevice change the time on nE2
        BNanoInvocationArg invocationArg = new BNanoInvocationArg();
        invocationArg.setActionSourceComponentOrd(sourceComponent.getNavOrd());
        invocationArg.setActionName("SetUTCTime");
        invocationArg.setHasActionParameter(true);
        // The desired time is converted to device UTC ticks and passed as the raw action parameter
        // text.
        invocationArg.setActionParameterRaw(BString.make(String.valueOf(ScheduleUtils.niagaraTimeToNanoUtcTicks(nanoTimeChangeArg.getDesiredTime()))));
        InvokeRequest invokeRequest = InvokeRequest.make(this, invocationArg);
        LOGGER.fine(invokeRequest.getLocalizedMessage());

        InvokeResponse invokeResponse = invokeRequest.postRequest(remoteDevice);
        String message = invokeResponse.getLocalizedMessage();
        LOGGER.fine(message);

        switch (invokeResponse.getResponseCode())
        {

            case OK:
            {
                // Change time then set the timezone on nE2 server.
                Property changedProperty = sourceComponent.getNanoSlot(sourceComponent.getNanoSlotId("timezone"));
                BValue oldValue = sourceComponent.get("timezone").newCopy();
                // Parenthesised parts are stripped from the display name, for example "(UTC+01:00)
                // Europe/Paris" becomes "Europe/Paris", before the zone lookup.
                String zoneId = nanoTimeChangeArg.getDesiredTimezone().replaceAll("\\(.*?\\)", "").trim();
                BValue pendingValue = new BStatusString(ScheduleUtils.timeZoneToPosix(BTimeZone.getTimeZone(zoneId), nanoTimeChangeArg.getCallContext()));

                BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(sourceComponent,
                    changedProperty, oldValue, pendingValue
                );

                WriteRequest writeRequest = WriteRequest.make(this, changedArg);
                LOGGER.fine(writeRequest.getLocalizedMessage());

                WriteResponse writeResponse = writeRequest.postRequest(remoteDevice);
                message = writeResponse.getLocalizedMessage();
                LOGGER.fine(message);

                switch (writeResponse.getResponseCode())
                {
                    case OK:
                    {
                        // Restart the device after the new time has been set
                        if (nanoTimeChangeArg.getRestartDevice())
                        {
                            getSoftwareManager().restartDevice();
                        }
                        break;
                    }
                    case NOT_CONNECTED:
                    case ERROR:
                    case NO_RESPONSE:
                    case INVALID_RESPONSE:
                    default:
                    {
                        BNanoBaseComponent comp = changedArg.getSourceComponent();
                        Property changedProp = changedArg.getChangedProperty();

                        comp.set(changedProp, changedArg.getOldValue().newCopy(), Context.decoding);

                        String title = LEX.get("TIMEZONE_CHANGE_ERROR_TITLE", "Timezone Change Error");
                        BMessageNotification notification = BMessageNotification.make(
                            BMessageTypeEnum.error, title, message
                        );

                        notification.raise(changedArg.getCallContext());
                    }

                }
                break;
            }

            case NOT_CONNECTED:
            case ERROR:
            case NO_RESPONSE:
            case INVALID_RESPONSE:
            default:
            {
                LOGGER.info(message);
                String title = LEX.get("SET_TIME_ERROR_TITLE", "Set Time Error");
                BMessageNotification notification = BMessageNotification.make(
                    BMessageTypeEnum.error, title, message
                );
                notification.raise(nanoTimeChangeArg.getCallContext());
            }
        }
    }

    /**
     * Do the label choice range update (initiates a labels update request for nE2 server).
     */
    public void doHandleNanoLabelsUpdate(BDynamicChoiceRangeChangedArg changeArg, Context context)
    {
        LabelsUpdateRequest request = LabelsUpdateRequest.make(this, changeArg);
        LOGGER.fine(request.getLocalizedMessage());
        LabelsUpdateResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();

        switch (response.getResponseCode())
        {
            case OK:
            {
                // Update Niagara's text state text.
                BNanoBaseComponent component = changeArg.getSourceComponent();
                component.set(changeArg.getPendingValue().getId(), changeArg.getPendingValue());

                BRefreshNotification refreshNotification = BRefreshNotification.make(
                    BRefreshTargets.propertySheet, component
                );
                refreshNotification.raise(context);
                LOGGER.info(message);
                break;
            }
            case NOT_CONNECTED:
            case ERROR:
            case NO_RESPONSE:
            case INVALID_RESPONSE:
            default:
            {
                LOGGER.info(message);
                String title = LEX.get("LABELS_UPDATE_ERROR_TITLE", "Label Update Error");
                BMessageNotification notification = BMessageNotification.make(
                    BMessageTypeEnum.error, title, message
                );
                notification.raise(context);
            }
        }
    }

// INTERNAL METHODS
    /**
     * Return ArrayList of all links that belong to the component.
     *
     * @param mountedComponent the component whose links are collected
     * @return linkInfos
     */
    public ArrayList<BNiagaraLinkInfo> getLinkInfos(BNanoBaseComponent mountedComponent)
    {
        ArrayList<BNiagaraLinkInfo> linkInfos = new ArrayList<>();
        BLink[] links = mountedComponent.getLinks();

        for (BLink link : links)
        {
            linkInfos.add(new BNiagaraLinkInfo(link));
        }

        return linkInfos;
    }

    /**
     * Return ArrayList of all links that belong to the component.
     *
     * @param mountedComponent the component whose links are collected
     * @return linkInfos
     */
    public ArrayList<BNiagaraMoveLinkInfo> getMoveLinkInfos(BNanoBaseComponent mountedComponent)
    {
        ArrayList<BNiagaraMoveLinkInfo> linkInfos = new ArrayList<>();
        BLink[] links = mountedComponent.getLinks();

        for (BLink link : links)
        {
            linkInfos.add(new BNiagaraMoveLinkInfo(link));
        }

        return linkInfos;
    }

// FRAMEWORK METHOD

    /**
     * @return the available library files of the local machine
     * @throws IOException
     */
    public BString doGetLocalLibraries() throws IOException
    {

        BListOfLibraryFiles localLibraries = new BListOfLibraryFiles();
        OrdQuery[] queries = LIBRARIES_FILE_ORD.normalize().parse();
        FilePath filePath = (FilePath)queries[queries.length - 1];


        BDirectory librariesFolder = BFileSystem.INSTANCE.makeDir(filePath);
        BIFile[] librariesFiles = librariesFolder.listFiles();
        for (BIFile file : librariesFiles)
        {
            if (file instanceof BDirectory)
            {

                BIFile[] libraryFiles = ((BDirectory)file).listFiles();

                for (BIFile libraryFile : libraryFiles)
                {
                    try
                    {
                        // File names are expected as name-version.ext; for example
                        // "Trends-1.2.lib" gives name "Trends" and version "1.2". A name without a
                        // dash fails at index 1 and is logged and skipped.
                        String fileName = libraryFile.getFileName().substring(0,
                            libraryFile.getFileName()
                                .indexOf(libraryFile.getExtension()) - 1
                        );
                        String[] libNameAndVersion = fileName.split("-");

                        BLibrary library = new BLibrary();
                        library.setId(0);
                        library.setNanoName(libNameAndVersion[0]);
                        library.setVersion(libNameAndVersion[1]);

                        localLibraries.addLibraryFile(library);
                    }
                    catch (Exception ex)
                    {
                        LOGGER.warning(LEX.getText("Ne2DeviceExt.CouldntLoadLibrary",
                            new Object[]{libraryFile.getFileName()}));
                    }
                }
            }
        }
        return localLibraries.encodeToString();
    }

    /**
     * @return the OS files and the libraries bundled with them, found in the local OS folder
     * @throws IOException
     */
    public BString doGetOsLibraries() throws IOException
    {
        BListOfLibraryFiles osLibraries = new BListOfLibraryFiles();
        try
        {
            OrdQuery[] queries = OS_FILE_ORD.normalize().parse();
            FilePath filePath = (FilePath)queries[queries.length - 1];
            BDirectory librariesFolder = BFileSystem.INSTANCE.makeDir(filePath);

            // OS images named <name>-<version>.bin
            for (BIFile file : librariesFolder.listFiles())
            {
                if (file.getExtension().equals("bin"))
                {
                    try
                    {
                        String fileName = file.getFileName().substring(0,
                            file.getFileName()
                                .indexOf(file.getExtension()) - 1
                        );
                        String[] libNameAndVersion = fileName.split("-");

                        BLibrary library = new BLibrary();
                        library.setId(0);
                        // OS image names are upper-cased, unlike library names, so "core-2.0.bin"
                        // is listed as CORE 2.0.
                        library.setNanoName(libNameAndVersion[0].toUpperCase());
                        library.setVersion(libNameAndVersion[1]);

                        osLibraries.addLibraryFile(library);
                    }
                    catch (Exception e)
                    {
                        // Skip files that do not follow the naming scheme
                    }
                }
            }

            // JSON files listing the framework SDK and libraries that come with an OS version
            Arrays.asList(librariesFolder.listFiles()).stream()
                .filter(f -> f.getExtension().equals("json"))
                .forEach(f ->
                {
                    try
                    {
                        String jsonFileName = f.getFileName().substring(0, f.getFileName().indexOf(f.getExtension()) - 1);
                        // The version is taken from the JSON file name, for example "os-3.1.json"
                        // gives 3.1, and applied to every library listed inside.
                        String libVersion = jsonFileName.split("-")[1];
                        BIFile jsonFile = f;
                        InputStream is = jsonFile.getInputStream();
                        // available() is taken as the file length; a stream that reports less
                        // gives a truncated array, and the JSON parse then fails and the file is
                        // skipped.
                        byte[] fileContent = new byte[is.available()];
                        is.read(fileContent);
                        is.close();

                        JSONArray jsonArray = new JSONArray(new String(fileContent));
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject obj = (JSONObject)jsonArray.get(i);
                            // && binds tighter than ||: names with Framework.SDK, or names with
                            // Library and no SDK, are kept.
                            if (obj.getString("Name").contains("Framework.SDK")
                                || obj.getString("Name").contains("Library") && !obj.getString("Name").contains("SDK"))
                            {
                                BLibrary bundledLibrary = new BLibrary(0, obj.getString("Name"), libVersion);
                                osLibraries.addLibraryFile(bundledLibrary);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Skip unreadable files
                    }
                });
        }
        catch (Exception e)
        {
            // Return what has been collected so far
        }
        return osLibraries.encodeToString();
    }

    /**
     * @return the available backup files of the local machine or the device
     * @throws IOException
     */
    public BString doGetBackups(BBackupRestoreArgs backupRestoreArgs) throws IOException
    {
        BListOfBackupFiles backupFiles = new BListOfBackupFiles();
        if (backupRestoreArgs.getTakeFromDevice())
        {
            if (remoteDevice != null && remoteDevice.Remote.isConnected())
            {
                BBackupRestoreManager backupRestoreManager = new BBackupRestoreManager(this);
                backupFiles = backupRestoreManager.doGetOnDeviceBackups();
            }
            else
            {
                LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
                BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
                notification.raise(backupRestoreArgs.getCallContext());
            }
        }
        else
        {
            OrdQuery[] queries = BACKUPS_FILE_ORD.normalize().parse();
            FilePath filePath = (FilePath)queries[queries.length - 1];
            BDirectory backupsFolder = BFileSystem.INSTANCE.makeDir(filePath);

            BIFile[] backupsFiles = backupsFolder.listFiles();
            for (BIFile backup : backupsFiles)
            {
                BBackupFile backupFile = new BBackupFile();
                backupFile.setBackupName(backup.getFileName());
                backupFile.setTimestamp(BackupHelper.getTimestampFromBackupManifest(backup));
                backupFile.setDeviceModel(getSoftwareManager().getModel());
                backupFiles.addBackupFile(backupFile);
            }
        }

        return backupFiles.encodeToString();
    }

    /**
     * Method to download backup files from device to local machine.
     *
     * @param backupRestoreArgs With 'fileName' of backup file to be downloaded.
     * @throws Exception
     */
    public void doDownloadBackup(BBackupRestoreArgs backupRestoreArgs) throws Exception
    {
        if (remoteDevice != null && remoteDevice.Remote.isConnected())
        {
            BNanoComponent backups = (BNanoComponent)doGetNanoComponentByName(BString.make("Backups"));
            Property downloadProp = backups.getProperty("download");

            if(null == backups.get("download"))
            {
                backups.add("download", BBackupStatus.make(BBackupStatus.DEFAULT.getOrdinal()), Flags.READONLY | Flags.HIDDEN);
                downloadProp = backups.getProperty("download");
            }
            backups.set(downloadProp, BBackupStatus.inProgress);

            BBackupRestoreManager backupRestoreManager =
                new BBackupRestoreManager(this, backupRestoreArgs.getBackupFile(), false, false);

            backupRestoreManager.downloadBackup(backupRestoreArgs.getBackupFile());

            backups.set(downloadProp, BBackupStatus.none);
        }
        else
        {
            LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
            BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
            notification.raise(backupRestoreArgs.getCallContext());
        }
    }

    /**
     * Method to delete backup files.
     *
     * @param backupRestoreArgs With 'fileName' of backup file to be deleted.
     * @return Status of delete action success (BBoolean).
     */
    public BBoolean doDeleteBackup(BBackupRestoreArgs backupRestoreArgs)
    {
        BBoolean ok = BBoolean.DEFAULT;

        if (backupRestoreArgs.getTakeFromDevice())
        {
            if (remoteDevice != null && remoteDevice.Remote.isConnected())
            {
                List<SerializableForm> response = null;
                SerializableForm request = null;

                // All backups in the device folder are deleted, not only the one named in the
                // arguments.
                Object[] folderData = {"/system/backup"};
                request = new SerializableForm(DataMarker.FolderData, folderData);
                response = (List<SerializableForm>)remoteDevice.Remote.Folder(request);

                if (response != null)
                {
                    Map<String, LocalDateTime> files = new HashMap<String, LocalDateTime>();
                    for (SerializableForm responseElem : response)
                    {
                        for (SerializableForm elem : responseElem.elements.toSerializableForms())
                        {
                            DataMarker marker = elem.marker;
                            String value = (String)elem.data[0];
                            for (SerializableForm folderItem : elem.elements.toSerializableForms())
                            {
                                marker = (DataMarker)folderItem.data[0];
                                String file = (String)folderItem.data[1];
                                LocalDateTime localDateTime = (LocalDateTime)folderItem.data[2];
                                files.put(file, localDateTime);
                            }
                        }
                    }

                    for (String file : files.keySet())
                    {
                        Object[] fileData = new Object[1];
                        fileData[0] = "/system/backup/" + file;
                        request = new SerializableForm(DataMarker.FileData, fileData);

                        response = (List<SerializableForm>)remoteDevice.Remote.FileDelete(request);
                        if (response != null)
                        {
                            for (SerializableForm resp : response)
                            {
                                for (SerializableForm respElem : resp.elements.toSerializableForms())
                                {
                                    if (respElem.marker == DataMarker.ErrorData)
                                    {
                                        // ok becomes true as soon as any response element is not
                                        // an error, so one successful delete among many reports
                                        // success.
                                        continue;
                                    }
                                    ok = BBoolean.TRUE;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
                BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
                notification.raise(backupRestoreArgs.getCallContext());
            }
        }
        else
        {
            // Delete backup from local storage in Workbench:
            try
            {
                OrdQuery[] queries = BACKUPS_FILE_ORD.normalize().parse();
                FilePath filePath = (FilePath)queries[queries.length - 1];
                BDirectory backupsFolder = BFileSystem.INSTANCE.makeDir(filePath);

                Optional<BIFile> file = Arrays.stream(backupsFolder.listFiles())
                    .filter(m -> m.getFileName().equals(backupRestoreArgs.getBackupFile()))
                    .findFirst();
                if (file.isPresent())
                {
                    file.get().delete();
                    ok = BBoolean.TRUE;
                }
            }
            catch (Exception e)
            {
                // Deletion failed; report false
            }
        }

        return ok;
    }

    /**
     * Restores the selected backup on the device.
     *
     * @param backupRestoreArgs With 'fileName:withIpSettings' of backup file to be restored.
     * @throws IOException
     */
    public void doRestoreBackup(BBackupRestoreArgs backupRestoreArgs) throws IOException
    {
        if (remoteDevice != null && remoteDevice.Remote.isConnected())
        {
            BNanoComponent backups = (BNanoComponent)doGetNanoComponentByName(BString.make("Backups"));
            Property restoreProp = backups.getProperty("restore");

            if(null == backups.get("restore"))
            {
                backups.add("restore", BRestoreStatus.make(BRestoreStatus.DEFAULT.getOrdinal()), Flags.READONLY | Flags.HIDDEN);
                restoreProp = backups.getProperty("restore");
            }
            backups.set(restoreProp, BRestoreStatus.inProgress);

            // withIpSettings value for the backup restore manager (true / false)
            String[] s = backupRestoreArgs.getBackupFile().split(":");
            String backupFileName = s[0];
            boolean withIpSettings = BBoolean.make(s[1]).getBoolean();

            BBackupRestoreManager backupRestoreManager =
                new BBackupRestoreManager(this, backupFileName, withIpSettings, backupRestoreArgs.getTakeFromDevice());
            try
            {
                BDirectory tempDirectory = backupRestoreManager.prepareTemporaryCopy();
                String osVersionFromBackup =
                    ManifestHelper.getHierarchicalManifest(tempDirectory).getCoreVersion();
                String installedOsVersion = getSoftwareManager().getOSVersion();
                boolean ok = true;
                String exception = "";

                // Both checks run; when both fail, the message from the later check is shown.
                if (OsUpdateHelper.compareVersions(osVersionFromBackup, getSoftwareManager().getMinimumOsVersion()) < 0)
                {
                    ok = false;
                    exception = LEX.getText("RESTORE_NOT_ALLOWED_MIN_VERSION",
                        new Object[]{osVersionFromBackup, getSoftwareManager().getMinimumOsVersion()});
                }

                if (!backupRestoreManager
                    .shouldAllowRestore(withIpSettings, osVersionFromBackup, installedOsVersion))
                {
                    ok = false;
                    exception = LEX.get("RESTORE_NOT_ALLOWED",
                        "Cannot restore backup without configuration because it is on an incompatible OS version. " +
                            "Please try again and select \\\"Configuration\\\" in restore options."
                    );
                }

                // An OS update is built only when the backup lacks one; a build failure stops the
                // restore.
                if (ok && !OsUpdateHelper.isOSUpdateInBackup(tempDirectory)
                    && !OsUpdateHelper.createOSUpdate(this, tempDirectory))
                {
                    ok = false;
                    exception = LEX.get("RESTORE_OS_UPDATE_FAILED", "Preparation of update.bin file for restore failed.");
                }

                if (ok)
                {
                    backupRestoreManager.getManifestHelper().prepareNewVersionOfManifest();

                    if (!backupRestoreManager.transferFilesIntoDevice())
                    {
                        ok = false;
                        exception = LEX.get("RESTORE_FILE_TRANSFER_FAILED", "Transferring files into device failed.");
                    }
                }

                if (ok && !backupRestoreManager.removeConfigurationFilesIfNeeded(osVersionFromBackup))
                {
                    ok = false;
                    exception = LEX.get("RESTORE_REMOVE_CONFIGURATION_FAILED", "Removing configuration files failed.");
                }

                if (!ok)
                {
                    String title = LEX.get("RESTORE_ERROR_TITLE", "Restore Backup Error");
                    BMessageNotification notification = BMessageNotification.make(
                        BMessageTypeEnum.error, title, exception
                    );
                    notification.raise(backupRestoreArgs.getCallContext());
                    // This is caught below, so failed preconditions also remove the temporary copy
                    // and set the status to error.
                    throw new Exception(exception);
                }

                BNanoInvocationArg invocationArg = new BNanoInvocationArg();
                invocationArg.setActionSourceComponentOrd(backups.getNavOrd());
                invocationArg.setActionName("RestoreBackup");

                InvokeRequest request = InvokeRequest.make(this, invocationArg);
                LOGGER.fine(request.getLocalizedMessage());
                InvokeResponse response = request.postRequest(remoteDevice);
                String message = response.getLocalizedMessage();
                LOGGER.fine(message);

                switch (response.getResponseCode())
                {
                    case OK:
                    {
                        backups.set(restoreProp, BRestoreStatus.none);
                        break;
                    }
                    case NOT_CONNECTED:
                    case ERROR:
                    case NO_RESPONSE:
                    case INVALID_RESPONSE:
                    default:
                    {
                        backups.set(restoreProp, BRestoreStatus.error);
                        LOGGER.info(message);
                        String title = LEX.get("RESTORE_ERROR_TITLE", "Restore Backup Error");
                        BMessageNotification notification = BMessageNotification.make(
                            BMessageTypeEnum.error, title, message
                        );
                        notification.raise(backupRestoreArgs.getCallContext());
                    }
                }
            }
            catch (Exception ex)
            {
                System.out.println("Restore of selected backup at remote device has failed.");
                ex.printStackTrace();

                // Remove temporary copy after failed restore
                backupRestoreManager.removeTemporaryCopy();
                backups.set(restoreProp, BRestoreStatus.error);
            }
            finally
            {
                // Prepare archive temp dir for next restore.
                backupRestoreManager.prepareArchiveTempDir();
            }
        }
        else
        {
            LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
            BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
            notification.raise(backupRestoreArgs.getCallContext());
        }
    }

    public void doVerifyPasswordChange(Context cx)
    {
        // Verifies the password change by checking that the "admin" password is not empty
        BNanoBaseComponent userService = (BNanoBaseComponent)doGetNanoComponentByName(BString.make("Users"));
        BNanoUser adminUser = (BNanoUser)userService.get("admin");
        // An empty decrypted admin password counts as a failed change and disconnects the device.
        if(adminUser.getPassword().getDecryptedPassword().equals(""))
        {
            // Notify the user that the admin password change failed, then disconnect
            BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error,
                LEX.getText("Ne2DeviceExt.passwordChangeFailed.title"),
                LEX.getText("Ne2DeviceExt.passwordChangeFailed.message"));
            notification.raise(cx);
            disconnect();
        }
    }
}
