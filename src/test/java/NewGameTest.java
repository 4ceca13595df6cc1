/*
 * Checks that a new game shows the intro page, then plays GameMidlet's own GameData at level 10
 * with gameState 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NewGameTest extends Emulator {
  @Test
  public void introThenGameAtLevelTen() throws Exception {
    select("开始游戏");
    assertEquals(GameMidlet.introText, menu().pageText);
    press("SOFT1");
    assertSame(GameMidlet.instance.gameData, current());
    assertEquals(10, level());
    assertEquals(1, GameData.gameState);
  }
}
