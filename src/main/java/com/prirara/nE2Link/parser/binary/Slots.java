/*
 * Turns serialized slot schemas from a Nano device into dynamic slots on a component. addNanoSlots
 * parses each element with SlotSchema.parse and derives a Nano slot id from its position. It then
 * lets createSlot validate and add the slot, and applies any readable name as the display name.
 * createSlot logs and returns null instead of adding when the name is missing or invalid, already
 * taken, or the value type has no default.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.SerializableForm;

import java.util.List;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.util.BFormat;

public class Slots
{

   public static final Logger LOGGER = Logger.getLogger("nE2Link");

   // Adds a slot for each serialized slot schema to the target component.
   public static void addNanoSlots(List<SerializableForm> slots, BNanoBaseComponent target)
   {
      // Counts the actions seen so far, including the current one, so property slot ids skip over
      // actions. For schemas [property, action, property] the ids are 0, 0 and 1. The action's id
      // is never stored, since createSlot adds nano_slotId only for non-actions.
      int actionsAdded = 0;
      for (int slotIndex = 0; slotIndex < slots.size(); ++slotIndex)
      {
         SlotSchema slotSchema = SlotSchema.parse(slots.get(slotIndex));
         // Elements with the wrong marker yield null and are skipped without being counted, so
         // they still use up a position.
         if (slotSchema != null)
         {
            if (slotSchema.isNiagaraAction())
               ++actionsAdded;
            Slot slot = createSlot(target, slotIndex - actionsAdded, slotSchema);
            AttributeData readableName = slotSchema.getAttributes().getAttribute("readablename");
            // Display names are set only on slots that were actually added and are properties.
            if (slot != null && slot.isProperty() && readableName != null)
            {
               String name = readableName.getAttrValue();
               if (name != null && !name.isEmpty())
               {
                  target.setDisplayName(slot.asProperty(), BFormat.make(name), null);
               }
            }
         }
      }
   }

   private static Slot createSlot(BNanoBaseComponent target, int nanoSlotId, SlotSchema slotSchema)
   {
      BFacets slotFacets = slotSchema.getNiagaraFacets();

      if (!slotSchema.isNiagaraAction())
      {
         // Stores the position-derived id as the nano_slotId facet, on property slots only.
         slotFacets = BFacets.make(slotFacets, BFacets.make("nano_slotId", nanoSlotId));
      }

      int slotFlags = slotSchema.getNiagaraFlags();
      BValue defaultValue = slotSchema.makeNiagaraDefaultValue();
      String slotName = slotSchema.getNiagaraSlotName();

      if ((slotName == null) || (!SlotPath.isValidName(slotName)))
      {
         LOGGER.severe(
               "[ComponentSchema.createSlot()]: Could not add slot with name '"
                     + slotName + "' to component '"
                     + target + "'\nInvalid Slotname");
         return null;
      }

      // check for slot already there
      if (target.getSlot(slotName) != null)
      {
         LOGGER.severe(
               "[Slots.createSlot()]: Could not add slot with name '" + slotName
                     + "' to component '" + target
                     + "'\nSlot already present");
         return null;
      }

      // check for default value
      if (defaultValue == null)
      {
         LOGGER.severe(
               "[Slots.createSlot()]: Could not add slot with name '" + slotName
                     + "' to component '" + target
                     + "'\nDefault value is null. Unknown Slot data type '"
                     + slotSchema.getValueType() + "'.");
         return null;
      }

      // overwrite objectType and property facets for custom bacnet points
      String originFromLibrary = target.getOriginNameFromLibrary();
      // Only the objectType and property slots of the three custom BACnet library components get
      // the NumericJsonListFE field editor added to their facets.
      if (((originFromLibrary.equals("Library.BACnet.AnalogCustomPoint")) ||
            (originFromLibrary.equals("Library.BACnet.BinaryCustomPoint")) ||
            (originFromLibrary.equals("Library.BACnet.StringCustomPoint"))) &&
                  (slotName.equals("objectType") || slotName.equals("property")))
      {
         slotFacets = BFacets.make(slotFacets, BFacets.make("fieldEditor", "nE2Link:NumericJsonListFE"));
      }

      return target.add(
            slotName,
            defaultValue,
            slotFlags,
            slotFacets,
            (Context) null);
   }

}
