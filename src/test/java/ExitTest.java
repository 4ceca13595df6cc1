import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Emulator {
  @Test
  public void exitEndsTheMidlet() throws Exception {
    press("UP");
    assertEquals("退出程序", menu().menuItems[menu().selectedIndex]);
    // Ending the MIDlet stops its display, so the key is not followed by settle.
    push("SELECT");
    for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == GameMidlet.instance; i++) {
      Thread.sleep(50);
    }
    assertTrue(MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
  }
}
