// Stand-in for the host framework's javax.baja.ui.transfer.TransferEnvelope (the host is not part of this repository).
package javax.baja.ui.transfer;

import javax.baja.space.Mark;

/** Data being copied, cut or dragged, readable as a mark and as text. */
public class TransferEnvelope
{
  public static TransferEnvelope make(Mark mark)
  {
    return new TransferEnvelope(mark);
  }

  private TransferEnvelope(Mark mark)
  {
    this.mark = mark;
  }

  public boolean supports(TransferFormat format)
  {
    return format == TransferFormat.mark || format == TransferFormat.string;
  }

  /** The mark, or its text for the string format. */
  public Object getData(TransferFormat format)
    throws UnsupportedFormatException
  {
    if (format == TransferFormat.mark) return mark;
    if (format == TransferFormat.string) return mark.toStringFormat();
    throw new UnsupportedFormatException(String.valueOf(format));
  }

  private final Mark mark;
}
