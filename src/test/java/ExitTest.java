/*
 * Opens the exit prompt from menu row 6, declines it once and checks that the settings store is
 * still open, then accepts and waits until both record stores are closed, the canvas is on screen
 * 131 and sound is off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J12: the exit prompt, and the exit that shuts both stores.
 */
public class ExitTest extends Emulator {

    @BeforeClass
    public static void start() throws Exception {
        boot();
    }

    /**
     * getNumRecords throws RecordStoreNotOpenException on a closed store, so the call tells an
     * open store from a closed one; field reads the private store of PuzzleModel or RecordStorage.
     */
    private static boolean closed(Object owner) throws Exception {
        try {
            ((RecordStore) field(owner, "store")).getNumRecords();
            return false;
        } catch (RecordStoreNotOpenException e) {
            return true;
        }
    }

    @Test
    public void exitAsksThenLeavesWithBothStoresClosed() throws Exception {
        tapMenuRow(6);
        assertEquals(130, canvas.screenState);
        tapRightBar();
        assertEquals(112, canvas.screenState);
        assertFalse(closed(canvas.gameModel));
        tapMenuRow(6);
        tapLeftBar();
        // Closing may finish after the tap returns, so the stores are polled for up to ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!(closed(canvas.gameModel) && closed(canvas.storage)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(131, canvas.screenState);
        assertEquals(true, closed(canvas.gameModel));
        assertEquals(true, closed(canvas.storage));
        assertFalse(SoundController.enabled);
    }
}
