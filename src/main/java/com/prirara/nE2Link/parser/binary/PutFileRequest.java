/*
 * Builds a file upload request from the client's file arguments, converting them into FileData for
 * sending, and posts it to a remote device. postRequest maps transport failures to response codes
 * without parsing anything. Otherwise it hands the reply to PutFileResponse.parse with this
 * request attached, so the response can still reach the original folder and file paths.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.BFileDataArgs;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class PutFileRequest extends AbstractNanoRequest {
    private PutFileRequest(BNe2DeviceExt ne2DeviceExt, BFileDataArgs clientRequestData, FileData requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static PutFileRequest make(BNe2DeviceExt ne2DeviceExt, BFileDataArgs fileDataArgs) {
        // The serialized payload is derived here from the same arguments kept as client data, so
        // later messages and the data sent describe the same file.
        return new PutFileRequest(ne2DeviceExt, fileDataArgs, FileData.make(fileDataArgs));
    }

    @Override
    public FileData getRequestData() {
        return (FileData) super.getRequestData();
    }

    @Override
    public BFileDataArgs getClientRequestData() {
        return (BFileDataArgs) super.getClientRequestData();
    }

    @Override
    public PutFileResponse postRequest(RemoteDevice remoteDevice) {
        //Send request to Remote client and get response as serializedForm and parse it into a PutFileResponse
        if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
            return PutFileResponse.make(this, ResponseCode.NOT_CONNECTED);
        }
        // Reaching this line means the device exists and reports a connection; a null result from
        // FilePut is treated below as no reply.
        List<SerializableForm> response = remoteDevice.Remote.FilePut(getRequestData().getSerializableForm());
        // The null check comes first so an absent reply is reported as NO_RESPONSE rather than
        // passed to the malformation check.
        if (response == null) {
            return PutFileResponse.make(this, ResponseCode.NO_RESPONSE);
        } else if (isResponseMalformed(response)) {
            return PutFileResponse.make(this, ResponseCode.INVALID_RESPONSE);
        }
        return PutFileResponse.parse(this, response);
    }

    @Override
    public String getLocalizedMessage() {
        BFileDataArgs requestData = getClientRequestData();
        String folderPath = requestData.getFolderPath();
        String filePath = requestData.getFilePath();
        // Both paths come from the client arguments, not from the serialized FileData.
        return LEX.getText("PUT_FILE_REQUEST", new Object[]{folderPath, filePath});
    }
}
