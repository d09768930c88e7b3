// Stand-in for the host framework's javax.baja.sys.IllegalParentException (the host is not part of this repository).
package javax.baja.sys;

/** A component added under a parent it does not accept, or that does not accept it. */
public class IllegalParentException
  extends LocalizableRuntimeException
{
  public IllegalParentException(String moduleName, String key, Object[] args)
  {
    super(moduleName, key, args);
  }

  /** A plain message, not from a lexicon. */
  IllegalParentException(String message)
  {
    super(null, message);
  }

  @Override
  public String getLocalizedMessage()
  {
    return getModuleName() == null ? getKey() : super.getLocalizedMessage();
  }
}
