/*
 * Checks that the link's tag dictionaries are imported from their standard dictionaries. The first
 * test connects a controller and waits for the hs and web smart dictionaries to appear with their
 * definitions and flags. It then reads a tag's type for a mirrored component from the dictionary.
 * The second test adds three dictionaries to the station's tag dictionary service. An older one
 * and an empty one receive the standard definitions, and the older one also takes the standard
 * version. One already at the standard version keeps only its own "custom" definition.
 */
package com.prirara.nE2Link.tagging.dict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.StationFixture;
import com.prirara.nE2Link.tagging.util.Ne2TagHelper;

import javax.baja.naming.BOrd;
import javax.baja.sys.BMarker;
import javax.baja.sys.Sys;
import javax.baja.tag.Id;
import javax.baja.tagdictionary.BTagDictionaryService;

import org.junit.jupiter.api.Test;

class TagDictionaryTest
{
  @Test
  void aControllerWithTheHaystackAndWebLibrariesGetsTheirDictionariesImportedAtStart()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BTagDictionaryService service = service();
      // The dictionaries appear after connect returns, so both namespaces are polled together.
      assertTrue(DeviceFixture.waitFor(() -> service.getSmartTagDictionary("hs").isPresent()
        && service.getSmartTagDictionary("web").isPresent()));

      BNe2TagDictionary haystack = (BNe2TagDictionary)service.getSmartTagDictionary("hs").get();
      assertEquals("Haystack", haystack.getNanoName());
      assertEquals("1.0.0", haystack.getDictionaryVersion());
      BNe2SimpleTagInfo point = (BNe2SimpleTagInfo)haystack.getTagDefinitions().getTag(Id.newId("hs", "point")).get();
      assertTrue(point.getIsAutoTag());
      BNe2SimpleTagInfo order = (BNe2SimpleTagInfo)service.getSmartTagDictionary("web").get().getTagDefinitions().getTag(Id.newId("web", "order")).get();
      assertTrue(order.getIsReadOnly());

      // the dictionary gives a component's tags their type
      BNanoBaseComponent temperature = DeviceFixture.component(fixture.ext, "Applications", "Heating", "Temperature");
      assertEquals("Double", Ne2TagHelper.getNanoTagTypeFromDictionary(temperature, Id.newId("hs", "minVal")));
    }
  }

  @Test
  void startImportsAnEmptyDictionaryAndOneOlderThanTheStandardOneOnly()
    throws Exception
  {
    StationFixture.start();
    try
    {
      // The first test reads 1.0.0 as the imported Haystack version. So current equals the
      // standard version here, and older lies below it.
      BNe2TagDictionary current = dictionary(BNe2TagDictionary.NE2_HAYSTACK_DICT_ORD, "1.0.0");
      BNe2TagDictionary older = dictionary(BNe2TagDictionary.NE2_HAYSTACK_DICT_ORD, "0.9.0");
      BNe2TagDictionary empty = new BNe2TagDictionary();
      // With no version and no definitions, the empty dictionary also takes its namespace from the
      // standard one, which the later assertion reads as web.
      empty.setStandardDictionaryOrd(BNe2TagDictionary.WEBSERVER_DICT_ORD);
      service().add("current", current);
      service().add("older", older);
      service().add("empty", empty);

      // Only older and empty are waited for. current is checked only after that wait.
      assertTrue(DeviceFixture.waitFor(() -> has(older, "point") && has(empty, "order")));
      assertEquals("1.0.0", older.getDictionaryVersion());
      assertTrue(has(older, "custom"));
      assertEquals("web", empty.getNamespace());
      // the standard dictionary is no newer than this one: it keeps its own definitions only
      assertFalse(has(current, "point"));
      assertTrue(has(current, "custom"));
    }
    finally
    {
      Sys.stopStation();
    }
  }

  /** A dictionary of the given version with a tag definition of its own, "custom". */
  private static BNe2TagDictionary dictionary(BOrd standard, String version)
  {
    BNe2TagDictionary dictionary = new BNe2TagDictionary();
    dictionary.setStandardDictionaryOrd(standard);
    dictionary.setDictionaryVersion(version);
    // Each dictionary starts with one definition of its own, so has(..., "custom") shows that its
    // definitions were kept beside any imported ones.
    dictionary.getTagDefinitions().add("custom", new BNe2SimpleTagInfo(BMarker.MARKER, "Marker", false, false, "", BOrd.NULL));
    return dictionary;
  }

  private static boolean has(BNe2TagDictionary dictionary, String tagName)
  {
    // A definition counts as present when a slot of that name exists under the tag definitions.
    return dictionary.getTagDefinitions().get(tagName) != null;
  }

  private static BTagDictionaryService service()
  {
    return (BTagDictionaryService)Sys.getService(BTagDictionaryService.TYPE);
  }
}
