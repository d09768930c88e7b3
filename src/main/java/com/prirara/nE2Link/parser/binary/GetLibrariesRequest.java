/*
 * Requests the list of libraries on a connected remote device and wraps the reply in a
 * GetLibrariesResponse. The request carries no client or request data, so both are null, and
 * getLocalizedMessage() returns null.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class GetLibrariesRequest extends AbstractNanoRequest
{
  /*-----------------------------------------------------------------------------------
      Get Libraries Request
  -----------------------------------------------------------------------------------*/
  public GetLibrariesRequest(BNe2DeviceExt ne2DeviceExt)
  {
    super(ne2DeviceExt, null, null);
  }
  public static GetLibrariesRequest make( BNe2DeviceExt ne2DeviceExt ){
    return new GetLibrariesRequest( ne2DeviceExt );
  }
  /*-----------------------------------------------------------------------------------
      Localization
  -----------------------------------------------------------------------------------*/
  @Override
  public String getLocalizedMessage() {return null;}

  /*-----------------------------------------------------------------------------------
      Post Request
  -----------------------------------------------------------------------------------*/
  @Override
  public AbstractNanoResponse postRequest(RemoteDevice remoteDevice)
  {
    // Without a device or a live connection, NOT_CONNECTED is returned and nothing is sent.
    if( remoteDevice != null && remoteDevice.Remote.isConnected() ) {

      List<SerializableForm> response = remoteDevice.Remote.Libraries();
      if(response == null) {
        return GetLibrariesResponse.make(this, ResponseCode.NO_RESPONSE);
      }
      else if(isResponseMalformed(response)) {
        // This class does not override isResponseMalformed, so the inherited check applies here. A
        // null list has already been handled as NO_RESPONSE.
        return GetLibrariesResponse.make(this, ResponseCode.INVALID_RESPONSE);
      }
      else {
        return GetLibrariesResponse.parse(this, response);
      }
    }
    else {
      return GetLibrariesResponse.make(this, ResponseCode.NOT_CONNECTED);
    }
  } //end postRequest
}//endof class GetLibrariesRequest
