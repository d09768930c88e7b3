// Stand-in for the host framework's javax.baja.sys.Action (the host is not part of this repository).
package javax.baja.sys;

/** A slot that a component runs on request: invoke(action, arg) calls its do<Name> method. */
public interface Action
  extends Slot
{
  /** The default argument, or null for an action without a parameter. */
  BValue getParameterDefault();
}
