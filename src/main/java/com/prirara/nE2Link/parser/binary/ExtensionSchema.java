package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BMarkerEnum;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

import javax.baja.sys.BFacets;

/**
 * Represents the Extension Schema block in the NANO binary protocol.
 * <h2>Format specification</h2>
 * <ul>
 *     <li><strong>Data type:</strong> Object[SerializableForm]</li>
 *     <li><strong>Serializable Form:</strong>
 *         <ul>
 *         	<li><strong>Content Marker:</strong> [byte]</li>
 *         	<li><strong>Content data:</strong> Object[] {library id[byte], name[String], baseName:[String], attributes[String], allowMultiples:[boolean], compatibleComponents:[String], type id:[short]}</li>
 *     	</ul>
 *     </li>
 * </ul>
 *
 * @see BNanoExtension
 */
public class ExtensionSchema extends AbstractNanoData
{
	/**
	 * The Nano Extension created from the type schema data.
	 */
	private BNanoExtension nanoExtension;

	/**
	 * The constructor.
	 *
	 * @param extensionData The serializable form received from the client.
	 * @see SerializableForm
	 */
	private ExtensionSchema(SerializableForm extensionData)
	{
		super(extensionData);
	}

	/**
	 * Converts a serialized form into an Extension Schema and builds its Nano Extension.
	 *
	 * @param extensionData The serialized form of an extension schema block.
	 * @return A new instance of ExtensionSchema, null if the marker is not an extension schema marker.
	 */
	public static ExtensionSchema parse(SerializableForm extensionData)
	{
		DataMarker marker = extensionData.marker;

		if (marker.getValue() != 47)
		{
			LOGGER.severe(String.format(
					"[ExtensionSchema.parse()]: Unexpected Data type: marker: '%s'.\nSkipping data processing.",
					marker));
			return null;
		}

		BNanoExtension nanoExtension = null;
		BMarkerEnum markerEnum = BMarkerEnum.ExtensionSchema;
		int libraryId = -1;
		String nanoName = "";
		String baseName = "";
		boolean isMultipleAllowed = false;
		boolean isTransparent = false;
		boolean isManaged = false;
		String compatibleComponents = "";
		int typeId = -1;
		Attributes attributes = null;

		// Any failure while reading fields, including a bad cast, a short array or null
		// attributes, is swallowed; nanoExtension then stays null and the schema is still returned
		// with no extension.
		try
		{
			markerEnum = BMarkerEnum.make(marker.getValue());
			libraryId = Byte.toUnsignedInt((Byte) extensionData.data[0]);
			nanoName = extensionData.data[1].toString().trim();
			baseName = extensionData.data[2].toString().trim();
			// Attributes must be parsed before the lookups below; if this throws, the attribute
			// lookups are skipped with it.
			attributes = Attributes.parse(extensionData.data[3]);
			isMultipleAllowed = (boolean) extensionData.data[4];
			compatibleComponents = extensionData.data[5].toString().trim();
			typeId = Short.toUnsignedInt((Short) extensionData.data[6]);

			// Extract attributes
			AttributeData transparentAttribute = attributes.getAttribute("transparent");
			if (transparentAttribute != null)
			{
				isTransparent = Boolean.parseBoolean(transparentAttribute.getAttrValue());
			}

			AttributeData managedAttribute = attributes.getAttribute("managed");
			AttributeData protectedAttribute = attributes.getAttribute("protected");
			boolean managed = (managedAttribute != null && Boolean.parseBoolean(managedAttribute.getAttrValue()));
			boolean protect = (protectedAttribute != null && Boolean.parseBoolean(protectedAttribute.getAttrValue()));
			// Either a true "managed" or a true "protected" attribute marks the extension as
			// managed; a missing attribute counts as false.
			isManaged = (managed || protect);

			// Create the Nano Extension
			if(baseName.equals("Library.Core.SDK.DiscoverExtension"))
			{
				nanoExtension = new BNanoDiscoverExtension();
			}else
			{
				nanoExtension = new BNanoExtension();
			}
		}
		catch (Exception ignored)
		{
		}

		if (nanoExtension != null)
		{
			nanoExtension.setMarker(markerEnum);
			nanoExtension.setLibraryId(libraryId);
			nanoExtension.setTypeId(typeId);
			nanoExtension.setNanoName(nanoName);
			// The same trimmed name is used both as the current name and as the name kept from the
			// library.
			nanoExtension.setOriginNameFromLibrary(nanoName);
			nanoExtension.setBaseName(baseName);
			nanoExtension.setIsMultipleAllowed(isMultipleAllowed);
			nanoExtension.setIsTransparent(isTransparent);
			nanoExtension.setIsManaged(isManaged);
			nanoExtension.setCompatibleComponents(compatibleComponents);
			nanoExtension.setIsLibraryComponent(true);
			// Attributes may be null only if parsing never reached them, which also leaves
			// nanoExtension null, so the fallback is defensive.
			nanoExtension.setComponentFacets(attributes != null ?
					attributes.getAttributesAsFacets() : BFacets.NULL);

			// Extract serialized slots (elements) from the serialized form
			List<SerializableForm> serializedSlots = extensionData.elements.toSerializableForms();

			// Use Slots class to set slot definitions on the nanoExtension
			Slots.addNanoSlots(serializedSlots, nanoExtension);
		}

		// A schema object is returned even when building failed, so callers must check
		// getNanoExtension for null.
		ExtensionSchema extensionSchema = new ExtensionSchema(extensionData);
		extensionSchema.nanoExtension = nanoExtension;

		return extensionSchema;
	}

	/**
	 * Returns the extension schema created with the data from this form.
	 *
	 * @return The Nano extension, null if it could not be built.
	 */
	public BNanoBaseComponent getNanoExtension()
	{
		return nanoExtension;
	}
}
