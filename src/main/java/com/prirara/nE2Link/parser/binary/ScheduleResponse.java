/*
 * Holds the outcome of a ScheduleRequest, either as a bare response code or as the element list
 * the device returned. Each element must carry the PollData marker and is parsed into PollData
 * against the request's device extension. getLocalizedMessage picks a lexicon text for each
 * response code and names the scheduled component, which it resolves through the request
 * schedule's parent argument.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.actions.BNanoScheduleChangedArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

import javax.baja.schedule.BAbstractSchedule;

public class ScheduleResponse extends AbstractNanoResponse
{
   private ScheduleResponse(AbstractNanoRequest abstractNanoRequest, ResponseCode responseCode)
   {
      super(abstractNanoRequest, responseCode);
   }

   private ScheduleResponse(AbstractNanoRequest abstractNanoRequest, List<SerializableForm> serializableForms)
   {
      super(abstractNanoRequest, serializableForms);
   }

   public static ScheduleResponse make(AbstractNanoRequest request, ResponseCode responseCode)
   {
      return new ScheduleResponse(request, responseCode);
   }

   public static ScheduleResponse parse(AbstractNanoRequest request, List<SerializableForm> response)
   {
      return new ScheduleResponse(request, response);
   }

   @Override
   protected boolean isMalformedResponse(SerializableForm responseContentElement)
   {
      // Any element whose marker differs from DataMarker.PollData counts as malformed.
      return !responseContentElement.marker.equals(DataMarker.PollData);
   }

   @Override
   protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
   {
      return PollData.parse(responseContentElement, this.getRequest().getNe2DeviceExt());
   }

   @Override
   public PollData getResponseData()
   {
      return (PollData) super.getResponseData();
   }

   @Override
   public String getLocalizedMessage(int index)
   {
      // get schedule component from request
      // get name of component
      BAbstractSchedule msg = ((ScheduleRequest) this.getRequest()).getClientRequestData();
      BNanoScheduleChangedArg arg = (BNanoScheduleChangedArg) msg.getParent();
      // The component is resolved before the switch, so every code, ERROR included, needs the
      // schedule parent and its cache entry to be present.
      BNanoBaseComponent component = ((ScheduleRequest) this.getRequest()).getNe2DeviceExt().getComponentCache().get(arg.getPersistentId());

      switch (getResponseCode())
      {
         case OK:
            return LEX.getText("PATCH_SCHEDULE_OK", new Object[]{component.getNanoName()});
         case ERROR:
            // ERROR fills its text with the error message, the exception message and the stack
            // trace instead of the component name.
            return LEX.getText("PATCH_SCHEDULE_ERROR", new Object[]{getErrorMessage(), getExceptionMessage(), getStackTrace()});
         case NOT_CONNECTED:
            return LEX.getText("PATCH_SCHEDULE_NOT_CONNECTED", new Object[]{component.getNanoName()});
         case NO_RESPONSE:
            return LEX.getText("PATCH_SCHEDULE_NO_RESPONSE", new Object[]{component.getNanoName()});
         case INVALID_RESPONSE:
            return LEX.getText("PATCH_SCHEDULE_INVALID_RESPONSE", new Object[]{component.getNanoName()});
         // Any code not listed above falls back to a generic text without arguments.
         default:
            return LEX.getText("ILLEGAL_RESPONSE_CODE");
      }
   }
}
