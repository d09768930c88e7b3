// Stand-in for the host framework's javax.baja.collection.TableCursor (the host is not part of this repository).
package javax.baja.collection;

import java.util.stream.Stream;

import javax.baja.sys.BObject;
import javax.baja.sys.Cursor;

/** Walks the rows of a table: next() moves to the next row, get() is its object. */
public interface TableCursor<T>
  extends Cursor<T>, AutoCloseable
{
  /** The current row's value in the column. */
  BObject cell(Column column);

  /** The rows not read yet. */
  Stream<T> stream();

  @Override
  void close();
}
