package com.prirara.nE2Link.datatypes.choice.converter;

import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;

import javax.baja.agent.BIAgent;
import javax.baja.nre.annotations.Adapter;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/**
 * Converter Agent from {@link BStatusDynamicChoice} to any {@link BStatusValue}.
 */
@NiagaraType
(
   agent = @AgentOn(types = "baja:ConversionLink"), // An agent for conversion link objects
   adapter = @Adapter(from = "nE2Link:StatusDynamicChoice", to = "baja:StatusValue")
)
public class BStatusDynamicChoiceToStatusValue
      extends BConverter
      implements BIAgent
{

   /*
   ----------------------------------------------------------------
   Type Management
   ----------------------------------------------------------------
    */

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BStatusDynamicChoiceToStatusValue.class);

   /*
   ----------------------------------------------------------------
   Conversion
   ----------------------------------------------------------------
    */

   /**
    * Converts {@link BStatusDynamicChoice} to {@link BStatusValue}.
    * If the key of the choice is null, a copy of the target with null status is returned.
    *
    * @param from    Source object to be converted.
    * @param to      Target object type. Can be {@link BStatusNumeric#DEFAULT},
    *                {@link BStatusBoolean#DEFAULT}, {@link BStatusEnum#DEFAULT} or {@link BStatusString#DEFAULT}.
    * @param context Not used
    * @throws IllegalStateException    If the conversion is illegal
    * @return A converted object of given type
    */
   @Override
   public BObject convert(BObject from, BObject to, Context context)
   {
      // The cast assumes the adapter only calls this converter with a StatusDynamicChoice source;
      // any other type fails here with a ClassCastException.
      BStatusDynamicChoice statusValue = (BStatusDynamicChoice) from;
      BStatus          status      = statusValue.getStatus();
      BDynamicChoice   fromChoice  = statusValue.getValue();
      BSimple          fromKey     = fromChoice.getKey();

      // NULL
      if(fromKey == null)
      {
         // The copy keeps the target's type and value but takes a null status, so a key-less
         // choice is never converted and never throws.
         BStatusValue nullValue = (BStatusValue)((BStatusValue)to).newCopy();
         nullValue.setStatus(BStatus.nullStatus);
         return nullValue;
      }

      // Define out data
      BValue value = null;

      // Boolean
      if(to.getType().is(BStatusBoolean.TYPE))
      {
         value = fromChoice.getKeyAsBoolean();
      }
      // Numeric
      else if (to.getType().is(BStatusNumeric.TYPE))
      {
         value = fromChoice.getKeyAsNumber();
      }
      // String
      else if (to.getType().is(BStatusString.TYPE))
      {
         value = fromChoice.getKeyAsString();
      }
      // Enum
      else if (to.getType().is(BStatusEnum.TYPE))
      {

         // The enum range comes from the target's current value, so the key is mapped against the
         // range the target already uses.
         BEnumRange range = ((BEnum)((BStatusEnum) to).getValue()).getRange();
         value = fromChoice.getKeyAsEnum(range);
      }

      // Generate a clean return value
      if(value != null)
      {
         // The target is copied rather than changed, and the source status is carried over with
         // the converted value.
         BStatusValue retVal = (BStatusValue)((BStatusValue) to).newCopy();
         retVal.setValueValue(value);
         retVal.setStatus(status);
         return retVal;
      }
      // Reached when the target is none of the four supported types or the key cannot be read as
      // the requested type.
      throw new IllegalStateException(String.format("Cannot convert %s to %s", from, to));
   }
}
