// Stand-in for the host framework's javax.baja.workbench.CannotSaveException (the host is not part of this repository).
package javax.baja.workbench;

/** Thrown by an editor whose current input cannot be saved. */
public class CannotSaveException
  extends Exception
{
  public CannotSaveException()
  {
    super();
  }

  public CannotSaveException(String message)
  {
    super(message);
  }
}
