// Stand-in for the host framework's javax.baja.ui.pane.BScrollPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BScrollBarPolicy;

/** A pane that shows one widget through a scrollable view. */
public class BScrollPane
  extends BPane
{
  public static final Property content = newProperty(0, new BNullWidget(), null);
  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget v) { set(content, BEdgePane.orNull(v), null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BScrollPane.class);

  public BScrollPane()
  {
  }

  public BScrollPane(BWidget content)
  {
    setContent(content);
  }

  public void setHpolicy(BScrollBarPolicy policy) { hpolicy = policy; }
  public void setVpolicy(BScrollBarPolicy policy) { vpolicy = policy; }
  public void setBorderPolicy(BScrollBarPolicy policy) { borderPolicy = policy; }

  /**
   * Stored only; the real pane shows its scroll bars by these policies.
   */
  private BScrollBarPolicy hpolicy = BScrollBarPolicy.asNeeded;
  private BScrollBarPolicy vpolicy = BScrollBarPolicy.asNeeded;
  private BScrollBarPolicy borderPolicy = BScrollBarPolicy.asNeeded;
}
