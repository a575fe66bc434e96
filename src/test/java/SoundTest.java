/*
 * Follows which media player the sound controller holds, read through its private field, as the
 * game moves from menu music to a hint sound to the win sound. It then checks that turning sound
 * off closes the current player and starts no new one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J10: music, hint and win sounds while sound is on; the sound row stops them and plays nothing.
 */
public class SoundTest extends Emulator {

    @BeforeClass
    public static void start() throws Exception {
        boot();
    }

    private static Player player() throws Exception {
        return ((SoundController) field(canvas, "sound")).getPlayer();
    }

    @Test
    public void soundPlaysWhileOnAndTheSoundRowStopsIt() throws Exception {
        assertTrue(SoundController.enabled);
        Player music = player();
        assertNotNull(music);
        newGame(0, 0, 0);
        pause();
        tap(320, 90);
        Player hint = player();
        // A hint replaces the music player instead of reusing it, and the old player ends closed.
        assertNotSame(music, hint);
        assertEquals(Player.CLOSED, music.getState());
        solve4x4();
        waitFor(124);
        Player win = player();
        assertNotSame(hint, win);
        frame();
        tapLeftBar();
        waitFor(125);
        submitName(nameForm(), "Sam");
        waitFor(112);

        tapMenuRow(3);
        assertFalse(SoundController.enabled);
        assertEquals(Player.CLOSED, win.getState());
        newGame(0, 0, 0);
        pause();
        tap(320, 90);
        // With sound off the hint tap leaves the held player as it was, so it is still the closed
        // win player.
        assertSame(win, player());
        leaveGame();
    }
}
