// Stand-in for the host's workbench (the host is not part of this repository): the station shell's
// view commands, run on a workbench shell that draws nothing.
package com.prirara.stubs.station;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.agent.AgentList;
import javax.baja.file.BIFile;
import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BPicture;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.BNotification;
import javax.baja.web.js.BIJavaScript;
import javax.baja.wiresheet.BWireSheet;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.nav.menu.NavMenuUtil;
import javax.baja.workbench.nav.tree.BNavTree;
import javax.baja.workbench.util.BNotificationHandler;
import javax.baja.workbench.view.BWbView;

import com.tridium.schedule.ui.BDaySlider;
import com.tridium.wiresheet.BWsCanvas;
import com.tridium.wiresheet.Glyph;
import com.tridium.wiresheet.StdComponentGlyph;
import com.tridium.workbench.propsheet.BPropertyEntry;
import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.sidebars.BNavSideBar;

/**
 * The workbench's part of the station shell: views found through the agents registered on a
 * component's type, opened in a workbench shell by hyperlinking to them, printed as text; their
 * commands, fields and tables worked by typed commands; dialogs answered from a queue; context
 * menus; notifications handed to their handlers. It starts with the station's property sheet
 * open. Words may be double-quoted to hold spaces.
 * (The station shell's views command lists a component's views, numbered as view takes them.)
 * <pre>
 *   view &lt;path&gt; &lt;view&gt;                opens a view (type name, name or number) and prints it
 *   show                              prints the open view again
 *   command &lt;label&gt;                   presses the open view's button with the label (else the last popup's item)
 *   field &lt;label-or-number&gt; &lt;text&gt;    sets a field (text, true/false, a drop-down's item)
 *   select [table] &lt;rows|all|none&gt;     selects rows ("0,2") of a table of the open view
 *   click [table] &lt;row&gt; [column]       clicks a cell (column 0 unless given; the table with all three)
 *   doubleclick [table] &lt;row&gt;          double-clicks a row
 *   popup &lt;number&gt; [row-or-y]          right-clicks a numbered widget, prints the popup menu
 *   edit &lt;path&gt; &lt;property&gt;            opens the field editor for the property's value
 *   save                              saves the open view or field editor
 *   answer &lt;button|Wait&gt; [field=value ...] [rows=&lt;rows&gt;] [step ...]
 *                                     queues the answer for the next dialog that opens; further
 *                                     steps: a button, field=value, rows=, pause=ms, Wait
 *   raise &lt;module:Type&gt; [name=value ...] raises a notification of the type
 *   menu [path]                       prints the component's context menu (without: the workbench's menus)
 *   menuitem &lt;path&gt; &lt;label&gt;           invokes an item of the context menu (label or name)
 *   glyphs &lt;names|all|none&gt;           selects the glyphs ("A,B") of the open wire sheet
 *   editmenu &lt;cut|copy|paste|duplicate|delete&gt;
 *                                     runs the Edit menu's command on the open wire sheet's selection
 * </pre>
 */
public class WorkbenchShell
{
  public WorkbenchShell(StationShell station, PrintStream out)
  {
    this.station = station;
    this.out = out;
    workbench = new BNiagaraWbShell(Sys.getStation());
    navTree = ((BNavSideBar)workbench.pane.getSideBar().get("nav")).getTree();
    // a dialog nobody answered is shown, then closed as by the window's close box
    BDialog.setDefaultHeadlessAnswer(dialog ->
    {
      printDialog(dialog);
      out.println("dialog \"" + dialog.getTitle() + "\": closed");
    });
    // the workbench shell logs what it cannot open: the shell prints it
    Logger.getLogger("workbench.shell").addHandler(new Handler()
    {
      @Override
      public void publish(LogRecord record)
      {
        if (record.getLevel().intValue() >= Level.WARNING.intValue())
        {
          out.println("error: " + record.getMessage() + (record.getThrown() == null ? "" : ": " + rootCause(record.getThrown())));
        }
      }

      @Override
      public void flush()
      {
      }

      @Override
      public void close()
      {
      }
    });
    // as the host's workbench, the shell shows a view from the start: the station's property sheet
    workbench.hyperlink(BOrd.make(Sys.getStation().getNavOrd(), "view:workbench:PropertySheet"));
    editor = shownView = workbench.getActiveView();
    shownOrd = workbench.getActiveOrd();
  }

  /** Runs one of the view commands; false when the line is none of them. */
  public boolean execute(String line)
    throws Exception
  {
    List<String> words = split(line);
    switch (words.get(0))
    {
      case "view":
        BComponent target = component(words.get(1));
        workbench.hyperlink(BOrd.make(target.getNavOrd(), "view:" + viewType(target, words.get(2))));
        return true;
      case "show":
        printEditor();
        return true;
      case "command":
        pressCommand(join(words, 1));
        return true;
      case "field":
        setField(item(items(openEditor()), words.get(1)), join(words, 2));
        return true;
      case "select":
        select((BTable)item(items(openEditor()), words.size() > 2 ? words.get(1) : "table"), words.get(words.size() - 1));
        return true;
      case "doubleclick":
        ((BTable)item(items(openEditor()), words.size() > 2 ? words.get(1) : "table"))
          .clickCell(Integer.parseInt(words.get(words.size() - 1)), 0, 2);
        return true;
      case "click":
        // click <row> [column] on the first table, or click <table> <row> <column>
        BTable clicked = (BTable)item(items(openEditor()), words.size() > 3 ? words.get(1) : "table");
        clicked.clickCell(Integer.parseInt(words.get(words.size() > 3 ? 2 : 1)), words.size() > 2 ? Integer.parseInt(words.get(words.size() - 1)) : 0, 1);
        return true;
      case "popup":
        popup(item(items(openEditor()), words.get(1)), words.size() > 2 ? Integer.parseInt(words.get(2)) : 0);
        return true;
      case "glyphs":
        selectGlyphs(words.get(1));
        return true;
      case "editmenu":
        editMenu(words.get(1));
        return true;
      case "edit":
        edit(component(words.get(1)), words.get(2));
        return true;
      case "save":
        save();
        return true;
      case "answer":
        queueAnswer(words.subList(1, words.size()));
        return true;
      case "raise":
        raise((BNotification)Sys.getType(words.get(1)).getInstance(), words.subList(2, words.size()));
        return true;
      case "menu":
        if (words.size() == 1)
        {
          // the workbench's own menus
          printMenuBar();
          return true;
        }
        BMenu menu = makeMenu(component(words.get(1)));
        if (menu == null)
        {
          out.println("  (no menu)");
        }
        else
        {
          printMenu(menu, "  ");
        }
        return true;
      case "menuitem":
        invokeMenuItem(makeMenu(component(words.get(1))), join(words, 2));
        return true;
      default:
        return false;
    }
  }

  /**
   * Called after each command: when the workbench went to another view (a view hyperlinked, a
   * switchable view followed the connection status), that view is the open one and is printed;
   * when it went to an ord without a view, the ord is printed.
   */
  public void showSwitchedView()
  {
    BWbView active = workbench.getActiveView();
    if (active != null && active != shownView)
    {
      shownView = active;
      editor = active;
      printEditor();
    }
    else if (workbench.getActiveOrd() != null && workbench.getActiveOrd() != shownOrd)
    {
      // hyperlinked to what it shows no view for (a help document)
      out.println("hyperlink: " + workbench.getActiveOrd());
    }
    shownOrd = workbench.getActiveOrd();
  }

  /**
   * Hands a raised notification to the notification handler registered on its type; one at a
   * time, as the workbench's UI thread handles them.
   */
  public synchronized void handle(BNotification notification)
  {
    AgentList agents = notification.getAgents(null);
    for (int i = 0; i < agents.size(); i++)
    {
      Type type = Sys.getType(agents.get(i).getAgentId());
      if (type.is(BNotificationHandler.TYPE))
      {
        BWbView active = workbench.getActiveView();
        BWidget content = active == null ? null : active.getContent();
        try
        {
          ((BNotificationHandler)type.getInstance()).handle(workbench, notification, null);
          if (active != null && active == workbench.getActiveView() && active.getContent() != content)
          {
            out.println("refreshed " + active.getType());
          }
        }
        catch (RuntimeException e)
        {
          out.println("error: " + type + ": " + rootCause(e));
        }
        return;
      }
    }
  }

  /**
   * Raises a new notification of a type, as the station does: a property of its type is set from
   * the text, any other name=value is added as a string (title, message).
   */
  private void raise(BNotification notification, List<String> settings)
    throws Exception
  {
    for (String setting : settings)
    {
      int equals = setting.indexOf('=');
      String name = setting.substring(0, equals);
      if (notification.getProperty(name) != null)
      {
        station.set(notification, name, setting.substring(equals + 1));
      }
      else
      {
        notification.add(name, BString.make(setting.substring(equals + 1)));
      }
    }
    notification.raise((Context)null);
  }

////////////////////////////////////////////////////////////////
// Views
////////////////////////////////////////////////////////////////

  /**
   * The view types among the component's agents (workbench and JavaScript views), in the order
   * the component gives them.
   */
  public static List<Type> views(BComponent component)
  {
    List<Type> views = new ArrayList<>();
    AgentList agents = component.getAgents(null);
    for (int i = 0; i < agents.size(); i++)
    {
      Type type = Sys.getType(agents.get(i).getAgentId());
      if (type.is(BWbView.TYPE) || BIJavaScript.class.isAssignableFrom(type.getTypeClass()))
      {
        views.add(type);
      }
    }
    return views;
  }

  /** A view given by its number in the component's views, its type name or its name in them. */
  private static String viewType(BComponent component, String view)
  {
    List<Type> views = views(component);
    if (view.matches("\\d+"))
    {
      return views.get(Integer.parseInt(view) - 1).toString();
    }
    for (Type type : views)
    {
      if (type.toString().endsWith(":" + view))
      {
        return type.toString();
      }
    }
    return view;
  }

  private void edit(BComponent component, String propertyName)
  {
    Property property = component.getProperty(propertyName);
    if (property == null)
    {
      throw new IllegalArgumentException("no property " + propertyName);
    }
    // as a property sheet makes it: with the property's facets
    Context cx = new BasicContext(Context.NULL, component.getSlotFacets(property));
    BWbFieldEditor fieldEditor = BWbFieldEditor.makeFor(component.get(property), cx);
    if (workbench.get("fieldEditor") != null)
    {
      workbench.remove("fieldEditor");
    }
    workbench.add("fieldEditor", fieldEditor);
    fieldEditor.loadValue(component.get(property), cx);
    editor = fieldEditor;
    editedComponent = component;
    editedProperty = property;
    printEditor();
  }

  private void save()
    throws Exception
  {
    BWbEditor open = openEditor();
    Object saved = open.saveValue();
    if (open instanceof BWbFieldEditor && open == workbench.get("fieldEditor"))
    {
      // the workbench's change reaches the station with the user's context
      editedComponent.set(editedProperty, (BValue)saved, new BasicContext());
      out.println("  " + editedProperty.getName() + " = " + editedComponent.get(editedProperty));
    }
    else
    {
      out.println("  saved");
    }
  }

  private BWbEditor openEditor()
  {
    if (editor == null)
    {
      throw new IllegalStateException("no view is open");
    }
    return editor;
  }

  private void printEditor()
  {
    BWbEditor open = openEditor();
    Object value = open.getCurrentValue();
    String on = value instanceof BComponent && ((BComponent)value).isMounted() ? ((BComponent)value).getSlotPath().toString()
      : open == workbench.get("fieldEditor") ? editedComponent.getSlotPath() + " " + editedProperty.getName() : String.valueOf(value);
    out.println((open instanceof BWbView ? "view " : "editor ") + open.getType() + " on " + on);
    walk(open, new ArrayList<>(), "  ", true);
  }

  /**
   * Picks the item with the label of the popup menu opened since the last command, else presses
   * the open view's button with the label.
   */
  private void pressCommand(String label)
  {
    BMenu popup = popupMenu;
    popupMenu = null;
    if (popup != null && findMenuItem(popup, label) != null)
    {
      invokeMenuItem(popup, label);
      return;
    }
    BAbstractButton button = findButton(openEditor(), label);
    if (button == null)
    {
      throw new IllegalArgumentException("no command " + label);
    }
    if (!button.isEnabled())
    {
      out.println("  disabled");
      return;
    }
    button.press();
  }

  private static BAbstractButton findButton(BWidget widget, String label)
  {
    for (BWidget kid : widget.getChildWidgets())
    {
      if (kid instanceof BAbstractButton && kid.isVisible() && label.equalsIgnoreCase(label((BAbstractButton)kid)))
      {
        return (BAbstractButton)kid;
      }
      BAbstractButton found = findButton(kid, label);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

////////////////////////////////////////////////////////////////
// Widgets as text
////////////////////////////////////////////////////////////////

  /**
   * Prints the widgets under a widget (when print is true) and collects its numbered items:
   * fields, check boxes, choices and tables, each with the label shown just before it.
   */
  private void walk(BWidget widget, List<Item> items, String indent, boolean print)
  {
    for (BWidget kid : widget.getChildWidgets())
    {
      if (!kid.isVisible())
      {
        continue;
      }
      String line = null;
      if (kid instanceof BLabel)
      {
        BLabel label = (BLabel)kid;
        if (!label.getText().isEmpty())
        {
          pendingLabel = label.getText();
        }
        if (!label.getText().isEmpty() || !imageText(label.getImage()).isEmpty())
        {
          // a text of several lines goes on indented lines of its own
          line = "label: " + label.getText().trim().replace("\n", "\n" + indent + "  ") + imageText(label.getImage());
        }
      }
      else if (kid instanceof BPicture)
      {
        line = "picture:" + imageText(((BPicture)kid).getImage());
      }
      else if (kid instanceof BTitlePane)
      {
        line = "title: " + ((BTitlePane)kid).getTitle();
      }
      else if (kid instanceof BCheckBox)
      {
        line = number(items, kid, label((BCheckBox)kid).isEmpty() ? null : label((BCheckBox)kid)) + "check" + lastLabel(items) + ((BCheckBox)kid).isSelected();
      }
      else if (kid instanceof BAbstractButton)
      {
        line = "command " + label((BAbstractButton)kid) + (kid.isEnabled() ? " (enabled)" : " (disabled)");
      }
      else if (kid instanceof BTextDropDown || kid instanceof BListDropDown || kid instanceof BList)
      {
        line = number(items, kid, null) + "choice" + lastLabel(items) + choiceText(kid);
      }
      else if (kid instanceof BTextEditor)
      {
        BTextEditor field = (BTextEditor)kid;
        line = number(items, kid, null) + "field" + lastLabel(items) + field.getText()
          + (field.isEditable() && field.isEnabled() ? "" : " (read-only)");
      }
      else if (kid instanceof BTable)
      {
        line = number(items, kid, null) + "table: " + tableText((BTable)kid, indent + "      ");
      }
      else if (kid instanceof BWsCanvas)
      {
        line = "glyphs: " + glyphsText((BWsCanvas)kid);
      }
      else if (kid instanceof BDaySlider)
      {
        line = number(items, kid, null) + "slider " + items.get(items.size() - 1).label + ": " + drawnText(kid);
      }
      if (print && line != null)
      {
        out.println(indent + line);
      }
      if (kid instanceof BPropertyEntry)
      {
        // a property sheet's entry: its widgets are known by the property's name
        String outerEntry = entryName;
        entryName = (outerEntry == null ? "" : outerEntry + "/") + ((BPropertyEntry)kid).getProperty().getName();
        walk(kid, items, indent, print);
        entryName = outerEntry;
      }
      else if (!(kid instanceof BTextDropDown || kid instanceof BListDropDown || kid instanceof BTable || kid instanceof BAbstractButton))
      {
        walk(kid, items, indent, print);
      }
    }
  }

  /** The names of the components on a wire sheet canvas, the selected ones marked "*". */
  private static String glyphsText(BWsCanvas canvas)
  {
    List<String> names = new ArrayList<>();
    for (Glyph glyph : canvas.getRootGlyph().componentLayer.getChildGlyphs())
    {
      if (glyph instanceof StdComponentGlyph)
      {
        names.add((glyph.isSelected() ? "*" : "") + ((StdComponentGlyph)glyph).component.getName());
      }
    }
    return String.join(" | ", names);
  }

  /** Selects the glyphs of the open wire sheet whose components have the names ("A,B", "all" or "none"). */
  private void selectGlyphs(String names)
  {
    if (!(openEditor() instanceof BWireSheet))
    {
      throw new IllegalStateException("the open view is no wire sheet");
    }
    List<String> selected = List.of(names.split(","));
    for (Glyph glyph : ((BWireSheet)openEditor()).getWireSheetPane().getCanvas().getRootGlyph().componentLayer.getChildGlyphs())
    {
      glyph.setSelected(glyph instanceof StdComponentGlyph && (names.equals("all") || selected.contains(((StdComponentGlyph)glyph).component.getName())));
    }
    printEditor();
  }

  /**
   * Runs a command of the workbench's Edit menu (cut, copy, paste, duplicate, delete) on the open
   * wire sheet, as the menu does: through its invokeCommand, an error shown as a dialog.
   */
  private void editMenu(String name)
  {
    if (!(openEditor() instanceof BWireSheet))
    {
      throw new IllegalStateException("the open view is no wire sheet");
    }
    BWireSheet sheet = (BWireSheet)openEditor();
    int id = List.of("cut", "copy", "paste", "duplicate", "delete").indexOf(name.toLowerCase());
    if (id < 0)
    {
      throw new IllegalArgumentException("no edit command " + name);
    }
    new Command(sheet, name)
    {
      @Override
      public CommandArtifact doInvoke()
        throws Exception
      {
        return sheet.invokeCommand(id);
      }
    }.invoke();
  }

  /**
   * What a widget draws when it paints, laid out to 100 x 480 as popup lays it out: its texts in
   * the order drawn, joined by " | ".
   */
  private static String drawnText(BWidget widget)
  {
    widget.setBounds(0, 0, 100, 480);
    widget.relayout();
    List<String> texts = new ArrayList<>();
    widget.paint(new Graphics()
    {
      @Override public void setBrush(BBrush brush) {}
      @Override public void setFont(BFont font) {}
      @Override public void fillRect(double x, double y, double width, double height) {}
      @Override public void strokeLine(double x1, double y1, double x2, double y2) {}
      @Override public void drawString(String text, double x, double y) { texts.add(text); }
      @Override public void drawImage(BImage image, double x, double y) {}
      @Override public void clip(double x, double y, double width, double height) {}
      @Override public void push() {}
      @Override public void pop() {}
    });
    return String.join(" | ", texts);
  }

  /**
   * Adds a numbered item; its label is the given one, the label shown just before, or its name in
   * a grid; in a property sheet the property's name, followed by the given label.
   */
  private String number(List<Item> items, BWidget widget, String label)
  {
    if (entryName != null)
    {
      label = label == null ? entryName : entryName + " " + label;
    }
    if (label == null)
    {
      label = pendingLabel;
    }
    for (BWidget w = widget; label == null && w != null && w.getParent() != null; w = w.getParentWidget())
    {
      String name = w.getName();
      if (w.getParent() instanceof BGridPane && !name.startsWith(w.getType().getTypeName()))
      {
        label = SlotPath.unescape(name);
      }
    }
    pendingLabel = null;
    items.add(new Item(widget, label == null ? "" : label));
    return "[" + items.size() + "] ";
  }

  /** " [image ord (found|missing)]" for an image that names a file, else empty. */
  private static String imageText(BImage image)
  {
    if (image == null || image.encodeToString().isEmpty())
    {
      return "";
    }
    boolean found;
    try
    {
      found = BOrd.make(image.encodeToString()).get() instanceof BIFile;
    }
    catch (Exception e)
    {
      found = false;
    }
    return " [image " + image.encodeToString() + (found ? " (found)]" : " (missing)]");
  }

  /** " label: " for the item numbered last, ": " when it has no label. */
  private static String lastLabel(List<Item> items)
  {
    String label = items.get(items.size() - 1).label;
    return label.isEmpty() ? ": " : " " + label + ": ";
  }

  private static String label(BAbstractButton button)
  {
    Command command = button.getCommand();
    return !button.getText().isEmpty() || command == null ? button.getText() : command.getLabel();
  }

  private static String choiceText(BWidget widget)
  {
    BList list = widget instanceof BList ? (BList)widget
      : widget instanceof BListDropDown ? ((BListDropDown)widget).getList() : ((BTextDropDown)widget).getList();
    // at most ten items, a long list (time zones) with its size
    List<String> items = new ArrayList<>();
    for (int i = 0; i < list.getItemCount() && i < 10; i++)
    {
      items.add(String.valueOf(list.getModel().getItem(i)));
    }
    if (list.getItemCount() > 10)
    {
      items.add("... (" + list.getItemCount() + " items)");
    }
    String selected = widget instanceof BTextDropDown ? ((BTextDropDown)widget).getText() : String.valueOf(list.getSelectedItem());
    return selected + "  {" + String.join(" | ", items) + "}";
  }

  private static String tableText(BTable table, String indent)
  {
    TableModel model = table.getModel();
    TableCellRenderer renderer = table.getCellRenderer();
    List<String> columns = new ArrayList<>();
    for (int column = 0; column < model.getColumnCount(); column++)
    {
      columns.add(model.getColumnName(column));
    }
    StringBuilder text = new StringBuilder(String.join(" | ", columns));
    for (int row = 0; row < model.getRowCount(); row++)
    {
      List<String> cells = new ArrayList<>();
      for (int column = 0; column < model.getColumnCount(); column++)
      {
        TableCellRenderer.Cell cell = new TableCellRenderer.Cell();
        cell.row = row;
        cell.column = column;
        cell.value = model.getValueAt(row, column);
        cell.selected = table.getSelection().isSelected(row);
        cells.add(renderer == null ? String.valueOf(cell.value) : renderer.getCellText(cell));
      }
      text.append("\n").append(indent).append(table.getSelection().isSelected(row) ? "* " : "  ").append(row).append("  ").append(String.join(" | ", cells));
    }
    return text.toString();
  }

  private List<Item> items(BWidget widget)
  {
    List<Item> items = new ArrayList<>();
    walk(widget, items, "", false);
    return items;
  }

  /** The item with the number or label, or with "table" the first table. */
  private static BWidget item(List<Item> items, String key)
  {
    for (int i = 0; i < items.size(); i++)
    {
      Item item = items.get(i);
      if (key.equals(String.valueOf(i + 1)) || key.equalsIgnoreCase(item.label) || key.equals("table") && item.widget instanceof BTable)
      {
        return item.widget;
      }
    }
    throw new IllegalArgumentException("no field " + key);
  }

  /** Sets a field as the user does: the text with its events, a check box pressed, an item picked. */
  private static void setField(BWidget field, String text)
  {
    if (field instanceof BCheckBox)
    {
      if (((BCheckBox)field).isSelected() != Boolean.parseBoolean(text))
      {
        ((BCheckBox)field).press();
      }
    }
    else if (field instanceof BListDropDown)
    {
      ((BListDropDown)field).pickItem(itemIndex(((BListDropDown)field).getList(), text));
    }
    else if (field instanceof BTextDropDown)
    {
      BTextDropDown dropDown = (BTextDropDown)field;
      int index = itemIndex(dropDown.getList(), text);
      if (index >= 0)
      {
        dropDown.pickItem(index);
      }
      else
      {
        dropDown.setText(text);
        dropDown.getEditor().fireTextModified(new BWidgetEvent(BWidgetEvent.MODIFIED, dropDown.getEditor()));
        dropDown.fireValueModified(new BWidgetEvent(BWidgetEvent.MODIFIED, dropDown));
      }
    }
    else if (field instanceof BList)
    {
      ((BList)field).setSelectedIndex(itemIndex((BList)field, text));
      ((BList)field).fireSelectionModified(new BWidgetEvent(BWidgetEvent.MODIFIED, field));
    }
    else if (field instanceof BTextEditor)
    {
      BTextEditor editor = (BTextEditor)field;
      if (!editor.isEditable() || !editor.isEnabled())
      {
        throw new IllegalArgumentException("read-only field");
      }
      editor.setText(text);
      editor.fireTextModified(new BWidgetEvent(BWidgetEvent.MODIFIED, editor));
      if (editor instanceof BTextField)
      {
        ((BTextField)editor).fireActionPerformed(new BWidgetEvent(BWidgetEvent.ACTION_PERFORMED, editor));
      }
    }
    else
    {
      throw new IllegalArgumentException("not a field: " + field.getType());
    }
  }

  /** The index of the list's item with the text ("#n" for the n-th), or -1. */
  private static int itemIndex(BList list, String text)
  {
    if (text.startsWith("#"))
    {
      return Integer.parseInt(text.substring(1));
    }
    for (int i = 0; i < list.getItemCount(); i++)
    {
      if (String.valueOf(list.getModel().getItem(i)).equals(text))
      {
        return i;
      }
    }
    return -1;
  }

  private static void select(BTable table, String rows)
  {
    table.getSelection().deselectAll();
    if (rows.equals("all"))
    {
      for (int row = 0; row < table.getModel().getRowCount(); row++)
      {
        click(table, row);
      }
    }
    else if (!rows.equals("none"))
    {
      for (String row : rows.split(","))
      {
        click(table, Integer.parseInt(row));
      }
    }
  }

  /** The first row clicked, as the user clicks it (its table's controller sees it); the others added to the selection. */
  private static void click(BTable table, int row)
  {
    if (table.getSelection().getRows().length == 0) table.clickCell(row, 0, 1);
    else table.getSelection().select(row, false);
  }

////////////////////////////////////////////////////////////////
// Dialogs
////////////////////////////////////////////////////////////////

  private void printDialog(BDialog dialog)
  {
    // the user looks at a dialog a moment: what it starts on opening (a countdown) shows
    try
    {
      Thread.sleep(200);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    out.println("dialog \"" + dialog.getTitle() + "\"");
    pendingLabel = null;
    walk(dialog, new ArrayList<>(), "  ", true);
  }

  /**
   * Queues the answer for the next dialog: it is printed, the fields and rows given after the
   * first button are set, the button is pressed, then the further steps run in order: a button
   * pressed, field=value, rows=..., pause=ms (waits, prints the dialog again) or "Wait" (the dialog
   * is left to close itself).
   */
  private void queueAnswer(List<String> words)
  {
    // the settings right after the first button are made before it is pressed
    List<String> steps = new ArrayList<>();
    int first = 1;
    while (first < words.size() && words.get(first).contains("=") && !words.get(first).startsWith("pause="))
    {
      steps.add(words.get(first++));
    }
    steps.add(words.get(0));
    steps.addAll(words.subList(first, words.size()));
    BDialog.addHeadlessAnswer(dialog ->
    {
      printDialog(dialog);
      try
      {
        for (String step : steps)
        {
          answerStep(dialog, step);
        }
      }
      catch (Exception e)
      {
        out.println("error: " + rootCause(e));
      }
    });
  }

  private void answerStep(BDialog dialog, String step)
    throws Exception
  {
    int equals = step.indexOf('=');
    String key = equals < 0 ? step : step.substring(0, equals);
    String value = step.substring(equals + 1);
    if (step.equalsIgnoreCase("wait"))
    {
      long end = System.currentTimeMillis() + 60000;
      while (dialog.isShowing() && System.currentTimeMillis() < end)
      {
        Thread.sleep(50);
      }
      out.println("dialog \"" + dialog.getTitle() + "\": " + (dialog.isShowing() ? "still open" : "closed itself"));
      walk(dialog, new ArrayList<>(), "  ", true);
    }
    else if (equals < 0)
    {
      pressWhenEnabled(dialog, step);
    }
    else if (key.equals("pause"))
    {
      Thread.sleep(Long.parseLong(value));
      out.println("dialog \"" + dialog.getTitle() + "\" after " + value + " ms");
      walk(dialog, new ArrayList<>(), "  ", true);
    }
    else if (key.equals("rows"))
    {
      select((BTable)item(items(dialog), "table"), value);
    }
    else
    {
      setField(item(items(dialog), key), value);
    }
  }

  /**
   * Presses the dialog's button with the text; a disabled one is waited for (up to 60 s), as the
   * user waits for a progress dialog's Close, and the dialog is printed again once it is enabled.
   */
  private void pressWhenEnabled(BDialog dialog, String text)
    throws InterruptedException
  {
    BAbstractButton button = findButton(dialog, text);
    if (button == null)
    {
      out.println("error: no button " + text + " in dialog \"" + dialog.getTitle() + "\"");
      return;
    }
    if (!button.isEnabled())
    {
      for (long end = System.currentTimeMillis() + 60000; !button.isEnabled() && System.currentTimeMillis() < end; )
      {
        Thread.sleep(50);
      }
      out.println("dialog \"" + dialog.getTitle() + "\": " + text + " enabled");
      walk(dialog, new ArrayList<>(), "  ", true);
    }
    button.press();
    out.println("dialog \"" + dialog.getTitle() + "\": " + text);
  }

////////////////////////////////////////////////////////////////
// Menus
////////////////////////////////////////////////////////////////

  /**
   * Right-clicks a widget: a table at a row (-1: below the rows), another widget at the height y
   * after it is laid out to 100 x 480; prints the popup menu it opens, whose items command then takes.
   */
  private void popup(BWidget widget, int y)
  {
    BMenu before = BMenu.getLastOpened();
    if (widget instanceof BTable)
    {
      ((BTable)widget).popupCell(y, 0);
    }
    else
    {
      widget.setBounds(0, 0, 100, 480);
      widget.relayout();
      widget.mousePressed(new BMouseEvent(501, widget, 0, y, false, true));
    }
    BMenu menu = BMenu.getLastOpened();
    if (menu == null || menu == before)
    {
      out.println("  (no menu)");
      return;
    }
    popupMenu = menu;
    printMenu(menu, "  ");
  }

  /** The context menu of a component as the nav tree makes it: its node is selected first, as by a right click. */
  private BMenu makeMenu(BComponent component)
  {
    navTree.setSelectedNode(navTree.getModel().lookup(component.getNavOrd()));
    return NavMenuUtil.makeMenu(navTree, component);
  }

  private void printMenuBar()
  {
    for (BWidget kid : workbench.getMenuBar().getChildWidgets())
    {
      if (kid instanceof BMenu)
      {
        out.println("  " + kid.getName() + " \"" + ((BMenu)kid).getText() + "\" >");
        printMenu((BMenu)kid, "    ");
      }
    }
  }

  private void printMenu(BMenu menu, String indent)
  {
    for (BMenuItem item : menu.getMenuItems())
    {
      String label = label(item);
      if (item instanceof BSubMenuItem)
      {
        out.println(indent + item.getName() + " \"" + label + "\" >");
        printMenu(((BSubMenuItem)item).getMenu(), indent + "  ");
      }
      else
      {
        Command command = item.getCommand();
        out.println(indent + item.getName() + " \"" + label + "\"" + (command == null ? "" : " (" + command.getClass().getSimpleName() + ")")
          + (isEnabled(item) ? "" : " (disabled)"));
      }
    }
  }

  private static boolean isEnabled(BMenuItem item)
  {
    return item.isEnabled() && (item.getCommand() == null || item.getCommand().isEnabled());
  }

  private void invokeMenuItem(BMenu menu, String label)
  {
    BMenuItem item = menu == null ? null : findMenuItem(menu, label);
    if (item == null)
    {
      throw new IllegalArgumentException("no menu item " + label);
    }
    if (!isEnabled(item))
    {
      out.println("  disabled");
      return;
    }
    item.press();
    out.println("ok");
  }

  /** The item with the label or name, in the menu or its submenus; "sub/item" names a submenu's item. */
  private static BMenuItem findMenuItem(BMenu menu, String label)
  {
    int slash = label.indexOf('/');
    for (BMenuItem item : menu.getMenuItems())
    {
      boolean matches = label.equalsIgnoreCase(label(item)) || label.equals(item.getName());
      if (slash > 0 && item instanceof BSubMenuItem && (label.substring(0, slash).equalsIgnoreCase(label(item)) || label.substring(0, slash).equals(item.getName())))
      {
        return findMenuItem(((BSubMenuItem)item).getMenu(), label.substring(slash + 1));
      }
      if (matches && !(item instanceof BSubMenuItem))
      {
        return item;
      }
      if (item instanceof BSubMenuItem)
      {
        BMenuItem found = findMenuItem(((BSubMenuItem)item).getMenu(), label);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }

////////////////////////////////////////////////////////////////
// Words
////////////////////////////////////////////////////////////////

  private BComponent component(String path)
  {
    return (BComponent)station.resolve(path);
  }

  /** The line's words: split at spaces outside double quotes, the quotes dropped. */
  private static List<String> split(String line)
  {
    List<String> words = new ArrayList<>();
    StringBuilder word = null;
    boolean quoted = false;
    for (char c : line.trim().toCharArray())
    {
      if (c == '"')
      {
        quoted = !quoted;
        word = word == null ? new StringBuilder() : word;
      }
      else if (Character.isWhitespace(c) && !quoted)
      {
        if (word != null)
        {
          words.add(word.toString());
        }
        word = null;
      }
      else
      {
        word = word == null ? new StringBuilder() : word;
        word.append(c);
      }
    }
    if (word != null)
    {
      words.add(word.toString());
    }
    return words;
  }

  private static String join(List<String> words, int from)
  {
    return from < words.size() ? String.join(" ", words.subList(from, words.size())) : "";
  }

  private static Throwable rootCause(Throwable e)
  {
    while (e.getCause() != null && e.getCause() != e)
    {
      e = e.getCause();
    }
    return e;
  }

  /** A numbered widget of a view or dialog and the label it is known by. */
  private static final class Item
  {
    Item(BWidget widget, String label)
    {
      this.widget = widget;
      this.label = label;
    }

    final BWidget widget;
    final String label;
  }

  private final StationShell station;
  private final PrintStream out;
  private final BNiagaraWbShell workbench;
  private final BNavTree navTree;
  private BWbEditor editor;
  private BWbView shownView;
  private BOrd shownOrd;
  private BComponent editedComponent;
  private Property editedProperty;
  private String pendingLabel;
  private String entryName;
  private BMenu popupMenu;
}
