// Stand-in for the host framework's javax.baja.ui.BWidget (the host is not part of this repository).
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

import javax.baja.gx.Graphics;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;

/**
 * A user interface element. Widgets are components: a widget's children are its properties
 * that hold widgets, so a widget tree is a component tree. Nothing is drawn; the widget keeps
 * its state (enabled, visible, bounds, preferred size) so that views can be built and run
 * without a screen.
 */
public class BWidget
  extends BComponent
{
  public static final Property enabled = newProperty(0, BBoolean.TRUE, null);
  public boolean isEnabled() { return ((BBoolean)get(enabled)).getBoolean(); }
  public void setEnabled(boolean v) { set(enabled, BBoolean.make(v), null); }

  public static final Property visible = newProperty(0, BBoolean.TRUE, null);
  public boolean isVisible() { return ((BBoolean)get(visible)).getBoolean(); }
  public void setVisible(boolean v) { set(visible, BBoolean.make(v), null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidget.class);

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  /** The widgets held by this widget's properties, in slot order. */
  public BWidget[] getChildWidgets()
  {
    List<BWidget> kids = new ArrayList<>();
    for (Property property : getPropertiesArray())
    {
      Object value = get(property);
      if (value instanceof BWidget) kids.add((BWidget)value);
    }
    return kids.toArray(new BWidget[0]);
  }

  /** The widget that holds this one, or null. */
  public BWidget getParentWidget()
  {
    BComplex parent = getParent();
    return parent instanceof BWidget ? (BWidget)parent : null;
  }

  /** The shell this widget is shown in: the nearest shell up the widget tree, or null. */
  public BWidgetShell getShell()
  {
    for (BWidget w = this; w != null; w = w.getParentWidget())
    {
      if (w instanceof BWidgetShell) return (BWidgetShell)w;
    }
    return null;
  }

  /** The lexicon of the module that declares this widget's type. */
  public Lexicon getLexicon()
  {
    return Lexicon.make(getType().getModule(), (Context)null);
  }

////////////////////////////////////////////////////////////////
// Layout
////////////////////////////////////////////////////////////////

  public double getX() { return x; }
  public double getY() { return y; }
  public double getWidth() { return width; }
  public double getHeight() { return height; }

  public void setBounds(double x, double y, double width, double height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public void setSize(double width, double height)
  {
    this.width = width;
    this.height = height;
  }

  public double getPreferredWidth() { return preferredWidth; }
  public double getPreferredHeight() { return preferredHeight; }

  public void setPreferredSize(double width, double height)
  {
    preferredWidth = width;
    preferredHeight = height;
  }

  /**
   * Computes the preferred size. Without a screen there are no font metrics, so the default
   * lets the children compute theirs and takes the larger of their widths and the sum of their
   * heights, keeping any larger size set before.
   */
  public void computePreferredSize()
  {
    double w = 0;
    double h = 0;
    for (BWidget kid : getChildWidgets())
    {
      kid.computePreferredSize();
      w = Math.max(w, kid.getPreferredWidth());
      h += kid.getPreferredHeight();
    }
    preferredWidth = Math.max(preferredWidth, w);
    preferredHeight = Math.max(preferredHeight, h);
  }

  /** Places the children; the default gives each child the whole area of this widget. */
  public void doLayout(BWidget[] kids)
  {
    for (BWidget kid : kids) kid.setBounds(0, 0, width, height);
  }

  /** Lays the children out again. */
  public void relayout()
  {
    doLayout(getChildWidgets());
  }

  /** Lays the children out again before returning. */
  public void relayoutSync()
  {
    relayout();
  }

  /** Nothing is drawn, so there is nothing to paint again. */
  public void repaint()
  {
  }

  /** Called to draw the widget; nothing is drawn. */
  public void paint(Graphics g)
  {
  }

  /**
   * A framework hook: the host sends widgets requests by code (306 sets the foreground and
   * background brushes a, b). Widgets that understand a code override this; the default
   * handles none and returns null.
   */
  public Object fw(int x, Object a, Object b, Object c, Object d)
  {
    return null;
  }

////////////////////////////////////////////////////////////////
// Input
////////////////////////////////////////////////////////////////

  public void requestFocus()
  {
    synchronized (BWidget.class) { focusOwner = this; }
  }

  public boolean hasFocus()
  {
    synchronized (BWidget.class) { return focusOwner == this; }
  }

  public MouseCursor getMouseCursor() { return mouseCursor; }
  public void setMouseCursor(MouseCursor cursor) { mouseCursor = cursor; }

  public void keyPressed(BKeyEvent event) {}
  public void mousePressed(BMouseEvent event) {}
  public void mouseReleased(BMouseEvent event) {}
  public void mouseEntered(BMouseEvent event) {}
  public void mouseExited(BMouseEvent event) {}
  public void mouseMoved(BMouseEvent event) {}
  public void mouseDragged(BMouseEvent event) {}
  public void mousePulsed(BMouseEvent event) {}

  private static BWidget focusOwner;

  private double x;
  private double y;
  private double width;
  private double height;
  private double preferredWidth;
  private double preferredHeight;
  private MouseCursor mouseCursor = MouseCursor.normal;
}
