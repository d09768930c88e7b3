package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.actions.BNanoLinkInfoArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.Objects;

import javax.baja.sys.BLink;

/**
 * Represents an Existing Link Data packet in the NANO binary protocol.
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
public class ExistingLinkData extends AbstractNanoData
{
	/**
	 * Represents the source component's global ID from Where the link originates.
	 *
	 */
	private int sourceObjectId;

	/**
	 * Represents the source component's slot ID from Where the link originates.
	 *
	 */
	private int sourceSlotId;

	/**
	 * Represents the target component's global ID to Where the link leads.
	 *
	 */
	private int targetObjectId;

	/**
	 * Represents the target component's slot ID to Where the link leads.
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
	private ExistingLinkData(SerializableForm serializedLinkData)
	{
		// The data array must hold a Short, Byte, Short, Byte in that order, or the casts below
		// throw ClassCastException.
		super(serializedLinkData);

		// Protocol fields are unsigned, so a wire short of -1 becomes 65535 and a byte of -1
		// becomes 255; values stay in 0..65535 and 0..255.
		this.sourceObjectId = Short.toUnsignedInt((Short) serializedLinkData.data[0]);
		this.sourceSlotId = Byte.toUnsignedInt((Byte) serializedLinkData.data[1]);
		this.targetObjectId = Short.toUnsignedInt((Short) serializedLinkData.data[2]);
		this.targetSlotId = Byte.toUnsignedInt((Byte) serializedLinkData.data[3]);
	}

	/**
	 * Creates a data form for exchanging Existing Link information.
	 *
	 * @param linkInfoArg the Link Information packed as a NanoLinkInfoArg object.
	 * @return the data form compliant with NANO's coding specification.
	 */
	public static ExistingLinkData make(BNanoLinkInfoArg linkInfoArg)
	{
		// Casting narrows the link indices to the wire widths, so a global index above 65535 or a
		// slot id above 255 wraps silently.
		SerializableForm serializableLinkData = new SerializableForm(DataMarker.ExisitingLinkData,
				new Object[]{(short) linkInfoArg.getSourceComponentGlobalIndex(),
						(byte) linkInfoArg.getSourceSlotId(),
						(short) linkInfoArg.getTargetComponentGlobalIndex(),
						(byte) linkInfoArg.getTargetSlotId()});

		// Going through the private constructor means the getters return the unsigned values after
		// narrowing, not the caller's originals.
		return new ExistingLinkData(serializableLinkData);
	}

	/**
	 * Creates a data form for exchanging Existing Link information.
	 *
	 * @param link the Link Information as a bajaClient BLink object.
	 * @return the data form compliant with NANO's coding specification.
	 */
	public static ExistingLinkData make(BLink link)
	{
		// Delegates so both factories share one narrowing path.
		return make(new BNanoLinkInfoArg(link));
	}

	/**
	 * Converts a binary frame into an Existing Link form.
	 * <p>
	 *     Note: Binary data must have been preprocessed:
	 *     <ul>
	 *         <li>CR and LF characters filtered out</li>
	 *         <li>Decoded into execution blocks</li>
	 *     </ul>
	 * </p>
	 *
	 * @param serializedLinkData the serialized link data.
	 * @return A new Existing Link form generated from the binary frame, null if binary frame does not comply with
	 *          Existing Link protocol specification.
	 */
	public static ExistingLinkData parse(SerializableForm serializedLinkData)
	{
		DataMarker marker = serializedLinkData.marker;

		// Only the marker value is checked; the shape of the data array is trusted, so a matching
		// marker with wrong content throws in the constructor rather than returning null.
		if (marker.getValue() != 68)
		{
			LOGGER.severe(String.format("[ExistingLinkData.parse](): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.",
					DataMarker.ExisitingLinkData, marker));
			return null;
		}

		return new ExistingLinkData(serializedLinkData);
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
		ExistingLinkData that = (ExistingLinkData) o;
		// Equality covers only the four ids, not the marker or the serialized form.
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
		return "ExistingLinkData{" +
				"sourceObjectId=" + sourceObjectId +
				", sourceSlotId=" + sourceSlotId +
				", targetObjectId=" + targetObjectId +
				", targetSlotId=" + targetSlotId +
				'}';
	}
}
