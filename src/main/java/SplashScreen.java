import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen
  extends Canvas
{
    private Display display;
    private Displayable nextDisplayable;
    private Timer timer = new Timer();
    private int delay;
    private String imageName;

    
    /**
     * Makes itself the current screen at once, so creating it shows it.
     */
    public SplashScreen(Display display, Displayable nextDisplayable, int delay, String imageName)
    {
      this.display = display;
      this.nextDisplayable = nextDisplayable;
      this.delay = delay;
      this.imageName = imageName;
      
      // Show this splash screen immediately.
      display.setCurrent(this);
    }
    
    // Dismiss the splash screen if any key is pressed.
    protected void keyPressed(int keyCode)
    {
      dismiss();
    }

    // Show the splash screen image.
    protected void paint(Graphics g)
    {
      // On displays with two colours or fewer, nothing is painted.
      if (display.numColors() > 2)
      {
        /* Clear the screen with the current color */
        g.fillRect(0, 0, getWidth(), getHeight());
        
        try
        {
          // The image is reloaded on every paint. Load or draw failures leave just the cleared
          // screen.
          Image rimg = Image.createImage(imageName);
          int imw = rimg.getWidth();
          int imh = rimg.getHeight();
  
          // The image is centred. If it is larger than the screen, x or y goes negative and both
          // sides are cropped evenly.
          int x = (getWidth() - imw) / 2;
          int y = (getHeight() - imh) / 2;
  
          if (isInClip(g, x, y, imw, imh))
            g.drawImage(rimg, x, y, Graphics.TOP|Graphics.LEFT);
        }
        catch (java.io.IOException e)
        {
        }
        catch (Exception e)
        {
        }
      }
    }
 
    // Check whether the given rectangle intersects the clip area.
    boolean isInClip(Graphics g, int x, int y, int w, int h)
    {
      int ax = g.getClipX();
      if ((x+w) <= ax)
        return false;
      if (x > ax + g.getClipWidth())
        return false;
 
      int ay = g.getClipY();
      if ((y+h) <= ay)
        return false;
      if (y > ay + g.getClipHeight())
        return false;
 
      return true;
    }
 
    protected void pointerPressed(int x, int y)
    {
      dismiss();
    }

	/**
	 * After dismiss() cancels the timer, showing this screen again makes schedule throw
	 * IllegalStateException.
	 */
	protected void showNotify() 
	{
        // Schedule dismissal of the splash screen after a predetermined delay.
        timer.schedule(new DismissTask(this), delay);
	}
    
    // Cancel any already scheduled dismissal and show the next displayable.
    private void dismiss()
    {
      // dismiss() can be reached from a key, a pointer or the timer thread. A second call cancels
      // nothing new and sets nextDisplayable again.
      timer.cancel();
      display.setCurrent(nextDisplayable);
    }
    
    // Timer task to dismiss the splash screen.
    private static class DismissTask
      extends TimerTask
    {
      private final SplashScreen owner;
      
      private DismissTask(SplashScreen owner)
      {
        this.owner = owner;
      }
      
      public void run()
      {
        owner.dismiss();
      }
    }    
}
