// Stand-in for the host framework's javax.baja.ui.transfer.TransferFormat (the host is not part of this repository).
package javax.baja.ui.transfer;

/** A form in which transferred data can be read. */
public class TransferFormat
{
  /** The data as a mark of objects. */
  public static final TransferFormat mark = new TransferFormat("mark");
  /** The data as text. */
  public static final TransferFormat string = new TransferFormat("string");

  private TransferFormat(String name)
  {
    this.name = name;
  }

  @Override
  public String toString() { return name; }

  private final String name;
}
