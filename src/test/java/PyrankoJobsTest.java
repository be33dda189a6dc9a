/*
 * Each test acts as a user on the one MIDlet that Host started, choosing list items with
 * Host.select and Host.back and waiting on Host.settled or Host.await for the screen to change.
 * What the screen cannot show is read from private or static state: the grid cells, cube colors,
 * spare balls, tick and music player. The helpers start a level and check that it is fresh, fill
 * the grid, lose every spare ball, and measure the flashing end message. A test that leaves the
 * display anywhere but the main menu makes the next test fail in menu().
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One test a job of shared/jobs.md, through the MIDlet that the host started. They share it and
 * run in name order: the games of jobs 6 to 8 are one game, and Quit ends the MIDlet last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PyrankoJobsTest
{
  /** Every cell full, top row first so that a landing ball is refused, and no column of one color. */
  private static final int[] NO_LINES = { 0,1,2,3,0,1,2,3,0, 4,4,4,4,4,4,4,4,4, 1,2,3,0,1,2,3,0,1 };

  /**
   * Every test starts here, so each one must find the main menu current and must leave it current
   * for the test after it.
   */
  private static List menu() throws Exception
  {
    Host.midlet();
    assertSame(Pyranko.listMainMenu, Host.current());
    return Pyranko.listMainMenu;
  }

  private static String[] labels(List list)
  {
    String[] labels = new String[list.size()];
    // Entries are trimmed so that spacing around a label does not affect the comparisons.
    for (int i = 0; i < labels.length; i++) { labels[i] = list.getString(i).trim(); }
    return labels;
  }

  /** Chooses a level and checks that a fresh game starts with its spare balls and tick. */
  private static CubeGameCanvas startLevel(int level, int balls, int tick) throws Exception
  {
    // Item 0 is Start Game, and it leads to the difficulty list, whose indices run from 0 (Easy)
    // to 4 (Pro).
    List levels = (List) Host.select(menu(), 0);
    CubeGameCanvas game = (CubeGameCanvas) Host.select(levels, level);
    assertEquals(balls, Host.ballsLeft());
    assertEquals(tick, Ball.millisPerTick);
    // With 36 cubes, the next cube to light starts at index 35, the last one.
    assertEquals(CubeGameCanvas.cube.length - 1, Host.field(CubeGameCanvas.class, null, "cubeToLight"));
    for (Cube cube : CubeGameCanvas.cube) { assertEquals(Cube.GREY, cube.color); }
    for (int cell : CubeGameCanvas.ballGrid.grid) { assertEquals(Grid.EMPTY, cell); }
    return game;
  }

  /** Loses every spare ball, then waits out the end message for the main menu. */
  private static void loseAllBalls() throws Exception
  {
    // Each call costs one spare ball, just as a refused ball would. At zero the game shows its end
    // message and then returns to the main menu, so the wait is up to 10 s.
    while (Host.ballsLeft() > 0) { CubeGameCanvas.reduceBallsLeft(); }
    assertSame(Pyranko.listMainMenu, Host.await(List.class, 10000));
  }

  private static void fill(int[] cells)
  {
    // The values are copied into the grid's own array instead of replacing it, so a reference that
    // a test holds to that array sees the new cells.
    System.arraycopy(cells, 0, CubeGameCanvas.ballGrid.grid, 0, cells.length);
  }

  /** The end message flashes in a new color every 50 ms: the width of what keeps changing. */
  private static void assertFlashes(String message, CubeGameCanvas game) throws Exception
  {
    // Pixel p lies in column p % width: with a width of 240, pixel 500 is in column 20. A min
    // starting at width and a max starting at -1 make the first changed pixel set both bounds.
    int width = game.getWidth(), min = width, max = -1;
    int[] before = Host.pixels(game);
    // Ten samples taken 100 ms apart catch color changes that happen every 50 ms.
    for (int i = 0; i < 10; i++)
    {
      Thread.sleep(100);
      int[] now = Host.pixels(game);
      for (int p = 0; p < now.length; p++)
      {
        if (now[p] != before[p]) { min = Math.min(min, p % width); max = Math.max(max, p % width); }
      }
      before = now;
    }
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // The changing span must match the message's width in the medium proportional font, give or
    // take 4 pixels.
    assertEquals(message, font.stringWidth(message), max - min + 1, 4);
  }

  @Test
  public void job01Start() throws Exception
  {
    Pyranko midlet = Host.midlet();
    // The splash stays current for 4 s, give or take 0.5 s.
    assertEquals(4000, Host.splashMillis, 500);
    int[] splash = Host.pixels(Host.splash);
    // Color appears at the top-left of the splash, from the picture, while the last pixel stays
    // black.
    assertNotEquals(0xFF000000, splash[0]);
    assertEquals("black below the picture", 0xFF000000, splash[splash.length - 1]);
    List menu = menu();
    assertEquals("Select an option:", menu.getTitle());
    assertArrayEquals(new String[] { "Start Game", "Instructions", "Options", "Quit Game" }, labels(menu));
    assertNotNull(menu.getTicker());
    // A start after a pause shows no splash.
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    // Starting again after a pause must bring back the menu in under a second, well short of the
    // 4-second splash.
    long start = System.currentTimeMillis();
    MIDletBridge.getMIDletAccess(midlet).startApp();
    assertSame(menu, Host.settled());
    assertTrue(System.currentTimeMillis() - start < 1000);
  }

  @Test
  public void job02Instructions() throws Exception
  {
    Form form = (Form) Host.select(menu(), 1);
    assertEquals("Instructions", form.getTitle());
    assertTrue(form.get(0) instanceof ImageItem);
    assertTrue(((StringItem) form.get(1)).getText().contains("columns of the same color"));
    assertSame(Pyranko.listMainMenu, Host.back(form));
  }

  @Test
  public void job03SoundOption() throws Exception
  {
    List options = (List) Host.select(menu(), 2);
    assertArrayEquals(new String[] { "Sound On" }, labels(options));
    // Choosing the sound item keeps the same list current and flips its label. The second choice
    // turns sound back on for later tests.
    assertSame(options, Host.select(options, 0));
    assertArrayEquals(new String[] { "Sound Off" }, labels(options));
    Host.select(options, 0);
    assertArrayEquals(new String[] { "Sound On" }, labels(options));
    assertSame(Pyranko.listMainMenu, Host.back(options));
  }

  @Test
  public void job04Music() throws Exception
  {
    // The private player is PREFETCHED before a game, STARTED during one, and goes back to
    // PREFETCHED when sound is switched off.
    Player player = (Player) Host.field(Pyranko.class, Host.midlet(), "player");
    assertNotNull("made at start on the null sound device", player);
    assertEquals(Player.PREFETCHED, player.getState());
    // Normal gives 10 spare balls and a 95 ms tick. Each level up has a tick 5 ms shorter.
    startLevel(1, 10, 95);
    assertEquals(Player.STARTED, player.getState());
    loseAllBalls();
    assertEquals("looped through a game longer than the tune", Player.STARTED, player.getState());
    List options = (List) Host.select(menu(), 2);
    Host.select(options, 0);
    assertEquals("sound off stops it", Player.PREFETCHED, player.getState());
    Host.select(options, 0);
    Host.back(options);
  }

  @Test
  public void job05LevelChoice() throws Exception
  {
    List levels = (List) Host.select(menu(), 0);
    assertEquals("Choose Difficulty level:", levels.getTitle());
    assertArrayEquals(new String[] { "Easy", "Normal", "Hard", "Expert", "Pro" }, labels(levels));
    assertSame(Pyranko.listMainMenu, Host.back(levels));
    // Normal is chosen by the music job, Easy by the game of jobs 6 to 8, Pro by job 9.
    startLevel(2, 5, 90);
    loseAllBalls();
    startLevel(3, 3, 85);
    loseAllBalls();
  }

  @Test
  public void job06Play() throws Exception
  {
    CubeGameCanvas game = startLevel(0, 20, 100);
    // Hidden and shown again, as by a system screen, the game keeps one loop.
    Display.getDisplay(Host.midlet).setCurrent(Pyranko.listMainMenu);
    Host.settled();
    Display.getDisplay(Host.midlet).setCurrent(game);
    assertSame(game, Host.settled());
    // Only one thread running CubeGameCanvas.run proves that showing the canvas again did not
    // start a second loop.
    assertEquals(1, Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains("CubeGameCanvas.run")).count());
    Ball ball = (Ball) Host.field(CubeGameCanvas.class, game, "ball");
    Sprite sprite = ball.sprite;
    int x = sprite.getX(), y = sprite.getY();
    Thread.sleep(1200);
    assertEquals("held while Get Ready! shows", x, sprite.getX());
    assertEquals(y, sprite.getY());
    int[] grid = CubeGameCanvas.ballGrid.grid;
    int row = 0, col = 0, landed = -1;
    // The grid is polled every 5 ms for up to 10 s. Each time the ball's row changes, it must be
    // exactly one row lower and in the same column or the next one, as it moves down the pyramid.
    for (long end = System.currentTimeMillis() + 10000; landed < 0 && System.currentTimeMillis() < end; Thread.sleep(5))
    {
      for (int i = 0; i < grid.length; i++) { if (grid[i] != Grid.EMPTY) { landed = i; } }
      if (landed < 0 && ball.row != row)
      {
        assertEquals("a row at a time", row + 1, ball.row);
        assertTrue("left or right", ball.col == col || ball.col == col + 1);
        row = ball.row;
        col = ball.col;
      }
    }
    assertEquals(7, row);
    // A ball in bottom-row column 3 lands in cell 21 or 22.
    assertTrue("under the bottom cube", landed == 18 + col || landed == 18 + col + 1);
    assertEquals("back at the apex", 0, ball.row);
    // A ball that lands costs no spare ball.
    assertEquals(20, Host.ballsLeft());
  }

  @Test
  public void job07Controls() throws Exception
  {
    int[] grid = CubeGameCanvas.ballGrid.grid;
    // The falling ball cannot add a cell, because the full top row refuses it.
    fill(NO_LINES);
    // The bottom row is selected; a held key acts once.
    Host.press(Canvas.LEFT, 300);
    // The bottom row 1,2,3,0,1,2,3,0,1 rotated left once becomes 2,3,0,1,2,3,0,1,1.
    assertArrayEquals(new int[] { 0,1,2,3,0,1,2,3,0, 4,4,4,4,4,4,4,4,4, 2,3,0,1,2,3,0,1,1 }, grid);
    for (int i = 0; i < 3; i++) { Host.press(Canvas.UP, 50); }
    Host.press(Canvas.RIGHT, 50);
    // After three UP presses, the RIGHT shift shows in the top row, while the middle row of 4s
    // stays as it was.
    assertArrayEquals(new int[] { 0,0,1,2,3,0,1,2,3, 4,4,4,4,4,4,4,4,4, 2,3,0,1,2,3,0,1,1 }, grid);
    for (int i = 0; i < 3; i++) { Host.press(Canvas.DOWN, 50); }
    Host.press(Canvas.RIGHT, 50);
    // Three DOWN presses bring the selection back to the bottom row, and the RIGHT shift undoes
    // the earlier LEFT shift.
    assertArrayEquals(new int[] { 0,0,1,2,3,0,1,2,3, 4,4,4,4,4,4,4,4,4, 1,2,3,0,1,2,3,0,1 }, grid);
  }

  @Test
  public void job08LinesAndSpeed() throws Exception
  {
    CubeGameCanvas game = (CubeGameCanvas) Host.current();
    // Each round fills all 27 cells with color 0, so a rotation leaves nine columns of one color.
    // Clearing them lights nine cubes, and after round r the cubes from 36-9r to 35 are gold. By 9
    // lit cubes the 7th cube has passed, so the tick is 95.
    for (int round = 1; round <= 4; round++)
    {
      // The last rotation clears nine columns with only eight cubes left to light.
      if (round == 4) { CubeGameCanvas.lightCube(); }
      int[] red = new int[27];
      fill(red);
      Host.press(Canvas.LEFT, 50);
      for (int i = 0; i < 18; i++) { assertEquals("nine columns vanish", Grid.EMPTY, CubeGameCanvas.ballGrid.grid[i]); }
      for (int c = 0; c < 36; c++) { assertEquals(c >= 36 - 9 * round ? Cube.GOLD : Cube.GREY, CubeGameCanvas.cube[c].color); }
      if (round == 1) { assertEquals(95, Ball.millisPerTick); }
    }
    // All 36 cubes lit means eight falls of 5 ms from 100, which gives 60.
    assertEquals(60, Ball.millisPerTick);
    assertFlashes("Congratulations!", game);
    assertSame(Pyranko.listMainMenu, Host.await(List.class, 6000));
  }

  @Test
  public void job09EndOfGame() throws Exception
  {
    // After the lit pyramid of job 8, the next choice starts afresh.
    CubeGameCanvas game = startLevel(4, 1, 80);
    fill(NO_LINES);
    // Pro has a single spare ball, and the next ball that the full grid refuses takes it. The wait
    // lasts up to 15 s.
    for (long end = System.currentTimeMillis() + 15000; Host.ballsLeft() > 0 && System.currentTimeMillis() < end; ) { Thread.sleep(10); }
    assertEquals(0, Host.ballsLeft());
    assertArrayEquals("the refused ball changes nothing", NO_LINES, CubeGameCanvas.ballGrid.grid);
    assertFlashes("Game Over", game);
    assertSame(Pyranko.listMainMenu, Host.await(List.class, 6000));
  }

  @Test
  public void job10Quit() throws Exception
  {
    List menu = menu();
    // Index 3 is Quit Game, and choosing it makes the host drop the MIDlet's context.
    menu.setSelectedIndex(3, true);
    Host.midlet.commandAction(Host.midlet.cmdSelect, menu);
    assertNull("the host let the MIDlet go", MIDletBridge.getMIDletContext(Host.midlet));
  }
}
