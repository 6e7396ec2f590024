/*
 * MIDlet entry: the first start reads splash.bin into splashData and hands itself to a
 * SplashCanvas. Later starts resume the game canvas once createCanvas has made one, and a pause
 * pauses it.
 */
package engine.midlet.nokia7650;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.ResourceReader;

public class Start extends MIDlet {

	public byte[] splashData;
	private MainCanvas canvas;

	protected void startApp() {
		// The splash is shown once; a later start after a pause resumes the game canvas.
		if (canvas != null) {
			canvas.resume();
		} else if (splashData == null) {
			splashData = new ResourceReader(null, "splash.bin", 0).data;
			new SplashCanvas(this);
		}
	}

	protected void pauseApp() {
		if (canvas != null) {
			canvas.pause();
		}
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void createCanvas() {
		canvas = new MainCanvas();
		canvas.midletApp = this;
	}

	/**
	 * Call createCanvas first, or canvas is still null here.
	 */
	public void startCanvas() {
		canvas.start(Display.getDisplay(this));
	}
}
