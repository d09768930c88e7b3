package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.Objects;

/**
 * Represents a Extension Data block in the NANO binary protocol.
 * <h2>Format Specification</h2>
 * <ul>
 *     <li><strong>Data type:</strong> Object[SerializableForm]</li>
 *     <li><strong>Serializable Form:</strong>
 *         <ul>
 *             <li>Content Marker: [byte]</li>
 *             <li>Content data: Object[] {extension type id[short], extension id[byte]}</li>
 *         </ul>
 *     </li>
 * </ul>
 *
 * @see ExtensionSchema
 */
public class ExtensionData extends AbstractNanoData
{
	/**
	 * The identifier of the extension type.
	 */
	private int typeId;

	/**
	 * The identifier of the extension instance.
	 */
	private int extensionId;

	/**
	 * The constructor. Parses a serialized form properly formatted for an Extension Data.
	 *
	 * @param serializedExtensionData The serializable form received from the client to deserialize.
	 *
	 * @see SerializableForm
	 */
	private ExtensionData(SerializableForm serializedExtensionData)
	{
		super(serializedExtensionData);
		// Type id is read as an unsigned short and extension id as an unsigned byte, matching the
		// order written by make.
		this.typeId = Short.toUnsignedInt((Short) serializedExtensionData.data[0]);
		this.extensionId = Byte.toUnsignedInt((Byte) serializedExtensionData.data[1]);
	}

	/**
	 * Makes a new ExtensionData from a BNanoExtension. Converts a BNanoExtension object into its
	 * internal Serializable form.
	 *
	 * @param parameter an instance of `BNanoExtension` to make an `ExtensionData` from.
	 * @return A new instance of `ExtensionData`.
	 */
	public static ExtensionData make(BNanoExtension parameter)
	{
		// Narrowing casts wrap ids beyond 16 and 8 bits, for example an extension id of 256 reads
		// back as 0.
		SerializableForm serializedExtensionData = new SerializableForm(DataMarker.ExtensionData,
				new Object[]{(short) parameter.getTypeId(), (byte) parameter.getExtensionId()});

		return new ExtensionData(serializedExtensionData);
	}

	/**
	 * Converts a binary frame into an Extension Data block.
	 * <p>
	 * <strong>Note:</strong> Binary data must have been preprocessed:
	 * <ul>
	 *     <li>CR and LF characters filtered out</li>
	 *     <li>Decoded into execution blocks</li>
	 * </ul>
	 * </p>
	 *
	 * @param serializedExtensionData The serialized form of an extension data block.
	 * @return A new instance of `ExtensionData` generated from the binary frame, or null if the binary frame does not comply with
	 * ExtensionData protocol specification.
	 */
	public static ExtensionData parse(SerializableForm serializedExtensionData)
	{
		DataMarker marker = serializedExtensionData.marker;

		// Unlike FileData, there is no null check here; a null form throws NullPointerException.
		if (marker.getValue() != 79)
		{
			LOGGER.severe(String.format(
					"ExtensionData.parse(): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.",
					DataMarker.ExtensionData, marker));
			return null;
		}

		return new ExtensionData(serializedExtensionData);
	}

	/**
	 * Gets the extension identifier.
	 *
	 * @return The extension identifier.
	 */
	public int getExtensionId()
	{
		return extensionId;
	}

	/**
	 * Gets the type identifier of the extension.
	 *
	 * @return The type identifier.
	 */
	public int getTypeId()
	{
		return typeId;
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
		ExtensionData that = (ExtensionData) o;
		// Equality and hashing use only typeId and extensionId.
		return typeId == that.typeId &&
				extensionId == that.extensionId;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(typeId, extensionId);
	}

	/**
	 * Converts the ExtensionData to its corresponding NiagaraNanoExtension instance.
	 * This method copies the library component matching the ExtensionData type ID
	 * and assigns it the ExtensionData extension ID.
	 *
	 * @param targetController the BNe2DeviceExt instance whose libraries hold the cache of library components.
	 * @return A new instance of `BNanoExtension` with data matching the current `ExtensionData` instance,
	 * or null if no library component matches the type ID.
	 * @see BNe2DeviceExt
	 */
	public BNanoExtension makeNiagaraNanoExtension(BNe2DeviceExt targetController)
	{
		// Find a library component matching the ExtensionData's type ID
		BNanoExtension nanoExtension = (BNanoExtension) targetController.getLibraries().getLibraryComponentsCache()
																		.get(typeId);

		// A type id missing from the cache yields null rather than a partly built extension.
		if (nanoExtension != null)
		{
			// The cached library component is a shared template, so it is copied before the
			// extension id is set; setting it on the cached instance would change every later
			// lookup.
			nanoExtension = (BNanoExtension) nanoExtension.newCopy();
			nanoExtension.setExtensionId(extensionId);
		}

		return nanoExtension;
	}

	@Override
	public String toString()
	{
		return "ExtensionData{" +
				"typeId=" + typeId +
				", extensionId=" + extensionId +
				'}';
	}
}
