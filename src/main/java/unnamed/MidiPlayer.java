/*
 * Plays a MIDI resource from memory, copying its bytes into a fresh Player on each play call.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
	public Player player;
	private MainCanvas owner;
	private ResourceReader reader;

	public MidiPlayer(MainCanvas owner, String resource) {
		this.owner = owner;
		reader = new ResourceReader(this.owner, resource, 0);
	}

	public final void play(int loops) {
		try {
			// Rewinding lets the same reader be replayed; any failure is caught and ignored, and
			// player may then stay null.
			reader.pos = 0;
			int len = reader.length;
			byte[] buf = new byte[len];
			reader.readBytes(buf, len);
			player = Manager.createPlayer(new ByteArrayInputStream(buf, 0, len), "audio/midi");
			player.realize();
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
		}
	}

	/**
	 * With no player, player.stop() throws, and the catch ignores it.
	 */
	public final void stop() {
		try {
			player.stop();
			player.close();
			player = null;
		} catch (Exception e) {
		}
	}
}
