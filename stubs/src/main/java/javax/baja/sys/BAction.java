// Stand-in for the host framework's javax.baja.sys.BAction (the host is not part of this repository).
package javax.baja.sys;

/** An action held as a property value: it runs invoke on the component that holds it. */
public abstract class BAction
  extends BComponent
{
  /** The type of the argument, or null for none. */
  public abstract Type getParameterType();

  /** The default argument, or null for none. */
  public abstract BValue getParameterDefault();

  /** The type of the result, or null for none. */
  public abstract Type getReturnType();

  /** Runs the action on the target. */
  public abstract BValue invoke(BComponent target, BValue parameter)
    throws Exception;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAction.class);
}
