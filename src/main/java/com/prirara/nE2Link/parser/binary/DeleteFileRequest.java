/*
 * Builds and sends a request that deletes a file on a remote device. make wraps the client's
 * BFileDataArgs in a FileData payload. postRequest sends that payload through FileDelete after a
 * connection check and returns a DeleteFileResponse. When no parsable reply is available, the
 * response carries NOT_CONNECTED, NO_RESPONSE or INVALID_RESPONSE instead.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.BFileDataArgs;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class DeleteFileRequest extends AbstractNanoRequest
{

  // #region private constructors

  private DeleteFileRequest(BNe2DeviceExt ne2DeviceExt, BFileDataArgs clientRequestData, FileData requestData)
  {
    super(ne2DeviceExt, clientRequestData, requestData);
  }

  // #endregion

  // #region public static factory methods

  public static DeleteFileRequest make(BNe2DeviceExt ne2DeviceExt, BFileDataArgs fileDataArgs)
  {
    return new DeleteFileRequest(ne2DeviceExt, fileDataArgs, FileData.make(fileDataArgs));
  }

  // #endregion

  // #region overriding generic getters

  @Override
  public FileData getRequestData()
  {
    return (FileData)super.getRequestData();
  }

  @Override
  public BFileDataArgs getClientRequestData()
  {
    return (BFileDataArgs)super.getClientRequestData();
  }

  // #endregion

  @Override
  public DeleteFileResponse postRequest(RemoteDevice remoteDevice)
  {
    // The connection check comes first, so a missing or disconnected device is reported without
    // calling FileDelete.
    if (remoteDevice == null || !remoteDevice.Remote.isConnected())
    {
      return DeleteFileResponse.make(this, ResponseCode.NOT_CONNECTED);
    }

    List<SerializableForm> response = remoteDevice.Remote.FileDelete(getRequestData().getSerializableForm());
    if (response == null)
      return DeleteFileResponse.make(this, ResponseCode.NO_RESPONSE);
    if (isResponseMalformed(response))
      return DeleteFileResponse.make(this, ResponseCode.INVALID_RESPONSE);
    return DeleteFileResponse.parse(this, response);
  }

  @Override
  public String getLocalizedMessage()
  {
    BFileDataArgs requestData = getClientRequestData();
    String folderPath = requestData.getFolderPath();
    String filePath = requestData.getFilePath();
    // The message takes the folder path and file path from the client arguments, not from the
    // serialized payload.
    return LEX.getText("DELETE_FILE_REQUEST", new Object[] {folderPath, filePath});
  }

}
