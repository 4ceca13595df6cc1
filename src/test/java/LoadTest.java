/*
 * Checks the no-record message when nothing is saved. Then it saves mid-game, plays the part to
 * its end and loads from the start menu, checking that level and position come back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoadTest extends Emulator {
  @Test
  public void nothingSavedSaysSoAndASavedGameLoadsFromAFreshStartMenu() throws Exception {
    select("读取进度");
    assertEquals("没有可用的记录！", menu().messageLine1);
    press("UP");
    assertFalse(menu().showingMessage);
    select("开始游戏");
    press("SOFT1");
    clearLevel();
    press("RIGHT", 2);
    press("SOFT1");
    select("保存进度");
    press("SOFT1", "SOFT1");
    finishPart();
    press("SOFT1");
    select("读取进度");
    assertTrue(current() instanceof GameData);
    // Level 10 at start plus one cleared level gives 11, the level that was saved.
    assertEquals(11, level());
    assertEquals(2 * GameData.spriteImage.getWidth(), game().playerX);
    press("RIGHT");
    assertEquals(3 * GameData.spriteImage.getWidth(), game().playerX);
  }
}
