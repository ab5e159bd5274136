import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * This class is used to display the copyright
 * of this program.
 */
public class AboutScreen
{
  private static String copyright = "\u00a9 Example Studio 2002";

  private Displayable screen;

  private AboutScreen()
  {
  }
  
  /**
   * Displays the about info on the screen.
   */
  public static void show(Display display)
  {
  	Alert aboutAlert = new Alert("About");
  	// The alert stays up until the user dismisses it.
  	aboutAlert.setTimeout(Alert.FOREVER);
    // Displays with only two colours get no icon, and an unreadable icon leaves the alert as text
    // only.
    if (display.numColors() > 2)
    {
      try
      {
        aboutAlert.setImage(Image.createImage("/icons/sf.png"));
      }
      catch (IOException ioe)
      {
        // Do nothing
      }
    }
    Runtime.getRuntime().gc();
	aboutAlert.setString(copyright);
    display.setCurrent(aboutAlert);
  }
}
