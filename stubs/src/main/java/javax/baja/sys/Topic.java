// Stand-in for the host framework's javax.baja.sys.Topic (the host is not part of this repository).
package javax.baja.sys;

/** A slot on which a component fires events to its subscribers. */
public interface Topic
  extends Slot
{
}
