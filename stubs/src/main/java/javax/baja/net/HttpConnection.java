// Stand-in for the host framework's javax.baja.net.HttpConnection (the host is not part of this repository).
package javax.baja.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request and its response, made with java.net.HttpURLConnection. Only loopback
 * addresses are connected to (see HttpConnectionFactory for the redirect setting).
 */
public class HttpConnection
{
  HttpConnection(URL url)
  {
    this.url = url;
  }

  public void setRequestMethod(String method)
  {
    this.method = method;
  }

  public void setRequestHeader(String name, String value)
  {
    headers.put(name, value);
  }

  /** Sends the request without a body. */
  public void connect() throws IOException
  {
    open().connect();
  }

  /** Sends the request with length bytes of body read from content. */
  public void connect(int length, InputStream content) throws IOException
  {
    HttpURLConnection opened = open();
    opened.setDoOutput(true);
    opened.setFixedLengthStreamingMode(length);
    try (OutputStream out = opened.getOutputStream())
    {
      byte[] buffer = new byte[8192];
      int remaining = length;
      while (remaining > 0)
      {
        int count = content.read(buffer, 0, Math.min(buffer.length, remaining));
        if (count < 0)
        {
          break;
        }
        out.write(buffer, 0, count);
        remaining -= count;
      }
    }
  }

  public int getStatusCode() throws IOException
  {
    return connection().getResponseCode();
  }

  /** The whole response body (the error body for an error status). */
  public byte[] readContent() throws IOException
  {
    HttpURLConnection opened = connection();
    InputStream in = opened.getResponseCode() >= 400 ? opened.getErrorStream() : opened.getInputStream();
    if (in == null)
    {
      return new byte[0];
    }
    try (InputStream body = in)
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      body.transferTo(bytes);
      return bytes.toByteArray();
    }
  }

  public void close()
  {
    if (connection != null)
    {
      connection.disconnect();
    }
  }

  private HttpURLConnection open() throws IOException
  {
    InetAddress address = InetAddress.getByName(url.getHost());
    // The host name is looked up before any request is built, and a host that is not a loopback
    // address fails here with an IOException. This restriction exists only in this stub; the
    // framework's own connection is a general HTTP client that reaches any host.
    if (!address.isLoopbackAddress())
    {
      throw new IOException("Not a loopback address: " + url.getHost()
        + " (set -D" + HttpConnectionFactory.REDIRECT_PROPERTY + " to reach the controller stand-in)");
    }
    connection = (HttpURLConnection)url.openConnection();
    connection.setRequestMethod(method);
    connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
    connection.setReadTimeout(READ_TIMEOUT_MILLIS);
    for (Map.Entry<String, String> header : headers.entrySet())
    {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    return connection;
  }

  private HttpURLConnection connection() throws IOException
  {
    if (connection == null)
    {
      throw new IOException("Not connected");
    }
    return connection;
  }

  private static final int CONNECT_TIMEOUT_MILLIS = 10000;
  private static final int READ_TIMEOUT_MILLIS = 60000;

  private final URL url;
  private final Map<String, String> headers = new LinkedHashMap<>();
  private String method = "GET";
  private HttpURLConnection connection;
}
