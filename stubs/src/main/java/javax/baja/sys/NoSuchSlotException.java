// Stand-in for the host framework's javax.baja.sys.NoSuchSlotException (the host is not part of this repository).
package javax.baja.sys;

/** A slot that a complex does not have. */
public class NoSuchSlotException
  extends BajaRuntimeException
{
  public NoSuchSlotException(String slotName)
  {
    super(slotName);
  }
}
