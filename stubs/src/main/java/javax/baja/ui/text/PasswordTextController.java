// Stand-in for the host framework's javax.baja.ui.text.PasswordTextController (the host is not part of this repository).
package javax.baja.ui.text;

/** A text controller for password fields: nothing typed can be copied out. */
public class PasswordTextController
  extends TextController
{
}
