// Stand-in for the host framework's javax.baja.space.BComponentSpace (the host is not part of this repository).
package javax.baja.space;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A tree of components under a root. Every mounted component gets a handle, unique within the
 * space, by which it can be found.
 */
public class BComponentSpace
  extends BObject
  implements BISession
{
  /** A space with the root and everything under it mounted. */
  public BComponentSpace(BComponent root)
  {
    this.root = root;
    root.mount(this);
  }

  public BComponent getRootComponent() { return root; }

  /** The ord of the space itself. */
  @Override
  public BOrd getAbsoluteOrd() { return BOrd.make("station:"); }

  /** False: the stand-in's spaces hold the components themselves, not proxies of remote ones. */
  public boolean isProxyComponentSpace() { return false; }

  /** Brings proxies up to date; a local space has nothing to do. */
  public void sync()
  {
  }

  /** Every mounted component, in mount order. */
  public BComponent[] getAllComponents()
  {
    List<BComponent> components = new ArrayList<>(byHandle.values());
    components.sort((a, b) -> Integer.compare(handles.get(a), handles.get(b)));
    return components.toArray(new BComponent[0]);
  }

  /** The mounted component with the handle (compared by its text), or null. */
  public BComponent findByHandle(Object handle)
  {
    return byHandle.get(String.valueOf(handle));
  }

  /** Gives a newly mounted component its handle. */
  public int register(BComponent component)
  {
    int handle = nextHandle++;
    byHandle.put(String.valueOf(handle), component);
    handles.put(component, handle);
    return handle;
  }

  /** Forgets an unmounted component. */
  public void unregister(BComponent component)
  {
    Integer handle = handles.remove(component);
    if (handle != null)
    {
      byHandle.remove(String.valueOf(handle));
    }
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentSpace.class);

  private final BComponent root;
  private final Map<String, BComponent> byHandle = new ConcurrentHashMap<>();
  private final Map<BComponent, Integer> handles = new ConcurrentHashMap<>();
  private int nextHandle = 1;
}
