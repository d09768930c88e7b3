package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.time.LocalDateTime;
import java.util.Objects;

public class FolderItem extends AbstractNanoData
{
	public String getName()
	{
		return name;
	}

	public boolean isDirectory()
	{
		return isDirectory;
	}

	public boolean isFile()
	{
		return isFile;
	}

	public LocalDateTime getDateTime()
	{
		return dateTime;
	}

	private String name;
	private boolean isDirectory;
	private boolean isFile;
	private LocalDateTime dateTime;

	private FolderItem(SerializableForm serializableData)
	{
		super(serializableData);
	}

	/**
	 * Create a FolderItem for the given path, serialized with the folder data marker.
	 *
	 * @param folderPath the folder path
	 * @return FolderItem for path
	 */
	public static FolderItem make(String folderPath)
	{
		Object[] folderData = new Object[1];
		folderData[0] = folderPath;
		// This uses the folder data marker, so parse on the result would reject it as not a folder
		// item.
		SerializableForm serializableForm = new SerializableForm(DataMarker.FolderData, folderData);

		return new FolderItem(serializableForm);
	}

	/**
	 * Converts a binary frame into a FolderItem form.
	 *
	 * @param serializedItemData serialized content binary frame.
	 * @return A new Folder Item form generated from the binary frame, null if binary frame does not comply with
	 * Folder Item protocol specification.
	 */
	public static FolderItem parse(SerializableForm serializedItemData)
	{
		if (null == serializedItemData)
		{
			LOGGER.severe(String.format(
					"[FolderItem.parse()]): Unexpected null data for serializableForm"));

			return null;
		}

		if (!serializedItemData.marker.equals(DataMarker.FolderItem))
		{
			LOGGER.severe(String.format(
					"[FolderItem.parse()]): Unexpected Data type: Expected marker: '%s', " +
							"Received marker: '%s'.\nSkipping data processing.", DataMarker.FolderItem, serializedItemData.marker));

			return null;
		}

		FolderItem fi = new FolderItem(serializedItemData);

		// The item kind is decided by identity with a data marker at index 0; a value matching
		// neither marker leaves both flags false.
		fi.isDirectory = serializedItemData.data[0] == DataMarker.FolderData;
		fi.isFile = serializedItemData.data[0] == DataMarker.FileData;
		// Index 1 must be a String and index 2 a LocalDateTime, or the casts throw.
		fi.name = (String) serializedItemData.data[1];
		fi.dateTime = (LocalDateTime) serializedItemData.data[2];

		return fi;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		FolderItem that = (FolderItem) o;

		return isDirectory == that.isDirectory &&
				isFile == that.isFile &&
				Objects.equals(name, that.name) &&
				Objects.equals(dateTime, that.dateTime);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(name, isDirectory, isFile, dateTime);
	}
}
