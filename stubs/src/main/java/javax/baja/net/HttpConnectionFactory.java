// Stand-in for the host framework's javax.baja.net.HttpConnectionFactory (the host is not part of this repository).
package javax.baja.net;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes HTTP connections.
 *
 * Redirect setting: the Java system property {@value #REDIRECT_PROPERTY} sends requests to
 * another address, so that the station shell and tests reach the controller stand-in on this
 * machine instead of a real controller. Its value is either one address that every request goes
 * to, e.g. {@code -DnE2Link.stub.httpRedirect=127.0.0.1:8088}, or comma separated pairs
 * "from=to", where "from" is a host or a host:port, e.g.
 * {@code -DnE2Link.stub.httpRedirect=169.254.1.123=127.0.0.1:8088,10.0.0.5:80=127.0.0.1:8089}.
 *
 * After the redirect, a connection is made only to a loopback address (127.0.0.0/8, ::1,
 * localhost); any other address fails with an IOException and nothing is sent.
 */
public final class HttpConnectionFactory
{
  public static final String REDIRECT_PROPERTY = "nE2Link.stub.httpRedirect";

  private HttpConnectionFactory() {}

  public static HttpConnection make(String url) throws IOException
  {
    return new HttpConnection(redirect(new URL(url)));
  }

  /** The URL with its host and port replaced as the redirect setting says. */
  static URL redirect(URL url) throws IOException
  {
    String setting = System.getProperty(REDIRECT_PROPERTY, "").trim();
    if (setting.isEmpty())
    {
      return url;
    }
    Map<String, String> targets = new LinkedHashMap<>();
    String everything = null;
    for (String entry : setting.split(","))
    {
      int equals = entry.indexOf('=');
      if (equals < 0)
      {
        everything = entry.trim();
      }
      else
      {
        targets.put(entry.substring(0, equals).trim(), entry.substring(equals + 1).trim());
      }
    }
    int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
    String target = targets.get(url.getHost() + ":" + port);
    if (target == null)
    {
      target = targets.get(url.getHost());
    }
    if (target == null)
    {
      target = everything;
    }
    if (target == null)
    {
      return url;
    }
    String file = url.getFile().isEmpty() ? "/" : url.getFile();
    return new URL(url.getProtocol() + "://" + target + file);
  }
}
