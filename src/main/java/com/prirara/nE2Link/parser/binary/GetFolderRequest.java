/*
 * Builds a folder request from a folder path, sends it to a remote device and turns the outcome
 * into a GetFolderResponse. make derives the FolderData payload from the same path string, so the
 * path shown in messages matches the one that was serialized. postRequest checks the connection,
 * calls Remote.Folder with the serialized payload, and returns either a coded response or a parsed
 * one.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class GetFolderRequest extends AbstractNanoRequest
{
    private GetFolderRequest(final BNe2DeviceExt ne2DeviceExt, final String clientRequestData, FolderData requestData)
    {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static GetFolderRequest make(final BNe2DeviceExt ne2DeviceExt, final String folderDataArgs)
    {
        return new GetFolderRequest(ne2DeviceExt, folderDataArgs, FolderData.make(folderDataArgs));
    }

    @Override
    public FolderData getRequestData()
    {
        return (FolderData) super.getRequestData();
    }

    @Override
    public String getClientRequestData()
    {
        return (String) super.getClientRequestData();
    }

    @Override
    public GetFolderResponse postRequest(final RemoteDevice remoteDevice)
    {
        // The && short-circuits, so Remote is never read on a null device. A null device and a
        // disconnected one both give NOT_CONNECTED.
        if (remoteDevice != null && remoteDevice.Remote.isConnected()) {
            List<SerializableForm> response = remoteDevice.Remote.Folder(getRequestData().getSerializableForm());
            // The checks run in order: a null reply gives NO_RESPONSE, a reply failing
            // isResponseMalformed gives INVALID_RESPONSE, and only the rest reaches parse.
            if (response != null) {
                if (isResponseMalformed(response))
                    return GetFolderResponse.make(this, ResponseCode.INVALID_RESPONSE);
                else
                    return GetFolderResponse.parse(this, response);
            } else {
                return GetFolderResponse.make(this, ResponseCode.NO_RESPONSE);
            }
        } else {
            return GetFolderResponse.make(this, ResponseCode.NOT_CONNECTED);
        }
    }

    @Override
    public String getLocalizedMessage()
    {
        String folderPath = getClientRequestData();
        return LEX.getText("GET_FOLDER_REQUEST", folderPath);
    }
}
