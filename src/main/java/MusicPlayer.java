/*
 * Plays in-game MIDI music through the MIDP media API, keeping one shared static player. loadData
 * must run before play: it reads one byte array per entry of trackIds. play maps a requested song
 * through songMap to a track, rebuilds the player from that track's bytes and starts it. It also
 * records looping tracks in GameCanvas2.pendingTarget, so ensurePlaying can restart them after
 * playback has stopped.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {

    private static Player player;
    private static byte[][] midiData;
    private static int[] trackIds;
    private static boolean[] loopFlags;
    private static int[] songMap;

    MusicPlayer(){}

    public static void loadData() {
	try {
	    // Entries for ids 10, 11, 12 and -1 stay null. An exception from loadResource ends the
	    // loop and leaves every later entry null as well.
	    midiData = new byte[trackIds.length][];
	    int i = 0;
	    while (i < midiData.length) {
		if (trackIds[i] != 12 && trackIds[i] != 11 && trackIds[i] != 10) {
		    if (trackIds[i] != -1) {
			midiData[i] = GameCanvas2.loadResource(trackIds[i]);
		    } else {
			midiData[i] = null;
		    }
		} else {
		    midiData[i] = null;
		}
		i++;
	    }
	} catch (Exception e) {}
    }

    public final void playerUpdate(Player player, String event, Object eventData) {}

    public static void play(int pendingTrack) {
	int resolvedTrack;
	VolumeControl vc;
	if (pendingTrack <= -1) return;
	if (((resolvedTrack = songMap[pendingTrack]) == -1)) return;
	// Only looping tracks are remembered. play(1) maps to track 1, which loops, so pendingTarget
	// becomes 1. play(9) maps to track 5, which plays once, so pendingTarget becomes -1.
	int n = loopFlags[resolvedTrack] ? resolvedTrack : -1;
	GameCanvas2.pendingTarget = n;
	if (GameCanvas2.soundEnabled && !GameCanvas2.hidden) {
	    try {
		stop();
		player = Manager.createPlayer(new ByteArrayInputStream(midiData[resolvedTrack]), "audio/midi");
		// A loop count of -1 repeats the track until stop closes the player.
		player.setLoopCount(loopFlags[resolvedTrack] ? -1 : 1);
		player.prefetch();
		if ((vc = (VolumeControl)player.getControl("VolumeControl")) != null) {
		    System.out.println("Vol!=null");
		    vc.setLevel(GameCanvas2.jadVolume);
		}
		player.start();
	    }
	    catch (Exception exception) {}
	}
    }

    public static void stop() {
	try {
	    if (player != null) {
		player.stop();
		player.close();
		player = null;
		System.gc();
	    }
	} catch (Exception e) {}
    }

    public static boolean ensurePlaying() {
	int pending = GameCanvas2.pendingTarget;
	if (GameCanvas2.soundEnabled && pending != -1 && !isStarted()) {
	    // pending is a track index that goes back through songMap. songMap is the identity for
	    // 0..8, so the looping tracks 0-2 map to themselves.
	    play(pending);
	    return isStarted();
	}
	return true;
    }

    private static boolean isStarted() {
	boolean result = false;
	if (player != null && player.getState() == Player.STARTED) {
	    result = true;
	}
	return result;
    }

    static {
	trackIds = new int[]{7, 0, 1, 6, 4, 2, 3, 5, 8, 12, 11, 10, 9};
	loopFlags = new boolean[]{true, true, true, false, false, false, false, false, false, false, false, false, false};
	songMap = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 5, -1, -1, 12};
    }
}
