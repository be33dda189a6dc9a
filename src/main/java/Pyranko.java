/*
 * This MIDlet builds the main menu, the instructions form, the options list and the difficulty
 * list up front, and they all share one ticker and one commandAction handler. startApp shows the
 * splash screen once for four seconds and then the main menu. Picking a difficulty builds a fresh
 * CubeGameCanvas with a starting ball count and a ball tick. The canvas switches back to
 * listMainMenu when play ends, which is why that field is public static. The options list toggles
 * whether the intro MIDI player is started.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Pyranko extends MIDlet implements CommandListener
{
  private Display display;
  private Ticker ticker;
  public static List listMainMenu;
  private List listGameOptions;
  private List listGameLevel;
  /**
   * Implicit lists use this as their select command, so choosing an item reaches commandAction as
   * cmdSelect.
   */
  public Command cmdSelect = new Command("Select",Command.ITEM,1);
  public Command cmdBack = new Command("Back",Command.BACK,1);
  private Form frmInstructions;
  /**
   * firstRun keeps the splash screen from being shown again when startApp is called once more
   * after a pause.
   */
  private boolean soundOn=true, firstRun=true;
  /**
   * player stays null if creating it fails, because the constructor ignores that exception.
   */
  private Player player;

  public Pyranko()
  {
    display = Display.getDisplay(this);
    ticker = new Ticker("Pyranko \u00a9 2004 by Example Studio Ltd in association with games.example.  All Rights Reserved.");

    // Create main menu
    String[] listMainMenuOptions = { " Start Game", " Instructions", " Options", " Quit Game" };
    // The icons follow the option order, and reading Grid.redBall runs Grid's static block, which
    // loads the images.
    Image[] listMainMenuImages = { Grid.redBall, Grid.greenBall, Grid.blueBall, Grid.yellowBall };
    listMainMenu = new List("Select an option:",Choice.IMPLICIT,listMainMenuOptions,listMainMenuImages);
    listMainMenu.setTicker(ticker);
    listMainMenu.setSelectCommand(cmdSelect);
    listMainMenu.setCommandListener(this);
   
    // Create instructions form
    frmInstructions = new Form("Instructions");
    frmInstructions.setTicker(ticker);
    ImageItem imgFrmInstruction1 = new ImageItem("",Grid.redBall,ImageItem.LAYOUT_CENTER,"");
    frmInstructions.append(imgFrmInstruction1);
    frmInstructions.append("Your objective is to arrange the colored balls that bounce randomly down the pyramid into columns of the same color at the bottom of the screen.");
    ImageItem imgFrmInstruction2 = new ImageItem("",Grid.greenBall,ImageItem.LAYOUT_CENTER,"");
    frmInstructions.append(imgFrmInstruction2);
    frmInstructions.append("When you arrange a column of 3 balls of the same color you will light one of the pyramid cubes - and the column of balls will vanish.");
    frmInstructions.append("To complete the game you must light all the cubes of the pyramid.");
    ImageItem imgFrmInstruction3 = new ImageItem("",Grid.blueBall,ImageItem.LAYOUT_CENTER,"");    
    frmInstructions.append(imgFrmInstruction3); 
    frmInstructions.append("Use the LEFT and RIGHT keys to shift a row of balls left or right, and use the UP and DOWN keys to select a different row of balls.");
    ImageItem imgFrmInstruction4 = new ImageItem("",Grid.yellowBall,ImageItem.LAYOUT_CENTER,"");
    frmInstructions.append(imgFrmInstruction4);
    frmInstructions.append("As a ball bounces off the bottom of the pyramid it will drop to the lowest available space at the bottom of the screen.");    
    ImageItem imgFrmInstruction5 = new ImageItem("",Grid.purpleBall,ImageItem.LAYOUT_CENTER,"");
    frmInstructions.append(imgFrmInstruction5);
    frmInstructions.append("If there is no space for the ball to drop into, it will begin bouncing from the top of the pyramid again and you will LOSE one of your spare balls.");    
    ImageItem imgFrmInstruction6 = new ImageItem("",Grid.redBall,ImageItem.LAYOUT_CENTER,"");
    frmInstructions.append(imgFrmInstruction6);
    frmInstructions.append("The number of spare balls you have left is indicated at the top-left of the screen.");
    ImageItem imgFrmInstruction7 = new ImageItem("",Grid.greenBall,ImageItem.LAYOUT_CENTER,"");
    frmInstructions.append(imgFrmInstruction7);
    frmInstructions.append("If you run out of spare balls you will lose the game. The number of spare balls you start with depends on the level of difficulty you choose to play.");        
    ImageItem imgFrmInstruction8 = new ImageItem("",Grid.blueBall,ImageItem.LAYOUT_CENTER,"");
    frmInstructions.append(imgFrmInstruction8);        
    frmInstructions.append("Oh and one last thing - the more pyramid cubes you light up, the faster the balls bounce!  ");
    frmInstructions.append("Good Luck! (You'll need it)");        
    frmInstructions.addCommand(cmdBack);
    frmInstructions.setCommandListener(this);
    
    // Create Sound On/Off List
    String[] listGameOptionsOptions = { " Sound On" };
    // The options list has no icons.
    listGameOptions = new List("Select an option:",Choice.IMPLICIT,listGameOptionsOptions,null);
    listGameOptions.setTicker(ticker);
    listGameOptions.setSelectCommand(cmdSelect);
    listGameOptions.addCommand(cmdBack);
    listGameOptions.setCommandListener(this);
    
    // Create Game Level List
    String[] gameLevelOptions = { " Easy", " Normal", " Hard", " Expert", " Pro" };
    Image[] gameLevelImages = { Grid.redBall, Grid.greenBall, Grid.blueBall, Grid.yellowBall, Grid.purpleBall };
    listGameLevel = new List("Choose Difficulty level:",Choice.IMPLICIT,gameLevelOptions,gameLevelImages);
    listGameLevel.setTicker(ticker);
    listGameLevel.setSelectCommand(cmdSelect);
    listGameLevel.addCommand(cmdBack);
    listGameLevel.setCommandListener(this);  
    
    try 
    {
      // Load the intro music
      player = Manager.createPlayer(this.getClass().getResourceAsStream("/images/intro.mid"),"audio/midi");
      // The player is realized here so startApp only has to prefetch it.
      player.realize();
    }
    catch (Exception e) { }
  }
  
  public void startApp()
  {
    if (firstRun)
    {
      try
      {
        // This sequence leaves the music rewound to the start and ready to play. Any failure is
        // ignored, including a NullPointerException when the player was never created.
        player.stop();
        player.deallocate();
        player.prefetch();
        player.setMediaTime(0L);
      }
      catch (Exception e) { }    
      display.setCurrent(new SplashCanvas());
      // This spins, blocking startApp for four seconds while the splash canvas is current.
      CubeGameCanvas.wait(4000);
      display.setCurrent(listMainMenu);
      firstRun = false;
    }
  }

  public void pauseApp()
  {
  }
  
  public void destroyApp(boolean unconditional)
  {
  }
  
  public void commandAction(Command command, Displayable displayable)
  {
    if (displayable instanceof List)
    {
      List listItem = (List)displayable;
      if (listItem == listMainMenu)
      {
        // The indices follow the order of listMainMenuOptions.
        switch (listItem.getSelectedIndex())
        {
           case 0: { display.setCurrent(listGameLevel); break; }
           case 1: { display.setCurrent(frmInstructions); break; }
           case 2: { display.setCurrent(listGameOptions); break; }
           case 3: { notifyDestroyed(); break; }
        }
      }
      if (listItem == listGameOptions)
      {
        if (command == cmdBack) { display.setCurrent(listMainMenu); }
        if (command == cmdSelect)
        {
          switch (listItem.getSelectedIndex())
          {
            // The only option toggles soundOn and replaces its label in place.
            case 0: { if (soundOn)
                      { 
                        soundOn = false;
                        // Stopping pauses any music already playing.
                        try { player.stop(); } catch (Exception e) { }
                        listItem.set(0,"Sound Off",null);
                        display.setCurrent(listGameOptions);
                      }
                      else
                      {
                        // Turning sound on does not start music here; playback begins only when a
                        // difficulty is chosen.
                        soundOn = true; // SOUND ON
                        listItem.set(0,"Sound On",null);
                        display.setCurrent(listGameOptions);
                      }
                      break;
                    }                            
          }
        }
      }
      if (listItem == listGameLevel)
      {
        if (command == cmdBack) { display.setCurrent(listMainMenu); }
        if (command == cmdSelect)
        {
          // A loop count of -1 repeats the track indefinitely. If the player is already started,
          // setLoopCount throws, so the catch skips start and the music keeps playing.
          if (soundOn) { try { player.setLoopCount(-1); player.start(); } catch (Exception e) { } }
          switch (listItem.getSelectedIndex())
          {
            // Arguments passed into CubeGameCanvas constructor are balls left and
            // difficulty level of moving ball's animations (the lower the value
            // the faster the balls fall)
            case 0: { display.setCurrent(new CubeGameCanvas(this,20,100)); break; }
            // The levels run from 20 balls at 100 ms down to 1 ball at 80 ms, each 5 ms faster.
            // For example, Hard advances a frame only after more than 90 ms, so one six-step
            // bounce takes over 540 ms.
            case 1: { display.setCurrent(new CubeGameCanvas(this,10,95)); break; }
            case 2: { display.setCurrent(new CubeGameCanvas(this,5,90)); break; }
            case 3: { display.setCurrent(new CubeGameCanvas(this,3,85)); break; }
            case 4: { display.setCurrent(new CubeGameCanvas(this,1,80)); break; }
          }
        }
      }            
    }
    // The only form is the instructions form, and its Back command returns to the main menu.
    if (displayable instanceof Form)
    {
      Form form = (Form)displayable;
      if ((form == frmInstructions)&&(command == cmdBack)) { display.setCurrent(listMainMenu); }
    }
  }
}
