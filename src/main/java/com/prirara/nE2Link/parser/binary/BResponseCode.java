/*
 * Frozen Niagara enum for response outcomes, with ordinals 0 to 4 in the order of the @Range list
 * and ok as default. The make overloads look values up by ordinal or tag in the shared range, or
 * map a ResponseCode constant of the same name.
 */
package com.prirara.nE2Link.parser.binary;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType()
@NiagaraEnum(range = {
        @Range("no_response"),
        @Range("invalid_response"),
        @Range("not_connected"),
        @Range("error"),
        @Range("ok")},
        defaultValue = "ok")
public final class BResponseCode extends BFrozenEnum {

  // These ordinals must stay in step with the order of the @Range entries above, because the range
  // built from the annotation assigns ordinals by position.
  public static final int NO_RESPONSE           = 0;
  public static final int INVALID_RESPONSE      = 1;
  public static final int NOT_CONNECTED         = 2;
  public static final int ERROR                 = 3;
  public static final int OK                    = 4;

  public static final BResponseCode no_response           = new BResponseCode(NO_RESPONSE);
  public static final BResponseCode invalid_response      = new BResponseCode(INVALID_RESPONSE);
  public static final BResponseCode not_connected         = new BResponseCode(NOT_CONNECTED);
  public static final BResponseCode error                 = new BResponseCode(ERROR);
  public static final BResponseCode ok                    = new BResponseCode(OK);

  public static BResponseCode make(int ord) {
    // Any constant can supply the range, since every instance of a frozen enum shares one range.
    return (BResponseCode) no_response.getRange().get(ord, false);
  }

  public static BResponseCode make(String tag) {
    return (BResponseCode) no_response.getRange().get(tag);
  }

  private BResponseCode(int ordinal) {
    super(ordinal);
  }
  
  public static final BResponseCode DEFAULT = ok;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BResponseCode.class);

  /**
   * Converts a ResponseCode into the matching BResponseCode.
   */
  public static BResponseCode make(ResponseCode responseCode) {
    switch (responseCode) {
      case OK:
        return ok;
      case NO_RESPONSE:
        return no_response;
      case INVALID_RESPONSE:
        return invalid_response;
      case NOT_CONNECTED:
        return not_connected;
      case ERROR:
        return error;
      default:
          throw new IllegalArgumentException(String.format("Unknown value for BResponseCode '%s'", responseCode));
    }
  }
}
