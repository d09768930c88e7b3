// Stand-in for the host framework's javax.baja.sys.Subscriber (the host is not part of this repository).
package javax.baja.sys;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Receives the events of the components it subscribes to; subclasses override event. */
public class Subscriber
{
  public void subscribe(BComponent component)
  {
    subscribe(component, 0);
  }

  /** Subscribes to the component and the given depth of its descendant components. */
  public void subscribe(BComponent component, int depth)
  {
    if (!components.contains(component))
    {
      components.add(component);
      component.addSubscriber(this);
    }
    if (depth > 0)
    {
      for (BComponent child : component.getChildComponents())
      {
        subscribe(child, depth - 1);
      }
    }
  }

  public void unsubscribe(BComponent component)
  {
    if (components.remove(component))
    {
      component.removeSubscriber(this);
    }
  }

  public void unsubscribeAll()
  {
    for (BComponent component : components)
    {
      unsubscribe(component);
    }
  }

  /** Called with each event of a subscribed component. */
  public void event(BComponentEvent event)
  {
  }

  private final List<BComponent> components = new CopyOnWriteArrayList<>();
}
