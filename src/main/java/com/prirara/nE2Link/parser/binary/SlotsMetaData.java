package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Stores a SlotMetaData object (complete) for all the Slots/Actions of a Component.
 * Each slot will have it's own metaData, accessible by slotId by the caller in getSlotMetaData().
 */
public class SlotsMetaData extends AbstractNanoData
{
   private SlotsMetaData(SerializableForm serializedSlotsMetaData)
   {
      super(serializedSlotsMetaData);
      // Each element must be a Number; its position in the array becomes the lookup index.
      for (int i = 0; i < serializedSlotsMetaData.data.length; ++i)
      {
         // get it as a number and convert to long
         SlotMetaData metaData = new SlotMetaData(((java.lang.Number) serializedSlotsMetaData.data[i]).longValue());
         _slotsMetaData.add(metaData);
      }
   }

   public static SlotsMetaData parse(SerializableForm serializedSlotsMetaData) {
      DataMarker marker = serializedSlotsMetaData.marker;
      // 92 is the marker value accepted for slot metadata; anything else is logged and returns
      // null.
      if (marker.getValue() != 92)
      {
         String errMsg = String.format(
               "[SlotsMetaData.parse())]:: Unexpected Data type: " +
                     "Expected marker: '%s', Received marker: '%s'.\n" +
                     "Skipping data processing.",
               DataMarker.SlotsMetaData, marker);
         LOGGER.severe(errMsg);
         return null;
      }
      return new SlotsMetaData(serializedSlotsMetaData);
   }

   /**
    * How many slots have a metaData (should be the number of slots/actions on the Nano Component)
    */
   public int size()
   {
      return _slotsMetaData.size();
   }

   /**
    * get the metaData associated to a particular slotId.
    * On the Nano, a SlotId can be used for either a slot OR an action.
    */
   public SlotMetaData getSlotMetaData(int slotId)
   {
      // Indexed by list position, not by the slot id decoded from the value; an out-of-range id
      // throws.
      return _slotsMetaData.get(slotId);
   }

   public SlotMetaData[] getSlotsMetaData()
   {
      return _slotsMetaData.toArray(new SlotMetaData[0]);
   }

   public String toDebugString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("SlotsMetaData :");
      for (Object m : _slotsMetaData.stream().toArray())
      {
         sb.append("\n  SlotId            = " + ((SlotMetaData) m).getSlotId());
      }
      return sb.toString();
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      SlotsMetaData that = (SlotsMetaData) o;
      // List equality is order-sensitive and uses SlotMetaData.equals, so raw bits above 31 are
      // ignored.
      return Objects.equals(_slotsMetaData, that._slotsMetaData);
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(_slotsMetaData);
   }

   @Override
   public String toString()
   {
      return "SlotsMetaData{" +
            "slotsMetaData=" + _slotsMetaData +
            '}';
   }

   ///////////////////////////////////////////////////////////////////////
   ///                          Attributes                             ///
   ///////////////////////////////////////////////////////////////////////

   /**
    * Stores all metadata as a List indexed by slotId.
    * On the Nano, a SlotId can be used for either a slot OR an action
    */
   private ArrayList<SlotMetaData> _slotsMetaData = new ArrayList<SlotMetaData>();
}
