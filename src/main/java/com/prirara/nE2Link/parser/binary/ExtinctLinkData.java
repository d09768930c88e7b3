package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.actions.BNanoLinkInfoArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.Objects;

/**
 * Represents an Extinct Link Data packet in the NANO binary protocol.
 * <h2>Format Specification</h2>
 * <ul>
 *   <li>Data type: Object[SerializableForm]</li>
 *   <li>Serializable Form:
 *      <ul>
 *          <li>Content Marker: [byte]
 *          <li>Content data: Object[] {source object id[short], source slot id[byte], target object id[short], target slot id[byte]}
 *      </ul>
 * </ul>
 */
public class ExtinctLinkData extends AbstractNanoData
{
	/**
	 * Represents the source component's global ID from which the link originates.
	 *
	 */
	private int sourceObjectId;

	/**
	 * Represents the source component's slot ID from which the link originates.
	 *
	 */
	private int sourceSlotId;

	/**
	 * Represents the target component's global ID to which the link leads.
	 *
	 */
	private int targetObjectId;

	/**
	 * Represents the target component's slot ID to which the link leads.
	 *
	 */
	private int targetSlotId;

	/**
	 * Constructor
	 * <p>
	 *     Deserialize the passed argument data.
	 * </p>
	 *
	 * @param serializedLinkData the serialized link data.
	 *
	 * @see SerializableForm
	 */
	private ExtinctLinkData(SerializableForm serializedLinkData)
	{
		super(serializedLinkData);

		// Same layout and unsigned reading as an existing link; only the marker differs.
		this.sourceObjectId = Short.toUnsignedInt((Short) serializedLinkData.data[0]);
		this.sourceSlotId = Byte.toUnsignedInt((Byte) serializedLinkData.data[1]);
		this.targetObjectId = Short.toUnsignedInt((Short) serializedLinkData.data[2]);
		this.targetSlotId = Byte.toUnsignedInt((Byte) serializedLinkData.data[3]);
	}

	/**
	 * Creates a data form for exchanging extinct Link information.
	 *
	 * @param linkInfoArg the Link Information packed as a NanoLinkInfoArg object.
	 * @return the data form compliant with NANO's coding specification.
	 */
	public static ExtinctLinkData make(BNanoLinkInfoArg linkInfoArg)
	{
		// Narrowing casts wrap indices above 65535 and slot ids above 255.
		SerializableForm serializableLinkData = new SerializableForm(DataMarker.ExtinctLinkData,
				new Object[]{(short) linkInfoArg.getSourceComponentGlobalIndex(),
						(byte) linkInfoArg.getSourceSlotId(),
						(short) linkInfoArg.getTargetComponentGlobalIndex(),
						(byte) linkInfoArg.getTargetSlotId()});

		return new ExtinctLinkData(serializableLinkData);
	}

	/**
	 * Converts a binary frame into an Extinct Link form.
	 * <p>
	 *     Note: Binary data must have been preprocessed:
	 *     <ul>
	 *         <li>CR and LF characters filtered out</li>
	 *         <li>Decoded into execution blocks</li>
	 *     </ul>
	 * </p>
	 *
	 * @param serializedLinkData the serialized link data.
	 * @return A new Extinct Link form generated from the binary frame, null if binary frame does not comply with
	 *          Extinct Link protocol specification.
	 */
	public static ExtinctLinkData parse(SerializableForm serializedLinkData)
	{
		DataMarker marker = serializedLinkData.marker;

		// Any other marker is logged and gives null; a malformed array with the right marker
		// throws instead.
		if (marker.getValue() != 69)
		{
			LOGGER.severe(String.format("[ExtinctLinkData.parse](): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.",
					DataMarker.ExtinctLinkData, marker));
			return null;
		}

		return new ExtinctLinkData(serializedLinkData);
	}

	public int getSourceObjectId()
	{
		return sourceObjectId;
	}

	public int getSourceSlotId()
	{
		return sourceSlotId;
	}

	public int getTargetObjectId()
	{
		return targetObjectId;
	}

	public int getTargetSlotId()
	{
		return targetSlotId;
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
		ExtinctLinkData that = (ExtinctLinkData) o;
		// Equality compares only the four ids, so an extinct link never equals an existing link
		// with the same ids, since the classes differ.
		return sourceObjectId == that.sourceObjectId &&
				sourceSlotId == that.sourceSlotId &&
				targetObjectId == that.targetObjectId &&
				targetSlotId == that.targetSlotId;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(sourceObjectId, sourceSlotId, targetObjectId, targetSlotId);
	}

	@Override
	public String toString()
	{
		return "ExtinctLinkData{" +
				"sourceObjectId=" + sourceObjectId +
				", sourceSlotId=" + sourceSlotId +
				", targetObjectId=" + targetObjectId +
				", targetSlotId=" + targetSlotId +
				'}';
	}
}
