// Stand-in for the host framework's javax.baja.file.FilePath (the host is not part of this repository).
package javax.baja.file;

import javax.baja.naming.OrdQuery;

/**
 * A "file:" query. A body starting with '^' is in the station's home folder, one starting with
 * '/' is an absolute path on this machine; any other body is relative (to the station's home
 * folder when nothing comes before it).
 */
public class FilePath
  implements OrdQuery
{
  public FilePath(String body)
  {
    this.body = body;
  }

  @Override
  public String getScheme() { return "file"; }

  @Override
  public String getBody() { return body; }

  public boolean isAbsolute() { return body.startsWith("^") || body.startsWith("/"); }

  @Override
  public String toString() { return "file:" + body; }


  private final String body;
}
