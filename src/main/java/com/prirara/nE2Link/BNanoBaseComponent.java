/*
 * Base class for the station-side mirror of one nano device component. It holds the device
 * identity (library and type ids, global and parent global index, persistent id, library origin
 * name) and keeps two caches of nano slots: one keyed by the nano_slotId facet, one keyed by
 * origin name. Niagara lifecycle callbacks (added, checkRemove, removed, checkRename,
 * checkReorder, changed, knobAdded) and the hidden actions are turned into requests on the device
 * extension from getNe2DeviceExt(). The 32-bit "meta" numeric is unpacked into the wsAnnotation
 * and ne2AutoTagging slots and packed back under instanceLock. In a proxy component space, the RPC
 * methods forward to the station through FoxRpcUtil, and the slot caches are rebuilt on each
 * lookup.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BDisplayModeEnum;
import com.prirara.nE2Link.actions.BNanoAddExtensionArg;
import com.prirara.nE2Link.actions.BNanoComponentListArg;
import com.prirara.nE2Link.actions.BNanoDeleteExtensionArg;
import com.prirara.nE2Link.actions.BNanoLinkInfoArg;
import com.prirara.nE2Link.actions.BNanoPropertiesReorderArg;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.interfaces.BINanoManagerViewComponent;
import com.prirara.nE2Link.jobs.genericView.BGenericViewDataJob;
import com.prirara.nE2Link.jobs.genericView.BGenericViewDataParam;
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
import com.prirara.nE2Link.tagging.nanoTags.BNanoTag;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.prirara.nE2Link.utils.genericView.GenericViewHelper;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;
import com.tridium.fox.util.FoxRpcUtil;
import com.tridium.sys.tag.ComponentTags;
import com.tridium.util.ContextThread;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.Facet;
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
import javax.baja.sys.IPropertyValidator;
import javax.baja.sys.Knob;
import javax.baja.sys.LinkCheck;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.Validatable;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;
import javax.baja.util.BNameMap;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.Lexicon;
import javax.baja.util.Version;

/**
 * Implementation of common NanoDevice component functionality.
 */
@NiagaraType

@NiagaraProperties
({
  // READONLY and HIDDEN keep the icon off the property sheet; started() overwrites DEFAULT_ICON
  // with the icon resolved by getNanoIcon().
  @NiagaraProperty(
    name = "icon",
    type = "BIcon",
    defaultValue = "DEFAULT_ICON",
    flags = Flags.READONLY | Flags.HIDDEN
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
    flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
  ),
  @NiagaraProperty(
    name = "parentGlobalIndex",
    type = "int",
    defaultValue = "-1",
    flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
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
    flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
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
    flags = Flags.READONLY | Flags.HIDDEN
  ),
  @NiagaraProperty(
    name = "persistentId",
    type = "BUInt64",
    defaultValue = "BUInt64.ZERO",
    flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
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
  ),
  @NiagaraProperty(
    name = "ne2AutoTagging",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.HIDDEN,
    facets =
    {
      @Facet(name = "BFacets.TRUE_TEXT",  value = "\"%lexicon(nE2Link:ne2AutoTagging.trueText)%\""),
      @Facet(name = "BFacets.FALSE_TEXT", value = "\"%lexicon(nE2Link:ne2AutoTagging.falseText)%\"")
    }
  )
})

@NiagaraActions(
  {
    // Every action here is HIDDEN; only requestNanoSubscription, deleteLinkInTarget,
    // notifyNanoForPropertyChange, addExtension and selectDisplayMode also carry ASYNC.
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
  ),
  @NiagaraAction(
    name = "submitGenericViewDataJob",
    parameterType = "BGenericViewDataParam",
    defaultValue = "new BGenericViewDataParam()",
    returnType= "BOrd",
    flags = Flags.HIDDEN
  ),
  @NiagaraAction(
      name = "saveNanoTags",
      parameterType = "BComponent",
      defaultValue = "new BComponent()",
      flags = Flags.HIDDEN
  ),
  @NiagaraAction(
          name = "deleteNanoTags",
          parameterType = "BComponent",
          defaultValue = "new BComponent()",
          flags = Flags.HIDDEN
  )
})

public abstract class BNanoBaseComponent extends BNanoBaseNamed implements BINanoManagerViewComponent
{

  //////////////////////////////////////////////////////////////////////////////////////////
  // Constants
  //////////////////////////////////////////////////////////////////////////////////////////
    protected static final BOrd ICONS_X16_MODULE_ORD = BOrd.make(String.format("module://nE2Link/rc/icons/x16"));
	// File name also used by getNanoIcon as the fallback when the component facets carry no
	// nano_attr_icon entry.
	protected static final String DEFAULT_ICON_NAME = "defaultIcon.svg";
	protected static final BOrd DEFAULT_ICON_ORD = BOrd.make(ICONS_X16_MODULE_ORD.toString() + '/' + DEFAULT_ICON_NAME);
	protected static final BIcon DEFAULT_ICON = BIcon.make(DEFAULT_ICON_ORD);
	
	// Version threshold kept as a Version object so it can be compared with compareTo like the
	// other version checks in this class.
	protected static final Version MIN_VERSION_FOR_AUTO_TAGGING = new Version("1.9.0.9815");
	
    // Library origin names, in the dotted "Library.Core.X" form that originNameFromLibrary holds.
    protected static final Set<String> AUTO_TAGGING_WHITE_LIST = new HashSet<>(Arrays.asList(
    		"Library.Core.AnalogDataPoint",
			"Library.Core.BinaryDataPoint",
			"Library.Core.MultistateDataPoint",
			"Library.Core.Equipment"
	));
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property "icon"
  //////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the <code>icon</code> property.
	 * {@see #getIcon}
	 * {@see #setIcon}
	 */
	public static final Property icon = newProperty(Flags.READONLY | Flags.HIDDEN, DEFAULT_ICON, null);
	
	/**
	 * Access the <code>icon</code> property.
	 * {@see #icon}
	 */
	public BIcon getIcon() {
	    return (BIcon)get(icon);
	}
	
	/**
	 * Set method for the <code>icon</code> property.
	 * {@see #getIcon}
	 * {@see #icon}
	 */
	public void setIcon(BIcon v) {
	  set(icon,v,null);
	}
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>marker</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>marker</code> property.
   * 
   * @see #getMarker
   * @see #setMarker
   */
  public static final Property marker = newProperty(Flags.READONLY, BMarkerEnum.DEFAULT, null);

  /** Get the {@link #marker <code>marker</code>} property. */
  public BMarkerEnum getMarker() {
    return (BMarkerEnum)get(marker);
  }

  /** Set the {@link #marker <code>marker</code>} property. */
  public void setMarker(BMarkerEnum v) {
    set(marker, v, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Property "libraryId"
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>libraryId</code> property.
   * {@see #getLibraryId}
   * {@see #setLibraryId}
   */
  public static final Property libraryId = newProperty(Flags.READONLY, -1, null);

  /**
   * Access the <code>libraryId</code> property.
   * {@see #libraryId}
   */
  public int getLibraryId() {
    return getInt(libraryId);
  }

  /**
   * Set method for the <code>libraryId</code> property.
   * {@see #getLibraryId}
   * {@see #libraryId}
   */
  public void setLibraryId(int v) {
    setInt(libraryId, v, null);
  }

  
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>typeId</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>typeId</code> property.
   *
   * @see #getTypeId
   * @see #setTypeId
   */
  public static final Property typeId = newProperty(Flags.READONLY, -1, null);

  /** Get the {@link #typeId <code>typeId</code>} property. */
  public int getTypeId() {
    return getInt(typeId);
  }

  /** Set the {@link #typeId <code>typeId</code>} property. */
  public void setTypeId(int v) {
    setInt(typeId, v, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>globalIndex</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>globalIndex</code> property.
   *
   * @see #getGlobalIndex
   * @see #setGlobalIndex
   */
  public static final Property globalIndex = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, -1, null);

  /** Get the {@link #globalIndex <code>globalIndex</code>} property. */
  public int getGlobalIndex() {
    // -1 means the component has no device index yet. fixup() treats such a component as new,
    // isNanoChildOf/isNanoParentOf return false, doRequestNanoSubscription does nothing, and
    // checkRemove sends no device deletion. DEFAULT_ON_CLONE resets a copy back to -1.
    return getInt(globalIndex);
  }

  /** Set the {@link #globalIndex <code>globalIndex</code>} property. */
  public void setGlobalIndex(int v) {
    setInt(globalIndex, v, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>parentGlobalIndex</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>parentGlobalIndex</code> property.
   *
   * @see #getParentGlobalIndex
   * @see #setParentGlobalIndex
   */
  public static final Property parentGlobalIndex = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, -1, null);

  /** Get the {@link #parentGlobalIndex <code>parentGlobalIndex</code>} property. */
  public int getParentGlobalIndex() {
    // Compared against a parent's globalIndex in isNanoChildOf and isNanoParentOf. fixup() fills
    // it from the Niagara parent for components that have no index yet.
    return getInt(parentGlobalIndex);
  }

  /** Set the {@link #parentGlobalIndex <code>parentGlobalIndex</code>} property. */
  public void setParentGlobalIndex(int v) {
    setInt(parentGlobalIndex, v, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>originNameFromLibrary</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>originNameFromLibrary</code> property.
   *
   * @see #getOriginNameFromLibrary
   * @see #setOriginNameFromLibrary
   */
  public static final Property originNameFromLibrary = newProperty(Flags.READONLY, "", null);

  /** Get the {@link #originNameFromLibrary <code>originNameFromLibrary</code>} property. */
  public String getOriginNameFromLibrary() {
    // Key into the libraries' component cache (getOriginFromLibrary) and into GenericViewHelper.
    // Its last dotted segment becomes the type display name.
    return getString(originNameFromLibrary);
  }

  /** Set the {@link #originNameFromLibrary <code>originNameFromLibrary</code>}  property. */
  public void setOriginNameFromLibrary(String v) {
    setString(originNameFromLibrary, v, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>AssemblyInfo</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>AssemblyInfo</code> property.
   *
   * @see #getAssemblyInfo
   * @see #setAssemblyInfo
   */
  public static final Property AssemblyInfo = newProperty(Flags.READONLY, "", null);

  /** Get the {@link #AssemblyInfo <code>AssemblyInfo</code>} property. */
  public String getAssemblyInfo() {
    return getString(AssemblyInfo);
  }

  /** Set the {@link #AssemblyInfo <code>AssemblyInfo</code>} property. */
  public void setAssemblyInfo(String v) {
    setString(AssemblyInfo, v, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>baseName</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>baseName</code> property.
   *
   * @see #getBaseName
   * @see #setBaseName
   */
  public static final Property baseName = newProperty(Flags.READONLY, "", null);

  /** Get the {@link #baseName <code>baseName</code>} property. */
  public String getBaseName() {
    return getString(baseName);
  }

  /** Set the {@link #baseName <code>baseName</code>} property. */
  public void setBaseName(String v) {
    setString(baseName, v, null);
  }
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>interfaces</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>interfaces</code> property.
   *
   * @see #getInterfaces
   * @see #setInterfaces
   */
  public static final Property interfaces = newProperty(Flags.READONLY, "", null);

  /** Get the {@link #interfaces <code>interfaces</code>} property. */
  public String getInterfaces() {
    return getString(interfaces);
  }

  /** Set the {@link #interfaces <code>interfaces</code>} property. */
  public void setInterfaces(String v) {
    setString(interfaces, v, null);
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>isLibraryComponent</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>isLibraryComponent</code> property.
   *
   * @see #getIsLibraryComponent
   * @see #setIsLibraryComponent
   */
  public static final Property isLibraryComponent = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, false, null);

  /** Get the {@link #isLibraryComponent <code>isLibraryComponent</code>} property. */
  public boolean getIsLibraryComponent() {
    // Library components are never reported to the device when added or removed. They are
    // read-only and are their own origin in getOriginFromLibrary.
    return getBoolean(isLibraryComponent);
  }

  /** Set the {@link #isLibraryComponent <code>isLibraryComponent</code>} property. */
  public void setIsLibraryComponent(boolean v) {
    setBoolean(isLibraryComponent, v, null);
  }
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property "initComplete"
  //////////////////////////////////////////////////////////////////////////////////////////
  public static final Property initComplete = newProperty(Flags.READONLY, false, null);
  public boolean getInitComplete() { return getBoolean(initComplete); }
  public void setInitComplete(boolean v) { setBoolean(initComplete, v, null); }
  
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property "forceOutputFormatterInit"
  //////////////////////////////////////////////////////////////////////////////////////////
  public static final Property forceOutputFormatterInit = newProperty(Flags.READONLY | Flags.HIDDEN, false, null);
  public boolean getForceOutputFormatterInit() { return getBoolean(forceOutputFormatterInit); }
  public void setForceOutputFormatterInit(boolean v) { setBoolean(forceOutputFormatterInit, v, null); }
  
    //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>persistentId</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>persistentId</code> property.
   *
   * @see #getPersistentId
   * @see #setPersistentId
   */
  public static final Property persistentId = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, BUInt64.ZERO, null);

  /** Get the {@link #persistentId <code>persistentId</code>} property. */
  public BUInt64 getPersistentId() {
    // Identifies this component in every BSetOfNanoTags built by the tag save and delete paths and
    // by the multi-property validator.
    return (BUInt64)get(persistentId);
  }
  
  /**
   * Generated set method for the <code>persistentId</code> property.
   *
   * @see #getPersistentId
   * @see #persistentId
   */
  public void setPersistentId(BUInt64 v) {
    set(persistentId, v, null);
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>componentFacets</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>componentFacets</code> property.
   *
   * @see #getComponentFacets
   * @see #setComponentFacets
   */
  public static final Property componentFacets = newProperty(Flags.READONLY, BFacets.NULL, null);

  /** Get the {@link #componentFacets <code>componentFacets</code>} property. */
  public BFacets getComponentFacets() {
    // Holds the component-level nano attributes; the nano_attr_protected and nano_attr_icon
    // entries are read from here.
    return (BFacets)get(componentFacets);
  }
  
  /**
   * Generated set method for the <code>componentFacets</code> property.
   *
   * @see #getComponentFacets
   * @see #componentFacets
   */
  public void setComponentFacets(BFacets v) {
    set(componentFacets, v, null);
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>currentDisplayMode</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>currentDisplayMode</code> property.
   *
   * @see #getCurrentDisplayMode
   * @see #setCurrentDisplayMode
   */
  public static final Property currentDisplayMode = newProperty(Flags.HIDDEN, BDisplayModeEnum.DEFAULT, null);

  /** Get the {@link #currentDisplayMode <code>currentDisplayMode</code>} property. */
  public BDisplayModeEnum getCurrentDisplayMode() {
    // Written last by doSelectDisplayMode, after the flag changes are committed.
    // getActionParameterDefault toggles from it.
    return (BDisplayModeEnum)get(currentDisplayMode);
  }
  
  /**
   * Generated set method for the <code>currentDisplayMode</code> property.
   *
   * @see #getCurrentDisplayMode
   * @see #currentDisplayMode
   */
  public void setCurrentDisplayMode(BDisplayModeEnum v) {
    set(currentDisplayMode, v, null);
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////
  // Property <code>ne2AutoTagging</code>
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>ne2AutoTagging</code> property.
   *
   * @see #getNe2AutoTagging
   * @see #setNe2AutoTagging
   */
  public static final Property ne2AutoTagging = newProperty(Flags.HIDDEN, false, BFacets.make( BFacets.make("trueText", "%lexicon(nE2Link:ne2AutoTagging.trueText)%"), BFacets.make("falseText", "%lexicon(nE2Link:ne2AutoTagging.falseText)%"))) ;

  /** Get the {@link #ne2AutoTagging <code>ne2AutoTagging</code>} property. */
  public boolean getNe2AutoTagging() {
    // Mirrors bit 0x200 of the meta value. changed() writes it back into meta, and doSaveNanoTags
    // skips auto tags while it is false.
    return getBoolean(ne2AutoTagging);
  }

  /** Set the {@link #ne2AutoTagging <code>ne2AutoTagging</code>} property. */
  public void setNe2AutoTagging(boolean v) {
    setBoolean(ne2AutoTagging, v, null);
  }
  //////////////////////////////////////////////////////////////////////////////////////////
  // Actions
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>requestNanoSubscription</code> action.
   *
   * @see #requestNanoSubscription()
   */
  public static final Action requestNanoSubscription = newAction(Flags.HIDDEN | Flags.ASYNC, null);
  
  /** Invoke the <code>requestNanoSubscription</code> action. */
  public void requestNanoSubscription() { invoke(requestNanoSubscription, null, null); }
  
  //////////////////////////////////////////////////////////////////////////////////////////
  // Action "deleteLinkInTarget"
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>deleteLinkInTarget</code> action.
   *
   * @see #deleteLinkInTarget(BLink parameter)
   */
  public static final Action deleteLinkInTarget = newAction(Flags.HIDDEN | Flags.ASYNC, new BLink(), null);

  /**
   * Invoke the <code>deleteLinkInTarget</code> action.
   *
   * @see #deleteLinkInTarget
   */
  public void deleteLinkInTarget(BLink parameter) {
    // knobAdded schedules this 200 ms after an illegal link appears, so the link is removed from
    // its target component.
    invoke(deleteLinkInTarget, parameter, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Action "notifyNanoForPropertyChange"
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>notifyNanoForPropertyChange</code> action.
   *
   * @see #notifyNanoForPropertyChange(BNanoPropertyChangedArg parameter)
   */
  public static final Action notifyNanoForPropertyChange = newAction(Flags.HIDDEN | Flags.ASYNC,  new BNanoPropertyChangedArg(null, null, null, null), null   );

  /** Invoke the <code>notifyNanoForPropertyChange</code> action. */
  public void notifyNanoForPropertyChange(BNanoPropertyChangedArg parameter) {
    // The handler forwards the argument unchanged to the device extension's property-value
    // handler.
    invoke(notifyNanoForPropertyChange, parameter, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Action "addExtension"
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>addExtension</code> action.
   *
   * @see #addExtension(BDynamicEnum parameter)
   */
  public static final Action addExtension = newAction(Flags.HIDDEN | Flags.ASYNC, BDynamicEnum.DEFAULT, null);

  /**
   * Invoke the <code>addExtension</code> action.
   *
   * @see #addExtension
   */
  public void addExtension(BDynamicEnum parameter) {
    // The parameter's tag is the escaped library type name of the extension to create;
    // getActionParameterDefault supplies the valid choices.
    invoke(addExtension, parameter, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Action "removeExtension"
  //////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Slot for the <code>removeExtension</code> action.
    * @see #removeExtension(BDynamicEnum)
    */
   public static final Action removeExtension = newAction(Flags.HIDDEN, BDynamicEnum.DEFAULT, null);
   
   /** Invoke the <code>removeExtension</code> action. */
   public void removeExtension(BDynamicEnum extensionName) { invoke(removeExtension, extensionName, null); }
   
   //////////////////////////////////////////////////////////////////////////////////////////
   // Action "selectDisplayMode"
   //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>selectDisplayMode</code> action.
     * {@see #selectDisplayMode}
     */
    public static final Action selectDisplayMode = newAction(Flags.HIDDEN | Flags.ASYNC, BDisplayModeEnum.DEFAULT, null);  
    /**
     * Invoke the <code>selectDisplayMode</code> action.
     * {@see #selectDisplayMode}
     */
    public void selectDisplayMode(BDisplayModeEnum parameter) { invoke(selectDisplayMode,parameter,null); }

   //////////////////////////////////////////////////////////////////////////////////////////
   // Actions "submitGenericViewDataJob", "saveNanoTags", "deleteNanoTags"
   //////////////////////////////////////////////////////////////////////////////////////////

   public static final Action submitGenericViewDataJob = newAction(Flags.HIDDEN,
		   new BGenericViewDataParam(), null);

   // invoke returns the action's BValue, here the ord of the submitted job, or null when no job
   // service exists.
   public BOrd submitGenericViewDataJob(BGenericViewDataParam parameter) { return (BOrd)invoke(submitGenericViewDataJob, parameter, null); }


   public static final Action saveNanoTags = newAction(
           Flags.HIDDEN, new BComponent(), null);
   public void saveNanoTags(BComponent tagsFromEditView) {
      // The argument is a component whose properties are the edited tags; its slot names are
      // escaped tag ids.
      invoke(saveNanoTags, tagsFromEditView, null);
   }

   public static final Action deleteNanoTags = newAction(
           Flags.HIDDEN, new BComponent(), null);
   public void deleteNanoTags(BComponent tagsFromEditView) {
      // Tags that exist on this component but are missing from the argument are the ones deleted.
      invoke(deleteNanoTags, tagsFromEditView, null);
   }

  //////////////////////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////////////////////
  @Override 
  public Type getType() { return TYPE; }
  // Loaded once per class through the Niagara type registry and returned by getType().
  public static final Type TYPE = Sys.loadType(BNanoBaseComponent.class);
  
  // Keys inside slot facets. A non-empty nano_type marks a nano slot, nano_slotId carries its
  // numeric id, and attribute keys are built as the nano_attr_ prefix plus a name, e.g.
  // nano_attr_icon or nano_attr_truetext.
  public static final String FACET_NAME_PREFIX_NANO             = "nano_";
  public static final String FACET_NAME_PREFIX_NANO_ATTR        = "nano_attr_";
  public static final String FACET_NAME_PREFIX_NANO_ATTR_TYPE   = "nano_attr_type_";
  public static final String FACET_NAME_NANO_NAME            = "nano_name";
  public static final String FACET_NAME_NANO_TYPE            = "nano_type";
  public static final String FACET_NAME_NANO_ID              = "nano_slotId";
  public static final String FACET_NAME_PROTECTED            = "nano_attr_protected";
  public static final String FACET_NAME_NANO_SLOT_META_DATA  = "slotMetaData";
  public static final String FACET_NAME_SUPPRESS_WRITE       = "suppressWrite";
  public static final String FACET_NAME_FE_FALLBACK_VALUE_TYPE = "feFallbackValueType";
  public static final String FACET_NAME_FE_FALLBACK_PROPERTY_NAME = "feFallbackPropertyName";

  // Names of dynamic slots looked up by string: meta holds the packed annotation word, and status
  // is copied from the library origin in fixup.
  public static final String PROP_NAME_META                  = "meta";
  public static final String PROP_NAME_STATUS                = "status";
  public static final String PROP_NAME_UNITS_ARE_SET         = "unitsAreSet";
  
  // Lexicon keys passed to LocalizableRuntimeException when deleting or renaming a nano slot is
  // refused.
  public static final String LEX_KEY_DELETE_FORBIDDEN        = "DELETE_FORBIDDEN";
  public static final String LEX_KEY_RENAME_FORBIDDEN        = "RENAME_FORBIDDEN";
  public static final String LEX_KEY_ILLEGAL_EXTENSION       = "ILLEGAL_EXTENSION";

  //Private Definitions: Views
  private static final String GENERIC_VIEW = "nE2Link:GenericView";
  // Agent id that getAgents always strips from this component's agent list.
  private static final String TAG_MANAGER_VIEW = "tagdictionary:TagManager";

  protected static final String[] COMPONENTS_TO_UNPROTECT = new String[] {""};
    
	public final ScheduledExecutorService executorService =  Executors.newSingleThreadScheduledExecutor();
	public static final int DELAY_MILLIS_EXTENSION_SLOT_CREATION = 10;

	// Origin names whose components isInvisibleInTree hides regardless of the meta bits.
	public static final List<String> TYPES_SUPRESSED_IN_IC_TOOL = Arrays.asList(
			"Framework.Core.SystemServices.UserManagerService",
			"Framework.Core.Persistence.StorageService"
			);

  // Time of the last subscription request sent by doRequestNanoSubscription. It starts as NULL, so
  // the first qualifying call always passes the interval check.
  private BAbsTime lastSubscription = BAbsTime.NULL;
  // One second, in milliseconds; shared by all instances as the minimum spacing between
  // subscription requests from one component.
  private static BRelTime MIN_RESUBSCRIPTION_INTERVAL = BRelTime.make( 1000L );
  
  // Nano slots with a non-negative nano_slotId, keyed by that id. added() and removed() keep it
  // current, initSlotAndActionCaches rebuilds it, and replaceNanoSlotId moves entries.
  public HashMap<Integer, Property> nanoSlotsByOrdinal = new HashMap<Integer, Property>();
  // Nano slots whose id is negative, keyed by slot name with any "e<digits>_" prefix stripped.
  // When two slots share a key, the first one stays.
  public HashMap<String, Property> nanoActionsByName = new HashMap<String, Property>();
  
  // Clock ticket for the pending batched component-creation notice. added() cancels it while it is
  // still waiting and clears the batch once it has fired.
  protected Clock.Ticket pendingComponentAddNotificationTicket = null;
  protected Clock.Ticket updateTicket = null;
  // Components added since the last batch was sent; a copy of it is handed to the scheduled device
  // call.
  protected BNanoComponentListArg addedComponents = new BNanoComponentListArg();

	// No cleanup is done when the component stops.
	public void stopped() throws Exception {}
  //////////////////////////////////////////////////////////////////////////////////////////
  // Actions: Custom Methods
  //////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public BValue getActionParameterDefault(Action action) {
		// The selectDisplayMode default toggles the mode: ordinal -1 offers Standard, ordinal 0
		// offers Developer. Any other ordinal falls through to the checks below and then to super.
		if (action.equals(selectDisplayMode)) {
			switch (getCurrentDisplayMode().getOrdinal()) {
			case -1:
				return (BValue)BDisplayModeEnum.Standard;
			case 0:
				return (BValue)BDisplayModeEnum.Developer;
			}
		}
		if (action.equals(addExtension)) {
		  // The range lists the extensions the device libraries allow for this component.
		  BEnumRange validExtRange = getNe2DeviceExt().getLibraries().getValidExtensions(this);
		  return BDynamicEnum.make(validExtRange);
		}
	    if (action.equals(removeExtension)) {
	        // Outside the station the component is a proxy, so it is leased to depth 2 to load its
	        // children before getChildren reads them.
	        if (!Sys.isStation()) {
	          lease(2);
	        }
	        // Managed extensions are left out, with the same filter as getRemovableExtensions, so
	        // only removable ones are offered.
	        BNanoExtension[] extensions = Arrays.stream(getChildren(BNanoExtension.class))
	            .filter(extension -> !extension.getIsManaged())
	            .toArray(BNanoExtension[]::new);
	        String[] extensionNames = new String[extensions.length];
	        int[] extensionIds = new int[extensions.length];
	        for (int i = 0; i < extensions.length; i++) {
	          BNanoExtension extension = extensions[i];
	          extensionNames[i] = extension.getNanoName();
	          extensionIds[i]   = extension.getExtensionId();
	        }
	        // Ordinals are extension ids and tags are nano names; doRemoveExtension later looks up
	        // the child slot named by the chosen tag.
	        BEnumRange existingExtensionRange = BEnumRange.make(extensionIds, extensionNames);
	        return BDynamicEnum.make(existingExtensionRange);
	    }
		// Every other action, including submitGenericViewDataJob, gets its declared default.
		return super.getActionParameterDefault(action);
	}
	
  // Three paths. A proxy space asks the station over fox and deserializes its JSON. A context with
  // a transportType facet gets the views as JSON. Any other call gets the plain view list for this
  // origin name.
  @NiagaraRpc
  ( 
    permissions = "unrestricted",
    transports =
    {
      @Transport(type = TransportType.web),
      @Transport(type = TransportType.box),
      @Transport(type = TransportType.fox)
    }
  )
  public Object getGenericViews( Context cx ) throws Exception
  {
      // Return the views as JSON if the context carries a transport type,
      // otherwise return a List
      
      List viewInfoList = new ArrayList();
      //check if this component is at a remote station space
      BComponentSpace space = getComponentSpace();
      if( space != null && space.isProxyComponentSpace() )
      {
      	// orElse(null) turns an empty RPC result into null; the method then falls through and
      	// returns the empty list.
      	Optional rpcResult = FoxRpcUtil.doRpc( this, "getGenericViews" );
      	Object rpcResultObj = rpcResult.orElse( null );
      	if( rpcResultObj != null )
      	{
      		// The station side returns JSON because the fox call carries a transport type;
      		// Serializer converts it back to objects here.
      		Object genericViews = Serializer.fromJson( rpcResultObj );
      		return genericViews;
      	}
      
      }
      else if( cx != null && cx.getFacets().get( "transportType" ) != null )
      	  viewInfoList = GenericViewHelper.getGenericViewsAsJSON(getOriginNameFromLibrary());
      else
      	  viewInfoList = GenericViewHelper.getGenericViews(getOriginNameFromLibrary());
      
      // An empty list, not null, is returned when the proxy RPC produced nothing.
      return viewInfoList;
  }
  
  @NiagaraRpc
  ( 
    permissions = "unrestricted",
    transports =
    {
      @Transport(type = TransportType.web),
      @Transport(type = TransportType.box),
      @Transport(type = TransportType.fox)
    }
  )
  public boolean hasGenericViews( Context cx ) throws Exception
  {
	  // Proxies ask the station; an empty RPC result counts as false.
	  BComponentSpace space = getComponentSpace();
      if( space != null && space.isProxyComponentSpace() )
      {
      	Optional rpcResult = FoxRpcUtil.doRpc( this, "hasGenericViews" );
      	return ((Boolean)rpcResult.orElse( false )).booleanValue();
      }
      else{
		  List viewInfoList = GenericViewHelper.getGenericViews(getOriginNameFromLibrary());
		  // A null or empty view list both mean no generic views.
		  return ((viewInfoList != null) && (!viewInfoList.isEmpty()));
      }
  }
	
  @Override
   public AgentList getAgents(Context cx)
   {
	   // The generic view agent is kept only when hasGenericViews is true; any exception from that
	   // check also removes it.
	   AgentList agents = super.getAgents(cx);
	   
	   // Remove the generic view agent unless this component provides generic views
	   AgentInfo genericViewAgent = agents.get(GENERIC_VIEW);
	   if (genericViewAgent != null) {
		   try {
			   if (!this.hasGenericViews(cx)) {
				   agents.remove(GENERIC_VIEW);
			   }
		   }
		   catch (Exception e) {
			   agents.remove(GENERIC_VIEW);
		   }
	   }
	   
     // The tag manager agent is always removed.
     AgentInfo tagManagerAgent = agents.get(TAG_MANAGER_VIEW);
     if(tagManagerAgent != null){
       agents.remove(tagManagerAgent);
     }
	   // Finally, return the list
	   return agents;
   }
  // Returns null when the station has no job service.
  public BOrd doSubmitGenericViewDataJob( BGenericViewDataParam config, Context cx )
  {
      // get the jobService
	  BJobService jobService = (BJobService)Sys.getService( BJobService.TYPE );
      if( jobService == null ) return null;
      
      // use the default config
      if( config == null ) config = (BGenericViewDataParam)getActionParameterDefault( submitGenericViewDataJob );
      
      // build the job
      BGenericViewDataJob job = new BGenericViewDataJob( config );
      
      // The returned ord is the job's, so a caller can follow its progress.
      return jobService.submit( job, cx);
  }

  // A null argument is ignored. Each edited property becomes one BNanoTag in a set keyed by this
  // component's persistent id, and the set goes to the device extension.
  public void doSaveNanoTags(BComponent tagsFromEditView, Context cx){
    if(tagsFromEditView == null) return;

    // Built fresh on each call; only the tags collected in the loop below are added.
    BSetOfNanoTags tagsToAdd = new BSetOfNanoTags(getPersistentId());

    for(Property property : tagsFromEditView.getProperties()){

      //DO NOT ADD TAGS WHICH ARE AUTO GENERATED BY NE2 IF NE2AutoTagging is set to false
      Property propInComponent = getProperty(property.getName());
      // Properties with no matching slot here are new tags and are always sent. Existing auto tags
      // are skipped while ne2AutoTagging is false.
      if(propInComponent != null){
        if(BNanoTag.isTag(this, propInComponent)){
          if(BNanoTag.isAutoTag(this, propInComponent) && !getNe2AutoTagging()) continue;
        }
      }
      // Slot names are escaped tag ids, so "hs$3asite" becomes the tag id "hs:site".
      String qName = SlotPath.unescape(property.getName());
      BValue bValue = tagsFromEditView.get(property);

      String tagType = null;

      Id tagId = Id.newId(qName);
      // reuse the tag type already known for this tag, if any
      if(Arrays.stream(getChildren(BSetOfNanoTags.class)).findFirst().isPresent()){
        BSetOfNanoTags existingNanoTags = Arrays.stream(getChildren(BSetOfNanoTags.class)).findFirst().get();
        // The first BSetOfNanoTags child is the only source of known tag types; it returns null
        // for unknown ids.
        tagType = existingNanoTags.getNanoTagType(tagId);
      }
      if(tagType == null){
        // Unknown tags take the Niagara type name of their value; DynamicEnum is sent as Enum.
        tagType = bValue.getType().getTypeName();
        if(tagType.equals("DynamicEnum")) tagType = "Enum";
      }
      BNanoTag nanoTag = BNanoTag.make(this, tagId, bValue, tagType);
      // Each tag becomes one property of the set; the size test after the loop decides whether
      // anything is sent.
      tagsToAdd.add(nanoTag);
    }
    // Make sure the propperty having tags exist in tagsToAdd. Meaning > 1
    if(tagsToAdd.getProperties().stream().count() > 1)
    getNe2DeviceExt().doHandleNanoTagsCreation(tagsToAdd, cx);
  }

  // Deletion is the difference between this component's tags and the edited ones. Tags with no
  // matching slot and auto tags are never deleted, whatever ne2AutoTagging says.
  public void doDeleteNanoTags(BComponent tagsFromEditView, Context cx){
    if(tagsFromEditView == null) return;

    BSetOfNanoTags tagsToDelete = new BSetOfNanoTags(getPersistentId());
    // ComponentTags views both components through the tag API, so the ids compared below are
    // qualified tag ids, not slot names.
    ComponentTags editedTags = new ComponentTags(tagsFromEditView);
    ComponentTags existingTags = new ComponentTags(this);

    for(Tag tag: existingTags){
      // Tag ids are escaped back to slot names, e.g. "hs:site" to "hs$3asite", to find the backing
      // slot.
      Property propInComponent = getProperty(SlotPath.escape(tag.getId().getQName()));
      if(propInComponent != null) {
        if (!editedTags.contains(tag.getId())) {

          //DONT DELETE TAGS WHICH ARE AUTO GENERATED BY NE2
          if(BNanoTag.isTag(this, propInComponent)){
            // Auto tags are kept even when the user removed them in the edit view.
            if(BNanoTag.isAutoTag(this, propInComponent)) continue;
          }

          String tagType = null;
          if (Arrays.stream(getChildren(BSetOfNanoTags.class)).findFirst().isPresent()) {
            BSetOfNanoTags existingNanoTags = Arrays.stream(getChildren(BSetOfNanoTags.class)).findFirst().get();
            tagType = existingNanoTags.getNanoTagType(tag.getId());
          }
          // tagType stays null when the component has no BSetOfNanoTags child.
          BNanoTag nanoTag = BNanoTag.make(this, tag.getId(), (BValue)tag.getValue(), tagType);
          tagsToDelete.add(nanoTag);
        }
      }
    }
    // Make sure that the nanoTagSet which is sent to the device is not empty
    if(tagsToDelete.getProperties().stream().count() > 1) {
      // Sent only when the set holds more than one property, the same size rule used when saving.
      getNe2DeviceExt().doHandleNanoTagsDeletion(tagsToDelete, cx);
    }
  }

  // Label source order: the nano_attr_readablename facet, then nano_name, then the slot's default
  // display name. The result is then split on camel case.
  @Override
  public String getDisplayName(Slot slot, Context cx) {
    String text;
    if (slot.getFacets().getFacet("nano_attr_readablename") != null) {
      text = String.valueOf(slot.getFacets().get("nano_attr_readablename"));
    } else {
      text = String.valueOf(slot.getFacets().get(FACET_NAME_NANO_NAME));
    }
    // String.valueOf of a missing facet yields the literal "null", which selects the default name.
    if (text == "null") {
      text = slot.getDefaultDisplayName(cx);
    }
    // split camel case words and capitalize the first letter
    if (!text.contains("iFNet") && !text.equals("ChangePassword")) {
      // A space goes before each capital that follows a lowercase letter, e.g. "maxValueHigh"
      // becomes "max Value High" and then "Max Value High". Labels containing "iFNet" and
      // "ChangePassword" are left unchanged.
      text = text.replaceAll("(?<=[a-z])([A-Z])", " $1");
      text = text.substring(0, 1).toUpperCase() + text.substring(1);
    }
    return text;
  }

  // Shows or hides the non-nano slots of this component and, recursively, of every nano child, all
  // in one transaction. Only the outermost call commits.
  public void doSelectDisplayMode(BDisplayModeEnum displayMode, Context cx) {
    SlotCursor<Property> propCursor = getProperties();
    // Recursive calls pass tx, which is a Transaction, so nested calls reuse it instead of
    // starting and ending their own.
    boolean inheritedTransaction = cx instanceof Transaction;
    Context tx = inheritedTransaction ? cx : Transaction.start(this, cx);
    while (propCursor.next()) {
      Property property = propCursor.property();
      // Only plain Niagara slots are toggled. Actions, topics, nano slots, name maps, links,
      // METADATA slots, frozen slots hidden by default, and ne2AutoTagging are left alone.
      if (!property.isAction() && !property.isTopic() && !isNanoSlot(property)
          && !property.getType().is(BNameMap.TYPE) && !property.getType().is(BLink.TYPE)
          && (property.getDefaultFlags() & Flags.METADATA) == 0
          && (!property.isFrozen() || (property.getDefaultFlags() & Flags.HIDDEN) == 0)
          && !property.equals(ne2AutoTagging)) {
        // Nano children are not hidden themselves; the same mode is applied inside them.
        if (property.getType().is(BNanoBaseComponent.TYPE)) {
          BNanoBaseComponent nanoBaseComponent = (BNanoBaseComponent)propCursor.get().as(BNanoBaseComponent.class);
          nanoBaseComponent.doSelectDisplayMode(displayMode, tx);
        } else {
          // Flags are written only when HIDDEN actually needs to change, so unchanged slots add
          // nothing to the transaction.
          int currentFlags = getFlags(property);
          // ordinal -1 shows the non nano slots, every other mode hides them
          if (displayMode.getOrdinal() == -1) {
            if ((currentFlags & Flags.HIDDEN) != 0) {
              setFlags(property, currentFlags & ~Flags.HIDDEN, tx);
            }
          } else {
            if ((currentFlags & Flags.HIDDEN) == 0) {
              setFlags(property, currentFlags | Flags.HIDDEN, tx);
            }
          }
        }
      }
    }
    try {
      if (!inheritedTransaction) {
        // The mode is stored only after the commit succeeds; a failure in either step is rethrown
        // as BajaRuntimeException.
        Transaction.end(this, tx);
      }
      setCurrentDisplayMode(displayMode);
    } catch (Exception e) {
      throw new BajaRuntimeException("setDisplayMode failed", e);
    }
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////
  // Overriden: Lifecycle
  //////////////////////////////////////////////////////////////////////////////////////////

  private static final String REORDER_MIN_VERSION_SUPPORTED = "1.7.0.0";
  // Both minimum versions are passed to the software manager's versionGreaterThan check.
  private static final String MOVE_MIN_VERSION_SUPPORTED = "1.7.0.0";
  
  @Override
  public void added(Property p, Context cx)
  {
    // Delay that lets several additions arrive before the device is told about them.
    final BRelTime deviceNotificationDelay = BRelTime.make(200);
    
    // The caches are updated before the checkContext return, so they stay in step even for
    // contexts that skip device notification.
    if ( isNanoSlot(p) ) {
      int nanoSlotId = getNanoSlotId(p);
      if (nanoSlotId >= 0) {
        nanoSlotsByOrdinal.put(nanoSlotId, p);
      } else {
        String actionName = getOriginNameFromProperty(p);
        if (!nanoActionsByName.containsKey(actionName)) {
          // Only the first nano slot with a given origin name is kept in the action cache.
          Property replacedProperty = nanoActionsByName.put(actionName, p);
        }
      }
    }
    // When checkContext(cx) is true, no device notification is made and super.added is not called.
    if ( checkContext(cx) ) return;
    // A link added outside decoding or copying is reported to the device by both ends' global
    // indexes and nano slot ids. Both ends are cast to BNanoBaseComponent.
    if ( !Context.decoding.equals(cx) && !Context.copying.equals(cx) &&  p.getType().is(BLink.TYPE) ) {
      BLink link = (BLink)get(p);
      BNanoBaseComponent sourceComponent = (BNanoBaseComponent)link.getSourceComponent();
      BNanoBaseComponent targetComponent = (BNanoBaseComponent)link.getTargetComponent();
      BNanoLinkInfoArg linkInfoArg     =
          new BNanoLinkInfoArg(
                               sourceComponent.getGlobalIndex(),
                               sourceComponent.getNanoSlotId(link.getSourceSlotName()),
                               targetComponent.getGlobalIndex(),
                               targetComponent.getNanoSlotId(link.getTargetSlotName()), cx);

      // addLink adds its links with Context.decoding, which skips this branch, so links built from
      // device data are not echoed back.
      getNe2DeviceExt().handleNanoLinkCreation(linkInfoArg);
    }
    
    if ( p.getType().is(BNanoBaseComponent.TYPE) )
    {
    	BNanoBaseComponent newNanoBaseComponent = ((BNanoBaseComponent)get(p));
    	Type newComponentType = newNanoBaseComponent.getType();
      if ( isRunning() &&
              !Context.decoding.equals(cx) &&
              !Context.copying.equals(cx) &&
              !newNanoBaseComponent.getIsLibraryComponent() &&
              !newComponentType.is(BNanoExtension.TYPE) ) {
        // Debounce: a ticket that has not fired is cancelled and the batch keeps growing. Once a
        // ticket has fired, its batch was already sent and is cleared. Three components pasted
        // within 200 ms reach the device as one call.
        if (pendingComponentAddNotificationTicket != null) {
          if (!pendingComponentAddNotificationTicket.isExpired()) {
            pendingComponentAddNotificationTicket.cancel();
          } else {
            this.addedComponents.clear();
          }
        }
        this.addedComponents.addComponent(newNanoBaseComponent);
        this.addedComponents.setCallContext(cx.getFacets());
        // A copy is scheduled so that later additions to addedComponents do not change an already
        // queued argument.
        pendingComponentAddNotificationTicket = Clock.schedule(getNe2DeviceExt(), deviceNotificationDelay,
                BNe2DeviceExt.handleNanoComponentsCreation, this.addedComponents.newCopy());
      } else if ( isRunning() &&
              !Context.decoding.equals(cx) &&
              !Context.copying.equals(cx) &&
              newComponentType.is(BNanoExtension.TYPE) ) {
    	  BNanoExtension newExtension = (BNanoExtension) newNanoBaseComponent;
          // Extensions are not batched; each one gets its own scheduled creation call with this
          // component as host.
          Clock.schedule(getNe2DeviceExt(),deviceNotificationDelay, BNe2DeviceExt.handleNanoExtensionCreation, new BNanoAddExtensionArg(this, newExtension, cx) );
      }
    }
    // Runs after the device work, except on the checkContext return above.
    super.added(p,cx);
  }
  
  @Override
  public void checkRemove( Property p, Context cx )
  {
    // Nothing is checked or sent when checkContext(cx) is true or the component is not running.
    if ( checkContext(cx) || !isRunning()) return;

    // Outside decoding, nano slots (other than extension slots) and protected slots cannot be
    // deleted; the refusal uses the DELETE_FORBIDDEN lexicon key.
    if ( !Context.decoding.equals(cx) && (isNanoSlot(p) && !isNanoExtensionSlot(p) || isProtectedSlot(p)) ) { throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_DELETE_FORBIDDEN); }

    if ( !Context.decoding.equals(cx) && p.getType().is(BNanoBaseComponent.TYPE) ) {

      BNanoBaseComponent  deletedNanoBaseComponent = ((BNanoBaseComponent)get(p));
      // The child's wsAnnotation is removed before the device is told about the deletion.
      if(null != deletedNanoBaseComponent.get("wsAnnotation")){
        deletedNanoBaseComponent.remove("wsAnnotation");
      }

    	// Only components the device knows (globalIndex not -1) that are neither library
    	// components nor extensions are deleted on the device. Extensions are deleted by extension
    	// id instead.
    	if( (deletedNanoBaseComponent.getGlobalIndex() != -1) && !deletedNanoBaseComponent.getIsLibraryComponent() && !deletedNanoBaseComponent.getType().is(BNanoExtension.TYPE) ) {
     getNe2DeviceExt().doHandleNanoComponentDeletion(deletedNanoBaseComponent);
    	} 
    	else if ( !Context.decoding.equals(cx) && deletedNanoBaseComponent.getType().is(BNanoExtension.TYPE) ) {
        getNe2DeviceExt().doHandleNanoExtensionDeletion(new BNanoDeleteExtensionArg(this, ((BNanoExtension)deletedNanoBaseComponent).getExtensionId(), cx) );   
    	  }
    	}
    else{ //Links can exist also from/to non NANO components
      // Link slots removed outside decoding and commit contexts are reported as link deletions;
      // the link may come from a non-nano component.
      if(!Context.decoding.equals(cx) && !Context.commit.equals(cx) && p.getType().is(BLink.TYPE)){
        BLink link = (BLink)get(p);
        BNanoBaseComponent sourceComponent = null;
        try{
          // When the source ord does not resolve or is not a nano component, the source index and
          // slot id are sent as -1.
          sourceComponent = (BNanoBaseComponent) link.getSourceOrd().resolve(this).get();
        }catch(Exception e){
          // source is not resolvable or not a nano component
        }
        int sourceComponentGlobalIndex = sourceComponent != null ? sourceComponent.getGlobalIndex() : -1;
        int sourceSlotId = sourceComponent != null ? sourceComponent.getNanoSlotId(link.getSourceSlotName()) : -1;

        // This component is always the link target, since the link slot lives here.
        BNanoBaseComponent targetComponent = (BNanoBaseComponent) this;
        BNanoLinkInfoArg linkInfoArg     =
                new BNanoLinkInfoArg(
                        sourceComponentGlobalIndex,
                        sourceSlotId,
                        targetComponent.getGlobalIndex(),
                        targetComponent.getNanoSlotId(link.getTargetSlotName()), cx);
        getNe2DeviceExt().doHandleNanoLinkDeletion(linkInfoArg);

      }
    }
    // Device requests are issued before the base class runs its own remove checks.
    super.checkRemove( p, cx );
  }

  @Override
  public void removed( Property p, BValue oldValue, Context cx )
  {
    // Only extension slots leave the caches here.
    if (isNanoExtensionSlot(p)) {
      int nanoSlotId = getNanoSlotId(p);
      if (nanoSlotId >= 0) {
        nanoSlotsByOrdinal.remove(nanoSlotId);
      } else {
        String actionName = getOriginNameFromProperty(p);
        // An action entry is removed only if it points at this exact property, because another
        // slot with the same origin name may own the key.
        if (p.equals(nanoActionsByName.get(actionName))) {
          nanoActionsByName.remove(actionName, p);
        }
      }
    }
  	// When checkContext(cx) is true, super.removed is skipped.
  	if ( checkContext(cx) ) return;
    super.removed( p, oldValue, cx );
  }
  
  
  // Core nano slots cannot be renamed. An extension slot may only take the name rebuilt from its
  // own id and origin name. All other slots follow the default rules.
  @Override 
  public void checkRename(Property p, String newName, Context cx)
  {
    if( checkContext(cx) ) return;
    if (isNanoSlot(p) && !isNanoExtensionSlot(p)) {
      throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_RENAME_FORBIDDEN);
    } else if (isNanoSlot(p) && isNanoExtensionSlot(p)) {
      // For "e3_setPoint" the only accepted new name is "e2_setPoint": the parsed id minus one, an
      // underscore, then the origin name.
      String validName = "e" + (getIdFromExtensionProperty(p)-1) + "_";
      validName += getOriginNameFromProperty(p);
      if (!newName.equals(validName)) {
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_RENAME_FORBIDDEN);
      } 
    } else {
      super.checkRename(p, newName, cx);
    }
  }

  @Override
  public void checkReorder( Property[] order, Context cx )
  {
    // Nothing is sent when checkContext(cx) is true.
    if( checkContext(cx) ) return;

    // A null context or a decoding context skips both the device reorder and super.checkReorder.
    if (cx != null) {
      if (!Context.decoding.equals(cx)) {
        BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();
        // A subscription is requested first, then the new property order goes to the device
        // together with the call context.
        ne2DeviceExt.requestNanoSubscription(this);
        ne2DeviceExt.doHandleNanoComponentReorder(new BNanoPropertiesReorderArg(this, order, cx));
        super.checkReorder( order, cx );
      }
    }
  }
  
  // Both components need a device index; otherwise the answer is false, even when the Niagara tree
  // nests them.
  public boolean isNanoChildOf(BNanoBaseComponent parent) {
    if( parent != null && parent.getGlobalIndex() != -1 && this.getGlobalIndex() != -1) {
      return this.getParentGlobalIndex() == parent.getGlobalIndex();
    }
    return false;
  }
  
  // The same parent-index comparison as isNanoChildOf, seen from the parent side.
  public boolean isNanoParentOf(BNanoBaseComponent child) {
    if( child != null && child.getGlobalIndex() != -1 && this.getGlobalIndex() != -1) {
      return this.getGlobalIndex() == child.getParentGlobalIndex();
    }
    return false;
  }

  // Rebuilds both caches from the dynamic properties. Duplicate non-negative slot ids make
  // Collectors.toMap throw IllegalStateException, while duplicate action names keep the first
  // entry.
  private void initSlotAndActionCaches() {
    this.nanoSlotsByOrdinal =
        (HashMap<Integer, Property>)
        Arrays.stream(getDynamicPropertiesArray())
            .filter(p -> isNanoSlot(p) && getNanoSlotId(p) >= 0)
            .collect(Collectors.toMap(this::getNanoSlotId, Function.identity()));

    this.nanoActionsByName =
        (HashMap<String, Property>)
        Arrays.stream(getDynamicPropertiesArray())
            .filter(p -> isNanoSlot(p) && getNanoSlotId(p) < 0 )
            .collect(Collectors.toMap(BNanoBaseComponent::getOriginNameFromProperty, Function.identity(), (existingKey, newKey) -> existingKey));
  }

  //////////////////////////////////////////////////////////////////////
  // Overriden: base requirements
  //////////////////////////////////////////////////////////////////////
  @Override
  public void changed(Property p, Context cx)
  {
	// Change handling runs only inside a station.
	if( !Sys.isStation() ) return;
	
	// A meta change flows into wsAnnotation and ne2AutoTagging and returns, even when the
	// component is not running.
	if (p.getName().equals("meta")) {
		updateNiagaraSlotsFromMetaData(cx);
		return;
	}
  if( !isRunning() ) return;
  if (cx != null) {
    // Any change that carries a context calls startAutoDisconnect on the device extension.
    getNe2DeviceExt().startAutoDisconnect();
  }
    
  // if the ws annotation or the auto tagging has been changed, update the meta property accordingly
  if (p.getType().is(BWsAnnotation.TYPE) || p.equals(ne2AutoTagging)) {
    // Annotation and auto-tagging edits are packed into meta with notifyDevice true, so the device
    // receives the new word.
    updateMetaDataFromNiagaraSlots(p, true, false);
    return;
  } 
  
  // Dependent properties come from addTriggerProperty. Their current values are re-sent as
  // PROPERTY_CHANGED events only to ProxyBroker subscribers, so proxies refresh them even though
  // they did not change.
  Property[] dependentProperties = getDependentProperties(p);
  for(Property dp : dependentProperties ) {
    BValue propVal = get(dp);
    if( propVal != null ) {
      Subscriber[] subscribers = getSubscribers();
      for( Subscriber subscriber : subscribers ) {
        if( ProxyBroker.class.isAssignableFrom( subscriber.getClass() ) ) {
          BComponentEvent event = new BComponentEvent( BComponentEvent.PROPERTY_CHANGED, this, dp, propVal );
          subscriber.event( event );
        }
      }
    }
  }
  }
    
  
  // For a nano tag property in a running station (not decoding), the new value is sent to the
  // device as a tag creation while the set is being validated.
  @Override
  public IPropertyValidator getPropertyValidator(Property p, Context cx) {

    if (Sys.isStation() && !Context.decoding.equals(cx) && BNanoTag.isNanoTag(this, p)) {

      return new IPropertyValidator() {
        @Override
        public void validateSet(Validatable validatable, Context context) {
          // Only the first modified property is sent.
          Property modifiedProperty = validatable.getModifiedProperties()[0];

          BNanoBaseComponent hostComponent = (BNanoBaseComponent) validatable.getExistingComplex();

          String propName = ((hostComponent.toString() + "." + SlotPath.unescape(modifiedProperty.getName())));
          BValue newValue = validatable.getProposedValue(modifiedProperty);
          BValue oldValue = validatable.getExistingValue(modifiedProperty);
          // Logged at FINER with the host, the unescaped slot name, the old value and the proposed
          // value.
          BNanoBase.LOGGER.finer(propName + "." + oldValue + "-> VALIDATE SET -> " + propName + ": " + newValue);

          BSetOfNanoTags setOfNanoTags = BSetOfNanoTags.make((BNanoBaseComponent) validatable.getExistingComplex(),
                  modifiedProperty.getName(), newValue);
          hostComponent.getNe2DeviceExt().doHandleNanoTagsCreation(setOfNanoTags, context);
        }
      };
    }
    return super.getPropertyValidator(p, cx);
  }

  // Batch variant: of all modified properties only nano tags are collected, and no request is made
  // when none are tags.
  @Override
  public IPropertyValidator getPropertyValidator(Property[] validators, Context cx) {

    if (Sys.isStation() && !Context.decoding.equals(cx)) {
      return new IPropertyValidator() {
        @Override
        public void validateSet( Validatable validatable, Context context ) {
          BNanoBaseComponent hostComponent = (BNanoBaseComponent) validatable.getExistingComplex();
          Property[] modifiedProperties = validatable.getModifiedProperties();

          // Keyed by the host's persistent id, like the sets built by the save and delete actions.
          BSetOfNanoTags setOfNanoTags = new BSetOfNanoTags(hostComponent.getPersistentId());
          for (Property modifiedProperty : modifiedProperties) {
            if (BNanoTag.isNanoTag(hostComponent, modifiedProperty)) {
              BValue newValue = validatable.getProposedValue(modifiedProperty);
              // Tags are built from the slot name and the proposed value, which is not applied
              // yet.
              setOfNanoTags.add(BNanoTag.makeFromNiagaraTag(hostComponent, modifiedProperty.getName(), newValue));
            }
          }

          if (!setOfNanoTags.isEmpty()) {
            hostComponent.getNe2DeviceExt().doHandleNanoTagsCreation(setOfNanoTags, context);
          }
        }
      };
    }
    return super.getPropertyValidator(validators, cx);
  }
  


  // add the link from the source slot to the target slot, or replace it if it already exists
  public BLink addLink(BNanoBaseComponent sourceComponent, Slot sourceSlot, Slot targetSlot) {
    // Link slot name is "<source nano name>.<source slot>▸<this nano name>.<target slot>",
    // escaped. An existing slot with that name is overwritten; a new one is added with
    // Context.decoding, so added() sends no link creation to the device.
    BLink link = makeLink(sourceComponent, sourceSlot, targetSlot, (Context)null);
    String linkName = SlotPath.escape(sourceComponent.getNanoName() + "." + sourceSlot.getName() + "\u25b8" + getNanoName() + "." + targetSlot.getName());
    if (getSlot(linkName) == null) {
      add(linkName, link, Context.decoding);
    } else {
      set(linkName, link);
    }
    return link;
  }

  // Static so callers can test a slot by name alone.
  public static boolean isMetaDataSlot(Slot slot) {
    return (slot.getName().equals(PROP_NAME_META));
  }
  
  // Exact match against TYPES_SUPRESSED_IN_IC_TOOL.
  public boolean isSuppressedInICTool() {
    return TYPES_SUPRESSED_IN_IC_TOOL.contains(getOriginNameFromLibrary());
  }

  // Determines whether the component should be hidden in the tree or not
  public boolean isInvisibleInTree()
  {
    // Hidden when the origin name is suppressed or when bit 0x400 of the meta value is set, e.g.
    // meta 1024. A meta value that is not a BStatusNumeric counts as 0.
    Property metaProp = getProperty(PROP_NAME_META);
    if ( metaProp != null )
    {
      BValue rawValue = get(metaProp);
      double value = 0;
      if ( rawValue.getType().is(BStatusNumeric.TYPE) ) value = ((BStatusNumeric)rawValue).getValue();

      // The double is truncated to a long and cut to its low 32 bits before the bit test.
      return isSuppressedInICTool() || (((long)value & 0xffffffffL & 0x400L) != 0L);
    }
    else
    {
      // Components without a meta slot are always shown.
      return false;
    }
  }

  // Determines whether the component should be hidden in the library view or not.
  // Protected components, extensions and the diode LED are always hidden,
  // VAV components are hidden for versions older than 1.7.0.0
  public boolean isInvisibleInLibrary(String nE2Version) {

    boolean hiddenInLIBVersion = false;
    
    Version libVersion = new Version( nE2Version );
    
    if( libVersion.compareTo(new Version(BNanoBaseComponent.REORDER_MIN_VERSION_SUPPORTED)) < 0 )
    {
  	  hiddenInLIBVersion = true;
    }
    
    // A missing facet parses to false.
    boolean protectedAttr = Boolean.parseBoolean(getComponentFacets().gets(FACET_NAME_PROTECTED, null));
    return (protectedAttr ||
        getType().is(BNanoExtension.TYPE) ||
        getNanoName().equals("Library.IO.DiodeLED") ||
        (hiddenInLIBVersion && isVAVComponent()));
  }


  // The only origin name treated as VAV here.
  private boolean isVAVComponent() {
    return getNanoName().equals("Library.IO.PressureInput");
  }

  // update the ws annotation and the auto tagging slots from the value of the meta property
  private void updateNiagaraSlotsFromMetaData( Context cx ) {
    // Shares instanceLock with updateMetaDataFromNiagaraSlots, so unpacking and packing never
    // interleave.
    synchronized (instanceLock) {
      Property metaProp = getProperty(PROP_NAME_META);
      if ( metaProp != null )
      {
        BValue rawValue = get(metaProp);
        double value = 0;
        if ( rawValue.getType().is(BNanoStatusNumeric.TYPE) ) {
          value = ((BNanoStatusNumeric)rawValue).getValue();
        }
        // Only the low 32 bits are used. Zero leaves the annotation and auto-tagging slots
        // unchanged.
        long longValue = ((long)value & 0xffffffffL);
        if (longValue == 0L) return; // no meta value, we keep the default annotation values

        // wsAnnotation
        int x = (int) ((longValue >>> 24) & 0xffL);
        int y = (int) ((longValue >>> 16) & 0xffL);
        int width = (int) ((longValue >>> 11) & 31L);

        boolean autoTaggingEnabled = (longValue & 0x00000200L) != 0L;

        // The annotation is written only when it differs from the current one.
        BWsAnnotation newAnnotation = BWsAnnotation.make(x, y, width);
        Property wsAnnotationProperty = getProperty("wsAnnotation");
        if (null != wsAnnotationProperty) {
          if (!get(wsAnnotationProperty).equals(newAnnotation)) {
            set(wsAnnotationProperty, newAnnotation);
          }
        } else {
          // A missing wsAnnotation is not created while decoding.
          if (cx != Context.decoding) {
            this.add("wsAnnotation", newAnnotation, cx);
          }
        }
        // Auto tagging is always overwritten from bit 9 once meta is non-zero.
        setNe2AutoTagging(autoTaggingEnabled);
      }
    }
  }

  // updates the meta property from the ws annotation and the auto tagging slots
  public void updateMetaDataFromNiagaraSlots(Property niagaraProp, boolean notifyDevice, boolean forceSlotUpdate) {
    // Rebuilds meta from its parts. Bits 11–31 come from the annotation if it is the changed slot,
    // bit 10 and bits 0–8 are kept, and bit 9 comes from ne2AutoTagging if that changed. The
    // device is notified when asked or when forced.
    synchronized (instanceLock) {
      Property metaProp = getProperty(PROP_NAME_META);
      // Components without a meta slot are left unchanged.
      if (metaProp == null) {
        return;
      }

      BValue rawValue = get(metaProp);
      BNanoStatusNumeric existingMetaDataValue = null;
      double existingMetaDataValueValue = 0;
      // A meta value of another type counts as 0 for every bit kept below.
      if (rawValue.getType().is(BNanoStatusNumeric.TYPE)) {
          existingMetaDataValue = (BNanoStatusNumeric) rawValue;
          existingMetaDataValueValue = existingMetaDataValue.getValue();
      }

      // By default the existing annotation bits (11–31) are kept.
      long annotation = ((long) existingMetaDataValueValue & 0xfffff800L);

      if (niagaraProp.getType().is(BWsAnnotation.TYPE)) {
        BWsAnnotation wsAnnotation = (BWsAnnotation) get(niagaraProp).as(BWsAnnotation.class);
        // Shifted to bits 24 and 16; the width is cut to 5 bits, so a width of 40 packs as 8.
        long valueP = ((long) wsAnnotation.p) << 24;
        long valueQ = ((long) wsAnnotation.q) << 16;
        long valueWidth = ((long) wsAnnotation.wixelWidth & 31L) << 11;
        annotation = valueP | valueQ | valueWidth;
      }
      // The tree-visibility bit is kept from the existing value.
      long invisible = ((long) existingMetaDataValueValue & 0x00000400L);

      // The existing auto-tagging bit is kept unless ne2AutoTagging is the slot that changed.
      long autoTagging = ((long) existingMetaDataValueValue & 0x00000200L);
      if (niagaraProp.equals(ne2AutoTagging)) {
        autoTagging = getNe2AutoTagging() ? 0x00000200L : 0L;
      }

      // The low nine bits are kept as they are.
      long leastSignificantBits = ((long) existingMetaDataValueValue & 0x000001FFL);

      // Existing 0x00000401 with annotation (10,5,5) and auto tagging on gives 0x0A052E01.
      long newMetaDataValue = (annotation | invisible | autoTagging | leastSignificantBits) & 0xffffffffL;
      // Nothing to do
      if (newMetaDataValue == existingMetaDataValueValue && !forceSlotUpdate)
        return;

      // Written as a new BNanoStatusNumeric holding the packed value.
      BNanoStatusNumeric newValue = new BNanoStatusNumeric((double) newMetaDataValue);

      // A failed set is only printed; the device notification below still runs.
      try {
        set(metaProp, newValue);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The device receives the old raw value and a copy of the new one.
      if (forceSlotUpdate || notifyDevice) {
        // rawValue is cast to BStatusNumeric here.
        getNe2DeviceExt().handleNanoPropertyValueChange(new BNanoPropertyChangedArg(this, metaProp, (BStatusNumeric)rawValue, (BStatusValue)newValue.newCopy()));
      }
    }
  }

  // When the display string equals the origin name, only its last segment is used, e.g.
  // "Library.Core.Equipment" becomes "Equipment". Framework.Core.LogSetting and names ending in a
  // dot keep the full text.
  @Override 
  public String getDefaultPropertyName() {
    String defaultName = toString((Context)null);
    if (!getOriginNameFromLibrary().equals("Framework.Core.LogSetting") && defaultName.equals(getOriginNameFromLibrary())) {
      int lastIndexOfDot = defaultName.lastIndexOf('.') + 1;
      if (defaultName.length() - lastIndexOfDot > 0) {
        defaultName = defaultName.substring(lastIndexOfDot);
      }
    }
    return SlotPath.escape(defaultName);
  }
  
  
  // "Library.IO.DiodeLED" displays as "DiodeLED"; names with no dot or a trailing dot are returned
  // whole.
  public String getTypeDisplayName(Context context) {
    String nanoType = getOriginNameFromLibrary();
    int lastDotPos = nanoType.lastIndexOf('.');
    return (lastDotPos > -1) && (lastDotPos < (nanoType.length() - 1)) ? nanoType.substring(lastDotPos + 1) : nanoType;
  }
  // A slot counts as nano exactly when its facets hold a non-empty nano_type.
  public boolean isNanoSlot(Slot slot) {
    BFacets facets = getSlotFacets(slot);
	  String nanoType = facets.gets(FACET_NAME_NANO_TYPE, "");
    return nanoType.length() != 0;
  }
  
  // Extension slots are nano slots named like "e3_setPoint". The first character after the
  // underscore must not be a digit, so "e3_5x" does not match.
  public boolean isNanoExtensionSlot(Slot slot) {
    return isNanoSlot(slot) && slot.getName().matches("e\\d+_\\D+.*");
  }
  
  // Reads the "protected" attribute from the component facets through AttributeData; a missing
  // attribute means not protected.
  public boolean isProtected()
  {
    boolean protectedAttr = false;

      AttributeData protectedAttribute = getNanoAttribute(getComponentFacets(), "protected");
      protectedAttr = protectedAttribute != null ? Boolean.parseBoolean(protectedAttribute.getAttrValue()) : false;

      return protectedAttr;
  }
  
  // A slot is protected when its default flags contain every bit of the mask, or when it holds a
  // nano component whose protected attribute is true. A null property is never protected.
  public boolean isProtectedSlot(Property p) {
    if (p == null) {
      return false;
    }
    int mask = 268451840;
    if ((p.getDefaultFlags() & mask) == mask) {
      return true;
    }
    
    BValue v = get(p);
    if (v instanceof BNanoBaseComponent) {
      BNanoBaseComponent nbc = (BNanoBaseComponent)v;
      AttributeData protectedAttribute = getNanoAttribute(nbc.getComponentFacets(), "protected");
      return protectedAttribute != null ? Boolean.parseBoolean(protectedAttribute.getAttrValue()) : false;
    }
    return false;
  }


  // All overloads return -1 when the facets, the property or the nano_slotId key is missing.
  public Integer getNanoSlotId(Property p) {
    return getNanoSlotId(getSlotFacets(p));
  }
  
  public static Integer getNanoSlotId(BFacets facets) {
    if (facets == null) {
      return -1;
    }
    // Returned boxed, so callers comparing results should compare values, not references.
    return facets.geti(FACET_NAME_NANO_ID, -1);
  }
  
  public Integer getNanoSlotId(String name) {
    Property p = getProperty(name);
    if (p == null) {
      return -1;
    } else {
      return getNanoSlotId(p);
    }
  }
  
  // AttributeData.parse reads the named nano attribute from the given facets.
  public static AttributeData getNanoAttribute(BFacets slotFacets, String attrName) {
    return AttributeData.parse(slotFacets, attrName);
  }
  
  public AttributeData getNanoAttribute(Slot slot, String attrName) {
	  BFacets facets = getSlotFacets(slot);
	  return getNanoAttribute(facets, attrName);
  }
  
  // Returns null when no slot has the given name.
  public AttributeData getNanoAttribute(String slotName, String attrName) {
    Slot slot = getSlot(slotName);
    if (slot == null) {
      return null;
    }
    BFacets facets = getSlotFacets(slot);
    return getNanoAttribute(facets, attrName);
  }

  // Returns null for an unknown slot id. A missing slotMetaData facet is decoded as 0.
  public SlotMetaData getSlotMetaData(int slotId)
  {
  	Slot slot = getNanoSlot(slotId);
  	if (slot == null)
  	{
  		return null;
  	}
  	BFacets facets = getSlotFacets(slot);
  	long slotMetaData = facets.getl(FACET_NAME_NANO_SLOT_META_DATA, 0);
    SlotMetaData result = new SlotMetaData(slotMetaData);
    return result;
  }
  
  //Public Methods: Helpers
  public Property getNanoSlot( Integer slotIndex )
  {
	// In a proxy space both caches are rebuilt from the current dynamic properties before every
	// lookup.
	if (getComponentSpace() != null && getComponentSpace().isProxyComponentSpace()) {
		initSlotAndActionCaches();
    }
    // null when no nano slot has this id.
    return (Property) nanoSlotsByOrdinal.get(slotIndex);
  }
  
  // String.matches must cover the whole origin name, so the regex has to match it entirely, not
  // just a part.
  public BNanoExtension getExtensionOfType(final String extTypeRegEx) {
    final BNanoExtension[] extensions = (BNanoExtension[])getChildren(BNanoExtension.class);
    return (BNanoExtension)Arrays.stream(extensions).filter(extension -> extension.getOriginNameFromLibrary().matches(extTypeRegEx)).findFirst().orElse(null);
  }
  
    public BNanoDiscoverExtension getDiscoveryExtensionOfType(final String extTypeRegEx) {
    final BNanoDiscoverExtension[] extensions = (BNanoDiscoverExtension[])getChildren(BNanoDiscoverExtension.class);
    // A null or empty pattern becomes ".*" and returns the first discovery extension.
    final String finalExtTypeRegEx = (extTypeRegEx != null && !extTypeRegEx.isEmpty()) ? extTypeRegEx : ".*";
    return (BNanoDiscoverExtension)Arrays.stream(extensions).filter(extension -> extension.getOriginNameFromLibrary().matches(finalExtTypeRegEx)).findFirst().orElse(null);
  }
  
  // Picks the first extension whose origin name matches and that owns slotName, then asks it for
  // the host name; returns null when none qualifies.
  public String getHostNameForExtensionSlot(final String extTypeRegEx, final String slotName) {
    final BNanoExtension[] extensions = (BNanoExtension[])getChildren(BNanoExtension.class);
    final String finalExtTypeRegEx = (extTypeRegEx != null && !extTypeRegEx.isEmpty()) ? extTypeRegEx : ".*";
    final BNanoExtension firstMatchingExtension = (BNanoExtension)Arrays.stream(extensions)
        .filter(extension -> { 
          return extension.getOriginNameFromLibrary().matches(finalExtTypeRegEx) && (extension.getProperty(slotName) != null);
        })
        .findFirst()
        .orElse(null);
    return (firstMatchingExtension != null) ? firstMatchingExtension.getHostNameForExtensionSlot(slotName) : null;
  }
  
  // Scans every property for an extension with this id and returns null when none has it.
  public Property getNanoExtensionProperty(final int extensionId) {
    return Arrays.stream(getPropertiesArray())
        .filter(p -> {
          return p.getType().is(BNanoExtension.TYPE) && ((BNanoExtension)get(p)).getExtensionId() == extensionId;
        }).findFirst().orElse(null);
  }
  
  // True when at least one discovery extension is a direct child.
  public boolean hasDiscoverExtension()
  {
	  return ( (BNanoDiscoverExtension[])getChildren( BNanoDiscoverExtension.class ) ).length > 0;
  }
  
  // Links are valid only from nano sources and only between property slots; actions and topics on
  // either end are refused with a lexicon message.
  protected LinkCheck doCheckLink(BComponent sourceComponent, Slot sourceSlot, Slot targetSlot, Context cx) {
	    Type sourceType = sourceComponent.getType();
	    
	    if (!sourceType.is(BNanoBaseComponent.TYPE)) {
	      Type targetType = getType();
	      Object[] args = { sourceType, targetType };
	      Lexicon lex = Lexicon.make(getType().getModule(), cx.getLanguage());
	      return LinkCheck.makeInvalid(LEX.getText("linkcheck.niagaraToNanoMismatch", args));
	    } 
	    else if (sourceSlot.isAction() || targetSlot.isAction() || sourceSlot.isTopic() || targetSlot.isTopic()) {
	      return LinkCheck.makeInvalid(LEX.getText("linkcheck.slotTypeMismatch"));
	    }

	    return LinkCheck.makeValid();
	  }
  
  @Override
  public void knobAdded(Knob knob, Context cx)
  {
	  // The knob's target component is the other end of the link. Both ends must be nano
	  // components under the same device extension; otherwise the user is notified and the link is
	  // removed.
	  Type sourceComponentType = knob.getTargetComponent().getType();
	  BNe2DeviceExt sourceComponentDeviceExt = null;
	  BNe2DeviceExt targetComponentDeviceExt = null;
	  if (sourceComponentType.is(BNanoBaseComponent.TYPE)) {
		  sourceComponentDeviceExt = ((BNanoBaseComponent) knob.getTargetComponent()).getNe2DeviceExt();
		  targetComponentDeviceExt = ((BNanoBaseComponent) knob.getSourceComponent()).getNe2DeviceExt();
	  }
	  if (!sourceComponentType.is(BNanoBaseComponent.TYPE) || (sourceComponentDeviceExt != targetComponentDeviceExt)) {
		  BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.invalidLinkNanoNiagara);
		  notification.raise(!(Thread.currentThread() instanceof ContextThread));
		  BLink link = knob.getLink();
          // Removal is scheduled 200 ms later through the deleteLinkInTarget action, outside this
          // callback.
          Clock.schedule(this, BRelTime.make(200), deleteLinkInTarget, link);
	  } else {
		  super.knobAdded(knob, cx);
	  }
  }
  
  // Does nothing for a null link or when the target or the link's slot cannot be found.
  public void doDeleteLinkInTarget(BLink link) {
	  if (link == null) return;
	  BComponent targetComponent = link.getTargetComponent();
	  Property linkProperty = link.getPropertyInParent();
	  if ((targetComponent != null) && (linkProperty != null)) {
		  targetComponent.remove(linkProperty);
	  }
  }
  
  @Override
  public void started() throws Exception
  {
    // Order: the base start, then fixup without device notification, the slot caches, the icon,
    // and the display mode taken from the device extension.
    super.started();
    fixup(false);
    initSlotAndActionCaches();
    setIcon(getNanoIcon());
    selectDisplayMode(getNe2DeviceExt().getCurrentDisplayMode());
  }
  
  @Override
  public BFacets getSlotFacets(Slot slot) {
	// In a proxy space, reading facets of a non-action slot also requests a nano subscription.
	if (null != getComponentSpace() && getComponentSpace().isProxyComponentSpace()) {
		if (!slot.isAction()) {
		  requestNanoSubscription();
		}
	}
    BFacets facets = super.getSlotFacets(slot);
    // Lower-case truetext/falsetext attributes that start with "@" are resolved into the
    // trueText/falseText facets.
    facets = replaceFacetValueByReference(facets, "truetext", "trueText");
    facets = replaceFacetValueByReference(facets, "falsetext", "falseText");
    return facets;
  }

  // Polling is paused during the synchronous add request and its previous state is restored on a
  // schedule. The finally block runs even when the request throws.
  public void doAddExtension( BDynamicEnum extensionTypeName, Context cx )
  {
    BNe2DeviceExt nE2DeviceExt = getNe2DeviceExt();
    BBoolean wasPollingEnabled = BBoolean.make(nE2DeviceExt.getPollScheduler().getPollEnabled());
    nE2DeviceExt.doEnablePolling(BBoolean.FALSE);
    try {
      BNanoBaseComponent extensionParent = this;
      // The enum tag is the escaped library type name, unescaped to find the library component.
      BNanoExtension extensionToAdd = (BNanoExtension)nE2DeviceExt.getLibraries().getComponentByTypeName(BString.make(SlotPath.unescape(extensionTypeName.getTag())));
      BNanoAddExtensionArg extensionArg = new BNanoAddExtensionArg(extensionParent, extensionToAdd, cx);
      AddExtensionRequest request = AddExtensionRequest.make(nE2DeviceExt, extensionArg);
      LOGGER.fine(request.getLocalizedMessage());
      AddExtensionResponse response = request.postRequest(nE2DeviceExt.getRemoteDevice());
      String message = response.getLocalizedMessage();
      LOGGER.fine(message);
      switch (response.getResponseCode()) {
      case OK:
        ObjectData objectData = response.getResponseData();
        // On success the response data builds the new extension slots under this component.
        objectData.updateNiagaraComponent(nE2DeviceExt, extensionParent, true);
        break;
      case ERROR:
      case INVALID_RESPONSE:
      case NO_RESPONSE:
      case NOT_CONNECTED:
          // Failures raise an error notification with a localized title and the response's
          // message, in the caller's context.
          String title = LEX.get("ADD_EXTENSION_ERROR_TITLE", "Extension Creation Error");
          BMessageNotification errorNotification = BMessageNotification.make(BMessageTypeEnum.error, title, message); 
          errorNotification.raise(extensionArg.getCallContext());
        break;
      }
    } finally {
      // Action visibility is refreshed and polling restored whether or not the request succeeded.
      setExtensionActionsVisibility();
      Clock.schedule(nE2DeviceExt, BAbsTime.make(250), BNe2DeviceExt.enablePolling, wasPollingEnabled);
    }
  }
  
  // Sends the delete request for the chosen extension, then removes its slots and the extension
  // child locally. Connection failures are thrown as localized exceptions after the finally block
  // restores polling.
  public void doRemoveExtension( BDynamicEnum extensionName, Context cx )
  {
	  BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();    
	  BBoolean wasPollingEnabled = BBoolean.make(ne2DeviceExt.getPollScheduler().getPollEnabled());
	  BNanoBaseComponent extensionHost = this;
	  ne2DeviceExt.enablePolling(BBoolean.FALSE);
	  try {
		  // The enum tag is the extension's nano name, which must also be its slot name.
		  BNanoExtension extension = (BNanoExtension)get(extensionName.getTag());
	      BNanoDeleteExtensionArg extensionArg = new BNanoDeleteExtensionArg(extensionHost, extension.getExtensionId(), cx);
	      DeleteExtensionRequest request = DeleteExtensionRequest.make(ne2DeviceExt, extensionArg);
		  LOGGER.fine(request.getLocalizedMessage());
		  DeleteExtensionResponse response = request.postRequest(ne2DeviceExt.getRemoteDevice());
		  String message = response.getLocalizedMessage();
		  LOGGER.fine(message);
	      switch (response.getResponseCode()) {
	        case OK:
		  		ObjectData objectData = response.getResponseData();
            objectData.removeExtensionSlots(extensionHost, extension, cx);
				// Removed with Context.decoding, so checkRemove does not send a second deletion to
				// the device.
				extensionHost.remove(extension.getPropertyInParent(), Context.decoding);
			  break;
		  	  case INVALID_RESPONSE:
		  	  case NO_RESPONSE: 
		  	  case NOT_CONNECTED:
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
	      }
	  } finally {
		  setExtensionActionsVisibility();
		  Clock.schedule(ne2DeviceExt, BAbsTime.make(250), BNe2DeviceExt.enablePolling, wasPollingEnabled);
	  }
  }

  // Facets {nano_attr_truetext="@label"}, with "label" a BStatusString holding "On", gain
  // trueText="On". An empty value removes trueText. Values without "@", missing referenced slots
  // and non-string slots leave the facets unchanged.
  private BFacets replaceFacetValueByReference(BFacets originalFacets, String sourceFacetKey, String targetFacetKey)
  {
    // { value = "@history.reset.lastSampleTime", truetext = "reset counters", falsetext = "reset counters" }
    String sourceFacetValue = originalFacets.gets(FACET_NAME_PREFIX_NANO_ATTR + sourceFacetKey, null);
    if (sourceFacetValue == null) return originalFacets;
    if (sourceFacetValue.startsWith("@"))
    {
        //get rid of the at sign at the beginning
        String refSlotName = sourceFacetValue.replaceFirst("@", "");
        Property refProperty = getProperty(refSlotName);
        if ((refProperty == null) || (!refProperty.getType().is(BStatusString.TYPE))) {
          return originalFacets;
        }
        // Outside the station the component is leased so the referenced value is current.
        if( !Sys.isStation() ) lease();

        BStatusString refValue = (BStatusString)get(refProperty).as(BStatusString.class);
        String targetFacetValue = refValue.getValue();
        return !targetFacetValue.isEmpty() ? BFacets.make(originalFacets, targetFacetKey, BString.make(targetFacetValue)) : BFacets.makeRemove(originalFacets, targetFacetKey);
    }
    return originalFacets;
  }

    
  // True when any link reads from this component.
  public boolean isLinkSource() {
    return (getKnobs().length > 0);
  }
  
  // Highest cached nano slot id, or -1 when the cache is empty.
  public int getMaxNanoSlotId() {
    return nanoSlotsByOrdinal.entrySet().stream().max(Comparator.comparingInt(Map.Entry::getKey)).map(Map.Entry::getKey).orElse(-1);
  } 
  

  // Library components are their own origin; others look up the library cache by origin name,
  // which may return null.
  public BNanoBaseComponent getOriginFromLibrary() {
    if (getNe2DeviceExt() == null) {
      return null;
    } else {
      return (getIsLibraryComponent() ? (BNanoBaseComponent)this : (BNanoBaseComponent)getNe2DeviceExt().getLibraries().getLibraryComponentsCache().get(getOriginNameFromLibrary()));
    }
  }

  // Unmounted components return their own flags. Otherwise flags come from the origin: the library
  // component's same-named slot, or, for an extension slot such as "e3_setPoint", slot "setPoint"
  // of the extension whose id is 3.
  public int getOriginFlags(Slot slot)
  {
    int flags = getFlags(slot);
    if (!isMounted()) return flags;

    Property targetProp = slot.asProperty();

    String targetSlotName = getOriginNameFromProperty( targetProp);
    if (!isNanoExtensionSlot(slot)) {
      BNanoBaseComponent libraryComponent = getOriginFromLibrary();
      Property librarySlot = libraryComponent.getProperty(targetSlotName);
      flags = libraryComponent.getFlags(librarySlot);
    } else {
      int extensionId  = getIdFromExtensionProperty(targetProp);
      Property extProp = getNanoExtensionProperty(extensionId);
      BNanoExtension extension = (BNanoExtension)get(extProp);
      Property extensionSlot =  extension.getProperty(targetSlotName);
      flags = extension.getFlags(extensionSlot);
    }
    return flags;
  }

  public void doRequestNanoSubscription() { // avoid invoking the request action if the device is not connected
    BNe2DeviceExt programExt = this.getNe2DeviceExt();
    if (programExt != null) {
      // Sends nothing without a connected device extension or without a device index.
      if (!programExt.doIsConnected().getBoolean() || (getGlobalIndex()) == -1) return;
    } else {
      return;
    }
    if( !Sys.isStationStarted() || !Sys.isStation() ) return;

    // Also skipped while subscriptions are disabled or an application is loading, and for library
    // components and extensions.
    if(  programExt.isSubscriptionEnabled() == false ) return;
    // to avoid polling request for application components.
    if( programExt.getApplicationIsLoading() == true ) return;
    if( getIsLibraryComponent() == true || getType().is(BNanoExtension.TYPE) == true ) return;
  	
    // At most one request per second: calls at 0 s, 0.4 s and 1.2 s send the first and the third.
    if (BAbsTime.now().isAfter( lastSubscription.add( MIN_RESUBSCRIPTION_INTERVAL ) ) ) {
    	lastSubscription = BAbsTime.now();
    	getNe2DeviceExt().requestNanoSubscription(this);
    }
    }

  // Prints one line per subscriber to standard output with the time, nav ord and subscriber class.
  private void dumpSubscribers() {
	  for (Subscriber s : getSubscribers()) {
		  System.out.println(String.format("[%s]: SUBSCRIBER FOR '%s': Canonical Class: %s", formatTime(BAbsTime.now()), getNavOrd(), s.getClass().getCanonicalName()));
	  }
  }


	// Depth-first, parent before children. includeSelf throws ClassCastException when this is not
	// a cls. Extensions and everything below them are skipped unless includeExtensions is set.
	@SuppressWarnings("unchecked")
	public <T extends BNanoBaseComponent> T[] getDescendants(Class<T> cls , boolean includeSelf, boolean includeExtensions) {
		ArrayList<T> descendants = new ArrayList<T>();
		if (includeSelf) {
			if (cls.isAssignableFrom(this.getClass())) {
				descendants.add((T)this);
			} else {
				throw new ClassCastException("Cannot add this[" + this.getClass() + "] to Array of type [" + cls + "]");
			}
		}
		for( T child: getChildren(cls) ) {
			if (!includeExtensions && child.getType().is(BNanoExtension.TYPE)) {
				continue;
			}
			// Children come from getChildren(cls), so including them as self never throws.
			T[] grandChildren = child.getDescendants(cls,  true, includeExtensions);
			if (grandChildren.length > 0) {
				Collections.addAll(descendants, grandChildren);
			}
		}
		
		// Array.newInstance gives an array typed as cls, so the unchecked cast holds for callers.
		T[] retVal = descendants.toArray((T[])Array.newInstance(cls, descendants.size()));
		return (T[])retVal;
	}
	
	public void fixup(boolean informDeviceAboutNanoPropertyChanges) {
	  // Only for a mounted, non-library component under a nano parent that still has globalIndex
	  // -1, i.e. one created in the station, not from device data.
	  if (!getIsLibraryComponent() && (getGlobalIndex() == -1) && isMounted() && (getParent() instanceof BNanoBaseComponent)) {
	    // new nano component which does not come via extension update 
	    try {
  	    BNanoBaseComponent parent = (BNanoBaseComponent)getParent().as(BNanoBaseComponent.class);
        setParentGlobalIndex(parent.getGlobalIndex());
        // The nano name becomes the unescaped slot name it was added under.
        setNanoName(SlotPath.unescape(getPropertyInParent().getName()));
  
	      BNanoBaseComponent libComponent = getOriginFromLibrary();
	      // The status value of the library origin is copied, so a new component starts from the
	      // library default.
	      BValue value = libComponent.get(PROP_NAME_STATUS);
        if ( value != null )
        {
          set(PROP_NAME_STATUS, value.newCopy());
        }

        // When an annotation exists, meta is packed from it; the flag argument decides whether the
        // device is told.
        Property wsAnnotationProperty = getProperty("wsAnnotation");
              if (null != wsAnnotationProperty) {
                // in case of new component, update the meta property according to the ws annotation
                updateMetaDataFromNiagaraSlots(wsAnnotationProperty, informDeviceAboutNanoPropertyChanges, false);
              }

    	  } catch (Exception e) { }
	  }
	  // Extension action visibility is refreshed for every component, new or not.
	  setExtensionActionsVisibility();
  }
  
  // addExtension is shown when the library offers a valid extension, and removeExtension when an
  // unmanaged extension exists. Library components and extensions are left unchanged.
  private void setExtensionActionsVisibility() {
    if (!getIsLibraryComponent() && !(this instanceof BNanoExtension)) {
      if (getNe2DeviceExt().getLibraries().getLibraryComponentsCache().getValidExtensions(this).length > 0) {
        Flags.remove(this, addExtension, null, Flags.HIDDEN);
      } else {
        Flags.add(this, addExtension, null, Flags.HIDDEN);
      }
      if (getRemovableExtensions().length > 0) {
        Flags.remove(this, removeExtension, null, Flags.HIDDEN);
      } else {
        Flags.add(this, removeExtension, null, Flags.HIDDEN);
      }
    }
  }
  
  // Same filter as the removeExtension choices in getActionParameterDefault.
  private BNanoExtension[] getRemovableExtensions() {
    return Arrays.stream(getChildren(BNanoExtension.class))
        .filter(extension -> !extension.getIsManaged())
        .toArray(BNanoExtension[]::new);
  }
  
  // Only the target slot id of the link info is used.
  public void removeLink(BNanoLinkInfoArg linkInfo) {
    removeLink(linkInfo.getTargetSlotId());
  }
  
  // Removes every link into the slot with that nano id, using Context.decoding so checkRemove
  // sends no device link deletion.
  public void removeLink(int targetSlotId) {
    Property targetSlot = getNanoSlot(targetSlotId);
    BLink[] linksToDelete = getLinks(targetSlot);
    for (BLink linkToDelete : linksToDelete) {
      remove(linkToDelete.getPropertyInParent(), Context.decoding);
    }
  }

  // Only slots with an id of 0 or more are renumbered. Moving id 5 to 8 rewrites the facet and
  // moves the cache entry from 5 to 8. Returns false otherwise.
  public boolean replaceNanoSlotId(Property slot, int newSlotId) {
    int currentSlotId = getNanoSlotId(slot);
    if (currentSlotId > -1) {
      BFacets facets = getSlotFacets(slot);
      setFacets(slot, BFacets.make(facets, FACET_NAME_NANO_ID, BInteger.make(newSlotId)));
      nanoSlotsByOrdinal.remove(currentSlotId);
      nanoSlotsByOrdinal.put(newSlotId, slot);
      return true;
    }
    return false;
  }
  
  // Strips the first "e<digits>_" match, wherever it occurs in the name: "e3_setPoint" becomes
  // "setPoint". Names without that pattern come back unchanged.
  public static String getOriginNameFromProperty(Property extensionProperty) {
    return extensionProperty.getName().replaceFirst("e\\d+_", "");
  }
  
  // "e3_setPoint" yields 3. A name without the pattern stays unchanged, fails to parse, and gives
  // -1.
  public static int getIdFromExtensionProperty(Property extensionProperty) {
    int extensionId = -1;
    try {
      extensionId = Integer.parseInt(extensionProperty.getName().replaceAll("(e)(\\d+)(_.*)","$2"));
    } catch (NumberFormatException nfe) {
      // not an extension property, keep -1
    }
    return extensionId;
  }
  
  public void doNotifyNanoForPropertyChange(BNanoPropertyChangedArg changedPropertyInfo) {
    getNe2DeviceExt().handleNanoPropertyValueChange(changedPropertyInfo);
  }
  
  // The nano_attr_icon file name is resolved under the module icon folder, with backslashes turned
  // into slashes, so "io\led.svg" becomes ".../x16/io/led.svg". The ord is resolved first, so a
  // missing file logs and keeps the default.
  public BIcon getNanoIcon() {
    BIcon icon = DEFAULT_ICON;
    String iconFileName = getComponentFacets().gets(FACET_NAME_PREFIX_NANO_ATTR + "icon", DEFAULT_ICON_NAME);
    try {
    	if (!iconFileName.equals(DEFAULT_ICON_NAME)) {
	        iconFileName = iconFileName.replace('\\', '/');
	        BOrd iconOrd = BOrd.make(ICONS_X16_MODULE_ORD.toString() + '/' + iconFileName);
	        iconOrd.get(); // resolve the ord to make sure the icon exists
	        icon = BIcon.make(iconOrd);
    	}
    } catch (Exception e) {
      LOGGER.info("[BNanoBaseComponent.getNanoIcon()]: Failed to retrieve icon for " + this.getSlotPath() + "\nAssigning default icon");
    }
    return icon;
  }
  
  // In a proxy space the call is forwarded to the station, and any failure returns false. In the
  // station both properties must exist; the dependent one is recorded once per trigger and
  // re-announced to proxies by changed().
  @NiagaraRpc
  (
    permissions = "unrestricted",
    transports =
    {
      @Transport(type = TransportType.fox)
    }
  )
  public Boolean addTriggerProperty( String triggerProperty, String dependentProperty, Context context )
  {
	  BComponentSpace space = getComponentSpace();
	  //update rpc
	  if( space != null && space.isProxyComponentSpace() )
	  {
		try
		{
			return (Boolean)FoxRpcUtil.doRpc( this, "addTriggerProperty", triggerProperty, dependentProperty ).get();
		}
		catch( Exception e )
		{
			return false;
		}
	  }

	  Property tp = getProperty( triggerProperty );
	  Property dp = getProperty( dependentProperty );
	  
	  if( tp != null && dp != null )
	  {

		  // Writers hold the map's own lock, so concurrent registrations do not lose entries.
		  synchronized( propertyCache )
		  {
			  if( !propertyCache.containsKey( tp ) )
			  {
				  ArrayList<Property> dependentProps = new ArrayList<Property>();
				  dependentProps.add( dp );
				  propertyCache.put( tp, dependentProps );
			  }
			  else
			  {
				  ArrayList<Property> dependentProps = propertyCache.get( tp );
				  if( !dependentProps.contains( dp ) )
					  dependentProps.add( dp );
			  }
		  }
		  return true;
	  }
	  
	  return false;
  }
  
  // Trigger property to its dependent properties, filled by addTriggerProperty and read by
  // getDependentProperties.
  private Map<Property, ArrayList<Property>> propertyCache = new HashMap<Property, ArrayList<Property>>();
  private final Object extensionLock = new Object();
  
  // Returns an empty array when nothing depends on the property.
  public Property[] getDependentProperties( Property triggerProperty )
  {
	  ArrayList dependentProps = (ArrayList)propertyCache.get( triggerProperty );
	  return ( dependentProps != null ) ? (Property[]) ( (ArrayList)dependentProps ).toArray(new Property[0]) : new Property[0];
  }

  	// Accepts any nano component and tag sets, plus nano schedules under
  	// "Library.Schedules.*Schedule" origins (e.g. WeeklySchedule) and nano calendars under
  	// Library.Schedules.Calendar.
  	@Override
  	public boolean isChildLegal(BComponent child) {
		String originName = getOriginNameFromLibrary();
		boolean isLegal = (child instanceof BNanoBaseComponent) ||
		    (originName.startsWith("Library.Schedules.") && originName.endsWith("Schedule") && (child instanceof BNanoSchedule)) ||
		    (originName.equals("Library.Schedules.Calendar") && (child instanceof BNanoCalendar)) ||
        (child instanceof BSetOfNanoTags);
        return isLegal;
	}
  
  // -1 is treated as no extension and always answers false.
  public boolean extensionExists(final int extensionId) {
    if (extensionId == -1) {
      return false;
    }
    return Arrays.stream(getChildren(BNanoExtension.class)).anyMatch(extension -> extensionId == extension.getExtensionId());
  }

		// Library and protected components are always read-only; otherwise the base rule applies.
		@Override
		public boolean isComponentReadonly() {
			if (getIsLibraryComponent() || isProtected()) {
				return true;
			} else {
				return super.isComponentReadonly();
			}
		}
  
  // True only when the device software version passes versionGreaterThan for the reorder minimum,
  // this is an application, folder or equipment, and a nano application container exists above it.
  // Any exception gives false.
  public boolean isReorderSupported() {
	  try {
		  BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();
		  if( !ne2DeviceExt.isSubscribed() ) {
			  // Leases are taken so that unsubscribed proxies have current data for the version
			  // check.
			  lease();
		  }
		  BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();
		  if( !softwareManager.isSubscribed() ) {
			  softwareManager.lease(1);
		  }
            if (softwareManager.versionGreaterThan(REORDER_MIN_VERSION_SUPPORTED)) {
              BObject parent = this.getParent();
              // walk up the nano hierarchy looking for the application container
              while (null != parent && parent instanceof BNanoBase) {
                if ( parent instanceof BNanoApplicationContainer && (this instanceof BNanoApplication || this instanceof BNanoFolder || this instanceof BNanoEquipment)) {
                  return true;
                }
                parent = ((BNanoBase)parent).getParent();
              }
              // reach root and no nano application container detected
              return false;
            } else {
              return false;
            }
	  } catch (Exception e) {
		  return false;
	  }
  }

    // Same version and ancestry checks as reordering, but with any component type allowed except
    // an application itself.
    public boolean isMoveSupported() {
    try {
      BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();
      if( !ne2DeviceExt.isSubscribed() ) {
        lease();
      }
      BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();
      if( !softwareManager.isSubscribed() ) {
        softwareManager.lease(1);
      }
        if (softwareManager.versionGreaterThan(MOVE_MIN_VERSION_SUPPORTED)) {
          BObject parent = this.getParent();
          // walk up the nano hierarchy looking for the application container
          while (null != parent && parent instanceof BNanoBase) {
            if ( parent instanceof BNanoApplicationContainer) {
              return !(this instanceof BNanoApplication);
            }
            parent = ((BNanoBase)parent).getParent();
          }
          // reach root and no nano application container detected
          return false;
        } else {
          return false;
        }
    } catch (Exception e) {
      return false;
    }
  }
}
