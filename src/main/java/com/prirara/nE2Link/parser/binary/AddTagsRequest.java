/*
 * Sends a set of tags to a connected remote device to be added to their owning component, and
 * turns the reply into an UpdateTagsResponse. make() pairs the Niagara-side BSetOfNanoTags with
 * its serialized SetOfTagsData. postRequest() sends the serialized form and picks a response code
 * from the outcome, while getLocalizedMessage() describes the request using the Niagara-side set.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class AddTagsRequest extends AbstractNanoRequest {
  /*-----------------------------------------------------------------------------------
    AddTags Request
  -----------------------------------------------------------------------------------*/
  private AddTagsRequest(BNe2DeviceExt ne2DeviceExt, BSetOfNanoTags clientRequestData, SetOfTagsData requestData)
  {
    super(ne2DeviceExt, clientRequestData, requestData);
  }
  public static AddTagsRequest make(BNe2DeviceExt ne2DeviceExt, BSetOfNanoTags tags)
  {
    return new AddTagsRequest(ne2DeviceExt, tags, SetOfTagsData.make(tags));
  }
  /*-----------------------------------------------------------------------------------
    Getters
 -----------------------------------------------------------------------------------*/
  public SetOfTagsData getRequestData() { return (SetOfTagsData)super.getRequestData(); }
  public BSetOfNanoTags getClientRequestData() { return (BSetOfNanoTags)super.getClientRequestData(); }
  /*-----------------------------------------------------------------------------------
    Post Request
  -----------------------------------------------------------------------------------*/
  @Override
  public UpdateTagsResponse postRequest( RemoteDevice remoteDevice )
  {
    // A null device or a dropped connection yields NOT_CONNECTED, and nothing is sent.
    if( remoteDevice != null && remoteDevice.Remote.isConnected() ) {

      // Remote.Tag receives the serialized tag set; if it returns null, the result is NO_RESPONSE.
      List<SerializableForm> response = remoteDevice.Remote.Tag( getRequestData().getSerializableForm() );
      if(response == null) {
        return UpdateTagsResponse.make(this, ResponseCode.NO_RESPONSE);
      }
      else if(isResponseMalformed(response)) {
        return UpdateTagsResponse.make(this, ResponseCode.INVALID_RESPONSE);
      }
      else {
        return UpdateTagsResponse.parse(this, response);
      }
    }
    else {
      return UpdateTagsResponse.make(this, ResponseCode.NOT_CONNECTED);
    }
  } //postRequest
  /*-----------------------------------------------------------------------------------
    Localization
  -----------------------------------------------------------------------------------*/
  @Override
  public String getLocalizedMessage(){
      BSetOfNanoTags requestData = getClientRequestData();
      // The target component is found in the device extension's component cache by the tag set's
      // owner persistent id. Its nano name fills the second message argument after the tag set
      // itself.
      BNanoBaseComponent targetComponent = getNe2DeviceExt().getComponentCache().get(requestData.getOwnerPersistentId());
      return LEX.getText("ADD_TAGS_REQUEST", new Object[]{requestData, targetComponent.getNanoName()});
  }

  /*-----------------------------------------------------------------------------------
     Implementation Helper methods
  -----------------------------------------------------------------------------------*/
  @Override
  protected boolean isResponseMalformed( List<SerializableForm> response )
  {
    // An add-tags reply is expected to be empty. Any element marks it malformed, so postRequest
    // reports INVALID_RESPONSE, and only an empty list reaches UpdateTagsResponse.parse.
    return response.size() != 0;
  } // isResponseMalformed

} // AddTagsRequest
