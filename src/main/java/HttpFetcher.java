import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Class used to open HTTP connections, following redirects.
 */

public class HttpFetcher {
  /**
   * Open a connection to a URL.
   *
   * @param  url   url to fetch
   * @result opened connection
   */
  public HttpConnection open(String url) throws IOException {
    return openWithRedirects(url, null);
  }

  /**
   * 
   * As above, but handles redirects.
   *
   * @param  url       url to fetch
   * @param  listener  listener to notify of every connection made (can be null)
   * @result opened connection
   */
  public HttpConnection openWithRedirects(String url, ConnectionListener listener) throws IOException {
    // Opens url, then opens it again inside the loop and follows redirect responses for as long as
    // they give a Location. The listener always receives the url first passed in.
    HttpConnection conn;
    String origUrl = url;
    
    conn = (HttpConnection)Connector.open(url);
    if (listener != null) {
      listener.onConnect(origUrl, conn);
    }

    for (;;) {
      if (url == null) return conn;
      HttpConnection next = (HttpConnection)Connector.open(url);
      if (listener != null) {
	listener.onConnect(origUrl, next);
      }

      switch (next.getResponseCode()) {
      case HttpConnection.HTTP_MOVED_PERM:
      case HttpConnection.HTTP_MOVED_TEMP:
      case HttpConnection.HTTP_SEE_OTHER:
      case HttpConnection.HTTP_TEMP_REDIRECT:
	// A missing Location sets url to null, which ends the loop on the next pass.
	url = next.getHeaderField("Location");
	// A relative location is resolved against the current host
	if (url != null && url.startsWith("/")) {
	  StringBuffer sb = new StringBuffer();
	  sb.append("http://");
	  sb.append(next.getHost());
	  sb.append(':');
	  sb.append(next.getPort());
	  sb.append(url);
	  url = sb.toString();
	}
	if (next != null) {
	  next.close();
	}
	if (conn != next && conn != null) {
	  conn.close();
	  conn = next;
	}
        break;
      // Any response that is not a redirect ends the loop: the earlier connection is closed and
      // this one is returned.
      default:
        url = null;
	if (conn != null) {
	  conn.close();
	}
	conn = next;
        break;
      }
    }
  }
  
  /**
   * Listener notified each time openWithRedirect opens a new connection.
   */
  public interface ConnectionListener {
    /**
     * Invoked every time openWithRedirect opens a connection.
     *
     * @param conn  connection just opened
     * @param url   url originally passed to openWithRedirects
     */
    public void onConnect(String url, HttpConnection conn) throws IOException;
  }

}
