// Stand-in for the host framework's com.tridium.json.JSONException (the host is not part of this repository).
package com.tridium.json;

/** A JSON syntax or access error; the org.json library's errors are passed on as this type. */
public class JSONException
  extends org.json.JSONException
{
  public JSONException(String message)
  {
    super(message);
  }

  public JSONException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /** The library's error as this type. */
  static JSONException of(org.json.JSONException e)
  {
    return e instanceof JSONException ? (JSONException)e : new JSONException(e.getMessage(), e);
  }
}
