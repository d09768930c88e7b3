// Stand-in for the host framework's com.tridium.json.JSONTokener (the host is not part of this repository).
package com.tridium.json;

import java.io.Reader;
import java.math.BigDecimal;

/**
 * Reads JSON text with the org.json library; objects and arrays read through it are this
 * package's JSONObject and JSONArray, and a number with a fraction or exponent is a Double.
 */
public class JSONTokener
  extends org.json.JSONTokener
{
  public JSONTokener(Reader reader)
  {
    super(reader);
  }

  public JSONTokener(String source)
  {
    super(source);
  }

  @Override
  public Object nextValue()
  {
    try
    {
      char c = nextClean();
      back();
      if (c == '{')
      {
        return new JSONObject(this);
      }
      if (c == '[')
      {
        return new JSONArray(this);
      }
      Object value = super.nextValue();
      return value instanceof BigDecimal ? (Object)((BigDecimal)value).doubleValue() : value;
    }
    catch (org.json.JSONException e)
    {
      throw JSONException.of(e);
    }
  }

  @Override
  public JSONException syntaxError(String message)
  {
    return new JSONException(message + toString());
  }

  @Override
  public JSONException syntaxError(String message, Throwable causedBy)
  {
    return new JSONException(message + toString(), causedBy);
  }
}
