// Stand-in for the host framework's com.tridium.json.JSONArray (the host is not part of this repository).
package com.tridium.json;

/** A JSON array, kept by the org.json library; nested objects and arrays are this package's. */
public class JSONArray
  extends org.json.JSONArray
{
  public JSONArray()
  {
  }

  public JSONArray(String source)
  {
    this(new JSONTokener(source));
  }

  public JSONArray(JSONTokener tokener)
  {
    super(tokener);
  }

  @Override
  public Object get(int index)
  {
    try
    {
      return super.get(index);
    }
    catch (org.json.JSONException e)
    {
      throw JSONException.of(e);
    }
  }

  @Override
  public String getString(int index)
  {
    try
    {
      return super.getString(index);
    }
    catch (org.json.JSONException e)
    {
      throw JSONException.of(e);
    }
  }

  @Override
  public JSONObject getJSONObject(int index)
  {
    Object value = get(index);
    if (value instanceof JSONObject)
    {
      return (JSONObject)value;
    }
    throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
  }

  @Override
  public JSONObject optJSONObject(int index)
  {
    Object value = opt(index);
    return value instanceof JSONObject ? (JSONObject)value : null;
  }
}
