/*
 * Each Cube is a fixed pyramid block whose screen position is computed once from its row and
 * column. The formula matches Ball.setSpritePosition: each row shifts 10 px left and 16 px down,
 * so the 21 px tall cubes overlap. render picks one of four shared images by color and by whether
 * the cube sits at the row's left edge. CubeGameCanvas switches color to GOLD to light a cube.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Cube.  Represents one cube in the pyramid...
 *
 */

public class Cube
{
  public static final int WIDTH = 20;
  public static final int HEIGHT = 21;
  public static Image greyCube, greyShadedCube, goldCube, goldShadedCube;
  public int row, col;
  public int x, y, color;
  public static final int GREY = 0, GOLD = 1;
  
  public Cube(int row, int col, int startX, int startY)
  {
    this.row = row;
    this.col = col;
    this.color = GREY;
    int offset = row * 10;
    // For example, row 2 and column 1 give x = startX - 20 + 20 = startX and y = startY + 32.
    x = startX - offset + (col * WIDTH);
    y = startY + (row * 16);    
  }
  
  public void render(Graphics g)
  {
    // Column 0 cubes use the unshaded image, and all other cubes use the shaded one.
    if (col == 0) // Left side?
    {
      switch (color)
      {
        case GREY: g.drawImage(greyCube,x,y,Graphics.TOP|Graphics.LEFT); break;
        case GOLD: g.drawImage(goldCube,x,y,Graphics.TOP|Graphics.LEFT); break;
      }
    }
    else // Right side?
    {
      switch (color)
      {
        case GREY: g.drawImage(greyShadedCube,x,y,Graphics.TOP|Graphics.LEFT); break;
        case GOLD: g.drawImage(goldShadedCube,x,y,Graphics.TOP|Graphics.LEFT); break;
      }
    }
  }
  
  static
  {
    try
    {
      greyCube = Image.createImage("/images/cubegrey.png");
      greyShadedCube = Image.createImage("/images/cubegreyshaded.png");
      goldCube = Image.createImage("/images/cubegold.png");
      goldShadedCube = Image.createImage("/images/cubegoldshaded.png");
    }
    catch (IOException io) { System.err.println("Failed to load cube images."); }
  }
}
