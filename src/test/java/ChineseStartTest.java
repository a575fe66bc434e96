/*
 * Boots the MIDlet once with a Chinese locale and checks that the canvas takes language 9 for its
 * front image, its help text and its new-record name form, the last reached by solving the 4×4
 * board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J1 in a Chinese locale: language 9, its images from /9/, its help text and its name form.
 */
public class ChineseStartTest extends Emulator {

    @BeforeClass
    public static void start() throws Exception {
        // Set before boot, so that the MIDlet started by boot already sees this locale.
        System.setProperty("microedition.locale", "zh-TW");
        boot();
    }

    @Test
    public void bootsInLanguageNineWithItsImagesAndText() throws Exception {
        assertEquals(9, SudokuCanvas.languageIndex);
        // The test resources hold a red /9/frontpage.png.
        assertEquals(0xff0000, pixel((Image) field(SudokuCanvas.class, "frontImage"), 0, 0));
        // Menu row 4 leads to screen 117; one painted frame fills wrappedLines before its first
        // line is read.
        tapMenuRow(4);
        waitFor(117);
        frame();
        assertTrue(((String[]) field(SudokuCanvas.class, "wrappedLines"))[0].startsWith("\u6578\u7368"));
        // The right bar leaves that screen for the main menu, 112.
        tapRightBar();
        assertEquals(112, canvas.screenState);
    }

    @Test
    public void aNewRecordAsksForTheNameInChinese() throws Exception {
        newGame(0, 0, 0);
        solve4x4();
        // The win screen, 124, is painted once before its left bar opens the name form on screen
        // 125.
        waitFor(124);
        frame();
        tapLeftBar();
        waitFor(125);
        Form form = nameForm();
        assertEquals("\u65b0\u7d00\u9304", form.getTitle());
        submitName(form, "\u738b");
        waitFor(112);
        assertEquals("\u738b", SudokuCanvas.recordNames[0]);
    }
}
