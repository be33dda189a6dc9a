import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules that the jobs rest on, on a game canvas that is never shown and so runs no loop. */
public class GameRulesTest
{
  private static final int E = Grid.EMPTY;
  private Grid grid;

  @Before
  public void newGame() throws Exception
  {
    new CubeGameCanvas(Host.midlet(), 3, 100);
    grid = CubeGameCanvas.ballGrid;
  }

  /** Only the end of a game's loop puts the next cube to light back at the bottom-right corner. */
  @After
  public void resetPyramid() throws Exception
  {
    Field cubeToLight = CubeGameCanvas.class.getDeclaredField("cubeToLight");
    cubeToLight.setAccessible(true);
    cubeToLight.set(null, 35);
  }

  @Test
  public void insertBallFillsAColumnFromTheBottomAndRefusesAFullOne()
  {
    assertTrue(grid.insertBall(4, Grid.RED));
    assertTrue(grid.insertBall(4, Grid.GREEN));
    assertTrue(grid.insertBall(4, Grid.BLUE));
    assertFalse(grid.insertBall(4, Grid.RED));
    // A middle ball with nothing under it, as a rotation leaves it: the next ball goes on top.
    grid.grid[9 + 1] = Grid.YELLOW;
    assertTrue(grid.insertBall(1, Grid.PURPLE));
    assertArrayEquals(new int[] { E,4,E,E,2,E,E,E,E, E,3,E,E,1,E,E,E,E, E,E,E,E,0,E,E,E,E }, grid.grid);
  }

  @Test
  public void checkForLinesClearsOnlyThreeOfOneColor()
  {
    grid.grid = new int[] { 0,2,E,E,E,E,E,E,E, 0,2,E,E,E,E,E,E,E, 1,2,E,E,E,E,E,E,E };
    grid.checkForLines();
    assertArrayEquals(new int[] { 0,E,E,E,E,E,E,E,E, 0,E,E,E,E,E,E,E,E, 1,E,E,E,E,E,E,E,E }, grid.grid);
    assertEquals(Cube.GOLD, CubeGameCanvas.cube[35].color);
    assertEquals(Cube.GREY, CubeGameCanvas.cube[34].color);
  }

  @Test
  public void aRotationWrapsRoundAndCanCompleteAColumn()
  {
    grid.grid = new int[] { 2,2,E,E,E,E,E,E,3, 3,E,E,E,E,E,E,E,E, 3,E,E,E,E,E,E,E,E };
    grid.moveUpRow();
    grid.moveUpRow();
    grid.shiftRowRight();
    assertArrayEquals(new int[] { E,2,2,E,E,E,E,E,E, E,E,E,E,E,E,E,E,E, E,E,E,E,E,E,E,E,E }, grid.grid);
    assertEquals(Cube.GOLD, CubeGameCanvas.cube[35].color);
  }

  @Test
  public void theTickFallsEachTimeTheNextCubeToLightStartsARow()
  {
    // The next cube is at col 0 after 7, 14, 20, 25, 29, 32, 34 and 35 cubes are lit.
    int[] falls = { 7, 14, 20, 25, 29, 32, 34, 35 };
    int tick = 100, f = 0;
    for (int lit = 1; lit <= 36; lit++)
    {
      CubeGameCanvas.lightCube();
      assertEquals(Cube.GOLD, CubeGameCanvas.cube[36 - lit].color);
      if (f < falls.length && falls[f] == lit) { tick -= 5; f++; }
      assertEquals("after " + lit + " cubes", tick, Ball.millisPerTick);
    }
  }

  @Test
  public void aBallOnTheBottomRowLandsUnderItOrIsRefusedAndCostsASpareBall() throws Exception
  {
    Ball left = new Ball(7, 3, 0, 0, 7, 100);
    Ball right = new Ball(7, 3, 0, 0, 7, 100);
    int leftColor = left.color, rightColor = right.color;
    left.moveToLeftCube();
    right.moveToRightCube();
    assertArrayEquals(new int[] { E,E,E,E,E,E,E,E,E, E,E,E,E,E,E,E,E,E, E,E,E,leftColor,rightColor,E,E,E,E }, grid.grid);
    assertEquals(0, right.row);
    assertEquals(0, right.col);
    // A full column refuses the ball: it keeps its color, restarts at the apex, and a spare ball is gone.
    grid.grid = new int[] { E,E,E,E,E,1,E,E,E, E,E,E,E,E,2,E,E,E, E,E,E,E,E,3,E,E,E };
    Ball refused = new Ball(7, 4, 0, 0, 7, 100);
    int color = refused.color;
    refused.moveToRightCube();
    assertEquals(color, refused.color);
    assertEquals(0, refused.row);
    assertEquals(0, refused.col);
    assertEquals(2, Host.ballsLeft());
    assertArrayEquals(new int[] { E,E,E,E,E,1,E,E,E, E,E,E,E,E,2,E,E,E, E,E,E,E,E,3,E,E,E }, grid.grid);
  }
}
