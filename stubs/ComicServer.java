/*
 * A stand-in for the suite's registration, login and comic servers, which
 * cannot be had. It serves what the MIDlets call on localhost:8080, the port
 * that the JAD names (Reg, Login-URL, Comic), and keeps its users and
 * sessions in memory. Start it with: java stubs/ComicServer.java
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ComicServer
{
  // The strips that the Comic MIDlet offers, by title without spaces.
  private static final List<String> COMICS = Arrays.asList("StrangeBreed", "GibblegutsDaily", "GibblegutsSmirk");
  private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

  private final Map<String, String> passwords = new HashMap<String, String>();
  private final Set<String> mobiles = new HashSet<String>();
  private final Set<String> sessions = new HashSet<String>();
  private final SecureRandom random = new SecureRandom();
  private HttpServer server;

  public static void main(String[] args) throws IOException
  {
    new ComicServer().start(8080);
    System.out.println("ComicServer listening on http://localhost:8080 (/reg, /login, /comic)");
  }

  public void start(int port) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/reg", this::register);
    server.createContext("/login", this::login);
    server.createContext("/comic", this::comic);
    server.start();
  }

  public void stop()
  {
    server.stop(0);
  }

  // firstName, lastName, username, email, mobileNumber: answers userExists,
  // numberExists, or the new user's password.
  private synchronized void register(HttpExchange exchange) throws IOException
  {
    Map<String, String> form = readForm(exchange);
    String username = form.get("username");
    String mobile = form.get("mobileNumber");
    String answer;
    if (passwords.containsKey(username))
      answer = "userExists";
    else if (mobiles.contains(mobile))
      answer = "numberExists";
    else
    {
      answer = newToken(8);
      passwords.put(username, answer);
      mobiles.add(mobile);
    }
    sendText(exchange, 200, answer);
  }

  // username, password: answers true, with a session cookie, or false.
  private synchronized void login(HttpExchange exchange) throws IOException
  {
    Map<String, String> form = readForm(exchange);
    String password = passwords.get(form.get("username"));
    boolean valid = password != null && password.equals(form.get("password"));
    if (valid)
    {
      String session = newToken(16);
      sessions.add(session);
      exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
    }
    sendText(exchange, 200, String.valueOf(valid));
  }

  // comic, maxWidth, maxHeight, alterDim: answers the strip as a PNG drawn to
  // maxWidth x maxHeight; 403 without a session from a login, 404 for a strip
  // it does not have.
  private synchronized void comic(HttpExchange exchange) throws IOException
  {
    Map<String, String> form = readForm(exchange);
    if (!hasSession(exchange.getRequestHeaders().getFirst("Cookie")))
    {
      sendText(exchange, 403, "Log in first");
      return;
    }
    String name = form.get("comic");
    if (!COMICS.contains(name))
    {
      sendText(exchange, 404, "No comic " + name);
      return;
    }
    int width = Integer.parseInt(form.get("maxWidth"));
    int height = Integer.parseInt(form.get("maxHeight"));
    BufferedImage strip = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = strip.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, width, height);
    g.setColor(Color.BLACK);
    g.drawRect(0, 0, width - 1, height - 1);
    g.drawString(name, 4, height / 2);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(strip, "png", png);
    send(exchange, 200, "image/png", png.toByteArray());
  }

  private boolean hasSession(String cookieHeader)
  {
    if (cookieHeader == null)
      return false;
    for (String cookie : cookieHeader.split(";"))
    {
      String[] pair = cookie.trim().split("=", 2);
      if (pair.length == 2 && pair[0].equals("session") && sessions.contains(pair[1]))
        return true;
    }
    return false;
  }

  private String newToken(int length)
  {
    StringBuilder token = new StringBuilder();
    for (int i = 0; i < length; i++)
      token.append(CHARS.charAt(random.nextInt(CHARS.length())));
    return token.toString();
  }

  private static Map<String, String> readForm(HttpExchange exchange) throws IOException
  {
    Map<String, String> form = new HashMap<String, String>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String field : body.split("&"))
    {
      String[] pair = field.split("=", 2);
      if (pair.length == 2)
        form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
    }
    return form;
  }

  private static void sendText(HttpExchange exchange, int status, String text) throws IOException
  {
    send(exchange, status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
  {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
