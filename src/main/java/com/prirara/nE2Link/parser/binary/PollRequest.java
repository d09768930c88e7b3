/*
 * Polls a connected remote device and wraps the outcome in a PollResponse. postRequest checks, in
 * order, for a missing or disconnected device, a null reply, and a malformed reply, each with its
 * own code; only a reply passing all three reaches PollResponse.parse.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.List;

/**
 *
 * Poll request representing processing & issuing of a poll to devices
 */
public class PollRequest extends AbstractNanoRequest {

    private PollRequest(BNe2DeviceExt ne2DeviceExt) {
        // Carries no client data and no request data, because the poll call sends no arguments.
        super(ne2DeviceExt, null, null);
    }

    public static PollRequest make(BNe2DeviceExt ne2DeviceExt) {
        return new PollRequest(ne2DeviceExt);
    }


    @Override
    public PollResponse postRequest(RemoteDevice remoteDevice) {

        if (null == remoteDevice || !remoteDevice.Remote.isConnected()) return PollResponse.make(this, ResponseCode.NOT_CONNECTED);

        List<SerializableForm> response = remoteDevice.Remote.Poll();

        if (null == response) return PollResponse.make(this, ResponseCode.NO_RESPONSE);

        if (this.isResponseMalformed(response)) return PollResponse.make(this, ResponseCode.INVALID_RESPONSE);

        return PollResponse.parse(this, response);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("POLL_REQUEST");
    }

}
