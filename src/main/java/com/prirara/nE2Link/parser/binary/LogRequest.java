/*
 * Asks a connected remote device for its logs and wraps the outcome in a LogResponse. postRequest
 * checks, in order, for a missing or disconnected device, no reply, and a malformed reply, each
 * with its own code; only a reply passing all three is parsed.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.List;

/**
 *
 * Log request representing processing & issuing of a logs request to devices
 */
public class LogRequest extends AbstractNanoRequest {

    private LogRequest(BNe2DeviceExt ne2DeviceExt) {
        // Carries no client data and no request data, because the logs call sends no arguments.
        super(ne2DeviceExt, null, null);
    }

    public static LogRequest make(BNe2DeviceExt ne2DeviceExt) {
        return new LogRequest(ne2DeviceExt);
    }


    @Override
    public LogResponse postRequest(RemoteDevice remoteDevice) {

        if (null == remoteDevice || !remoteDevice.Remote.isConnected()) return LogResponse.make(this, ResponseCode.NOT_CONNECTED);

        List<SerializableForm> response = remoteDevice.Remote.Logs();

        if (null == response) return LogResponse.make(this, ResponseCode.NO_RESPONSE);

        if (this.isResponseMalformed(response)) return LogResponse.make(this, ResponseCode.INVALID_RESPONSE);

        return LogResponse.parse(this, response);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("POLL_REQUEST");
    }

}
