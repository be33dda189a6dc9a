/*
 * A rows by cols grid of ball colors is kept in a flat row-major array, with row 0 at the top.
 * Balls arrive from Ball through insertBall, and the player rotates the selected row with
 * wrap-around. After every change, checkForLines empties any column whose three cells match and
 * calls CubeGameCanvas.lightCube once per cleared column. Several methods index col + cols and col
 * + cols * 2 directly, so they work only with three rows.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Grid.  This class looks after the array of balls in the lower part of the screen
 * that our hero controls.
 *
 */
 
public class Grid
{
  public static final int STARTY = 143;
  /**
   * Rows sit 15 px apart.
   */
  public static final int ROWHEIGHT = Cube.HEIGHT - 6;
  public int[] grid;
  public int rows, cols, lineWidth;
  /**
   * The selected row starts at index 2, the bottom row when there are three rows.
   */
  private int currentRow;
  public static final int RED = 0;
  public static final int GREEN = 1;
  public static final int BLUE = 2;
  public static final int YELLOW = 3;
  public static final int PURPLE = 4;
  /**
   * EMPTY is one past the largest color, so it never matches a real ball.
   */
  public static final int EMPTY = 5;
  public static Image redBall, greenBall, blueBall, yellowBall, purpleBall;
  
  public Grid(int rows, int cols, int lineWidth)
  {
    this.rows = rows;
    this.cols = cols;
    grid = new int[rows*cols];
    this.lineWidth = lineWidth;
    currentRow = 2;
    // All spaces are empty
    for (int i=0; i < rows*cols; i++) { grid[i] = EMPTY; }
  }
  /**
   * Function to insert ball into our little grid.  Column is given as an argument.
   */
  public boolean insertBall(int col, int color)
  {
    boolean result = true;
    // A full top cell rejects the ball and returns false without changing the grid.
    if (grid[col] != EMPTY)
    {
      result = false;
    }
    // Drop the ball to the lowest empty space in the column
    else if (grid[col+cols] == EMPTY)
    {
      // For example, with cols 9 and col 4, this checks index 13 and then index 22, and places the
      // ball in the lower of the empty cells.
      if (grid[col+cols*2] == EMPTY) { grid[col+cols*2] = color; checkForLines(); }
      else { grid[col+cols] = color; checkForLines(); }
    }
    else
    {
      // When the middle cell is already taken, only the top cell remains.
      grid[col] = color;
      checkForLines();
    }
    return result;
  }
  
  public void moveUpRow()
  {
    currentRow--;
    if (currentRow < 0) { currentRow = 0; } // Peg position at top of grid
  }
  
  public void moveDownRow()
  {
    currentRow++;
    if (currentRow > rows-1) { currentRow = rows-1; } // Peg at bottom of grid
  }
  
  public void shiftRowLeft()
  {
    // For example, row 1 with cols 9 covers indices 9 to 17: grid[9] is saved, cells 10 to 17 move
    // down one, and the saved value goes to 17.
    int startIndex = (currentRow * cols);
    int tempColor = grid[startIndex];
    for (int i = startIndex; i < startIndex + (cols-1); i++)
    {
      grid[i] = grid[i+1];
    }
    grid[startIndex + cols - 1] = tempColor;
    // A shift can complete a column, so the grid is checked after every rotation.
    checkForLines();
  }
  
  public void shiftRowRight()
  {
    // This mirrors shiftRowLeft, starting at the row's last index and wrapping that value to its
    // first.
    int startIndex = (currentRow * cols) + cols - 1;
    int tempColor = grid[startIndex];
    for (int i = startIndex; i > startIndex - (cols-1); i--)
    {
      grid[i] = grid[i-1];
    }
    grid[startIndex - (cols-1)] = tempColor;
    checkForLines();
  }
  
  public void checkForLines()
  {
    for (int i=0; i < cols; i++)
    {  
      // More than one column can clear in a single pass, and each cleared column lights its own
      // cube.
      if ((grid[i]==grid[i+cols])&&(grid[i]==grid[i+(cols*2)])&&(grid[i] != EMPTY))
      {        
        grid[i] = grid[i+cols] = grid[i+(cols*2)] = EMPTY;
        CubeGameCanvas.lightCube();
      }
    }
  }
  
  public void render(Graphics g)
  {
    g.setColor(0xAAAAAA);
    g.setStrokeStyle(Graphics.DOTTED);
    // Two dotted lines bracket the selected row.
    g.drawLine(0,STARTY+(currentRow*ROWHEIGHT),lineWidth,STARTY+(currentRow*ROWHEIGHT));
    g.drawLine(0,STARTY+((currentRow+1)*ROWHEIGHT),lineWidth,STARTY+((currentRow+1)*ROWHEIGHT));
    for (int i=0; i < rows*cols; i++)
    {
      if (grid[i] != EMPTY)
      {
        // For example, i = 13 with cols 9 gives column 4 and row 1, so x = 85 and y = 143 + 2 + 15
        // = 160.
        int x = (i % cols) * Cube.WIDTH + 5;
        int y = STARTY + 2 +((i / cols) * ROWHEIGHT);
        switch (grid[i])
        {
          // The Ball color constants have the same values as Grid's, so the stored ints match
          // either set.
          case Ball.RED: g.drawImage(redBall,x,y,Graphics.TOP|Graphics.LEFT); break;
          case Ball.GREEN: g.drawImage(greenBall,x,y,Graphics.TOP|Graphics.LEFT); break;        
          case Ball.BLUE: g.drawImage(blueBall,x,y,Graphics.TOP|Graphics.LEFT); break;
          case Ball.YELLOW: g.drawImage(yellowBall,x,y,Graphics.TOP|Graphics.LEFT); break;                
          case Ball.PURPLE: g.drawImage(purpleBall,x,y,Graphics.TOP|Graphics.LEFT); break;
        }
      }
    }
  }
  
  static
  {
    try
    {
      // Pyranko's menus and instructions also use these shared images.
      redBall = Image.createImage("/images/ballred.png");
      greenBall = Image.createImage("/images/ballgreen.png");
      blueBall = Image.createImage("/images/ballblue.png");
      yellowBall = Image.createImage("/images/ballyellow.png");
      purpleBall = Image.createImage("/images/ballpurple.png");           
    }
    catch (IOException io) { System.err.println("Failed to load grid ball images."); }
  }
}
