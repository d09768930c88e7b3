// Stand-in for the host framework's javax.baja.sys.LocalizableException (the host is not part of this repository).
package javax.baja.sys;

/** A checked error with a localized message and a plain one. */
public class LocalizableException
  extends Exception
{
  public LocalizableException(String localizedMessage, String message)
  {
    super(message);
    this.localizedMessage = localizedMessage;
  }

  @Override
  public String getLocalizedMessage()
  {
    return localizedMessage;
  }

  private final String localizedMessage;
}
