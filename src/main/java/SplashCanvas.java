/*
 * A full-screen canvas paints the splash image once, in its constructor, over a black fill and
 * flushes it. It has no paint loop, and the static block loads the image once for every instance.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/*
 * Splash Canvas
 *
 */
 
public class SplashCanvas extends GameCanvas
{
  private static Image imgSplash;
  
  public SplashCanvas()
  {
    super(true);
    setFullScreenMode(true);
    Graphics g = getGraphics();
    g.setColor(0x000000);
    g.fillRect(0,0,getWidth(),getHeight());
    g.drawImage(imgSplash,0,0,Graphics.TOP|Graphics.LEFT);
    flushGraphics();
  }
  
  static
  {
    try
    {
      imgSplash = Image.createImage("/images/splash.png");
    }
    catch (IOException io) { System.err.println("Failed to load splash screen."); }
  }
  
}
