// Stand-in for the host framework's javax.baja.collection.Column (the host is not part of this repository).
package javax.baja.collection;

/** A column of a table; a cursor gives a row's cell for it. */
public interface Column
{
}
