/*
 * Plays WAV resources for the game canvas through a single MMAPI Player and remembers which sound
 * index that player holds. play acts only when sound is enabled on the canvas and nothing is
 * currently started. A different index closes the old player and builds a new one, while the same
 * index starts the existing player again. stop releases the player and clears the index.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

class SoundPlayer {
    private Player player;
    private final GameCanvas game;
    private int soundIndex;

    public SoundPlayer(GameCanvas canvas) {
        game = canvas;
        soundIndex = -1;
    }

    public void update() {
    }

    public void play(int index) {
        // Any exception from loading, realizing or starting ends the call silently, so a missing
        // resource just means no sound.
        try {
            // A request made while a sound is playing is dropped, not queued.
            if (game.soundEnabled && (player == null ? true
                    : player.getState() != Player.STARTED)) // does not play sound if its already playing
            {
                // A player already holding this index is kept and simply started again below.
                if ((player != null) && (soundIndex != index)) {
                    player.stop();
                    player.deallocate(); // release player resources
                    player.close(); // close player completely
                    player = null;

                    soundIndex = index; // remember which sound is loaded
                    player = Manager.createPlayer(MIDletBridge.getResourceAsStream(getClass(), GameData.soundPaths[index]),
                            "audio/x-wav");
                    player.realize(); // allocate/init player resources
                    ((VolumeControl) player.getControl("VolumeControl")).setLevel(70); // set volume
                } else if (player == null) {
                    soundIndex = index;
                    player = Manager.createPlayer(MIDletBridge.getResourceAsStream(getClass(), GameData.soundPaths[index]),
                            "audio/x-wav");
                    player.realize(); // allocate/init player resources
                    ((VolumeControl) player.getControl("VolumeControl")).setLevel(70); // set volume
                }
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public void stop() { // release player when done
        // The index is cleared even when no player exists, so afterwards getPlayingIndex reports
        // -1.
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
            } catch (Exception e) {
            }
        }
        soundIndex = -1;
        player = null;
    }

    public int getPlayingIndex() {
        // Reports -1 while a player exists but is not started; with no player it returns the
        // stored index.
        return (player == null ? soundIndex : player.getState() == Player.STARTED ? soundIndex : -1);
    }
}
