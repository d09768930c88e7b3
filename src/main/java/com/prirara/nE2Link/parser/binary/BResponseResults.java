/*
 * Niagara vector that collects BResponseResult children as dynamic properties, alongside its own
 * response code and localized message. The AbstractNanoResponse constructor copies the overall
 * code and message and then adds one BResponseResult per response data entry. Items are read back
 * by position in the dynamic property array.
 */
package com.prirara.nE2Link.parser.binary;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BVector;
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
public class BResponseResults extends BVector {

  public void setResponseCode(BResponseCode v) { set(responseCode, v, null); }
  /**
   * Has a setter but no getter for the vector-level code; getResponseCode() below reads the first
   * item instead.
   */
  public static final Property responseCode  = newProperty(0, BResponseCode.DEFAULT, null);

  public String getLocalizedMessage() { return getString(localizedMessage); }
  public void setLocalizedMessage(String v) { setString(localizedMessage, v, null); }
  public static final Property localizedMessage = newProperty(0, "", null);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BResponseResults.class);

  /**
   * Counts dynamic properties, and isChildLegal limits those to BResponseResult children.
   */
  public int length() { return getDynamicPropertiesArray().length; }
  private Property getItemProperty(int index) { return getDynamicPropertiesArray()[index]; }

  /**
   * Reads index 0, so on an empty vector the array access throws instead of returning null.
   */
  public BResponseResult getItem() { return getItem(0); }

  public BResponseResult getItem(int index) { return (BResponseResult)get(getItemProperty(index)); }

  public BResponseCode getResponseCode(int index) { return getItem(index).getResponseCode(); }

  /**
   * An empty vector reports ok; otherwise the first item's code stands for the whole set, and
   * later items are ignored.
   */
  public BResponseCode getResponseCode() { return length() == 0 ? BResponseCode.ok : getItem(0).getResponseCode(); }

  public boolean isChildLegal(BComponent child) {
    return child.getType().is(BResponseResult.TYPE);
  }

  public void add(BResponseResult result) {
    // Passing a null name makes the component framework generate a unique slot name for each added
    // result.
    add((String)null, result);
  }

  // <editor-fold defaultstate="collapsed" desc="Constructors">
  public BResponseResults() {}

  public BResponseResults(AbstractNanoResponse response) {
    setResponseCode(BResponseCode.make(response.getResponseCode()));
    setLocalizedMessage(response.getLocalizedMessage());

    // Indices run from 0 to getResponseDataSize() - 1, so items keep the response's order and
    // getItem(i) matches entry i.
    for(int i = 0; i < response.getResponseDataSize(); i++) {
      ResponseCode responseCode = response.getResponseCode(i);
      String localizedMessage = response.getLocalizedMessage(i);
      String errorMessage = response.getErrorMessage(i);
      String exceptionMessage = response.getExceptionMessage(i);
      String stackTrace = response.getStackTrace(i);

      add(new BResponseResult(
        responseCode, localizedMessage, errorMessage, exceptionMessage, stackTrace));
    }
  }
  // </editor-fold>
}
