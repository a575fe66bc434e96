import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J13 the settings store, J9 the records screen, J10's stored sound flag, and the rules the
 * best times rest on.
 */
public class SettingsTest extends Emulator {

    @BeforeClass
    public static void start() throws Exception {
        boot();
    }

    /** What a restart does with the settings: a new model on the store, then loadSettings. */
    private static void restart() {
        canvas.gameModel.shutdown();
        canvas.gameModel = new PuzzleModel();
        canvas.loadSettings();
    }

    @Test
    public void aFirstStartFindsDefaultsAndTheSoundFlagOutlastsARestart() throws Exception {
        String[] data = canvas.gameModel.readRecords();
        assertEquals(21, data.length);
        for (int i = 0; i < 9; i++) {
            assertEquals("", data[i]);
            assertEquals("0", data[i + 9]);
        }
        assertEquals("1", data[18]);
        assertEquals("0", data[20]);
        assertTrue(SoundController.enabled);
        tapMenuRow(3);
        assertFalse(SoundController.enabled);
        restart();
        assertFalse(SoundController.enabled);
        tapMenuRow(3);
        restart();
        assertTrue(SoundController.enabled);
    }

    @Test
    public void eachBoardSizeFilesItsRecordUnderItsOwnSlot() throws Exception {
        // A slot never written, here the disclaimer flag, does not stop the name from being filed.
        canvas.gameModel.writeRecord("", 21);
        int[][] cases = {{0, 0, 0}, {1, 2, 3}, {2, 4, 8}};
        for (int i = 0; i < cases.length; i++) {
            SudokuCanvas.boardMode = (byte) cases[i][0];
            SudokuCanvas.subMode = (byte) cases[i][1];
            canvas.elapsedTime = 1000 + cases[i][2];
            canvas.recordName("P" + cases[i][2]);
            assertEquals(0L, canvas.elapsedTime);
        }
        canvas.gameModel.writeRecord("0", 21);
        restart();
        for (int i = 0; i < cases.length; i++) {
            assertEquals("P" + cases[i][2], SudokuCanvas.recordNames[cases[i][2]]);
            assertEquals(1000 + cases[i][2], SudokuCanvas.recordTimes[cases[i][2]]);
        }
    }

    @Test
    public void onlyABetterOrAFirstTimeIsANewRecord() throws Exception {
        SudokuCanvas.boardMode = 1;
        SudokuCanvas.subMode = 1;
        long[][] cases = {{5000, 4000, 1}, {5000, 5000, 0}, {0, 9000, 1}};
        for (int i = 0; i < cases.length; i++) {
            SudokuCanvas.recordTimes[2] = cases[i][0];
            canvas.elapsedTime = cases[i][1];
            SudokuCanvas.gameFinished = true;
            canvas.screenState = 124;
            frame();
            assertEquals(cases[i][2] == 1, canvas.newRecord);
        }
        SudokuCanvas.gameFinished = false;
        canvas.screenState = 112;
        canvas.loadSettings();
    }

    @Test
    public void theRecordsScreenStepsSizeAndLevelThroughTheNineSlots() throws Exception {
        canvas.gameModel.writeRecord("Lee", 6);
        canvas.gameModel.writeRecord("61000", 15);
        canvas.loadSettings();
        tapMenuRow(2);
        assertEquals(118, canvas.screenState);
        // {bar, page}: the first bar steps the size 0, 1, 4, the second the level within it.
        int[][] steps = {{1, 0}, {0, 1}, {1, 2}, {1, 3}, {1, 1}, {0, 4}, {1, 5}, {1, 6}, {1, 7}, {1, 8},
            {1, 4}, {0, 0}, {0, 1}, {0, 4}, {1, 5}};
        for (int i = 0; i < steps.length; i++) {
            tap(320, steps[i][0] == 0 ? 150 : 215);
            assertEquals(steps[i][1], field(SudokuCanvas.class, "recordPage"));
        }
        // The screen draws the slot's name and time from these.
        assertEquals("Lee", SudokuCanvas.recordNames[5]);
        assertEquals(61000L, SudokuCanvas.recordTimes[5]);
        tapRightBar();
        assertEquals(112, canvas.screenState);
    }
}
