/*
 * Plays sounds through MIDP Players built from resource data, keeping at most one Player per data
 * slot. load must run first: it reads the table that maps track indexes to slots, plus each slot's
 * resource offset and MIME type, and sizes the arrays. startPlayback lazily creates and realizes a
 * slot's Player and starts it, while playingTrack and requestedTrack record what is playing. The
 * listener stops a one-shot track at end of media. Player calls run under the class lock, which
 * playerUpdate also takes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {

	private static SoundManager instance;

	/**
	 * Per track, the slot index of its Player; several tracks may share a slot.
	 */
	private static short[] soundIds;
	private static Player[] players;
	/**
	 * Per slot, the offset passed to ModelLoader.readResource and, in types, an index into
	 * MIME_TYPES.
	 */
	private static int[] dataOffsets;
	private static short[] types;
	private static short count;

	private static boolean muted = false;
	private static int defaultVolume = 60;

	/**
	 * Last volume used for mode 2 and mode 1 starts, compared to decide whether a replay must
	 * restart.
	 */
	private static int volumeLoop = -1;
	private static int volumeOnce = -1;

	private static byte[] modes;
	private static boolean[] loops;

	/**
	 * playingTrack is the track treated as playing; requestedTrack is the last track started,
	 * which the listener watches.
	 */
	private static int playingTrack = -1;
	private static int requestedTrack = -1;

	private static final String[] MIME_TYPES = {
		"audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "audio/x-tone-seq", "audio/amr", "audio/x-smaf", "audio/qcelp", "audio/x-pmd"
	};

	private SoundManager() {
		instance = this;
	}

	public static void setDefaultVolume(int vol) {
		defaultVolume = vol;
	}

	public static void play(int track, boolean loop) {
		startPlayback(track, loop, muted, (byte)1, false, defaultVolume);
	}

	public static void stop2(int trackIdx) {
		stopPlayback(trackIdx, true);
		requestedTrack = -1;
		playingTrack = -1;
	}

	public static void stopAll() {
		for (int i = 0; i < count; i++) {
			stopPlayback(i, true);
		}
		requestedTrack = -1;
		playingTrack = -1;
	}

	public static synchronized boolean isPlaying(int trackIdx) {
		if (trackIdx < 0) {
			return false;
		}

		// A looping track counts as playing from its flag alone; a one-shot counts only while its
		// Player is started.
		int idx = playerIndex(trackIdx);
		if (players[idx] != null) {
			// 400 is Player.STARTED
			if (playingTrack == trackIdx && (loops[trackIdx] || players[idx].getState() == 400)) {
				return true;
			}
			return false;
		}

		return false;
	}

	private static synchronized void prefetchTrack(int trackIdx) {
		createPlayer(trackIdx);
		try {
			players[playerIndex(trackIdx)].prefetch();
		} catch (Exception ex) {
		}
	}

	private static synchronized void releaseTrack(int trackIdx) {
		// Closing and nulling the Player makes the next createPlayer rebuild it from resource
		// data.
		int idx = playerIndex(trackIdx);

		clearPending(trackIdx);
		if (players[idx] == null) {
			return;
		}

		try {
			players[idx].removePlayerListener(SoundManager.instance);
			players[idx].close();
		} catch (Exception ex) {
		}

		players[idx] = null;
	}

	public static void load(DataInputStream dis) throws IOException {
		// The stream holds a track count and one slot index per track, then a slot count with a
		// two-byte offset and one-byte type per slot.
		count = (short) dis.readUnsignedShort();
		soundIds = new short[count];
		for (int i = 0; i < count; i++) {
			soundIds[i] = dis.readShort();
		}

		int n = dis.readUnsignedShort();
		dataOffsets = new int[n];
		types = new short[n];
		for (int i = 0; i < n; i++) {
			dataOffsets[i] = dis.readUnsignedShort();
			types[i] = (short) dis.readUnsignedByte();
		}

		players = new Player[n];
		modes = new byte[count];
		loops = new boolean[count];

		// The constructor stores the instance registered as listener on each started Player.
		new SoundManager();
	}

	public static void prefetchSingle() {
		// Prefetches only when there is exactly one slot.
		if (players.length == 1) {
			prefetchTrack(0);
		}
	}

	public static void releaseAll() {
		for (int i = 0; i < count; i++) {
			releaseTrack(i);
		}
	}

	public static void stopAllSounds() {
		stopAll();
	}

	public final synchronized void playerUpdate(Player player, String event, Object data) {
		synchronized (SoundManager.class) {
			if (requestedTrack < 0) {
				return;
			}

			int idx = playerIndex(requestedTrack);
			// Only the watched track's own Player ending a non-looping play stops it; other events
			// are ignored.
			if (player == players[idx] && event.equals("endOfMedia") && !loops[requestedTrack]) {
				stopPlayback(requestedTrack, true);
			}
		}
	}

	private static synchronized void startPlayback(int trackIdx, boolean loop, boolean mute, byte mode, boolean force, int volume) {
		// When muted nothing starts, yet the flags below are still recorded. Otherwise a playing
		// track restarts only when forced, or when it is the requested track and its loop flag,
		// mode or mode volume changed: play(3, false) twice at volume 60 starts track 3 once.
		if (!mute && (force || !isPlaying(trackIdx) || requestedTrack == trackIdx && (loops[requestedTrack] != loop || modes[requestedTrack] != mode || mode == 2 && volumeLoop != volume || mode == 1 && volumeOnce != volume))) {
			if (mode == 2) {
				volumeLoop = volume;
			} else if (mode == 1) {
				volumeOnce = volume;
			}

			requestedTrack = trackIdx;
			// Stops and rewinds the new track's own Player before it is reused.
			stopPlayback(requestedTrack, true);
			createPlayer(trackIdx);

			int idx = playerIndex(trackIdx);
			boolean forever = loop;
			try {
				VolumeControl vc;
				// Volume is applied only for values 1 to 100; other values leave the Player's
				// level as is.
				if (volume > 0 && volume <= 100 && (vc = (VolumeControl) players[idx].getControl("VolumeControl")) != null) {
					vc.setLevel(volume);
				}
				players[idx].setLoopCount(forever ? -1 : 1);
				players[idx].addPlayerListener(SoundManager.instance);
				players[idx].start();
			} catch (Exception ex) {
			}
		}

		loops[trackIdx] = loop;
		modes[trackIdx] = mode;
		playingTrack = trackIdx;
	}

	private static synchronized void stopPlayback(int trackIdx, boolean release) {
		if (trackIdx < 0) {
			return;
		}

		// Releasing clears playingTrack when this track is the requested one.
		if (release) {
			clearPending(trackIdx);
		}

		int idx = playerIndex(trackIdx);
		try {
			if (players[idx] != null) {
				try {
					players[idx].removePlayerListener(SoundManager.instance);
					players[idx].stop();
				} catch (Exception ex) {
				}

				try {
					// Rewinding lets the realized Player replay from the start without being
					// rebuilt.
					players[idx].setMediaTime(0L);
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}
	}

	private static final void createPlayer(int trackIdx) {
		int idx = playerIndex(trackIdx);

		// Players are created once per slot and reused; a failure leaves the slot null.
		if (players[idx] != null) {
			return;
		}

		try {
			byte[] data = ModelLoader.readResource(dataOffsets[idx]);
			players[idx] = Manager.createPlayer(new ByteArrayInputStream(data), MIME_TYPES[types[idx]]);
			players[idx].realize();
		} catch (Exception ex) {
		}
	}

	private static final void clearPending(int trackIdx) {
		if (requestedTrack == trackIdx) {
			playingTrack = -1;
		}
	}

	/**
	 * Maps a track to its slot through the table read by load.
	 */
	private static final int playerIndex(int trackIdx) {
		if (trackIdx < 0) {
			return -1;
		}
		return SoundManager.soundIds[trackIdx];
	}

}
