/*
 * Holds the reply to GetLibrariesRequest, either as a bare ResponseCode when the send failed or as
 * the list of forms received. Its overridden per-element hooks accept only LibraryData elements
 * and turn each one into a LibraryData object.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class GetLibrariesResponse extends AbstractNanoResponse
{
  /*-----------------------------------------------------------------------------------
    Constructors
  -----------------------------------------------------------------------------------*/
  private GetLibrariesResponse(AbstractNanoRequest request, ResponseCode response)
  {
    super(request, response);
  }
  private GetLibrariesResponse(AbstractNanoRequest request, List<SerializableForm> response)
  {
    super(request, response);
  }
  public static GetLibrariesResponse make(AbstractNanoRequest request, ResponseCode responseCode)
  {
    return new GetLibrariesResponse(request, responseCode);
  }
  public static AbstractNanoResponse parse(GetLibrariesRequest getLibrariesRequest, List<SerializableForm> response )
  {
    // parse() only wraps the list; the per-element hooks below do the checking and conversion.
    return new GetLibrariesResponse( getLibrariesRequest, response );
  }
  /*-----------------------------------------------------------------------------------
    Localization
  -----------------------------------------------------------------------------------*/
  @Override
  public String getLocalizedMessage(int index) { return null; }

  /*-----------------------------------------------------------------------------------
    Implementation Helper methods
    -----------------------------------------------------------------------------------*/
  @Override
  protected boolean isMalformedResponse(SerializableForm responseContentElement){
    // Any element whose marker is not LibraryData counts as malformed.
    return !responseContentElement.marker.equals(DataMarker.LibraryData);
  }
  @Override
  protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement){
    AbstractNanoData nanoData = null;
    // Elements that are not LibraryData yield null. LibraryData.parse reads the name, the version
    // and the library type if present, defaulting the type to the OS type when only two values
    // arrive.
    if( responseContentElement.marker == DataMarker.LibraryData ) {
      nanoData = LibraryData.parse(responseContentElement);}
    return nanoData;
  }//end doParseResponseContentElement
}//endof class GetLibrariesResponse
