/*
 * Keeps a fixed-size high score table in a record store, draws it, and runs on-screen name entry
 * for a new score. Records 1 to size each hold an int score and a UTF name in descending order,
 * and record size + 1 holds the version. The caller sets score, checks qualifies, lets the player
 * edit through drawNameEntry and the cursor methods, and then confirmName inserts the entry and
 * rewrites the shifted records. Store errors are caught and ignored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores {
	public int score, version;
	public byte size;
	public String enteredName;
	private int[] scores;
	private String[] names;
	/**
	 * 37 selectable characters: A to Z, 0 to 9 and a space; charIndex points into it and wraps at
	 * both ends.
	 */
	private String storeName, defaultName, alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 ";
	private boolean opened;
	private RecordStore store;
	/**
	 * nameLength is replaced by the len passed to each drawNameEntry call.
	 */
	private int nameLength, charIndex, cursorPos;

	public HighScores(int size, String store, String defaultName) {
		this.defaultName = defaultName;
		version = 1;
		this.size = (byte) size;
		this.storeName = store;
		scores = new int[this.size];
		names = new String[this.size];
		enteredName = "";
		charIndex = 0;
		cursorPos = 0;
		score = 0;
		nameLength = 6;
	}

	public final void previousChar() {
		charIndex--;
		if (charIndex < 0) {
			charIndex = alphabet.length() - 1;
		}
	}

	public final void nextChar() {
		charIndex++;
		if (charIndex > alphabet.length() - 1) {
			charIndex = 0;
		}
	}

	public final void previousPos() {
		cursorPos--;
		if (cursorPos < 0) {
			cursorPos = 0;
		}
		// Sets charIndex to the character already in the new slot so editing resumes from it;
		// enteredName must first be filled by drawNameEntry or charAt throws.
		for (charIndex = 0; charIndex < alphabet.length(); charIndex++) {
			if (enteredName.charAt(cursorPos) == alphabet.charAt(charIndex)) {
				break;
			}
		}
	}

	public final void nextPos() {
		cursorPos++;
		if (cursorPos > nameLength - 1) {
			cursorPos = nameLength - 1;
		}
		for (charIndex = 0; charIndex < alphabet.length(); charIndex++) {
			if (enteredName.charAt(cursorPos) == alphabet.charAt(charIndex)) {
				break;
			}
		}
	}

	public final void confirmName() {
		insert(enteredName);
	}

	/**
	 * The comparison is strict, so a score equal to the lowest entry does not qualify, matching
	 * the test in insert.
	 */
	public final boolean qualifies() {
		boolean high = false;
		for (int i = 0; i < size; i++) {
			if (score > scores[i]) {
				high = true;
				break;
			}
		}
		return high;
	}

	public final void drawNameEntry(Graphics g, int x, int y, int len, int cellW) {
		char[] chars = new char[len];
		nameLength = len;
		if (enteredName.length() < 1) {
			for (int i = 0; i < len; i++) {
				chars[i] = 'A';
			}
			enteredName = String.valueOf(chars);
		}
		for (int i = 0; i < len; i++) {
			drawShadowText(x + i * cellW, y, enteredName.substring(i, i + 1), g);
			chars[i] = enteredName.charAt(i);
		}
		int px = x + cursorPos * cellW;
		int w = g.getFont().charWidth(alphabet.charAt(charIndex));
		g.setColor(255, 255, 255);
		drawShadowText(px, y, alphabet.substring(charIndex, charIndex + 1), g);
		// The underline runs 22 pixels below y, from 3 pixels left of the glyph to 2 pixels past
		// its width.
		g.drawLine(px - 3, y - 2 + 24, px + w + 2, y - 2 + 24);
		// The selected character is written into the cursor slot on every draw, so enteredName
		// already holds the edit when confirmName runs.
		chars[cursorPos] = alphabet.charAt(charIndex);
		enteredName = String.valueOf(chars);
	}

	private static void drawShadowText(int x, int y, String s, Graphics g) {
		g.setColor(0);
		// Anchor 0 is treated as TOP|LEFT; the black copy one pixel down and right forms the
		// shadow under the white text.
		g.drawString(s, x + 1, y + 1, 0);
		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, 0);
	}

	public final void drawTable(BitmapFont font, Graphics g, int yPadding, int lineH) {
		// The first call loads the arrays and closes the store again; later calls skip this
		// because opened stays true.
		if (!opened) {
			openStore();
			closeStore();
		}
		int id = 0;
		// Rows sit at lineH, 2*lineH and so on up to size*lineH below yPadding, so lineH 20 and
		// size 5 give offsets 20 to 100; scores are right-aligned to x 164.
		for (int y = lineH; y <= size * lineH; y += lineH) {
			font.drawString(14, yPadding + y, Integer.toString(id + 1) + ".", g);
			font.drawString(40, yPadding + y, names[id], g);
			String scoreStr = Integer.toString(scores[id]);
			int tw = font.stringWidth(scoreStr);
			font.drawString(164 - tw, yPadding + y, scoreStr, g);
			id++;
		}
	}

	public final void ensureOpen() {
		if (store == null) {
			openStore();
		}
	}

	/**
	 * Rewrites every record by id, so the store must already be open and populated; a null store
	 * or any other failure is caught and ignored.
	 */
	public final void save() {
		try {
			for (int i = 0; i < size; i++) {
				byte[] out;
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(bos);
					dos.writeInt(scores[i]);
					dos.writeUTF(names[i]);
					out = bos.toByteArray();
					dos.close();
				} catch (IOException ex) {
					throw new RecordStoreException();
				}
				store.setRecord(i + 1, out, 0, out.length);
			}
			// The record after the score table holds the version.
			byte[] out;
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				dos.writeInt(version);
				dos.writeUTF("");
				out = bos.toByteArray();
				dos.close();
			} catch (IOException ex) {
				throw new RecordStoreException();
			}
			store.setRecord(size + 1, out, 0, out.length);
		} catch (Exception e1) {
		}
	}

	private void insert(String entry) {
		try {
			if (store == null) {
				openStore();
			}
			for (int i = 0; i < size; i++) {
				// Entries are in descending order, so the first smaller score is the insertion
				// point: scores 50, 30, 10 with score 40 give i = 1, slot 2 becomes 30, slot 1
				// becomes 40, and 10 drops off.
				if (score > scores[i]) {
					for (int j = size - 1; j > i; j--) {
						scores[j] = scores[j - 1];
						names[j] = names[j - 1];
						byte[] out;
						try {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(bos);
							dos.writeInt(scores[j]);
							dos.writeUTF(names[j]);
							out = bos.toByteArray();
							dos.close();
						} catch (IOException ex) {
							throw new RecordStoreException();
						}
						store.setRecord(j + 1, out, 0, out.length);
					}
					byte[] out;
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);
						dos.writeInt(score);
						dos.writeUTF(entry);
						out = bos.toByteArray();
						dos.close();
					} catch (IOException ex) {
						throw new RecordStoreException();
					}
					store.setRecord(i + 1, out, 0, out.length);
					scores[i] = score;
					names[i] = entry;
					score = 0;
					cursorPos = 0;
					break;
				}
			}
		} catch (RecordStoreException e) {
		}
	}

	private void openStore() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// Once the data has been loaded, only the handle is reopened and the arrays are left
			// untouched.
			if (opened) {
				return;
			}
			// An empty store is seeded with defaults; otherwise each record that parses replaces
			// its slot, and record ids start at 1.
			if (store.getNumRecords() == 0) {
				createStore();
			} else {
				for (int i = 0; i < size; i++) {
					byte[] in;
					if ((in = store.getRecord(i + 1)) != null) {
						try {
							ByteArrayInputStream bis = new ByteArrayInputStream(in);
							DataInputStream dis = new DataInputStream(bis);
							scores[i] = dis.readInt();
							names[i] = dis.readUTF();
							dis.close();
						} catch (IOException ex) {
						}
					}
				}
				byte[] in;
				if ((in = store.getRecord(size + 1)) != null) {
					try {
						ByteArrayInputStream bis = new ByteArrayInputStream(in);
						DataInputStream dis = new DataInputStream(bis);
						version = dis.readInt();
						dis.close();
					} catch (IOException ex) {
					}
				}
			}
			opened = true;
		} catch (RecordStoreException e) {
		}
	}

	private void closeStore() {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
			}
			// Clearing the handle makes ensureOpen and insert reopen the store on their next use.
			store = null;
		}
	}

	private void createStore() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			byte[] out;
			try {
				dos.writeInt(0);
				dos.writeUTF(defaultName);
				out = bos.toByteArray();
				dos.close();
			} catch (IOException ex) {
				throw new RecordStoreException();
			}
			// Adds size + 1 identical records of score 0 and defaultName, giving ids 1 to size + 1
			// in a new store.
			for (int i = 0; i < size; i++) {
				store.addRecord(out, 0, out.length);
				scores[i] = 0;
				names[i] = defaultName;
			}
			store.addRecord(out, 0, out.length);
			// save() writes the version into the record after the table.
			save();
		} catch (RecordStoreException e) {
			closeStore();
		}
	}
}
