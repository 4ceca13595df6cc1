/*
 * Draws the main menu and every screen that takes its place on this canvas: a splash overlay,
 * scrolling text pages, a one-screen message and digit entry for a progress code. keyPressed
 * routes each key by mode in a fixed order (loading, overlay, input, message, then page or menu),
 * and paint checks the same flags to choose what to draw. parentScreen switches between start-menu
 * and in-game behaviour, both in refreshMenu's labels and in activateItem. showSaveCode packs
 * progress into a number, and the input branch of keyPressed unpacks one into stage, lastLevel and
 * the game data's progress before starting a level.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MenuCanvas extends GameCanvas {
  /**
   * Null on the start menu; when set, item 0 returns to it, item 1 loads into it, item 2 saves,
   * and Back switches to it.
   */
  Displayable parentScreen;

  static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

  public static Image cursorImage;

  /**
   * While non-null, paint draws only this image centred on white, and the next key just clears it.
   */
  public static Image overlayImage;

  /**
   * Loaded together with cursorImage on the first paint past the overlay; its null check triggers
   * that load.
   */
  public static Image tileImage;

  /**
   * Set when a progress code is entered, and 9 whenever the code is invalid.
   */
  public static int stage = 9;
  /**
   * refreshMenu relabels items 0 and 2; activateItem acts on the position, not the text.
   */
  String[] menuItems = { //
      "开始游戏", // Start Game
      "读取进度", // Load Progress
      "保存进度", // Save Progress
      "帮助信息", // Help Info
      "公司信息", // Company Info
      "退出程序" // Exit Program
  };
  static String saveHeader;
  int selectedIndex;
  /**
   * Skipped by UP and DOWN and drawn grey; -1 means no item is disabled.
   */
  int disabledIndex = -1;
  boolean showingMessage = false;
  String messageLine1;
  String messageLine2;
  String messageLine3;
  /**
   * Non-null while a text page is shown; paint then draws the page instead of the menu, and Back
   * clears it.
   */
  String pageText;
  /**
   * Screen shown when Back leaves the page; null falls back to the menu on this canvas.
   */
  Displayable returnScreen;
  /**
   * Number of wrapped lines hidden above the top of the page.
   */
  int scrollOffset;
  /**
   * Set by paint: true when seven or fewer lines are drawn from scrollOffset, which stops further
   * downward scrolling.
   */
  boolean atPageEnd;
  /**
   * Level value decoded from the last code entered, reused by showSaveCode.
   */
  static byte lastLevel;
  boolean inputMode = false;
  /**
   * Digits typed so far, at most ten.
   */
  String inputText = "";

  public static MenuCanvas instance;

  public MenuCanvas() {
    super(false);
    setFullScreenMode(true);
    instance = this;
  }

  /**
   * Shows a scrolling text page
   */
  public void showPage(final String pageText, final Displayable returnScreen) {
    this.pageText = pageText;
    this.returnScreen = returnScreen;
    scrollOffset = 0;
    repaint();
  }

  public void keyPressed(final int keyCode) {
    final int action = GameMidlet.mapKeyToCommand(keyCode);
    if (GameMidlet.loading)
      return;
    // The first key after the splash only removes the overlay and is not otherwise acted on.
    if (overlayImage != null) {
      overlayImage = null;
      repaint();
      System.gc();
      return;
    }
    if (inputMode) {
      // KEY_NUM5 maps to select but is excluded here so it can still be typed as a digit.
      if (action == 1 && keyCode != Canvas.KEY_NUM5) { // Confirm
        inputMode = false;
        // A leading '0' gives parseLong at least one digit without shifting the typed digits. The
        // cast keeps the low 32 bits.
        final String code = '0' + inputText;
        if (!code.trim().equals("")) {
          // decode the entered progress code
          int value = (int) Long.parseLong(code);
          // Subtracts the top byte repeated into all four bytes, removing the multiple of
          // 0x01010101 that showSaveCode adds; for example, a top byte of 3 subtracts 0x03030303.
          value = value - (((value & 0xFF000000) >> 24) * 0x01010101);
          boolean invalidCode = false;

          // An invalid code still starts a game, but invalidCode forces the default stage 9
          // and progress 1.
          if (value <= 0)
            invalidCode = true;
          // Undoes the XOR that showSaveCode applies before adding its clock value.
          value = value ^ 0xf0f0;
          final int checkDigits = value / 100000;
          // checkDigits, the digits above 100000, must lie between the last two digits and that
          // value plus 9. This matches the "% 100 * 100000" term in showSaveCode.
          if (checkDigits > value % 100 + 9 || checkDigits < value % 100)
            invalidCode = true;
          int packed = value % 100000;

          // If the check digits exceed the last two digits, the difference is added, so the last
          // two digits take the check value; for example, packed = 505 with checkDigits = 7
          // becomes 507.
          if (checkDigits > packed % 100) {
            packed = packed + (checkDigits - packed % 100);
          }
          final int lowPacked = packed % 4000;
          // For example, lowPacked = 505 gives ix = 2, iy = 1 (65 / 60) and levelOffset = 5
          // (65 % 60).
          final int ix = lowPacked / 220, iy = lowPacked % 220 / 60, levelOffset = lowPacked % 220 % 60;
          if (iy > 3)
            invalidCode = true;
          if (ix > 3)
            invalidCode = true;

          // Only the offset within each block of 20 counts, giving a value from 10 to 29.
          value = levelOffset % 20 + 10;
          lastLevel = (byte) value;

          // For example, value = 17 gives progress[0] = 1 + 21 / 8 = 3 and stage = 14.
          GameMidlet.instance.gameData.progress[0] = 1 + (value + 4) / 8;
          stage = value - GameMidlet.instance.gameData.progress[0];
          if (invalidCode) {
            stage = 9;
            GameMidlet.instance.gameData.progress[0] = 1;
          }
          // The level is reset and started before the intro page is shown, and Back on that page
          // switches to the game data screen.
          GameMidlet.instance.gameData.resetState();
          GameMidlet.instance.gameData.resetLevel();
          GameMidlet.instance.gameData.startLevel();
          showPage(GameMidlet.introText, GameMidlet.instance.gameData);
        }
      }

      // Back deletes the last digit, or leaves input mode when nothing has been typed.
      if (action == 3) { // Back
        if (inputText.length() == 0) {
          inputMode = false;
        } else {
          inputText = inputText.substring(0, inputText.length() - 1);
        }
      }

      // At most ten digits are accepted, so with the leading '0' the text stays within long
      // range.
      if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 && inputText.length() < 10) {
        // Appending the int adds its digit character; for example, KEY_NUM7 adds "7".
        inputText += keyCode - Canvas.KEY_NUM0;
      }
      repaint();
      return;
    }
    // Any key dismisses a message.
    if (showingMessage) {
      showingMessage = false;
      repaint();
      return;
    }
    if (action == 1) { // Select
      if (pageText == null) {
        activateItem(selectedIndex);
      } else {
        // scroll down one line
        if (!atPageEnd)
          scrollOffset++;
      }
      repaint();
      return;
    }
    // Back on a page returns to returnScreen, or to this canvas's menu when none was given; on the
    // menu it switches to parentScreen if one exists. No return follows, so the key still passes
    // through getGameAction below.
    if (action == 3) { // Back
      if (pageText != null) {
        pageText = null;
        if (returnScreen != null) {
          GameData.display.setCurrent(returnScreen);
        } else {
          repaint();
        }
      } else if (null != parentScreen) {
        System.gc();
        GameData.display.setCurrent(parentScreen);
      }

    }

    // UP and DOWN move the selection only when no page is shown, skipping disabledIndex and
    // wrapping; with disabledIndex 0, UP from 1 goes to 0, is skipped to -1 and wraps to 5. They
    // also change scrollOffset, which only pages use.
    final int k = getGameAction(keyCode);
    if (Canvas.UP == k) {
      if (pageText == null)
        selectedIndex--;
      if (selectedIndex == disabledIndex)
        selectedIndex--;
      if (selectedIndex < 0)
        selectedIndex = menuItems.length - 1;
      if (selectedIndex == disabledIndex)
        selectedIndex--;
      // scroll up one line
      if (scrollOffset > 0)
        scrollOffset--;
    } else
      if (Canvas.DOWN == k) {
        if (pageText == null)
          selectedIndex++;
        if (selectedIndex == disabledIndex)
          selectedIndex++;
        if (selectedIndex > menuItems.length - 1)
          selectedIndex = 0;
        if (selectedIndex == disabledIndex)
          selectedIndex++;
        // scroll down one line
        if (!atPageEnd)
          scrollOffset++;
      }
    repaint();
  }

  /**
   * Performs the selected menu item
   */
  public final void activateItem(final int index) {
    // Acts on selectedIndex, not on index.
    if (selectedIndex == 0) {
      // On the start menu this begins at progress 1; in game, item 0 just returns to the running
      // game.
      if (null == parentScreen) {
        // start a new game
        GameMidlet.instance.gameData.progress[0] = 1;
        GameMidlet.instance.gameData.resetState();
        GameMidlet.instance.gameData.resetLevel();
        GameMidlet.instance.gameData.startLevel();
        showPage(GameMidlet.introText, GameMidlet.instance.gameData);
      } else {
        GameData.display.setCurrent(parentScreen);
      }

    }
    if (selectedIndex == 1) {
      if (GameData.saveStore.hasSavedGame()) {
        // In game, the save loads into the screen that opened this menu; on the start menu it
        // loads into the MIDlet's game data.
        final GameData gameData = (null == parentScreen) ? GameMidlet.instance.gameData : (GameData) parentScreen;
        // keep the current settings across loading
        final short setting = GameData.userSetting, option = GameData.userOption, preference = GameData.userPreference;
        gameData.loadGame(GameData.screenSize);
        gameData.resumeGame();
        GameData.userSetting = setting;
        GameData.userOption = option;
        GameData.userPreference = preference;
        GameData.display.setCurrent(gameData);
      } else {
        showingMessage = true;
        messageLine1 = "没有可用的记录！";
        messageLine2 = "";
        messageLine3 = "";
        repaint();
        // serviceRepaints makes the message appear before this method returns.
        serviceRepaints();
      }
    }
    if (selectedIndex == 2) {
      if (null != parentScreen) { // Save game
        inputMode = false;
        showingMessage = true;
        if (GameData.saveStore.saveGame()) {
          messageLine1 = "保存成功！"; // Save successful!
          messageLine2 = "";
          messageLine3 = "";

        } else {
          messageLine1 = "存储空间不足！"; // Insufficient storage space!
          messageLine2 = "请释放存储空间"; // Release storage space
          messageLine3 = "并重新启动手机"; // And restart the phone
        }
        repaint();
        serviceRepaints();
      } else { // Enter password
        inputMode = true;
        inputText = "";
        repaint();
      }
    }
    if (selectedIndex == 3) {
      showPage(GameMidlet.helpText, null); // Display help information
    }
    if (selectedIndex == 4) {
      showPage(GameMidlet.companyText, null); // Display company information
    }
    if (selectedIndex == 5) {
      GameMidlet.instance.destroyApp(false);
      (GameMidlet.instance).notifyDestroyed();
    }

  }

  /**
   * Shows the progress code to carry over to the next part
   */
  public final void showSaveCode() {
    // Progress below 10 gives 0 and above 29 gives 19, so this part stays within 0 to 19.
    long code = GameMidlet.instance.gameData.progress[0] - 10;
    if (code < 0) {
      code = 0;
    }
    if (code > 19) {
      code = 19;
    }

    // ix adds 220 per unit in total (20 here and 200 below) and iy adds 60, matching the decoder's
    // division by 220 and 60; for example, code 5 with ix 2 and iy 1 gives 5 + 40 + 60 + 400 =
    // 505, plus lastLevel times 4000.
    int ix = GameMidlet.instance.gameData.stats[0][1] - 4;
    int iy = GameMidlet.instance.gameData.stats[0][0] - 0;
    if (ix < 0) {
      ix = 0;
    }
    if (iy < 0) {
      iy = 0;
    }
    code = code + (ix * 20 + iy * 60);
    if (ix < 0) {
      ix = 0;
    }
    code = code + ix * 200 + lastLevel * 4000;
    System.out.println("lastLevel: " + lastLevel);
    // The last two digits are copied to the 100000 place for the decoder's check-digit test, so
    // 505 becomes 500505 before the XOR.
    code = (code + ((int) code) % 100 * 100000) ^ 0xf0f0;

    // Adds one clock value from 0 to 54 to each of the four bytes, so the shown number differs
    // between calls; the decoder removes it through the top byte.
    code = code + (int) ((System.currentTimeMillis() / 100) % 55) * 0x01010101;
    System.out.println("TempLevel: " + code);

    // The page has no return screen, so Back leaves it for this canvas's menu.
    showPage(saveHeader + "\r\n" + code + "\r\n 请保存下来以便在下一部中使用 \r\n【按左软键继续】", null);

  }

  /**
   * Handles the resume event
   */
  public final void showNotify() {
    // Whenever the canvas becomes visible again, any open message is dismissed.
    System.gc();
    showingMessage = false;
  }

  /**
   * Returns x, y, row spacing and bar height as Integers in that order; paint reads them by
   * position.
   */
  public final Vector getMenuMetrics() {
    final int x = 34;
    final int y = 24;
    final int h = 22;
    final int w = 18;
    final Vector v = new Vector();
    v.addElement(new Integer(x));
    v.addElement(new Integer(y));
    v.addElement(new Integer(h));
    v.addElement(new Integer(w));
    return v;
  }

  /**
   * Paints the menu
   */
  public final void paint(final Graphics g) {
    final Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    g.setFont(f);

    // The splash overlay replaces everything else, the input screen included.
    if (overlayImage != null) {
      g.setColor(0x00FFFFFF);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.drawImage(overlayImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      return;
    }
    // Decoded once, on the first paint without the overlay.
    if (tileImage == null) {
      cursorImage = GameMidlet.loadPatchedImage(8, 9);
      tileImage = GameMidlet.loadPatchedImage(2, 2);
    }
    g.setColor(174, 159, 111);
    g.fillRect(0, 0, getWidth(), getHeight());
    GameData.drawBackground(g, this);
    g.setClip(0, 0, getWidth(), getHeight());

    if (inputMode) {

      g.setFont(smallFont);
      g.setColor(0x00000000);
      g.drawString("请输入第三部", getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);

      g.drawString("密码，如果密", getWidth() / 2, 25, Graphics.TOP | Graphics.HCENTER);

      g.drawString("码输入错误按", getWidth() / 2, 40, Graphics.TOP | Graphics.HCENTER);

      g.drawString("默认级别开始", getWidth() / 2, 55, Graphics.TOP | Graphics.HCENTER);

      g.setColor(0x00FFFFFF);
      g.drawString(inputText, 26, 75, Graphics.TOP | Graphics.LEFT);
      g.drawString("确定", getWidth() - 12, getHeight() - 28, Graphics.TOP | Graphics.RIGHT);

      if (inputText.length() > 0) {
        g.drawString("删除", 12, getHeight() - 28, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawString("返回", 12, getHeight() - 28, Graphics.TOP | Graphics.LEFT);
      }

    } else {

      if (pageText != null) {
        g.setColor(0x00FFFFFF);
        g.setFont(smallFont);

        // Page text is clipped to a band 12 pixels in from the top and bottom.
        g.setClip(0, 12, getWidth(), getHeight() - 24);
        int offset = 0;
        int i = 0;
        // The page goes into GameData.texts[0] with the cursor at 0 so nextTextLine can wrap it to
        // the width less 20; each paint re-wraps from the start and skips lines up to
        // scrollOffset. startApp copied texts[0] into introText before any such overwrite.
        GameData.texts[0] = pageText;
        GameData.textCursor = 0;
        while (!GameData.isTextEnd(0)) {
          final String s = GameData.nextTextLine(0, getWidth() - 20);

          if (offset >= scrollOffset) {
            g.drawString(s, 12, 12 + (i++) * (smallFont.getHeight() + 6), Graphics.TOP | Graphics.LEFT);
          }

          offset++;
        }
        // More than seven drawn lines means text still runs below, so scrolling down stays
        // allowed.
        if (i > 7) {
          atPageEnd = false;
        } else {
          atPageEnd = true;
        }

        g.setClip(0, 0, getWidth(), getHeight());
        return;
      }
      if (!showingMessage) {
        final Vector menuMetrics = getMenuMetrics();
        final int x = ((Integer) menuMetrics.elementAt(0)).intValue();
        final int y = ((Integer) menuMetrics.elementAt(1)).intValue();
        final int h = ((Integer) menuMetrics.elementAt(2)).intValue();
        final int w = ((Integer) menuMetrics.elementAt(3)).intValue();

        // Each item is a bar w pixels high every h pixels, greyed for disabledIndex.
        for (int i = 0; i < menuItems.length; i++) {
          if (i == disabledIndex) {
            g.setColor(152, 161, 156);
          } else {
            g.setColor(110, 87, 54);
          }
          g.fillRect(x, y + i * h, getWidth() - x * 2, w);
          g.setColor(0x00000000);
          g.drawRect(x, y + i * h, getWidth() - x * 2, w);
          g.setColor(0x00FFFFFF);
          g.drawString(menuItems[i], x + 18, y + i * h + 2, Graphics.LEFT | Graphics.TOP);
        }

        // The clip limits the cursor image to a 16 by 9 area at the selected row.
        g.setClip(x, y + selectedIndex * h + 2, 16, 9);
        g.drawImage(cursorImage, x, y + selectedIndex * h + 2, Graphics.LEFT | Graphics.TOP);

      } else {
        g.setColor(0x00FFFFFF);
        g.drawString(messageLine1, (getWidth() - f.stringWidth(messageLine1)) / 2, 35, Graphics.LEFT | Graphics.TOP);
        g.drawString(messageLine2, (getWidth() - f.stringWidth(messageLine2)) / 2, 55, Graphics.LEFT | Graphics.TOP);
        g.drawString(messageLine3, (getWidth() - f.stringWidth(messageLine2)) / 2, 75, Graphics.LEFT | Graphics.TOP);
        final String s = "请按任意键返回";
        g.drawString(s, (getWidth() - f.stringWidth(s)) / 2, 95, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  /**
   * Adjusts item names depending on whether a game is in progress.
   */
  public void refreshMenu() {
    // Items 0 and 2 are relabeled in both cases.
    if (parentScreen != null) {
      // In game, item 2 saves and no item is disabled.
      menuItems[0] = "继续游戏";
      menuItems[2] = "保存进度";
      disabledIndex = -1;
    } else {
      // On the start menu, disabledIndex keeps whatever value it had.
      menuItems[0] = "开始游戏";
      menuItems[2] = "输入密码";
    }
  }
}
