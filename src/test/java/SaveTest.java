/*
 * Saves twice at different positions and checks that loading gives the second save, not the first
 * or the later unsaved move.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SaveTest extends Emulator {
  /** Saves from the in-game menu, and goes back to the game. */
  private void save() throws Exception {
    press("SOFT1");
    select("保存进度");
    assertEquals("保存成功！", menu().messageLine1);
    press("5");
    assertFalse(menu().showingMessage);
    press("SOFT1");
  }

  @Test
  public void aSecondSaveReplacesTheFirst() throws Exception {
    select("开始游戏");
    press("SOFT1", "RIGHT");
    save();
    press("RIGHT");
    save();
    press("RIGHT");
    press("SOFT1");
    select("读取进度");
    // The third RIGHT was never saved, so the loaded position is two steps.
    assertEquals(2 * GameData.spriteImage.getWidth(), game().playerX);
  }
}
