// Stand-in for the host framework's javax.baja.collection.BITable (the host is not part of this repository).
package javax.baja.collection;

import java.util.List;

import javax.baja.sys.BInterface;

/** Rows of objects with columns, read with a cursor. */
public interface BITable<T>
  extends BInterface
{
  /** A new cursor before the first row. */
  TableCursor<T> cursor();

  List<Column> getColumns();
}
