// Stand-in for the host framework's javax.baja.workbench.mgr.MgrColumn (the host is not part of this repository).
package javax.baja.workbench.mgr;

import javax.baja.gx.BImage;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * One column of a manager's table and of its edit dialog: how a row's value is read (get), shown
 * (toDisplayString), loaded into an edit row (load), edited (toEditor / fromEditor) and written
 * back to the component (save).
 */
public class MgrColumn
{
  /** The column's cells can be edited in the edit dialog. */
  public static final int EDITABLE = 0x01;
  /** The column is hidden until the user shows it. */
  public static final int UNSEEN = 0x02;
  /** The column is shown but never edited. */
  public static final int READONLY = 0x04;

  public MgrColumn(String displayName, int flags)
  {
    this(displayName, flags, null);
  }

  public MgrColumn(String displayName, int flags, BImage icon)
  {
    this.displayName = displayName;
    this.flags = flags;
    this.icon = icon;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public int getFlags()
  {
    return flags;
  }

  public boolean isEditable()
  {
    return (flags & EDITABLE) != 0 && (flags & READONLY) == 0;
  }

  /** The value the table shows for a row object; the plain column has none. */
  public Object get(Object row)
  {
    return null;
  }

  public String toDisplayString(Object row, Object value, Context cx)
  {
    if (value == null) return "";
    if (value instanceof BObject) return ((BObject)value).toString(cx);
    return String.valueOf(value);
  }

  /** The value the edit dialog starts with for a row: a copy of what get returns. */
  public BValue load(MgrEditRow row)
    throws Exception
  {
    Object value = get(row.getTarget());
    return value instanceof BValue ? ((BValue)value).newCopy() : null;
  }

  /** Writes an edited value to the row's component; the plain column has nowhere to write. */
  public void save(MgrEditRow row, BValue value, Context cx)
    throws Exception
  {
  }

  /** The editor for the cells of the given rows, loaded with the first row's cell. */
  public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor currentEditor)
    throws Exception
  {
    return fieldEditor(rows, colIndex, currentEditor);
  }

  private BWbEditor fieldEditor(MgrEditRow[] rows, int colIndex, BWbEditor currentEditor)
  {
    if (!isEditable()) return null;
    BValue value = rows[0].getCell(colIndex);
    if (value == null) return null;
    BWbFieldEditor editor = currentEditor instanceof BWbFieldEditor ? (BWbFieldEditor)currentEditor : BWbFieldEditor.makeFor(value);
    editor.loadValue(value, rows[0].getManager().getCurrentContext());
    return editor;
  }

  /** Puts the editor's saved value into the cell of each row. */
  public void fromEditor(MgrEditRow[] rows, int colIndex, BWbEditor editor)
    throws Exception
  {
    BValue value = (BValue)editor.saveValue();
    for (MgrEditRow row : rows)
      row.setCell(colIndex, value);
  }

  private final String displayName;
  private final int flags;
  private final BImage icon;

  /** The slot name of the row's component; saving renames a mounted component. */
  public static class Name
    extends MgrColumn
  {
    public Name()
    {
      super("Name", EDITABLE);
    }

    @Override
    public Object get(Object row)
    {
      return row instanceof BComponent ? ((BComponent)row).getName() : null;
    }

    @Override
    public BValue load(MgrEditRow row)
    {
      return BString.make(row.getName());
    }

    @Override
    public void save(MgrEditRow row, BValue value, Context cx)
    {
      if (value == null) return;
      row.setName(value.toString());
      BComponent target = row.getTarget();
      BComplex parent = target.getParent();
      if (parent instanceof BComponent && !value.toString().equals(target.getName()))
        ((BComponent)parent).rename(target.getPropertyInParent(), value.toString(), cx);
    }
  }

  /** A property of the row's component. */
  public static class Prop
    extends MgrColumn
  {
    public Prop(Property prop, int flags)
    {
      this(prop.getName(), prop, flags);
    }

    public Prop(String displayName, Property prop, int flags)
    {
      super(displayName, flags);
      this.prop = prop;
      this.props = new Property[] { prop };
    }

    @Override
    public Object get(Object row)
    {
      if (!(row instanceof BComplex)) return null;
      BComplex complex = (BComplex)row;
      return complex.getProperty(prop.getName()) == null ? null : complex.get(prop.getName());
    }

    /** As the plain column's editor; a property column's editor throws no checked exception. */
    @Override
    public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor currentEditor)
    {
      return super.fieldEditor(rows, colIndex, currentEditor);
    }

    @Override
    public void save(MgrEditRow row, BValue value, Context cx)
    {
      if (value == null) return;
      BComponent target = row.getTarget();
      Property property = target.getProperty(prop.getName());
      if (property == null) return;
      target.set(property, value.newCopy(), cx);
    }

    protected Property prop;
    /** The properties the column stands for; prop is the first. */
    protected Property[] props;
  }

  /** The text of a value the subclass computes from the row. */
  public static class ToString
    extends MgrColumn
  {
    public ToString(String displayName, int flags)
    {
      super(displayName, flags);
    }

    @Override
    public Object get(Object row)
    {
      return row == null ? null : BString.make(row.toString());
    }
  }
}
