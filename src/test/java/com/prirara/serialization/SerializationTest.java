package com.prirara.serialization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SerializationTest
{
  @Test
  void formReadsBackWithItsMarkerDataAndElements()
    throws Exception
  {
    SerializableForm child = new SerializableForm(DataMarker.UserIdData, new Object[] {"admin"});
    SerializableForm form = new SerializableForm(DataMarker.Response, new Object[] {"PollRequest", 7, 3.5, true},
      new SerializableCollection(new SerializableForm[] {child}));

    // A single serialized form reads back as the first element of the collection.
    SerializableCollection read = Deserialization.Deserialize(form.Serialize());

    SerializableForm back = read.First();
    assertEquals(DataMarker.Response, back.marker);
    // Each element keeps its type: Integer 7, Double 3.5, Boolean true.
    assertArrayEquals(new Object[] {"PollRequest", 7, 3.5, true}, back.data);
    assertEquals(DataMarker.UserIdData, back.elements.First().marker);
    assertArrayEquals(new Object[] {"admin"}, back.elements.First().data);
  }

  @Test
  void aStringOfMoreThan32767BytesReadsBack()
    throws Exception
  {
    // Each 'x' is one byte in common encodings, so the text is 40000 bytes, above 32767, the
    // largest value a signed 16-bit length holds.
    String text = "x".repeat(40000);
    SerializableForm form = new SerializableForm(DataMarker.Response, new Object[] {text});

    assertEquals(text, Deserialization.Deserialize(form.Serialize()).First().data[0]);
  }
}
