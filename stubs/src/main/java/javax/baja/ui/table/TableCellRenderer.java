// Stand-in for the host framework's javax.baja.ui.table.TableCellRenderer (the host is not part of this repository).
package javax.baja.ui.table;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;
import javax.baja.sys.BObject;

import com.tridium.ui.theme.Theme;

/** Decides how a table's cells look: their text, colors and font. Nothing is painted. */
public class TableCellRenderer
{
  /** A cell being rendered. */
  public static class Cell
  {
    public int row;
    public int column;
    public Object value;
    public boolean selected;
    public double width;
    public double height;
  }

  public BTable getTable() { return table; }

  public TableModel getModel() { return table == null ? null : table.getModel(); }

  /** The text of the cell: its value's display string, empty for null. */
  public String getCellText(Cell cell)
  {
    if (cell.value == null) return "";
    if (cell.value instanceof BObject) return ((BObject)cell.value).toString(null);
    return cell.value.toString();
  }

  public BBrush getForeground(Cell cell)
  {
    return Theme.table().getTextBrush(table);
  }

  public BBrush getSelectionForeground(Cell cell)
  {
    return Theme.table().getSelectionForeground(table);
  }

  public BBrush getBackground(Cell cell)
  {
    return Theme.widget().getWindowBackground();
  }

  public BFont getFont(Cell cell)
  {
    return Theme.widget().getTextFont();
  }

  /** The width the cell's text needs, with a small margin. */
  public double getPreferredCellWidth(Cell cell)
  {
    return getFont(cell).width(getCellText(cell)) + 8;
  }

  public void paintCell(Graphics g, Cell cell)
  {
  }

  public void paintCellBackground(Graphics g, Cell cell)
  {
  }

  BTable table;
}
