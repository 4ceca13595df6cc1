/*
 * Loads a packed resource file "/ojp" into two static byte tables and decodes PNG images from
 * them, after writing palette patches into the bytes. startApp shows a MenuCanvas splash while
 * texts and statics load, holds it until two seconds have passed, then lets the menu accept keys.
 * loadResources must fill resourceData before any loadPatchedImage call, and loadImages must fill
 * imageData before createImage runs. Two static helpers turn raw key codes into the small numbers
 * that the canvases act on.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
  /**
   * Set by the constructor; MenuCanvas reaches the game data and the texts through it.
   */
  static GameMidlet instance;
  static String introText;
  static String helpText;
  static String companyText;
  static Image[] images = new Image[4];
  private Display display;
  GameData gameData;
  /**
   * While true, MenuCanvas.keyPressed ignores every key; startApp clears it once loading is done.
   */
  public static boolean loading = true;
  
  /**
   * Image file bytes, indexed by entry number minus the header's start index; createImage drops
   * some entries after decoding.
   */
  static byte[][] imageData;
  /**
   * Patch entries: the first two bytes give an offset into an image, and the remaining bytes are
   * written there.
   */
  static byte[][] resourceData;
  
  static boolean started = false;
  
  public GameMidlet() {
    instance = this;
    display = Display.getDisplay(this);
  }
  
  /**
   * Starts program execution
   */
  public void startApp() {
    // startApp can be called again after a pause; this flag makes the loading run only once.
    if(started)return;

    loadResources();
    // A staticCount of 0 with a 24-bit mask requests the first 24 image entries after the resource
    // entries.
    loadImages(0, 0xFFFFFF);
    loading = true;
    final long splashStart = System.currentTimeMillis();
    final MenuCanvas menuCanvas = new MenuCanvas();
    menuCanvas.refreshMenu();
    // Image 0 patched with resource 0 becomes the splash, which MenuCanvas.paint draws full-screen
    // until it is cleared below.
    MenuCanvas.overlayImage = loadPatchedImage(0, 0);
    display.setCurrent(menuCanvas);
    GameData.display = display;
    gameData = new GameData();
    GameData.screenSize = 240;
    gameData.loadTexts();
    introText = GameData.texts[0];
    helpText = GameData.texts[1];
    companyText = GameData.texts[2];
    MenuCanvas.saveHeader = GameData.texts[3];
    // The splash screen is displayed for 2 seconds
    while (true) {
      // Busy-waits until two seconds have passed since splashStart, so the text loading above
      // counts toward that time.
      if ((System.currentTimeMillis() - splashStart) < 2000) {} else break;
    }
    GameData.initStatics();
    GameData.spriteImage = loadPatchedImage(3, 3);
    GameData.panelImage = loadPatchedImage(4, 4);
    // With the overlay and loading cleared, the next repaint draws the menu and keys are let
    // through.
    MenuCanvas.overlayImage = null;
    loading = false;
    started = true;
    menuCanvas.repaint();
  }
  
  public final void returnToMenu() {
    GameData.gameState = 4;
    final MenuCanvas menuCanvas = new MenuCanvas();
    menuCanvas.refreshMenu();
    display.setCurrent(menuCanvas);
    // The code is built from gameData.progress and stats, so it is computed before resetState and
    // resetLevel run.
    menuCanvas.showSaveCode();
    gameData.resetState();
    gameData.resetLevel();
  }
  
  /**
   * Pauses program execution
   */
  public final void pauseApp() {
    ;
  }
  
  /**
   * Terminates program execution
   */
  public final void destroyApp(boolean unconditional) {
    ;
  }
  
  /**
   * Creates image from byte array
   */
  public static final Image createImage(final int id) {
    final Image image = Image.createImage(imageData[id], 0, imageData[id].length);
    // Ids 0, 1, 3, 4 and 5 lose their bytes after decoding, so each can be decoded only once; id 2
    // and ids from 6 up stay cached.
    if (id < 6 && id != 2) {
      imageData[id] = null;
    }
    return image;
  }
  
  /**
   * Creates an image and patches its data
   */
  public static final Image loadPatchedImage(final int index, final int patchDataIndex) {
    // 255 means no patch, and the image is decoded unchanged.
    if (patchDataIndex != 255) {
      // For example, leading bytes 0x01 and 0x20 give start = 288: the PNG chunk tag PLTE goes to
      // indexes 284-287, and resource bytes from index 2 on are written from index 288.
      final int start = (resourceData[patchDataIndex][0] << 8) + resourceData[patchDataIndex][1];
      imageData[index][start - 4] = 'P';
      imageData[index][start - 3] = 'L';
      imageData[index][start - 2] = 'T';
      imageData[index][start - 1] = 'E';
      for (int j = 2; j < resourceData[patchDataIndex].length; j++) {
        imageData[index][start - 2 + j] = resourceData[patchDataIndex][j];
      }
    }
    return createImage(index);
  }
  
  /**
   * Loads the patch data to memory
   */
  public final void loadResources() {
    try {
      //OJP DATA
      final DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/ojp"));
      is.read(); is.read(); is.read();         //skip header bytes
      // After three skipped bytes, the fourth header byte gives the total entry count and the
      // fifth gives how many leading entries are resources.
      final int numImages = is.read();        //# of entries
      final int numResources = is.read();     //# of resources

      resourceData = new byte[numResources][];
      
      //read entry sizes
      final short[] imageDataSize = new short[numImages];
      for (int i = 0; i < numImages; i++) {
        imageDataSize[i] = (short) ((is.read() << 8) + is.read());
        
          // Only the first numResources entries are kept; later sizes are read only to move past
          // the size table.
          if (i < numResources) {
            resourceData[i] = new byte[imageDataSize[i]];
          }
      }
      
      //read resource contents
      for (int i = 0; i < numResources; i++) {
        // Each entry's data is preceded by one byte, which is skipped.
        is.read();
        is.readFully(resourceData[i]);
      }
      is.close();
      System.gc();
    } catch (final Exception e) {
      ;
    }
  }

  /**
   * Entries from startIndex + staticCount on each take the next bit of dataMask, lowest bit first,
   * and only entries whose bit is set are allocated and read. imageData is created only once, so
   * later calls fill more slots of the same table.
   */
  public final void loadImages(int staticCount, int dataMask) {
    try {
      DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/ojp"));
      is.read(); is.read(); is.read();
      final int imageCount = is.read(), startIndex = is.read();
      if (imageData == null) {
        imageData = new byte[imageCount - startIndex][];
      }
      
      short[] dataSizes = new short[imageCount];
      int mapVal = 0x01;
      for (int i = 0; i < imageCount; i++) {
        dataSizes[i] = (short)((is.read() << 8) + is.read());
        // Resource entries and the first staticCount images take no mask bit.
        if (i < startIndex + staticCount) continue;
        if ((mapVal & dataMask) > 0) {
          imageData[i - startIndex] = new byte[dataSizes[i]];
        }
        mapVal <<= 1;
      }
      
      mapVal = 0x01;
      // Each read clears its bit, so the loop stops as soon as every chosen entry is in memory.
      for (int i = 0; i < imageCount && dataMask > 0; i++) {
        is.read();
        if (i < startIndex + staticCount) {
          is.skip(dataSizes[i]);
        } else {
          if ((mapVal & dataMask) > 0) {
            is.readFully(imageData[i-startIndex]);
            dataMask &= ~mapVal;
          } else {
            is.skip(dataSizes[i]);
          }
          mapVal <<= 1;
        }
      }
      
      is.close();
  
      is = null;
      dataSizes = null;
      System.gc();
    } catch(Exception ex) {
      ;
    }
  }
  
  public final static int mapKeyToCommand(int keyCode) {
    // MenuCanvas treats KEY_NUM5 as a digit during code entry.
    if(-21==keyCode) {
      return 3; // back
    } else
      if(Canvas.KEY_NUM5==keyCode||-20==keyCode||-22==keyCode) {
        return 1; // select
      }
    return 0;
  }
  
  /**
   * Returns 4 for -21, 2 for -22 and 0 otherwise; unlike mapKeyToCommand, KEY_NUM5 and -20 give 0
   * here.
   */
  public final static int mapKeyToAction(int keyCode) {
    if(-21==keyCode) {
      return 4;
    } else
      if(-22==keyCode) {
        return 2;
      }
    return 0;
  }
}
