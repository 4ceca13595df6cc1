import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameData extends GameCanvas {
  static Display display;
  static int screenSize;
  static String[] texts = new String[4];
  static int textCursor;
  static Image spriteImage;
  static Image panelImage;
  static SaveStore saveStore;
  // 1 while a level is being played; GameMidlet.returnToMenu sets 4 when the part ends.
  static int gameState;
  static short userSetting;
  static short userOption;
  static short userPreference;
  // progress[0] added to MenuCanvas.stage gives the level being played.
  int[] progress = new int[1];
  int[][] stats = new int[1][2];
  int playerX;

  public GameData() {
    super(false);
    setFullScreenMode(true);
  }

  /**
   * Reads the intro, help, company and progress-code texts, which are separated by empty lines
   */
  public final void loadTexts() {
    try {
      final InputStream is = getClass().getResourceAsStream("/texts.txt");
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      for (int b = is.read(); b >= 0; b = is.read()) {
        bytes.write(b);
      }
      is.close();
      final String all = new String(bytes.toByteArray(), "UTF-8");
      int start = 0;
      for (int i = 0; i < texts.length; i++) {
        int end = all.indexOf("\n\n", start);
        if (end < 0) {
          end = all.length();
        }
        texts[i] = all.substring(start, end).trim();
        start = Math.min(end + 2, all.length());
      }
    } catch (final Exception e) {
      ;
    }
  }

  /**
   * Creates the shared objects of the game
   */
  public static void initStatics() {
    saveStore = new SaveStore();
  }

  /**
   * Tells whether texts[index] has been read to its end
   */
  public static boolean isTextEnd(final int index) {
    return textCursor >= texts[index].length();
  }

  /**
   * Gives the next line of texts[index]: the longest that fits width, or up to a line break
   */
  public static String nextTextLine(final int index, final int width) {
    final String text = texts[index];
    final int start = textCursor;
    int end = start;
    while (end < text.length() && text.charAt(end) != '\r' && text.charAt(end) != '\n'
        && (end == start || MenuCanvas.smallFont.substringWidth(text, start, end + 1 - start) <= width)) {
      end++;
    }
    textCursor = end;
    if (textCursor < text.length() && text.charAt(textCursor) == '\r') {
      textCursor++;
    }
    if (textCursor < text.length() && text.charAt(textCursor) == '\n') {
      textCursor++;
    }
    return text.substring(start, end);
  }

  /**
   * Draws the tile in bands along the top and bottom edges
   */
  public static void drawBackground(final Graphics g, final Canvas canvas) {
    final Image tile = MenuCanvas.tileImage;
    for (int x = 0; x < canvas.getWidth(); x += tile.getWidth()) {
      g.drawImage(tile, x, 0, Graphics.TOP | Graphics.LEFT);
      g.drawImage(tile, x, canvas.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }
  }

  /**
   * Sets the player's stats to their starting values
   */
  public final void resetState() {
    stats[0][0] = 0;
    stats[0][1] = 4;
  }

  /**
   * Puts the player back at the start of the level
   */
  public final void resetLevel() {
    playerX = 0;
  }

  /**
   * Begins play
   */
  public final void startLevel() {
    gameState = 1;
    repaint();
  }

  /**
   * Lets a loaded game go on
   */
  public final void resumeGame() {
    startLevel();
  }

  /**
   * Reads the saved game into this one, keeping the player's place within size
   */
  public final void loadGame(final int size) {
    try {
      final DataInputStream in = saveStore.readGame();
      progress[0] = in.readInt();
      stats[0][0] = in.readInt();
      stats[0][1] = in.readInt();
      MenuCanvas.stage = in.readInt();
      MenuCanvas.lastLevel = in.readByte();
      playerX = Math.max(0, Math.min(in.readInt(), size - spriteImage.getWidth()));
      userSetting = in.readShort();
      userOption = in.readShort();
      userPreference = in.readShort();
    } catch (final Exception e) {
      ;
    }
  }

  /**
   * Paints the level, the panel and the player
   */
  public void paint(final Graphics g) {
    g.setColor(174, 159, 111);
    g.fillRect(0, 0, getWidth(), getHeight());
    drawBackground(g, this);
    g.drawImage(panelImage, getWidth() / 2, 16, Graphics.TOP | Graphics.HCENTER);
    g.setFont(MenuCanvas.smallFont);
    g.setColor(0x00FFFFFF);
    g.drawString("第" + (MenuCanvas.stage + progress[0]) + "关", 30, 20, Graphics.TOP | Graphics.LEFT);
    g.drawString(stats[0][1] + " / " + stats[0][0], getWidth() - 30, 20, Graphics.TOP | Graphics.RIGHT);
    g.drawImage(spriteImage, playerX, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Opens the in-game menu on left soft, and moves the player while a level is played
   */
  public void keyPressed(final int keyCode) {
    if (GameMidlet.mapKeyToAction(keyCode) == 4) {
      final MenuCanvas menuCanvas = new MenuCanvas();
      menuCanvas.parentScreen = this;
      menuCanvas.refreshMenu();
      display.setCurrent(menuCanvas);
      return;
    }
    if (gameState != 1) {
      return;
    }
    final int action = getGameAction(keyCode);
    final int step = spriteImage.getWidth();
    if (action == LEFT) {
      playerX = Math.max(0, playerX - step);
    } else if (action == RIGHT) {
      playerX += step;
      // Reaching the right edge clears the level; clearing level 29 ends this part.
      if (playerX + step >= screenSize) {
        if (MenuCanvas.stage + progress[0] >= 29) {
          GameMidlet.instance.returnToMenu();
          return;
        }
        progress[0]++;
        resetLevel();
        startLevel();
      }
    }
    repaint();
  }
}
