import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and sounds through the MMAPI player: 1 the front-page music, 2 the hint sound, 4 the win
 * sound. A player that cannot open or start leaves the game running as before.
 */
public class SoundController {

    static boolean enabled = true;
    private static final String[] soundPaths = {
        null, "/music.mid", "/hint.mid", null, "/win.mid"
    };
    private Player player;

    public void play(int sound) {
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(soundPaths[sound]), "audio/midi");
            if (sound == 1) {
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("sound ").append(sound).append(": ").append(e).toString());
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            player.close();
        }
    }

    /**
     * The player in use, kept after stop so that its state can still be read.
     */
    public Player getPlayer() {
        return player;
    }
}
