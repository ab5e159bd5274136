import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Refreshable
{
  private static Ticker ticker;
  private Sprite sprite;
  private Image image;
  
  public GameCanvas(Image image) throws Exception
  {
    // Create the ticker to control the game. Add a delay so we don't
    // immediately get a Ticker event as soon as the Ticker is created.
    ticker = new Ticker(500, 100);
    
    // Create the sprite, then add this canvas to the list of Refreshable objects.
    sprite = new Sprite(this, image);
    register(this);
  }
  public GameCanvas() 
  {
	    // Create the ticker to control the game. Add a delay so we don't
	    // immediately get a Ticker event as soon as the Ticker is created.
	    ticker = new Ticker(500, 100);
	    
	    register(this);
  }
  
  
  public void setImage(Image image) throws Exception
  {
	  this.image = image;
	  sprite = new Sprite(this, this.image);
  }

  // Draw the screen's contents.
  protected void paint(Graphics g)
  {
    g.setColor(0x808080);
    g.fillRect(0, 0, getWidth(), getHeight());
    sprite.draw(g);
  }
  
  public void refresh()
  {
    repaint();
  }
  
  // Start the sprite moving when an arrow key is selected.
  protected void keyPressed(int keyCode)
  {
    sprite.startDirection(getGameAction(keyCode));
  }
  public void boost()
  {
    // Make the sprite go faster.
    Sprite.speed =  10;
    sprite.restart();
  }

  protected void keyReleased(int keyCode)
  {
    // Stop the sprite when an arrow key is released.
    sprite.stopDirection(getGameAction(keyCode));
  }
  
  protected void pointerPressed(int x, int y) 
  {
	  sprite.setPointer(x, y);
	}

  protected void pointerDragged(int x, int y)
	{
	  sprite.dragBy(x, y);
	}  

  // Register the given object as a Refreshable element.
  public static void register(Refreshable object)
  {
    ticker.addTarget(object);
  }
  
  // Stop the ticker (cleanup).
  public void stopTicker()
  {
    ticker.cancel();
  }
  
  // Pause the ticker.
  public void pause()
  {
    Ticker.running = false;
  }
  
  // Resume the ticker.
  public void resume()
  {
    Ticker.running = true;
  }
}
