// Stand-in for the host framework's com.tridium.box.json.BsonDecoderPlugin (the host is not part of this repository).
package com.tridium.box.json;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

/** Reads a value written by BsonEncoderPlugin. */
public final class BsonDecoderPlugin
{
  private BsonDecoderPlugin() {}

  public static BValue unmarshal(String bson) throws Exception
  {
    return unmarshal(new JSONObject(bson));
  }

  public static BValue unmarshal(JSONObject bson) throws Exception
  {
    BObject instance = Sys.getType(bson.getString("t")).getInstance();
    if (instance instanceof BSimple)
    {
      return (BValue)((BSimple)instance).decodeFromString(bson.getString("v"));
    }
    BComplex complex = (BComplex)instance;
    JSONArray slots = bson.optJSONArray("s");
    for (int i = 0; slots != null && i < slots.length(); i++)
    {
      JSONObject slot = slots.getJSONObject(i);
      complex.set(slot.getString("nm"), unmarshal(slot));
    }
    return complex;
  }
}
