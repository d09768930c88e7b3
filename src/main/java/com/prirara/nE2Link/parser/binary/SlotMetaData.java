package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BSlotMetaDataFlags;

import java.util.Objects;

import javax.baja.sys.BFacets;

/**
 * Simple class to store MetaData associated to a Slot.
 * <br>(A SlotId can either be a Nano slot or an Action)
 * Stores a <slotMetaData> value (long) coming from a Nano device.
 * Provides method to easily interpret or get the MetaData.
 */
public class SlotMetaData
{

   /**
    * Initialize a SlotMetaData with the long slotMetaData value (from a Nano device)
    */
   public SlotMetaData(long slotMetaData)
   {
      metaData = slotMetaData;
      // The flags get all of the low 32 bits, so they overlap the precision and slot id fields
      // below.
      metaDataFlags = BSlotMetaDataFlags.make((int) (slotMetaData & 0xFFFFFFFFL));
      // Precision is bits 11-8; for example 0x00050300 gives precision 3.
      precision = (int) ((slotMetaData >>> 8) & 0xFL);
      // Slot id is bits 23-16; 0x00050300 gives slot id 5.
      slotId = (int) ((slotMetaData >>> 16) & 0xFFL);
   }

   /**
    * get the metaData associated to this slotId, as a simple long without any converting.
    */
   public long asLong()
   {
      return metaData;
   }

   /**
    * Generate a Facet including the metaData associated to this slotId (does not add any other facets)
    */
   public BFacets asFacets()
   {
      // Stores the raw long unchanged, so the facet round-trips with asLong().
      return BFacets.make("slotMetaData", this.metaData);
   }

   public int getPrecision()
   {
      return precision;
   }

   public int getSlotId()
   {
      return slotId;
   }

   public BSlotMetaDataFlags getMetaDataFlags()
   {
      return metaDataFlags;
   }

   @Override
   public boolean equals(Object o)
   {
      // Equality ignores the raw long and compares only the decoded fields, so bits above 31 never
      // affect it.
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      SlotMetaData that = (SlotMetaData) o;
      return precision == that.precision && slotId == that.slotId && metaDataFlags.equals(that.metaDataFlags);
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(precision, slotId, metaDataFlags);
   }

   ///////////////////////////////////////////////////////////////////////
   ///                          Attributes                             ///
   ///////////////////////////////////////////////////////////////////////

   /**
    * The slotMetaData Value as Longs
    */
   private final long metaData;
   /**
    * 4 bits value (0 to 15) from metaData 11-8 bits.
    */
   private final int precision;

   /**
    * SlotId from metaData 23-16 bits, 8 bit value (0 - 255).
    */
   private final int slotId;

   /**
    * Nano Flags (BSlotMetaDataFlags) from the low 32 bits of metaData.
    */
   private final BSlotMetaDataFlags metaDataFlags;
}
