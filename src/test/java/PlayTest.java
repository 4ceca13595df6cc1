/*
 * Plays a new game from level 10 by walking right, checking LEFT steps back and that clearing
 * level 29 shows the save page and then the start menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends Emulator {
  @Test
  public void walkingRightClearsLevelsUntilLevel29EndsThePart() throws Exception {
    select("开始游戏");
    press("SOFT1");
    press("RIGHT", 3);
    press("LEFT");
    assertEquals(2 * GameData.spriteImage.getWidth(), game().playerX);
    for (int level = 10; level < 29; level++) {
      assertEquals(level, level());
      clearLevel();
      // resetLevel puts the player back at x 0 after each cleared level.
      assertEquals(0, game().playerX);
    }
    clearLevel();
    // Clearing level 29 ends the part instead of going on to level 30.
    assertTrue(menu().pageText.startsWith(MenuCanvas.saveHeader + "\r\n"));
    assertTrue(menu().pageText.indexOf("请保存下来以便在下一部中使用") > 0);
    press("SOFT1");
    assertNull(menu().pageText);
    assertEquals("开始游戏", menu().menuItems[0]);
  }
}
