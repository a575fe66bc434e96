/**
 * engine for handling the sudoku game logic
 */
public final class SudokuGrid {

    //internal representation of sudoku board
    protected byte[][] cells;
    //the solution of sudoku board
    private byte[][] solution;
    //cells given at the start
    private boolean[][] fixed;
    //number of cells being filled
    protected byte filledCount = 0;
    //puzzle string the grid was built from
    private String source;
    //side length of the board
    private byte size = (byte) (blockShapes[variant][0] * blockShapes[variant][1]);
    //pencil notes of the user, a 2x2 block per cell
    protected byte[][] notes;
    /**
     * Shared by all grids. parse, parseSaved, isSolved and serialize read it at call time, so it
     * has to match the variant a grid was built with.
     */
    private static byte variant = 0;
    /**
     * Each pair is the block width in columns, then the block height in rows, as isSolved indexes
     * it. {3, 2} means blocks 3 wide and 2 tall, so size is their product: 4, 6 or 9.
     */
    private static byte[][] blockShapes = {
        {
            2, 2
        }, {
            3, 2
        }, {
            3, 3
        }
    };

    /**
     * size is fixed from the variant in force when the grid is built. Each source character minus
     * '0' is that cell's answer, raised by 10 for a given cell. A value above 10 marks the cell
     * fixed and shows its digit, so '0' + 15 gives a given 5. Any other value is kept only as the
     * answer, and the cell starts empty. filledCount ends as the number of givens.
     */
    private SudokuGrid(String _source) {
        source = _source;
        cells = new byte[size][size];
        solution = new byte[size][size];
        fixed = new boolean[size][size];
        // Each cell owns a 2 by 2 block of notes, so a 9 by 9 grid has 18 by 18 notes.
        notes = new byte[2 * size][2 * size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                cells[i][j] = (byte) (source.charAt(i * size + j) - '0');
                if (cells[i][j] > 10) {
                    fixed[i][j] = true;
                    cells[i][j] -= 10;
                    solution[i][j] = cells[i][j];
                    filledCount++;


                } else {
                    solution[i][j] = cells[i][j];
                    cells[i][j] = 0;
                    fixed[i][j] = false;

                }
            }
        }
        for (int i = 0; i < 2 * size; i++) {
            for (int j = 0; j < 2 * size; j++) {
                notes[i][j] = 0;
            }
        }
    }


    //restores a saved grid
    private SudokuGrid(String _source, String _values, String _notes) {
        source = _source;
        cells = new byte[size][size];
        solution = new byte[size][size];
        fixed = new boolean[size][size];
        notes = new byte[2 * size][2 * size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // _values carries the player's current cell values, not the answer. The answer
                // and the given flags come from source, as in the other constructor.
                cells[i][j] = (byte) (_values.charAt(i * size + j) - '0');

                byte sourceValue = (byte) (source.charAt(i * size + j) - '0');
                // Counts every nonzero saved value, givens included, since serialize writes the
                // digits of given cells too.
                if (cells[i][j] > 0)
                    filledCount++;

                if (sourceValue > 10) {
                    fixed[i][j] = true;
                    solution[i][j] = (byte) (sourceValue - 10);
                } else {
                    fixed[i][j] = false;
                

                    solution[i][j] = sourceValue;
                }
            }
        }
        for (int i = 0; i < 2 * size; i++) {
            for (int j = 0; j < 2 * size; j++) {
                // Notes are read row by row, and each note row is 2 * size characters long.
                notes[i][j] = (byte) (_notes.charAt(2 * i * size + j) - '0');
            }
        }
    }

    public static SudokuGrid parse(String _source) {
        // Returns null when the length differs from the cell count of the current variant: 16, 36
        // or 81.
        if (variant == 0 && _source.length() != 16) {
            return null;
        } else if (variant == 1 && _source.length() != 36) {
            return null;
        } else if (variant == 2 && _source.length() != 81) {
            return null;
        }
        return new SudokuGrid(_source);
    }

    public static SudokuGrid parseSaved(String _source, String _values, String _notes) {
        if (variant == 0 && (_source.length() != 16 || _values.length() != 16)) {
            return null;
        } else if (variant == 1 && (_source.length() != 36 || _values.length() != 36)) {
            return null;
        } else if (variant == 2 && (_source.length() != 81 || _values.length() != 81)) {
            return null;
        }


        return new SudokuGrid(_source, _values, _notes);
    }

    public final boolean isFixed(int row, int column) {
        return fixed[row][column];
    }

    public static void setVariant(byte newVariant) {
        // Out-of-range values are ignored and the old variant stays.
        if (newVariant >= 0 && newVariant < blockShapes.length) {
            variant = newVariant;
        }
    }

    public final byte valueAt(byte row, byte column) {
        return cells[row][column];
    }

    public final byte solutionAt(byte row, byte column) {
        return solution[row][column];
    }

    public final void setValue(byte row, byte column, byte value) {
        byte oldValue = cells[row][column];
        // A given cell keeps its digit.
        if (fixed[row][column]) {
            return;
        } else {
            cells[row][column] = value;
            // Filling an empty cell clears its four notes. The shift maps cell (3, 4) to note rows
            // 6 and 7 and columns 8 and 9. Only empty-to-filled and filled-to-empty changes move
            // filledCount, so replacing 3 with 5 leaves it alone.
            if (value > 0 && oldValue == 0) {
                row <<= 1;
                column <<= 1;
                for (byte i = 0; i < 2; i++) {
                    for (byte j = 0; j < 2; j++) {
                        notes[row + i][column + j] = 0;
                    }
                }
                filledCount++;
            } else if (value == 0 && oldValue > 0) {
                filledCount--;
            }
        }
    }

    public final byte noteAt(byte row, byte column) {
        return notes[row][column];
    }

    /**
     * Takes note coordinates, which run from 0 to 2 * size - 1, not cell coordinates.
     */
    public final void setNote(byte row, byte column, byte value) {
        notes[row][column] = value;
    }

    /**
     * Cells are compared only with each other, never with solution, so any valid completion counts
     * as solved. The fill-count test ends early while any cell is empty, which also keeps zeros
     * out of the duplicate checks.
     */
    public final boolean isSolved() {
        if (variant == 0 && filledCount < 16) {
            return false;
        } else if (variant == 1 && filledCount < 36) {
            return false;
        } else if (variant == 2 && filledCount < 81) {
            return false;
        }
        // Each pass i checks column i, row i and block i for any repeated value.
        for (byte i = 0; i < size; i++) {
            for (byte j = 0; j < size - 1; j++) {
                for (byte k = (byte) (j + 1); k < size; k++) {
                    if (cells[j][i] == cells[k][i]) {
                        return false;
                    }
                }
            }
            for (byte j = 0; j < size - 1; j++) {
                for (byte k = (byte) (j + 1); k < size; k++) {
                    if (cells[i][j] == cells[i][k]) {
                        return false;
                    }
                }
            }
            // Blocks are numbered row by row. In the 3 by 2 variant, block 3 has blockRow 1 and
            // blockColumn 1, so its cells span rows 2 to 3 and columns 3 to 5.
            byte blockRow = (byte) (i / blockShapes[variant][1]);
            byte blockColumn = (byte) (i % blockShapes[variant][1]);
            for (byte j = 0; j < size - 1; j++) {
                for (byte k = (byte) (j + 1); k < size; k++) {
                    if (cells[blockRow * blockShapes[variant][1] + j / blockShapes[variant][0]][blockColumn * blockShapes[variant][0] + j % blockShapes[variant][0]] == cells[blockRow * blockShapes[variant][1] + k / blockShapes[variant][0]][blockColumn * blockShapes[variant][0] + k % blockShapes[variant][0]]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    //Grid serialisation 
    public final String serialize() {
        // Writes one character per cell, the value plus '0', so an empty cell becomes '0'.
        // parseSaved reads this back as _values.
        char[] data = new char[81];
        if (variant == 0) {
            data = new char[16];
        } else if (variant == 1) {
            data = new char[36];
        } else if (variant == 2) {
            data = new char[81];
        }
        for (byte i = 0; i < size; i++) {
            for (byte j = 0; j < size; j++) {
                data[i * size + j] = (char) (cells[i][j] + '0');
            }
        }
        return new String(data);
    }

    public final String serializeNotes() {
        // Writes (2 * size) squared characters row by row, 324 for a 9 by 9 grid, in the layout
        // the restoring constructor reads.
        char[] data = new char[2 * size * 2 * size];
        for (byte i = 0; i < 2 * size; i++) {
            for (byte j = 0; j < 2 * size; j++) {
                data[2 * i * size + j] = (char) (notes[i][j] + '0');
            }
        }
        return new String(data);
    }

    public final String getSource() {
        return source;
    }
}
