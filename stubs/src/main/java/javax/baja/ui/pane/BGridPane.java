// Stand-in for the host framework's javax.baja.ui.pane.BGridPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

/** A pane that places its children in rows of a given number of columns, in slot order. */
public class BGridPane
  extends BPane
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGridPane.class);

  public BGridPane()
  {
    this(1);
  }

  public BGridPane(int columnCount)
  {
    this.columnCount = columnCount;
  }

  public BGridPane(int columnCount, BWidget[] kids)
  {
    this(columnCount);
    for (BWidget kid : kids) add(null, kid);
  }

  public int getColumnCount() { return columnCount; }

  /**
   * These setters only store the value, and nothing in this stub reads it, so layout is
   * unaffected, whereas the real grid pane uses them to place its children.
   */
  public void setHalign(BHalign halign) { this.halign = halign; }
  public void setValign(BValign valign) { this.valign = valign; }
  public void setColumnAlign(BHalign align) { columnAlign = align; }
  public void setRowAlign(BValign align) { rowAlign = align; }
  public void setColumnGap(double gap) { columnGap = gap; }
  public void setRowGap(double gap) { rowGap = gap; }
  public void setUniformColumnWidth(boolean uniform) { uniformColumnWidth = uniform; }
  public void setUniformRowHeight(boolean uniform) { uniformRowHeight = uniform; }
  public void setColorRows(boolean color) { colorRows = color; }

  private final int columnCount;
  private BHalign halign = BHalign.center;
  private BValign valign = BValign.center;
  private BHalign columnAlign = BHalign.left;
  private BValign rowAlign = BValign.center;
  private double columnGap = 4;
  private double rowGap = 4;
  private boolean uniformColumnWidth;
  private boolean uniformRowHeight;
  private boolean colorRows;
}
