// Stand-in for the host framework's javax.baja.util.Invocation (the host is not part of this repository).
package javax.baja.util;

import java.util.Objects;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/** An action invocation on a component, run later by a worker thread. */
public class Invocation
  implements Runnable
{
  public Invocation(BComponent target, Action action, BValue argument, Context context)
  {
    this.target = target;
    this.action = action;
    this.argument = argument;
    this.context = context;
  }

  @Override
  public void run()
  {
    target.doInvoke(action, argument, context);
  }

  /** Two invocations of the same action on the same component with equal arguments coalesce. */
  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof Invocation))
    {
      return false;
    }
    Invocation that = (Invocation)other;
    return that.target == target && that.action == action && Objects.equals(that.argument, argument);
  }

  @Override
  public int hashCode()
  {
    return System.identityHashCode(target) * 31 + System.identityHashCode(action);
  }

  private final BComponent target;
  private final Action action;
  private final BValue argument;
  private final Context context;
}
