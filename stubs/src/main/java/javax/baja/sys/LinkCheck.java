// Stand-in for the host framework's javax.baja.sys.LinkCheck (the host is not part of this repository).
package javax.baja.sys;

/** Whether a link may be made, and why not. */
public final class LinkCheck
{
  public static LinkCheck makeValid() { return new LinkCheck(true, null); }

  public static LinkCheck makeInvalid(String reason) { return new LinkCheck(false, reason); }

  private LinkCheck(boolean valid, String reason)
  {
    this.valid = valid;
    this.reason = reason;
  }

  public boolean isValid() { return valid; }

  public String getInvalidReason() { return reason; }

  private final boolean valid;
  private final String reason;
}
