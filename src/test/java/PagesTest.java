/*
 * Drives the help and company pages through the menu, checking their text, end-of-page scrolling
 * and the return to the menu row. It also checks GameData's line wrapping directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PagesTest extends Emulator {
  /** Opens the page behind label, scrolls it to its end and one line back, leaves it, and gives the end. */
  private int readPage(final String label, final String text) throws Exception {
    select(label);
    assertEquals(text, menu().pageText);
    // Twenty SELECT presses are taken as enough to reach either page's end.
    press("SELECT", 20);
    assertTrue(menu().atPageEnd);
    final int end = menu().scrollOffset;
    press("DOWN");
    // DOWN at the end must not move scrollOffset past the last line.
    assertEquals(end, menu().scrollOffset);
    press("UP");
    assertEquals(Math.max(0, end - 1), menu().scrollOffset);
    press("SOFT1");
    assertNull(menu().pageText);
    assertEquals(label, menu().menuItems[menu().selectedIndex]);
    return end;
  }

  @Test
  public void helpIsAScrollingPage() throws Exception {
    assertTrue(readPage("帮助信息", GameMidlet.helpText) > 0);
  }

  @Test
  public void companyInfoIsAScrollingPage() throws Exception {
    readPage("公司信息", GameMidlet.companyText);
  }

  @Test
  public void linesWrapToTheWidthAndBreakAtLineEnds() {
    // The \r\n pair is skipped as a single break, so the first call returns the line without
    // either character.
    GameData.texts[0] = "第一行\r\n" + "很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长的一行";
    GameData.textCursor = 0;
    assertEquals("第一行", GameData.nextTextLine(0, 100));
    final String line = GameData.nextTextLine(0, 100);
    assertTrue(MenuCanvas.smallFont.stringWidth(line) <= 100);
    // One more character must overflow 100, showing the line is the longest that fits.
    assertTrue(MenuCanvas.smallFont.stringWidth(line + "很") > 100);
    while (!GameData.isTextEnd(0)) {
      assertTrue(GameData.nextTextLine(0, 100).length() > 0);
    }
  }
}
