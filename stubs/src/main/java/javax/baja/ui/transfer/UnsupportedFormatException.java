// Stand-in for the host framework's javax.baja.ui.transfer.UnsupportedFormatException (the host is not part of this repository).
package javax.baja.ui.transfer;

/** Thrown when transferred data cannot be read in the asked form. */
public class UnsupportedFormatException
  extends Exception
{
  public UnsupportedFormatException(String message)
  {
    super(message);
  }
}
