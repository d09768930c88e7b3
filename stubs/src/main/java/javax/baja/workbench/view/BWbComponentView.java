// Stand-in for the host framework's javax.baja.workbench.view.BWbComponentView (the host is not part of this repository).
package javax.baja.workbench.view;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A view on a component. It registers for the events of components it watches (through a
 * subscriber) and hands each event to handleComponentEvent; attached helpers are told when they
 * are attached and when the view is deactivated.
 */
public abstract class BWbComponentView
  extends BWbView
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbComponentView.class);

  /** When true (the default), loading a component registers the view for its events. */
  protected boolean autoRegisterForComponentEvents = true;

  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    if (autoRegisterForComponentEvents && value instanceof BComponent) registerForComponentEvents((BComponent)value);
  }

  /** A helper (table model, job bar...) that lives as long as the view it is attached to. */
  public interface Attachable
  {
    void attached(BWbComponentView view);

    void detached(BWbComponentView view);
  }

  public void attach(Attachable attachable)
  {
    if (attachables.contains(attachable)) return;
    attachables.add(attachable);
    attachable.attached(this);
  }

  /** Registers for the events of one component. */
  public void registerForComponentEvents(BComponent component)
  {
    registerForComponentEvents(new BComponent[] { component }, 0);
  }

  /** Registers for the events of the component and of its descendants down to depth levels. */
  public void registerForComponentEvents(BComponent component, int depth)
  {
    register(component, depth);
  }

  /** Registers for the events of each component and of its descendants down to depth levels. */
  public void registerForComponentEvents(BComponent[] components, int depth)
  {
    for (BComponent component : components)
      register(component, depth);
  }

  private void register(BComponent component, int depth)
  {
    if (component == null) return;
    if (registered.add(component)) subscriber.subscribe(component);
    if (depth <= 0) return;
    for (BComponent child : component.getChildComponents())
      register(child, depth - 1);
  }

  public boolean isRegisteredForComponentEvents(BComponent component)
  {
    return registered.contains(component);
  }

  public void unregisterForComponentEvents(BComponent component)
  {
    if (component != null && registered.remove(component)) subscriber.unsubscribe(component);
  }

  public void unregisterForAllComponentEvents()
  {
    for (BComponent component : new ArrayList<>(registered))
      unregisterForComponentEvents(component);
  }

  /** Called with each event of a registered component. */
  public void handleComponentEvent(BComponentEvent event)
  {
  }

  @Override
  public void deactivated()
  {
    super.deactivated();
    for (Attachable attachable : new ArrayList<>(attachables))
      attachable.detached(this);
    attachables.clear();
  }

  private final Set<BComponent> registered = new LinkedHashSet<>();
  private final List<Attachable> attachables = new ArrayList<>();
  private final Subscriber subscriber = new Subscriber()
  {
    @Override
    public void event(BComponentEvent event)
    {
      handleComponentEvent(event);
    }
  };
}
