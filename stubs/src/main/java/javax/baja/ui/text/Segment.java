// Stand-in for the host framework's javax.baja.ui.text.Segment (the host is not part of this repository).
package javax.baja.ui.text;

/** A run of text of one kind, as a text renderer colors it. */
public class Segment
{
  public Segment(String text)
  {
    this.text = text;
  }

  @Override
  public String toString() { return text; }

  private final String text;
}
