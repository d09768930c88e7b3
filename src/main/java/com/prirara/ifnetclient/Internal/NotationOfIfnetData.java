package com.prirara.ifnetclient.Internal;

import com.prirara.ifnetclient.comm.Endpoint;
import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;
import java.util.Optional;

/**
 * The standard implementation of IfnetClient
 * provides more information through a specific
 * {@code IFNetInfoData} SerializableForm.
 */
public class NotationOfIfnetData {
    
    /**
     * Obtains the version of IfNet available on the Server.
     * @param data serialized collection that may contain
     * an {@code IFNetInfoData} item.
     * @return the String corresponding to the available version
     * of IfNet or {@code RemoteDevice.defaultIfnetVersion}.
     */
    public static String ExtractVersion(List<SerializableForm> data) {
        Object[] ifnetData = IfnetData(data);
        // The first data item is taken as the version, whatever its type.
        return ifnetData.length > 0 ? ifnetData[0].toString() : RemoteDevice.defaultIfnetVersion;
    }
    
    /**
     * Obtains a list of possible addresses for an IFNET Endpoints Service to make a connection with.
     * @param data serialized collection that may contain
     * an {@code IFNetInfoData} item.
     * @return an array of {@code String} addresses, or {@code Endpoint.LegacyEndpoints}.
     */
    public static String[] ExtractEndpoints(List<SerializableForm> data) {
        Object[] ifnetData = IfnetData(data);
        // The second item must be a String[] at runtime, or this throws ClassCastException.
        return ifnetData.length > 1 ? (String[])ifnetData[1] : Endpoint.LegacyEndpoints;
    }
    
    /**
     * Returns the data part of a matching {@code IFNetInfoData} item
     * or an empty array.
     */
    static Object[] IfnetData(List<SerializableForm> fromSerializedData) {
        // Only the first IFNetInfoData form counts; later ones are ignored.
        Optional<SerializableForm> optional = fromSerializedData.stream()
            .filter(serialized -> { return serialized.marker == DataMarker.IFNetInfoData; })
            .findFirst();
        if (optional.isPresent()) {
            // The stored data array is returned as is, not a copy, and may be null.
            return optional.get().data;
        }
        return new Object[] {};
    }
    
}
