// Stand-in for the host framework's javax.baja.gx.IRectGeom (the host is not part of this repository).
package javax.baja.gx;

/** A rectangle. */
public interface IRectGeom
{
  double x();

  double y();

  double width();

  double height();
}
