/*
 * Wraps a schedule change for one Nano component as a request. make builds the payload from the
 * component id and schedule, and postRequest sends its serialized form over the remote connection
 * and turns the outcome into a ScheduleResponse. The response code depends on the connection state
 * and on what the device returns. getLocalizedMessage names the component by following the
 * schedule's parent argument into the device's component cache.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoScheduleChangedArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.SerializableForm;

import java.util.List;

import javax.baja.schedule.BAbstractSchedule;

public class ScheduleRequest extends AbstractNanoRequest
{

   private ScheduleRequest(BNe2DeviceExt device, BAbstractSchedule channels, ScheduleData requestData)
   {
      super(device, channels, requestData);
   }

   public static ScheduleRequest make(BNe2DeviceExt device, BUInt64 componentId, BAbstractSchedule channels)
   {
      return new ScheduleRequest(
            device,
            channels,
            ScheduleData.make(componentId, channels));
   }

   @Override
   public ScheduleData getRequestData()
   {
      return (ScheduleData) super.getRequestData();
   }

   @Override
   public BAbstractSchedule getClientRequestData()
   {
      return (BAbstractSchedule) super.getClientRequestData();
   }

   @Override
   public ScheduleResponse postRequest(RemoteDevice remoteDevice)
   {
      // Both a null device and a disconnected remote end as NOT_CONNECTED, and nothing is sent.
      if (remoteDevice != null && remoteDevice.Remote.isConnected())
      {
         List<SerializableForm> list = remoteDevice.Remote.Schedule(getRequestData().getSerializableForm());

         // A null list means no answer at all. isResponseMalformed classes a non-empty list as
         // malformed, so only an empty list reaches parse.
         if (list == null)
         {
            return ScheduleResponse.make(this, ResponseCode.NO_RESPONSE);
         }
         else if (isResponseMalformed(list))
         {
            return ScheduleResponse.make(this, ResponseCode.INVALID_RESPONSE);
         }
         else
         {
            return ScheduleResponse.parse(this, list);
         }
      }
      else
      {
         return ScheduleResponse.make(this, ResponseCode.NOT_CONNECTED);
      }
   }

   @Override
   public String getLocalizedMessage()
   {
      BAbstractSchedule msg = this.getClientRequestData();
      // The schedule's parent must be a BNanoScheduleChangedArg, because its persistent id is the
      // cache key for the component whose name fills the message.
      BNanoScheduleChangedArg arg = (BNanoScheduleChangedArg) msg.getParent();
      BNanoBaseComponent component = this.getNe2DeviceExt().getComponentCache().get(arg.getPersistentId());

      return LEX.getText("SCHEDULE_REQUEST", new Object[]{component.getNanoName()});
   }

   @Override
   protected boolean isResponseMalformed(List<SerializableForm> response)
   {
      return response.size() != 0;
   }

}
