/*
 * Shows a full-screen splash image rebuilt from the midlet's splashData bytes, then after a delay
 * calls back into the midlet to create and start its canvas. The constructor decodes the image,
 * starts a thread whose run method waits and hands off, and then makes this canvas current. The
 * key digits and the delay come from a static string table passed through a repeating XOR, and any
 * failure on the way destroys the midlet.
 */
package engine.midlet.nokia7650;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {

	private Start midlet;
	/**
	 * Static arrays are initialised when the class loads, so encodedStrings is filled before this
	 * instance field reads it.
	 */
	private String keyString = encodedStrings[0];
	private int centerX, centerY;
	private Image splashImage;
	private static final String[] encodedStrings = {
		decodeString(toXorChars("K\tn")),
		decodeString(toXorChars("L\nlZ"))
		};


	public SplashCanvas(Start midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		splashImage = loadSplashImage();

		new Thread(this).start();

		Display.getDisplay(this.midlet).setCurrent(this);
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (splashImage != null) {
			g.drawImage(splashImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			// A null image means decoding failed, so the midlet is destroyed rather than left on a
			// black screen.
			exitApp();
		}
	}

	private Image loadSplashImage() {
		Image image = null;
		try {
			byte[] cipher = midlet.splashData;
			byte[] plain = new byte[cipher.length];
			// The digits of the key string drive the byte transformation.
			for (int i = 0; i < plain.length; i++) {
				// Each byte is complemented and lowered by the second key digit; bytes whose index
				// modulo the first digit equals the third digit get one added back.
				byte b = (byte) (~cipher[i] - digitValue(keyString.charAt(1)));
				if (i % digitValue(keyString.charAt(0)) == digitValue(keyString.charAt(2))) {
					b++;
				}
				plain[i] = b;
			}
			image = Image.createImage(plain, 0, plain.length);
		} catch (Exception e) {
			exitApp();
		}
		return image;
	}

	/**
	 * A non-digit throws NumberFormatException, which loadSplashImage catches and exits on; a zero
	 * first digit makes its modulo throw ArithmeticException and exit the same way.
	 */
	private int digitValue(char ch) {
		return Integer.parseInt(String.valueOf(ch));
	}

	private void exitApp() {
		midlet.notifyDestroyed();
	}

	public void run() {
		try {
			// The delay in milliseconds is the second decoded string parsed as a long.
			Thread.sleep(Long.parseLong(encodedStrings[1]));
			midlet.createCanvas();
			midlet.startCanvas();
		} catch (Exception e) {
			exitApp();
		}
	}

	/**
	 * Only single-character input gets this extra XOR before decodeString's pass.
	 */
	private static char[] toXorChars(String s) {
		char[] arr = s.toCharArray();
		if (arr.length < 2) {
			arr[0] ^= 0x21;
		}
		return arr;
	}

	private static String decodeString(char[] arr) {
		int len = arr.length;
		for (int i = 0; i < len; i++) {
			// The key repeats every five characters, so index 5 uses the same value as index 0;
			// applying the pass twice restores the input.
			arr[i] ^= switch (i % 5) {
				case 0 -> 0x7E;
				case 1 -> 0x3A;
				case 2 -> 0x5C;
				case 3 -> 0x6A;
				default -> 0x21;
			};
		}
		return new String(arr);
	}
}
