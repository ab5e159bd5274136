import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite implements Refreshable
{
    private final Image image;                    // sprite image
    private final int canvasWidth, canvasHeight;  // size of display canvas
    private final int imageWidth, imageHeight;    // size of sprite image
    private int lastX = 0, lastY = 0;             // pointer down x, y
    private int x, y;                             // current x, y
    private int direction;                        // last movement direction
    public static int speed;

    public Sprite(Canvas canvas, Image image) throws Exception
    {
      // Add the sprite to the list of Refreshable objects.
      GameCanvas.register(this);

      // Get the canvas size.
      canvasWidth = canvas.getWidth();
      canvasHeight = canvas.getHeight();
      this.image = image;
      imageWidth = this.image.getWidth();
      imageHeight = this.image.getHeight(); 
      
      // Place the sprite at the center of the canvas.
      x = (canvasWidth - imageWidth) / 2;
      y = (canvasHeight - imageHeight) / 2;
      
      // Initialize the speed to 1.
      speed = 1;
    }

    // Draw the sprite.
    protected void draw(Graphics g)
    {
      g.drawImage(image, x, y, Graphics.TOP|Graphics.LEFT);
      g.setColor(0xffffff);

    }

    // Increment the sprite's position, subject to the following rules:
    //
    // 1) the sprite should not pass the top edge of the display canvas
    // 2) the sprite should not pass the left edge of the display canvas
    // 3) the sprite should not pass the bottom edge of the display canvas
    // 4) the sprite should not pass the right edge of the display canvas
    public void refresh()
    {
      switch (direction)
      {
        case Canvas.UP:
          if (y + speed < 0)
          {
            y += speed;
          }
          else if (y < 0)
            y++;
          break;
        case Canvas.LEFT:
          if (x + speed < 0)
          {
            x += speed;
          }
          else if (x < 0)
            x++;
          break;
        case Canvas.RIGHT:
          if (x - speed > canvasWidth - imageWidth)
          {
            x -= speed;
          }
          else if (x > canvasWidth - imageWidth)
            x--;
          break;
        case Canvas.DOWN:
          if (y - speed > canvasHeight - imageHeight)
          {
            y -= speed;
          }
          else if (y > canvasHeight - imageHeight)
            y--;
          break;
      }
    }

    // Stop the sprite from moving in the given direction only.
    protected void stopDirection(int direction)
    {
      if (direction == this.direction)
        this.direction = 0;
    }

    // Start the sprite moving in the given direction.
    protected void startDirection(int direction)
    {
      switch (direction)
      {
        case Canvas.UP:
        case Canvas.DOWN:
        case Canvas.RIGHT:
        case Canvas.LEFT:
            this.direction = direction;
      }
    }

    protected void restart()
    {
      switch (direction)
      {
        case Canvas.UP:
        case Canvas.DOWN:
        case Canvas.RIGHT:
        case Canvas.LEFT:
            direction = direction;
      }
    }


    
    // Set the pointer location and reset the displacement.
    protected void setPointer(int x, int y) {
    	lastX = x;
    	lastY = y;
    }
    
    
    // calculate next position from start position plus displacement
    protected void dragBy(int x, int y) {
    	// calculate displacement since last touch
    	this.y += (y-lastY);
    	this.x += (x-lastX);
    	// prepare for next motion event
    	lastX = x;
    	lastY = y;

    	if (this.y > 0) {
    		this.y = 0;
    	} else if (this.y < canvasHeight-imageHeight) {
    		this.y = canvasHeight-imageHeight;
    	}
    	if (this.x > 0) {
    		this.x = 0;
    	} else if (this.x<canvasWidth-imageWidth) {
    		this.x = canvasWidth-imageWidth;
    	}
    }

}
