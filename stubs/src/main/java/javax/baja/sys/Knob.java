// Stand-in for the host framework's javax.baja.sys.Knob (the host is not part of this repository).
package javax.baja.sys;

/** The source end of a link, as seen from the source component. */
public interface Knob
{
  BLink getLink();

  BComponent getSourceComponent();

  BComponent getTargetComponent();
}
