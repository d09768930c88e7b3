/*
 * Base for a request to a remote device. It holds the device extension, the caller's raw request
 * object and the encoded AbstractNanoData. Subclasses supply the localized message and
 * postRequest, which sends to a RemoteDevice and returns an AbstractNanoResponse.
 * isResponseMalformed gives subclasses a shared shape check of the raw reply.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;
import java.util.logging.Logger;

import javax.baja.util.Lexicon;

public abstract class AbstractNanoRequest {

  public static final Logger LOGGER = Logger.getLogger("nE2Link");

  protected static final Lexicon LEX = Lexicon.make(BNe2DeviceExt.class);

  private final AbstractNanoData requestData;
  private final Object clientRequestData;
  private final BNe2DeviceExt ne2DeviceExt;

  protected AbstractNanoRequest(BNe2DeviceExt ne2DeviceExt,final Object clientRequestData,  final AbstractNanoData requestData){
    this.requestData = requestData;
    this.clientRequestData = clientRequestData;
    this.ne2DeviceExt = ne2DeviceExt;
  }

  public AbstractNanoData getRequestData() { return this.requestData; }

  public Object getClientRequestData() { return this.clientRequestData; }

  public BNe2DeviceExt getNe2DeviceExt() { return this.ne2DeviceExt; }

  abstract public  String getLocalizedMessage();

  abstract public AbstractNanoResponse postRequest(RemoteDevice remoteDevice);

  /**
   * Returns true if the response is not a single Response element carrying data and elements.
   */
  protected boolean isResponseMalformed(final List<SerializableForm> response){
    // The conditions run left to right, so get(0) is reached only when the size is exactly 1. For
    // example, an empty list returns true at the size test, while one Response form with one data
    // item and non-null elements returns false.
    return (response.size() != 1 || !response.get(0).marker.equals(DataMarker.Response) ||  response.get(0).data.length < 1 || response.get(0).elements == null);
  }
}
