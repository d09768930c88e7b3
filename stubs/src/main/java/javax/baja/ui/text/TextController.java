// Stand-in for the host framework's javax.baja.ui.text.TextController (the host is not part of this repository).
package javax.baja.ui.text;

/** Decides how a text editor handles the user's input. */
public class TextController
{
}
