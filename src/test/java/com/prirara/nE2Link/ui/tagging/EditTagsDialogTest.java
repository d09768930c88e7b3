package com.prirara.nE2Link.ui.tagging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.ui.commands.EditTagsCommand;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.tag.TagInfo;
import javax.baja.tagdictionary.BTagDictionary;
import javax.baja.tagdictionary.BTagDictionaryService;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.treetable.BTreeTable;
import javax.baja.workbench.BWbShell;

import org.junit.jupiter.api.Test;

class EditTagsDialogTest
{
  @Test
  void tagsAddedAndRemovedInTheDialogReachTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      // a dictionary of the station's own, which the nE2Link pane leaves out
      BTagDictionary stationDictionary = new BTagDictionary();
      // This namespace must not appear in the pane's dictionary column; see the assertion on "n"
      // below.
      stationDictionary.setNamespace("n");
      ((BComponent)Sys.getService(BTagDictionaryService.TYPE)).add("station", stationDictionary);
      // The component is subscribed first so that its tags are loaded before the dialog opens.
      BNanoComponent flow = subscribed(fixture, "FlowTemperature");

      // Collects the dictionary column first, then, as its last element, the direct tag names
      // after the add and remove steps.
      List<String> shown = new ArrayList<>();
      BDialog.addHeadlessAnswer(dialog ->
      {
        BEditNanoTagDialog tags = (BEditNanoTagDialog)dialog;
        BTreeTable dictionary = tags.tagDictionaryPane.getTable();
        shown.addAll(Widgets.column(dictionary.getModel()));
        // hs:temp and hs:dis are added; web:expose, selected with them, is a direct tag already
        select(dictionary, "hs:temp", "hs:dis", "web:expose");
        press(tags, "Add Tag");
        // web:step is removed
        BDialog.addHeadlessAnswer(remove ->
        {
          for (BCheckBox box : Widgets.find(remove, BCheckBox.class))
            if (labelAfter(remove, box).equals("web:step")) box.setSelected(true);
          remove.pressButton("OK");
        });
        press(tags, "Remove Tag");
        shown.add(String.join(",", names(tags.getDirectTags())));
        // Matched by its command's label. Saving is what sends the tags to the controller.
        press(tags, "bogFile.save.label");
      });
      BWbShell shell = new BWbShell();
      new EditTagsCommand(shell, flow).invoke();

      assertEquals("web", shown.get(0));
      assertFalse(shown.contains("n"));
      // Slot names are escaped, so ':' shows as "$3a". web:step is gone, web:expose appears once,
      // and the two added tags come last.
      assertEquals("web$3aexpose,web$3aorder,hs$3awritable,web$3awidgetType,hs$3aminVal,hs$3amaxVal,web$3adecimalPoint,hs$3atemp,hs$3adis",
        shown.get(shown.size() - 1));
      // The controller keeps the same tags in the same order, unescaped.
      assertTrue(DeviceFixture.waitFor(() -> tagsOf(fixture, "FlowTemperature")
        .equals("web:expose web:order hs:writable web:widgetType hs:minVal hs:maxVal web:decimalPoint hs:temp hs:dis")));
    }
  }

  /**
   * A data point of Heating with its tags: the workbench's proxy of a component asks for its
   * controller subscription when shown, which brings the tags; here the test asks, until they come.
   */
  static BNanoComponent subscribed(DeviceFixture fixture, String name)
    throws InterruptedException
  {
    BNanoComponent component = (BNanoComponent)DeviceFixture.component(fixture.ext, "Applications", "Heating", name);
    assertTrue(DeviceFixture.waitFor(() ->
    {
      // The request is repeated on every poll until the tags arrive.
      component.requestNanoSubscription();
      // web:order serves as the marker tag; it is escaped to match the slot name.
      return component.get(SlotPath.escape("web:order")) != null;
    }));
    return component;
  }

  /** The tags the controller holds for the object, as its line of the controller's tree lists them. */
  static String tagsOf(DeviceFixture fixture, String name)
  {
    for (String line : fixture.device.getApplication().describeTree().split("\n"))
    {
      // The " (" after the name keeps a longer name that starts with this one from matching.
      if (line.trim().startsWith(name + " ("))
      {
        List<String> tags = new ArrayList<>();
        String[] words = line.split(" ");
        // The loop stops one word early so that words[i + 1] exists. Each word that follows "tag"
        // is a tag.
        for (int i = 0; i < words.length - 1; i++)
          if (words[i].equals("tag")) tags.add(words[i + 1]);
        return String.join(" ", tags);
      }
    }
    // Null when the object is not in the tree.
    return null;
  }

  /** Selects the rows of the tags with the ids, as the user's clicks do. */
  private static void select(BTreeTable table, String... ids)
  {
    for (int row = 0; row < table.getModel().getRowCount(); row++)
    {
      Object subject = table.getModel().getSubject(row);
      // Rows whose subject is not a TagInfo are skipped. The dialog step relies on every matched
      // row staying selected.
      if (subject instanceof TagInfo && List.of(ids).contains(((TagInfo)subject).getTagId().getQName()))
        table.getSelection().select(row, false);
    }
  }

  private static List<String> names(BComponent component)
  {
    List<String> names = new ArrayList<>();
    for (javax.baja.sys.Property property : component.getPropertiesArray())
      names.add(property.getName());
    return names;
  }

  static void press(BWidget widget, String text)
  {
    for (BAbstractButton button : Widgets.find(widget, BAbstractButton.class))
    {
      // Matches either the shown text or the command's label. The null check guards getLabel,
      // since && binds tighter than ||.
      if (button.getText().equals(text) || button.getCommand() != null && button.getCommand().getLabel().equals(text))
      {
        button.press();
        return;
      }
    }
    throw new AssertionError("no button " + text);
  }

  /** The text of the label right after the widget in its grid. */
  private static String labelAfter(BWidget root, BWidget widget)
  {
    List<BWidget> all = Widgets.find(root, BWidget.class);
    // The next widget in the order Widgets.find gives. If the widget is the last one, this throws
    // IndexOutOfBoundsException.
    BWidget next = all.get(all.indexOf(widget) + 1);
    // A neighbour that is not a label yields "", which matches no tag.
    return next instanceof BLabel ? ((BLabel)next).getText() : "";
  }
}
