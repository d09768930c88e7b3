// Stand-in for the host framework's javax.baja.ui.transfer.Clipboard (the host is not part of this repository).
package javax.baja.ui.transfer;

/** The clipboard of the user interface: the data last copied or cut, or null. */
public class Clipboard
{
  public static Clipboard getDefault() { return DEFAULT; }

  public synchronized TransferEnvelope getContents() { return contents; }

  public synchronized void setContents(TransferEnvelope contents) { this.contents = contents; }

  private static final Clipboard DEFAULT = new Clipboard();

  private TransferEnvelope contents;
}
