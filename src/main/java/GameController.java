import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds the board in play, a SudokuGrid, and drives it from the canvas's taps: cell selection,
 * digits, notes and hints under the hint-revision mode. Every cell is drawn through the canvas's
 * cell methods. The saved game goes through RecordStorage.
 */
public class GameController {

    /**
     * The hint-revision mode: 1 High, 2 Mild, 3 Close. The canvas's default difficulty 2 gives 3.
     */
    static byte markMode = 3;
    private static byte savedSubMode = 0;

    /**
     * One puzzle per record slot: 4×4, then 6×6 levels 0 to 2, then 9×9 levels 0 to 4, in the
     * form SudokuGrid.parse reads. Each character is '0' plus the cell's solution digit, plus 10
     * more for a given, so ';' to 'C' are the given digits 1 to 9.
     */
    static final String[] puzzles = {
        "4=1212>33124<>=;",
        "?4<=1@@1=5244?;@3<2=@;4?1<5463=@4<51",
        "4136<?526=;4<351461@42?=@?;>32=42?6;",
        "254;63;6324?@41?3<3<?61>53@4<141<356",
        ">69=2BA?1B;<@5794=A=?4;9682;>3<B@?AC9B6735;<>?27C41=@B29>?A3816@?81942=7371B6<4C5",
        "4175=@C8<B9=71<6?42654C8;73?84C<=71617<B64=9?@3C1A524835;@4782C9>@<B;?=A728359>6;",
        "5@<97B=;4=49<165B7A8;5>3C2@BC7@51>322?@439871;3482A69?C28;6?743475392;6B@13A842?9",
        "A9316?4<B6B29A45;3145823@C7=1675824C9586><=7127>3;98@54=A<819?@5@9>3718282;5C673>",
        "98726451346395;BA<<;57=8@947261834?9=>95A6128B51>9<=6769B3;72>?534@<9A8;172B45936"
    };
    // Time added for a marked digit, by markMode.
    private static final long[] penalties = {0L, 30000L, 15000L, 0L};

    private SudokuCanvas canvas;
    private RecordStorage storage;
    private SudokuGrid grid;
    private byte boardMode = 0;
    private byte subMode = 0;
    private byte savedBoardMode = 0;
    private int size;
    // Cells filled by a hint: drawn given-style with the round marker and not changed again.
    private boolean[][] hinted;
    private boolean noteMode = false;
    // The note quarter picked in note mode, in the doubled note grid; -1 when none.
    private int noteRow = -1;
    private int noteCol = -1;

    public GameController(SuDoKuMIDlet midlet, SudokuCanvas canvas, RecordStorage storage) {
        this.canvas = canvas;
        this.storage = storage;
    }

    public void setBoardMode(byte mode) {
        boardMode = mode;
    }

    public void setSubMode(byte mode) {
        subMode = mode;
    }

    public void setDifficulty(byte mode) {
        markMode = mode;
    }

    /**
     * The record slot of a board size and level, as in SudokuCanvas.recordName.
     */
    static int slotOf(int mode, int level) {
        if (mode == 0) {
            return 0;
        }
        return mode == 1 ? 1 + level : 4 + level;
    }

    /**
     * The variant is set first, since a new grid takes its side from it.
     */
    public void startNewGame() {
        SudokuGrid.setVariant(boardMode);
        grid = SudokuGrid.parse(puzzles[slotOf(boardMode, subMode)]);
        showNewGrid();
    }

    private void showNewGrid() {
        size = grid.cells.length;
        hinted = new boolean[size][size];
        noteMode = false;
        drawBoard();
    }

    /**
     * A tap on the board selects that cell; a keypad key within the board size enters its digit
     * into the selected cell unless that cell is given or hinted.
     */
    public void handleTap(int x, int y) {
        int cellSize = canvas.getCellSize();
        if (x < size * cellSize && y < size * cellSize) {
            canvas.cursorRow = y / cellSize;
            canvas.cursorCol = x / cellSize;
            drawBoard();
            return;
        }
        int key = canvas.pointerCell();
        int row = canvas.cursorRow;
        int col = canvas.cursorCol;
        if (key == 0 || key > size || grid.isFixed(row, col) || hinted[row][col]) {
            return;
        }
        grid.setValue((byte) row, (byte) col, (byte) key);
        if (isMarked(row, col)) {
            canvas.pausedTime += penalties[markMode];
        }
        drawBoard();
        checkSolved();
    }

    public void setNoteMode(boolean on) {
        noteMode = on;
        noteRow = -1;
        noteCol = -1;
        drawBoard();
    }

    /**
     * In note mode a tap on an empty cell picks one of its four quarters, and a keypad key within
     * the board size writes that small digit there.
     */
    public void handleNoteTap(int x, int y) {
        int cellSize = canvas.getCellSize();
        int half = cellSize / 2;
        if (x < size * cellSize && y < size * cellSize) {
            // A filled cell takes no note, so a tap on one leaves nothing picked.
            boolean empty = grid.valueAt((byte) (y / cellSize), (byte) (x / cellSize)) == 0;
            noteRow = empty ? y / half : -1;
            noteCol = empty ? x / half : -1;
            drawBoard();
            return;
        }
        int key = canvas.pointerCell();
        if (key == 0 || key > size || noteRow < 0) {
            return;
        }
        grid.setNote((byte) noteRow, (byte) noteCol, (byte) key);
        drawBoard();
    }

    /**
     * Draws every cell again after the pause menu has covered the board. The canvas comes back
     * to the board out of note mode.
     */
    public void redrawBoard() {
        noteMode = false;
        drawBoard();
    }

    /**
     * The first cell in reading order that is empty or wrong gets its solution.
     */
    public void showHint() {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                byte answer = grid.solutionAt((byte) row, (byte) col);
                if (grid.valueAt((byte) row, (byte) col) != answer) {
                    grid.setValue((byte) row, (byte) col, answer);
                    hinted[row][col] = true;
                    drawBoard();
                    checkSolved();
                    return;
                }
            }
        }
    }

    private void checkSolved() {
        if (grid.isSolved()) {
            SudokuCanvas.gameFinished = true;
        }
    }

    /**
     * Whether a player's digit is marked under the current mode: High marks a digit that is not
     * the solution, Mild one repeated in its row, column or region, Close none.
     */
    private boolean isMarked(int row, int col) {
        byte value = grid.valueAt((byte) row, (byte) col);
        if (markMode == 1) {
            return value != grid.solutionAt((byte) row, (byte) col);
        }
        if (markMode != 2) {
            return false;
        }
        // Regions are 2 wide on the 4×4 board and 3 wide otherwise, size / width tall.
        int width = size == 4 ? 2 : 3;
        int height = size / width;
        int top = row / height * height;
        int left = col / width * width;
        for (int i = 0; i < size; i++) {
            int regionRow = top + i / width;
            int regionCol = left + i % width;
            if ((i != col && grid.valueAt((byte) row, (byte) i) == value)
                    || (i != row && grid.valueAt((byte) i, (byte) col) == value)
                    || ((regionRow != row || regionCol != col) && grid.valueAt((byte) regionRow, (byte) regionCol) == value)) {
                return true;
            }
        }
        return false;
    }

    private void drawBoard() {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                drawCell(row, col);
            }
        }
    }

    /**
     * Flags as the canvas reads them: 4 the square marker of the selected cell (none in note
     * mode), 8 a given-style glyph with the round marker on 2 for a hint, else the player's glyph
     * with the tine marker on 2 for a mark. An empty cell shows its notes, the picked quarter
     * white.
     */
    private void drawCell(int row, int col) {
        byte value = grid.valueAt((byte) row, (byte) col);
        byte flags = 0;
        if (!noteMode && row == canvas.cursorRow && col == canvas.cursorCol) {
            flags |= 4;
        }
        if (grid.isFixed(row, col)) {
            flags |= 8;
        } else if (hinted[row][col]) {
            flags |= 8 | 2;
        } else if (value > 0 && isMarked(row, col)) {
            flags |= 2;
        }
        canvas.drawCellSimple(col, row, value, flags);
        if (value > 0) {
            return;
        }
        for (int y = 2 * row; y < 2 * row + 2; y++) {
            for (int x = 2 * col; x < 2 * col + 2; x++) {
                byte note = grid.noteAt((byte) y, (byte) x);
                boolean picked = noteMode && y == noteRow && x == noteCol;
                if (note > 0 || picked) {
                    canvas.drawCell(x, y, note, (byte) (picked ? 4 : 0), col, row, (byte) 0);
                }
            }
        }
    }

    /**
     * Stores the board size, the level, the grid and the time played. On the pause menu the
     * canvas holds that time in pausedTime, on the board in elapsedTime.
     */
    public void saveGame() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(boardMode);
            out.writeByte(subMode);
            out.writeUTF(grid.getSource());
            out.writeUTF(grid.serialize());
            out.writeUTF(grid.serializeNotes());
            out.writeLong(Math.max(canvas.elapsedTime, canvas.pausedTime));
            storage.write(bytes.toByteArray());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Also reads the saved size and level for getSavedBoardMode and getSavedSubMode.
     */
    public boolean hasSavedGame() {
        DataInputStream in = savedGame();
        if (in == null) {
            return false;
        }
        try {
            savedBoardMode = in.readByte();
            savedSubMode = in.readByte();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public byte getSavedBoardMode() {
        return savedBoardMode;
    }

    public static byte getSavedSubMode() {
        return savedSubMode;
    }

    /**
     * Rebuilds the saved grid, draws it and banks its time in the canvas's pausedTime.
     */
    public void restoreGame() {
        DataInputStream in = savedGame();
        try {
            boardMode = in.readByte();
            subMode = in.readByte();
            SudokuGrid.setVariant(boardMode);
            grid = SudokuGrid.parseSaved(in.readUTF(), in.readUTF(), in.readUTF());
            canvas.pausedTime = in.readLong();
            showNewGrid();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    private DataInputStream savedGame() {
        byte[] data = storage.read();
        if (data == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}
