/*
 * Drives the shipped MIDlet through one shared emulator, so each test starts where the previous
 * one left off: the run, name entry, a run that misses the table, pause and resume of the music,
 * then exit and a restart that reads the same record store.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import engine.midlet.nokia7650.SplashCanvas;
import engine.midlet.nokia7650.Start;

/** The MIDlet as the host runs it: one run after another, in this order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

  @Test
  @Order(1)
  void startShowsTheSplashThenTheGameCanvas() {
    Start midlet = (Start) Emulator.start();
    // Read as soon as anything was current, before the splash gives way to the game canvas.
    assertTrue(Emulator.firstShown instanceof SplashCanvas);
    MainCanvas canvas = Emulator.canvas();
    assertSame(midlet, canvas.midletApp);
    assertEquals(0, canvas.status);
  }

  @Test
  @Order(2)
  void aRunScrollsUpCountsTheScoreAndScrollsSidewaysWhileAnArrowIsHeld() {
    MainCanvas canvas = Emulator.canvas();
    int y = canvas.scroller.getScrollY(), score = canvas.scores.score;
    // A run adds one to the score each frame, so this waits out at least eleven frames of
    // scrollUp.
    Emulator.waitFor(() -> canvas.scores.score > score + 10);
    assertTrue(canvas.scroller.getScrollY() < y);

    // Held, not tapped: update never clears leftHeld or rightHeld during a run, so the map scrolls
    // a step each frame until release.
    Emulator.host().getDisplayAccess().keyPressed(RIGHT);
    Emulator.waitFor(() -> canvas.scroller.getScrollX() > 20);
    Emulator.host().getDisplayAccess().keyReleased(RIGHT);
    Emulator.host().getDisplayAccess().keyPressed(LEFT);
    Emulator.waitFor(() -> canvas.scroller.getScrollX() == 0);
    Emulator.host().getDisplayAccess().keyReleased(LEFT);
    assertEquals(0, canvas.status);
  }

  @Test
  @Order(3)
  void fireEndsTheRunAndTheNameSetWithTheArrowsStandsInTheTable() throws Exception {
    MainCanvas canvas = Emulator.canvas();
    Emulator.tap(FIRE);
    Emulator.waitFor(() -> canvas.status == 1);
    // Each tap edits the name once, because update clears the arrow flags every frame of name
    // entry.
    Emulator.tap(UP);
    Emulator.tap(RIGHT);
    Emulator.tap(DOWN);
    Emulator.tap(DOWN);
    Emulator.tap(FIRE);
    Emulator.waitFor(() -> canvas.status == 2);
    assertTrue(Emulator.record("scores", 1).endsWith(" B0AAAA"));
    assertEquals("0 PLAYER", Emulator.record("scores", 2));
    // Update zeroes the score only when fire leaves the table, so this zero comes from confirming
    // the name.
    assertEquals(0, canvas.scores.score);
  }

  @Test
  @Order(4)
  void aScoreThatQualifiesNotGoesStraightToTheTableAndFireStartsANewRun() {
    MainCanvas canvas = Emulator.canvas();
    Emulator.tap(FIRE);
    Emulator.waitFor(() -> canvas.status == 0);
    // Below the 0 of the default rows, so this score beats no row and fire skips name entry.
    canvas.scores.score = -1000;
    Emulator.tap(FIRE);
    Emulator.waitFor(() -> canvas.status == 2);
    Emulator.tap(FIRE);
    Emulator.waitFor(() -> canvas.status == 0);
    assertTrue(canvas.scores.score >= 0 && canvas.scores.score < 100);
  }

  @Test
  @Order(5)
  void aPauseStopsTheMusicASecondStopDoesNothingAndAResumePlaysItAgain() throws Exception {
    MainCanvas canvas = Emulator.canvas();
    assertEquals(Player.STARTED, canvas.music.player.getState());
    Emulator.host().pauseApp();
    assertFalse(canvas.active);
    // The pause ran onStateChange, and stop released the player, so calling stop again must cope
    // with none.
    assertNull(canvas.music.player);
    canvas.music.stop();
    Emulator.host().startApp();
    assertTrue(canvas.active);
    assertEquals(Player.STARTED, canvas.music.player.getState());
  }

  @Test
  @Order(6)
  void theRightSoftKeyExitsAndTheTableIsStillThereAfterARestart() throws Exception {
    MainCanvas canvas = Emulator.canvas();
    Emulator.host().getDisplayAccess().keyPressed(RIGHT_SOFT);
    Emulator.waitFor(() -> !(Emulator.start() instanceof Start));
    Emulator.restart();
    assertNotSame(canvas, Emulator.canvas());
    // With --rms memory the store lives in this JVM, so the entry made in the name-entry test
    // survives the restart.
    assertTrue(Emulator.record("scores", 1).endsWith(" B0AAAA"));
  }
}
