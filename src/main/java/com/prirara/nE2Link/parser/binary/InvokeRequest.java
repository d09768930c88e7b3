/*
 * Sends an action invocation to a remote device. make wraps the BNanoInvocationArg in WriteData,
 * so the invocation travels as a write-data payload, and keeps the original argument for messages.
 * postRequest checks the connection, calls Remote.Invoke with the serialized payload and maps the
 * result to an InvokeResponse carrying a code or parsed content. getLocalizedMessage summarizes
 * the action from the stored argument.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoInvocationArg;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class InvokeRequest extends AbstractNanoRequest
{
    private InvokeRequest(final BNe2DeviceExt ne2DeviceExt, final BNanoInvocationArg clientRequestData, WriteData requestData)
    {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static InvokeRequest make(final BNe2DeviceExt ne2DeviceExt, final BNanoInvocationArg invocationArg)
    {
        return new InvokeRequest(ne2DeviceExt, invocationArg, WriteData.make(invocationArg));
    }

    @Override
    public WriteData getRequestData()
    {
        return (WriteData) super.getRequestData();
    }

    @Override
    public BNanoInvocationArg getClientRequestData()
    {
        return (BNanoInvocationArg) super.getClientRequestData();
    }

    @Override
    public InvokeResponse postRequest(final RemoteDevice remoteDevice)
    {
        // Short-circuit evaluation keeps a null device from being dereferenced; null and
        // disconnected devices both yield NOT_CONNECTED.
        if (remoteDevice != null && remoteDevice.Remote.isConnected()) {
            List<SerializableForm> response = remoteDevice.Remote.Invoke(getRequestData().getSerializableForm());
            // Order matters: a null reply gives NO_RESPONSE, a malformed one gives
            // INVALID_RESPONSE, and only a well-formed reply is parsed.
            if (response != null) {
                if (isResponseMalformed(response))
                    return InvokeResponse.make(this, ResponseCode.INVALID_RESPONSE);
                else
                    return InvokeResponse.parse(this, response);
            } else {
                return InvokeResponse.make(this, ResponseCode.NO_RESPONSE);
            }
        } else {
            return InvokeResponse.make(this, ResponseCode.NOT_CONNECTED);
        }
    }

    /**
     * Returns a brief summary of this request.
     */
    @Override
    public String getLocalizedMessage()
    {
        // The source component is dereferenced without a check, so it must be non-null. A null
        // action property or parameter becomes an empty string, so INVOKE_REQUEST always gets four
        // arguments; for example, an action with no parameter fills the last one with "".
        final BNanoInvocationArg requestData = getClientRequestData();

        final String sourceComponent = requestData.getActionSourceComponent().getNanoName();
        final String actionProperty = (null == requestData.getActionProperty()? "" : requestData.getActionProperty().toString());
        final String actionName = requestData.getActionName();
        final String parameter = (null == requestData.getActionParameter() ? "" : requestData.getActionParameter().toString());

        return LEX.getText("INVOKE_REQUEST", sourceComponent, actionProperty, actionName, parameter);
    }
}
