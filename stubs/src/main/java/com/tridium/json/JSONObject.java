// Stand-in for the host framework's com.tridium.json.JSONObject (the host is not part of this repository).
package com.tridium.json;

import java.util.Map;

/** A JSON object, kept by the org.json library; nested objects and arrays are this package's. */
public class JSONObject
  extends org.json.JSONObject
{
  public JSONObject()
  {
  }

  public JSONObject(String source)
  {
    this(new JSONTokener(source));
  }

  public JSONObject(JSONTokener tokener)
  {
    super(tokener);
  }

  public JSONObject(Map<?, ?> map)
  {
    super(map);
  }

  @Override
  public Object get(String key)
  {
    try
    {
      return super.get(key);
    }
    catch (org.json.JSONException e)
    {
      throw JSONException.of(e);
    }
  }

  @Override
  public int getInt(String key)
  {
    try
    {
      return super.getInt(key);
    }
    catch (org.json.JSONException e)
    {
      throw JSONException.of(e);
    }
  }

  @Override
  public String getString(String key)
  {
    try
    {
      return super.getString(key);
    }
    catch (org.json.JSONException e)
    {
      throw JSONException.of(e);
    }
  }

  @Override
  public JSONArray optJSONArray(String key)
  {
    Object value = opt(key);
    return value instanceof JSONArray ? (JSONArray)value : null;
  }

  @Override
  public JSONObject optJSONObject(String key)
  {
    Object value = opt(key);
    return value instanceof JSONObject ? (JSONObject)value : null;
  }

  /** The keys, or null when there are none. */
  @Override
  public JSONArray names()
  {
    if (isEmpty())
    {
      return null;
    }
    JSONArray names = new JSONArray();
    for (String key : keySet())
    {
      names.put(key);
    }
    return names;
  }
}
