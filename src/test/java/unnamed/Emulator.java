package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator inside the test JVM, headless, set up as org.microemu.app.Headless does it. */
final class Emulator implements EmulatorContext {
  private final DisplayComponent displayComponent = new NoUiDisplayComponent();
  private final InputMethod inputMethod = new J2SEInputMethod();
  private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
  private final FontManager fontManager = new J2SEFontManager();

  /**
   * One emulator per test JVM, shared by every test class; start() is synchronized so that only
   * one is built.
   */
  private static Common common;
  /** What the MIDlet showed first, read as soon as the host had started it. */
  static Displayable firstShown;

  public DisplayComponent getDisplayComponent() { return displayComponent; }
  public InputMethod getDeviceInputMethod() { return inputMethod; }
  public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
  public FontManager getDeviceFontManager() { return fontManager; }
  public InputStream getResourceAsStream(String name) {
    // Resources are looked up from the current MIDlet's class, so they resolve through its class
    // loader.
    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
  }
  public boolean platformRequest(String url) { return false; }

  /** Starts the MIDlet engine.midlet.nokia7650.Start, once for all tests, and returns it. */
  static synchronized MIDlet start() {
    if (common == null) {
      common = new Common(new Emulator());
      // Memory record stores outlive restart() but not the JVM. The system class loader gives the
      // tests the same MainCanvas and Start classes that the MIDlet uses, so the casts and field
      // reads work.
      common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
          "engine.midlet.nokia7650.Start")), new DeviceEntry("Default device", null,
          "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      restart();
    }
    return MIDletBridge.getCurrentMIDlet();
  }

  /** Starts the MIDlet again, as the host does after it has exited. */
  static void restart() {
    common.initMIDlet(true);
    Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    // Read as soon as something is shown, so that the splash is caught before it gives way to the
    // game canvas.
    waitFor(() -> display.getCurrent() != null);
    firstShown = display.getCurrent();
  }

  static MIDletAccess host() {
    return MIDletBridge.getMIDletAccess(start());
  }

  static MainCanvas canvas() {
    // Waits out the splash; the game canvas replaces it on its own.
    waitFor(() -> Display.getDisplay(start()).getCurrent() instanceof MainCanvas);
    return (MainCanvas) Display.getDisplay(start()).getCurrent();
  }

  /** A key pressed and released by the host, held for a few frames. */
  static void tap(int keyCode) {
    host().getDisplayAccess().keyPressed(keyCode);
    GameLoopCanvas.sleep(300);
    host().getDisplayAccess().keyReleased(keyCode);
  }

  /** A high-score record as HighScores keeps it: the score and the name. */
  static String record(String storeName, int recordId) throws Exception {
    RecordStore store = RecordStore.openRecordStore(storeName, false);
    // getRecord returns a copy, so the store can be closed before the bytes are read.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
    store.closeRecordStore();
    // Must read in the order HighScores writes: the int score first, then the UTF name.
    return in.readInt() + " " + in.readUTF();
  }

  static void waitFor(java.util.function.BooleanSupplier condition) {
    // Ten seconds at most, polling every 20 ms; a timeout fails the test.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      GameLoopCanvas.sleep(20);
    }
  }
}
