// Stand-in for the host framework's javax.baja.sys.Cursor (the host is not part of this repository).
package javax.baja.sys;

/** Steps over a sequence: next() moves to the next item, get() returns it. */
public interface Cursor<T>
{
  boolean next();

  T get();
}
