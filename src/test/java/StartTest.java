/*
 * Boots once and walks the main menu to the records, help and about screens, checking the English
 * locale and that each screen returns to 112 by the right bar. The help and about tests follow the
 * text's scrolling through the private scroll fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J1 start and J11 help and about, in the English locale.
 */
public class StartTest extends Emulator {

    @BeforeClass
    public static void start() throws Exception {
        boot();
    }

    @Test
    public void bootsToTheMenuInEnglishAndTakesTouches() throws Exception {
        assertEquals(0, SudokuCanvas.languageIndex);
        tapMenuRow(2);
        assertEquals(118, canvas.screenState);
        tapRightBar();
        assertEquals(112, canvas.screenState);
    }

    @Test
    public void helpScrollsWithItsPageCounterAndReturns() throws Exception {
        tapMenuRow(4);
        waitFor(117);
        frame();
        // lineCount is read only after frame, once the help text has been drawn.
        int lines = ((Integer) field(SudokuCanvas.class, "lineCount")).intValue();
        assertTrue(lines > 9);
        tap(320, 290);
        assertEquals(1, field(SudokuCanvas.class, "scrollPos"));
        assertEquals(3, field(SudokuCanvas.class, "arrowState"));
        tap(320, 70);
        // Two upward taps from 1 stop at 0 instead of going below it.
        tap(320, 70);
        assertEquals(0, field(SudokuCanvas.class, "scrollPos"));
        assertEquals(2, field(SudokuCanvas.class, "arrowState"));
        // Tapping down lineCount times overshoots, so the position has to stop at its last value;
        // with 12 lines that is 3.
        for (int i = 0; i < lines; i++) {
            tap(320, 290);
        }
        // The counter shows scrollPos + 1 of lineCount - 8: the last page.
        assertEquals(lines - 9, field(SudokuCanvas.class, "scrollPos"));
        assertEquals(1, field(SudokuCanvas.class, "arrowState"));
        tapRightBar();
        assertEquals(112, canvas.screenState);
    }

    @Test
    public void aboutFitsOnOnePageAndReturns() throws Exception {
        tapMenuRow(5);
        waitFor(119);
        frame();
        assertTrue(((Integer) field(SudokuCanvas.class, "lineCount")).intValue() < 9);
        tap(320, 290);
        assertEquals(0, field(SudokuCanvas.class, "scrollPos"));
        tapRightBar();
        assertEquals(112, canvas.screenState);
    }
}
