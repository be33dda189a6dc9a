import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless host once for the whole test run, as the README's host starts
 * the game, and does what a user does with the MIDlet it started.
 */
final class Host
{
  static Pyranko midlet;
  static SplashCanvas splash;
  /** How long the splash screen was current while the host started the MIDlet. */
  static long splashMillis;

  static synchronized Pyranko midlet() throws Exception
  {
    if (midlet == null)
    {
      Thread host = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Pyranko" }));
      host.start();
      long splashFrom = 0, splashTo = 0, end = System.currentTimeMillis() + 20000;
      // Headless.main returns when startApp does.
      while ((host.isAlive() || splashTo == 0) && System.currentTimeMillis() < end)
      {
        Displayable shown = MIDletBridge.getCurrentMIDlet() == null ? null
            : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        if (shown instanceof SplashCanvas && splashFrom == 0) { splash = (SplashCanvas) shown; splashFrom = System.currentTimeMillis(); }
        if (!(shown instanceof SplashCanvas) && splashFrom != 0 && splashTo == 0) { splashTo = System.currentTimeMillis(); }
        Thread.sleep(10);
      }
      splashMillis = splashTo - splashFrom;
      midlet = (Pyranko) MIDletBridge.getCurrentMIDlet();
    }
    return midlet;
  }

  /** Reads a field that the game keeps to itself; owner is null for a static one. */
  static Object field(Class<?> type, Object owner, String name) throws Exception
  {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  static int ballsLeft() throws Exception
  {
    return (Integer) field(CubeGameCanvas.class, null, "ballsLeft");
  }

  /** What the canvas last drew, as 0xAARRGGBB, row by row. */
  static int[] pixels(GameCanvas canvas) throws Exception
  {
    Image screen = (Image) field(GameCanvas.class, canvas, "offscreenBuffer");
    int[] rgb = new int[screen.getWidth() * screen.getHeight()];
    screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
    return rgb;
  }

  static Displayable current()
  {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Waits up to the given time for the screen to become one of the given type and returns it. */
  static <T> T await(Class<T> type, long millis) throws InterruptedException
  {
    long end = System.currentTimeMillis() + millis;
    while (!type.isInstance(current()) && System.currentTimeMillis() < end) { Thread.sleep(10); }
    return type.cast(current());
  }

  /** Chooses an item as the List does, and returns the screen that the choice leads to. */
  static Displayable select(List list, int index) throws InterruptedException
  {
    list.setSelectedIndex(index, true);
    midlet.commandAction(midlet.cmdSelect, list);
    return settled();
  }

  static Displayable back(Displayable screen) throws InterruptedException
  {
    midlet.commandAction(midlet.cmdBack, screen);
    return settled();
  }

  /** Waits until the display has handled the screen changes queued so far. */
  static Displayable settled() throws InterruptedException
  {
    CountDownLatch done = new CountDownLatch(1);
    Display.getDisplay(midlet).callSerially(done::countDown);
    done.await(5, TimeUnit.SECONDS);
    return current();
  }

  /** Holds a game key (Canvas.UP, DOWN, LEFT or RIGHT) down on the game canvas, then lets it go. */
  static void press(int gameAction, long holdMillis) throws InterruptedException
  {
    GameCanvas canvas = (GameCanvas) current();
    GameCanvasKeyAccess keys = MIDletBridge.getGameCanvasKeyAccess(canvas);
    keys.recordKeyPressed(canvas, gameAction);
    Thread.sleep(holdMillis);
    keys.recordKeyReleased(canvas, gameAction);
    Thread.sleep(50);
  }
}
