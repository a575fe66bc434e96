/*
 * Drives one booted MIDlet through the new-game settings, digit entry, the three marking modes,
 * notes, the pause menu, a finished game and a hidden canvas, checking screen states, the grid,
 * pausedTime and painted pixels. The tests share that one MIDlet, so each of them ends back on the
 * main menu, 112, mostly through leaveGame, for the next one to start from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J2 new game, J3 play, J4 the modes, J5 notes, J6 the pause menu, J8 finish and record, and
 * the canvas hidden mid-game.
 */
public class PlayTest extends Emulator {

    /**
     * The colours that marker() reads back to tell the three cell markers apart.
     */
    private static final int RED = 0xff0000;
    private static final int GREEN = 0x00ff00;
    private static final int BLUE = 0x0000ff;

    @BeforeClass
    public static void start() throws Exception {
        boot();
        // Visible markers in place of the blank art: tine red, square green, round blue.
        ((Image[]) field(SudokuCanvas.class, "tineImages"))[0] = square(RED);
        ((Image[]) field(SudokuCanvas.class, "squareImages"))[0] = square(GREEN);
        ((Image[]) field(SudokuCanvas.class, "roundImages"))[0] = square(BLUE);
    }

    /**
     * A solid 10×10 square, so the centre pixel of a cell shows the marker's colour alone.
     */
    private static Image square(int color) {
        Image image = Image.createImage(10, 10);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 10, 10);
        return image;
    }

    /** The centre of a 4×4 cell, where its markers sit. */
    private static int marker(int row, int col) throws Exception {
        // 46 + 90·col lies one pixel past the middle of a 90 px cell; column 2 gives 226.
        return pixel(frame(), 46 + 90 * col, 46 + 90 * row);
    }

    /**
     * Each call steps markMode once, 1 to 2 to 3 and back to 1, and returns to the board, 122.
     */
    private static void switchModeOnThePauseMenu() throws Exception {
        pause();
        tap(320, 140);
        tapRightBar();
        waitFor(122);
    }

    private static byte value(int row, int col) throws Exception {
        return grid().valueAt((byte) row, (byte) col);
    }

    @Test
    public void newGameSettingsCycleAndStartTheChosenBoard() throws Exception {
        tapMenuRow(0);
        assertEquals(121, canvas.screenState);
        tap(320, 185);
        // With the 4×4 board the level tap leaves subMode at 0.
        assertEquals(0, SudokuCanvas.subMode);
        tap(320, 110);
        assertEquals(1, SudokuCanvas.boardMode);
        for (int level : new int[] {1, 2, 0}) {
            tap(320, 185);
            assertEquals(level, SudokuCanvas.subMode);
        }
        tap(320, 110);
        assertEquals(2, SudokuCanvas.boardMode);
        for (int level : new int[] {1, 2, 3, 4, 0}) {
            tap(320, 185);
            assertEquals(level, SudokuCanvas.subMode);
        }
        for (int mode : new int[] {1, 2, 3}) {
            tap(320, 260);
            assertEquals(mode, GameController.markMode);
        }
        tapRightBar();
        assertEquals(112, canvas.screenState);

        // puzzles[7] is slot 4 + 3, the 9×9 board at level 3, whose cells are 40 px.
        newGame(2, 3, 0);
        assertEquals(GameController.puzzles[7], grid().getSource());
        assertEquals(40, canvas.getCellSize());
        leaveGame();
    }

    @Test
    public void digitsGoIntoTheSelectedCellButNotIntoGivens() throws Exception {
        newGame(0, 0, 0);
        tapCell(1, 3);
        assertEquals(1, canvas.cursorRow);
        assertEquals(3, canvas.cursorCol);
        tapCell(0, 0);
        tapKey(1);
        assertEquals(1, value(0, 0));
        tapKey(4);
        assertEquals(4, value(0, 0));
        // Cell (0, 1) is a given 3, so key 2 changes nothing there.
        tapCell(0, 1);
        tapKey(2);
        assertEquals(3, value(0, 1));
        // Key 5 is above the board size 4, so handleTap ignores it and (0, 2) stays empty.
        tapCell(0, 2);
        tapKey(5);
        assertEquals(0, value(0, 2));
        leaveGame();
    }

    @Test
    public void eachModeMarksAndPenalizesByItsOwnRule() throws Exception {
        newGame(0, 0, 1);
        assertEquals(1, GameController.markMode);
        tapCell(0, 0);
        long before = canvas.pausedTime;
        // Under High, 1 is not the solution 4 of (0, 0), so 30000 ms is added and the red tine
        // marker shows.
        tapKey(1);
        assertEquals(before + 30000L, canvas.pausedTime);
        assertEquals(RED, marker(0, 0));
        // The right digit 4 adds no time; with the cursor still there only the green selection
        // square shows.
        tapKey(4);
        assertEquals(before + 30000L, canvas.pausedTime);
        assertEquals(GREEN, marker(0, 0));

        switchModeOnThePauseMenu();
        assertEquals(2, GameController.markMode);
        tapCell(0, 0);
        before = canvas.pausedTime;
        // 1 is wrong here but repeated nowhere; 3 is given in the same row.
        tapKey(1);
        assertEquals(before, canvas.pausedTime);
        assertEquals(GREEN, marker(0, 0));
        tapKey(3);
        assertEquals(before + 15000L, canvas.pausedTime);
        assertEquals(RED, marker(0, 0));

        switchModeOnThePauseMenu();
        // Under Close the 3 left in (0, 0) is no longer marked, so only the selection square
        // shows.
        assertEquals(3, GameController.markMode);
        assertEquals(GREEN, marker(0, 0));
        before = canvas.pausedTime;
        // Close adds no time for any digit.
        tapKey(3);
        tapKey(1);
        assertEquals(before, canvas.pausedTime);
        leaveGame();
    }

    @Test
    public void notesGoIntoAPickedQuarterOfAnEmptyCellOnly() throws Exception {
        newGame(0, 0, 0);
        toggleNotes();
        // Screen 123 is note mode.
        assertEquals(123, canvas.screenState);
        // The lower right quarter of cell (0, 2) is note (1, 5).
        tap(240, 60);
        // The picked quarter draws white; (230, 50) falls in note (1, 5) with 45 px quarters.
        assertEquals(0xffffff, pixel(frame(), 230, 50));
        tapKey(3);
        assertEquals(3, grid().noteAt((byte) 1, (byte) 5));
        // A second key overwrites that note in place.
        tapKey(4);
        assertEquals(4, grid().noteAt((byte) 1, (byte) 5));
        // Cell (0, 1) is given: a tap there picks nothing, and a key writes no note.
        tap(150, 30);
        tapKey(2);
        // The notes form a doubled grid 8 wide, one character each, so these 16 are note rows 0
        // and 1, and index 8 + 5 = 13 holds the 4.
        assertEquals("0000000000000400", grid().serializeNotes().substring(0, 16));
        toggleNotes();
        assertEquals(122, canvas.screenState);
        // Leaving note mode drops the pick, and (0, 0) shows the selection square again while the
        // note stays.
        assertFalse(pixel(frame(), 230, 50) == 0xffffff);
        assertEquals(GREEN, marker(0, 0));
        assertEquals(4, grid().noteAt((byte) 1, (byte) 5));
        leaveGame();
    }

    @Test
    public void thePauseMenuHintsSwitchesHelpsEndsAndResumes() throws Exception {
        newGame(0, 0, 0);
        tapCell(0, 0);
        tapKey(1);
        pause();
        long banked = canvas.pausedTime;
        // The hint row gives (0, 0), the first wrong cell, its solution 4, adds 60000 ms to the
        // banked time and returns to the board, where the blue round marker shows.
        tap(320, 90);
        assertEquals(122, canvas.screenState);
        assertEquals(banked + 60000L, canvas.pausedTime);
        assertEquals(4, value(0, 0));
        assertEquals(BLUE, marker(0, 0));
        // A hinted cell takes no further digit.
        tapCell(0, 0);
        tapKey(2);
        assertEquals(4, value(0, 0));

        pause();
        tap(320, 140);
        assertEquals(1, GameController.markMode);
        // The sound row toggles SoundController.enabled and stores it as "0" or "1" in entry 18,
        // record id 19.
        tap(320, 190);
        assertFalse(SoundController.enabled);
        assertEquals("0", canvas.gameModel.readRecords()[18]);
        tap(320, 190);
        assertTrue(SoundController.enabled);
        // Help opens screen 117; the right bar goes back to the pause menu, 115, and then to the
        // board with the hint marker still drawn.
        tap(320, 240);
        assertEquals(117, canvas.screenState);
        tapRightBar();
        assertEquals(115, canvas.screenState);
        tapRightBar();
        assertEquals(122, canvas.screenState);
        assertEquals(BLUE, marker(0, 0));
        pause();
        // The end row opens the save prompt, 132, and its right bar, No, goes to the menu.
        tap(320, 290);
        assertEquals(132, canvas.screenState);
        tapRightBar();
        assertEquals(112, canvas.screenState);
    }

    @Test
    public void theLastRightDigitFinishesAndABestTimeTakesAName() throws Exception {
        newGame(0, 0, 0);
        solve4x4();
        waitFor(124);
        assertTrue(SudokuCanvas.gameFinished);
        frame();
        tapLeftBar();
        waitFor(125);
        Form form = nameForm();
        assertEquals("new record", form.getTitle());
        // An empty name keeps the form on screen with midletState at 1.
        submitName(form, "");
        assertEquals(form, Display.getDisplay(midlet).getCurrent());
        assertEquals(1, field(midlet, "midletState"));
        submitName(form, "Ann");
        waitFor(112);
        assertEquals("Ann", SudokuCanvas.recordNames[0]);
        String[] stored = canvas.gameModel.readRecords();
        assertEquals("Ann", stored[0]);
        // Entry 9, record id 10, holds the 4×4 best time as a decimal string.
        assertEquals(Long.toString(SudokuCanvas.recordTimes[0]), stored[9]);
        assertTrue(SudokuCanvas.recordTimes[0] > 0);

        // A time no better than the stored one: the win screen, then the menu.
        canvas.gameModel.writeRecord("1", 10);
        // With 1 ms as the best time any real solve is slower, so no name is asked.
        canvas.loadSettings();
        newGame(0, 0, 0);
        solve4x4();
        waitFor(124);
        frame();
        assertFalse(canvas.newRecord);
        tapLeftBar();
        assertEquals(112, canvas.screenState);
        assertEquals("Ann", SudokuCanvas.recordNames[0]);
        assertEquals(1L, SudokuCanvas.recordTimes[0]);
    }

    @Test
    public void theCanvasHiddenMidGameComesBackOnThePauseMenu() throws Exception {
        newGame(0, 0, 0);
        // Hiding the canvas during play moves it to the pause menu, 115, and showing it again
        // keeps it there.
        show(new Form("elsewhere"));
        assertEquals(115, canvas.screenState);
        show(canvas);
        assertEquals(115, canvas.screenState);
        tapRightBar();
        assertEquals(122, canvas.screenState);

        // Paused from note mode and then hidden, the game keeps the time banked at the pause.
        toggleNotes();
        // The sleep lets play time pass, so the time banked at the pause is above 0.
        Thread.sleep(300);
        pause();
        long banked = canvas.pausedTime;
        assertTrue(banked > 0);
        show(new Form("elsewhere"));
        show(canvas);
        // Hiding and showing the paused canvas leaves pausedTime as it was.
        assertEquals(banked, canvas.pausedTime);
        tapRightBar();
        assertEquals(122, canvas.screenState);
        leaveGame();
    }
}
