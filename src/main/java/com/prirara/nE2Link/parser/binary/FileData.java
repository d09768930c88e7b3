package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.utils.BFileDataArgs;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.time.LocalDateTime;

import javax.baja.nre.util.Array;

public class FileData extends AbstractNanoData
{
	public String getFileName()
	{
		return this.fileName;
	}

	public byte[] getFileContent()
	{
		SerializableForm serializedForm = getSerializableForm();

		// Content is only present in forms built with file bytes; a request without content holds
		// an Integer length at index 1, giving an empty array.
		Object serializedContent = serializedForm.data.length >= 2 ? serializedForm.data[1] : null;

		if (serializedContent instanceof Array && ((Array<?>) serializedContent).size() > 0)
		{
			Array<?> contentArray = (Array<?>) serializedContent;

			if (contentArray.get(0) instanceof byte[])
			{
				return (byte[]) contentArray.get(0);
			}

			byte[] content = new byte[contentArray.size()];

			for (int i = 0; i < content.length; i++)
			{
				content[i] = (Byte) contentArray.get(i);
			}

			return content;
		}

		return new byte[0];
	}

	public LocalDateTime getTimestamp()
	{
		return this.timestamp;
	}

	public int getOffset()
	{
		return this.offset;
	}

	public int getPartialContent()
	{
		return this.partialContent;
	}

	private String fileName;
	private byte[] fileContent;
	private LocalDateTime timestamp;
	private int offset;
	private int partialContent;

	public static final int MAX_PARTIAL_FILE_CONTENT = 64 * 1024;

	private FileData(SerializableForm serializableFileData)
	{
		super(serializableFileData);
	}

	/**
	 * Builds a device file data from the specified client data
	 * object in file data format.
	 *
	 * @param fileDataArgs the client data object for file data.
	 * @return A FileData object.
	 */
	public static FileData make(BFileDataArgs fileDataArgs)
	{
		String folderPath = fileDataArgs.getFolderPath();
		String filePath = fileDataArgs.getFilePath();
		int offset = fileDataArgs.getOffset();
		int partialFileContent = fileDataArgs.getPartialFileContent();
		byte[] fileContent = fileDataArgs.getFileContent();

		return make(folderPath, filePath, offset, partialFileContent, fileContent);
	}

	/**
	 * Builds a file data from the specified path and content. Without content, only the
	 * requested length and offset are sent.
	 *
	 * @param folderPath  the folder path
	 * @param filePath    the file path
	 * @param offset      the file content offset
	 * @param length      the file content length
	 * @param fileContent the full file content, or null
	 * @return A FileData object.
	 */
	public static FileData make(String folderPath, String filePath, int offset, int length, byte[] fileContent)
	{
		Object[] fileData = new Object[3];
		// The folder and file are always joined with one slash, for example "logs" and "a.txt"
		// give "logs/a.txt".
		String fileName = folderPath + "/" + filePath;
		byte[] transferData = new byte[0];

		// Without content the request carries the length and offset only, so the peer is asked to
		// return that range.
		if (null == fileContent)
		{
			fileData[0] = fileName;
			fileData[1] = length;
			fileData[2] = offset;
		}
		else
		{
			// Copies exactly length bytes starting at offset; offset plus length past the end of
			// fileContent throws IndexOutOfBoundsException.
			transferData = new byte[length];
			System.arraycopy(fileContent, offset, transferData, 0, length);
			fileData[0] = fileName;
			Byte[] objetcs = new Byte[length];

			for (int i = 0; i < length; i++)
			{
				objetcs[i] = transferData[i];
			}

			// Bytes are boxed into an Array of Byte because the serialized form carries objects,
			// not a primitive array.
			Array byteArray = new Array(Byte.class, length);
			byteArray.addAll(objetcs);
			fileData[1] = byteArray;
			fileData[2] = offset;
		}

		SerializableForm serializableForm = new SerializableForm(DataMarker.FileData, fileData);

		FileData fd = new FileData(serializableForm);

		fd.offset = offset;
		fd.fileName = fileName;
		fd.fileContent = transferData;
		fd.partialContent = length;

		return fd;
	}

	/**
	 * Converts a binary frame into an File Data form.
	 *
	 * @param fileData received serializable form.
	 * @return An initialized File Data form, null if binary frame does not comply with
	 * File Data protocol specification.
	 */
	public static FileData parse(SerializableForm fileData)
	{
		if (null == fileData)
		{
			LOGGER.severe(String.format(
					"[FileData.parse()]): Unexpected null data for serializableForm"));

			return null;
		}

		if (!fileData.marker.equals(DataMarker.FileData))
		{
			LOGGER.severe(String.format(
					"[FileData.parse()]): Unexpected Data type: Expected marker: '%s', " +
							"Received marker: '%s'.\nSkipping data processing.", DataMarker.FileData, fileData.marker));

			return null;
		}

		FileData fd = new FileData(fileData);

		// Only the name and timestamp are read back; offset, length and content fields stay at
		// their defaults.
		fd.fileName = (String) fileData.data[0];

		// The timestamp is taken only when index 2 holds a LocalDateTime; an Integer offset there
		// leaves it null.
		if (fileData.data.length >= 3 && fileData.data[2] instanceof LocalDateTime)
		{
			fd.timestamp = (LocalDateTime) fileData.data[2];
		}

		return fd;
	}
}
