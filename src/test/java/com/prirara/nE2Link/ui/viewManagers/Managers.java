package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;

import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

/** Opens managers on the mirrored components of a connected controller stand-in and answers their dialogs. */
final class Managers
{
  /**
   * The manager a workbench shell opens on the component at the path under the extension, as a
   * user opens the view ("view:nE2Link:ApplicationManager").
   */
  @SuppressWarnings("unchecked")
  static <M extends BAbstractManager> M open(DeviceFixture fixture, String path, String view)
  {
    // The path is walked slot by slot, starting from the extension.
    BComponent component = fixture.ext;
    for (String name : path.split("/"))
    {
      component = component.get(name).asComponent();
    }
    BWbShell shell = new BWbShell();
    // The view spec is appended to the component's ord after "|". A view of another type fails
    // with a ClassCastException where the caller assigns it.
    shell.hyperlink(BOrd.make(component.getNavOrd() + "|view:" + view));
    return (M)shell.getActiveView();
  }

  /** The first column of the manager's table (the names), row by row. */
  static List<String> rows(BAbstractManager manager)
  {
    return Widgets.column(manager.getModel().getTable().getModel());
  }

  /** The first column of the manager's learn table, row by row. */
  static List<String> learned(BAbstractManager manager)
  {
    return Widgets.column(manager.getLearn().getTable().getModel());
  }

  static Command command(BAbstractManager manager, String label)
  {
    // Returns the first command whose label is an exact match.
    for (MgrController.IMgrCommand command : manager.getController().getCommands())
    {
      if (((Command)command).getLabel().equals(label))
      {
        return (Command)command;
      }
    }
    throw new IllegalArgumentException("No command " + label);
  }

  /** Answers the New dialog: the type at the index, the count; the offered types go to the list. */
  static BDialog.HeadlessAnswer newAnswer(int type, String count, List<String> offered)
  {
    return dialog ->
    {
      // Every drop-down and every text field in the dialog is set, so all text fields receive the
      // count.
      for (BWidget widget : Widgets.find(dialog, BWidget.class))
      {
        if (widget instanceof BListDropDown)
        {
          BListDropDown types = (BListDropDown)widget;
          // The offered types are collected before the selection changes.
          for (int i = 0; i < types.getList().getItemCount(); i++)
          {
            offered.add(String.valueOf(types.getList().getModel().getItem(i)));
          }
          // The index must be within the list.
          types.setSelectedIndex(type);
        }
        if (widget instanceof BTextField)
        {
          ((BTextField)widget).setText(count);
        }
      }
      dialog.pressButton("OK");
    };
  }

  /** Types the text into the editor that follows the label, then presses OK. */
  static BDialog.HeadlessAnswer okWith(String label, String text)
  {
    return dialog ->
    {
      List<BWidget> widgets = Widgets.find(dialog, BWidget.class);
      for (int i = 0; i < widgets.size(); i++)
      {
        if (widgets.get(i) instanceof BLabel && ((BLabel)widgets.get(i)).getText().equals(label))
        {
          // The editor is the sibling right after the label in the same parent. Only the first
          // text field inside it gets the text. With no matching label, OK is pressed with nothing
          // typed.
          BWidget editor = widgets.get(i).getParentWidget().getChildWidgets()[indexIn(widgets.get(i)) + 1];
          for (BWidget inner : Widgets.find(editor, BWidget.class))
          {
            if (inner instanceof BTextField)
            {
              ((BTextField)inner).setText(text);
              break;
            }
          }
        }
      }
      dialog.pressButton("OK");
    };
  }

  private static int indexIn(BWidget widget)
  {
    BWidget[] siblings = widget.getParentWidget().getChildWidgets();
    for (int i = 0; i < siblings.length; i++)
    {
      // Compared by identity, not equality.
      if (siblings[i] == widget)
      {
        return i;
      }
    }
    // -1 when the widget is not a child; the caller's + 1 then picks the first sibling.
    return -1;
  }

  /** The application's objects as the controller holds them, one a line. */
  static String controllerTree(DeviceFixture fixture)
  {
    return fixture.device.getApplication().describeTree();
  }

  private Managers()
  {
  }
}
