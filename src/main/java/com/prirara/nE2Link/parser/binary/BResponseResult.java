/*
 * Niagara component holding one response outcome: a BResponseCode and four message strings, all
 * defaulting to ok or the empty string. The full constructor converts a ResponseCode through
 * BResponseCode.make and stores the four messages through the property setters, so it throws for
 * codes that make does not map.
 */
package com.prirara.nE2Link.parser.binary;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType()
@NiagaraProperty(
        name = "responseCode",
        type = "BResponseCode",
        defaultValue = "BResponseCode.DEFAULT")
@NiagaraProperty(
        name = "localizedMessage",
        type = "String",
        defaultValue = "")
@NiagaraProperty(
        name = "errorMessage",
        type = "String",
        defaultValue = "")
@NiagaraProperty(
        name = "exceptionMessage",
        type = "String",
        defaultValue = "")
@NiagaraProperty(
        name = "stackTrace",
        type = "String",
        defaultValue = "")
public class BResponseResult extends BComponent {

  /**
   * Each getter and setter pair reads and writes the component slot declared just below it, so the
   * slot name and the Property field have to stay paired.
   */
  public BResponseCode getResponseCode() { return (BResponseCode)get(responseCode); }
  public void setResponseCode(BResponseCode v) { set(responseCode, v, null); }
  /**
   * Flags 0 give a plain property with no special slot flags.
   */
  public static final Property responseCode = newProperty(0, BResponseCode.DEFAULT, null);

  public String getLocalizedMessage() { return getString(localizedMessage); }
  public void setLocalizedMessage(String v) { setString(localizedMessage, v, null); }
  public static final Property localizedMessage = newProperty(0, "", null);

  public String getErrorMessage() { return getString(errorMessage); }
  public void setErrorMessage(String v) { setString(errorMessage, v, null); }
  public static final Property errorMessage = newProperty(0, "", null);

  public String getExceptionMessage() { return getString(exceptionMessage); }
  public void setExceptionMessage(String v) { setString(exceptionMessage, v, null); }
  public static final Property exceptionMessage = newProperty(0, "", null);

  public String getStackTrace() { return getString(stackTrace); }
  public void setStackTrace(String v) { setString(stackTrace, v, null); }
  public static final Property stackTrace = newProperty(0, "", null);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BResponseResult.class);

  // <editor-fold defaultstate="collapsed" desc="Constructors">
  public BResponseResult() {}

  /**
   * Goes through the setters rather than raw fields, so the values land in the component's
   * property slots.
   */
  public BResponseResult(ResponseCode responseCode, String localizedMessage, String errorMessage, String exceptionMessage, String stackTrace) {
    setResponseCode(BResponseCode.make(responseCode));
    setLocalizedMessage(localizedMessage);
    setErrorMessage(errorMessage);
    setExceptionMessage(exceptionMessage);
    setStackTrace(stackTrace);
  }
  // </editor-fold>
}
