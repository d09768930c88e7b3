package com.prirara.nE2Link.datatypes.choice.converter;

import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;

import javax.baja.agent.BIAgent;
import javax.baja.nre.annotations.Adapter;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

/**
 * Converter Agent from any {@link BStatusValue} to {@link BStatusDynamicChoice}.
 */
@NiagaraType
(
   agent = @AgentOn(types = "baja:ConversionLink"), // An agent for conversion link objects
   adapter = @Adapter(from = "baja:StatusValue", to = "nE2Link:StatusDynamicChoice")
)
public class BStatusValueToStatusDynamicChoice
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

   public static final Type TYPE = Sys.loadType(BStatusValueToStatusDynamicChoice.class);

   /*
   ----------------------------------------------------------------
   Conversion
   ----------------------------------------------------------------
    */

   /**
    * Converts a {@link BStatusValue} holding a boolean, number, string or enum value
    * to a {@link BStatusDynamicChoice} using the range of the target.
    * Enum values are converted via their ordinal.
    *
    * @param from    Source object to be converted.
    * @param to      Target object, a {@link BStatusDynamicChoice} whose range is used.
    * @param context Not used
    * @throws IllegalStateException    If the conversion is illegal
    * @return A converted object of given type
    */
   @Override
   public BObject convert(BObject from, BObject to, Context context)
   {
      // The range is read before the null check, so even a null source gives a choice on the
      // target's range.
      BDynamicChoiceRange range = ((BStatusDynamicChoice)to).getValue().getRange();

      // NULL FROM
      if(from == null)
      {
         // The Object cast picks the Object overload of make, so a null key builds an empty choice
         // on that range.
         BDynamicChoice nullChoice = BDynamicChoice.make((Object)null, range);
         return new BStatusDynamicChoice(nullChoice);
      }

      // Initialize basic values related from the from status value
      BStatusValue fromValue = (BStatusValue) from;
      BValue fromValueValue = fromValue.getValueValue();
      BStatus status = fromValue.getStatus();

      // Define a return value
      BDynamicChoice toValue = null;

      // Extract to the new target type deeper value and check if the conversion is legal
      if (fromValueValue.getType().is(BBoolean.TYPE) || fromValueValue.getType().is(BNumber.TYPE) || fromValueValue.getType().is(BString.TYPE))
      {
         // Boolean, number and string values are passed through as they are; make maps them
         // against the target range.
         toValue = BDynamicChoice.make(fromValueValue, range);
      }
      else if (fromValueValue.getType().is(BEnum.TYPE))
      {
         // An enum is matched by its ordinal as a double, not by its tag. For example, an enum
         // with ordinal 3 becomes the key 3.0.
         toValue = BDynamicChoice.make((double)((BEnum)fromValueValue).getOrdinal(), range);
      }

      // Generate a clean return value
      if(toValue != null)
      {
         return new BStatusDynamicChoice(toValue, status);
      }
      // Any other value type, such as a time or an ord, cannot be converted and ends here.
      throw new IllegalStateException(String.format("Cannot convert %s to %s", from, to));
   }
}
