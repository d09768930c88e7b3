/*
 * Parses a tree snapshot, made of a root global index and a list of object records, and reconciles
 * the Niagara components under that root with it. updateNiagaraTree creates components that are
 * missing or have a new parent, and removes descendants absent from the snapshot. It then
 * re-points schedule special events at calendars, reloads the root's slots and reorders its
 * properties. parse must run first, since it fills the index and the object list that
 * updateNiagaraTree reads.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.scheduleLogic.DaysFromCalendar;
import com.prirara.ifnetclient.model.scheduleLogic.ISchedule;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.baja.naming.BOrd;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public class TreeData extends AbstractNanoData {

  /**
   * Stays -1 until parse sets it.
   */
  private int globalIndex = -1;
  private List<ObjectData> nanoObjects = new ArrayList<>();
  
  protected TreeData(SerializableForm serializableForm) {
    super(serializableForm);
  }

  public int getGlobalIndex() {
    return globalIndex;
  }

  public static TreeData parse(SerializableForm serializedTreeData, BNe2DeviceExt controller) {
    TreeData treeData = new TreeData(serializedTreeData) ;
    
    // The first data entry is read as a short and widened without sign; for example, a short of -1
    // becomes 65535.
    treeData.globalIndex = Short.toUnsignedInt((short)serializedTreeData.data[0]);
    // A single element that is not ObjectData aborts the whole parse with null, and the objects
    // parsed so far are discarded.
    for (SerializableForm serializedElement : serializedTreeData.elements.toSerializableForms()) {
      if (serializedElement.marker == DataMarker.ObjectData) {
        ObjectData nanoObject = ObjectData.parse(serializedElement, controller);
        treeData.nanoObjects.add(nanoObject);
      }
      else {
        LOGGER.severe(String.format("[TreeData.parse] Unknown marker type. Expected %s, received, %s", DataMarker.ObjectData, serializedElement.marker));
        return null;
      }
    }
    
    return treeData;

  }

  public void updateNiagaraTree(BNe2DeviceExt controller) {

    // The root must be in the cache; a missing entry makes the logging on the next line throw.
    BNanoBaseComponent rootComponent = controller.getComponentCache().get(globalIndex);
    
    LOGGER.info(String.format("[TreeData.parse] component: %s global index %d", rootComponent.getNanoName(), rootComponent.getGlobalIndex()));
    
    // Creates nodes that are missing in Niagara or whose parent changed on the device
    nanoObjects.stream().filter(nanoObject -> controller.getComponentCache().get(nanoObject.getGlobalIndex()) == null || controller.getComponentCache().get(nanoObject.getGlobalIndex()).getParentGlobalIndex() != nanoObject.getParentGlobalIndex()).forEach(nanoObject -> {

      // Creation runs for objects absent from the cache and for objects whose cached parent index
      // differs from the snapshot's.
      nanoObject.createNiagaraComponent(controller);
      LOGGER.fine(String.format("[TreeData.updateNiagaraTree]: Other tool changed Niagara tree. Added component %s", nanoObject.getNanoName()));
    });
    
    // Removes nodes that exist in Niagara but do NOT exist in the device
    Set<Integer> existingNanoIds = nanoObjects.stream().mapToInt(ObjectData::getGlobalIndex).boxed().collect(Collectors.toSet());
    // Descendants whose global index is not in the snapshot are detached from their Niagara
    // parent.
    Arrays.stream(rootComponent.getDescendants(BNanoBaseComponent.class, false, false)).filter(niagaraChild -> !existingNanoIds.contains(niagaraChild.getGlobalIndex())).forEach(niagaraChild -> {
      
      BNanoBaseComponent parent = (BNanoBaseComponent)niagaraChild.getParent();
      parent.remove(niagaraChild);
      // The cache entry is read here, still present, and removed only when its recorded parent is
      // the root; deeper removed descendants keep their cache entries.
      if (rootComponent.getGlobalIndex() == controller.getComponentCache().get(niagaraChild.getGlobalIndex()).getParentGlobalIndex()) {
        
        controller.getComponentCache().remove(niagaraChild.getGlobalIndex());
        LOGGER.fine(String.format("[TreeData.updateNiagaraTree]: Other tool changed Niagara tree. Removed component %s", niagaraChild.getNanoName()));
      }
    });

    /***
     * For every calendar below the root, iterates over all the components in the cache and checks if the component is a schedule
     * with special events referring to that calendar. If yes, the special event is pointed at the calendar again.
     */
    HashMap<Integer, BNanoBaseComponent> cacheComponents = controller.getComponentCache().getAllComponents();
    // For each calendar under the root, every cached schedule is scanned for special events whose
    // calendar persistent id matches that calendar.
    Arrays.stream(rootComponent.getDescendants(BNanoBaseComponent.class, false, false))
            .filter(niagaraChild -> niagaraChild.getOriginNameFromLibrary().equals("Library.Schedules.Calendar"))
            .forEach(calendar -> {
              LOGGER.fine(String.format("The Calendar %s changed, need to update schedules referring to it", calendar.getNanoName()));
              cacheComponents.values().forEach(c -> {
                if (c.getOriginNameFromLibrary().startsWith("Library.Schedules.") && c.getOriginNameFromLibrary().endsWith("Schedule")) {
                  try {
                    // Any failure for one component, such as a failed cast or a missing special
                    // event, is logged, and the scan moves on to the next component.
                    BNanoSchedule nanoSchedule = (BNanoSchedule) c.get("NanoWeeklySchedule");
                    List<ISchedule> specialEventsList = nanoSchedule.getSpecialEventsList();
                    for (ISchedule specialEvent : specialEventsList) {
                      if (specialEvent instanceof DaysFromCalendar) {
                        BUInt64 persistentId = ((DaysFromCalendar) specialEvent).getCalendarPersistentId();
                        if (!persistentId.equals("0") && persistentId.equals(calendar.getPersistentId())) {
                          // The reference path is the calendar's slot path with /NanoCalendar
                          // appended.
                          BOrd refOrd = BOrd.make(calendar.getSlotPathOrd().toString() + "/NanoCalendar");
                          BAbstractSchedule event = ((BDailySchedule) nanoSchedule.getSpecialEvents().get(specialEvent.getScheduleName())).getDays();
                          ((BScheduleReference)event).setRef(refOrd);
                        }
                      }
                    }
                  } catch (Exception e) {
                    LOGGER.severe(String.format("[TreeData.updateNiagaraTree]: not able to update the schedule %s", c.getNanoName()));
                  }
                }
              });

            });

    // Slots are reloaded after the structural changes and before reordering, so the property
    // lookups below see the updated children.
    rootComponent.loadSlots();

    // Reorder nodes
    if (rootComponent.isReorderSupported()) {
      // Non-component dynamic properties come first in their current order, followed by component
      // properties in snapshot order.
      ArrayList<Property> dynProps = new ArrayList<>();
      for (Property dynProp : rootComponent.getDynamicPropertiesArray())
        if (!(dynProp.getType().getInstance() instanceof BNanoBaseComponent))
          dynProps.add(dynProp);
      
      for (ObjectData obj : nanoObjects) {
        // Each snapshot object must be in the cache by now; its property is found by its nano
        // name, and names not found are skipped.
        Property dynProp = rootComponent.getProperty(controller.getComponentCache().get(obj.getGlobalIndex()).getNanoName());
        if (null != dynProp && !dynProps.contains(dynProp))
          dynProps.add(dynProp);
      }
      
      try {
        // A failed reorder is only printed, and the creations, removals and reference updates made
        // above stay in place.
        rootComponent.reorder(dynProps.toArray(new Property[dynProps.size()]), Context.decoding);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    } 
  }
}
