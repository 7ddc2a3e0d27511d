/*
 * Plays the puzzle through the emulated menu and the board's keys, reading and setting
 * BoardCanvas's tiles array directly. newGame opens a fresh board from the menu, and press sends
 * the key for a game action. solve rigs the tiles so that one LEFT press finishes the board after
 * a little over a second, giving a recorded time of one second. The tests cover sliding, the
 * running clock, Back keeping the game as Continue with the clock paused, solving dropping
 * Continue, and the best time persisting across a restart with file storage.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * New game, Continue, solving and the best time, through the menu and the board's keys.
 */
public class PuzzleTest {
    private static BoardCanvas newGame() throws Exception {
        Emulator.startAtMenu();
        Emulator.choose("New game");
        return (BoardCanvas) Emulator.awaitScreen(BoardCanvas.class);
    }

    private static void press(BoardCanvas board, int gameAction) throws InterruptedException {
        // getKeyCode maps the game action to this device's key code, so the tests do not depend on
        // its key layout.
        Emulator.display().keyPressed(board.getKeyCode(gameAction));
        // The pause gives the board time to handle the key before the caller reads the tiles.
        Thread.sleep(100);
    }

    /**
     * Puts the board one move from solved, 15 right of the gap, and solves it after a second.
     */
    private static TimeScreen solve(BoardCanvas board) throws Exception {
        // Indexes 0 to 13 get 1 to 14, the gap goes at 14 and 15 at 15, so sliding 15 left into
        // index 14 solves the board.
        for (int i = 0; i < 16; i++)
            board.tiles[i] = i == 14 ? 0 : i == 15 ? 15 : i + 1;
        // Waiting just over a second before the last move makes the recorded time one second, the
        // "00:01" the tests expect.
        Thread.sleep(1100);
        press(board, Canvas.LEFT);
        return (TimeScreen) Emulator.awaitScreen(TimeScreen.class);
    }

    @Test
    public void arrowKeysSlideTheTileBesideTheGapAndTheClockRuns() throws Exception {
        BoardCanvas board = newGame();
        assertFalse(board.isSolved());
        // Finds the gap's index in the row-major grid of four per row.
        int gap = 0;
        while (board.tiles[gap] != 0)
            gap++;
        // UP takes the tile below the gap until the gap is on the bottom row; then nothing moves.
        for (; gap < 12; gap += 4) {
            // The cell below the gap is four indexes on, and after the move the gap sits there.
            int below = board.tiles[gap + 4];
            press(board, Canvas.UP);
            assertEquals(below, board.tiles[gap]);
            assertEquals(0, board.tiles[gap + 4]);
        }
        // From the bottom row UP has nothing below to take, so the board must be unchanged.
        int[] tiles = board.tiles.clone();
        press(board, Canvas.UP);
        assertArrayEquals(tiles, board.tiles);
        int seconds = board.seconds();
        Thread.sleep(1100);
        assertTrue(board.seconds() > seconds);
    }

    @Test
    public void backKeepsTheGameForContinue() throws Exception {
        BoardCanvas board = newGame();
        int[] tiles = board.tiles.clone();
        // This second on the board is the one second the clock must show after Continue.
        Thread.sleep(1100);
        Emulator.command("Back");
        MenuList menu = (MenuList) Emulator.awaitScreen(MenuList.class);
        assertEquals("Continue", menu.getString(0));
        // Continue is listed first and selected.
        assertEquals(0, menu.getSelectedIndex());
        // This second on the menu must not be counted.
        Thread.sleep(1100);
        for (String entry : new String[] {"High score", "Instructions", "About"}) {
            Emulator.choose(entry);
            Emulator.awaitScreen(entry.equals("High score") ? TimeScreen.class : MessageForm.class);
            Emulator.command("Back");
            Emulator.awaitScreen(MenuList.class);
            assertEquals("Continue", menu.getString(0));
            // Only the text screens are checked for keeping Continue selected on return.
            if (!entry.equals("High score"))
                assertEquals(0, menu.getSelectedIndex());
        }
        Emulator.choose("Continue");
        // Continue must bring back the same board instance, with its tiles as they were.
        assertSame(board, Emulator.awaitScreen(BoardCanvas.class));
        assertArrayEquals(tiles, board.tiles);
        // The clock stood still while the menu was shown.
        assertEquals(1, board.seconds());
        Emulator.command("Back");
        Emulator.awaitScreen(MenuList.class);
        Emulator.choose("New game");
        // New game must give a board not equal to the kept one.
        assertNotEquals(board, Emulator.awaitScreen(BoardCanvas.class));
    }

    @Test
    public void solvingShowsTheTimeAndDropsContinue() throws Exception {
        BoardCanvas board = newGame();
        Emulator.command("Back");
        Emulator.awaitScreen(MenuList.class);
        Emulator.choose("Continue");
        Emulator.awaitScreen(BoardCanvas.class);
        assertEquals("Time 00:01", Emulator.timeText(solve(board)));
        Emulator.command("Back");
        MenuList menu = (MenuList) Emulator.awaitScreen(MenuList.class);
        // New game is first again, so Continue is gone after the solve.
        assertEquals("New game", menu.getString(0));
    }

    @Test
    public void theBestTimeSurvivesARestart() throws Exception {
        // Empties the file-backed store under the user's home so that no earlier best time is
        // read.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        Emulator.startAtMenu("--rms", "file");
        Emulator.choose("New game");
        solve((BoardCanvas) Emulator.awaitScreen(BoardCanvas.class));
        // A second start with the same file store must read back the time solved above.
        Emulator.startAtMenu("--rms", "file");
        Emulator.choose("High score");
        assertEquals("Time 00:01", Emulator.timeText((TimeScreen) Emulator.awaitScreen(TimeScreen.class)));
    }

    @Test
    public void theBestTimeIsTheFirstOrALowerOne() throws Exception {
        Emulator.startAtMenu();
        // A best time of 0 means none has been kept yet.
        assertEquals(0, BoardCanvas.bestTime());
        // The first time is kept and later only strictly lower ones: 90 is kept, 95 and an equal
        // 90 are refused, and 80 replaces it.
        assertTrue(BoardCanvas.keepBestTime(90));
        assertFalse(BoardCanvas.keepBestTime(95));
        assertFalse(BoardCanvas.keepBestTime(90));
        assertTrue(BoardCanvas.keepBestTime(80));
        assertEquals(80, BoardCanvas.bestTime());
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first so that each directory is empty when it is deleted.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            deleteTree(children[i]);
        file.delete();
    }
}
