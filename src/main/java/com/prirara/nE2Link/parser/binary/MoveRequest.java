package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.List;

/**
 * The move request representing processing & issuing of move to devices
 */
public class MoveRequest extends AbstractNanoRequest {

    /**
     * Private constructor since request can only be issued via the {@link #make(BNe2DeviceExt, int, int[])} method.
     * @param ne2DeviceExt device to which the request is sent
     * @param requestData the move data to be sent
     */
    private MoveRequest(BNe2DeviceExt ne2DeviceExt, MoveData requestData) {
        // Client request data is passed as null, so getLocalizedMessage and MoveResponse both
        // handle a null requester.
        super(ne2DeviceExt, null, requestData);
    }

    /**
     * Factory method for creating a <code>MoveRequest</code> instance with the target component information required
     *
     * @param ne2DeviceExt device in which the components are moved
     * @param targetParentId component ID of the target parent component
     * @param childrenIds ids of the components to be moved under the target parent
     * @return instance of the <code>MoveRequest</code> with the target component information
     */
    public static MoveRequest make(BNe2DeviceExt ne2DeviceExt, int targetParentId, int[] childrenIds) {
        // Ids are packed into move data immediately, so the 16-bit truncation happens when the
        // request is created, not when it is sent.
        return new MoveRequest(ne2DeviceExt, MoveData.make(targetParentId, childrenIds));
    }

    /**
     * Override the get request data with a specifically typed class of {@link MoveData}.
     * @return the <code>MoveData</code> object wrapped by this request instance (can be <code>null</code>)
     */
    @Override
    public MoveData getRequestData() {
        return (MoveData) super.getRequestData();
    }

    /**
     * Get the Niagara component requesting for the move
     * This may be a valid object and may be null
     * @return move requestor component
     */
    @Override
    public BNanoBaseComponent getClientRequestData() {
        return (BNanoBaseComponent) super.getClientRequestData();
    }


    /**
     * Posts the request to the remote device, if it is connected.
     * @param remoteDevice the remote device to post this request to
     * @return the device response
     */
    @Override
    public MoveResponse postRequest(RemoteDevice remoteDevice) {

        // Checks run in order: connection, missing reply, then malformed content. Each one returns
        // its own code before any parsing happens.
        if (null == remoteDevice || !remoteDevice.Remote.isConnected()) return MoveResponse.make(this, ResponseCode.NOT_CONNECTED);

        // Request data is always set by make, so this dereference does not hit null on that path.
        List<SerializableForm> response = remoteDevice.Remote.Move(this.getRequestData().getSerializableForm());

        // Only a null reply maps to NO_RESPONSE. An empty list goes on to the malformed check.
        if (null == response) return MoveResponse.make(this, ResponseCode.NO_RESPONSE);

        if (this.isResponseMalformed(response)) return MoveResponse.make(this, ResponseCode.INVALID_RESPONSE);

        return MoveResponse.parse(this, response);
    }

    /**
     * Returns the message to be displayed on the progress dialog.
     * @return the message to be displayed on the progress dialog.
     */
    @Override
    public String getLocalizedMessage() {

        // A null requester yields an empty name in the progress message instead of failing.
        BNanoBaseComponent requestData = getClientRequestData();
        return LEX.getText("MOVE_REQUEST",
                new Object[]{null != requestData ?
                        requestData.getNanoName() :
                        ""});
    }

}
