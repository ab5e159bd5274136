import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the suite's MIDlets on MicroEmulator's headless device, as the host
 * starts them, with the stand-in servers from stubs/ on the JAD's port.
 */
public class Handset
{
  /**
   * This is shared so that tests can lock it and replace it.
   */
  static ComicServer server;

  // A handset with no saved details, and a server with no users.
  static void reset() throws Exception
  {
    forgetSavedDetails();
    restartServer();
  }

  static void forgetSavedDetails()
  {
    // start passes --rms file, so the record stores are files that outlive a run; deleting this
    // folder removes them.
    deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
  }

  // A record that Registration saved in "UserDetails".
  static String saved(int recordId) throws Exception
  {
    // Record ids start at 1. Opening with false fails if Registration never saved anything.
    return new String(RecordStore.openRecordStore("UserDetails", false).getRecord(recordId));
  }

  // A new server: its sessions are gone.
  static void restartServer() throws Exception
  {
    // The old server must release port 8080 before the new one binds it.
    if (server != null)
      server.stop();
    server = new ComicServer();
    server.start(8080);
  }

  private static void deleteAll(File file)
  {
    // listFiles gives null for a plain file or a missing path. A folder's children go first
    // because only an empty folder can be deleted.
    File[] children = file.listFiles();
    for (int i = 0; children != null && i < children.length; i++)
      deleteAll(children[i]);
    file.delete();
  }

  static void start(String midlet)
  {
    // The JAD supplies the MIDlet properties; the last argument names the MIDlet class to run.
    Headless.main(new String[] {"--rms", "file", "--propertiesjad", "src/main/jad/Comic.jad", midlet});
  }

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  // Waits for a screen with the given title, or of the given class.
  static Displayable waitFor(String name) throws InterruptedException
  {
    // Waits up to 10 s: 100 tries at 100 ms.
    for (int i = 0; i < 100; i++)
    {
      Displayable current = display().getCurrent();
      if (current != null && (name.equals(current.getTitle()) || name.equals(current.getClass().getName())))
        return current;
      // The host's timer now and then misses the splash's 2 s; a key ends it too.
      if (i == 30 && current != null && current.getClass().getName().equals("SplashScreen"))
        display().keyPressed(Canvas.KEY_NUM5);
      Thread.sleep(100);
    }
    fail("no screen " + name + ", still on " + display().getCurrent());
    // This is never reached, because fail throws.
    return null;
  }

  // Waits for an alert and checks its text.
  static void alert(String title, String text) throws InterruptedException
  {
    assertEquals(text, ((Alert) waitFor(title)).getString());
  }

  static void command(String label)
  {
    Displayable current = display().getCurrent();
    Vector commands = display().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++)
    {
      Command command = ((CommandUI) commands.elementAt(i)).getCommand();
      // The first command with this label wins; the action goes to the screen that was current
      // before the search.
      if (command.getLabel().equals(label))
      {
        display().commandAction(command, current);
        return;
      }
    }
    fail("no command " + label + " on " + current.getTitle());
  }

  static TextField field(String form, int index) throws InterruptedException
  {
    return (TextField) ((Form) waitFor(form)).get(index);
  }

  static void type(Form form, String[] values)
  {
    // Values fill the form's first items in order, and each of those items must be a TextField.
    for (int i = 0; i < values.length; i++)
      ((TextField) form.get(i)).setString(values[i]);
  }

  static String text(Form form)
  {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < form.size(); i++)
    {
      Item item = form.get(i);
      // Items are joined with no separator. Any item that is not a StringItem must be a TextField.
      text.append(item instanceof StringItem ? ((StringItem) item).getText() : ((TextField) item).getString());
    }
    return text.toString();
  }

  // Exit: the MIDlet ends.
  static void exit() throws InterruptedException
  {
    command("Exit");
    ended();
  }

  // The MIDlet has ended and the host's launcher takes over.
  static void ended() throws InterruptedException
  {
    // Waits up to 5 s; the assert then reports which MIDlet is still current.
    for (int i = 0; i < 50 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++)
      Thread.sleep(100);
    assertEquals(Launcher.class, MIDletBridge.getCurrentMIDlet().getClass());
  }

  // Registers a user with the Registration MIDlet, which saves the details.
  static void register(String[] details) throws InterruptedException
  {
    start("Registration");
    type((Form) waitFor("Registration"), details);
    // This does not wait for the server's answer.
    command("Register");
  }
}
