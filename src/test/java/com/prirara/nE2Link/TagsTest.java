/*
 * Checks the path of tags between mirror components and the stub controller: saveNanoTags and
 * deleteNanoTags send the edit view's tags, the fast poll brings the controller's tags back as
 * slots, and auto tagging adds tags that deleting the user's tags leaves alone. One test checks
 * that a tag value's change event reaches only that value's listeners. Helpers build the edit
 * view's tag component and read a tag slot by its escaped name.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.ifnetclient.model.Tag;
import com.prirara.ifnetclient.model.Value;
import com.prirara.nE2Link.tagging.nanoTags.BNanoTag;

import java.util.ArrayList;
import java.util.List;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BMarker;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Flags;

import org.junit.jupiter.api.Test;

class TagsTest
{
  @Test
  void savedAndDeletedTagsReachTheControllerAndThePollBringsThemBack()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      fixture.connect("nano");
      BNanoBaseComponent temperature = heating(fixture.ext).get("Temperature").as(BNanoBaseComponent.class);

      // Arguments pair a name with a text; null gives a marker tag.
      temperature.saveNanoTags(tags("hs:temp", null, "hs:dis", "Room"));
      assertTrue(DeviceFixture.waitFor(() -> tag(temperature, "hs:dis") != null));
      assertEquals(BString.make("Room"), tag(temperature, "hs:dis"));
      assertEquals(BMarker.MARKER, tag(temperature, "hs:temp"));
      assertTrue(fixture.device.getApplication().describeTree().contains("tag hs:temp tag hs:dis"));

      // the edited tags keep hs:temp only: hs:dis is removed in the controller
      temperature.deleteNanoTags(tags("hs:temp", null));
      // deleteNanoTags is given the tags to keep, so hs:dis, left out, goes; the wait lasts until
      // the poll removes its slot.
      assertTrue(DeviceFixture.waitFor(() -> tag(temperature, "hs:dis") == null));
      assertNotNull(tag(temperature, "hs:temp"));

      // a tag the controller gets from elsewhere comes with a poll
      fixture.device.getApplication().setTag("Temperature", "hs:sensor", null);
      // No call on the mirror is made here: only the poll can bring the tag over.
      assertTrue(DeviceFixture.waitFor(() -> tag(temperature, "hs:sensor") != null));
    }
  }

  @Test
  void autoTaggingTagsTheComponentAndItsNewCopiesAndItsTagsAreNeverDeleted()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      fixture.connect("nano");
      BComponent heating = heating(fixture.ext);
      BNanoBaseComponent temperature = heating.get("Temperature").as(BNanoBaseComponent.class);

      temperature.setNe2AutoTagging(true);
      assertTrue(DeviceFixture.waitFor(() -> tag(temperature, "hs:point") != null));
      // isAutoTag tells the controller's tags from the user's on the same component.
      assertTrue(BNanoTag.isAutoTag(temperature, temperature.getProperty(SlotPath.escape("hs:point"))));

      // a new copy of the component is auto tagged by the controller when it is created
      heating.add("Temperature2", temperature.newCopy(true), new BasicContext());
      // Both the copy and its tag are awaited, since the tag appears only after the controller has
      // created and tagged it.
      assertTrue(DeviceFixture.waitFor(() -> heating.get("Temperature2") != null
        && tag((BNanoBaseComponent)heating.get("Temperature2"), "hs:sensor") != null));
      BNanoBaseComponent copy = (BNanoBaseComponent)heating.get("Temperature2");
      assertTrue(BNanoTag.isAutoTag(copy, copy.getProperty(SlotPath.escape("hs:sensor"))));

      // deleting every tag the user gave leaves the auto tags
      temperature.saveNanoTags(tags("hs:dis", "Room"));
      assertTrue(DeviceFixture.waitFor(() -> tag(temperature, "hs:dis") != null));
      // An empty component keeps no user tags, so every user tag is deleted.
      temperature.deleteNanoTags(new BComponent());
      assertTrue(DeviceFixture.waitFor(() -> tag(temperature, "hs:dis") == null));
      // The auto tag survives a delete of all user tags.
      assertNotNull(tag(temperature, "hs:point"));

      // auto tagging off: the controller takes its tags away
      temperature.setNe2AutoTagging(false);
      assertTrue(DeviceFixture.waitFor(() -> tag(temperature, "hs:point") == null));
    }
  }

  @Test
  void aTagValuesChangeIsHeardOnlyByItsOwnListeners()
  {
    List<String> heard = new ArrayList<>();
    Value.CustomReadonlyText room = new Value.CustomReadonlyText(() -> "Room");
    Value.CustomReadonlyText hall = new Value.CustomReadonlyText(() -> "Hall");
    // The listener is registered on room's change event only.
    Tag.Create("hs:dis", room).getContent().getOnChanged().addListener("test", () -> heard.add("room"));

    hall.TriggerChangeEvent();
    // Triggering hall, a separate value, reaches no listener of room.
    assertTrue(heard.isEmpty());
    room.TriggerChangeEvent();
    assertEquals(List.of("room"), heard);
  }

  /** The edit view's component: a tag slot for each name and text (null for a marker). */
  private static BComponent tags(String... namesAndTexts)
  {
    BComponent tags = new BComponent();
    // Steps by two over name and text pairs; an odd count fails with
    // ArrayIndexOutOfBoundsException on the missing text.
    for (int i = 0; i < namesAndTexts.length; i += 2)
    {
      BValue value = namesAndTexts[i + 1] == null ? BMarker.MARKER : BString.make(namesAndTexts[i + 1]);
      // Names are escaped because a colon is not allowed in a slot name; the tags go in as
      // metadata slots.
      tags.add(SlotPath.escape(namesAndTexts[i]), value, Flags.METADATA);
    }
    return tags;
  }

  private static BValue tag(BNanoBaseComponent component, String name)
  {
    // Looked up with the same escaping as they were added; null when the component has no such
    // slot.
    return component.get(SlotPath.escape(name));
  }

  private static BComponent heating(BNe2DeviceExt ext)
  {
    return DeviceFixture.component(ext, "Applications", "Heating");
  }
}
