import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI tracks through javax.microedition.media. Nothing plays while the sound is off; failures
 * are caught.
 */
public final class MidiPlayer {

	// off until the player answers the sound prompt
	public static boolean soundOn;

	// null while the sound is off
	public static Player load(String path, int count) {
		if (!soundOn) {
			return null;
		}
		try {
			Player p = Manager.createPlayer(UiUtils.load(path), "audio/midi");
			p.realize();
			return p;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * loops is the player's loop count: -1 repeats until stopped.
	 */
	public static void play(Player p, int channel, int volume, int loops, int priority) {
		if (p != null) {
			try {
				p.setLoopCount(loops);
				p.start();
			} catch (Exception ex) {
			}
		}
	}

	public static void stop(Player p, int channel) {
		if (p != null) {
			try {
				p.stop();
				p.close();
			} catch (Exception ex) {
			}
		}
	}
}
