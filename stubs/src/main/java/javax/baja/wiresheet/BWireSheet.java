// Stand-in for the host framework's javax.baja.wiresheet.BWireSheet (the host is not part of this repository).
package javax.baja.wiresheet;

import javax.baja.space.Mark;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.workbench.nav.menu.NavMenuUtil;
import javax.baja.workbench.view.BWbComponentView;

import com.tridium.wiresheet.BWireSheetPane;
import com.tridium.wiresheet.BWsCanvas;
import com.tridium.workbench.transfer.TransferUtil;

/**
 * The view that shows a component's children as glyphs on a wire sheet pane. Its edit commands
 * (cut, copy, paste, duplicate, delete) act on the selected glyphs' components.
 */
public class BWireSheet
  extends BWbComponentView
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWireSheet.class);

  public static final int CUT = 0;
  public static final int COPY = 1;
  public static final int PASTE = 2;
  public static final int DUPLICATE = 3;
  public static final int DELETE = 4;

  /** The wire sheet pane found in the view's content. */
  public BWireSheetPane getWireSheetPane()
  {
    return find(getContent());
  }

  private static BWireSheetPane find(BWidget widget)
  {
    if (widget == null) return null;
    if (widget instanceof BWireSheetPane) return (BWireSheetPane)widget;
    for (BWidget kid : widget.getChildWidgets())
    {
      BWireSheetPane pane = find(kid);
      if (pane != null) return pane;
    }
    return null;
  }

  public BTransferWidget getTransferWidget()
  {
    return transferWidget;
  }

  public void setTransferWidget(BTransferWidget transferWidget)
  {
    this.transferWidget = transferWidget;
  }

  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    super.doLoadValue(value, cx);
    if (getWireSheetPane() == null) setContent(new BWireSheetPane());
    getWireSheetPane().load((BComponent)value);
  }

  /** Runs the edit command of the id on the selected glyphs' components. */
  public CommandArtifact invokeCommand(int id)
    throws Exception
  {
    BComponent target = (BComponent)getCurrentValue();
    BWsCanvas canvas = getWireSheetPane().getCanvas();
    BComponent[] selection = canvas.getSelectedComponents();
    switch (id)
    {
      case CUT:
      case COPY:
        if (selection.length == 0) return null;
        Mark mark = new Mark(selection, names(selection));
        if (id == CUT) mark.setPendingMove(true);
        Clipboard.getDefault().setContents(TransferEnvelope.make(mark));
        return null;
      case PASTE:
        TransferEnvelope envelope = Clipboard.getDefault().getContents();
        if (envelope == null) return null;
        TransferUtil.insert(canvas, 0, (Mark)envelope.getData(TransferFormat.mark), target, null, null);
        break;
      case DUPLICATE:
        if (selection.length == 0) return null;
        TransferUtil.insert(canvas, 0, new Mark(selection, names(selection)), target, null, null);
        break;
      case DELETE:
        // the user's delete reaches the station with a context, as the insert of a paste does
        for (BComponent component : selection)
        {
          BComplex parent = component.getParent();
          if (parent instanceof BComponent) ((BComponent)parent).remove(component.getPropertyInParent(), Context.NULL);
        }
        break;
      default:
        return null;
    }
    getWireSheetPane().load(target);
    return null;
  }

  private static String[] names(BComponent[] components)
  {
    String[] names = new String[components.length];
    for (int i = 0; i < components.length; ++i)
      names[i] = components[i].getName();
    return names;
  }

  /** The popup of a component glyph: the given menu, or the component's nav menu. */
  public BMenu makeComponentPopup(BMenu defaultMenu, BComponent component)
  {
    return defaultMenu != null ? defaultMenu : NavMenuUtil.makeMenu(getWireSheetPane().getCanvas(), component);
  }

  private BTransferWidget transferWidget;
}
