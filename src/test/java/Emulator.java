import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host, once per JVM (surefire forks one per
 * test class), and drives it as the host does: touches and frames go through the emulator's own
 * event queue.
 */
public class Emulator {

    static SuDoKuMIDlet midlet;
    static SudokuCanvas canvas;

    static void boot() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "SuDoKuMIDlet"});
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            midlet = (SuDoKuMIDlet) MIDletBridge.getCurrentMIDlet();
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof SudokuCanvas) {
                canvas = (SudokuCanvas) Display.getDisplay(midlet).getCurrent();
            }
        }
        waitFor(112);
    }

    static void waitFor(int screen) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (canvas.screenState != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + canvas.screenState + ", expected " + screen);
            }
            Thread.sleep(10);
        }
        settle();
    }

    /** Waits until the emulator's event queue has run everything put on it so far. */
    static void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }

    /** Puts a screen on the display and waits until the canvas has been told it is hidden or shown. */
    static void show(Displayable screen) throws Exception {
        Display.getDisplay(midlet).setCurrent(screen);
        long end = System.currentTimeMillis() + 10000;
        while (SudokuCanvas.paused != (screen != canvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("paused " + SudokuCanvas.paused);
            }
            Thread.sleep(10);
        }
        settle();
    }

    static void tap(int x, int y) throws Exception {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.pointerPressed(x, y);
        access.pointerReleased(x, y);
        settle();
    }

    static void tapMenuRow(int row) throws Exception {
        // bg04.png is 36 px tall: rows start at 71 and are 41 px apart.
        tap(320, 71 + 41 * row + 18);
    }

    static void tapLeftBar() throws Exception {
        tap(90, 340);
    }

    static void tapRightBar() throws Exception {
        tap(550, 340);
    }

    static void tapKey(int key) throws Exception {
        tap(370 + 67 * ((key - 1) % 3) + 33, 50 + 67 * ((key - 1) / 3) + 33);
    }

    static void tapCell(int row, int col) throws Exception {
        int size = canvas.getCellSize();
        tap(col * size + size / 2, row * size + size / 2);
    }

    /** From the main menu: size and level bars tapped so often, mode bar so often, then start. */
    static void newGame(int sizeSteps, int levelSteps, int modeSteps) throws Exception {
        tapMenuRow(0);
        for (int i = 0; i < sizeSteps; i++) {
            tap(320, 110);
        }
        for (int i = 0; i < levelSteps; i++) {
            tap(320, 185);
        }
        for (int i = 0; i < modeSteps; i++) {
            tap(320, 260);
        }
        tapLeftBar();
        waitFor(122);
    }

    static void pause() throws Exception {
        tap(550, 290);
        waitFor(115);
    }

    static void toggleNotes() throws Exception {
        tap(604, 217);
    }

    /** The board's right bar, then No on the save prompt. */
    static void leaveGame() throws Exception {
        tapRightBar();
        waitFor(132);
        tapRightBar();
        waitFor(112);
    }

    /** The solution of the 4×4 puzzle, 0 where a number is given. */
    static final int[][] SOLUTION_4 = {{4, 0, 1, 2}, {1, 2, 0, 3}, {3, 1, 2, 4}, {0, 0, 0, 0}};

    static void solve4x4() throws Exception {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (SOLUTION_4[row][col] > 0) {
                    tapCell(row, col);
                    tapKey(SOLUTION_4[row][col]);
                }
            }
        }
    }

    /** The name form once it is on screen (screen 125 opens it on every frame until hidden). */
    static Form nameForm() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            settle();
            Object form = field(midlet, "form");
            if (form != null && Display.getDisplay(midlet).getCurrent() == form) {
                return (Form) form;
            }
        }
        throw new AssertionError("no name form");
    }

    /** Types the name and gives the form's submit command, as the host does on a click. */
    static void submitName(Form form, String name) throws Exception {
        ((TextField) form.get(0)).setString(name);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command submit = (Command) ((Vector) commands.invoke(form)).elementAt(0);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(submit, form);
        settle();
    }

    static SudokuGrid grid() throws Exception {
        return (SudokuGrid) field(field(canvas, "controller"), "grid");
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    /** One frame painted into an image of the test's own, on the emulator's event thread. */
    static Image frame() throws Exception {
        final Image image = Image.createImage(640, 360);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                canvas.paint(image.getGraphics());
            }
        });
        settle();
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
