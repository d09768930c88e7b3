/*
 * Builds the request that asks a remote device to clear a trend, described by BTrendRemovingArgs.
 * postRequest sends it and returns a ClearTrendResponse holding either a failure code or the
 * parsed device reply.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.trends.BTrendRemovingArgs;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class ClearTrendRequest extends com.prirara.nE2Link.parser.binary.AbstractNanoRequest
{
    private ClearTrendRequest(BNe2DeviceExt ne2DeviceExt, BTrendRemovingArgs clientRequestData, TrendRemovingData requestData)
    {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static ClearTrendRequest make(BNe2DeviceExt ne2DeviceExt, BTrendRemovingArgs trendRemovingArgs)
    {
        // The only way to create an instance; the wire payload is derived from the client
        // arguments once, here.
        return new ClearTrendRequest(ne2DeviceExt, trendRemovingArgs, TrendRemovingData.make(trendRemovingArgs));
    }

    @Override public TrendRemovingData getRequestData() { return (TrendRemovingData) super.getRequestData(); }
    @Override public BTrendRemovingArgs getClientRequestData() { return (BTrendRemovingArgs) super.getClientRequestData(); }
    /**
     * Checks run in order. A missing or unconnected device gives NOT_CONNECTED without sending
     * anything, a null reply gives NO_RESPONSE, and a reply flagged by isResponseMalformed gives
     * INVALID_RESPONSE. Only otherwise is the reply passed to ClearTrendResponse.parse.
     */
    @Override public ClearTrendResponse postRequest(RemoteDevice remoteDevice)
    {
        if (remoteDevice == null || !remoteDevice.Remote.isConnected()) return ClearTrendResponse.make(this, ResponseCode.NOT_CONNECTED);
        List<SerializableForm> response = remoteDevice.Remote.ClearTrend(getRequestData().getSerializableForm());
        if (response == null)  return ClearTrendResponse.make(this, ResponseCode.NO_RESPONSE);
        if (isResponseMalformed(response)) return ClearTrendResponse.make(this, ResponseCode.INVALID_RESPONSE);
        else
          return ClearTrendResponse.parse(this, response);
    }

    @Override
    public String getLocalizedMessage()
    {
        // The trend GUID and the removal start stamp fill the CLEAR_TREND_REQUEST text.
        BTrendRemovingArgs requestData = getClientRequestData();
        String guid = requestData.getGuid();
        long startedStampRemoving = requestData.getStartedStampRemoving();
        return LEX.getText("CLEAR_TREND_REQUEST", new Object[]{guid, startedStampRemoving});
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response)
    {
        return response.size() == 0 ? false : true;
    }
}
