package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BDisplayModeEnum;
import com.prirara.nE2Link.actions.BNanoAddExtensionArg;
import com.prirara.nE2Link.actions.BNanoComponentListArg;
import com.prirara.nE2Link.actions.BNanoDeleteExtensionArg;
import com.prirara.nE2Link.actions.BNanoLinkInfoArg;
import com.prirara.nE2Link.actions.BNanoPropertiesReorderArg;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.notifications.BMessageNotification;
import com.prirara.nE2Link.notifications.BMessageTypeEnum;
import com.prirara.nE2Link.parser.binary.AddExtensionRequest;
import com.prirara.nE2Link.parser.binary.AddExtensionResponse;
import com.prirara.nE2Link.parser.binary.AttributeData;
import com.prirara.nE2Link.parser.binary.DeleteExtensionRequest;
import com.prirara.nE2Link.parser.binary.DeleteExtensionResponse;
import com.prirara.nE2Link.parser.binary.ObjectData;
import com.prirara.nE2Link.parser.binary.SlotMetaData;
import com.prirara.nE2Link.schedules.BNanoCalendar;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.tridium.fox.util.FoxRpcUtil;
import com.tridium.util.ContextThread;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sync.ProxyBroker;
import javax.baja.sync.Transaction;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.LinkCheck;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameMap;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.Lexicon;
import javax.baja.util.Version;

/**
 * BNanoBaseComponent is the superclass for each nano component.
 * <p>
 * It encompasses common properties and methods for handling nano component-specific attributes and actions.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "icon",
    type = "BIcon",
    defaultValue = "DEFAULT_ICON",
    flags = Flags.HIDDEN | Flags.READONLY
  ),
  @NiagaraProperty(
    name = "marker",
    type = "BMarkerEnum",
    defaultValue = "BMarkerEnum.DEFAULT",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "libraryId",
    type = "int",
    defaultValue = "-1",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "typeId",
    type = "int",
    defaultValue = "-1",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "globalIndex",
    type = "int",
    defaultValue = "-1",
    flags = Flags.DEFAULT_ON_CLONE | Flags.READONLY
  ),
  @NiagaraProperty(
    name = "parentGlobalIndex",
    type = "int",
    defaultValue = "-1",
    flags = Flags.DEFAULT_ON_CLONE | Flags.READONLY
  ),
  @NiagaraProperty(
    name = "originNameFromLibrary",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "AssemblyInfo",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "baseName",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "interfaces",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "isLibraryComponent",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.DEFAULT_ON_CLONE | Flags.READONLY
  ),
  @NiagaraProperty(
    name = "initComplete",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "forceOutputFormatterInit",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.HIDDEN | Flags.READONLY
  ),
  @NiagaraProperty(
    name = "persistentId",
    type = "BUInt64",
    defaultValue = "BUInt64.ZERO",
    flags = Flags.DEFAULT_ON_CLONE | Flags.READONLY
  ),
  @NiagaraProperty(
    name = "componentFacets",
    type = "BFacets",
    defaultValue = "BFacets.NULL",
    flags = Flags.READONLY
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
    name = "requestNanoSubscription",
    flags = Flags.HIDDEN | Flags.ASYNC
  ),
  @NiagaraAction(
    name = "deleteLinkInTarget",
    parameterType = "BLink",
    defaultValue = "new BLink()",
    flags = Flags.HIDDEN | Flags.ASYNC
  ),
  @NiagaraAction(
    name = "notifyNanoForPropertyChange",
    parameterType = "BNanoPropertyChangedArg",
    defaultValue = "new BNanoPropertyChangedArg(null, null, null, null)",
    flags = Flags.HIDDEN | Flags.ASYNC
  ),
  @NiagaraAction(
    name = "addExtension",
    parameterType = "BDynamicEnum",
    defaultValue = "BDynamicEnum.DEFAULT",
    flags = Flags.HIDDEN | Flags.ASYNC
  ),
  @NiagaraAction(
    name = "removeExtension",
    parameterType = "BDynamicEnum",
    defaultValue = "BDynamicEnum.DEFAULT",
    flags = Flags.HIDDEN
  ),
  @NiagaraAction(
    name = "selectDisplayMode",
    parameterType = "BDisplayModeEnum",
    defaultValue = "BDisplayModeEnum.DEFAULT",
    flags = Flags.HIDDEN | Flags.ASYNC
  )
})
public abstract class BNanoBaseComponent extends BNanoBaseNamed {
    protected final static BOrd ICONS_X16_MODULE_ORD = BOrd.make(String.format("module://nE2Link/rc/icons/x16"));

    protected final static String DEFAULT_ICON_NAME = "defaultIcon.svg";

    /**
     * Default icon ord to fall back on
     */
    protected static final BOrd DEFAULT_ICON_ORD = BOrd.make(ICONS_X16_MODULE_ORD.toString() + '/' + DEFAULT_ICON_NAME);

    /**
     * Default icon to fall back on
     */
    protected static final BIcon DEFAULT_ICON = BIcon.make(DEFAULT_ICON_ORD);

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    /*@ $com.prirara.nE2Link.BNanoBaseComponent(437057631)1.0$ @*/

    //region Property "icon"

    /**
     * Slot for the {@code icon} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#getIcon
     * @see com.prirara.nE2Link.BNanoBaseComponent#setIcon
     */
    public static final Property icon = newProperty(Flags.HIDDEN | Flags.READONLY, DEFAULT_ICON, null);

    /**
     * Get the {@code icon} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#icon
     */
    public BIcon getIcon() { return (BIcon)get(icon); }

    /**
     * Set the {@code icon} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#icon
     */
    public void setIcon(BIcon v) { set(icon, v, null); }

    //endregion Property "icon"

    //region Property "marker"

    /**
     * Slot for the {@code marker} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#getMarker
     * @see com.prirara.nE2Link.BNanoBaseComponent#setMarker
     */
    public static final Property marker = newProperty(Flags.READONLY, BMarkerEnum.DEFAULT, null);

    /**
     * Get the {@code marker} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#marker
     */
    public BMarkerEnum getMarker() { return (BMarkerEnum)get(marker); }

    /**
     * Set the {@code marker} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#marker
     */
    public void setMarker(BMarkerEnum v) { set(marker, v, null); }

    //endregion Property "marker"

    //region Property "libraryId"

    /**
     * Slot for the {@code libraryId} property.
     * Id of the library this component was loaded from
     * @see com.prirara.nE2Link.BNanoBaseComponent#getLibraryId
     * @see com.prirara.nE2Link.BNanoBaseComponent#setLibraryId
     */
    public static final Property libraryId = newProperty(Flags.READONLY, -1, null);

    /**
     * Get the {@code libraryId} property.
     * Id of the library this component was loaded from
     * @see com.prirara.nE2Link.BNanoBaseComponent#libraryId
     */
    public int getLibraryId() { return getInt(libraryId); }

    /**
     * Set the {@code libraryId} property.
     * Id of the library this component was loaded from
     * @see com.prirara.nE2Link.BNanoBaseComponent#libraryId
     */
    public void setLibraryId(int v) { setInt(libraryId, v, null); }

    //endregion Property "libraryId"

    //region Property "typeId"

    /**
     * Slot for the {@code typeId} property.
     * Id of the type of this component within its library
     * @see com.prirara.nE2Link.BNanoBaseComponent#getTypeId
     * @see com.prirara.nE2Link.BNanoBaseComponent#setTypeId
     */
    public static final Property typeId = newProperty(Flags.READONLY, -1, null);

    /**
     * Get the {@code typeId} property.
     * Id of the type of this component within its library
     * @see com.prirara.nE2Link.BNanoBaseComponent#typeId
     */
    public int getTypeId() { return getInt(typeId); }

    /**
     * Set the {@code typeId} property.
     * Id of the type of this component within its library
     * @see com.prirara.nE2Link.BNanoBaseComponent#typeId
     */
    public void setTypeId(int v) { setInt(typeId, v, null); }

    //endregion Property "typeId"

    //region Property "globalIndex"

    /**
     * Slot for the {@code globalIndex} property.
     * Index this component has on NanoNet - provided by NanoNet device itself
     * @see com.prirara.nE2Link.BNanoBaseComponent#getGlobalIndex
     * @see com.prirara.nE2Link.BNanoBaseComponent#setGlobalIndex
     */
    public static final Property globalIndex = newProperty(Flags.DEFAULT_ON_CLONE | Flags.READONLY, -1, null);

    /**
     * Get the {@code globalIndex} property.
     * Index this component has on NanoNet - provided by NanoNet device itself
     * @see com.prirara.nE2Link.BNanoBaseComponent#globalIndex
     */
    public int getGlobalIndex() { return getInt(globalIndex); }

    /**
     * Set the {@code globalIndex} property.
     * Index this component has on NanoNet - provided by NanoNet device itself
     * @see com.prirara.nE2Link.BNanoBaseComponent#globalIndex
     */
    public void setGlobalIndex(int v) { setInt(globalIndex, v, null); }

    //endregion Property "globalIndex"

    //region Property "parentGlobalIndex"

    /**
     * Slot for the {@code parentGlobalIndex} property.
     * globalIndex of the parent - NOT a typological parent, but NanoNet network parent.
     * @see com.prirara.nE2Link.BNanoBaseComponent#getParentGlobalIndex
     * @see com.prirara.nE2Link.BNanoBaseComponent#setParentGlobalIndex
     */
    public static final Property parentGlobalIndex = newProperty(Flags.DEFAULT_ON_CLONE | Flags.READONLY, -1, null);

    /**
     * Get the {@code parentGlobalIndex} property.
     * globalIndex of the parent - NOT a typological parent, but NanoNet network parent.
     * @see com.prirara.nE2Link.BNanoBaseComponent#parentGlobalIndex
     */
    public int getParentGlobalIndex() { return getInt(parentGlobalIndex); }

    /**
     * Set the {@code parentGlobalIndex} property.
     * globalIndex of the parent - NOT a typological parent, but NanoNet network parent.
     * @see com.prirara.nE2Link.BNanoBaseComponent#parentGlobalIndex
     */
    public void setParentGlobalIndex(int v) { setInt(parentGlobalIndex, v, null); }

    //endregion Property "parentGlobalIndex"

    //region Property "originNameFromLibrary"

    /**
     * Slot for the {@code originNameFromLibrary} property.
     * Name of the originating library component (i.e. "library.module.someType")
     * @see com.prirara.nE2Link.BNanoBaseComponent#getOriginNameFromLibrary
     * @see com.prirara.nE2Link.BNanoBaseComponent#setOriginNameFromLibrary
     */
    public static final Property originNameFromLibrary = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code originNameFromLibrary} property.
     * Name of the originating library component (i.e. "library.module.someType")
     * @see com.prirara.nE2Link.BNanoBaseComponent#originNameFromLibrary
     */
    public String getOriginNameFromLibrary() { return getString(originNameFromLibrary); }

    /**
     * Set the {@code originNameFromLibrary} property.
     * Name of the originating library component (i.e. "library.module.someType")
     * @see com.prirara.nE2Link.BNanoBaseComponent#originNameFromLibrary
     */
    public void setOriginNameFromLibrary(String v) { setString(originNameFromLibrary, v, null); }

    //endregion Property "originNameFromLibrary"

    //region Property "AssemblyInfo"

    /**
     * Slot for the {@code AssemblyInfo} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#getAssemblyInfo
     * @see com.prirara.nE2Link.BNanoBaseComponent#setAssemblyInfo
     */
    public static final Property AssemblyInfo = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code AssemblyInfo} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#AssemblyInfo
     */
    public String getAssemblyInfo() { return getString(AssemblyInfo); }

    /**
     * Set the {@code AssemblyInfo} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#AssemblyInfo
     */
    public void setAssemblyInfo(String v) { setString(AssemblyInfo, v, null); }

    //endregion Property "AssemblyInfo"

    //region Property "baseName"

    /**
     * Slot for the {@code baseName} property.
     * Name of the originating library type component
     * @see com.prirara.nE2Link.BNanoBaseComponent#getBaseName
     * @see com.prirara.nE2Link.BNanoBaseComponent#setBaseName
     */
    public static final Property baseName = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code baseName} property.
     * Name of the originating library type component
     * @see com.prirara.nE2Link.BNanoBaseComponent#baseName
     */
    public String getBaseName() { return getString(baseName); }

    /**
     * Set the {@code baseName} property.
     * Name of the originating library type component
     * @see com.prirara.nE2Link.BNanoBaseComponent#baseName
     */
    public void setBaseName(String v) { setString(baseName, v, null); }

    //endregion Property "baseName"

    //region Property "interfaces"

    /**
     * Slot for the {@code interfaces} property.
     * Comma separated list of interfaces this component implements
     * @see com.prirara.nE2Link.BNanoBaseComponent#getInterfaces
     * @see com.prirara.nE2Link.BNanoBaseComponent#setInterfaces
     */
    public static final Property interfaces = newProperty(Flags.READONLY, "", null);

    /**
     * Get the {@code interfaces} property.
     * Comma separated list of interfaces this component implements
     * @see com.prirara.nE2Link.BNanoBaseComponent#interfaces
     */
    public String getInterfaces() { return getString(interfaces); }

    /**
     * Set the {@code interfaces} property.
     * Comma separated list of interfaces this component implements
     * @see com.prirara.nE2Link.BNanoBaseComponent#interfaces
     */
    public void setInterfaces(String v) { setString(interfaces, v, null); }

    //endregion Property "interfaces"

    //region Property "isLibraryComponent"

    /**
     * Slot for the {@code isLibraryComponent} property.
     * Is this component part of the library
     * @see com.prirara.nE2Link.BNanoBaseComponent#getIsLibraryComponent
     * @see com.prirara.nE2Link.BNanoBaseComponent#setIsLibraryComponent
     */
    public static final Property isLibraryComponent = newProperty(Flags.DEFAULT_ON_CLONE | Flags.READONLY, false, null);

    /**
     * Get the {@code isLibraryComponent} property.
     * Is this component part of the library
     * @see com.prirara.nE2Link.BNanoBaseComponent#isLibraryComponent
     */
    public boolean getIsLibraryComponent() { return getBoolean(isLibraryComponent); }

    /**
     * Set the {@code isLibraryComponent} property.
     * Is this component part of the library
     * @see com.prirara.nE2Link.BNanoBaseComponent#isLibraryComponent
     */
    public void setIsLibraryComponent(boolean v) { setBoolean(isLibraryComponent, v, null); }

    //endregion Property "isLibraryComponent"

    //region Property "initComplete"

    /**
     * Slot for the {@code initComplete} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#getInitComplete
     * @see com.prirara.nE2Link.BNanoBaseComponent#setInitComplete
     */
    public static final Property initComplete = newProperty(Flags.READONLY, false, null);

    /**
     * Get the {@code initComplete} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#initComplete
     */
    public boolean getInitComplete() { return getBoolean(initComplete); }

    /**
     * Set the {@code initComplete} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#initComplete
     */
    public void setInitComplete(boolean v) { setBoolean(initComplete, v, null); }

    //endregion Property "initComplete"

    //region Property "forceOutputFormatterInit"

    /**
     * Slot for the {@code forceOutputFormatterInit} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#getForceOutputFormatterInit
     * @see com.prirara.nE2Link.BNanoBaseComponent#setForceOutputFormatterInit
     */
    public static final Property forceOutputFormatterInit = newProperty(Flags.HIDDEN | Flags.READONLY, false, null);

    /**
     * Get the {@code forceOutputFormatterInit} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#forceOutputFormatterInit
     */
    public boolean getForceOutputFormatterInit() { return getBoolean(forceOutputFormatterInit); }

    /**
     * Set the {@code forceOutputFormatterInit} property.
     * @see com.prirara.nE2Link.BNanoBaseComponent#forceOutputFormatterInit
     */
    public void setForceOutputFormatterInit(boolean v) { setBoolean(forceOutputFormatterInit, v, null); }

    //endregion Property "forceOutputFormatterInit"

    //region Property "persistentId"

    /**
     * Slot for the {@code persistentId} property.
     * Persistent ID created together with the component.
     * @see com.prirara.nE2Link.BNanoBaseComponent#getPersistentId
     * @see com.prirara.nE2Link.BNanoBaseComponent#setPersistentId
     */
    public static final Property persistentId = newProperty(Flags.DEFAULT_ON_CLONE | Flags.READONLY, BUInt64.ZERO, null);

    /**
     * Get the {@code persistentId} property.
     * Persistent ID created together with the component.
     * @see com.prirara.nE2Link.BNanoBaseComponent#persistentId
     */
    public BUInt64 getPersistentId() { return (BUInt64)get(persistentId); }

    /**
     * Set the {@code persistentId} property.
     * Persistent ID created together with the component.
     * @see com.prirara.nE2Link.BNanoBaseComponent#persistentId
     */
    public void setPersistentId(BUInt64 v) { set(persistentId, v, null); }

    //endregion Property "persistentId"

    //region Property "componentFacets"

    /**
     * Slot for the {@code componentFacets} property.
     * dedicated component facets
     * @see com.prirara.nE2Link.BNanoBaseComponent#getComponentFacets
     * @see com.prirara.nE2Link.BNanoBaseComponent#setComponentFacets
     */
    public static final Property componentFacets = newProperty(Flags.READONLY, BFacets.NULL, null);

    /**
     * Get the {@code componentFacets} property.
     * dedicated component facets
     * @see com.prirara.nE2Link.BNanoBaseComponent#componentFacets
     */
    public BFacets getComponentFacets() { return (BFacets)get(componentFacets); }

    /**
     * Set the {@code componentFacets} property.
     * dedicated component facets
     * @see com.prirara.nE2Link.BNanoBaseComponent#componentFacets
     */
    public void setComponentFacets(BFacets v) { set(componentFacets, v, null); }

    //endregion Property "componentFacets"

    //region Property "currentDisplayMode"

    /**
     * Slot for the {@code currentDisplayMode} property.
     * Display mode last applied to the property visibility.
     * @see com.prirara.nE2Link.BNanoBaseComponent#getCurrentDisplayMode
     * @see com.prirara.nE2Link.BNanoBaseComponent#setCurrentDisplayMode
     */
    public static final Property currentDisplayMode = newProperty(Flags.HIDDEN, BDisplayModeEnum.DEFAULT, null);

    /**
     * Get the {@code currentDisplayMode} property.
     * Display mode last applied to the property visibility.
     * @see com.prirara.nE2Link.BNanoBaseComponent#currentDisplayMode
     */
    public BDisplayModeEnum getCurrentDisplayMode() { return (BDisplayModeEnum)get(currentDisplayMode); }

    /**
     * Set the {@code currentDisplayMode} property.
     * Display mode last applied to the property visibility.
     * @see com.prirara.nE2Link.BNanoBaseComponent#currentDisplayMode
     */
    public void setCurrentDisplayMode(BDisplayModeEnum v) { set(currentDisplayMode, v, null); }

    //endregion Property "currentDisplayMode"

    //region Action "requestNanoSubscription"

    /**
     * Slot for the {@code requestNanoSubscription} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#requestNanoSubscription()
     */
    public static final Action requestNanoSubscription = newAction(Flags.HIDDEN | Flags.ASYNC, null);

    /**
     * Invoke the {@code requestNanoSubscription} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#requestNanoSubscription
     */
    public void requestNanoSubscription() { invoke(requestNanoSubscription, null, null); }

    //endregion Action "requestNanoSubscription"

    //region Action "deleteLinkInTarget"

    /**
     * Slot for the {@code deleteLinkInTarget} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#deleteLinkInTarget(BLink parameter)
     */
    public static final Action deleteLinkInTarget = newAction(Flags.HIDDEN | Flags.ASYNC, new BLink(), null);

    /**
     * Invoke the {@code deleteLinkInTarget} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#deleteLinkInTarget
     */
    public void deleteLinkInTarget(BLink parameter) { invoke(deleteLinkInTarget, parameter, null); }

    //endregion Action "deleteLinkInTarget"

    //region Action "notifyNanoForPropertyChange"

    /**
     * Slot for the {@code notifyNanoForPropertyChange} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#notifyNanoForPropertyChange(BNanoPropertyChangedArg parameter)
     */
    public static final Action notifyNanoForPropertyChange = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoPropertyChangedArg(null, null, null, null), null);

    /**
     * Invoke the {@code notifyNanoForPropertyChange} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#notifyNanoForPropertyChange
     */
    public void notifyNanoForPropertyChange(BNanoPropertyChangedArg parameter) { invoke(notifyNanoForPropertyChange, parameter, null); }

    //endregion Action "notifyNanoForPropertyChange"

    //region Action "addExtension"

    /**
     * Slot for the {@code addExtension} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#addExtension(BDynamicEnum parameter)
     */
    public static final Action addExtension = newAction(Flags.HIDDEN | Flags.ASYNC, BDynamicEnum.DEFAULT, null);

    /**
     * Invoke the {@code addExtension} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#addExtension
     */
    public void addExtension(BDynamicEnum parameter) { invoke(addExtension, parameter, null); }

    //endregion Action "addExtension"

    //region Action "removeExtension"

    /**
     * Slot for the {@code removeExtension} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#removeExtension(BDynamicEnum parameter)
     */
    public static final Action removeExtension = newAction(Flags.HIDDEN, BDynamicEnum.DEFAULT, null);

    /**
     * Invoke the {@code removeExtension} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#removeExtension
     */
    public void removeExtension(BDynamicEnum parameter) { invoke(removeExtension, parameter, null); }

    //endregion Action "removeExtension"

    //region Action "selectDisplayMode"

    /**
     * Slot for the {@code selectDisplayMode} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#selectDisplayMode(BDisplayModeEnum parameter)
     */
    public static final Action selectDisplayMode = newAction(Flags.HIDDEN | Flags.ASYNC, BDisplayModeEnum.DEFAULT, null);

    /**
     * Invoke the {@code selectDisplayMode} action.
     * @see com.prirara.nE2Link.BNanoBaseComponent#selectDisplayMode
     */
    public void selectDisplayMode(BDisplayModeEnum parameter) { invoke(selectDisplayMode, parameter, null); }

    //endregion Action "selectDisplayMode"

    //region Type

    @Override
    public Type getType() { return TYPE; }

    public final static Type TYPE = Sys.loadType(BNanoBaseComponent.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    public static final String FACET_NAME_PREFIX_NANO = "nano_";
    public static final String FACET_NAME_PREFIX_NANO_ATTR = "nano_attr_";
    public static final String FACET_NAME_PREFIX_NANO_ATTR_TYPE = "nano_attr_type_";
    public static final String FACET_NAME_NANO_NAME = "nano_name";
    public static final String FACET_NAME_NANO_TYPE = "nano_type";
    public static final String FACET_NAME_NANO_ID = "nano_slotId";
    public static final String FACET_NAME_PROTECTED = FACET_NAME_PREFIX_NANO_ATTR + "protected";
    public static final String FACET_NAME_NANO_SLOT_META_DATA = "slotMetaData";
    public static final String FACET_NAME_SUPPRESS_WRITE = "suppressWrite";

    public static final String FACET_NAME_FE_FALLBACK_VALUE_TYPE = "feFallbackValueType";
    public static final String FACET_NAME_FE_FALLBACK_PROPERTY_NAME = "feFallbackPropertyName";

    public static final String PROP_NAME_META = "meta";
    public static final String PROP_NAME_STATUS = "status";
    public static final String PROP_NAME_UNITS_ARE_SET = "unitsAreSet";

    public static final String LEX_KEY_DELETE_FORBIDDEN = "DELETE_FORBIDDEN";
    public static final String LEX_KEY_RENAME_FORBIDDEN = "RENAME_FORBIDDEN";
    public static final String LEX_KEY_ILLEGAL_EXTENSION = "ILLEGAL_EXTENSION";

    protected static final String[] COMPONENTS_TO_UNPROTECT = {
      ""
    };

    public final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    public static final int DELAY_MILLIS_EXTENSION_SLOT_CREATION = 10;

    public static final List<String> TYPES_SUPRESSED_IN_IC_TOOL = Arrays.asList(
      "Framework.Core.SystemServices.UserManagerService",
      "Framework.Core.Persistence.StorageService"
    );

    private BAbsTime lastSubscription = BAbsTime.NULL;
    private static BRelTime MIN_RESUBSCRIPTION_INTERVAL = BRelTime.make(1000); // only allow resubscription every second

    // Organize the slots for faster access
    public HashMap<Integer, Property> nanoSlotsByOrdinal = new HashMap<>();
    public HashMap<String, Property> nanoActionsByName = new HashMap<>();
    
    @Override
    public void stopped() throws Exception {

    }

    // Both caches are rebuilt from the current dynamic properties and replace the previous maps.
    // The casts rely on Collectors.toMap returning a HashMap.
    private void initSlotAndActionCaches() {
      // Slots with a non-negative nano slot id are keyed by that id. A duplicate id makes toMap
      // throw, because no merge function is given here.
      nanoSlotsByOrdinal = (HashMap<Integer, Property>) Arrays.stream(getDynamicPropertiesArray())
        .filter(s -> isNanoSlot(s) && getNanoSlotId(s) >= 0)
        .collect(Collectors.toMap(
          this::getNanoSlotId,
          Function.identity()));
      // Slots with a negative id are keyed by their origin name. When two share a name the first
      // one wins, which matches the containsKey check in added().
      nanoActionsByName = (HashMap<String, Property>) Arrays.stream(getDynamicPropertiesArray())
        .filter(s -> isNanoSlot(s) && getNanoSlotId(s) < 0)
        .collect(Collectors.toMap(
          BNanoBaseComponent::getOriginNameFromProperty,
          Function.identity(), (e1, e2) -> e1));
    }

    protected Clock.Ticket pendingComponentAddNotificationTicket = null;
    protected Clock.Ticket updateTicket = null;
    protected BNanoComponentListArg addedComponents = new BNanoComponentListArg();

    private final Object extensionLock = new Object();

    private Map<Property, ArrayList<Property>> propertyCache = new HashMap<>();

    private static final String REORDER_MIN_VERSION_SUPPORTED = "1.7.0.0";
    private static final String MOVE_MIN_VERSION_SUPPORTED = "1.7.0.0";

    @Override
    public void added(Property property, Context context) {
      BRelTime devDelay = BRelTime.make(200);

      // Add slot for faster access
      if (isNanoSlot(property)) {
        // The lookup caches are updated before the context check, so they stay current even for
        // changes that are otherwise ignored.
        int ordinal = getNanoSlotId(property);
        if (ordinal >= 0) {
          if (property.getName().equalsIgnoreCase("defaultLogLevel")) {
            setFlags(property, Flags.add(getFlags(property), Flags.READONLY));
          }
          nanoSlotsByOrdinal.put(ordinal, property);
        } else {
          String fullSlotName = getOriginNameFromProperty(property);
          if (!nanoActionsByName.containsKey(fullSlotName)) {
            Property p = nanoActionsByName.put(fullSlotName, property);
          }
        }
      }

      // Everything below is skipped for contexts that checkContext filters out.
      if (checkContext(context)) return;

      // Add Link to NE2 Target if not decoded or copied
      if (!Context.decoding.equals(context) && !Context.copying.equals(context) && property.getType().is(BLink.TYPE)) {
        BLink link = (BLink) get(property);
        BNanoBaseComponent sourceComponent = (BNanoBaseComponent) link.getSourceComponent();
        BNanoBaseComponent targetComponent = (BNanoBaseComponent) link.getTargetComponent();
        BNanoLinkInfoArg linkInfo = new BNanoLinkInfoArg(
          sourceComponent.getGlobalIndex(), sourceComponent.getNanoSlotId(link.getSourceSlotName()),
          targetComponent.getGlobalIndex(), targetComponent.getNanoSlotId(link.getTargetSlotName()),
          context);
        getNe2DeviceExt().handleNanoLinkCreation(linkInfo);
      }
      if (property.getType().is(TYPE)) {
        BNanoBaseComponent component = (BNanoBaseComponent) get(property);
        Type type = component.getType(); 
        if (isRunning() && !Context.decoding.equals(context) && !Context.copying.equals(context) && !component.getIsLibraryComponent() && !type.is(BNanoExtension.TYPE)) {
          // Component additions are batched. An unexpired ticket is cancelled so the pending batch
          // grows by one more component. An expired ticket means its batch was already sent, so
          // the list is cleared first.
          if (pendingComponentAddNotificationTicket != null) {
            if (!pendingComponentAddNotificationTicket.isExpired()) pendingComponentAddNotificationTicket.cancel();
            else addedComponents.clear();
          }

          addedComponents.addComponent(component);
          // The call context of the most recent addition is used for the whole batch.
          addedComponents.setCallContext(context.getFacets());
          // Fully resolve new Components on Nano
          pendingComponentAddNotificationTicket = Clock.schedule(getNe2DeviceExt(),
            devDelay, BNe2DeviceExt.handleNanoComponentsCreation, addedComponents.newCopy());
        } else if (isRunning() && !Context.decoding.equals(context) && !Context.copying.equals(context) && type.is(BNanoExtension.TYPE)) {
          BNanoExtension extension = (BNanoExtension) component;
          Clock.schedule(getNe2DeviceExt(), devDelay, BNe2DeviceExt.handleNanoExtensionCreation,
            new BNanoAddExtensionArg(this, extension, context));
        }
      }
      super.added(property, context);
    }

    @Override
    public void checkRemove(Property property, Context context) {
      if (checkContext(context)) return;

      if (!isRunning()) return;

      // Nano slots (except extension slots) and protected slots cannot be removed
      if (!Context.decoding.equals(context) && (isNanoSlot(property) && !isNanoExtensionSlot(property) || isProtectedSlot(property))) {
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_DELETE_FORBIDDEN);
      } else if (!Context.decoding.equals(context) && property.getType().is(TYPE)) {
        // Drop the wiresheet annotation before deletion
        BNanoBaseComponent component = (BNanoBaseComponent) get(property);
        if (null != component.get("wsAnnotation"))
          component.remove("wsAnnotation");

        // Notify the device of the component deletion
        if (component.getGlobalIndex() != -1 && !component.getIsLibraryComponent() && !component.getType().is(BNanoExtension.TYPE))
          getNe2DeviceExt().doHandleNanoComponentDeletion(component);
        // Let Extension Method Handle Extension deletion
        else if (!Context.decoding.equals(context) && component.getType().is(BNanoExtension.TYPE)) {
          getNe2DeviceExt().doHandleNanoExtensionDeletion(new BNanoDeleteExtensionArg(this, ((BNanoExtension) component).getExtensionId(), context));
        }
      } else if (!Context.decoding.equals(context) && !Context.commit.equals(context) && property.getType().is(BLink.TYPE))  {
        BLink link = (BLink) get(property);

        BNanoBaseComponent sourceComponent = null;
        try {
            // The source may no longer resolve. In that case -1 is sent for both its global index
            // and its slot id.
            sourceComponent = (BNanoBaseComponent) link.getSourceOrd().resolve(this).get();
        } catch (Exception e) {
        }
        int sourceComponentGlobalIndex = sourceComponent != null ? sourceComponent.getGlobalIndex() : -1;
        int sourceSlotId = sourceComponent != null ? sourceComponent.getNanoSlotId(link.getSourceSlotName()) : -1;

        BNanoBaseComponent targetComponent = this;

        BNanoLinkInfoArg linkInfo = new BNanoLinkInfoArg(sourceComponentGlobalIndex, sourceSlotId,
          targetComponent.getGlobalIndex(), targetComponent.getNanoSlotId(link.getTargetSlotName()),
          context);
        getNe2DeviceExt().doHandleNanoLinkDeletion(linkInfo);
      } else super.checkRemove(property, context);
    }

  @Override
  public void removed(Property property, BValue oldValue, Context context) {
    if (isNanoExtensionSlot(property)) {
      int ordinal = getNanoSlotId(property);
      if (ordinal >= 0) {
        nanoSlotsByOrdinal.remove(ordinal);
      } else {
        String fullSlotName = getOriginNameFromProperty(property);
        if (property.equals(nanoActionsByName.get(fullSlotName))) {
          nanoActionsByName.remove(fullSlotName, property);
        }
      }
    }

    if (checkContext(context)) return;

    super.removed(property, oldValue, context);
  }

  @Override
    public void checkRename(Property property, String newName, Context context) {
      if (checkContext(context)) return;
      
      if (isNanoSlot(property) && !isNanoExtensionSlot(property)) {
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_RENAME_FORBIDDEN);
      } else if (isNanoSlot(property) && isNanoExtensionSlot(property)) {
        // An extension slot may only be renamed to "e<id-1>_<originName>". For example, a slot
        // whose name parses to id 3 and has origin name "Enable" accepts only "e2_Enable". Any
        // other name is rejected.
        String validName = "e" + (getIdFromExtensionProperty(property) - 1) + "_";
        validName += getOriginNameFromProperty(property);
        if (!newName.equals(validName)) {
          throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_RENAME_FORBIDDEN);
        }
      } else super.checkRename(property, newName, context);
    }

    /**
     * Forwards a reorder request to the device.
     */
    @Override
    public void checkReorder(Property[] order, Context cx) {
      if (checkContext(cx)) return;

      // A null context or decoding is not a user reorder, so nothing is sent to the device.
      if (null == cx || cx.equals(Context.decoding)) return;

      BNe2DeviceExt programExt = getNe2DeviceExt();
      // A subscription is requested before the reorder so the device state is current.
      programExt.requestNanoSubscription(this);
      programExt.doHandleNanoComponentReorder(new BNanoPropertiesReorderArg(this, order, cx));

      super.checkReorder(order, cx);
    }

    @Override
    public BValue getActionParameterDefault(Action action) {
        if (action.equals(selectDisplayMode)) {
            // The default offered by the action is the opposite of the current mode: ordinal -1
            // offers Standard and 0 offers Developer. Any other ordinal falls through to the super
            // default.
            switch(getCurrentDisplayMode().getOrdinal()) {
                case -1:
                    return BDisplayModeEnum.Standard;
                case 0:
                    return BDisplayModeEnum.Developer;
                default:
                    break;
            }
        }

        if (action.equals(addExtension)) {
            BEnumRange validExtRange = getNe2DeviceExt().getLibraries().getValidExtensions(this);
            return BDynamicEnum.make(validExtRange);
        } else if (action.equals(removeExtension)) {
            // Lease to get Children Information
            if (!Sys.isStation()) lease(2);

            // Managed extensions are left out, so they are never offered for removal.
            BNanoExtension[] extensions = Arrays.stream(getChildren(BNanoExtension.class)).filter(e -> !e.getIsManaged()).toArray(BNanoExtension[]::new);
            String[] extensionNames = new String[extensions.length];
            int[] extensionIds = new int[extensions.length];
            for (int i = 0; i < extensions.length; i++) {
                BNanoExtension extension = extensions[i];
                extensionNames[i] = extension.getNanoName();
                extensionIds[i] = extension.getExtensionId();
            }
            BEnumRange existingExtensionRange = BEnumRange.make(extensionIds, extensionNames);
            return BDynamicEnum.make(existingExtensionRange);
        }

        return  super.getActionParameterDefault(action);
    }

    /**
     * Action display names are taken from the 'nano_name' facet and split into words.
     */
    @Override
    public String getDisplayName(Slot slot, Context cx) {
      if (slot.isAction()) {
        String text = String.valueOf(slot.getFacets().get("nano_name"));
        // String.valueOf(null) yields the literal "null", so this identity comparison only works
        // while that literal is interned. A missing facet falls back to the default name.
        if (text == "null") {
          text = slot.getDefaultDisplayName(cx);
        }

        if (!text.contains("iFNet") && !text.equals("ChangePassword")) {
            // CamelCase is split into words, so "ResetCounter" becomes "Reset Counter". Names
            // containing "iFNet" and "ChangePassword" are kept as they are.
            text = text.replaceAll("(?<=[a-z])([A-Z])", " $1");
        }

        return text;
      } else return super.getDisplayName(slot, cx);
    }

    public void doSelectDisplayMode(BDisplayModeEnum displayMode, Context cx) {
        SlotCursor<Property> propCursor = getProperties();

        // A nested call reuses the caller's transaction. Only the outermost call ends it.
        boolean inheritedTransaction = cx instanceof Transaction;

        Context tx = inheritedTransaction ? cx : Transaction.start(this, cx);
        while (propCursor.next()) {
            Property property = propCursor.property();

            // Actions, topics, nano slots, name maps, links and frozen slots hidden by default
            // never change visibility.
            if (property.isAction() || property.isTopic() || isNanoSlot(property)) {
                continue;
            }

            // skip these
            if(property.getType().is(BNameMap.TYPE) || property.getType().is(BLink.TYPE) || (property.isFrozen() && (property.getDefaultFlags() & Flags.HIDDEN) != 0)) {
                continue;
            }

            if(!property.getType().is(TYPE)) {
                int currentFlags = getFlags(property);
                switch (displayMode.getOrdinal()) {
                    // Ordinal -1 unhides plain properties. Every other mode hides them.
                    case -1:
                        if((currentFlags & Flags.HIDDEN) != 0) {
                            setFlags(property, currentFlags & ~Flags.HIDDEN, tx);
                        }
                        break;
                    default:
                        if((currentFlags & Flags.HIDDEN) == 0) {
                            setFlags(property, currentFlags | Flags.HIDDEN, tx);
                        }
                        break;
                }
            } else {
                // Child nano components are not flagged themselves. The same mode is applied to
                // their properties within this transaction.
                propCursor.get().as(BNanoBaseComponent.class).doSelectDisplayMode(displayMode, tx);
            }
        }

        try {
            if(!inheritedTransaction) {
                Transaction.end(this, tx);
            }

            // update current display mode
            setCurrentDisplayMode(displayMode);
        } catch (Exception e) {
            throw new BajaRuntimeException("setDisplayMode failed", e);
        }
    }

    @Override
    public boolean isComponentReadonly() {
        if (getIsLibraryComponent() || isProtected()) {
            return true;
        }
        return super.isComponentReadonly();
    }

    // From same parent -> "Assembly/Folder"
    public boolean isNanoChildOf(BNanoBaseComponent parent) {
      // Either side with global index -1 is not on the device yet, so the answer is always false.
      if (parent != null && parent.getGlobalIndex() != -1 && getGlobalIndex() != -1) {
        return getParentGlobalIndex() == parent.getGlobalIndex();
      } else return false;
    }

    // Which is a parent -> "Assembly/Folder"
    public boolean isNanoParentOf(BNanoBaseComponent child) {
        if (child != null && child.getGlobalIndex() != -1 && getGlobalIndex() != -1) {
            return getGlobalIndex() == child.getParentGlobalIndex();
        } else return false;
    }

  // Handle changes on NanoNet device nanoAttribute
  @Override
  public void changed(Property changedProperty, Context cx) {
    // Only operate in Station
    if(!Sys.isStation()) return;

    // meta-data changes update the wiresheet annotation
    if (changedProperty.getName().equals(PROP_NAME_META)) {
        updateWsAnnotationFromMetaData(cx);
        return;
    }

    // A meta change is handled above even when the component is stopped. Everything below requires
    // it to be running.
    if(!isRunning()) return;

    // Automatically disconnect if user changes value
    if (null != cx) {
        getNe2DeviceExt().startAutoDisconnect();
    }

    if(changedProperty.getType().is(BWsAnnotation.TYPE)) {
        updateMetaDataFromWsAnnotation(changedProperty, true, false);
        return;
    }

    // get all dependent properties for the changed property
    Property[] dependentProperties = getDependentProperties(changedProperty);

    // notify all dependent properties of a trigger-property change
    for (Property dependentProp : dependentProperties) {
        BValue propVal = get(dependentProp);
      if(propVal != null)  {
          // look for Fox Proxy to deliver the updated slot value
          Subscriber[] subscribers = getSubscribers();
          for (Subscriber subscriber : subscribers) {
              // only send single property event if subscriber with proxy type Fox!
              if (ProxyBroker.class.isAssignableFrom(subscriber.getClass())) {
                  // create component with single property content
                  BComponentEvent evnt = new BComponentEvent(0, this, dependentProp, propVal);

                  subscriber.event(evnt);
              }
          }
      }
    }
  }

  // region Link Handling

    public BLink addLink(BNanoBaseComponent sourceType, Slot sourceSlot, Slot targetSlot)
    {
      BLink link = makeLink(sourceType, sourceSlot, targetSlot, null);
      // The link name is "source.slot▸target.slot", escaped. An existing link of that name is
      // replaced rather than duplicated.
      String linkName = SlotPath.escape(sourceType.getNanoName() + "." + sourceSlot.getName() + '\u25B8' + getNanoName() + '.' + targetSlot.getName());
      // It is added with the decoding context so added() does not announce the link back to the
      // device.
      if (getSlot(linkName) == null) add(linkName, link, Context.decoding);
      else set(linkName, link);

      return link;
    }

    public static boolean isMetaDataSlot(Slot slot) {
        return slot.getName().equals(PROP_NAME_META);
    }

  public boolean isSuppressedInICTool() {
    return TYPES_SUPRESSED_IN_IC_TOOL.contains(getOriginNameFromLibrary());
  }

    public boolean isInvisibleInTree() {
        Property metaProp = getProperty(PROP_NAME_META);
        if (metaProp != null) {
            BValue rawValue = (BValue)get(metaProp);
            double value = 0.0;
            if (rawValue.getType().is(BStatusNumeric.TYPE)) {
                value = ((BStatusNumeric)rawValue).getValue();
            }
            // Bit 0x400 of the meta word is the tree-invisibility bit. The same bit is kept by
            // updateMetaDataFromWsAnnotation.
            return isSuppressedInICTool() || ((((long)value) & 0xFFFFFFFFL) & 0x400) != 0;
        }
        return false;
    }

    /**
     * Whether this component is hidden from the user in the library: protected components, extensions,
     * Library.IO.DiodeLED and, for versions below 1.7.0.0, Library.IO.PressureInput.
     */
    public boolean isInvisibleInLibrary(String nanoVersion) {
        // Only hide VAV components for versions below 1.7.0.0
        Version currentVersion = new Version(nanoVersion);
        Version versionSupportingVav = new Version("1.7.0.0");
        // PressureInput is hidden only for device versions below 1.7.0.0.
        boolean shouldHideVAVComponents = currentVersion.compareTo(versionSupportingVav) < 0;

        boolean isProtected = Boolean.parseBoolean(getComponentFacets().gets("nano_attr_protected", null));

        return isProtected ||
                getType().is(BNanoExtension.TYPE) ||
                getNanoName().equals("Library.IO.DiodeLED") ||
                (shouldHideVAVComponents && isVAVComponent());
    }

    private boolean isVAVComponent() {
        return getNanoName().equals("Library.IO.PressureInput");
    }

  private void updateWsAnnotationFromMetaData(Context cx) {
      synchronized (instanceLock) {
          Property metaProp = getProperty(PROP_NAME_META);
          if (metaProp != null) {
              BValue rawValue = (BValue) get(metaProp);
              double value = 0.0;
              if (rawValue.getType().is(BNanoStatusNumeric.TYPE)) {
                  value = ((BNanoStatusNumeric) rawValue).getValue();
              } else
                  return;

              // Meta packs the wiresheet position into a 32-bit word: bits 24-31 are x, bits 16-23
              // are y, bits 11-15 are width. For example 0x05030800 gives x=5, y=3, width=1. A
              // zero word means no position has been stored, so the method returns without
              // touching the annotation.
              long longValue = (((long) value) & 0xFFFFFFFFL);
              if (longValue == 0) {
                  return;
              }

              int x = (int) ((longValue >>> 24) & 0xFF);
              int y = (int) ((longValue >>> 16) & 0xFF);
              int width = (int) ((longValue >>> 11) & 0x1F);

              BWsAnnotation newAnnotation = BWsAnnotation.make(x, y, width);

              Property wsAnnotationProperty = getProperty("wsAnnotation");
              if (null != wsAnnotationProperty) {
                  if (!get(wsAnnotationProperty).equals(newAnnotation))
                      set(wsAnnotationProperty, newAnnotation);
              } else if (cx != Context.decoding) {
                  add("wsAnnotation", newAnnotation, cx);
              }
          }
      }
  }

    public void updateMetaDataFromWsAnnotation(Property changedProperty, boolean notifyNaN, boolean overwriteNanValue) {
        synchronized (instanceLock) {
            Property metaProp = getProperty(PROP_NAME_META);
            if (metaProp != null) {

                BValue rawValue = (BValue) get(metaProp);
                BNanoStatusNumeric existingMetaDataValue = null;
                double existingMetaDataValueValue = 0.0;
                if (rawValue.getType().is(BNanoStatusNumeric.TYPE)) {
                    existingMetaDataValue = (BNanoStatusNumeric) rawValue;
                    existingMetaDataValueValue = ((BNanoStatusNumeric) rawValue).getValue();
                }

                BWsAnnotation wsAnnotation = (BWsAnnotation) get(changedProperty);

                // This is the reverse of updateWsAnnotationFromMetaData. x goes to bits 24-31, y
                // to bits 16-23 and width (masked to 5 bits) to bits 11-15. Bit 10 (0x400) and the
                // low 10 bits are copied over from the existing meta value, so they survive a
                // move.
                long x = (long) ((long) wsAnnotation.p << 24);
                long y = (long) ((long) wsAnnotation.q << 16);
                long width = (long) ((wsAnnotation.wixelWidth & 0x1F) << 11);
                long invisible = (long) (((long) existingMetaDataValueValue) & 0x400);
                long leastSignificant10Bits = (long) (((long) existingMetaDataValueValue) & 0x3FF);
                long newMetaDataValueInitial = x | y | width | invisible | leastSignificant10Bits;
                long newMetaDataValue = newMetaDataValueInitial & 0xFFFFFFFFL;

                // A zero result, or a value equal to the existing meta, skips the write and the
                // device notification. Setting overwriteNanValue forces the write even when the
                // value is unchanged.
                if (newMetaDataValue == 0 || ((newMetaDataValue == existingMetaDataValueValue) & !overwriteNanValue)){
                    // skip
                    return;
                }
                BNanoStatusNumeric newValue = new BNanoStatusNumeric(newMetaDataValue);
                try {
                    set(metaProp, newValue);
                } catch (Exception e) {
                  e.printStackTrace();
                }

                // When both flags are false only the local meta property is updated and the device
                // is not told.
                if (!notifyNaN && !overwriteNanValue) return;

                // update nAN
                getNe2DeviceExt().handleNanoPropertyValueChange(new BNanoPropertyChangedArg(
                        this, metaProp, (BStatusNumeric) rawValue, (BStatusValue) newValue.newCopy()));
            }
        }
    }

    /**
     * Uses the last segment of the library type name as the default property name.
     * @return String
     */
    @Override
    public String getDefaultPropertyName() {
        String defaultName = toString(null);
        // If the component still carries its library type name, the name is cut to the last dot
        // segment: "Library.IO.DiodeLED" becomes "DiodeLED". Framework.Core.LogSetting keeps its
        // full name.
        if (!getOriginNameFromLibrary().equals("Framework.Core.LogSetting") && defaultName.equals(getOriginNameFromLibrary()))  // check implemented to skip the renaming log setting
        {
            int lastIndexOfDot = defaultName.lastIndexOf('.') + 1;
        // A name ending in a dot would give an empty segment, so it is kept whole.
        if((defaultName.length()-lastIndexOfDot) > 0)
            defaultName = defaultName.substring(lastIndexOfDot);
        }

        return SlotPath.escape(defaultName);
    }

// region Slot Service methods

  /**
   * Test for a slot that's used to store an action or property
   * @param slot
   */
  public boolean isNanoSlot(Slot slot)
  {
    BFacets facets = getSlotFacets(slot);

    String nanoType = facets.gets(FACET_NAME_NANO_TYPE, "");

    // A slot counts as a nano slot only if its nano_type facet is non-empty.
    return nanoType.length() != 0;
  }

  public boolean isNanoExtensionSlot(Slot slot) {
    // An extension slot is a nano slot whose name is "e", digits, "_" and then a non-digit, such
    // as "e2_Enable".
    return isNanoSlot(slot) && slot.getName().matches("e\\d+_\\D+.*");
  }

  public boolean isProtected() {
    AttributeData attribute = getNanoAttribute(getComponentFacets(), "protected");
      return attribute != null && Boolean.parseBoolean(attribute.getAttrValue());
  }

  public boolean isProtectedSlot(Property slot) {
        if (slot == null) return false;

        BValue value = get(slot);

        if (value instanceof BNanoBaseComponent) {
            BNanoBaseComponent nanoBaseComponent = (BNanoBaseComponent) value;

            AttributeData attribute = getNanoAttribute(nanoBaseComponent.getComponentFacets(), "protected");

            return attribute != null && Boolean.parseBoolean(attribute.getAttrValue());
        }

        return false;
    }

    public Integer getNanoSlotId(Property slot)
    {
        return getNanoSlotId(getSlotFacets(slot));
    }

    public static Integer getNanoSlotId(BFacets facets)
    {
        if(facets == null) {
            return -1;
        }

        // A missing facet gives -1. Non-negative ids are property slots; negative ids mark
        // action-like slots.
        return facets.geti(FACET_NAME_NANO_ID, -1);
    }

    public Integer getNanoSlotId(String name)
    {
        Property slot = getProperty(name);
        if (slot == null)
          return -1;

        return getNanoSlotId(slot);
    }

    public static AttributeData getNanoAttribute(BFacets slotFacets, String attributeName) {
      return AttributeData.parse(slotFacets, attributeName);
    }
    
    public AttributeData getNanoAttribute(Slot slot, String attributeName) {
      BFacets facets = getSlotFacets(slot);
      return getNanoAttribute(facets, attributeName);

    }

    public AttributeData getNanoAttribute(String slotName, String attributeName) {
      Slot slot = getSlot(slotName);
      if (slot == null) return null;

      BFacets facets = getSlotFacets(slot);
      return getNanoAttribute(facets, attributeName);
    }

    public SlotMetaData getSlotMetaData(int ordinal)
    {
      Slot slot = getNanoSlot(ordinal);

      if(slot == null) return null;

      BFacets facets = getSlotFacets(slot);
      long slotMetaData = facets.getl(FACET_NAME_NANO_SLOT_META_DATA, 0);
      return new SlotMetaData(slotMetaData);
    }

  /**
   * Searches for slots (action or property) by id.
   *
   * @param ordinal - id value used by nano.
   *
   * @return the slot if found, null otherwise
   */
    public Property getNanoSlot(Integer ordinal)
    {
      // rebuild the caches in a proxy component space
      if (null != getComponentSpace() && getComponentSpace().isProxyComponentSpace()) {
        // In a proxy space the caches are rebuilt on every lookup, so slot changes arriving from
        // the station are picked up.
        initSlotAndActionCaches();
      }
      return nanoSlotsByOrdinal.get(ordinal);
    }

    /**
     * Returns the first extension whose library type name matches the given regex.
     *
     * @param extTypeRegEx
     * @return
     */
    public BNanoExtension getExtensionOfType(String extTypeRegEx) {
        BNanoExtension[] extensions = getChildren(BNanoExtension.class);

        return Arrays.stream(extensions)
                            .filter(ext -> ext.getOriginNameFromLibrary().matches(extTypeRegEx))
                            .findFirst().orElse(null);
    }

  /**
   * Use to get a certain subclass of DiscoverExtensions
   *
   * @param extTypeRegEx - matches with "library.module.type" name of the extension to be found. NULL -> match all
   * @return
   */
  public BNanoDiscoverExtension getDiscoveryExtensionOfType(String extTypeRegEx) {
    BNanoDiscoverExtension[] extensions = getChildren(BNanoDiscoverExtension.class);

    // A null or empty pattern matches every extension.
    final String finalExtTypeRegEx = (extTypeRegEx == null || extTypeRegEx.isEmpty()) ? ".*" : extTypeRegEx;

    return Arrays.stream(extensions)
      .filter(ext -> ext.getOriginNameFromLibrary().matches(finalExtTypeRegEx))
      .findFirst().orElse(null);
  }

  /**
   * Goes through the extensions matching the type regex and
   * returns the host name of the first extension that has the given slot
   * @param slotName property name of the slot on the extension
   * @return null if no matching extension has the slot
   */
  public String getHostNameForExtensionSlot(String extTypeRegEx, String slotName) {
    BNanoExtension[] extensions = getChildren(BNanoExtension.class);

    final String finalExtTypeRegEx = (extTypeRegEx == null || extTypeRegEx.isEmpty()) ? ".*" : extTypeRegEx;
    BNanoExtension firstMatchingExtension = Arrays.stream(extensions)
                             .filter(ext -> ext.getOriginNameFromLibrary().matches(finalExtTypeRegEx)
                                            && ext.getProperty(slotName) != null)
                             .findFirst().orElse(null);
    return firstMatchingExtension != null ? firstMatchingExtension.getHostNameForExtensionSlot(slotName) : null;
  }

    public Property getNanoExtensionProperty(int extensionId) {
        return Arrays.stream(getPropertiesArray())
                .filter(p -> p.getType().is(BNanoExtension.TYPE)
                                     && ((BNanoExtension) get(p)).getExtensionId() == extensionId)
                .findFirst().orElse(null);
    }

    public boolean hasDiscoverExtension() {
      BNanoDiscoverExtension[] extensions = getChildren(BNanoDiscoverExtension.class);
      return extensions.length > 0;
    }

  protected LinkCheck doCheckLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx) {

    Type sourceType = source.getType();
    if (!sourceType.is(TYPE)) {
      Type targetType = getType();
      Object [] args = new Object [] { sourceType, targetType };
      Lexicon lex = Lexicon.make(getType().getModule(), cx.getLanguage());
      // Only nano-to-nano links are valid. Any link touching an action or topic is rejected.
      return LinkCheck.makeInvalid( lex.getText("linkcheck.niagaraToNanoMismatch", args) );
    } else
    if( sourceSlot.isAction() || targetSlot.isAction() || sourceSlot.isTopic() || targetSlot.isTopic()) {
      return LinkCheck.makeInvalid(LEX.getText("linkcheck.slotTypeMismatch"));
    } else {
      return LinkCheck.makeValid();
    }
  }

  @Override
  public void knobAdded(Knob knob, Context cx)
  {
    Type type = knob.getTargetComponent().getType();
    // A link is kept only if both ends belong to the same device extension. Otherwise the link is
    // deleted after a short delay, which gives the knob time to be fully added first.
    if(type.is(BNanoBaseComponent.TYPE)
      && (((BNanoBaseComponent)knob.getTargetComponent()).getNe2DeviceExt() == ((BNanoBaseComponent)knob.getSourceComponent()).getNe2DeviceExt())) {
      super.knobAdded(knob, cx);
    } else
    {
      // show error info
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.invalidLinkNanoNiagara);
      // The argument to raise is true when the current thread is not a ContextThread.
      notification.raise(!(Thread.currentThread() instanceof ContextThread));

      // delete this invalid link
      BLink link = knob.getLink();

      Clock.schedule(this, BRelTime.make(200), deleteLinkInTarget, link);
    }
  }

    public void doDeleteLinkInTarget(BLink link) {
      if (link == null) return;

      BComponent targetComponent = link.getTargetComponent();
      Property linkProperty = link.getPropertyInParent();
      if (targetComponent != null && linkProperty != null) {
        targetComponent.remove(linkProperty);
      }
    }

  @Override
  public void started() throws Exception {
    super.started();

    // fixup runs before the caches are built, because it may rename the component and change its
    // slots.
    fixup(false);
    initSlotAndActionCaches();

    setIcon(getNanoIcon());

    // Apply the device's current display mode
    selectDisplayMode(getNe2DeviceExt().getCurrentDisplayMode());
  }

    @Override
    public BFacets getSlotFacets(Slot slot) {
        if(null != getComponentSpace() && getComponentSpace().isProxyComponentSpace() && !slot.isAction()) {
            // fallback, make sure we have subscription - but only when slot facets are queried (not before)
            requestNanoSubscription();
        }

        BFacets facets = super.getSlotFacets(slot);

        // mirror facet values from other slots into new facet
        facets = replaceFacetValueByReference(facets, "truetext", "trueText");
        facets = replaceFacetValueByReference(facets, "falsetext", "falseText");

        return facets;
    }

    /**
     * Returns the last segment of the library type name.
     *
     * @param cx
     * @return
     */
    public String getTypeDisplayName(Context cx) {
        String nanoType = getOriginNameFromLibrary();
        // Character 46 is '.'. A name that has no dot, or ends in a dot, is returned whole.
        int lastDotPos = nanoType.lastIndexOf(46);

        return lastDotPos > -1 && lastDotPos < nanoType.length() - 1 ? nanoType.substring(lastDotPos + 1) : nanoType;
    }

    /**
     * Adds an extension of the given type on the device and mirrors it on this component.
     *
     * @param extensionTypeName
     */
    public void doAddExtension(BDynamicEnum extensionTypeName, Context cx) {
        BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt();

        // Suspend polling while the extension is created
        BBoolean wasPollingEnabled = BBoolean.make(nE2DeviceExt.getPollScheduler().getPollEnabled());
        // Polling is paused during the request. The earlier state is restored 250 ms later, even
        // if the request fails.
        nE2DeviceExt.doEnablePolling(BBoolean.FALSE);
        try {
            BNanoBaseComponent extensionParent = this;

            BNanoExtension extensionToAdd = (BNanoExtension) nE2DeviceExt
                                                          .getLibraries()
                                                          .getComponentByTypeName(BString.make(SlotPath.unescape(extensionTypeName.getTag())));

            BNanoAddExtensionArg extensionArg = new BNanoAddExtensionArg(extensionParent, extensionToAdd, cx);
            AddExtensionRequest request = AddExtensionRequest.make(nE2DeviceExt, extensionArg);

            LOGGER.fine(request.getLocalizedMessage());

            AddExtensionResponse response = (AddExtensionResponse) request.postRequest(nE2DeviceExt.getRemoteDevice());
            String message = response.getLocalizedMessage();
            LOGGER.fine(message);
            switch (response.getResponseCode()) {
                case OK -> {
                    ObjectData objectData = response.getResponseData();
                    objectData.updateNiagaraComponent(nE2DeviceExt, extensionParent, true);
                }
                case ERROR, INVALID_RESPONSE, NO_RESPONSE, NOT_CONNECTED -> {
                    String title = LEX.get("ADD_EXTENSION_ERROR_TITLE", "Extension Creation Error");
                    BMessageNotification errorNotification = BMessageNotification.make(BMessageTypeEnum.error, title, message);
                    errorNotification.raise(extensionArg.getCallContext());
                }
            }
        } finally {
            // This runs on every outcome, so the action flags reflect the extensions actually
            // present.
            setExtensionActionsVisibility();
            Clock.schedule(nE2DeviceExt, BRelTime.make(250), BNe2DeviceExt.enablePolling, wasPollingEnabled);
        }
    }

    public void doRemoveExtension(BDynamicEnum extensionName, Context cx) {
        BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt();

        // Suspend polling while the extension is removed
        BBoolean wasPollingEnabled = BBoolean.make(nE2DeviceExt.getPollScheduler().getPollEnabled());
        BNanoBaseComponent extensionHost = this;
        nE2DeviceExt.enablePolling(BBoolean.FALSE);
        try {
            BNanoExtension extension = (BNanoExtension) (get(extensionName.getTag()));

            BNanoDeleteExtensionArg extensionArg = new BNanoDeleteExtensionArg(extensionHost, extension.getExtensionId(), cx);
            DeleteExtensionRequest request = DeleteExtensionRequest.make(nE2DeviceExt, extensionArg);

            LOGGER.fine(request.getLocalizedMessage());

            DeleteExtensionResponse response = (DeleteExtensionResponse) request.postRequest(nE2DeviceExt.getRemoteDevice());
            String message = response.getLocalizedMessage();
            LOGGER.fine(message);
            switch (response.getResponseCode()) {
                case OK: {
                    ObjectData objectData = response.getResponseData();

                    objectData.removeExtensionSlots(extensionHost, extension, cx);
                    // The decoding context keeps checkRemove and removed() from sending a second
                    // deletion request.
                    extensionHost.remove(extension.getPropertyInParent(), Context.decoding);
                    break;
                }
                case INVALID_RESPONSE:
                case NO_RESPONSE:
                case NOT_CONNECTED:
                    throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
            }
        } finally {
            setExtensionActionsVisibility();

            Clock.schedule(nE2DeviceExt, BRelTime.make(250), BNe2DeviceExt.enablePolling, wasPollingEnabled);
        }
    }

    private BFacets replaceFacetValueByReference(BFacets facets, String subFacetName, String targetFacetName) {

        String propertyRefValue = facets.gets(FACET_NAME_PREFIX_NANO_ATTR + subFacetName, null);

        if (propertyRefValue == null || !propertyRefValue.startsWith("@"))
            return facets;

        String propRef = propertyRefValue.replaceFirst("@", "");

        Property resolvedProp = getProperty(propRef);

        // Only string status slots can be referenced
        if (resolvedProp == null || !resolvedProp.getType().is(BStatusString.TYPE)) return facets;

        if (!Sys.isStation()) lease();

        String value = ((BStatusString) get(resolvedProp).as(BStatusString.class)).getValue();

        // An empty referenced string removes the target facet instead of setting it to empty.
        BFacets result = !value.isEmpty() ? BFacets.make(facets, targetFacetName, BString.make(value)) : BFacets.makeRemove(facets, targetFacetName);

        return result;
    }

    /**
     * Whether this component is the source of any link.
     *
     * @return
     */
    public boolean isLinkSource() {
        return getKnobs().length > 0;
    }

    public int getMaxNanoSlotId() {
        // Returns -1 when no id-bearing slot is cached.
        return nanoSlotsByOrdinal.entrySet().stream().max(Comparator.comparingInt(Map.Entry::getKey)).map(Map.Entry::getKey).orElse(-1);
    }

// endregion Slot Service methods

  public BNanoBaseComponent getOriginFromLibrary() {
    if(getNe2DeviceExt() == null) return null;

    return getIsLibraryComponent() ? this : (BNanoBaseComponent) getNe2DeviceExt().getLibraries().getLibraryComponentsCache().get(getOriginNameFromLibrary());
  }

  /**
   * Derive the local flags from the library flags
   *
   * @return flags
   */
  public int getOriginFlags(Slot slot) {
    int flags = getFlags(slot);

    // An unmounted component keeps its own flags.
    if (!isMounted()) return flags;

    Property targetProp = slot.asProperty();
    String targetSlotName = getOriginNameFromProperty(targetProp);

    if (!isNanoExtensionSlot(slot)) {
      BNanoBaseComponent libraryComponent = getOriginFromLibrary();
      Property librarySlot = libraryComponent.getProperty(targetSlotName);
      flags = libraryComponent.getFlags(librarySlot);
    } else {
      int extensionId = getIdFromExtensionProperty(targetProp);
      Property extProp = getNanoExtensionProperty(extensionId);
      BNanoExtension extension = (BNanoExtension) get(extProp);
      Property extensionSlot = extension.getProperty(targetSlotName);
      flags = extension.getFlags(extensionSlot);
    }

    return flags;
  }

  public void doRequestNanoSubscription() {
    BNe2DeviceExt programExt = getNe2DeviceExt();

    // Only if this class is actually connected to proxy extension that is currently connected to device
    if (programExt == null || !programExt.doIsConnected().getBoolean() || getGlobalIndex() == -1)
      return;

    if (Sys.isStationStarted() && Sys.isStation() && programExt.isSubscriptionEnabled() && !programExt.getApplicationIsLoading() && !getIsLibraryComponent() && !(getType().is(BNanoExtension.TYPE))) {
      // Requests are limited to one per second (MIN_RESUBSCRIPTION_INTERVAL) per component.
      if (BAbsTime.now().isAfter(lastSubscription.add(MIN_RESUBSCRIPTION_INTERVAL))) {
        lastSubscription = BAbsTime.now();
        getNe2DeviceExt().requestNanoSubscription(this);
      }
    }
  }

  private void dumpSubscribers()
  {
    Subscriber[] subscribers = getSubscribers();

    for (Subscriber subscriber : subscribers) {
      System.out.println(String.format("[%s]: SUBSCRIBER FOR '%s': Canonical Class: %s", formatTime(BAbsTime.now()), getNavOrd(), subscriber.getClass().getCanonicalName()));
    }
  }

    public <T extends BNanoBaseComponent> T[] getDescendants(Class<T> type, boolean selfInclusive, boolean allowExtensions)
    {
      ArrayList<T> descendants = new ArrayList<>();
      if (selfInclusive) {
        if (!type.isAssignableFrom(getClass())) {
          // Including self requires this component's class to fit the array type. Otherwise a
          // ClassCastException is thrown.
          throw new ClassCastException("Cannot add this["+getClass()+"] to Array of type ["+type+"]");
        }
        descendants.add((T) this);
      }

      T[] children = (T[]) getChildren(type);

      for (T child: children) {
        // Exclude Extensions from search tree
        if (!allowExtensions && child.getType().is(BNanoExtension.TYPE))
          continue;

        //noinspection unchecked
        T[] grandChildren = child.getDescendants(type, true, allowExtensions);
        if (grandChildren.length > 0)
          Collections.addAll(descendants, grandChildren );
      }

      @SuppressWarnings("unchecked")
      T[] retVal = descendants.toArray( (T[]) Array.newInstance(type, descendants.size()));
      return retVal;
    }

    public void fixup(boolean informNanoAboutNanoPropertyChanges) {
        // This runs only for components that are not yet on the device (global index -1) and sit
        // under a nano parent. They take the parent's index, their slot name as the nano name, the
        // library status, and meta derived from the annotation. Failures are ignored.
        if (!getIsLibraryComponent() && getGlobalIndex() == -1 && isMounted() && getParent() instanceof BNanoBaseComponent) {
            try {
                BNanoBaseComponent parent = (BNanoBaseComponent)getParent().as(BNanoBaseComponent.class);
                setParentGlobalIndex(parent.getGlobalIndex());

                setNanoName(SlotPath.unescape(getPropertyInParent().getName()));

                BNanoBaseComponent libComponent = getOriginFromLibrary();
                BValue value = libComponent.get("status");
                if(value != null) {
                    set("status", value.newCopy());
                }

                Property wsAnnotationProperty = getProperty("wsAnnotation");
                if (null != wsAnnotationProperty) {
                    // Derive the meta data from the WS annotation property
                    updateMetaDataFromWsAnnotation(wsAnnotationProperty, informNanoAboutNanoPropertyChanges, false);
                }
            } catch (Exception e) {
            }
        }
        setExtensionActionsVisibility();
    }

  /**
   * Sets the visibility of the Add and Remove Extension actions based on the availability of extensions.
   * <p>It checks the list of extensions that the current component can add or remove and updates the visibility accordingly.</p>
   *
   * <ul>
   *   <li>If there are no extensions available to add, hides the Add Extension actions.</li>
   *   <li>If there are no extensions available to remove, hides the Remove Extension actions.</li>
   *   <li>If extensions are available, shows the respective actions.</li>
   * </ul>
   *
   */
  private void setExtensionActionsVisibility() {
        // Library components and extensions never show the add and remove extension actions.
        if (getIsLibraryComponent() || this instanceof BNanoExtension)
            return;

        if (getNe2DeviceExt().getLibraries().getLibraryComponentsCache().getValidExtensions(this).length > 0) {
            Flags.remove(this, addExtension, null, Flags.HIDDEN); // Show
        } else {
            Flags.add(this, addExtension, null, Flags.HIDDEN); // Hide
        }

        if (getRemovableExtensions().length > 0) {
            Flags.remove(this, removeExtension, null, Flags.HIDDEN); // Show
        } else {
            Flags.add(this, removeExtension, null, Flags.HIDDEN); // Hide
        }
    }

    private BNanoExtension[] getRemovableExtensions() {
        return Arrays.stream(getChildren(BNanoExtension.class)).filter(e -> !e.getIsManaged()).toArray(BNanoExtension[]::new);
    }

  // NanoNet Methods

  public void removeLink(BNanoLinkInfoArg link) {
    removeLink(link.getTargetSlotId());
  }

  public void removeLink(int targetSlotId) {
    Property targetSlot = getNanoSlot(targetSlotId);
    BLink[] linksToDelete = getLinks(targetSlot);
    for (BLink l : linksToDelete) {
      // Removal uses the decoding context so checkRemove does not send the deletion back to the
      // device.
      remove(l.getPropertyInParent(), Context.decoding);
    }
  }

  public boolean replaceNanoSlotId(Property slot, int value) {

    int currentSlotId = getNanoSlotId(slot);

    // Only slots that already have an id (greater than -1) are renumbered. The facet and the cache
    // are updated together.
    if (currentSlotId > -1) {
      BFacets facets = getSlotFacets(slot);
      setFacets(slot, BFacets.make(facets, FACET_NAME_NANO_ID, BInteger.make(value)));

      // Update cache
      nanoSlotsByOrdinal.remove(currentSlotId);
      nanoSlotsByOrdinal.put(value, slot);

      return true;
    }
    return false;
  }
  
  public static String getOriginNameFromProperty(Property extensionProperty) {
    // This strips only the first "e<digits>_" prefix, so "e2_Enable" becomes "Enable". A name
    // without the prefix is returned unchanged.
    return extensionProperty.getName().replaceFirst("e\\d+_", "");
  }

   public static int getIdFromExtensionProperty(Property extensionProperty) {
    int extensionId = -1;
    try {
      // This yields the digits between "e" and "_". For a name that does not match, the replace
      // leaves the name intact, parsing fails and the method returns -1.
      extensionId = Integer.parseInt(extensionProperty.getName().replaceAll("(e)(\\d+)(_.*)", "$2"));
    } catch (NumberFormatException ignored) {
    }

    return extensionId;
  }

  public void doNotifyNanoForPropertyChange(BNanoPropertyChangedArg changedPropertyInfo) {
    getNe2DeviceExt().handleNanoPropertyValueChange(changedPropertyInfo);
  }

    public BIcon getNanoIcon() {
        BIcon icon = DEFAULT_ICON;

        String iconFileName = getComponentFacets().gets(FACET_NAME_PREFIX_NANO_ATTR + "icon", DEFAULT_ICON_NAME);

        try {
            // Backslashes in the facet become slashes. An icon that cannot be resolved falls back
            // to the default icon.
            if (!iconFileName.equals(DEFAULT_ICON_NAME)) {
                iconFileName = iconFileName.replace('\\', '/');

                BOrd iconOrd = BOrd.make(ICONS_X16_MODULE_ORD.toString() + '/' + iconFileName);
                iconOrd.get(); // Test validity
                icon = BIcon.make(iconOrd);
            }
        } catch (Exception e) {
            LOGGER.info("[BNanoBaseComponent.getNanoIcon()]: Failed to retrieve icon for " + getSlotPath() + "\nAssigning default icon");
        }

        return icon;
    }

    @NiagaraRpc(permissions = "unrestricted", transports={@Transport(type = TransportType.fox)})
    public Boolean addTriggerProperty(String triggerProperty, String dependentProperty, Context context) {
        BComponentSpace space = getComponentSpace();
        // In a proxy space the call is forwarded to the station over Fox RPC. Any failure there
        // returns false.
        if (space != null && space.isProxyComponentSpace()) {
            // Handle proxy wiresheet connection
            try {
                return (Boolean) FoxRpcUtil.doRpc(this, "addTriggerProperty",
                        new Object[]{triggerProperty, dependentProperty}).get();
            } catch (Exception e) {
                // swallow
                return false;
            }
        } else {
            // handle actual server wiresheet connection
            Property trigProp = getProperty(triggerProperty);
            Property depProp = getProperty(dependentProperty);
            if (trigProp != null && depProp != null) {
                // add to the map
                synchronized (propertyCache) {
                    if (!propertyCache.containsKey(trigProp)) {
                        // add new one if not exists
                        ArrayList<Property> list = new ArrayList<Property>();
                        list.add(depProp);
                        propertyCache.put(trigProp, list);
                    } else {
                        // otherwise add property to existing array
                        ArrayList<Property> list = propertyCache.get(trigProp);
                        if (!list.contains(depProp))
                            list.add(depProp);
                    }
                }
                return true;
            }
        }
        return false;
    }

    public Property[] getDependentProperties(Property trigger)
    {
        ArrayList<Property> list = propertyCache.get(trigger);
        return list != null ? list.toArray(new Property[0]) : new Property[0];
    }

    @Override
    public boolean isChildLegal(BComponent child) {

        String originName = getOriginNameFromLibrary();

        final boolean isLegal = child instanceof BNanoBaseComponent
                || originName.startsWith("Library.Schedules.") && originName.endsWith("Schedule") && child instanceof BNanoSchedule
                || originName.equals("Library.Schedules.Calendar") && child instanceof BNanoCalendar;

        return isLegal;
    }

    public boolean extensionExists(int extensionId) {
        // -1 is the "no extension" id, so it never matches.
        if (extensionId == -1) return false;

        return Arrays.stream(getChildren(BNanoExtension.class)).anyMatch((BNanoExtension b) -> extensionId == b.getExtensionId());
    }

  public boolean isReorderSupported() {
    try {
      BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();

      if (!ne2DeviceExt.isSubscribed()) {
        lease();
      }

      BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();

      if (!softwareManager.isSubscribed())
        softwareManager.lease(1);

      // If the version is less-than-and-equal to 1.7.0.0 -> we do not want to enable the reorder action
      if (softwareManager.versionGreaterThan(REORDER_MIN_VERSION_SUPPORTED)) {
        BObject parent = getParent();
        // This walks up through the nano parents to the application container. Below it, reorder
        // is allowed only for applications, folders and equipment. If no container is found,
        // reorder is refused.
        while (null != parent && parent instanceof BNanoBase) {
          if (parent instanceof BNanoApplicationContainer) {
            if (!(this instanceof BNanoApplication || this instanceof BNanoFolder || this instanceof BNanoEquipment)) {
              return false;
            }
            return true;
          }
          parent = ((BNanoBase)parent).getParent();
        }
      }
    } catch (Exception e) {
      return false;
    }
    return false;
  }

  public boolean isMoveSupported() {
    try {
      BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();

      if (!ne2DeviceExt.isSubscribed()) {
        lease();
      }

      BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();

      if (!softwareManager.isSubscribed())
        softwareManager.lease(1);

      // If the version is less-than-and-equal to 1.7.0.0 -> we do not want to enable the move to action
      if (softwareManager.versionGreaterThan(MOVE_MIN_VERSION_SUPPORTED)) {
        BObject parent = getParent();
        // Below the application container, every component except an application may be moved.
        while (null != parent && parent instanceof BNanoBase) {
          if (parent instanceof BNanoApplicationContainer) {
            if (this instanceof BNanoApplication) {
              return false;
            }
            return true;
          }
          parent = ((BNanoBase)parent).getParent();
        }
      }
    } catch (Exception e) {
      return false;
    }
    return false;
  }
}
