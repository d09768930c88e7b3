// Stand-in for the host framework's javax.baja.ui.text.PasswordRenderer (the host is not part of this repository).
package javax.baja.ui.text;

/** A text renderer that shows each character as a mask character. */
public class PasswordRenderer
  extends TextRenderer
{
}
