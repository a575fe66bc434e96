/*
 * Stand-in for the outside registration SDK that SuDoKuMIDlet.startApp calls; the SDK itself
 * can't be had. It registers nothing and grants nothing: start returns at once, and the game
 * starts after it as it would.
 */
import javax.microedition.midlet.MIDlet;

public class GlomoRegStarter {

    public static void start(MIDlet midlet) {
    }
}
