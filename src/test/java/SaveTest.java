/*
 * Drives the emulated game through End Game and Continue and checks that the board, its notes,
 * both modes and the paused clock come back unchanged. Both tests share the canvas booted once in
 * start, so each must leave the menu as the next expects. endAndSave is the shared path that ends
 * a game and waits for the menu again. The first test also plays the restored game to a best time
 * and builds a second GameController to find the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J7: End Game saves, Continue restores, also after a restart.
 */
public class SaveTest extends Emulator {

    @BeforeClass
    public static void start() throws Exception {
        boot();
    }

    /**
     * Order matters: the left bar is tapped only once state 132 is reached, and callers tap menu
     * rows only after the wait for 112.
     */
    private static void endAndSave() throws Exception {
        tap(320, 290);
        waitFor(132);
        tapLeftBar();
        waitFor(112);
    }

    @Test
    public void endGameSavesAndContinueRestoresTheSameGame() throws Exception {
        newGame(1, 2, 0);
        leaveGame();
        // Leaving a game that was never ended sets no flag, so the next tap on menu row 1 changes
        // nothing and the state stays 112.
        assertEquals(Boolean.FALSE, field(canvas, "hasSavedGame"));
        tapMenuRow(1);
        assertEquals(112, canvas.screenState);

        newGame(1, 2, 0);
        tapCell(0, 0);
        tapKey(1);
        tapCell(0, 1);
        tapKey(4);
        toggleNotes();
        tap(130, 10);
        tapKey(6);
        pause();
        // Pausing first freezes the clock, so the time and both grid strings can be compared
        // exactly after the restore.
        long time = canvas.pausedTime;
        String values = grid().serialize();
        String notes = grid().serializeNotes();
        endAndSave();
        assertEquals(Boolean.TRUE, field(canvas, "hasSavedGame"));
        // Another game replaces the board in memory, so what Continue shows must come from the
        // save.
        newGame(0, 0, 0);
        leaveGame();

        tapMenuRow(1);
        waitFor(122);
        assertEquals(1, SudokuCanvas.boardMode);
        assertEquals(2, SudokuCanvas.subMode);
        assertEquals(values, grid().serialize());
        assertEquals(notes, grid().serializeNotes());
        assertEquals(6, grid().noteAt((byte) 0, (byte) 4));
        assertEquals(time, canvas.pausedTime);

        // Play goes on, and the best time is filed under the restored slot, 1 + level 2.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                byte answer = grid().solutionAt((byte) row, (byte) col);
                if (!grid().isFixed(row, col) && grid().valueAt((byte) row, (byte) col) != answer) {
                    tapCell(row, col);
                    tapKey(answer);
                }
            }
        }
        waitFor(124);
        frame();
        tapLeftBar();
        waitFor(125);
        submitName(nameForm(), "Kim");
        waitFor(112);
        assertEquals("Kim", SudokuCanvas.recordNames[3]);
        // At least, not equal: the solving taps run the clock on from the restored time.
        assertTrue(SudokuCanvas.recordTimes[3] >= time);

        // A restart opens the store again and finds the game.
        GameController restarted = new GameController(midlet, canvas, new RecordStorage());
        assertTrue(restarted.hasSavedGame());
        assertEquals(1, restarted.getSavedBoardMode());
        assertEquals(2, GameController.getSavedSubMode());
    }

    @Test
    public void theTimeIsBankedWhenTheGameEndsFromNoteMode() throws Exception {
        newGame(0, 0, 0);
        tapCell(0, 0);
        tapKey(2);
        toggleNotes();
        tap(200, 10);
        tapKey(3);
        // Sleeping past a second makes the banked time large enough to tell from a reset clock.
        Thread.sleep(1100);
        pause();
        long time = canvas.pausedTime;
        assertTrue(time >= 1000L);
        endAndSave();
        tapMenuRow(1);
        waitFor(122);
        assertEquals(0, SudokuCanvas.boardMode);
        assertEquals(2, grid().valueAt((byte) 0, (byte) 0));
        assertEquals(3, grid().noteAt((byte) 0, (byte) 4));
        assertEquals(time, canvas.pausedTime);
        leaveGame();
    }
}
