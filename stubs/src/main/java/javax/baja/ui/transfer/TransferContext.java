// Stand-in for the host framework's javax.baja.ui.transfer.TransferContext (the host is not part of this repository).
package javax.baja.ui.transfer;

/** A transfer in progress: what is done (copy, move) with which data. */
public class TransferContext
{
  /** A transfer like the base one (which may be null) with the given action and data. */
  public TransferContext(TransferContext base, int action, TransferEnvelope envelope)
  {
    this.base = base;
    this.action = action;
    this.envelope = envelope;
  }

  public int getAction() { return action; }

  public TransferEnvelope getEnvelope() { return envelope; }

  private final TransferContext base;
  private final int action;
  private final TransferEnvelope envelope;
}
