// Stand-in for the host framework's javax.baja.sys.InvalidEnumException (the host is not part of this repository).
package javax.baja.sys;

/** An ordinal or tag that a range does not have. */
public class InvalidEnumException
  extends BajaRuntimeException
{
  public InvalidEnumException(String ordinalOrTag)
  {
    super(ordinalOrTag);
  }
}
