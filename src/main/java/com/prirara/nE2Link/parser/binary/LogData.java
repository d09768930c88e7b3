package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.time.LocalDateTime;

/**
 * The data object representing the Serializable Form log data in Nano
 */
public class LogData extends AbstractNanoData {


    //fields of a log entry
    private LocalDateTime timestamp;
    private String message;
    private String channel;
    private int severity;


    /**
     *
     * @param serializedLogData to be parsed into AbstractNanoData
     */
    private LogData(SerializableForm serializedLogData){
        super(serializedLogData);

        // Fields are read by fixed position: 0 is the timestamp, 1 the message, 2 the channel and
        // 3 the severity. A shorter array or a different element type throws here.
        this.timestamp = (LocalDateTime) serializedLogData.data[0];
        this.message = serializedLogData.data[1].toString();
        this.channel = serializedLogData.data[2].toString();
        // Severity arrives as a 16-bit value and is read unsigned, giving 0 to 65535. For example,
        // a raw short of -1 becomes 65535.
        this.severity = Short.toUnsignedInt((short) serializedLogData.data[3]);
    }


    public static LogData parse(SerializableForm serializedLinkData) {

        //check for the data type (marker)
        DataMarker marker = serializedLinkData.marker;
        // Markers are compared by numeric value. A mismatch is logged and null is returned, so
        // callers must handle null.
        if (marker.getValue() != DataMarker.LogData.getValue()) {
            LOGGER.severe(String.format("[LogData.parse](): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.", DataMarker.LogData, marker));
            return null;
        }

        return new LogData(serializedLinkData);
    }
}
