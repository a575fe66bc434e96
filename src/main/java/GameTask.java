/**
 * The frame loop the canvas runs on its game thread: it has the canvas paint one frame, waits
 * and goes on, so the boot screens advance (they count frames) and every screen keeps drawing.
 */
public class GameTask implements Runnable {

    private static final long FRAME_MILLIS = 50L;
    private SudokuCanvas canvas;

    public GameTask(SudokuCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        while (true) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
