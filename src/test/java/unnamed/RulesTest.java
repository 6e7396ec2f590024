/*
 * Checks the map scroller's limits and wrap, ResourceReader on a stream split into one-byte reads,
 * the high-score table's order and its qualify rule, and the font's glyph widths, all against the
 * shipped map, font and resource files.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

/** The rules that the game's jobs rest on, on the resources that ship. */
class RulesTest {

  @Test
  void theMapScrollsBetweenItsSidesAndWrapsPastItsTop() {
    MainCanvas canvas = Emulator.canvas();
    TileScroller map = new TileScroller(canvas, (short) 8, (short) 8, (short) 30, (short) 40,
        (short) 40, (short) 64, 2, 2);
    map.tileset = canvas.loadImage("tiles");
    map.loadTiles(new ResourceReader(canvas, "map.bin", 0));
    map.drawTiles();
    // A fresh map starts 184 px down, 23 rows of 8 px, at its left side.
    assertEquals(23 * 8, map.getScrollY());
    assertFalse(map.canScrollBack());
    // Far more steps than needed: scrollRight stops at the map's right limit.
    for (int i = 0; i < 100; i++) map.scrollRight();
    // 40 map columns less the 31 of the widened view, plus the tile it may show in part.
    assertEquals(10 * 8, map.getScrollX());
    assertFalse(map.canScrollForward());
    // Up past the map's first row into the 24-row wrap, then sideways there.
    for (int i = 0; i < 300; i++) map.scrollUp();
    assertTrue(map.getScrollY() < -24 * 8);
    for (int i = 0; i < 100; i++) map.scrollLeft();
    assertEquals(0, map.getScrollX());
    assertFalse(map.canScrollBack());
    assertTrue(map.canScrollForward());
  }

  @Test
  void aResourceIsReadWholeWhenItsStreamGivesItAByteARead() throws Exception {
    ClassLoader parent = getClass().getClassLoader();
    // Defines ResourceReader itself, so that its resources come through this loader's stream.
    ClassLoader loader = new ClassLoader(parent) {
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Every other class comes from the parent, so the GameLoopCanvas in the constructor lookup
        // below is the same class the copy refers to.
        if (!name.equals(ResourceReader.class.getName())) return super.loadClass(name, resolve);
        try {
          byte[] code = parent.getResourceAsStream("unnamed/ResourceReader.class").readAllBytes();
          return defineClass(name, code, 0, code.length);
        } catch (IOException e) {
          throw new ClassNotFoundException(name, e);
        }
      }

      public InputStream getResourceAsStream(String name) {
        return new FilterInputStream(parent.getResourceAsStream(name)) {
          public int read(byte[] b, int off, int len) throws IOException {
            // At most one byte per bulk read, so a reader that assumed one read fills its buffer
            // would come up short.
            return super.read(b, off, Math.min(len, 1));
          }
        };
      }
    };
    // Reflection, since this ResourceReader is a class distinct from the one the test compiled
    // against, and a cast would fail.
    Object reader = loader.loadClass(ResourceReader.class.getName())
        .getConstructor(GameLoopCanvas.class, String.class, int.class)
        .newInstance(null, "map.bin", 0);
    assertArrayEquals(parent.getResourceAsStream("map.bin").readAllBytes(),
        (byte[]) reader.getClass().getField("data").get(reader));
  }

  @Test
  void aScoreTakesItsPlaceInTheTableAndOneThatBeatsNoneQualifiesNot() throws Exception {
    Emulator.start();
    HighScores table = new HighScores(3, "rules", "NONE");
    table.ensureOpen();
    int[] scores = {5, 9, 7};
    String[] names = {"AAAAAA", "BBBBBB", "CCCCCC"};
    for (int i = 0; i < 3; i++) {
      table.score = scores[i];
      // Each score qualifies while the table still holds rows it beats.
      assertTrue(table.qualifies());
      table.enteredName = names[i];
      table.confirmName();
    }
    table.score = 5;
    // A tie with the lowest row, 5, does not qualify.
    assertFalse(table.qualifies());
    String stored = "";
    for (int i = 1; i <= 3; i++) stored += Emulator.record("rules", i) + ";";
    // Records run from best to worst by id, whatever order the names came in.
    assertEquals("9 BBBBBB;7 CCCCCC;5 AAAAAA;", stored);
  }

  @Test
  void theFontDefinitionGivesEachGlyphAndTheSpaceTheirWidths() {
    MainCanvas canvas = Emulator.canvas();
    BitmapFont font = new BitmapFont(canvas, canvas.loadImage("font"), "font.txt");
    assertEquals(8, font.rowHeight);
    // Digits, letters and the full stop are 6 px wide here, the space 4.
    assertEquals(6 + 6 + 4 + 6 + 6, font.stringWidth("1. AZ"));
  }
}
