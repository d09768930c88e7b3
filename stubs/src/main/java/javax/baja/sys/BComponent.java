// Stand-in for the host framework's javax.baja.sys.BComponent (the host is not part of this repository).
package javax.baja.sys;

import com.tridium.sys.tag.ComponentTags;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.agent.AgentList;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPermissions;
import javax.baja.space.BComponentSpace;
import javax.baja.tag.Entity;
import javax.baja.tag.TagDictionaryService;
import javax.baja.tag.Tags;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;

/**
 * A complex that lives in a tree: it has dynamic slots (add, remove, rename, reorder), is mounted
 * in a component space (then it has a handle and a slot path), is started when mounted under a
 * running parent and stopped when taken out, runs actions (invoke calls do&lt;Action&gt;), fires
 * topics and tells subscribers of its changes.
 */
public class BComponent
  extends BComplex
  implements BIPropertyContainer, Entity
{
////////////////////////////////////////////////////////////////
// Identity
////////////////////////////////////////////////////////////////

  @Override
  public boolean isComponent() { return true; }

  @Override
  public BComponent asComponent() { return this; }

  public BOrd getHandleOrd()
  {
    return space == null ? BOrd.NULL : BOrd.make("h:" + handle);
  }

  /** The path of slot names from the space's root, e.g. "/Drivers/Network/dev". */
  public SlotPath getSlotPath()
  {
    if (space == null)
    {
      return null;
    }
    StringBuilder path = new StringBuilder();
    BComplex complex = this;
    while (complex.getParent() != null)
    {
      path.insert(0, "/" + complex.getName());
      complex = complex.getParent();
    }
    return new SlotPath(path.length() == 0 ? "/" : path.toString());
  }

  public BOrd getSlotPathOrd()
  {
    SlotPath path = getSlotPath();
    return path == null ? null : BOrd.make(path.toString());
  }

  /** The ord of this component within its space: its slot path ord. */
  public BOrd getOrdInSpace()
  {
    return getSlotPathOrd();
  }

  /** The ord that navigates to this component from the host: "station:|" and its slot path. */
  public BOrd getNavOrd()
  {
    SlotPath path = getSlotPath();
    return path == null ? BOrd.NULL : BOrd.make("station:|" + path);
  }

  @Override
  public Optional<BOrd> getOrdToEntity()
  {
    return space == null ? Optional.empty() : Optional.of(getSlotPathOrd());
  }

  /** True if this component is under the given one (or is it). */
  public boolean isDescendentOf(BComponent ancestor)
  {
    for (BComplex complex = this; complex != null; complex = complex.getParent())
    {
      if (complex == ancestor)
      {
        return true;
      }
    }
    return false;
  }

  /** The component values of the properties, in slot order. */
  public BComponent[] getChildComponents()
  {
    return getChildren(BComponent.class);
  }

  /** The component's tags: its properties flagged METADATA. */
  public Tags tags()
  {
    return new ComponentTags(this);
  }

  /** The tag dictionary service of the station this component is in, or null. */
  public TagDictionaryService getTagDictionaryService()
  {
    if (space == null || !(space.getRootComponent() instanceof BStation))
    {
      return null;
    }
    for (BComponent child : space.getAllComponents())
    {
      if (child instanceof TagDictionaryService)
      {
        return (TagDictionaryService)child;
      }
    }
    return null;
  }

  /** The session to the station of this component: its space, or null when not mounted. */
  public BISession getSession()
  {
    return space;
  }

  /** The space this component is mounted in, or null. */
  public BComponentSpace getSpace()
  {
    return space;
  }

  /** What the user of the context may do here: the stand-in has no user accounts, so all. */
  public BPermissions getPermissions(Context cx)
  {
    return BPermissions.all;
  }

  /** The agents (views) registered on this component's type and its supertypes. */
  public AgentList getAgents(Context cx)
  {
    return AgentList.make(getType());
  }

  @Override
  public BIcon getIcon()
  {
    return BIcon.std("object.png");
  }

////////////////////////////////////////////////////////////////
// Space and lifecycle
////////////////////////////////////////////////////////////////

  public BComponentSpace getComponentSpace() { return space; }

  public boolean isMounted() { return space != null; }

  public boolean isRunning() { return running; }

  /** Mounts this component and its descendants in the space. */
  public final void mount(BComponentSpace space)
  {
    if (this.space == null)
    {
      this.space = space;
      this.handle = space.register(this);
    }
    for (BComponent child : getChildComponents())
    {
      child.mount(space);
    }
  }

  /** Stops (if running) and unmounts this component and its descendants. */
  final void unmount()
  {
    if (running)
    {
      stop();
    }
    for (BComponent child : getChildComponents())
    {
      child.unmount();
    }
    if (space != null)
    {
      space.unregister(this);
      space = null;
    }
  }

  /** Called when a component is placed under this one (in a property or struct of it). */
  final void childMounted(BComponent child, Context cx)
  {
    if (space != null)
    {
      child.mount(space);
    }
    if (running)
    {
      child.start();
    }
  }

  /** Starts this component (started()) and then its descendants. */
  public final void start()
  {
    if (running)
    {
      return;
    }
    running = true;
    try
    {
      started();
    }
    catch (Exception e)
    {
      LOG.log(Level.SEVERE, "started() failed: " + this, e);
    }
    // This stub has no descendantsStarted() callback, whereas the framework calls it on a
    // component once its descendants have been started.
    for (BComponent child : getChildComponents())
    {
      child.start();
    }
  }

  /** Stops the descendants and then this component (stopped()). */
  public final void stop()
  {
    if (!running)
    {
      return;
    }
    for (BComponent child : getChildComponents())
    {
      child.stop();
    }
    running = false;
    try
    {
      stopped();
    }
    catch (Exception e)
    {
      LOG.log(Level.SEVERE, "stopped() failed: " + this, e);
    }
  }

  /** Called when the component starts running. */
  public void started()
    throws Exception
  {
  }

  /** Called when the component stops running. */
  public void stopped()
    throws Exception
  {
  }

  /** Keeps the component subscribed for a while; the stand-in's components are always live. */
  public void lease()
  {
    lease(1);
  }

  /** Keeps the component and the given depth of descendants subscribed for a while. */
  public void lease(int depth)
  {
    lease(depth, 60000L);
  }

  /** Keeps the component and the given depth of descendants subscribed for the time. */
  public void lease(int depth, long leaseTime)
  {
    // leaseTime is ignored, and a lease only loads slots down to the given depth. The framework
    // keeps the component subscribed for leaseTime milliseconds.
    loadSlots();
    if (depth > 0)
    {
      for (BComponent child : getChildComponents())
      {
        child.lease(depth - 1, leaseTime);
      }
    }
  }

  /** Leases each of the components. */
  public static void lease(BComponent[] components, int depth)
  {
    for (BComponent component : components)
    {
      component.lease(depth);
    }
  }

  /** True if the component is shown in the navigation tree. */
  public boolean isNavChild()
  {
    return true;
  }

  /** True if the component may not be edited: its property in the parent is READONLY. */
  public boolean isComponentReadonly()
  {
    BComplex parent = getParent();
    return parent != null && (parent.getFlags(getPropertyInParent()) & Flags.READONLY) != 0;
  }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value)
  {
    return add(name, value, 0, BFacets.NULL, null);
  }

  public Property add(String name, BValue value, int flags)
  {
    return add(name, value, flags, BFacets.NULL, null);
  }

  public Property add(String name, BValue value, Context cx)
  {
    return add(name, value, 0, BFacets.NULL, cx);
  }

  public Property add(String name, BValue value, int flags, Context cx)
  {
    return add(name, value, flags, BFacets.NULL, cx);
  }

  public Property add(String name, BValue value, int flags, BFacets facets)
  {
    return add(name, value, flags, facets, null);
  }

  /**
   * Adds a dynamic property at the end. A null name is made from the value's type; a name ending
   * in "?" gets the first free number in its place. A component value other than an action must
   * accept this component as parent and be accepted as child.
   */
  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (value instanceof BComponent && !(value instanceof BAction))
    {
      BComponent child = (BComponent)value;
      if (!isChildLegal(child))
      {
        throw new IllegalParentException("Illegal child " + child.getType() + " for " + getType());
      }
      if (!child.isParentLegal(this))
      {
        throw new IllegalParentException("Illegal parent " + getType() + " for " + child.getType());
      }
    }
    Property property = addDynamic(name, value, flags, facets);
    if (value instanceof BComponent)
    {
      childMounted((BComponent)value, cx);
    }
    added(property, cx);
    fireEvent(BComponentEvent.PROPERTY_ADDED, property, value, cx);
    return property;
  }

  public void remove(Property property)
  {
    remove(property, null);
  }

  /** Removes a dynamic property; a component value is stopped and unmounted. */
  public void remove(Property property, Context cx)
  {
    checkSlot(property);
    checkRemove(property, cx);
    BValue oldValue = removeDynamic(property);
    removed(property, oldValue, cx);
    fireEvent(BComponentEvent.PROPERTY_REMOVED, property, oldValue, cx);
  }

  /** Removes every dynamic property. */
  public void removeAll(Context cx)
  {
    for (Property property : getDynamicPropertiesArray())
    {
      remove(property, cx);
    }
  }

  /** Removes the dynamic property with the name. */
  public void remove(String name)
  {
    Property property = getProperty(name);
    if (property == null)
    {
      throw new NoSuchSlotException(name);
    }
    remove(property, null);
  }

  /** Removes the dynamic property that holds the value. */
  public void remove(BValue value)
  {
    for (Property property : getDynamicPropertiesArray())
    {
      if (get(property) == value)
      {
        remove(property, null);
        return;
      }
    }
    throw new NoSuchSlotException(String.valueOf(value));
  }

  public void rename(Property property, String newName)
  {
    rename(property, newName, null);
  }

  /** Renames a dynamic property. */
  public void rename(Property property, String newName, Context cx)
  {
    checkSlot(property);
    checkRename(property, newName, cx);
    String oldName = renameDynamic(property, newName);
    renamed(property, oldName, cx);
    fireEvent(BComponentEvent.PROPERTY_RENAMED, property, BString.make(oldName), cx);
  }

  public void reorder(Property[] order)
  {
    reorder(order, null);
  }

  /**
   * Puts the dynamic properties in the given order (frozen slots stay first). A workbench command's
   * reorder without a context reaches the station through the user's session, with the user's context.
   */
  @Override
  public void reorder(Property[] order, Context cx)
  {
    if (cx == null) cx = USER_SESSION.get();
    checkReorder(order, cx);
    reorderSlots(order);
    fireEvent(BComponentEvent.PROPERTIES_REORDERED, null, null, cx);
  }

  /** Gives the property a display name (a format, evaluated on this component). */
  public void setDisplayName(Property property, BFormat displayName, Context cx)
  {
    Slot slot = checkSlot(property);
    if (displayName == null)
    {
      displayNames.remove(slot);
    }
    else
    {
      displayNames.put(slot, displayName);
    }
    fireEvent(BComponentEvent.FACETS_CHANGED, slot, null, cx);
  }

  /** The display name set with setDisplayName, or the slot's default display name. */
  @Override
  public String getDisplayName(Slot slot, Context cx)
  {
    BFormat displayName = displayNames.get(slot);
    return displayName != null ? displayName.format(this, cx) : super.getDisplayName(slot, cx);
  }

  /** Moves a dynamic property before all other dynamic properties. */
  public void reorderToTop(Property property)
  {
    List<Property> order = new ArrayList<>();
    order.add(property);
    for (Property dynamic : getDynamicPropertiesArray())
    {
      if (dynamic != property)
      {
        order.add(dynamic);
      }
    }
    reorder(order.toArray(new Property[0]), null);
  }

  public void setFacets(Slot slot, BFacets facets)
  {
    setFacets(slot, facets, null);
  }

  /** Sets the facets of a dynamic slot. */
  public void setFacets(Slot slot, BFacets facets, Context cx)
  {
    setDynamicFacets(slot, facets);
    fireEvent(BComponentEvent.FACETS_CHANGED, slot, null, cx);
  }

  @Override
  public void setFlags(Slot slot, int flags, Context cx)
  {
    super.setFlags(slot, flags, cx);
    fireEvent(BComponentEvent.FLAGS_CHANGED, slot, null, cx);
  }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  /** Called after a property of this component is set. */
  @Override
  public void changed(Property property, Context cx)
  {
  }

  /** Called after a dynamic property is added. */
  public void added(Property property, Context cx)
  {
  }

  /** Called after a dynamic property is removed. */
  public void removed(Property property, BValue oldValue, Context cx)
  {
  }

  /** Called after a dynamic property is renamed. */
  public void renamed(Property property, String oldName, Context cx)
  {
  }

  /** Called before a dynamic property is removed; throws to refuse. */
  public void checkRemove(Property property, Context cx)
  {
  }

  /** Called before a dynamic property is renamed; throws to refuse. */
  public void checkRename(Property property, String newName, Context cx)
  {
  }

  /** Called before the dynamic properties are reordered; throws to refuse. */
  public void checkReorder(Property[] order, Context cx)
  {
  }

  /** True if the component may be added under this one. */
  public boolean isChildLegal(BComponent child)
  {
    return true;
  }

  /** True if this component may be added under the given parent. */
  public boolean isParentLegal(BComponent parent)
  {
    return true;
  }

  /** The validator of a property's new values, or null for none. */
  public IPropertyValidator getPropertyValidator(Property property, Context cx)
  {
    return null;
  }

  /** The validator of several properties' new values, or null for none. */
  public IPropertyValidator getPropertyValidator(Property[] properties, Context cx)
  {
    return null;
  }

  @Override
  void validateSet(Property property, BValue value, Context cx)
  {
    IPropertyValidator validator = getPropertyValidator(property, cx);
    if (validator != null)
    {
      validator.validateSet(new SetValidatable(this, property, value), cx);
    }
  }

  @Override
  void fireChanged(Property property, Context cx)
  {
    changed(property, cx);
    fireEvent(BComponentEvent.PROPERTY_CHANGED, property, get(property), cx);
    propagate(property, get(property), cx);
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue invoke(Action action, BValue argument)
  {
    return invoke(action, argument, null);
  }

  /**
   * Runs the action: an action flagged ASYNC is handed to post; any other runs at once through
   * doInvoke. Returns the action's result or null.
   */
  public BValue invoke(Action action, BValue argument, Context cx)
  {
    checkSlot(action);
    if ((getFlags(action) & Flags.ASYNC) != 0)
    {
      post(action, argument, cx);
      return null;
    }
    return doInvoke(action, argument, cx);
  }

  /** Runs an ASYNC action; this default runs it at once, on the caller's thread. */
  public IFuture post(Action action, BValue argument, Context cx)
  {
    doInvoke(action, argument, cx);
    return null;
  }

  /**
   * Calls the class's method do&lt;Action&gt; (the action name with its first letter in upper
   * case), declared with (argument, Context), (argument), (Context) or no parameters.
   */
  public BValue doInvoke(Action action, BValue argument, Context cx)
  {
    if (action instanceof Property && get((Property)action) instanceof BAction)
    {
      // an action held as a property value runs itself on this component
      try
      {
        return ((BAction)get((Property)action)).invoke(this, argument);
      }
      catch (RuntimeException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new BajaRuntimeException(action.getName() + " failed", e);
      }
    }
    String name = action.getName();
    String methodName = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    Method method = findActionMethod(getClass(), methodName);
    if (method == null)
    {
      throw new BajaRuntimeException("No method " + methodName + " on " + getClass().getName());
    }
    Class<?>[] parameterTypes = method.getParameterTypes();
    Object[] arguments = new Object[parameterTypes.length];
    for (int i = 0; i < parameterTypes.length; i++)
    {
      arguments[i] = parameterTypes[i] == Context.class ? cx : argument;
    }
    try
    {
      method.setAccessible(true);
      Object result = method.invoke(this, arguments);
      return result instanceof BValue ? (BValue)result : null;
    }
    catch (InvocationTargetException e)
    {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException)
      {
        throw (RuntimeException)cause;
      }
      if (cause instanceof Error)
      {
        throw (Error)cause;
      }
      throw new BajaRuntimeException(methodName + " failed", cause);
    }
    catch (IllegalAccessException e)
    {
      throw new BajaRuntimeException(methodName + " not accessible", e);
    }
  }

  private static Method findActionMethod(Class<?> cls, String methodName)
  {
    Method best = null;
    for (Class<?> c = cls; c != null && best == null; c = c.getSuperclass())
    {
      for (Method method : c.getDeclaredMethods())
      {
        if (method.getName().equals(methodName) && method.getParameterCount() <= 2 && !method.isBridge()
            && (best == null || method.getParameterCount() > best.getParameterCount()))
        {
          best = method;
        }
      }
    }
    return best;
  }

  /** The default argument of the action, or null. */
  public BValue getActionParameterDefault(Action action)
  {
    BValue parameterDefault = action.getParameterDefault();
    return parameterDefault == null ? null : parameterDefault.newCopy();
  }

////////////////////////////////////////////////////////////////
// Topics and subscribers
////////////////////////////////////////////////////////////////

  /** Fires the topic: subscribers get a TOPIC_FIRED event with the value. */
  public void fire(Topic topic, BValue event, Context cx)
  {
    checkSlot(topic);
    fireEvent(BComponentEvent.TOPIC_FIRED, topic, event, cx);
    propagate(topic, event, cx);
  }

  public Subscriber[] getSubscribers()
  {
    return subscribers.toArray(new Subscriber[0]);
  }

  public boolean isSubscribed()
  {
    return !subscribers.isEmpty();
  }

  /** Called when the first subscriber subscribes. */
  public void subscribed()
  {
  }

  /** Called when the last subscriber unsubscribes. */
  public void unsubscribed()
  {
  }

  final void addSubscriber(Subscriber subscriber)
  {
    if (!subscribers.contains(subscriber))
    {
      subscribers.add(subscriber);
      if (subscribers.size() == 1)
      {
        subscribed();
      }
    }
  }

  final void removeSubscriber(Subscriber subscriber)
  {
    if (subscribers.remove(subscriber) && subscribers.isEmpty())
    {
      unsubscribed();
    }
  }

  /** Sends an event to the subscribers. */
  final void fireEvent(int id, Slot slot, BValue value, Context cx)
  {
    if (subscribers.isEmpty())
    {
      return;
    }
    BComponentEvent event = new BComponentEvent(id, this, slot, value, cx);
    for (Subscriber subscriber : subscribers)
    {
      try
      {
        subscriber.event(event);
      }
      catch (RuntimeException e)
      {
        LOG.log(Level.WARNING, "Subscriber failed on " + this, e);
      }
    }
  }

////////////////////////////////////////////////////////////////
// Links
////////////////////////////////////////////////////////////////

  /** The links that feed this component: its properties that hold a BLink. */
  public BLink[] getLinks()
  {
    return getChildren(BLink.class);
  }

  /** The links that feed the slot of this component. */
  public BLink[] getLinks(Slot targetSlot)
  {
    List<BLink> links = new ArrayList<>();
    for (BLink link : getLinks())
    {
      if (link.getTargetSlotName().equals(targetSlot.getName()))
      {
        links.add(link);
      }
    }
    return links.toArray(new BLink[0]);
  }

  /** The links from this component's slots to other components. */
  public Knob[] getKnobs()
  {
    return knobs.toArray(new Knob[0]);
  }

  /** Feeds the links from a changed property or a fired topic to their targets. */
  private void propagate(Slot sourceSlot, BValue value, Context cx)
  {
    for (BLink link : knobs)
    {
      BComponent target = link.getTargetComponent();
      if (target == null || link.getParent() == null)
      {
        knobs.remove(link);
      }
      else if (link.getEnabled() && link.getSourceSlotName().equals(sourceSlot.getName()))
      {
        Slot targetSlot = link.getTargetSlot();
        if (targetSlot != null && targetSlot.isAction())
        {
          target.invoke(targetSlot.asAction(), value, cx);
        }
        else if (targetSlot != null && targetSlot.isTopic())
        {
          target.fire(targetSlot.asTopic(), value, cx);
        }
        else if (targetSlot != null && targetSlot.isProperty() && value != null)
        {
          target.set(targetSlot.asProperty(), value.newCopy(), cx);
        }
      }
    }
  }

  /** A new link from a slot of the source to a slot of this component (not yet added). */
  public BLink makeLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)
  {
    LinkCheck check = doCheckLink(source, sourceSlot, targetSlot, cx);
    if (!check.isValid())
    {
      throw new BajaRuntimeException(check.getInvalidReason());
    }
    return new BLink(source, sourceSlot.getName(), targetSlot.getName(), true);
  }

  /**
   * Adds a link named name from the source's slot to this component's slot: a fired source topic
   * invokes the target action, a changed source property is copied to the target property.
   */
  public BLink linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    BLink link = new BLink(source, sourceSlot.getName(), targetSlot.getName(), true);
    add(name, link);
    source.knobs.add(link);
    source.knobAdded(link, null);
    return link;
  }

  /** Adds a link (named "link", "link1"...) from the source's slot to this component's slot. */
  public BLink linkTo(BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    return linkTo("link?", source, sourceSlot, targetSlot);
  }

  /** Checks a link from the source's slot to this component's slot. */
  protected LinkCheck doCheckLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)
  {
    return LinkCheck.makeValid();
  }

  /** Called on the source component when a link from it is added. */
  public void knobAdded(Knob knob, Context cx)
  {
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponent.class);

  private static final Logger LOG = Logger.getLogger("baja.component");

  /** The user's context while a workbench command runs on the thread (Command.invoke), else null. */
  public static final ThreadLocal<Context> USER_SESSION = new ThreadLocal<>();

  private volatile BComponentSpace space;
  private int handle;
  private volatile boolean running;
  private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
  private final List<BLink> knobs = new CopyOnWriteArrayList<>();
  private final Map<Slot, BFormat> displayNames = new ConcurrentHashMap<>();
}
