import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordTest extends Emulator {
  /** Types code into 输入密码 from the start menu, confirms it and leaves the intro. */
  private void enter(final String code) throws Exception {
    select("输入密码");
    for (int i = 0; i < code.length(); i++) {
      press(code.substring(i, i + 1));
    }
    assertEquals(code, menu().inputText);
    press("SELECT");
    assertEquals(GameMidlet.introText, menu().pageText);
    press("SOFT1");
  }

  @Test
  public void aShownCodeStartsItsLevelAndAWrongOneLevelTen() throws Exception {
    select("输入密码");
    press("1", "5", "SOFT1");
    assertEquals("1", menu().inputText);
    press("SOFT1", "SOFT1");
    assertFalse(menu().inputMode);

    select("开始游戏");
    press("SOFT1");
    finishPart();
    final String[] page = menu().pageText.split("\r\n");
    press("SOFT1");
    enter(page[1]);
    // A new game ends at level 29 with progress[0] 20, which the code carries as level 20.
    assertEquals(20, level());

    finishPart();
    press("SOFT1");
    enter("123");
    assertEquals(10, level());
    assertTrue(GameData.gameState == 1);
  }
}
