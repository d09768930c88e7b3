// Stand-in for the host framework's javax.baja.ui.pane.BTabbedPane (the host is not part of this repository).
package javax.baja.ui.pane;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BAlign;
import javax.baja.ui.event.BWidgetEvent;

/**
 * A pane that shows one of its tabs at a time. Each tab is a label pane child (the tab's label
 * and content); the first tab added is selected. Selecting another fires selectionModified.
 */
public class BTabbedPane
  extends BPane
{
  public static final Topic selectionModified = newTopic(0, null);
  public void fireSelectionModified(BWidgetEvent event) { fire(selectionModified, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTabbedPane.class);

  public void addPane(String tab, BWidget content)
  {
    addPane(new BLabel(tab), content);
  }

  public void addPane(BLabel tab, BWidget content)
  {
    add(null, new BLabelPane(tab, content));
    if (selected == null) selected = getLabelPanes()[0];
  }

  /** The tabs in order. */
  public BLabelPane[] getLabelPanes()
  {
    List<BLabelPane> panes = new ArrayList<>();
    for (BWidget kid : getChildWidgets())
    {
      if (kid instanceof BLabelPane) panes.add((BLabelPane)kid);
    }
    return panes.toArray(new BLabelPane[0]);
  }

  /** The selected tab, or null when there is none. */
  public BLabelPane getSelectedLabelPane()
  {
    return selected;
  }

  /** The content of the selected tab, or null when there is none. */
  public BWidget getSelectedPane()
  {
    return selected == null ? null : selected.getContent();
  }

  /** Selects the tab and fires selectionModified when the selection changes. */
  public void selectLabelPane(BLabelPane pane)
  {
    if (pane == selected) return;
    selected = pane;
    fireSelectionModified(new BWidgetEvent(BWidgetEvent.MODIFIED, this));
  }

  public void setShowSingleTab(boolean show) { showSingleTab = show; }
  public void setTabPlacement(BAlign placement) { tabPlacement = placement; }

  private BLabelPane selected;
  /**
   * Unread in this stub; the real pane draws its tabs by these settings.
   */
  private boolean showSingleTab = true;
  private BAlign tabPlacement = BAlign.top;
}
