import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class HttpClient
{
  private int cookieLimit = 0;
  private Vector cookies = null;
  /**
   * Only postWithCookies checks this flag. postSimple and HeaderApplier send stored cookies
   * regardless of it.
   */
  public boolean cookiesDisabled = false;
  
  public void setCookiesDisabled(boolean val)
  {
    cookiesDisabled = val;
  }
  
  // Send an http request.  If receiveData is true, the response is read
  // and returned, or the response code message if an error was
  // encountered.  If receiveData is false, no data is read and null is
  // returned.
  //
  // If allowRedirects is true, the url is opened again through the
  // redirecting fetcher.
  //
  public Object postSimple(String url, String out_data, boolean receiveData, boolean allowRedirects) throws java.io.IOException
  {
    Object retval = null;
    HttpConnection conn = null;
    InputStream is = null;
    
    try
    {        
      conn = (HttpConnection) Connector.open(url);
      setClientHeaders(conn);
      conn.setRequestMethod(HttpConnection.POST);

      // Set cookies, if any.
      if (cookies != null && cookies.size() > 0)
      {
        // Stored cookies are joined into one header, e.g. "a=1" and "b=2" give "a=1; b=2".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++)
        {
          buffer.append((String)(cookies.elementAt(i)));
          if (i+1 < cookies.size())
            buffer.append("; ");
        }
        conn.setRequestProperty("Cookie", buffer.toString());
      }
      
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");			
      // Both the length and the written body come from getBytes() in the default encoding, so they
      // agree even when characters take several bytes.
      conn.setRequestProperty("Content-Length", "" + out_data.getBytes().length);
      
      conn.setRequestProperty("Connection", "close");

      // All request headers are set before the body stream is opened, so they go out with the
      // request.
      DataOutputStream dataout = new DataOutputStream(conn.openDataOutputStream());

      dataout.write(out_data.getBytes());
      dataout.close();

      if (receiveData)
      {
        String ctype = conn.getType();
        // Reading the type and status makes the request go out. A non-OK status returns its
        // message instead of the body.
        String err = getStatusError(conn);
        if (err == null)
        {
          DataInputStream datain = conn.openDataInputStream();
          retval = readBody(conn, ctype, datain);
          datain.close();
        }
        else
        {
          retval = err;
        }
      }
      else 
      {      
        // When no body is wanted, opening the input stream still sends the request. A
        // NumberFormatException here is ignored, and the result stays null.
        try
        {
          is = conn.openInputStream();
        }
        catch (java.lang.NumberFormatException e)
        {
        }
      }
      
      // The url is opened again through HttpFetcher, and the first connection is closed first.
      // Nothing is read from the new connection, and retval is unchanged. The new connection is
      // only closed in the finally block.
      if (allowRedirects)
      {
        HttpFetcher ft = new HttpFetcher();
        conn.close();
        conn = ft.openWithRedirects(url, new HeaderApplier());
      }
    }
    finally
    {
      // Separate try blocks let the connection close even if closing the stream fails.
      try
      {
        if (is != null)
        {
          is.close();
          is = null;
        }
      }
      catch (Exception e)
      { 
      }
      try
      {
        if (conn != null)
        {
          conn.close();
          conn = null;
        }
      }
      catch (java.io.IOException e)
      {
      }
    }
    return retval;
  }
  
  /**
   * Gives every connection HttpFetcher opens the same client headers, POST method and stored
   * cookies. It writes no body and sets no Content-Type.
   */
  class HeaderApplier implements HttpFetcher.ConnectionListener
  {
    public void onConnect(String url, HttpConnection conn) throws java.io.IOException
    {
	    setClientHeaders(conn);
	    conn.setRequestMethod(HttpConnection.POST);

	    // Set cookies, if any.
	    if (cookies != null && cookies.size() > 0)
	    {
	      StringBuffer buffer = new StringBuffer();
	      for (int i = 0; i < cookies.size(); i++)
	      {
	        buffer.append((String)(cookies.elementAt(i)));
	        if (i+1 < cookies.size())
	          buffer.append("; ");
	      }
	      conn.setRequestProperty("Cookie", buffer.toString());
	    }
    }
  }
  
  // Send an http POST request.  If receiveData is true, the response is
  // read and returned, or the response code message if an error was
  // encountered.  If receiveData is false, no data is read and null is
  // returned.
  //
  // Cookies are also accepted.
  //
  public Object postWithCookies(String url, String out_data, boolean receiveData, boolean allowRedirects) throws java.io.IOException
  {
    Object retval = null;
    HttpConnection conn = null;
    InputStream is = null;
    
    try
    {        
      conn = (HttpConnection) Connector.open(url);
      setClientHeaders(conn);
      conn.setRequestMethod(HttpConnection.POST);

      // Set cookies, if any.
      if (!cookiesDisabled)
      {
	      if (cookies != null && cookies.size() > 0)
	      {
	        StringBuffer buffer = new StringBuffer();
	        for (int i = 0; i < cookies.size(); i++)
	        {
	          buffer.append((String)(cookies.elementAt(i)));
	          if (i+1 < cookies.size())
	            buffer.append("; ");
	        }
	        conn.setRequestProperty("Cookie", buffer.toString());
	      }
      }
      
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");			
      conn.setRequestProperty("Content-Length", "" + out_data.getBytes().length);
      
      conn.setRequestProperty("Connection", "close");

      DataOutputStream dataout = new DataOutputStream(conn.openDataOutputStream());

      dataout.write(out_data.getBytes());
      dataout.close();

      if (receiveData)
      {
        DataInputStream datain = conn.openDataInputStream();

        // Get set-cookies, if any.
        int n = 0;
        // Any header key containing "cookie" counts. Each value is cut at the first ';', e.g.
        // "sid=42; Path=/" keeps "sid=42". A non-empty set replaces the stored list instead of
        // merging with it. Cookies are kept even when the status is an error.
        Vector received = new Vector();
        while (true)
        {
          // Headers are walked by index until getHeaderField returns null.
          String v = conn.getHeaderField(n);
          if (v == null)
            break;
          
          String key = conn.getHeaderFieldKey(n);
          n++;

          // Check if key is set-cookie.  We'll accept all set-cookie
          // headers as cookies.
          if (key.toLowerCase().indexOf("cookie") >= 0)
          {
            // Find the semicolon in the value and truncate it, keeping
            // just the key=value portion.
            int ix = v.indexOf(';');
            
            String cookieval;
            if (ix >= 0)
              cookieval = v.substring(0, ix);
            else
              cookieval = v;
            
            // Add to the received cookies.
            received.addElement(cookieval);
          }
        }
        // Keep the stored cookies if none were set.
        if (received.size() > 0)
          cookies = received;
        
        String ctype = conn.getType();
        String err = getStatusError(conn);
        if (err == null)
        {
          retval = readBody(conn, ctype, datain);
        }
        else
        {
          retval = err;
        }
        datain.close();
      }
      else 
      {      
        is = conn.openInputStream();
      }
    }
    finally
    {
      try
      {
        if (is != null)
        {
          is.close();
          is = null;
        }
        if (conn != null)
        {
          conn.close();
          conn = null;
        }
      }
      catch (java.io.IOException e)
      {
      }
    }
    return retval;
  }

  // Read data from the connection.
  private Object readBody(HttpConnection conn, String content_type, DataInputStream datain)
  {
    Object retval = null;
		try
		{
      if (content_type != null && content_type.startsWith("text"))
      // Text response (either html or plain)
      {				
        String svr_resp = new String();
        int ch;
        // Each byte becomes one char (0-255), with no charset decoding.
        while ((ch = datain.read()) >= 0)
          svr_resp += (char) ch;
        retval = svr_resp;
      }
      else if (content_type != null && content_type.startsWith("image"))
      // Image response
      {
        int n = 0;
        // The buffer grows by 2048 bytes each time it fills. A 5000-byte image goes 2048, 4096,
        // 6144.
        int l = 2048;
        byte[] b = new byte[l];
    		int readch;
        while ((readch = datain.read()) != -1)
        {
          b[n] = (byte) readch;
          n++;
          if (n == l)
          {
            l += 2048;
            byte[] temp = new byte[l];
            for (int i = 0; i < n; i++)
              temp[i] = b[i];
            b = temp;
          }
        }
        // Only the first n bytes are decoded.
        retval = Image.createImage(b, 0, n);
      }
    } 
    catch (IOException e) {
    }
    return retval;
	}
	
  // Add headers to the request.
  private void setClientHeaders(HttpConnection conn) throws java.io.IOException
  {
    String config = System.getProperty("microedition.configuration");
    String profile = System.getProperty("microedition.profiles");
    String locale = System.getProperty("microedition.locale");

    // A missing system property shows up as "null" in this header.
    conn.setRequestProperty("User-Agent", "Profile/" + profile + " Configuration/" + config);
    
    if (locale != null)
    {
      conn.setRequestProperty("Content-Language", locale);
    }
	}
	
  // Returns an error, if the server does not return HTTP_OK.
  public String getStatusError(HttpConnection conn)
  {
    String retval = null;
    int code = 0;
    try
    {
      // If reading the code throws IOException, null is returned, which callers treat as success.
      // Other codes become e.g. "WARNING: Server status [404]".
      code = conn.getResponseCode();
      if (code == HttpConnection.HTTP_NOT_IMPLEMENTED)
        retval = "METHOD NOT IMPLEMENTED";
      else if (code == HttpConnection.HTTP_VERSION)
        retval = "INCOMPATIBLE HTTP VERSION";
      else if (code == HttpConnection.HTTP_INTERNAL_ERROR)
        retval = "INTERNAL SERVER ERROR";
      else if (code == HttpConnection.HTTP_GATEWAY_TIMEOUT)
        retval = "GATEWAY TIMEOUT";
      else if (code == HttpConnection.HTTP_BAD_GATEWAY)
        retval = "BAD GATEWAY";
      else if (code != HttpConnection.HTTP_OK)
        retval = "WARNING: Server status [" + code + "]";
    }
    catch (IOException e)
    {
    }
    return retval;
  }
}
