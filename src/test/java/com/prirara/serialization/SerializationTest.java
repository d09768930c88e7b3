/*
 * Tests two encodings by round trip. One is a binary form holding a marker, data values and nested
 * child forms: Serialize writes it and Deserialization.Deserialize reads it back. The other is the
 * JSON serializer: toJson output is reparsed from text and rebuilt by fromJson. The checks cover a
 * long string, boxed numbers, lists, inherited fields and the rejection of an unannotated class.
 */
package com.prirara.serialization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.prirara.nE2Link.jobs.ColumnInfo;
import com.prirara.nE2Link.utils.rpc.serialization.SerializableClass;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;
import com.prirara.nE2Link.utils.rpc.serialization.SerializerException;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.util.List;

import org.junit.jupiter.api.Test;

class SerializationTest
{
  @Test
  void formReadsBackWithItsMarkerDataAndElements()
    throws Exception
  {
    SerializableForm child = new SerializableForm(DataMarker.UserIdData, new Object[] {"admin"});
    // The data mixes String, Integer, Double and Boolean values, so each of these kinds is written
    // and read back.
    SerializableForm form = new SerializableForm(DataMarker.Response, new Object[] {"PollRequest", 7, 3.5, true},
      new SerializableCollection(new SerializableForm[] {child}));

    SerializableCollection read = Deserialization.Deserialize(form.Serialize());

    SerializableForm back = read.First();
    assertEquals(DataMarker.Response, back.marker);
    assertArrayEquals(new Object[] {"PollRequest", 7, 3.5, true}, back.data);
    assertEquals(DataMarker.UserIdData, back.elements.First().marker);
    assertArrayEquals(new Object[] {"admin"}, back.elements.First().data);
  }

  @Test
  void aStringOfMoreThan32767BytesReadsBack()
    throws Exception
  {
    // Each "x" is one byte in UTF-8, so the text is 40000 bytes, which is past the 32767 the test
    // name sets out to cross.
    String text = "x".repeat(40000);
    SerializableForm form = new SerializableForm(DataMarker.Response, new Object[] {text});

    assertEquals(text, Deserialization.Deserialize(form.Serialize()).First().data[0]);
  }

  // the module's JSON serializer, which carries the replies of remote calls between station and workbench

  public static class Base
  {
    private String name;
  }

  /**
   * includeSuperclass lets Base.name travel with Sample. Base itself has no annotation.
   */
  @SerializableClass(includeSuperclass = true)
  public static class Sample
    extends Base
  {
    private Long count;
    private Double ratio;
    private List<Integer> numbers;
  }

  @Test
  void anObjectReadsBackWithItsNumbersListsAndSuperclassFields()
    throws Exception
  {
    Sample sample = new Sample();
    ((Base)sample).name = "pump";
    sample.count = 3L;
    sample.ratio = 2.0;
    sample.numbers = List.of(1, 2);

    // Passing through toString and a fresh JSONObject checks that the result survives as text.
    Sample back = (Sample)Serializer.fromJson(new JSONObject(Serializer.toJson(sample).toString()));

    assertEquals("pump", ((Base)back).name);
    assertEquals(3L, back.count);
    assertEquals(2.0, back.ratio);
    assertEquals(List.of(1, 2), back.numbers);
    // A bare array comes back as a List, with 1 as an Integer and true as a Boolean.
    assertEquals(List.of(1, true), Serializer.fromJson(new JSONArray("[1,true]")));
    ColumnInfo column = new ColumnInfo("Value", "value", ColumnInfo.EDITABLE);
    assertEquals(column, Serializer.fromJson(new JSONObject(Serializer.toJson(column).toString())));
  }

  @Test
  void onlyAClassMarkedSerializableIsBuilt()
  {
    // A "class" key naming a type without @SerializableClass must fail rather than build an
    // instance.
    assertThrows(SerializerException.class, () -> Serializer.fromJson(new JSONObject("{\"class\":\"" + Base.class.getName() + "\"}")));
  }
}
