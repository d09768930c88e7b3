// Stand-in for the host framework's com.tridium.box.json.BsonEncoderPlugin (the host is not part of this repository).
package com.tridium.box.json;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

/**
 * Writes a value as BSON text: a JSON object with "nm" (the slot name, "" at the top), "t" (the
 * type name) and, for a simple, "v" (its encoded text) or, for a complex, "s" (its properties,
 * each written the same way). BsonDecoderPlugin reads it back.
 */
public final class BsonEncoderPlugin
{
  private BsonEncoderPlugin() {}

  public static String marshal(BValue value) throws Exception
  {
    return encode("", value).toString();
  }

  static JSONObject encode(String name, BValue value) throws Exception
  {
    JSONObject json = new JSONObject();
    json.put("nm", name);
    json.put("t", value.getType().toString());
    if (value instanceof BSimple)
    {
      json.put("v", ((BSimple)value).encodeToString());
    }
    else if (value instanceof BComplex)
    {
      BComplex complex = (BComplex)value;
      JSONArray slots = new JSONArray();
      for (Property property : complex.getPropertiesArray())
      {
        slots.put(encode(property.getName(), complex.get(property)));
      }
      json.put("s", slots);
    }
    return json;
  }
}
