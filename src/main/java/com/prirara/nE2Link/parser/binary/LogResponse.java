package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

/**
 *
 * A Log response which is responsible for parsing the collected logs
 */
public class LogResponse extends AbstractNanoResponse {

    /**
     * Constructor for a response that carries only a code, used when the device gave nothing to
     * parse.
     */
    protected LogResponse(AbstractNanoRequest request, ResponseCode responseCode) {
        super(request, responseCode);
    }

    /**
     * Constructor for device content. The base class parses each element through the overrides
     * below.
     */
    private LogResponse(AbstractNanoRequest request, List<SerializableForm> response) {
        super(request, response);
    }

    /**
     * Response Factory method for a response carrying only a response code.
     * The differentiation of methods based on non-standard responses is to remove the need for callers to do so.
     *
     * @param request request whose results are being received
     * @param responseCode the response code to be set
     * @return the response instance
     */
    public static LogResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new LogResponse(request, responseCode);
    }

    /**
     * Performs no validation itself. LogRequest.postRequest screens the content for malformed
     * elements before calling this.
     */
    public static LogResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new LogResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {

        // Any element not marked as log data makes the whole response malformed.
        if (!responseContentElement.marker.equals(DataMarker.LogData)) {
            return true;
        }

        return false;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // LogData.parse returns null on a marker mismatch, but the check above has already
        // rejected such elements.
        return LogData.parse(responseContentElement);
    }

    @Override
    public LogData getResponseData() {
        // The cast holds because every parsed element is produced by LogData.parse.
        return (LogData) super.getResponseData();
    }

    @Override
    public String getLocalizedMessage(int index) {
        return "TO BE IMPLEMENTED";
    }
}
