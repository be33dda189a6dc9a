import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.midlet.MIDlet;

/*
 * CubeGameCanvas.  This class handles displaying the game and running the game loop.
 *
 */

public class CubeGameCanvas extends GameCanvas implements Runnable
{
  MIDlet parent;
  private Thread thread;
  private Font font;
  private int keyState;
  private int oldKeyState;
  public static Random random = new Random();
  /**
   * 1 + 2 + ... + 8 cubes for pyramid rows 0 to 7; BOTTOM_ROW is the last of them.
   */
  private static final int NUM_CUBES = 36;
  private static final int BOTTOM_ROW = 7;
  public static Cube[] cube;
  private int viewWidth, viewHeight;
  private int startX, startY;
  private Ball ball;
  public static Grid ballGrid;
  private static int cubeToLight = NUM_CUBES-1, ballsLeft;
  
  /**
   * Returns 0 to number-1, because the remainder keeps the sign of nextInt() and is smaller than
   * number in magnitude. number must be positive; zero throws ArithmeticException.
   */
  public static int rand(int number)
  {
    return Math.abs(random.nextInt() % number);
  }
  
  /**
   * Spins without sleeping and holds the calling thread for the whole period.
   */
  public static void wait(int millis)
  {
    long time = System.currentTimeMillis();
    while (System.currentTimeMillis() < time + millis) {}
  }
  
  /**
   * Lights cubes from the last index (the bottom-right corner) back to the apex. The tick drops by
   * 5 ms each time only the col-0 cube of a row is left. That happens eight times, so a full
   * pyramid takes 40 ms off the starting tick.
   */
  public static void lightCube()
  {
    // Columns cleared once the apex is lit have no cube left to light.
    if (cubeToLight < 0) { return; }
    cube[cubeToLight].color = Cube.GOLD; cubeToLight--;
    // The -1 check keeps the lookup in range once the apex is lit.
    if ((cubeToLight > -1) && (cube[cubeToLight].col == 0)) 
    {
      Ball.millisPerTick -= 5;
    }
  }
  
  public static void reduceBallsLeft()
  {
    ballsLeft--;
  }
  
  public CubeGameCanvas(MIDlet parentMIDlet, int ballsLeft, int millisPerTickBallSprite)
  {
    // true suppresses key events for the game keys; input is read by polling getKeyStates().
    super(true);
    parent = parentMIDlet;
    CubeGameCanvas.ballsLeft = ballsLeft;
    setFullScreenMode(true);
    viewWidth = getWidth();
    viewHeight = getHeight();
    // Centres the apex cube. The ball starts 4 px right of it, which centres a 12 px ball on a 20
    // px cube, and 12 px above it.
    startX = (viewWidth / 2) - (Cube.WIDTH / 2);
    startY = 10;
    // Build a font
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // Create cubes..
    cube = new Cube[]
    {
      new Cube(0,0,startX,startY),
      new Cube(1,0,startX,startY),
      new Cube(1,1,startX,startY),
      new Cube(2,0,startX,startY),
      new Cube(2,1,startX,startY),
      new Cube(2,2,startX,startY),
      new Cube(3,0,startX,startY),
      new Cube(3,1,startX,startY),
      new Cube(3,2,startX,startY),
      new Cube(3,3,startX,startY),
      new Cube(4,0,startX,startY),
      new Cube(4,1,startX,startY),
      new Cube(4,2,startX,startY),
      new Cube(4,3,startX,startY),
      new Cube(4,4,startX,startY),
      new Cube(5,0,startX,startY),
      new Cube(5,1,startX,startY),
      new Cube(5,2,startX,startY),
      new Cube(5,3,startX,startY),
      new Cube(5,4,startX,startY),
      new Cube(5,5,startX,startY),
      new Cube(6,0,startX,startY),
      new Cube(6,1,startX,startY),
      new Cube(6,2,startX,startY),
      new Cube(6,3,startX,startY),
      new Cube(6,4,startX,startY),
      new Cube(6,5,startX,startY),
      new Cube(6,6,startX,startY),
      new Cube(7,0,startX,startY),
      new Cube(7,1,startX,startY),
      new Cube(7,2,startX,startY),
      new Cube(7,3,startX,startY),
      new Cube(7,4,startX,startY),
      new Cube(7,5,startX,startY),
      new Cube(7,6,startX,startY),
      new Cube(7,7,startX,startY)
    };
    // Create the bouncing ball
    ball = new Ball(0,0,startX+4,startY-12,BOTTOM_ROW,millisPerTickBallSprite);
    // Nine columns, one per landing slot under the eight bottom cubes.
    ballGrid = new Grid(3,9,getWidth());    
  }
  
  public void showNotify()
  {
    // The game thread starts when the canvas is first shown; showing it again keeps that one.
    if (thread == null)
    {
      thread = new Thread(this);
      thread.start();
    }
  }
  
  public void run()
  {
    Graphics g = getGraphics();
    g.setFont(font);
    
    // Layer manager used to paint the ball sprite
    LayerManager mgr = new LayerManager();
    // Painted after the cubes and grid each frame, so the ball sits on top.
    mgr.append(ball.sprite);
    
    oldKeyState = 0;
    // Clear the whole screen
    g.setColor(0x000000);
    g.fillRect(0,0,viewWidth,viewHeight+50);  
    g.setColor(0xFFFFFF);
    g.drawString("Balls Left",5,5,Graphics.LEFT|Graphics.TOP);
    g.drawString(""+ballsLeft,5,25,Graphics.LEFT|Graphics.TOP);
       
    // Draw cubes
    for (int c=0; c<NUM_CUBES; c++) { cube[c].render(g); }
    
    // Render the ball grid
    ballGrid.render(g);
  
    // Loop while we wait for the game to start..
    for (int i=0; i < 30; i++)
    {
      // Wait a bit
      wait(50);
      // Draw text to screen
      g.setColor(rand(0xFF),rand(0xFF),rand(0xFF));
      // Drawn over itself 30 times at about 50 ms each, roughly 1.5 s, without clearing, so the
      // colors stack.
      g.drawString("Get Ready!",viewWidth/2,viewHeight/3,Graphics.HCENTER|Graphics.TOP);
      // Render to screen
      flushGraphics(); 
    }
  
    // Ends when the apex has been lit (cubeToLight is -1) or no balls are left.
    while ((cubeToLight > -1)&&(ballsLeft>0)) // Main game loop
    {
      // Get key states
      keyState = getKeyStates();
      // Acts only when the key state changes, so holding a key moves the grid once.
      if (keyState != oldKeyState)
      {
        // Up and Down to move the current row of balls about...
        if ((keyState & GameCanvas.UP_PRESSED) != 0) { ballGrid.moveUpRow(); }
        if ((keyState & GameCanvas.DOWN_PRESSED) != 0) { ballGrid.moveDownRow(); }
        // Left and Right to shift the current row of balls about...
        if ((keyState & GameCanvas.LEFT_PRESSED) != 0) { ballGrid.shiftRowLeft(); }
        if ((keyState & GameCanvas.RIGHT_PRESSED) != 0) { ballGrid.shiftRowRight(); }                
        // Store old state
        oldKeyState = keyState;
      }
      // ANIMATE BALL SPRITE
      ball.animate();
      // Clear the whole screen
      g.setColor(0x000000);
      g.fillRect(0,0,viewWidth,viewHeight+50);
     
      // Put in balls left value
      g.setColor(0xFFFFFF);
      g.drawString("Balls Left",5,5,Graphics.LEFT|Graphics.TOP);
      g.drawString(""+ballsLeft,5,25,Graphics.LEFT|Graphics.TOP);
     
      // Draw cubes
      for (int c=0; c<NUM_CUBES; c++) { cube[c].render(g); }
      // Render the ball grid
      ballGrid.render(g);
       
      // Paint layers
      mgr.paint(g,0,0);
     
      // blit it!
      flushGraphics();
    } 
  
    // Show the end-of-game message for a while
    String message; 
    // Otherwise the loop ended because every cube is lit.
    if (ballsLeft<1) { message = "Game Over"; } else { message = "Congratulations!"; }
    // 100 passes of about 50 ms, roughly 5 s.
    for (int i=0; i < 100; i++)
    {
      // Wait a bit
      wait(50);
      // Draw text to screen
      g.setColor(rand(0xFF),rand(0xFF),rand(0xFF));
      g.drawString(message,viewWidth/2,viewHeight/3,Graphics.HCENTER|Graphics.TOP);
      // Render to screen
      flushGraphics(); 
    }  
  
    // Game Over - Return to menu
    cubeToLight = NUM_CUBES-1;
    // cubeToLight is static and must be reset before the next game. ballsLeft and the tick are
    // reset by the constructors.
    Display.getDisplay(parent).setCurrent(Pyranko.listMainMenu);
    thread = null;
  }
}
