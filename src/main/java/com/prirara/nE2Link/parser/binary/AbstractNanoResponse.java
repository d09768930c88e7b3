/*
 * Turns a device reply into results held in five parallel lists: code, parsed data, error message,
 * exception message and stack trace. The list constructor inspects the first top-level form. An
 * ErrorData form records one ERROR result and stops. Otherwise each child element is checked for
 * ErrorData, then by the subclass malformed check, then by the subclass parser. The code-only
 * constructor records a single result without any reply. Indexed getters read the same position in
 * every list, and the no-argument helpers read position 0.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.util.Lexicon;

public abstract class AbstractNanoResponse {

  public static final Logger LOGGER = Logger.getLogger("nE2Link");

  protected static final Lexicon LEX = Lexicon.make(BNe2DeviceExt.class);

  private final AbstractNanoRequest request;

  /**
   * The five lists grow only through addResponseData, so they stay the same length and index i
   * describes one result across all of them.
   */
  private ArrayList<AbstractNanoData> parsedResponseData = new ArrayList<>();
  private ArrayList<ResponseCode> responseCodes = new ArrayList<>();
  private ArrayList<String> errorMessages = new ArrayList<>();
  private ArrayList<String> exceptionMessages = new ArrayList<>();
  private ArrayList<String> stackTraces = new ArrayList<>();



  protected AbstractNanoResponse(final AbstractNanoRequest request, final List<SerializableForm> response){
    this.request = request;
    // Parsing completes inside the constructor, so every result exists once construction returns.
    parseResponseContentElements(response);
  }

  protected AbstractNanoResponse(final AbstractNanoRequest request, final ResponseCode responseCode){
    this.request = request;
    addResponseData(responseCode, null, "", "", "");
  }

  public AbstractNanoRequest getRequest() { return this.request; }

  public int getResponseDataSize() { return parsedResponseData.size(); }

  public String getErrorMessage(final int index) {
    return errorMessages.get(index);
  }

  public String getExceptionMessage(final  int index) { return exceptionMessages.get(index); }

  public String getStackTrace(final int index) { return stackTraces.get(index); }

  public ResponseCode getResponseCode(final int index) {
    // When there are no results, any index gives NO_RESPONSE; otherwise an index beyond the list
    // throws.
    return (responseCodes.size() > 0) ? responseCodes.get(index) : ResponseCode.NO_RESPONSE;
  }

  public AbstractNanoData getResponseData(final int index) {
    return (parsedResponseData.size() > 0) ? parsedResponseData.get(index) : null;
  }

  //----------------------------------------helper methods---------------------------------------------
  public AbstractNanoData getResponseData() { return getResponseData(0); }

  /**
   * An empty response reports OK here, whereas getResponseCode(0) reports NO_RESPONSE.
   */
  public ResponseCode getResponseCode() { return  (responseCodes.size() > 0) ? getResponseCode(0) : ResponseCode.OK; }

  /**
   * This has no empty fallback, so it throws when there are no results.
   */
  public String getErrorMessage() { return getErrorMessage(0); }

  public String getExceptionMessage(){ return getExceptionMessage(0); }

  public String getStackTrace() { return getStackTrace(0); }

  public String getLocalizedMessage(){ return getLocalizedMessage(0);}

  abstract public String getLocalizedMessage(final int index);
  //--------------------------------------end helper methods-------------------------------------------

  //--------------------protected methods---------
  protected List<SerializableForm> getResponseContentElements(final List<SerializableForm> response){
    if(response != null && response.size() >= 1){
      // Only the first form's elements are read, and further top-level forms are ignored.
      return response.get(0).elements.toSerializableForms();
    }else{
      return new ArrayList<>();
    }
  }

  abstract protected boolean isMalformedResponse(final SerializableForm nextResponseElement);

  protected boolean isParsedDataInvalid(final AbstractNanoData parsedData){ return (parsedData == null); }
  //--------------------end protected methods---------
  //--------------- private methods----------------------
  private void parseResponseContentElements(final List<SerializableForm> response){

    // An empty reply gives null, which checkError treats as no error; the element list is then
    // empty, so no results are recorded.
    final SerializableForm responseData = (response.size() > 0) ? response.get(0) : null;

    // A top-level error adds one ERROR result and the elements are not examined.
    if(checkError(responseData)) return;

    final List<SerializableForm> responseContentElements = getResponseContentElements(response);

    for(int i = 0; i < responseContentElements.size();i++) {
      final SerializableForm responseContentElement = responseContentElements.get(i);

      ResponseCode responseCode = ResponseCode.OK;
      AbstractNanoData parsedData = null;

      // A null element adds nothing, and an error element adds its ERROR result inside checkError.
      // For example, elements [valid, null, ErrorData] give two results, OK then ERROR.
      if (responseContentElement != null && !checkError(responseContentElement)) {
        if (isMalformedResponse(responseContentElement)) {
          responseCode = ResponseCode.INVALID_RESPONSE;
          addResponseData(responseCode, null, "", "", "");
        } else {
          parsedData = doParseResponseContentElement(responseContentElement);
          // A null parse still records a result, with INVALID_RESPONSE and null data.
          if (isParsedDataInvalid(parsedData)) {
            responseCode = ResponseCode.INVALID_RESPONSE;
          }

          addResponseData(responseCode, parsedData, "", "", "");
        }
      }
    }
  }

  private boolean checkError(final SerializableForm response){

    final boolean error = (response != null && response.marker.equals(DataMarker.ErrorData));

    if(!error) return false;

    // The error form must carry at least three data slots. Null slots become "", and the stack
    // trace's CRLF line ends are turned into LF.
    final String errorMessage = (response.data[0] != null) ? response.data[0].toString() : "";
    final String exceptionMessage = (response.data[1] != null) ? response.data[1].toString() : "";
    final String stackTrace = (response.data[2] != null) ? response.data[2].toString().replaceAll("\r\n","\n") : "";

    addResponseData(ResponseCode.ERROR, null, errorMessage, exceptionMessage, stackTrace);

    return true;
  }

  abstract protected AbstractNanoData doParseResponseContentElement(SerializableForm responseData);

  private void addResponseData(final ResponseCode responseCode, AbstractNanoData responseData, final String errorMessage, final String exceptionMessage, final String stackTrace){
    this.responseCodes.add(responseCode);
    this.parsedResponseData.add(responseData);
    this.errorMessages.add(errorMessage);
    this.exceptionMessages.add(exceptionMessage);
    this.stackTraces.add(stackTrace);
  }

  public BResponseResults getResponseResults(){
    // Wraps this response in a BResponseResults.
    return new BResponseResults(this);
  }
}
