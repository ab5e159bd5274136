/*
 * Tests the helpers behind Comic's networking one at a time. It covers form encoding in
 * QueryBuilder and status text in HttpClient.getStatusError. It checks which connection
 * HttpFetcher returns, and whether HttpClient's session cookie lasts over an answer that sets
 * none.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import org.junit.Test;

public class RulesTest
{
  @Test
  public void queryBuilderEncodesValuesAndSeparatesFields()
  {
    QueryBuilder query = new QueryBuilder();
    query.add("comic", " #%&'+<=>[\\]^{}~.@");
    query.add("maxWidth", 150);
    query.add("expires", 5L);
    query.add("alterDim", true);
    // Space becomes %20, '#' becomes %23, and so on in lower-case hex, while '.' and '@' pass
    // unchanged. Numbers and booleans are written as plain text, and fields are joined with '&'.
    assertEquals("comic=%20%23%25%26%27%2b%3c%3d%3e%5b%5c%5d%5e%7b%7d%7e.@&maxWidth=150&expires=5&alterDim=true",
        query.toString());
  }

  @Test
  public void statusErrorNamesEachStatusButOk()
  {
    int[] codes = {200, 501, 505, 500, 504, 502, 403};
    String[] errors = {null, "METHOD NOT IMPLEMENTED", "INCOMPATIBLE HTTP VERSION", "INTERNAL SERVER ERROR",
        "GATEWAY TIMEOUT", "BAD GATEWAY", "WARNING: Server status [403]"};
    for (int i = 0; i < codes.length; i++)
    {
      final int code = codes[i];
      // The proxy returns the code for any method called, so getResponseCode yields it; 200 alone
      // maps to null.
      HttpConnection conn = (HttpConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class[] {HttpConnection.class}, (proxy, method, args) -> code);
      assertEquals(errors[i], new HttpClient().getStatusError(conn));
    }
  }

  @Test
  public void fetcherReturnsTheConnectionThatAnswered() throws Exception
  {
    Handset.restartServer();
    final Vector opened = new Vector();
    HttpConnection conn = new HttpFetcher().openWithRedirects("http://localhost:8080/login",
        (url, next) -> opened.addElement(next));
    assertSame(opened.lastElement(), conn);
    assertEquals(200, conn.getResponseCode());
    conn.close();
  }

  @Test
  public void clientKeepsSessionCookieWhenLaterAnswerSetsNone() throws Exception
  {
    Handset.restartServer();
    HttpClient client = new HttpClient();
    // The /reg answer body is the new password, returned here as a String.
    String password = (String) client.postSimple("http://localhost:8080/reg", "username=ann", true, false);
    assertEquals("true", client.postWithCookies("http://localhost:8080/login",
        "username=ann&password=" + password, true, false));
    // This failed login sets no cookie, which must not wipe the session kept from the previous
    // login.
    assertEquals("false", client.postWithCookies("http://localhost:8080/login",
        "username=ann&password=wrong", true, false));
    // 404, not 403: the server still knows the session.
    assertEquals("WARNING: Server status [404]",
        client.postSimple("http://localhost:8080/comic", "comic=None", true, false));
  }
}
