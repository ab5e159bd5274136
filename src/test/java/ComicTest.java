/*
 * Drives the Comic MIDlet through the Handset helpers on the headless emulator, against the
 * in-process ComicServer on port 8080. Every test starts from reset, so there are no saved details
 * and the server has no users. startRegistered runs Registration first, because Comic reads the
 * saved details. pixel() then checks what the strip viewer draws. The tests cover login checks,
 * loading, cancelling and failing a strip, scrolling, and the About alert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class ComicTest
{
  /**
   * GREY is the background the tests expect around the strip; BLACK is the strip's one-pixel
   * border, drawn by the server.
   */
  static final int BLACK = 0x000000;
  static final int GREY = 0x808080;
  /**
   * The password the server handed out at registration, as read back from the handset's store.
   */
  String password;

  @Before
  public void setUp() throws Exception
  {
    Handset.reset();
  }

  // Registers ann, then starts Comic on its Login form.
  void startRegistered() throws Exception
  {
    Handset.register(RegistrationTest.ANN);
    // Record 2 of UserDetails holds the password; RegistrationTest shows the record order, with
    // the username at 1.
    password = Handset.saved(2);
    // Registration must end before Headless can start Comic; exit() waits for the launcher.
    Handset.exit();
    Handset.start("Comic");
    Handset.waitFor("SplashScreen");
    Handset.waitFor("Login");
  }

  void login() throws Exception
  {
    startRegistered();
    Handset.command("Login");
    Handset.waitFor("Enter Details");
  }

  // The viewer's pixel at x, y, as it paints itself.
  int pixel(int x, int y) throws Exception
  {
    // The 176 x 176 image matches the canvas size that the centring checks assume. paint is
    // protected, so it is called reflectively, which requires the current screen to be a Canvas.
    Image screen = Image.createImage(176, 176);
    Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
    paint.setAccessible(true);
    paint.invoke(Handset.display().getCurrent(), screen.getGraphics());
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Masking drops the alpha byte, so the result compares with the 0xRRGGBB constants.
    return rgb[0] & 0xffffff;
  }

  boolean waitForPixel(int x, int y, int colour) throws Exception
  {
    // Polls up to 50 times at 100 ms, about 5 s; the final check lets a match on the last wait
    // still count.
    for (int i = 0; i < 50 && pixel(x, y) != colour; i++)
      Thread.sleep(100);
    return pixel(x, y) == colour;
  }

  @Test
  public void asksToRegisterFirst() throws Exception
  {
    Handset.start("Comic");
    String text = Handset.text((Form) Handset.waitFor("Http Output"));
    // After reset nothing is saved, so Comic shows this form instead of Login.
    assertTrue(text, text.startsWith("You need to register using the Registration MIDlet."));

    // Paused, then destroyed by the host, it still ends.
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    access.pauseApp();
    access.destroyApp(true);
    // Passes only once the launcher is the current MIDlet again.
    Handset.ended();
  }

  @Test
  public void logsInWithSavedDetails() throws Exception
  {
    startRegistered();
    assertEquals("ann", Handset.field("Login", 0).getString());
    assertEquals(password, Handset.field("Login", 1).getString());

    Handset.field("Login", 1).setString("");
    Handset.command("Login");
    Handset.alert("Alert", "Username/Password can't be empty!");
    Handset.command("OK");

    Handset.field("Login", 1).setString("wrong");
    Handset.command("Login");
    Handset.alert("Alert", "Invalid Username/Password!");
    Handset.command("OK");
    // A rejected login clears both fields, so they are retyped before the final attempt.
    assertEquals("", Handset.field("Login", 0).getString());
    assertEquals("", Handset.field("Login", 1).getString());

    Handset.field("Login", 0).setString("ann");
    Handset.field("Login", 1).setString(password);
    Handset.command("Login");
    Handset.waitFor("Enter Details");
  }

  @Test
  public void loadsComicOrShowsWhyNot() throws Exception
  {
    login();
    // The strip, 150 x 210 as asked, centred across the 176 wide canvas.
    Handset.command("OK");
    Handset.waitFor("GameCanvas");
    // Centring gives a left edge of (176 - 150) / 2 = 13 and a right edge of 13 + 150 - 1 = 162,
    // so columns 12 and 163 are background.
    assertEquals(GREY, pixel(12, 88));
    assertEquals(BLACK, pixel(13, 88));
    assertEquals(BLACK, pixel(162, 88));
    assertEquals(GREY, pixel(163, 88));
    Handset.command("Back");

    // Cancelled while the server is busy, the load shows nothing when it answers.
    synchronized (Handset.server)
    {
      // ComicServer's handlers are synchronized on the server object, so holding its monitor keeps
      // the comic request pending while Cancel is pressed.
      Handset.waitFor("Enter Details");
      Handset.command("OK");
      Handset.waitFor("Loading ...");
      Handset.command("Cancel");
      Handset.alert("Alert", "Load cancelled");
      Handset.command("OK");
    }
    // Leaving the block lets the server answer; the pause gives that late answer time to change
    // the screen, which it must not do.
    Thread.sleep(1000);
    assertEquals("Enter Details", Handset.display().getCurrent().getTitle());

    // A server restarted since the login has no session for the cookie.
    Handset.restartServer();
    Handset.waitFor("Enter Details");
    Handset.command("OK");
    String text = Handset.text((Form) Handset.waitFor("Http Output"));
    // A fresh ComicServer has no sessions, so the earlier login cookie draws a 403. HttpClient
    // turns that status into this text.
    assertTrue(text, text.endsWith("WARNING: Server status [403]"));
    Handset.command("Back");

    // With nothing listening, the connection fails and the alert names the strip.
    Handset.server.stop();
    Handset.waitFor("Enter Details");
    Handset.command("OK");
    Handset.alert("Alert", "Error loading comic: Strange Breed");
    Handset.command("OK");
    Handset.waitFor("Enter Details");
  }

  @Test
  public void viewerScrollsStripWithinScreen() throws Exception
  {
    login();
    Handset.command("OK");
    Canvas viewer = (Canvas) Handset.waitFor("GameCanvas");
    // Centred, the 210 high strip shows neither its top nor its bottom edge.
    assertEquals(BLACK, pixel(13, 0));
    // The strip's top is at (176 - 210) / 2 = -17, so rows 0 and 175 both lie inside it, where x =
    // 80 is not border.
    assertTrue(pixel(80, 0) != BLACK && pixel(80, 175) != BLACK);

    Handset.display().keyPressed(viewer.getKeyCode(Canvas.UP));
    // The check right after the key press expects the strip not to jump at once; the wait then
    // lets the scroll reach the top border.
    assertTrue(pixel(80, 0) != BLACK);
    assertTrue(waitForPixel(80, 0, BLACK));
    Thread.sleep(500);
    // Still black after a further 500 ms, so scrolling stops at the edge rather than passing it.
    assertEquals(BLACK, pixel(80, 0));
    Handset.display().keyReleased(viewer.getKeyCode(Canvas.UP));

    Handset.display().keyPressed(viewer.getKeyCode(Canvas.DOWN));
    assertTrue(waitForPixel(80, 175, BLACK));
    Thread.sleep(500);
    assertEquals(BLACK, pixel(80, 175));
    Handset.display().keyReleased(viewer.getKeyCode(Canvas.DOWN));

    // Dragged down by more than the strip can go, it stops at its top edge.
    Handset.display().pointerPressed(80, 80);
    // After the DOWN scroll the top is at 176 - 210 = -34, so a 40-pixel drag would overshoot the
    // top edge.
    Handset.display().pointerDragged(80, 120);
    assertTrue(waitForPixel(80, 0, BLACK));
    assertEquals(GREY, pixel(150, 0));

    Handset.command("Back");
    Handset.waitFor("Enter Details");
  }

  @Test
  public void aboutShowsCopyrightThenExitEnds() throws Exception
  {
    login();
    Handset.command("About");
    Alert about = (Alert) Handset.waitFor("About");
    assertEquals("\u00a9 Example Studio 2002", about.getString());
    assertNotNull(about.getImage());
    Handset.command("OK");
    Handset.waitFor("Enter Details");
    // Exit must end Comic and hand back to the launcher.
    Handset.exit();
  }
}
