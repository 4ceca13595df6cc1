/*
 * Opens the in-game menu with left soft during a level and checks that its first row, or a second
 * left soft, brings back the same GameData with the player's place kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class InGameMenuTest extends Emulator {
  @Test
  public void leftSoftOpensTheMenuAndContinueOrBackReturns() throws Exception {
    select("开始游戏");
    press("SOFT1");
    final GameData game = game();
    press("RIGHT", 3);
    press("SOFT1");
    assertEquals("继续游戏", menu().menuItems[0]);
    assertEquals("保存进度", menu().menuItems[2]);
    press("SELECT");
    assertSame(game, current());
    press("SOFT1", "SOFT1");
    assertSame(game, current());
    // Each RIGHT adds one sprite width to playerX, so three presses give three widths.
    assertEquals(3 * GameData.spriteImage.getWidth(), game.playerX);
    press("RIGHT");
    assertEquals(4 * GameData.spriteImage.getWidth(), game.playerX);
  }
}
