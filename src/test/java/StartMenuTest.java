/*
 * Checks that the splash lasts at least two seconds and is cleared. Then the six-row start menu
 * appears with a cursor image, and its selection wraps both ways.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartMenuTest extends Emulator {
  @Test
  public void splashForTwoSecondsThenStartMenuWhoseCursorWraps() throws Exception {
    assertTrue(splashShown);
    // bootMillis spans from launch to GameMidlet.started, so it includes the splash.
    assertTrue(bootMillis >= 2000);
    assertNull(MenuCanvas.overlayImage);
    assertArrayEquals(new String[] {"开始游戏", "读取进度", "输入密码", "帮助信息", "公司信息", "退出程序"},
        menu().menuItems);
    assertNotNull(MenuCanvas.cursorImage);
    // UP from row 0 wraps to the last row, index 5, and DOWN wraps back to 0.
    press("UP");
    assertEquals(5, menu().selectedIndex);
    press("DOWN");
    assertEquals(0, menu().selectedIndex);
    press("DOWN", 2);
    assertEquals(2, menu().selectedIndex);
  }
}
