package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: a run scrolls the tile map up and counts the score, then name entry and the
 * high-score table.
 */
public final class MainCanvas extends GameLoopCanvas {
  // Set by initialize(), which runs inside the GameLoopCanvas constructor: no field initializers.
  BitmapFont font;
  TileScroller scroller;
  HighScores scores;
  MidiPlayer music;

  public void initialize() {
    font = new BitmapFont(this, loadImage("font"), "font.txt");
    scroller = new TileScroller(this, (short) 8, (short) 8, (short) 30, (short) 40,
        (short) 40, (short) 64, 2, 2);
    scroller.tileset = loadImage("tiles");
    scroller.loadTiles(new ResourceReader(this, "map.bin", 0));
    scroller.drawTiles();
    scores = new HighScores(5, "scores", "PLAYER");
    scores.ensureOpen();
    music = new MidiPlayer(this, "music.mid");
    music.play(-1);
    // Active starts true because the music is already playing; onStateChange flips it, so pauses
    // and resumes must alternate.
    active = true;
    ready = true;
  }

  public void onStateChange() {
    // Called by both pause() and resume(): active tells which.
    active = !active;
    if (active) music.play(-1);
    else music.stop();
  }

  public void update() {
    if (rightSoftHeld) {
      // Cleared before the save and exit so that a later frame cannot act on the same press.
      rightSoftHeld = false;
      scores.save();
      exit();
      return;
    }
    // Fire, and the arrows in name entry, act once a press: the held flag is taken here.
    boolean fire = actionKeyHeld;
    actionKeyHeld = false;
    // Status 0 is a run, 1 is name entry, 2 is the high-score table.
    if (status == 0) {
      scroller.scrollUp();
      if (leftHeld) scroller.scrollLeft();
      if (rightHeld) scroller.scrollRight();
      scores.score++;
      if (fire) status = scores.qualifies() ? 1 : 2;
    } else if (status == 1) {
      if (upHeld) scores.nextChar();
      if (downHeld) scores.previousChar();
      if (leftHeld) scores.previousPos();
      if (rightHeld) scores.nextPos();
      // Cleared each frame only here: in name entry a held arrow moves one step, while in a run it
      // keeps scrolling.
      upHeld = downHeld = leftHeld = rightHeld = false;
      if (fire) {
        scores.confirmName();
        status = 2;
      }
    } else if (fire) {
      // Fire on the table starts a new run from a score of 0.
      scores.score = 0;
      status = 0;
    }
  }

  public void drawFrame(Graphics g) {
    if (status == 0) {
      scroller.render(g);
      font.drawString(4, 4, Integer.toString(scores.score), g);
      return;
    }
    // Name entry and the table are drawn over a black screen.
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (status == 1) scores.drawNameEntry(g, 60, 140, 6, 20);
    else scores.drawTable(font, g, 40, 20);
  }
}
