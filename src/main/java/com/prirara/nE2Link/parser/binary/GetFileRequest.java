/*
 * Builds a file-get request from client file arguments and sends it to a remote device. make packs
 * the arguments into a FileData through FileData.make, and the base request keeps both the
 * arguments and that FileData. postRequest sends the FileData's serializable form through the
 * device's FileGet call. Each outcome becomes a GetFileResponse, after checking the connection, a
 * null reply and a malformed reply in that order, before parsing.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.BFileDataArgs;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class GetFileRequest extends AbstractNanoRequest
{
	private GetFileRequest(
			BNe2DeviceExt ne2DeviceExt, BFileDataArgs clientRequestData, FileData requestData)
	{
		super(ne2DeviceExt, clientRequestData, requestData);
	}

	public static GetFileRequest make(BNe2DeviceExt ne2DeviceExt, BFileDataArgs fileDataArgs)
	{
		return new GetFileRequest(ne2DeviceExt, fileDataArgs, FileData.make(fileDataArgs));
	}

	@Override
	public FileData getRequestData()
	{
		return (FileData) super.getRequestData();
	}

	@Override
	public BFileDataArgs getClientRequestData()
	{
		return (BFileDataArgs) super.getClientRequestData();
	}

	@Override
	public GetFileResponse postRequest(RemoteDevice remoteDevice)
	{
		// The null check comes first, and the short-circuit keeps isConnected from being called on
		// a null device.
		if (null == remoteDevice || !remoteDevice.Remote.isConnected())
		{
			return GetFileResponse.make(this, ResponseCode.NOT_CONNECTED);
		}

		List<SerializableForm> response = remoteDevice.Remote.FileGet
				(this.getRequestData().getSerializableForm());

		if (null == response)
		{
			return GetFileResponse.make(this, ResponseCode.NO_RESPONSE);
		}

		if (isResponseMalformed(response))
		{
			return GetFileResponse.make(this, ResponseCode.INVALID_RESPONSE);
		}

		return GetFileResponse.parse(this, response);
	}

	@Override
	public String getLocalizedMessage()
	{
		BFileDataArgs requestData = getClientRequestData();
		String folderPath = requestData.getFolderPath();
		String filePath = requestData.getFilePath();

		// The folder path and file path fill the GET_FILE_REQUEST text in that order.
		return LEX.getText("GET_FILE_REQUEST", new Object[]{folderPath,filePath});
	}
}
