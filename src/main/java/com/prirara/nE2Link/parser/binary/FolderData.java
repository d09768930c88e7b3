package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.List;

public class FolderData extends AbstractNanoData
{
	public String getPath()
	{
		return path;
	}

	public List<FolderItem> getFolderItems()
	{
		return folderItems;
	}

	private String path;
	private List<FolderItem> folderItems;

	private FolderData(SerializableForm serializableData)
	{
		super(serializableData);
		folderItems = new ArrayList<>();
	}

	/**
	 * Create a FolderData for the given folder path.
	 *
	 * @param folderPath the folder path
	 * @return FolderData for path
	 */
	public static FolderData make(String folderPath)
	{
		// The form carries only the path; folder items are filled only by parse.
		Object[] folderData = new Object[1];
		folderData[0] = folderPath;
		SerializableForm serializableForm = new SerializableForm(DataMarker.FolderData, folderData);

		return new FolderData(serializableForm);
	}

	/**
	 * Converts a binary frame into a FolderData form.
	 *
	 * @param serializedfolderData serialized content binary frame.
	 * @return A new Folder Data form generated from the binary frame, null if binary frame does not comply with
	 * Folder Data protocol specification.
	 */
	public static FolderData parse(SerializableForm serializedfolderData)
	{
		if (null == serializedfolderData)
		{
			LOGGER.severe(String.format(
					"[FolderData.parse()]): Unexpected null data for serializableForm"));

			return null;
		}

		if (!serializedfolderData.marker.equals(DataMarker.FolderData))
		{
			LOGGER.severe(String.format(
					"[FolderData.parse()]): Unexpected Data type: Expected marker: '%s', " +
							"Received marker: '%s'.\nSkipping data processing.", DataMarker.FolderData, serializedfolderData.marker));

			return null;
		}

		FolderData fd = new FolderData(serializedfolderData);
		// The first data entry is required; an empty data array throws here.
		fd.path = serializedfolderData.data[0].toString();

		// Each element is parsed as a folder item; an element with another marker adds a null
		// entry, which the contains checks would then dereference.
		for (SerializableForm serializedElement : serializedfolderData.elements.toSerializableForms())
		{
			fd.folderItems.add(FolderItem.parse(serializedElement));
		}

		return fd;
	}

	/**
	 * Checks if a File is in that FolderData
	 *
	 * @param fileName The name of the file to check.
	 * @return true if the file is found, false otherwise.
	 */
	public boolean containsFile(String fileName)
	{
		//noinspection ConstantConditions
		return fileName != null && folderItems != null && folderItems.stream().anyMatch(folderItem -> folderItem.isFile() && folderItem.getName().equals(fileName));
	}

	/**
	 * Checks if a Directory is in that FolderData
	 *
	 * @param directoryName The name of the directory to check.
	 * @return true if the directory is found, false otherwise.
	 */
	public boolean containsDirectory(String directoryName)
	{
		//noinspection ConstantConditions
		return directoryName != null && folderItems != null && folderItems.stream().anyMatch(folderItem -> folderItem.isDirectory() && folderItem.getName().equals(directoryName));
	}
}
