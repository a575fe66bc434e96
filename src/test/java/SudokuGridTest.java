/*
 * Checks the grid engine directly on the three board sizes: what isSolved rejects, that parseSaved
 * rebuilds a grid from its serialized values and notes, and that the nine shipped puzzles are
 * consistent. setVariant is static state that parse and parseSaved depend on, so each helper sets
 * it from the slot before it builds a grid. solution reads a puzzle's answer as digit characters,
 * swapped and hand-built arrays turn it into wrong boards, and solved feeds such an array back
 * through parseSaved with blank notes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The board engine's rules: solved boards on each size, saving and restoring a grid, and the
 * puzzles the game ships. No emulator is needed.
 */
public class SudokuGridTest {

    private static final int[] SIDES = {4, 6, 9};

    private static byte variantOf(int slot) {
        // Slot 0 is the 4 by 4 board, slots 1 to 3 the 6 by 6 and the rest the 9 by 9; slot 5
        // gives 2, which indexes SIDES to 9.
        return (byte) (slot == 0 ? 0 : slot < 4 ? 1 : 2);
    }

    /** The solution of a shipped puzzle, one digit per cell. */
    private static char[] solution(int slot) {
        SudokuGrid.setVariant(variantOf(slot));
        SudokuGrid grid = SudokuGrid.parse(GameController.puzzles[slot]);
        int side = grid.cells.length;
        char[] digits = new char[side * side];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = (char) ('0' + grid.solutionAt((byte) (i / side), (byte) (i % side)));
        }
        return digits;
    }

    private static boolean solved(int slot, char[] values) {
        SudokuGrid.setVariant(variantOf(slot));
        int side = SIDES[variantOf(slot)];
        StringBuffer notes = new StringBuffer();
        // Four note characters per cell, all zero: 144 for the 6 by 6 board.
        for (int i = 0; i < 4 * side * side; i++) {
            notes.append('0');
        }
        return SudokuGrid.parseSaved(GameController.puzzles[slot], new String(values), notes.toString()).isSolved();
    }

    private static char[] swapped(char[] values, int a, int b) {
        char[] copy = (char[]) values.clone();
        copy[a] = values[b];
        copy[b] = values[a];
        return copy;
    }

    @Test
    public void onEachSizeADuplicateInARowAColumnOrARegionOrAnEmptyCellIsNotSolved() {
        int[] slots = {0, 1, 4};
        for (int i = 0; i < slots.length; i++) {
            // The slots 0, 1 and 4 have variants 0, 1 and 2, so i indexes SIDES directly.
            int side = SIDES[i];
            char[] values = solution(slots[i]);
            assertTrue(solved(slots[i], values));
            // Two cells swapped inside one region: only the rows, or only the columns, repeat.
            assertFalse(solved(slots[i], swapped(values, 0, side)));
            assertFalse(solved(slots[i], swapped(values, 0, 1)));
            // A shifted Latin square has good rows and columns but repeats inside the regions.
            char[] latin = new char[side * side];
            for (int cell = 0; cell < latin.length; cell++) {
                // On the 4 by 4 board, cell 5 is row 1, column 1 and gets '1' + 2 % 4, the digit
                // 3.
                latin[cell] = (char) ('1' + (cell / side + cell % side) % side);
            }
            assertFalse(solved(slots[i], latin));
            char[] empty = (char[]) values.clone();
            // Blanks cell (1, 1) of an otherwise correct board.
            empty[side + 1] = '0';
            assertFalse(solved(slots[i], empty));
        }
    }

    @Test
    public void aRestoredGridHoldsWhatWasSerialized() {
        SudokuGrid.setVariant((byte) 1);
        SudokuGrid grid = SudokuGrid.parse(GameController.puzzles[2]);
        grid.setValue((byte) 0, (byte) 0, (byte) 5);
        // The second digit overwrites the first.
        grid.setValue((byte) 0, (byte) 0, (byte) 4);
        // A given cell keeps its digit: (0, 4) is a given 2.
        grid.setValue((byte) 0, (byte) 4, (byte) 0);
        assertEquals(2, grid.valueAt((byte) 0, (byte) 4));
        grid.setNote((byte) 2, (byte) 3, (byte) 6);
        grid.setNote((byte) 11, (byte) 11, (byte) 2);
        SudokuGrid restored = SudokuGrid.parseSaved(grid.getSource(), grid.serialize(), grid.serializeNotes());
        assertEquals(grid.serialize(), restored.serialize());
        assertEquals(grid.serializeNotes(), restored.serializeNotes());
        assertEquals(6, restored.noteAt((byte) 2, (byte) 3));
        assertEquals(2, restored.noteAt((byte) 11, (byte) 11));
        assertEquals(grid.filledCount, restored.filledCount);
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                assertEquals(grid.isFixed(row, col), restored.isFixed(row, col));
                assertEquals(grid.solutionAt((byte) row, (byte) col), restored.solutionAt((byte) row, (byte) col));
            }
        }
    }

    @Test
    public void everyShippedPuzzleHasASolvedSolutionItsGivensMatchAndLevelsGiveFewer() {
        int previousGivens = 0;
        for (int slot = 0; slot < 9; slot++) {
            assertTrue(solved(slot, solution(slot)));
            // Parsing here relies on the variant that solution set for this slot just above.
            SudokuGrid grid = SudokuGrid.parse(GameController.puzzles[slot]);
            int side = SIDES[variantOf(slot)];
            int givens = 0;
            for (int cell = 0; cell < side * side; cell++) {
                byte row = (byte) (cell / side);
                byte col = (byte) (cell % side);
                if (grid.isFixed(row, col)) {
                    givens++;
                    assertEquals(grid.solutionAt(row, col), grid.valueAt(row, col));
                } else {
                    assertEquals(0, grid.valueAt(row, col));
                }
            }
            // Slots 0, 1 and 4 open a new size, so only the later levels of a size are compared
            // with the slot before.
            if (slot == 2 || slot == 3 || slot > 4) {
                assertTrue(givens < previousGivens);
            }
            previousGivens = givens;
        }
    }
}
