/*
 * Niagara frozen enum that mirrors the client library's ConnectionResult, with ordinals running
 * from CONNECTED = 0 to LIMIT_EXCEEDED = 3. Every make() factory looks up a shared constant in the
 * enum range instead of building a new instance. make(ConnectionResult) converts by the library's
 * numeric value.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.comm.ConnectionResult;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(range = {
  @Range(value = "Connected"),
  @Range(value = "Failed"),
  @Range(value = "Not_Authenticated"),
  @Range(value = "Limit_Exceeded")
})
public final class BConnectionResult extends BFrozenEnum {

  /*-------------------------------------------------------------------------------
      Enum-Definition
  -------------------------------------------------------------------------------*/
  public static final int CONNECTED         = 0;
  // These ordinals must stay aligned with ConnectionResult.getValue(), because
  // make(ConnectionResult) maps by that number; for example, a value of 2 gives Not_Authenticated.
  public static final int FAILED            = 1;
  public static final int NOT_AUTHENTICATED = 2;
  public static final int LIMIT_EXCEEDED    = 3;

  public static final BConnectionResult Connected = new BConnectionResult(CONNECTED);
  public static final BConnectionResult Failed = new BConnectionResult(FAILED);
  public static final BConnectionResult Not_Authenticated = new BConnectionResult(NOT_AUTHENTICATED);
  public static final BConnectionResult Limit_Exceeded = new BConnectionResult(LIMIT_EXCEEDED);
  /*-------------------------------------------------------------------------------
      Constructors
  -------------------------------------------------------------------------------*/
  public static BConnectionResult make(int ordinal) {
    // Takes the ordinal from the frozen range of the Connected constant, so the result is one of
    // the four constants declared above.
    return (BConnectionResult)Connected.getRange().get(ordinal, false);
  }

  public static BConnectionResult make(String tag) {
  return (BConnectionResult)Connected.getRange().get(tag);
  }
  private BConnectionResult(int ordinal) { super(ordinal); }

  /*-------------------------------------------------------------------------------
      BVal Overrides
  -------------------------------------------------------------------------------*/
  public static final BConnectionResult DEFAULT = Connected;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConnectionResult.class);

  /*-------------------------------------------------------------------------------
      Class Methods
  -------------------------------------------------------------------------------*/
  public static BConnectionResult make (ConnectionResult connectionResult)
  {
    // This relies on the library value being one of the ordinals 0 to 3 registered here.
    return make(connectionResult.getValue());
  }
}//endof class BConnectionResult
