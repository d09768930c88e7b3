/*
 * Describes one column of a table: its caption, slot name, optional extra info and extTypeRegExt
 * strings, and a flags bitmask. The annotations mark the class and its five fields for the RPC
 * serialization layer. Instances are read-only through getters. They compare equal when all five
 * fields match.
 */
package com.prirara.nE2Link.jobs;

import com.prirara.nE2Link.utils.rpc.serialization.SerializableClass;
import com.prirara.nE2Link.utils.rpc.serialization.SerializableProperty;

import java.util.Objects;

@SerializableClass
public class ColumnInfo {

   /**
    * The flag values are distinct bits, so they can be OR-ed together, e.g. EDITABLE | UNSEEN
    * gives 3, and each flag is tested with (flags & EDITABLE) != 0.
    */
   public static final int EDITABLE      = 1;   // Can write to this column
   public static final int UNSEEN        = 2;   // This column exists, but never show it to the user 
   public static final int READONLY      = 4;   // Read-only cell

   /**
    * Leaves every string null and flags at 0, so a default instance has no flags set.
    */
   public ColumnInfo () {}
    /**
     * Shorthand for columns without extra info: slotInfo and extTypeRegExt are passed as null.
     */
    public ColumnInfo (String slotCaption, String slotName, int flags) {
       this (slotCaption, slotName, null, null, flags);
    }

   public ColumnInfo (String slotCaption, String slotName, String slotInfo, String extTypeRegExt, int flags)
   {
      this.slotCaption = slotCaption;
      this.slotName = slotName;
      this.slotInfo = slotInfo;
      this.extTypeRegExt = extTypeRegExt;
      this.flags = flags;
   }

   public String getSlotCaption()   { return slotCaption; }
   public String getSlotName()      { return slotName; }
   public String getSlotInfo()      { return slotInfo; }
   public String getExtTypeRegExt() { return extTypeRegExt; }
   public int    getFlags()         { return flags; }
   
   /**
    * Every field takes part. Objects.equals makes null strings compare equal to null. The
    * exact-class check means a subclass instance is never equal to a plain ColumnInfo.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ColumnInfo that = (ColumnInfo) o;
      return flags == that.flags &&
             Objects.equals(slotCaption, that.slotCaption) &&
             Objects.equals(slotName, that.slotName) &&
             Objects.equals(slotInfo, that.slotInfo) &&
             Objects.equals(extTypeRegExt, that.extTypeRegExt);
   }
   
   /**
    * Hashes the same five fields that equals compares, so equal instances always produce equal
    * hash codes.
    */
   @Override
   public int hashCode() {
      return Objects.hash(slotCaption, slotName, slotInfo, extTypeRegExt, flags);
   }
   
   @Override
   public String toString() {
      return "ColumnInfo{" +
             "slotCaption='" + slotCaption + '\'' +
             ", slotName='" + slotName + '\'' +
             ", slotInfo='" + slotInfo + '\'' +
             ", extTypeRegExt='" + extTypeRegExt + '\'' +
             ", flags=" + flags +
             '}';
   }
   
   /**
    * The fields are package-private and have no setters, so outside the constructors only
    * same-package code or the serializer can change them.
    */
   @SerializableProperty
   String slotCaption;
   @SerializableProperty
   String slotName;
   @SerializableProperty
   String slotInfo;
   @SerializableProperty
   String extTypeRegExt;
   @SerializableProperty
   int flags;
}
