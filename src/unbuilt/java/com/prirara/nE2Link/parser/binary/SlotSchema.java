/*
 * Parses one serialized Nano slot description, made of a name, a value type and an attribute set.
 * It translates this into what a Niagara slot needs: an escaped name, facets, flags and a default
 * value. Slots.createSlot reads these in turn and does not add a schema whose default value is
 * null. The value type and attributes decide the kind of value through ordered checks. The static
 * helpers repeat the same tests on existing slots by reading the nano_type and attribute facets
 * written here.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoBooleanAction;
import com.prirara.nE2Link.actions.BNanoDoubleAction;
import com.prirara.nE2Link.actions.BNanoDynamicChoiceAction;
import com.prirara.nE2Link.actions.BNanoStringAction;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Slot;

/**
 * Represents a Nano Slot/Action schema:
 * - Name of the Slot/Action
 * - Datatype
 * - Facets
 * <br>
 * Provides methods to translate in NIagara values thanks to the nano data.
 */
public class SlotSchema extends AbstractNanoData
{
   private SlotSchema(SerializableForm slotData)
   {
      super(slotData);
      // The fields are set in order, so a short or malformed data array leaves the remaining
      // fields null. For example, a failure reading data[1] keeps slotName but leaves valueType
      // and attributes null.
      try
      {
         this.slotName = slotData.data[0].toString().trim();
         this.valueType = slotData.data[1].toString().trim();
         this.attributes = Attributes.parse(slotData.data[2]);
      }
      catch (Exception unused)
      {
         // No Logging necessary
         // This Try-Catch wrapper is only so invalid slot data is left as null
      }
   }

   public static SlotSchema parse(SerializableForm serializedSlotData)
   {
      DataMarker marker = serializedSlotData.marker;
      // Only a marker whose value is 45 is accepted. Any other element is logged and yields null,
      // which addNanoSlots skips.
      if (marker.getValue() != 45)
      {
         String errMsg = String.format(
               "[SlotSchema.parse())]: Unexpected Data type: marker: '%s'.\n" +
                     "Skipping data processing.",
               marker);
         LOGGER.severe(errMsg);
         return null;
      }
      return new SlotSchema(serializedSlotData);
   }

   /**
    * N4-compatible version of the Nano slot Name.
    * Applies SlotPath.escape on the name.
    */
   public String getNiagaraSlotName()
   {
      // Escaping makes the Nano name usable as a Niagara slot name. getNanoSlotName keeps the
      // unescaped form, which is also stored in the nano_name facet.
      return SlotPath.escape(this.slotName);
   }

   /**
    * Base version of the Nano Slot name.
    */
   public String getNanoSlotName()
   {
      return this.slotName;
   }

   public String getValueType()
   {
      return this.valueType;
   }

   public Attributes getAttributes()
   {
      return this.attributes;
   }

   public BFacets getNiagaraFacets()
   {
      BFacets retVal;
      // setup nano facets
      retVal = BFacets.make(
            // Nano name of the Nano slot
            "nano_name", this.getNanoSlotName());

      // nano type (as it comes from the Nano device)
      retVal = BFacets.make(retVal,
            BFacets.make(
                  "nano_type", this.getValueType()));

      // The status value field editor is left out for actions, references and non-enumerated
      // dynamic choices. An enumerated dynamic choice still gets it.
      if ( ! isNiagaraAction() && ! isNiagaraReference() && ! (isNiagaraDynamicChoice() && !isNiagaraEnumerated()))
       {
          // provide our custom field editor for viewing/editing status values
          retVal = BFacets.make(retVal, "fieldEditor", BString.make("nE2Link:NanoStatusValueFE"));
       }

        // Without attributes the facets built so far (nano_name, nano_type and the field editor)
        // are kept as they are.
        retVal = null != getAttributes() ? BFacets.make(retVal, getAttributes().getAttributesAsFacets()) : retVal;

        // The nullable attribute text is passed to BBoolean.make and becomes the allowNull facet.
        // It defaults to false when there are no attributes or no such attribute.
        String nullable = null != getAttributes() ? getAttributes().getAttributeValue("nullable", "false") : "false";
        retVal = BFacets.make(retVal, "allowNull", BBoolean.make(nullable));

        return retVal;
    }

   public int getNiagaraFlags()
   {
      // Boolean.parseBoolean treats only a case-insensitive true as true, so any other readonly
      // value leaves the flag off.
      boolean readOnly = Boolean.parseBoolean(
            null != getAttributes() ? getAttributes().getAttributeValue("readonly", "false") : "false");

      int retVal = readOnly ? Flags.add(Flags.READONLY) : 0;

      // Like the other lookups this checks getAttributes() for null first.
      if (null != getAttributes() && null!= getAttributes().getAttribute("confirmrequired"))
      {
         String confirmRequired = getAttributes().getAttribute("confirmrequired").getAttrValue();
         // Bit 128 is added only when confirmrequired is a case-insensitive true.
         if (isConfirmRequired(confirmRequired))
         {
            retVal = Flags.add(retVal, new int[] { 128 });
         }
      }

      // Visibility defaults to normal. An unknown value matches no case below and leaves bits 4
      // and 8 as set so far. Example: readonly true, confirmrequired true and visibility nowhere
      // give the READONLY, 128 and 4 bits.
      String visibility = null != getAttributes() ?
            getAttributes().getAttributeValue("visibility", "normal") : "normal";

      // visibility toggles flag bits 4 and 8
      switch(visibility)
      {
         case "everywhere" :
            retVal = Flags.remove(retVal, new int[] {4});
            retVal = Flags.add(retVal, new int[] {8});
            break;
         case "normal":
            retVal = Flags.remove(retVal, new int[] {8});
            retVal = Flags.remove(retVal, new int[] {4});
            break;
         case "nowhere":
            retVal = Flags.add(retVal, new int[]{4});
            retVal = Flags.remove(retVal, new int[] {8});
            break;
      }

      return retVal;
   }

   public BValue makeNiagaraDefaultValue()
   {
      BValue retVal = null;

      // Same nullable rule as in getNiagaraFacets: when it is true, the status-typed defaults
      // start with a null status.
      boolean nullable = Boolean.parseBoolean(
            null != getAttributes() ? getAttributes().getAttributeValue("nullable", "false") : "false");

      if (this.isNiagaraAction())
      {
         // For actions, the argument type comes from the action attribute value, not the value
         // type, and is tested in a fixed order. A type that matches none of the checks leaves the
         // result null.
         String actionArgType = getAttributes().getAttribute("action").getAttrValue();

         if (isNiagaraBoolean(actionArgType))
         {
            retVal = new BNanoBooleanAction();
         }
         else if (isNiagaraNumeric(actionArgType, this.getAttributes()))
         {
            retVal = new BNanoDoubleAction();
         }
         else if(isNiagaraDynamicChoice(this.getAttributes()))
         {
            // A dynamic choice action is chosen from the attributes alone, so it wins over string
            // and void argument types.
            retVal = new BNanoDynamicChoiceAction();
         }
         else if (isNiagaraString(actionArgType))
         {
            retVal = new BNanoStringAction();
         }
         else if (isNiagaraVoid(actionArgType))
         {
            retVal = new BNanoAction();
         }
      }
      else if(this.isNiagaraDynamicChoice())
      {
         // Dynamic choice is checked before boolean, numeric and the other types, so a
         // dynamicchoice or enumerated attribute decides the value kind whatever the value type
         // is. Only an enumerated one gets a status wrapper.
         BDynamicChoice val = BDynamicChoice.DEFAULT;
         if(this.isNiagaraEnumerated())
         {
            if (nullable)
            {
               retVal = new BStatusDynamicChoice(val, BStatus.nullStatus);
            }
            else
            {
               retVal = new BStatusDynamicChoice(val);
            }
         }
         else
         {
            retVal = val;
         }
      }
      else if (this.isNiagaraBoolean())
      {
         if(nullable)
         {
            retVal = new BStatusBoolean(false, BStatus.nullStatus);
         }
         else
         {
            retVal = new BStatusBoolean(false);
         }
      }
      else if (this.isNiagaraNumeric())
      {
         // Numeric needs a double value type with neither a range nor an enumerated attribute. A
         // double with a range falls through to the enum branch below.
         if(nullable)
         {
            retVal = new BNanoStatusNumeric(0.0, BStatus.nullStatus);
         }
         else
         {
            retVal = new BNanoStatusNumeric(0.0);
         }
      }
      else if (this.isNiagaraEnum())
      {
         if(nullable)
         {
            // The enum range comes from the attributes' Niagara range, and its presence is what
            // selected this branch.
            retVal = new BStatusEnum(BDynamicEnum.make(getAttributes().getNiagaraRange()), BStatus.nullStatus);
         }
         else
         {
            retVal = new BStatusEnum(BDynamicEnum.make(getAttributes().getNiagaraRange()));
         }
      }
      else if (this.isNiagaraString())
      {
         if (nullable)
         {
            retVal = new BStatusString("", BStatus.nullStatus);
         }
         else
         {
            retVal = new BStatusString("");
         }
      }
      else if (this.isNiagaraReference())
      {
         // Reached only for a slot named reference, in any case, whose value type is void. Any
         // other unmatched type returns null, which createSlot logs as an unknown data type.
         retVal = new BNanoReference();
      }
      // Only have default value for known nano data types.
      return retVal;
   }

   ///////////////////////////////////////////////////////////////////////
   ///                     Translation Helpers                         ///
   ///////////////////////////////////////////////////////////////////////

   public boolean isNiagaraBoolean()
   {
      return isNiagaraBoolean(this.getValueType());
   }

   public boolean isNiagaraNumeric()
   {
      return isNiagaraNumeric(this.getValueType(), this.getAttributes());
   }

   public boolean isNiagaraEnum()
   {
      return isNiagaraEnum(this.getAttributes());
   }

   public boolean isNiagaraString()
   {
      return isNiagaraString(this.getValueType());
   }

   public boolean isNiagaraDynamicChoice()
   {
      return isNiagaraDynamicChoice(this.getAttributes());
   }

    public boolean isNiagaraEnumerated()
    {
        return isNiagaraEnumerated(this.attributes);
    }

   public static boolean isNiagaraBoolean(String valueType)
   {
      return "boolean".equalsIgnoreCase(valueType) || "bool".equalsIgnoreCase(valueType);
   }

   public static boolean isNiagaraBoolean(Slot slot)
   {
      return isNiagaraBoolean(getNanoValueType(slot));
   }

   public static boolean isNiagaraNumeric(String valueType, Attributes attributes)
   {
      // This Attributes form excludes both a range and an enumerated attribute, while the
      // facet-based form below excludes only a range.
      return "double".equalsIgnoreCase(valueType) && !isNiagaraEnum(attributes) && !isNiagaraEnumerated(attributes);
   }

   public static boolean isNiagaraNumeric(Slot slot)
   {
      String valueType = getNanoValueType(slot);
      // Tests an existing slot, using the nano_type facet written by getNiagaraFacets as the value
      // type.
      return isNiagaraNumeric(valueType, slot.getFacets());
   }

   public static boolean isNiagaraNumeric(String valueType, BFacets slotFacets)
   {
      return "double".equalsIgnoreCase(valueType) && !isNiagaraEnum(slotFacets);
   }

   public static boolean isNiagaraEnum(Attributes attributes)
   {
      return null != attributes ? attributes.getNiagaraRange() != null : false;
   }

   public static boolean isNiagaraEnum(BFacets slotFacets)
   {
      // On a slot, an enum is recognised by a range attribute read from its facets through
      // BNanoBaseComponent.
      return BNanoBaseComponent.getNanoAttribute(slotFacets, "range") != null;
   }

   public static boolean isNiagaraString(Slot slot)
   {
      return isNiagaraString(getNanoValueType(slot));
   }

   public static boolean isNiagaraString(String valueType)
   {
      return "string".equalsIgnoreCase(valueType);
   }

   public static boolean isConfirmRequired(String valueType)
   {
      return "true".equalsIgnoreCase(valueType);
   }

   public static boolean isNiagaraVoid(String valueType)
   {
      return "void".equalsIgnoreCase(valueType);
   }

   public static boolean isNiagaraDynamicChoice(Attributes attributes)
   {
      // An enumerated attribute on its own also counts, so every enumerated schema is a dynamic
      // choice as well.
      return null != attributes ? attributes.getAttribute("dynamicchoice") != null || isNiagaraEnumerated(attributes) : false;
   }

   public static String getNanoValueType(Slot slot)
   {
      BFacets slotFacets = slot.getFacets();
      return getNanoValueType(slotFacets);
   }

   public static String getNanoValueType(BFacets slotFacets)
   {
      // Yields null when the facets carry no nano_type. The string-based type tests then return
      // false, since equalsIgnoreCase on a literal rejects null.
      return slotFacets.gets("nano_type", null);
   }

   public static boolean isNiagaraEnumerated(Attributes attributes)
   {
      return null != attributes ? attributes.getAttribute("enumerated") != null : false;
   }

   public boolean isNiagaraAction()
   {
      // A schema is an action as soon as its attributes contain an action key, whatever its value
      // type. addNanoSlots relies on this to leave actions out of the slot numbering.
      return null != getAttributes() ? getAttributes().contains("action") : false;
   }

   public boolean isNiagaraReference()
   {
      return "reference".equalsIgnoreCase(getNanoSlotName()) && isNiagaraVoid(getValueType());
   }

   ///////////////////////////////////////////////////////////////////////
   ///                          Attributes                             ///
   ///////////////////////////////////////////////////////////////////////

   private String slotName;
   /**
    * Like slotName, these stay null when the constructor could not read them.
    */
   private String valueType;
   private Attributes attributes;
}
