/*
 * Runs a full-screen MIDP game canvas: start shows it and launches a thread whose run loop caps
 * speed at 15 frames per second, calls the subclass's update once ready is set, then repaints and
 * blocks until paint has called drawFrame. Key callbacks turn presses and releases into the public
 * held flags that update polls. Subclasses supply initialize, onStateChange, update and drawFrame,
 * and exit needs midletApp assigned first.
 */
package unnamed;

import engine.midlet.nokia7650.Start;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class GameLoopCanvas extends GameCanvas implements Runnable {
  private Thread gameThread;
  private Display display;
  private long previousTime;
  private long currentTime;

  public Start midletApp;

  /**
   * Status -2 makes paint skip drawFrame; it is set by setError.
   */
  public int status;
  /**
   * Until this is true the loop only repaints, and paint draws nothing.
   */
  public boolean ready;
  public boolean active;

  public boolean softKeyHeld;
  public boolean rightSoftHeld;
  public boolean leftHeld;
  public boolean rightHeld;
  public boolean upHeld;
  public boolean downHeld;
  public boolean actionKeyHeld;
  public boolean starHeld;

  public abstract void initialize();

  public abstract void onStateChange();

  public abstract void update();

  public abstract void drawFrame(Graphics graphics);

  private int randomSeed;

  public GameLoopCanvas() {
    // Passing false keeps key events flowing to keyPressed and keyReleased.
    super(false);
    setFullScreenMode(true);

    status = 0;
    randomSeed = 12345;
    leftHeld = false;
    rightHeld = false;
    upHeld = false;
    downHeld = false;
    actionKeyHeld = false;
    starHeld = false;
    active = false;

    randomSeed = (int) System.currentTimeMillis();
    // Called from this constructor, so it runs before any subclass field initializers or
    // constructor body.
    initialize();
  }

  public final void start(Display display) {
    // Only the first call takes effect; later calls leave the display and thread untouched.
    if (this.display == null) {
      this.display = display;
      this.display.setCurrent(this);
      this.gameThread = new Thread(this);
      this.gameThread.start();// тред начинает выполнение
    }
  }

  public final void resume() {
    onStateChange();
  }

  public final void pause() {
    gameThread = null;
    onStateChange();
  }

  public void keyPressed(int keyCode) {
    // Codes -6 and -5 both set softKeyHeld and actionKeyHeld.
    if (keyCode == -6 || keyCode == -5) {
      softKeyHeld = true;
      actionKeyHeld = true;
    } else if (keyCode == -7) {
      rightSoftHeld = true;
    } else {
      if (keyCode == KEY_STAR) starHeld = true;
      // getGameAction throws IllegalArgumentException for codes that are not valid keys; such keys
      // are ignored. The chain is else-if, so one key sets at most one direction.
      try {
        if ((getGameAction(keyCode) == LEFT) || keyCode == -3 || keyCode == KEY_NUM4) leftHeld = true;
        else if ((getGameAction(keyCode) == RIGHT) || keyCode == -4 || keyCode == KEY_NUM6) rightHeld = true;
        else if ((getGameAction(keyCode) == UP) || keyCode == -1 || keyCode == KEY_NUM2) upHeld = true;
        else if ((getGameAction(keyCode) == DOWN) || keyCode == -2 || keyCode == KEY_NUM8) downHeld = true;
      } catch (IllegalArgumentException ex) {
      }
    }
  }

  public void keyReleased(int keyCode) {
    if (keyCode == -6 || keyCode == -5) {
      softKeyHeld = false;
      actionKeyHeld = false;
    } else if (keyCode == -7) {
      rightSoftHeld = false;
    } else {
      if (keyCode == KEY_STAR) starHeld = false;
      try {
        if ((getGameAction(keyCode) == LEFT) || keyCode == -3 || keyCode == KEY_NUM4) leftHeld = false;
        else if ((getGameAction(keyCode) == RIGHT) || keyCode == -4 || keyCode == KEY_NUM6) rightHeld = false;
        else if ((getGameAction(keyCode) == UP) || keyCode == -1 || keyCode == KEY_NUM2) upHeld = false;
        else if ((getGameAction(keyCode) == DOWN) || keyCode == -2 || keyCode == KEY_NUM8) downHeld = false;
      } catch (IllegalArgumentException ex) {
      }
    }
  }

  public void run() {
    try {
      while (true) {
        // With 15, each frame aims for at least 66 ms (1000 / 15).
        limitFrameRate(15);
        if (ready)
          update();

        repaint();
        // Blocks until paint has finished, so update and drawFrame never overlap.
        serviceRepaints();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } catch (OutOfMemoryError oom) {
      // Exceptions end the loop after printing; running out of memory ends the MIDlet instead.
      exit();
    }
  }

  // maximum framerate is frameCount
  public final void limitFrameRate(int frameCount) {
    previousTime = currentTime;
    currentTime = System.currentTimeMillis();
    long frameTime = currentTime - previousTime;
    long optTime = 1000 / frameCount;
    // When the clock has not advanced, the frame counts as 10 ms, so at 15 fps it sleeps 56 ms; a
    // 20 ms frame sleeps 46 ms.
    if (frameTime <= 0) frameTime = 10;
    if (frameTime < optTime) {
      sleep((int) (optTime - frameTime));
    }
  }

  public static void sleep(int milliseconds) {
    try {
      Thread.sleep(milliseconds);
    } catch (InterruptedException ex) {
      // interrupted
    }
  }

  public void paint(Graphics graphics) {
    if (status != -2 && ready) drawFrame(graphics);
  }

  public final void setError(String message) {
    ready = false;
    // Sets status -2 so paint stops calling drawFrame, while the loop keeps calling update.
    status = -2;
    ready = true;
  }

  public final Image loadImage(String fileName) {
    try {
      // A name "ship" loads "/ship.png" from the JAR root; on failure the error state is set and
      // null returned.
      return Image.createImage("/" + fileName + ".png");
    } catch (IOException ex) {
      ex.printStackTrace();
      setError("load failed: " + fileName);
    }
    return null;
  }

  public final int nextRandom(int range) {
    // Range 0 returns 0 to avoid division by zero.
    if (range == 0) return 0;
    randomSeed *= 12345;
    randomSeed += 1103515245;
    // The mask keeps the low 15 bits, so the seed stays in 0..32767 even after int overflow, and
    // the result is in 0..range-1 for positive range.
    randomSeed = randomSeed & 0b111111111111111;
    return randomSeed % range;
  }

  public final void exit() {
    midletApp.notifyDestroyed();
  }
}
