/*
 * A ball sprite hops down the pyramid one cube per bounce and picks left or right at random before
 * each hop. At the bottom row it passes its color to CubeGameCanvas.ballGrid.insertBall. If the
 * grid accepts the ball, it takes a new random color; if not, it calls
 * CubeGameCanvas.reduceBallsLeft. In both cases it restarts at the apex. The game loop must call
 * animate repeatedly, and each call advances at most one frame per millisPerTick interval.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * Ball.  The little guys that bounce off the pyramid and get collected in
 * the grid
 *
 */
 
public class Ball
{
  public static final int WIDTH = 12;
  public static final int HEIGHT = 21;
  public int color;
  public static final int RED = 0;
  public static final int GREEN = 1;
  public static final int BLUE = 2;
  public static final int YELLOW = 3;
  public static final int PURPLE = 4;
  public Sprite sprite;
  /**
   * Each color owns four frames of the sheet, starting at 4 times its color value, and plays them
   * forward and back over six steps.
   */
  public int[] redAnim = { 0, 1, 2, 3, 2, 1 };
  public int[] greenAnim = { 4, 5, 6, 7, 6, 5 };
  public int[] blueAnim = { 8, 9, 10, 11, 10, 9 };
  public int[] yellowAnim = { 12, 13, 14, 15, 14, 13 };
  public int[] purpleAnim = { 16, 17, 18, 19, 18, 17 };
  /**
   * This is static, so every ball shares it, and CubeGameCanvas.lightCube lowers it by 5 to speed
   * up play.
   */
  public static int millisPerTick;
  /**
   * It starts at 0, so the first call to animate advances a frame at once.
   */
  private long lastTickTime;
  public static Image ballFrames;
  private int startX, startY, bottomRow;
  public int row, col;
  /**
   * It starts false, so the first hop goes right.
   */
  private boolean movingLeft;
  
  /**
   * bottomRow is the index of the bottom pyramid row, where the descent ends. Setting the static
   * tick changes the speed for every ball and drops the speed-ups left from an earlier game.
   */
  public Ball(int row, int col, int x, int y, int bottomRow, int millisPerTick)
  {
    this.color = CubeGameCanvas.rand(5);
    // This works because the instance initializer has already built the sprite before the
    // constructor body runs.
    setAnimationSequence();
    this.startX = x;
    this.startY = y;
    this.bottomRow = bottomRow;
    this.row = row;
    this.col = col;
    Ball.millisPerTick = millisPerTick;
    setSpritePosition();
  }

  public void setAnimationSequence()
  {
    switch (color)
    {
      case RED: { sprite.setFrameSequence(redAnim); break; }
      case GREEN: { sprite.setFrameSequence(greenAnim); break; }
      case BLUE: { sprite.setFrameSequence(blueAnim); break; }
      case YELLOW: { sprite.setFrameSequence(yellowAnim); break; }
      case PURPLE: { sprite.setFrameSequence(purpleAnim); break; }
    }
  }
  
  public void chooseRandomCube()
  {
    int choice = CubeGameCanvas.rand(2);
    if (choice == 0) { movingLeft = true; }
    else { movingLeft = false; }
  }
  
  /**
   * A left hop keeps the column index, because each lower row sits 10 px further left. From the
   * bottom row the ball lands in grid column col.
   */
  public void moveToLeftCube()
  {
    if (row < bottomRow)
    {
      row++;
      setSpritePosition();
    }
    else
    {
      boolean insertOk = CubeGameCanvas.ballGrid.insertBall(col, color);
      if (insertOk) { color = CubeGameCanvas.rand(5); setAnimationSequence(); }
      else { CubeGameCanvas.reduceBallsLeft(); }
      // A rejected ball keeps its color and bounces again from the top.
      row = 0; col = 0; setSpritePosition();
    }
  }
  
  public void moveToRightCube()
  {
    if (row < bottomRow)
    {
      row++; col++; setSpritePosition();    
    }
    else
    {
      // A right exit lands one column over, so the bottom row's columns 0 to 7 reach grid columns
      // 0 to 8.
      boolean insertOk = CubeGameCanvas.ballGrid.insertBall(col+1, color);     
      if (insertOk) { color = CubeGameCanvas.rand(5); setAnimationSequence(); }
      else { CubeGameCanvas.reduceBallsLeft(); }      
      row = 0; col = 0; setSpritePosition();      
    }
  }
  
  public void setSpritePosition()
  {
    // For example, row 3 and column 2 give x = startX - 30 + 40 = startX + 10 and y = startY + 48.
    int offset = row * 10;
    int x = startX - offset + (col * Cube.WIDTH);
    int y = startY + (row * 16);
    sprite.setPosition(x,y);
  }
  
  public void animate()
  {
    // Advance sequence as required
    if ((System.currentTimeMillis() - lastTickTime) > millisPerTick)
    {
      sprite.nextFrame();
      // getFrame returns the position in the six-step sequence (0 to 5), not the raw frame index,
      // so every color shares the same cases.
      int frameNum = sprite.getFrame();
      int dx = 0, dy = 0;
      switch (frameNum)
      {
        case 0: // Bounce finished: move on to the next cube
          if (movingLeft) { moveToLeftCube(); } else { moveToRightCube(); } // Logical move
          chooseRandomCube(); break;
        // Steps 1 to 5 move the sprite 10 px sideways and 13 px down, and step 0 then snaps it to
        // the exact cube position.
        case 1: dx=2; dy=0; break; 
        case 2: dx=2; dy=0; break; 
        case 3: dx=2; dy=0; break; 
        case 4: dx=2; dy=3; break; 
        case 5: dx=2; dy=10; break;                    
      }
      if (movingLeft) { dx = -dx; }
      sprite.move(dx,dy); // Visual move
      lastTickTime = System.currentTimeMillis();
    }
  }

  static
  {
    try { ballFrames = Image.createImage("/images/ballsanim.png"); }
    catch (IOException io) { System.err.println("Failed to load ball sprite data."); }
  }
  
  {
    // This runs before each constructor body, which needs the sprite.
    sprite = new Sprite(ballFrames,WIDTH,HEIGHT);
  }
}
