/*
 * Parses one serialized object record from a controller into header fields, slot values, slot
 * metadata, links, extensions, custom user data and dynamic choice ranges, then applies that
 * snapshot to a Niagara component tree. parse must run first. createNiagaraComponent or
 * updateNiagaraComponent then push the stored data into a component, syncing extensions, custom
 * user data (schedules and choice ranges), property values and flags, and links, in that order.
 * Along the way the target controller's component cache, link cache and subscription handler are
 * updated as shared state. The static helpers for property values and slot definitions work
 * without an instance.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.scheduleLogic.Category;
import com.prirara.ifnetclient.model.scheduleLogic.DayOfMonth;
import com.prirara.ifnetclient.model.scheduleLogic.DaysFromCalendar;
import com.prirara.ifnetclient.model.scheduleLogic.DoubleComparer;
import com.prirara.ifnetclient.model.scheduleLogic.ExceptionalDays;
import com.prirara.ifnetclient.model.scheduleLogic.ISchedule;
import com.prirara.ifnetclient.model.scheduleLogic.Month;
import com.prirara.ifnetclient.model.scheduleLogic.ScheduleEvent;
import com.prirara.ifnetclient.model.scheduleLogic.WeekOfMonth;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.BUnitMap;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoLinkInfoArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.nE2Link.schedules.BNanoCalendar;
import com.prirara.nE2Link.schedules.BNanoDateRangeSchedule;
import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.prirara.nE2Link.schedules.BNanoWeekSchedule;
import com.prirara.nE2Link.schedules.utils.BNanoBacnetPriorityEnum;
import com.prirara.nE2Link.schedules.utils.ScheduleUtils;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BCompositeSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sync.ProxyBroker;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BMonth;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Subscriber;
import javax.baja.units.BUnit;
import javax.baja.util.BFormat;

/**
 * Instances come only from parse, because the constructor is private; every field below reflects a
 * single record and is read by the update methods.
 */
public class ObjectData extends AbstractNanoData {
    /**
     * Unsigned library type id read from the record. createNiagaraComponent uses it to pick the
     * library template, and parse uses it to find the library component for custom user data.
     */
    private int typeId = -1;
    private String nanoName = "";
    private int globalIndex = -1;
    /**
     * Global index of the parent object, or -1 when the record carries 0xFFFF;
     * createNiagaraComponent then attaches the component to no parent.
     */
    private int parentGlobalIndex = -1;
    /**
     * Set by parse to the fifth record entry, or to BUInt64.ZERO when the record has only four
     * entries; it is also passed to BDynamicChoiceRange.parse for this object's ranges.
     */
    private BUInt64 persistentId;
    /**
     * Values and metadata are matched by position; updateNiagaraProperties skips its pass unless
     * both are present and of equal size.
     */
    private SlotsValuesData slotsValuesData = null;
    private SlotsMetaData slotsMetaData = null;

    /**
     * Origin library names of extensions after whose slot mirroring addExtensionSlots pauses for
     * 500 ms while the host is mounted.
     */
    private static final List<String> EXTENSIONS_REQUIRE_WAIT = new ArrayList<>(Arrays.asList(
            "Library.Core.MultistatePriorities",
            "Library.Core.ActionTrigger"));

    /**
     * Links as reported by the controller; updateNiagaraLinks diffs them against the component's
     * current links.
     */
    private ArrayList<ExistingLinkData> links = new ArrayList<>();
    /**
     * Ordered extension list; updateNiagaraExtensions compares it position by position with the
     * host's extensions, so its order matters.
     */
    private ArrayList<ExtensionData> extensions = new ArrayList<>();
    /**
     * Each entry carries a Niagara object (a schedule or a choice range) that updateCustomUserData
     * installs on the host; these entries take no part in equals or hashCode.
     */
    private ArrayList<CustomUserData> customUserData = new ArrayList<>();
    /**
     * Choice ranges keyed by genuine id. updateNiagaraPropertyValue looks here first by enumerated
     * attribute name and then by slot id as text.
     */
    private HashMap<String, BDynamicChoiceRange> dynamicChoiceRanges = new HashMap<>();

    private ObjectData(SerializableForm serializableForm) {
        super(serializableForm);
    }

    /**
     * Parses with the child elements included.
     */
    public static ObjectData parse(SerializableForm objectData, BNe2DeviceExt controller) {
        return parse(objectData, controller, true);
    }

    /**
     * Checks the record marker and reads the header entries from fixed positions: type id, name,
     * global index, parent index and an optional persistent id. When updateSlots is true it then
     * dispatches each child element by its marker. Returns null for a wrong marker or when any
     * step throws; the exception is printed, not rethrown. With updateSlots false the result holds
     * only header fields, so updateNiagaraProperties on it logs and does nothing.
     */
    public static ObjectData parse(SerializableForm objectData, BNe2DeviceExt controller, boolean updateSlots) {
        DataMarker marker = objectData.marker;

        // 0x4A is the marker that the log message reports as DataMarker.ObjectData; any other
        // marker aborts before an object is built.
        if (marker.getValue() != 0x4A) {
            LOGGER.severe(String.format("[ObjectData.parse()]): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.",
                    DataMarker.ObjectData, marker));
            return null;
        }

        try {
            ObjectData object = new ObjectData(objectData);

            // Each header entry is a boxed short read as unsigned, so a stored -1 reads as 65535
            // instead of a negative number.
            object.setTypeId(Short.toUnsignedInt((short) objectData.data[0]));
            object.setNanoName(objectData.data[1].toString());
            object.setGlobalIndex(Short.toUnsignedInt((short) objectData.data[2]));
            // 0xFFFF means no parent: a stored 65535 becomes -1, while 12 stays 12.
            object.setParentGlobalIndex(((short) objectData.data[3] & 0xFFFF) == 0xFFFF ? -1 : Short.toUnsignedInt((short) objectData.data[3]));
            object.setPersistentId(objectData.data.length > 4 ? (BUInt64) objectData.data[4] : BUInt64.ZERO);

            if (updateSlots) {
                // Child elements are read only here; with updateSlots false they are ignored
                // entirely.
                List<SerializableForm> serializedObjectElements = objectData.elements.toSerializableForms();

                for (SerializableForm serializedObjectElement : serializedObjectElements) {
                    marker = serializedObjectElement.marker;

                    // The marker byte is read as unsigned so that cases such as 0xFE and 0xCC,
                    // which are negative as signed bytes, can match.
                    switch (Byte.toUnsignedInt(marker.getValue())) {
                        // A later element with the same marker replaces an earlier one for slot
                        // values and metadata, while links, extensions, user data and ranges
                        // accumulate.
                        case 0x47:
                            object.setSlotsValuesData(SlotsValuesData.parse(serializedObjectElement));
                            break;
                        case 0x5C:
                            object.setSlotsMetaData(SlotsMetaData.parse(serializedObjectElement));
                            break;
                        case 0x44:
                            ExistingLinkData existingLinkData = ExistingLinkData.parse(serializedObjectElement);
                            if (existingLinkData != null) {
                                object.links.add(existingLinkData);
                            }
                            break;
                        // Custom user data is parsed against the library component for this
                        // object's type id, taken from the controller's library cache.
                        case 0xFE:
                            BNanoBaseComponent libComponent = controller.getLibraries().getLibraryComponentsCache().get(object.getTypeId());
                            CustomUserData customUserData = CustomUserData.parse(serializedObjectElement, libComponent);
                            if (customUserData != null) {
                                object.customUserData.add(customUserData);
                            }
                            BValue niagaraObject = customUserData.getNiagaraObject();
                            assert niagaraObject != null : "invalid custom user data for component " + object.nanoName;
                            // Choice ranges found in the custom user data go into the range map:
                            // each BDynamicChoiceRange child of a component, or the object itself
                            // when it is a range. A later range with the same genuine id
                            // overwrites an earlier one.
                            if (niagaraObject != null && niagaraObject.isComponent()) {
                                BDynamicChoiceRange[] customUserDataRanges = (BDynamicChoiceRange[]) ((BComponent) niagaraObject).getChildren(BDynamicChoiceRange.class);
                                for (BDynamicChoiceRange customUserDataRange : customUserDataRanges) {
                                    object.dynamicChoiceRanges.put(customUserDataRange.getGenuineId(), customUserDataRange);
                                }
                            } else if (niagaraObject instanceof BDynamicChoiceRange) {
                                BDynamicChoiceRange dynamicChoiceRange = (BDynamicChoiceRange) niagaraObject;
                                object.dynamicChoiceRanges.put(dynamicChoiceRange.getGenuineId(), dynamicChoiceRange);
                            }
                            break;
                        case 0xCC:
                            // The persistent id set above is passed along, so the header has to be
                            // read before any element.
                            BDynamicChoiceRange range = BDynamicChoiceRange.parse(serializedObjectElement, object.getPersistentId());
                            // Ranges that parse to null or have owner slot id -1 are dropped.
                            if (range != null && range.getOwnerSlotId() != -1) {
                                object.dynamicChoiceRanges.put(range.getGenuineId(), range);
                            }
                            break;
                        case 0x4F:
                            ExtensionData extensionData = ExtensionData.parse(serializedObjectElement);
                            if (extensionData != null) {
                                object.extensions.add(extensionData);
                            }
                            break;
                        // Unknown markers are logged and skipped, so the rest of the record is
                        // still applied.
                        default:
                            LOGGER.severe(String.format("[ObjectData.parse()]: Unexpected Data type: marker: '%s'.\nIgnoring this part of object data and proceeding with other data.", marker));
                            break;
                    }
                }
            }

            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //region getters/setters

    public int getTypeId() {
        return typeId;
    }

    private void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getNanoName() {
        return nanoName;
    }

    /**
     * Unlike most setters this one is public; updateNiagaraComponent copies the value to the
     * component and renames the component's slot from it.
     */
    public void setNanoName(String nanoName) {
        this.nanoName = nanoName;
    }

    public int getGlobalIndex() {
        return globalIndex;
    }

    private void setGlobalIndex(int globalIndex) {
        this.globalIndex = globalIndex;
    }

    public int getParentGlobalIndex() {
        return parentGlobalIndex;
    }

    private void setParentGlobalIndex(int parentGlobalIndex) {
        this.parentGlobalIndex = parentGlobalIndex;
    }

    public BUInt64 getPersistentId() {
        return persistentId;
    }

    private void setPersistentId(BUInt64 persistentId) {
        this.persistentId = persistentId;
    }

    public SlotsValuesData getSlotsValuesData() {
        return slotsValuesData;
    }

    private void setSlotsValuesData(SlotsValuesData slotsValuesData) {
        this.slotsValuesData = slotsValuesData;
    }

    public SlotsMetaData getSlotsMetaData() {
        return slotsMetaData;
    }

    private void setSlotsMetaData(SlotsMetaData slotsMetaData) {
        this.slotsMetaData = slotsMetaData;
    }

    /**
     * Returns the list itself, so callers share this object's links.
     */
    public ArrayList<ExistingLinkData> getLinks() {
        return links;
    }

    private void setLinks(ArrayList<ExistingLinkData> links) {
        this.links = links;
    }

    /**
     * Returns the list itself, so changes by callers alter what updateNiagaraExtensions compares
     * against.
     */
    public ArrayList<ExtensionData> getExtensions() {
        return extensions;
    }

    private void setExtensions(ArrayList<ExtensionData> extensions) {
        this.extensions = extensions;
    }

    //endregion

    public void updateNiagaraComponent(BNe2DeviceExt targetController, BNanoBaseComponent existingNiagaraComponent, boolean updateNiagaraLinks) {
        // A null target is logged and ignored, so a failed cache lookup by the caller ends here
        // quietly.
        if (existingNiagaraComponent == null) {
            LOGGER.severe("[ObjectData.updateNiagaraComponent()]: Component to update not found in station.\nSkipping Component Update");
            return;
        }

        // This must be read before setGlobalIndex below overwrites it. A component whose global
        // index is still -1 counts as new, and the flag is passed on as wasCopied to the extension
        // and user data steps.
        boolean newInstance = existingNiagaraComponent.getGlobalIndex() == -1;

        existingNiagaraComponent.setNanoName(this.nanoName);
        existingNiagaraComponent.setGlobalIndex(this.globalIndex);
        existingNiagaraComponent.setParentGlobalIndex(this.parentGlobalIndex);
        existingNiagaraComponent.setPersistentId(this.persistentId);

        // When the component sits in a parent, its slot is renamed to the escaped Nano name, so
        // the Niagara slot name follows a rename on the controller.
        Property parentSlot = existingNiagaraComponent.getPropertyInParent();
        if (parentSlot != null) {
            BNanoBaseComponent parent = (BNanoBaseComponent) existingNiagaraComponent.getParent();
            if (!parentSlot.getName().equals(SlotPath.escape(this.nanoName))) {
                parent.rename(parentSlot, SlotPath.escape(this.nanoName), null);
            }
        }

        // Extensions are synced before the property pass. Slots mirrored from extensions carry
        // nano_slotId facets, and updateNiagaraProperties then looks slots up by slot id.
        boolean needsRefreshForExtensionChange = updateNiagaraExtensions(targetController, existingNiagaraComponent, newInstance);
        updateCustomUserData(targetController, existingNiagaraComponent, newInstance);

        boolean needsRefreshForPropertyChange = updateNiagaraProperties(existingNiagaraComponent);

        // Links are synced last, and only when the caller asks for it.
        if (updateNiagaraLinks) {
            updateNiagaraLinks(existingNiagaraComponent, targetController);
        }

        // The component is cached even when nothing changed, after its ids were reset above.
        targetController.getComponentCache().put(existingNiagaraComponent);

        // doUpdateWbUi is called only when extensions or slot flags changed, and never while the
        // controller reports the application as loading.
        if ((needsRefreshForExtensionChange || needsRefreshForPropertyChange) && !targetController.getApplicationIsLoading()) {
            targetController.doUpdateWbUi(existingNiagaraComponent);
        }
    }

    /**
     * Builds from the library template for typeId and syncs links.
     */
    public BNanoBaseComponent createNiagaraComponent(BNe2DeviceExt targetController) {
        return createNiagaraComponent(targetController, null, true);
    }

    /**
     * Starts from a copy, either of the library template for typeId or, when one is given, of
     * existingBaseComponent via newCopy(true); the template itself is never changed. After being
     * filled from this record, the copy is attached under the parent found by the component cache,
     * cached, and subscribed when it lies below the most recently subscribed parent. Returns null
     * only when no template exists for the type id.
     */
    public BNanoBaseComponent createNiagaraComponent(BNe2DeviceExt targetController, BNanoBaseComponent existingBaseComponent, boolean updateNiagaraLinks) {
        BNanoBaseComponent component = (null == existingBaseComponent) ? targetController.getLibraries().getLibraryComponentsCache().get(this.typeId) : (BNanoBaseComponent) existingBaseComponent.newCopy(true);
        if (component == null) {
            LOGGER.severe("[ObjectData.createNiagaraComponent()]: Component with typeId '" + this.typeId + "' not found in any library.\nSkipping Component Creation for " + this.nanoName);
            return null;
        }

        if (null == existingBaseComponent) {
            // The cached template is copied so that each created component is a separate instance
            // and the library cache stays as it was.
            component = (BNanoBaseComponent) component.newCopy();
        }
        updateNiagaraComponent(targetController, component, updateNiagaraLinks);

        // A record without a parent (-1) is cached and returned but attached nowhere.
        if(parentGlobalIndex != -1){
            BNanoBaseComponent parent = targetController.getComponentCache().getValidParent(component);
            if(parent != null){

                // For the situation in which the component which is referenced as parent within the component has not been imported
                if (component.getParentGlobalIndex() != parent.getGlobalIndex()) {
                    component.setParentGlobalIndex(parent.getGlobalIndex());
                }

                // The child goes under its default property name. It is added, hidden when the
                // component is marked invisible in the tree, or set over an existing slot of that
                // name.
                if (parent.get(component.getDefaultPropertyName()) == null) {
                    if(component.isInvisibleInTree()){
                        parent.add(component.getDefaultPropertyName(), component, Flags.HIDDEN, Context.decoding);
                    } else {
                        parent.add(component.getDefaultPropertyName(), component, Context.decoding);
                    }
                } else {
                    parent.set(component.getDefaultPropertyName(), component);
                }

                // Read back from the parent so that the returned and cached reference is the
                // instance held under that slot.
                component = (BNanoBaseComponent) parent.get(component.getDefaultPropertyName());
            }else{
                // With no valid parent the component is still cached and returned, only not placed
                // in the tree.
                LOGGER.info(String.format("[ObjectData.createNiagaraComponent()]: Parent component with globalIndex=%d not found.\nChild Component '%s' with globalIndex %d not added.", parentGlobalIndex, component.getNanoName(), component.getGlobalIndex()));
            }
        }
        targetController.getComponentCache().put(component);

        // Subscribe directly when the component lies below the most recently subscribed parent
        if (!targetController.getNanoSubscriptionHandler().isSubscribed(component) && component.isNanoChildOf(targetController.getNanoSubscriptionHandler().getLastParentSubscribed())) {
            component.requestNanoSubscription();
        }

        return component;
    }

    /**
     * Diffs this record's links against the component's links. Matching links are consumed from a
     * working list, unmatched controller links go to the controller's link cache together with the
     * component, and whatever is left in the working list is removed from the component by target
     * slot id. Matching relies on ExistingLinkData.equals. Example: controller {A, B} and Niagara
     * {B, C} cache A, keep B and remove C.
     */
    public void updateNiagaraLinks(BNanoBaseComponent existingNiagaraComponent, BNe2DeviceExt targetController) {
        List<ExistingLinkData> existingNiagaraLinks = Arrays.stream(existingNiagaraComponent.getLinks()).map(link -> ExistingLinkData.make(link)).collect(Collectors.toList());

        for (ExistingLinkData linkInController : this.links) {
            if (existingNiagaraLinks.contains(linkInController)) {
                // remove drops one equal entry at a time, so a link present twice in Niagara but
                // once in the record leaves the second copy to be removed below.
                existingNiagaraLinks.remove(linkInController);
            } else {
                // link not yet present in Niagara: hand it to the link cache
                targetController.getLinkCache().put(existingNiagaraComponent, linkInController);
            }
        }

        for (ExistingLinkData linkInNiagaraButNotInController : existingNiagaraLinks) {
            existingNiagaraComponent.removeLink(linkInNiagaraButNotInController.getTargetSlotId());
        }

    }

    /**
     * Walks the record's extensions by index against the host's BNanoExtension children and
     * returns true when anything was added, adopted, removed or renamed. Example with record [A,
     * B] and host [A, C, B]: index 0 matches; at index 1, C is removed and the host list is
     * rebuilt as [A, B]; index 1 then matches B. Host extensions beyond the record's count are
     * removed at the end, and slot names are normalised last.
     */
    public boolean updateNiagaraExtensions(BNe2DeviceExt targetController, BNanoBaseComponent hostComponent, boolean wasCopied) {
        BNanoExtension[] existingNiagaraExtensions = (BNanoExtension[]) hostComponent.getChildren(BNanoExtension.class);
        List<ExtensionData> existingNiagaraExtensionData = Arrays.stream(existingNiagaraExtensions).map(existingExtension -> ExtensionData.make(existingExtension)).collect(Collectors.toList());

        int index = 0;
        boolean reloadNeeded = false;

        while (index < this.extensions.size()) {
            ExtensionData controllerExtensionData = this.extensions.get(index);

            // Past the end of the host's list: build a new extension from the library and add it.
            if (index > existingNiagaraExtensionData.size() - 1) {
                BNanoExtension nanoExtension = controllerExtensionData.makeNiagaraNanoExtension(targetController);
                // An extension type missing from every library is logged and skipped, and index
                // still advances so later entries are processed.
                if (nanoExtension == null) {
                    LOGGER.severe("[ObjectData.updateNiagaraExtensions()]: Extension with typeId '" + controllerExtensionData.getTypeId() + "' not found in any library.\nSkipping Extension Creation for " + this.nanoName);
                    index++;
                    continue;
                }
                try {
                    // The random escaped UUID is only a temporary slot name; fixExtensionNames
                    // later renames it to the default name once ids are settled.
                    String extName = SlotPath.escape(UUID.randomUUID().toString());
                    // Nothing is added when the host already has an extension with this id. The
                    // host snapshot is then not extended, but index still moves on.
                    if (!hostComponent.extensionExists(nanoExtension.getExtensionId())) {
                        if (nanoExtension.getIsTransparent()) {
                            hostComponent.add(extName, nanoExtension, Flags.HIDDEN, Context.decoding);
                        } else {
                            hostComponent.add(extName, nanoExtension, Context.decoding);
                        }
                        addExtensionSlots(hostComponent, nanoExtension, Context.decoding);
                        // The snapshot is kept in step with the host so the size check above stays
                        // valid for the next index.
                        existingNiagaraExtensionData.add(index, controllerExtensionData);
                        reloadNeeded = true;
                    }
                } catch (Exception e) {
                    LOGGER.severe("FAILED TO ADD EXTENSION TO NIAGARA");
                    e.printStackTrace();
                }
                index++;
            } else {
                // A host extension with id -1 takes the record's id at this position and counts as
                // matching; its slots are mirrored only when wasCopied is false.
                if (existingNiagaraExtensions[index].getExtensionId() == -1) {
                    BNanoExtension addedExtension = existingNiagaraExtensions[index];
                    addedExtension.setExtensionId(controllerExtensionData.getExtensionId());

                    if (!wasCopied) {
                        addExtensionSlots(hostComponent, addedExtension, Context.decoding);
                        existingNiagaraExtensionData.set(index, ExtensionData.make(addedExtension));
                        reloadNeeded = true;
                    }
                    index++;
                } else if (controllerExtensionData.equals(existingNiagaraExtensionData.get(index))) {
                    index++;
                } else if (!controllerExtensionData.equals(existingNiagaraExtensionData.get(index))) {
                    // remove the mismatching extension and compare the same index again
                    ExtensionData extensionDataToRemove = existingNiagaraExtensionData.get(index);
                    // The mismatching host extension is found by its extension id and removed with
                    // its mirrored slots, and the host snapshot is rebuilt. index does not
                    // advance, so the same record entry is compared with the next host extension.
                    Property extensionPropertyToRemove = hostComponent.getNanoExtensionProperty(extensionDataToRemove.getExtensionId());
                    BNanoExtension extensionToRemove = (BNanoExtension) hostComponent.get(extensionPropertyToRemove);
                    hostComponent.remove(extensionToRemove);
                    removeExtensionSlots(hostComponent, extensionToRemove, Context.decoding);

                    existingNiagaraExtensions = (BNanoExtension[]) hostComponent.getChildren(BNanoExtension.class);
                    existingNiagaraExtensionData = Arrays.stream(existingNiagaraExtensions).map(existingExtension -> ExtensionData.make(existingExtension)).collect(Collectors.toList());
                    reloadNeeded = true;
                }
            }
        }

        // Re-read the host's extensions. Each one at or after the final index has no counterpart
        // in the record and is removed together with its mirrored slots.
        existingNiagaraExtensions = (BNanoExtension[]) hostComponent.getChildren(BNanoExtension.class);
        while (index < existingNiagaraExtensions.length) {
            BNanoExtension extensionToRemove = existingNiagaraExtensions[index];
            hostComponent.remove(extensionToRemove);
            removeExtensionSlots(hostComponent, extensionToRemove, Context.decoding);
            index++;
            reloadNeeded = true;
        }

        // Renamed extension slots also count as a change that needs a reload.
        if (fixExtensionNames(hostComponent)) {
            reloadNeeded = true;
        }
        return reloadNeeded;
    }

    /**
     * Installs each custom user data object on the host under a property name. Schedules are first
     * rebuilt from their event lists and then stored under their own name or a default name;
     * choice ranges are stored under their genuine id with a nano_type facet. Entries with no
     * object or of another type are logged and skipped, and a failing add or set is printed before
     * the loop moves on.
     */
    public void updateCustomUserData(BNe2DeviceExt targetController, BNanoBaseComponent hostComponent, boolean wasCopied) {
        for (CustomUserData controllerCustomUserData : this.customUserData) {
            BValue niagaraCustomUserDataObject = controllerCustomUserData.getNiagaraObject();
            String propName = null;
            BFacets facets = null;
            if (niagaraCustomUserDataObject == null) {
                LOGGER.severe("[ObjectData.updateCustomUserData()]: CustomUserData is null '\nSkipping CustomUserData Creation for " + this.nanoName);
                continue;
            }

            // Schedules have their weekly and special events rebuilt from the controller's lists
            // before they are stored.
            if (niagaraCustomUserDataObject.getType().is(BAbstractSchedule.TYPE)) {
                BAbstractSchedule schedule = (BAbstractSchedule) niagaraCustomUserDataObject;

                updateWeeklyAndSpecialEvents(targetController, hostComponent, schedule);

                // Example: an unnamed BNanoCalendar is stored as NanoCalendar and any other
                // unnamed schedule as NanoWeeklySchedule, while a named schedule keeps its name.
                propName = null != schedule.getName() ? schedule.getName() : schedule.getType().is(BNanoCalendar.TYPE) ? "NanoCalendar" : "NanoWeeklySchedule";
            } else if (niagaraCustomUserDataObject.getType().is(BDynamicChoiceRange.TYPE)) {
                facets = BFacets.make("nano_type", "multistateRange");
                propName = ((BDynamicChoiceRange) niagaraCustomUserDataObject).getGenuineId();
            } else {
                LOGGER.severe("[ObjectData.updateCustomUserData()]: CustomUserData for base library '" + controllerCustomUserData.getBaseLibraryName() + "' not found.\nSkipping CustomUserData Creation for " + this.nanoName);
                continue;
            }

            try {
                if (hostComponent.get(propName) == null) {
                    // Only the two default schedule names are added hidden; named schedules and
                    // choice ranges are added with no flags. An existing slot of the same name is
                    // overwritten with set.
                    if (propName.equals("NanoWeeklySchedule") || propName.equals("NanoCalendar")) {
                        hostComponent.add(propName, niagaraCustomUserDataObject, Flags.HIDDEN, facets, Context.decoding);
                    } else {
                        hostComponent.add(propName, niagaraCustomUserDataObject, 0, facets, Context.decoding);
                    }
                } else {
                    hostComponent.set(propName, niagaraCustomUserDataObject);
                }

            } catch (Exception e) {

                LOGGER.severe("FAILED TO ADD CustomUserData TO NIAGARA");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh week schedule and a composite of special events from the schedule's event
     * lists. For a BNanoSchedule only, these replace its week and special event slots. A calendar
     * gets its special events added directly inside updateSpecialEvents, so the two new containers
     * go unused in that case.
     */
    private void updateWeeklyAndSpecialEvents(BNe2DeviceExt targetController, BNanoBaseComponent hostComponent, BAbstractSchedule abstractSchedule) {
        BNanoWeekSchedule weekSchedule = new BNanoWeekSchedule();
        updateWeeklyEvents(abstractSchedule, weekSchedule);

        // Day of Week / Special Events
        BCompositeSchedule specialEventsSchedule = new BCompositeSchedule();
        updateSpecialEvents(targetController, hostComponent, abstractSchedule, specialEventsSchedule);

        if (abstractSchedule instanceof BNanoSchedule) {
            ((BNanoSchedule) abstractSchedule).setWeekSchedule(weekSchedule);
            ((BNanoSchedule) abstractSchedule).setSpecialEvents(specialEventsSchedule);
        }
    }

    /**
     * Copies each weekly event into the day of the week schedule that matches the event's start
     * day, as a start time, a finish time and a value typed by the schedule type ordinal: 0
     * numeric, 1 boolean, 2 enum. Ordinals outside 0 to 2 add nothing.
     */
    private void updateWeeklyEvents(BAbstractSchedule abstractSchedule, BNanoWeekSchedule weekSchedule) {
        // Weekly Events
        if (abstractSchedule instanceof BNanoSchedule) {
            BNanoSchedule schedule = (BNanoSchedule) abstractSchedule;

            int count = schedule.getScheduleEventsList().size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    ScheduleEvent scheduleEvent = schedule.getScheduleEventsList().get(i);

                    // java.time numbering, Monday 1 through Sunday 7, is passed to
                    // weekSchedule.schedule unchanged.
                    int weekDay = scheduleEvent.start.getDayOfWeek().getValue();
                    // Only hour, minute and second are kept, so an event starting at 08:30:15.500
                    // becomes 08:30:15.
                    BTime start = BTime.make(scheduleEvent.start.toLocalTime().getHour(), scheduleEvent.start.toLocalTime().getMinute(), scheduleEvent.start.toLocalTime().getSecond());
                    BTime finish = BTime.make(scheduleEvent.end.toLocalTime().getHour(), scheduleEvent.end.toLocalTime().getMinute(), scheduleEvent.end.toLocalTime().getSecond());

                    switch (schedule.getScheduleType().getOrdinal()) {
                        case 0:
                            weekSchedule.schedule(weekDay).getDay().add(start, finish, new BStatusNumeric(scheduleEvent.getNumericValue()), Context.decoding);
                            break;
                        case 1:
                            weekSchedule.schedule(weekDay).getDay().add(start, finish, new BStatusBoolean(scheduleEvent.getBinaryValue()), Context.decoding);
                            break;
                        case 2:
                            // The enum ordinal is the numeric value truncated, so 2.9 becomes
                            // ordinal 2.
                            weekSchedule.schedule(weekDay).getDay().add(start, finish, new BStatusEnum(BDynamicEnum.make((int) scheduleEvent.getNumericValue())), Context.decoding);
                            break;
                    }
                }
            }
        }

    }

    /**
     * Turns each special event into a Niagara schedule. For a BNanoSchedule that is a daily
     * schedule of values plus a day rule, added to specialEventsSchedule; for a calendar it is the
     * day rule alone, added straight onto the calendar. Each event runs in its own try, so an
     * event that throws is printed and skipped while the rest continue.
     */
    private void updateSpecialEvents(BNe2DeviceExt targetController, BNanoBaseComponent hostComponent, BAbstractSchedule schedule, BCompositeSchedule specialEventsSchedule) {
        List<ISchedule> specialEventsList = schedule instanceof BNanoSchedule ? ((BNanoSchedule) schedule).getSpecialEventsList() : ((BNanoCalendar) schedule).getSpecialEventsList();
        for (ISchedule specialEvent : specialEventsList) {
            try {
                BDailySchedule dailySchedule = new BDailySchedule();

                if (schedule instanceof BNanoSchedule) {
                    // Change times are seconds since midnight, paired by index with the scheduled
                    // values; consecutive entries form the start and finish of one interval.
                    long[] secondsOfChange = specialEvent.getValues().GetChangeTimes();
                    double[] scheduledValues = specialEvent.getValues().GetValues();

                    int i = 0;
                    while (i < secondsOfChange.length) {
                        try {
                            BStatusNumeric value = new BStatusNumeric(scheduledValues[i]);
                            // Example: 30600 seconds gives 30600 / 3600 = 8 hours, 30600 % 3600 /
                            // 60 = 30 minutes and 0 seconds, so 08:30:00.
                            BTime start = BTime.make((int) (secondsOfChange[i] / 3600), (int) (secondsOfChange[i] % 3600 / 60), (int) (secondsOfChange[i] % 60));
                            i++;
                            // An end of 86400 seconds gives 24 hours, which BTime cannot hold, so
                            // it becomes midnight instead.
                            BTime finish = secondsOfChange[i] / 3600 == 24 ? BTime.MIDNIGHT : BTime.make((int) (secondsOfChange[i] / 3600), (int) (secondsOfChange[i] % 3600 / 60), (int) (secondsOfChange[i] % 60));
                            switch (((BNanoSchedule) schedule).getScheduleType().getOrdinal()) {
                                case 0:
                                    try {
                                        // The host's units property is read as a BStatusEnum and
                                        // its ordinal is mapped through BUnitMap; a null unit
                                        // leaves the schedule facets as they are.
                                        BUnit unit = BUnitMap.getNiagaraUnit(((BStatusEnum) hostComponent.get("units")).getEnum().getOrdinal());
                                        if (unit != null) {
                                            BFacets facets = BFacets.make("units", unit);
                                            schedule.setFacets(schedule.getSlot("facets"), facets);
                                        }
                                    } catch (Exception e) {
                                        //eat exception to fallback to default units in schedule
                                    }
                                    dailySchedule.add(start, finish, value, Context.decoding);
                                    break;
                                case 1:
                                    // Boolean and enum schedules take their facets from the
                                    // schedule's label range when it has one; without labels the
                                    // facets are left unchanged.
                                    BDynamicChoiceRange labels = schedule instanceof BNanoSchedule ? ((BNanoSchedule) schedule).getLabels() : ((BNanoCalendar) schedule).getLabels();
                                    BFacets facets = null != labels ? labels.asFacets(BBoolean.TYPE, null) : null;
                                    if (null != facets) {
                                        schedule.setFacets(schedule.getSlot("facets"), facets);
                                    }
                                    // Any value above zero counts as true, so 1.0 is true while
                                    // 0.0 and -1.0 are false.
                                    BStatusBoolean sb = new BStatusBoolean(value.getValue() > 0 ? true : false, BStatus.ok);
                                    dailySchedule.add(start, finish, sb, Context.decoding);
                                    break;
                                case 2:
                                    labels = schedule instanceof BNanoSchedule ? ((BNanoSchedule) schedule).getLabels() : ((BNanoCalendar) schedule).getLabels();
                                    facets = null != labels ? labels.asFacets(BEnum.TYPE, null) : null;
                                    if (null != facets) {
                                        schedule.setFacets(schedule.getSlot("facets"), facets);
                                    }
                                    BStatusEnum se = new BStatusEnum(BDynamicEnum.make((int) value.getValue()), BStatus.ok);
                                    dailySchedule.add(start, finish, se, Context.decoding);
                                    break;
                            }
                            // If the comparer reports the value at the finish index as equal to
                            // NaN, that change time only closes the interval and is stepped over;
                            // otherwise it also opens the next one. Example under that reading:
                            // times [0, 3600] with values [5, NaN] give one interval from 00:00 to
                            // 01:00 at value 5.
                            if (DoubleComparer.IsEqualTo(scheduledValues[i], Double.NaN)) {
                                i++;
                            }
                        } catch (Exception e) {
                            // An index running past the end of either array ends up here and stops
                            // this event's interval loop; intervals already added are kept.
                            e.printStackTrace();
                            System.out.println("Caught an exception! stop processing. Exception: " + e.getMessage());
                            break;
                        }
                    }
                }

                Object eventSchedule = null;
                // The day rule depends on the kind of event; a Custom category or an event of
                // another class leaves eventSchedule null.
                if (specialEvent instanceof ExceptionalDays) {
                    Category category = ((ExceptionalDays) specialEvent).Kind();

                    if (category.equals(Category.DatePattern)) {
                        int dayOfWeek;
                        try {
                            DayOfWeek weekDay = ((ExceptionalDays) specialEvent).getChosenDayOfWeek();
                            // Sunday maps to 0 and Monday to Saturday keep 1 to 6; if the weekday
                            // cannot be read, -1 is used.
                            dayOfWeek = weekDay.equals(DayOfWeek.SUNDAY) ? 0 : weekDay.getValue();
                        } catch (Exception e) {
                            dayOfWeek = -1;
                        }

                        DayOfMonth startDayOfMonth = ((ExceptionalDays) specialEvent).getStartDateDayOfMonth();
                        Month startMonthOfYear = ((ExceptionalDays) specialEvent).getStartDateMonthOfYear();
                        int startYear = ((ExceptionalDays) specialEvent).getStartDateYear();

                        // A missing day or month becomes -1, and a present month value is reduced
                        // by one, so 1 becomes 0.
                        int startDay = startDayOfMonth != null ? startDayOfMonth.getValue() : -1;
                        int startMonthValue = startMonthOfYear != null ? startMonthOfYear.getValue() - 1 : -1;

                        eventSchedule = new BNanoDateSchedule();
                        ((BNanoDateSchedule) eventSchedule).setWeekday(dayOfWeek);
                        ((BNanoDateSchedule) eventSchedule).setDay(startDay);
                        ((BNanoDateSchedule) eventSchedule).setMonth(startMonthValue);
                        ((BNanoDateSchedule) eventSchedule).setYear(startYear);
                    } else if (category.equals(Category.DateRange)) {
                        DayOfMonth startDayOfMonth = ((ExceptionalDays) specialEvent).getStartDateDayOfMonth();
                        Month startMonthOfYear = ((ExceptionalDays) specialEvent).getStartDateMonthOfYear();
                        int startYear = ((ExceptionalDays) specialEvent).getStartDateYear();

                        int startDay = startDayOfMonth != null ? startDayOfMonth.getValue() : -1;
                        // Both ends of a range are built the same way: the day or -1, the month
                        // reduced by one through BMonth.make or null when absent, and the year as
                        // given.
                        BNanoDateSchedule startDateSchedule = new BNanoDateSchedule(startDay, startMonthOfYear != null ? BMonth.make(startMonthOfYear.getValue() - 1) : null, startYear);

                        DayOfMonth endDayOfMonth = ((ExceptionalDays) specialEvent).getEndDateDayOfMonth();
                        Month endMonthOfYear = ((ExceptionalDays) specialEvent).getEndDateMonthOfYear();
                        int endYear = ((ExceptionalDays) specialEvent).getEndDateYear();

                        int endDay = endDayOfMonth != null ? endDayOfMonth.getValue() : -1;
                        BNanoDateSchedule endDateSchedule = new BNanoDateSchedule(endDay, endMonthOfYear != null ? BMonth.make(endMonthOfYear.getValue() - 1) : null, endYear);

                        eventSchedule = new BNanoDateRangeSchedule();
                        ((BNanoDateRangeSchedule) eventSchedule).setStart(startDateSchedule);
                        ((BNanoDateRangeSchedule) eventSchedule).setEnd(endDateSchedule);
                    } else if (category.equals(Category.WeekAndDay)) {
                        int dayOfWeek;
                        try {
                            DayOfWeek weekDay = ((ExceptionalDays) specialEvent).getChosenDayOfWeek();
                            dayOfWeek = weekDay.equals(DayOfWeek.SUNDAY) ? 0 : weekDay.getValue();
                        } catch (Exception e) {
                            dayOfWeek = -1;
                        }

                        WeekOfMonth weekOfMonth = ((ExceptionalDays) specialEvent).getChosenWeekOfMonth();
                        Month startMonthOfYear = ((ExceptionalDays) specialEvent).getStartDateMonthOfYear();

                        // The week rule takes the weekday, the chosen week of the month and the
                        // start month.
                        eventSchedule = new BNanoWeekAndDaySchedule(dayOfWeek, weekOfMonth, startMonthOfYear);
                    } else if (category.equals(Category.Custom)) { // custom patterns are not handled
                    }
                } else if (specialEvent instanceof DaysFromCalendar) {
                    // A calendar reference always gets a BScheduleReference, but its ref is set
                    // only when the referenced calendar component is found.
                    eventSchedule = new BScheduleReference();
                    BUInt64 persistentId = ((DaysFromCalendar) specialEvent).getCalendarPersistentId();
                    if (!persistentId.equals("0")) {
                        BNanoComponent refCalendar = null;
                        // The calendar is looked up by persistent id through the controller first,
                        // then in the component cache.
                        BOrd compOrd = targetController.doGetNanoComponentByPersistentId(persistentId);
                        if (compOrd != BOrd.DEFAULT) {
                            refCalendar = (BNanoComponent) compOrd.get(targetController);
                        }
                        if (null == refCalendar) {
                            refCalendar = (BNanoComponent) targetController.getComponentCache().get(persistentId);
                        }
                        if (refCalendar != null) {
                            BOrd refOrd = BOrd.DEFAULT;
                            // With a slot path, the ref points directly at that component's
                            // NanoCalendar child.
                            if (refCalendar.getSlotPathOrd() != null) {
                                refOrd = BOrd.make(refCalendar.getSlotPathOrd().toString() + "/NanoCalendar");
                            } else {
                                // Otherwise the path is rebuilt from Nano names. Ancestors are
                                // collected up to, but not including, the first one whose parent
                                // index is -1, and are then written root first under the
                                // controller's /Root. Example: calendar Cal under Zone under a
                                // top-level Site gives <controller>/Root/Zone/Cal/NanoCalendar.
                                Vector<String> parents = new Vector<>();
                                BNanoBaseComponent parent = targetController.getComponentCache().getValidParent(refCalendar);
                                while (parent.getParentGlobalIndex() != -1) {
                                    parents.add(parent.getNanoName());
                                    parent = targetController.getComponentCache().getValidParent(parent);
                                }

                                refOrd = BOrd.make(targetController.getSlotPathOrd().toString() + "/Root");
                                StringBuilder sb = new StringBuilder(refOrd.toString());
                                for (int i = parents.size() - 1; i >= 0; i--) {
                                    sb.append("/").append(parents.get(i));
                                }

                                sb.append("/").append(SlotPath.escape(refCalendar.getNanoName())).append("/").append("NanoCalendar");
                                refOrd = BOrd.make(sb.toString());
                            }

                            ((BScheduleReference) eventSchedule).setRef(refOrd);
                        }
                    }
                }

                // A priority that the enum cannot make falls back to the default; it is stored on
                // the day rule as a hidden slot.
                BNanoBacnetPriorityEnum bacPriorityEnum = BNanoBacnetPriorityEnum.DEFAULT;
                try {
                    bacPriorityEnum = BNanoBacnetPriorityEnum.make(specialEvent.getPriority());
                } catch (Exception e) {
                }
                ((BAbstractSchedule) eventSchedule).add(ScheduleUtils.BACNET_PRIORITY, bacPriorityEnum, Flags.HIDDEN);

                // For a BNanoSchedule the day rule becomes the days of the daily schedule, which
                // is added to the composite under the escaped event name. A calendar gets the day
                // rule itself under that name.
                if (schedule instanceof BNanoSchedule) {
                    dailySchedule.setDays((BAbstractSchedule) eventSchedule);
                    specialEventsSchedule.add(SlotPath.escape(specialEvent.getScheduleName()), dailySchedule);
                } else {
                    ((BNanoCalendar) schedule).add(SlotPath.escape(specialEvent.getScheduleName()), (BValue) eventSchedule);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies slot values and metadata pairwise by index to the slots found by slot id, and
     * returns true when the flags of any slot changed. Slots that are not found are logged and
     * skipped without affecting the result. The component is marked init-complete only after a
     * pass in which the value update of every found slot succeeded; a single failure leaves the
     * flag as it was.
     */
    public boolean updateNiagaraProperties(BNanoBaseComponent component) {
        boolean needsRefresh = false;

        // Missing or mismatched lists skip the whole pass, because values and metadata are paired
        // by position.
        if (this.slotsValuesData == null || this.slotsMetaData == null || this.slotsValuesData.size() != this.slotsMetaData.size()) {
            LOGGER.severe("[ObjectData.updateNiagaraProperties()]: SlotsMetaData or SlotsValuesData unavailable or invalid size.\nSkipping tree component flag & facet update.");
            return needsRefresh;
        }

        boolean valueUpdateSucceeded = true;

        for (int i = 0; i < this.slotsMetaData.size(); i++) {
            SlotMetaData slotMetaData = this.slotsMetaData.getSlotMetaData(i);
            Property slot = component.getNanoSlot(slotMetaData.getSlotId());
            if (slot != null) { //checking if we get a property from the Nano Component
                if (!updateNiagaraPropertyValue(component, slot, this.slotsValuesData.getSlotValueData(i), this.dynamicChoiceRanges)) {
                    valueUpdateSucceeded = false;
                }
                if (updateNiagaraSlotDef(component, slot, slotMetaData)) {
                    needsRefresh = true;
                }
            } else {
                LOGGER.severe(String.format("[ObjectData.updateNiagaraProperties()]: Invalid SlotsMetaData: Slot with slotId=%d not found in component %s with global id=%d .\nSkipping update of this slot.", slotMetaData.getSlotId(), component.getNanoName(), component.getGlobalIndex()));
            }
        }

        if (valueUpdateSucceeded) {
            if (!component.getInitComplete()) {
                component.setInitComplete(true);
            }
        }
        return needsRefresh;
    }

    /**
     * Writes one Nano value into a property according to its type access code, and returns false
     * when nothing could be written. For the primitive codes, a null value writes nothing and
     * returns false. For code 7, a null value writes a default (0.0, 0, false or an empty string)
     * with null status, and the value is set only when it is not equivalent to the current one, so
     * an unchanged value issues no set. Any other code is logged and returns false.
     */
    public static boolean updateNiagaraPropertyValue(BNanoBaseComponent targetComponent, Slot targetSlot, Object nanoValue, Map<String,
            BDynamicChoiceRange> dynamicChoiceRanges) {
        if (!targetSlot.isProperty()) return false;

        Property targetProp = targetSlot.asProperty();
        targetComponent.getNanoAttribute(targetSlot, "nullable");

        // Status for status-typed properties: ok when a value is present, null status when the
        // controller sent none.
        BStatus status = (nanoValue != null) ? BStatus.ok : BStatus.nullStatus;

        switch (targetProp.getTypeAccess()) {
            case 0: // boolean
                if (nanoValue == null) return false;

                // Each primitive case casts the value to the matching boxed type; a value of
                // another type throws ClassCastException out of this method, since only code 7
                // catches.
                Boolean booleanValue = ((Boolean) nanoValue);
                targetComponent.setBoolean(targetProp, booleanValue);
                return true;
            case 2: // int
                if (nanoValue == null) return false;

                Integer intValue = ((Integer) nanoValue);
                targetComponent.setInt(targetProp, intValue);
                return true;
            case 3: // long
                if (nanoValue == null) return false;

                Long longValue = ((Long) nanoValue);
                targetComponent.setLong(targetProp, longValue);
                return true;
            case 4: // float
                if (nanoValue == null) return false;

                Float floatValue = ((Float) nanoValue);
                targetComponent.setFloat(targetProp, floatValue);
                return true;
            case 5: // double
                if (nanoValue == null) return false;

                Double doubleValue = ((Double) nanoValue);

                if (doubleValue != null) {
                    targetComponent.setDouble(targetProp, doubleValue);
                }

                return true;

            case 6: // string
                if (nanoValue == null) return false;

                String stringValue = ((String) nanoValue);
                targetComponent.setString(targetProp, stringValue);
                return true;
            case 7: // status value / other BValue

                try {
                    if (targetProp.getType().is(BNanoStatusNumeric.TYPE)) {
                        BNanoStatusNumeric currentValue = (BNanoStatusNumeric) targetComponent.get(targetProp);
                        Double doubleValue2 = nanoValue != null ? ((Double) nanoValue) : 0.0;
                        BNanoStatusNumeric newValue = new BNanoStatusNumeric(doubleValue2, status);

                        if (!currentValue.equivalent(newValue)) {
                            targetComponent.set(targetProp, newValue);
                        }

                    } else if (targetProp.getType().is(BStatusNumeric.TYPE)) {
                        BStatusNumeric currentValue = (BStatusNumeric) targetComponent.get(targetProp);
                        Double doubleValue2 = nanoValue != null ? ((Double) nanoValue) : 0.0;
                        BStatusNumeric newValue = new BStatusNumeric(doubleValue2, status);

                        if (!currentValue.equivalent(newValue)) {
                            targetComponent.set(targetProp, newValue);
                        }

                    } else if (targetProp.getType().is(BStatusEnum.TYPE)) {
                        BStatusEnum currentValue = (BStatusEnum) targetComponent.get(targetProp);
                        // Enum values arrive as doubles and are truncated, so 3.0 selects ordinal
                        // 3.
                        Integer integerValue = nanoValue != null ? ((Double) nanoValue).intValue() : 0;
                        BStatusEnum newValue = new BStatusEnum(BDynamicEnum.make(integerValue), status);

                        if (!currentValue.equivalent(newValue)) {
                            targetComponent.set(targetProp, newValue);
                        }

                    } else if (targetProp.getType().is(BStatusBoolean.TYPE)) {
                        BStatusBoolean currentValue = (BStatusBoolean) targetComponent.get(targetProp);
                        Boolean booleanValue2 = nanoValue != null ? ((Boolean) nanoValue) : false;
                        BStatusBoolean newValue = new BStatusBoolean(booleanValue2, status);

                        if (!currentValue.equivalent(newValue)) {
                            targetComponent.set(targetProp, newValue);
                        }

                    } else if (targetProp.getType().is(BStatusString.TYPE)) {
                        BStatusString currentValue = (BStatusString) targetComponent.get(targetProp);
                        String stringValue2 = nanoValue != null ? ((String) nanoValue) : "";
                        BStatusString newValue = new BStatusString(stringValue2, status);

                        if (!currentValue.equivalent(newValue)) {
                            targetComponent.set(targetProp, newValue);
                        }

                    } else if (targetProp.getType().is(BDynamicChoice.TYPE) || targetProp.getType().is(BStatusDynamicChoice.TYPE)) {

                        //Find correct DynamicChoiceRange
                        BDynamicChoiceRange rangeForSlot = null;

                        // The range is sought in this order: by the enumerated attribute's name,
                        // first in the map and then as a property of the component; then in the
                        // map by the slot id as text; then the range carried by the current value.
                        // Before the lookup, a leading $: is removed from the attribute value and
                        // the rest trimmed, so "$:Modes" looks up "Modes".
                        AttributeData enumeratedAttribute = targetComponent.getNanoAttribute(targetSlot, "enumerated");
                        String dynamicChoiceName = enumeratedAttribute != null ? enumeratedAttribute.getAttrValue().replaceFirst("\\$:", "").trim() : null;
                        if (dynamicChoiceName != null) {
                            rangeForSlot = dynamicChoiceRanges.get(dynamicChoiceName);
                            if (rangeForSlot == null) {
                                rangeForSlot = (BDynamicChoiceRange) targetComponent.get(dynamicChoiceName);
                            }
                        }

                        if (rangeForSlot == null) {
                            // Example: slot id 7 is looked up under the key "7".
                            String slotId = String.valueOf(targetComponent.getNanoSlotId(targetProp));
                            rangeForSlot = dynamicChoiceRanges.get(slotId);
                        }

                        if (rangeForSlot == null) {
                            rangeForSlot = targetProp.getType().is(BDynamicChoice.TYPE) ? ((BDynamicChoice) targetComponent.get(targetProp)).getRange() : ((BStatusDynamicChoice) targetComponent.get(targetProp)).getValue().getRange();
                        }

                        // Without any range the choice falls back to BDynamicChoice.DEFAULT;
                        // otherwise the raw value is passed unchanged as the key.
                        BDynamicChoice choiceValue = rangeForSlot != null ? rangeForSlot.getChoiceForKey(nanoValue) : BDynamicChoice.DEFAULT;
                        if (targetProp.getType().is(BDynamicChoice.TYPE)) {
                            BDynamicChoice currentValue = (BDynamicChoice) targetComponent.get(targetProp);
                            if (!currentValue.equivalent(choiceValue)) {
                                targetComponent.set(targetProp, choiceValue);
                            }
                        } else {
                            // Status choices wrap the choice with the status computed above, so a
                            // null input gives the resolved choice with null status.
                            BStatusDynamicChoice newValue = new BStatusDynamicChoice(choiceValue, status);
                            BStatusDynamicChoice currentValue = (BStatusDynamicChoice) targetComponent.get(targetProp);
                            if (!currentValue.equivalent(newValue)) {
                                targetComponent.set(targetProp, newValue);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure in code 7, such as a value of the wrong boxed type or a missing
                    // current value, is logged and reported as false.
                    LOGGER.severe(String.format("[ObjectData.updateNiagaraPropertyValue()]: Cannot update Niagara Component targetSlot '%s.%s' with a value of '%s'. .\nSkipping value update.", targetComponent.getNanoName(), targetSlot, nanoValue));
                    return false;
                }
                return true;
            default:
                LOGGER.severe(String.format("[ObjectData.updateNiagaraPropertyValue()]: Cannot update Niagara Component targetSlot '%s.%s' with a value of '%s'. .\nSkipping value update.", targetComponent.getNanoName(), targetSlot, nanoValue));
                return false;
        }
    }

    /**
     * Rebuilds the hidden and read-only flags from the slot's origin flags, not from its current
     * flags, so when the result differs any other flag added to the slot since is dropped. Returns
     * true only when the flags changed; facets are rewritten on every call and do not count.
     * Example: origin flags 0 with metadata hidden and read-only give HIDDEN|READONLY, and a slot
     * that currently has only HIDDEN gets the new flags and returns true.
     */
    public static boolean updateNiagaraSlotDef(BNanoBaseComponent targetComponent, Slot targetSlot, SlotMetaData metaData) {
        int originFlags = targetComponent.getOriginFlags(targetSlot);
        int newFlags = originFlags;
        int currentFlags = targetComponent.getFlags(targetSlot);
        BFacets facets = targetComponent.getSlotFacets(targetSlot);

        if (metaData.getMetaDataFlags().isHidden()) {
            newFlags = Flags.add(newFlags, Flags.HIDDEN);
        } else {
            newFlags = Flags.remove(newFlags, Flags.HIDDEN);
        }

        if (metaData.getMetaDataFlags().isReadOnly()) {
            newFlags = Flags.add(newFlags, Flags.READONLY);
        } else {
            newFlags = Flags.remove(newFlags, Flags.READONLY);
        }

        // allowNull is added only for nullable slots, while precision and the metadata's own
        // facets are merged on every call, the metadata facets last.
        if (metaData.getMetaDataFlags().isNullable()) {
            facets = BFacets.make(facets, BFacets.make("allowNull", metaData.getMetaDataFlags().isNullable()));
        }

        facets = BFacets.make(facets, BFacets.make("precision", metaData.getPrecision()));
        facets = BFacets.make(facets, metaData.asFacets());

        boolean changed = false;
        if (newFlags != currentFlags) {
            targetComponent.setFlags(targetSlot, newFlags);
            changed = true;
        }

        targetComponent.setFacets(targetSlot, facets);
        return changed;
    }

    /**
     * One line per header field, for logging.
     */
    public String toDebugString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Object Data           = " + getNanoName());
        sb.append("\n  TypeId            = " + getTypeId());
        sb.append("\n  GlobalIndex       = " + getGlobalIndex());
        sb.append("\n  ParentGlobalIndex = " + getParentGlobalIndex());
        sb.append("\n  PersistentId      = " + getPersistentId());
        return sb.toString();
    }

    /**
     * Collects the link data of all links attached to the component's knobs and removes those links
     * from their target components.
     */
    private void saveAndRemoveIncomingLinks(BNanoBaseComponent existingNiagaraComponent) {
        ArrayList<ExistingLinkData> linkDataList = new ArrayList<>();
        Knob[] knobs = existingNiagaraComponent.getKnobs();
        for (Knob knob : knobs) {
            BLink link = knob.getLink();
            // The knob's link lives on the target component. The link data is built from the
            // global indexes and Nano slot ids of both ends before the link slot is removed from
            // the target.
            BNanoBaseComponent targetComponent = (BNanoBaseComponent) link.getTargetComponent();
            int sourceComponentGlobalIndex = existingNiagaraComponent.getGlobalIndex();
            int targetComponentGlobalIndex = targetComponent.getGlobalIndex();
            int sourceSlotId = existingNiagaraComponent.getNanoSlotId(link.getSourceSlot().asProperty());
            int targetSlotId = targetComponent.getNanoSlotId(link.getTargetSlot().asProperty());
            BNanoLinkInfoArg linkInfoArg = new BNanoLinkInfoArg(sourceComponentGlobalIndex,
                    sourceSlotId,
                    targetComponentGlobalIndex,
                    targetSlotId);
            linkDataList.add(ExistingLinkData.make(linkInfoArg));
            targetComponent.remove(link.getPropertyInParent(), Context.decoding);
        }
    }

    /**
     * Sends a PROPERTY_ADDED event for the slot to each subscriber whose class is a ProxyBroker;
     * other subscribers are not notified.
     */
    private void notifyPropertyAdded(BNanoBaseComponent component, Property slot) {
        Subscriber[] subscribers = component.getSubscribers();
        for (Subscriber subscriber : subscribers) {
            if (ProxyBroker.class.isAssignableFrom(subscriber.getClass())) {
                BComponentEvent event = new BComponentEvent(BComponentEvent.PROPERTY_ADDED, component, slot, null);
                subscriber.event(event);
            }
        }
    }

    /**
     * Same as notifyPropertyAdded, but with PROPERTY_REMOVED.
     */
    private void notifyPropertyRemoved(BNanoBaseComponent component, Property slot) {
        Subscriber[] subscribers = component.getSubscribers();
        for (Subscriber subscriber : subscribers) {
            if (ProxyBroker.class.isAssignableFrom(subscriber.getClass())) {
                BComponentEvent event = new BComponentEvent(BComponentEvent.PROPERTY_REMOVED, component, slot, null);
                subscriber.event(event);
            }
        }
    }

    /**
     * The old name is passed as the event's argument, wrapped in a BString.
     */
    private void notifyPropertyRenamed(BNanoBaseComponent component, Property slot, String oldName) {
        Subscriber[] subscribers = component.getSubscribers();
        for (Subscriber subscriber : subscribers) {
            if (ProxyBroker.class.isAssignableFrom(subscriber.getClass())) {
                BComponentEvent event = new BComponentEvent(BComponentEvent.PROPERTY_RENAMED, component, slot, BString.make(oldName));
                subscriber.event(event);
            }
        }
    }

    /**
     * Mirrors the NanoSlots and NanoActions of an extension onto its host component.
     */
    public void addExtensionSlots(BNanoBaseComponent hostComponent, BNanoExtension addedExtension, Context context) {
        // A null extension is ignored.
        if (addedExtension == null) {
            return;
        }
        // makeValidExtensionId yields the id that prefixes every mirrored name below.
        int extensionId = addedExtension.makeValidExtensionId(hostComponent);

        // Extension slot ids start at zero, so they are shifted past the highest slot id of the host component.
        int maxParentSlotId = hostComponent.getMaxNanoSlotId();

        // Sorting by ordinal adds the mirrored slots in ascending slot id order. Example: host
        // maximum slot id 12 and extension ordinals 0, 1, 2 give the nano_slotId facets 13, 14 and
        // 15.
        TreeMap<Integer, Property> extensionSlotsSortedById = new TreeMap<>(addedExtension.nanoSlotsByOrdinal);
        for (Map.Entry<Integer, Property> extensionSlotEntry : extensionSlotsSortedById.entrySet()) {
            Property extensionProperty = extensionSlotEntry.getValue();

            BFacets extensionFacets = addedExtension.getSlotFacets(extensionProperty);
            int extensionSlotId = extensionSlotEntry.getKey() + maxParentSlotId + 1;
            extensionFacets = BFacets.make(extensionFacets, "nano_slotId", BInteger.make(extensionSlotId));

            // Example: extension id 2 and property setpoint give the host slot e2_setpoint, shown
            // with the display name setpoint.
            String propName = "e" + extensionId + "_" + extensionProperty.getName();
            // The host receives a copy, so the extension's own value object is not shared with the
            // host.
            BValue extensionPropVal = addedExtension.get(extensionProperty).newCopy();
            BValue parentPropVal = hostComponent.get(propName);

            // check if existing property has a different type or facets , then remove the old property and create a new one.
            if (parentPropVal != null && (!parentPropVal.getType().equals(extensionPropVal.getType()) || !hostComponent.getSlotFacets(extensionProperty).equivalent(extensionFacets))) {
                hostComponent.remove(propName);
                parentPropVal = null; // refresh it, so it will be created again
            }
            if (parentPropVal == null) {
                int extPropertyOriginalFlags = addedExtension.getFlags(extensionProperty);

                // The host slot keeps the extension slot's original flags. HIDDEN and READONLY are
                // added on the extension side only afterwards, so they do not carry over to the
                // host copy.
                Property newProp = hostComponent.add(propName, extensionPropVal, extPropertyOriginalFlags, extensionFacets, null);
                hostComponent.setDisplayName(newProp, BFormat.make(extensionProperty.getName()), null);

                // the host now exposes the slot, so the extension's own slot is hidden and made read-only
                addedExtension.setFlags(extensionProperty, extPropertyOriginalFlags | Flags.HIDDEN | Flags.READONLY, null);
            }
        }

        for (Map.Entry<String, Property> extensionActionEntry : addedExtension.nanoActionsByName.entrySet()) {
            Property extensionActionProp = extensionActionEntry.getValue();
            String actionName = extensionActionEntry.getKey();
            // Actions are copied onto the host under the same e<id>_ prefix and replaced only when
            // the type differs; facets are not compared for actions.
            BNanoAction extensionAction = (BNanoAction) addedExtension.get(extensionActionProp).newCopy().as(BNanoAction.class);

            String propName = "e" + extensionId + "_" + actionName;
            BValue parentAction = hostComponent.get(propName);
            Property parentActionProp = hostComponent.getProperty(propName);

            // check if existing property has a different type, then remove the old property and create a new one.
            if (parentAction != null && !parentAction.getType().equals(extensionAction.getType())) {
                hostComponent.remove(propName);
                parentAction = null; // refresh it, so it will be created again
            }
            if (parentAction == null) {
                int extActionOriginalFlags = addedExtension.getFlags(extensionActionProp);
                parentActionProp = hostComponent.add(propName, extensionAction, extActionOriginalFlags, addedExtension.getSlotFacets(extensionActionProp), (Context) null);
                hostComponent.setDisplayName(parentActionProp, BFormat.make(actionName), null);
                addedExtension.setFlags(extensionActionProp, extActionOriginalFlags | Flags.HIDDEN | Flags.READONLY, null);
            }

            // only the action registered under this name on the host stays visible
            if (parentActionProp.equals(hostComponent.nanoActionsByName.get(actionName))) {
                hostComponent.setFlags(parentActionProp, hostComponent.getFlags(parentActionProp) & ~Flags.HIDDEN);
            } else {
                hostComponent.setFlags(parentActionProp, hostComponent.getFlags(parentActionProp) | Flags.HIDDEN);
            }
        }

        // The pause happens only for the listed library names and only while the host is mounted;
        // an interrupt ends it early and is otherwise ignored.
        if (EXTENSIONS_REQUIRE_WAIT.contains(addedExtension.getOriginNameFromLibrary())) {
            try {
                if (hostComponent.isMounted()) {
                    Thread.sleep(500); // short pause for the extensions listed in EXTENSIONS_REQUIRE_WAIT
                }
            } catch (InterruptedException e) {
            }
        }
        // Set on every call, even when no slot was added.
        hostComponent.setForceOutputFormatterInit(true);
    }

    /**
     * Removes the host slots and actions mirrored from an extension, then renumbers each remaining
     * extension with a higher id. New ids follow on from the removed id, the e<id>_ prefixes and
     * display names are rewritten, and slot ids shift down by the removed extension's highest
     * ordinal plus one. Example: removing extension 1 of 0 to 3, where 1 had ordinals 0 to 4,
     * turns 2 into 1 and 3 into 2 when they are listed in that order, and slot 20 becomes 15. The
     * extension itself is removed by the callers.
     */
    public void removeExtensionSlots(BNanoBaseComponent hostComponent, BNanoExtension removedExtension, Context ctx) {
        int removedExtensionId = removedExtension.makeValidExtensionId(hostComponent);
        TreeMap<Integer, Property> extensionSlotsSortedById = new TreeMap<>(removedExtension.nanoSlotsByOrdinal);
        // An extension with no slots gives a correction of 0.
        int slotIdCorrection = extensionSlotsSortedById.size() == 0 ? 0 : (extensionSlotsSortedById.lastKey() + 1);
        for (Map.Entry<Integer, Property> extensionSlotEntry : extensionSlotsSortedById.entrySet()) {
            String propName = "e" + removedExtensionId + "_" + extensionSlotEntry.getValue().getName();
            Property parentProp = hostComponent.getProperty(propName);
            if (parentProp != null) hostComponent.remove(parentProp);
        }
        for (Map.Entry<String, Property> extensionActionEntry : removedExtension.nanoActionsByName.entrySet()) {
            String propName = "e" + removedExtensionId + "_" + extensionActionEntry.getValue().getName();
            Property parentProp = hostComponent.getProperty(propName);
            if (parentProp != null) hostComponent.remove(parentProp);
        }

        BNanoExtension[] existingExtensions = (BNanoExtension[]) hostComponent.getChildren(BNanoExtension.class);
        int updatedExtensions = 0;
        for (BNanoExtension existingExtension : existingExtensions) {
            int existingExtensionId = existingExtension.getExtensionId();
            if (existingExtensionId > removedExtensionId) {
                int newId = removedExtensionId + updatedExtensions;
                updatedExtensions++;
                existingExtension.setExtensionId(newId);
                Property[] parentProperties = hostComponent.getDynamicPropertiesArray();
                for (Property property : parentProperties) {
                    String propertyName = property.getName();
                    // Only Nano slots with the old prefix are renamed, and only the first
                    // occurrence of the prefix is replaced, so e3_mode becomes e2_mode.
                    if (hostComponent.isNanoSlot(property) && propertyName.startsWith("e" + existingExtensionId + "_")) {
                        hostComponent.rename(property, propertyName.replaceFirst("e" + existingExtensionId + "_", "e" + newId + "_"), null);
                        hostComponent.setDisplayName(property, BFormat.make(BNanoBaseComponent.getOriginNameFromProperty(property)), null);

                        int currentSlotId = hostComponent.getNanoSlotId(property);
                        // Slots without a Nano slot id (-1) keep that value.
                        if (currentSlotId > -1) {
                            hostComponent.replaceNanoSlotId(property, currentSlotId - slotIdCorrection);
                        }
                    }
                }
            }

            // Runs once per remaining extension. For each action name of the removed extension, if
            // the host's cached action is missing or came from the removed extension, the first
            // dynamic BNanoAction property with that origin name takes over the name and is
            // unhidden.
            Property[] parentProperties = hostComponent.getDynamicPropertiesArray();
            for (String extensionActionName : removedExtension.nanoActionsByName.keySet()) {
                Property cachedActionProperty = hostComponent.nanoActionsByName.get(extensionActionName);
                if (cachedActionProperty == null
                        || BNanoBaseComponent.getIdFromExtensionProperty(cachedActionProperty) == removedExtensionId) {
                    for (Property actionProperty : parentProperties) {
                        if (actionProperty.getType().is(BNanoAction.TYPE) && BNanoBaseComponent.getOriginNameFromProperty(actionProperty).equals(extensionActionName)) {
                            hostComponent.nanoActionsByName.put(extensionActionName, actionProperty);
                            hostComponent.setFlags(actionProperty, hostComponent.getFlags(actionProperty) & ~Flags.HIDDEN, ctx);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Renames each extension slot to its default property name in ascending extension id order,
     * and returns true if any rename happened. Extensions without a parent property are skipped.
     * The AtomicBoolean serves only as a flag that the lambda can change.
     */
    private boolean fixExtensionNames(BNanoBaseComponent hostComponent) {
        AtomicBoolean wasUpdated = new AtomicBoolean(false);
        BNanoExtension[] nanoExtensions = (BNanoExtension[]) hostComponent.getChildren(BNanoExtension.class);
        Arrays.stream(nanoExtensions).sorted(Comparator.comparing(BNanoExtension::getExtensionId)).forEach((nanoExtension) -> {
            Property prop = nanoExtension.getPropertyInParent();
            if (prop != null) {
                String targetName = nanoExtension.getDefaultPropertyName(hostComponent);
                if (!prop.getName().equals(targetName)) {
                    hostComponent.rename(prop, targetName);
                    wasUpdated.set(true);
                }
            }
        });
        return wasUpdated.get();
    }


    /**
     * Compares the header fields, slot data, links, extensions and ranges; customUserData is left
     * out here, as it is in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ObjectData that = (ObjectData) o;
        return typeId == that.typeId
                && globalIndex == that.globalIndex
                && parentGlobalIndex == that.parentGlobalIndex
                && nanoName.equals(that.nanoName)
                && persistentId.equals(that.persistentId)
                && slotsValuesData.equals(that.slotsValuesData)
                && slotsMetaData.equals(that.slotsMetaData)
                && links.equals(that.links)
                && extensions.equals(that.extensions)
                && dynamicChoiceRanges.equals(that.dynamicChoiceRanges);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeId, nanoName, globalIndex, parentGlobalIndex, persistentId, slotsValuesData, slotsMetaData, links, extensions, dynamicChoiceRanges);
    }
}
