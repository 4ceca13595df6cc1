import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Boots the real GameMidlet once for each test class, in MicroEmulator's Headless host with the
 * device stand-in, and presses the device's keys on whatever the program shows.
 */
public abstract class Emulator {
  static long bootMillis;
  static boolean splashShown;

  @BeforeClass
  public static void boot() throws Exception {
    final long start = System.currentTimeMillis();
    new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
        "--device", "motorola/device.xml", "GameMidlet"})).start();
    while (!GameMidlet.started) {
      splashShown |= MenuCanvas.overlayImage != null;
      assertTrue("the MIDlet did not start", System.currentTimeMillis() - start < 30000);
      Thread.sleep(20);
    }
    bootMillis = System.currentTimeMillis() - start;
    settle();
  }

  /** Presses and releases the named device buttons in turn (SOFT1, SELECT, UP, 5, ...). */
  static void press(final String... names) throws Exception {
    for (final String name : names) {
      push(name);
      settle();
    }
  }

  /** Presses and releases a device button without waiting for the program to handle it. */
  static void push(final String name) {
    final J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    final J2SEButton button = button(name);
    input.buttonPressed(button, '\0');
    input.buttonReleased(button, '\0');
  }

  static void press(final String name, final int times) throws Exception {
    for (int i = 0; i < times; i++) {
      press(name);
    }
  }

  private static J2SEButton button(final String name) {
    for (final Object button : DeviceFactory.getDevice().getButtons()) {
      if (((J2SEButton) button).getName().equals(name)) {
        return (J2SEButton) button;
      }
    }
    throw new IllegalArgumentException(name);
  }

  /**
   * Waits until the display has handled the events queued so far and those that they queue in turn
   * (a key's setCurrent queues the screen change, which queues its paint).
   */
  static void settle() throws Exception {
    for (int round = 0; round < 3; round++) {
      final CountDownLatch done = new CountDownLatch(1);
      display().callSerially(done::countDown);
      assertTrue(done.await(10, TimeUnit.SECONDS));
    }
  }

  static Display display() {
    return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
  }

  static Displayable current() {
    return display().getCurrent();
  }

  static MenuCanvas menu() {
    return (MenuCanvas) current();
  }

  static GameData game() {
    return (GameData) current();
  }

  static int level() {
    return MenuCanvas.stage + game().progress[0];
  }

  /** Moves the menu cursor down to the row that shows label. */
  static void select(final String label) throws Exception {
    for (int i = 0; i < 6 && !label.equals(menu().menuItems[menu().selectedIndex]); i++) {
      press("DOWN");
    }
    press("SELECT");
  }

  /** Walks right until the level being played changes or the part ends. */
  static void clearLevel() throws Exception {
    final int level = level();
    for (int i = 0; i < 40 && current() instanceof GameData && level() == level; i++) {
      press("RIGHT");
    }
  }

  /** Clears levels until the part ends. */
  static void finishPart() throws Exception {
    for (int i = 0; i < 20 && current() instanceof GameData; i++) {
      clearLevel();
    }
  }
}
