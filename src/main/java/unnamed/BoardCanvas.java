package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The puzzle: 15 numbered tiles and a gap on a 4x4 board, shuffled by legal moves. Each arrow key
 * slides the tile beside the gap into it. The play time runs while the board is shown; Back keeps
 * the game for the menu's resume entry.
 */
final class BoardCanvas extends Canvas implements CommandListener {
    private final FifteenMIDlet midlet;
    private final Strings strings;
    private final MenuList menu;
    /**
     * Tile numbers row by row; 0 is the gap.
     */
    final int[] tiles = new int[16];
    private long playedMillis = 0;
    /**
     * When the clock was last started, or -1 while it is stopped.
     */
    private long startMillis = -1;

    BoardCanvas(FifteenMIDlet midlet, Strings strings, MenuList menu) {
        this.midlet = midlet;
        this.strings = strings;
        this.menu = menu;
        for (int i = 0; i < 15; i++)
            tiles[i] = i + 1;
        Random random = new Random();
        while (isSolved()) {
            for (int i = 0; i < 200; i++) {
                int step = random.nextInt(2) * 2 - 1;
                if (random.nextInt(2) == 0)
                    move(step, 0);
                else
                    move(0, step);
            }
        }
        addCommand(new Command(strings.getString(Strings.backId), Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * Slides the tile dRow rows and dColumn columns away from the gap into it. False when that
     * place is off the board.
     */
    final boolean move(int dRow, int dColumn) {
        int gap = 0;
        while (tiles[gap] != 0)
            gap++;
        int row = gap / 4 + dRow;
        int column = gap % 4 + dColumn;
        if (row < 0 || row > 3 || column < 0 || column > 3)
            return false;
        tiles[gap] = tiles[row * 4 + column];
        tiles[row * 4 + column] = 0;
        return true;
    }

    final boolean isSolved() {
        for (int i = 0; i < 15; i++)
            if (tiles[i] != i + 1)
                return false;
        return true;
    }

    final int seconds() {
        long millis = playedMillis;
        if (startMillis >= 0)
            millis += System.currentTimeMillis() - startMillis;
        return (int) (millis / 1000);
    }

    final void resume() {
        if (startMillis < 0)
            startMillis = System.currentTimeMillis();
    }

    private void stopClock() {
        playedMillis += System.currentTimeMillis() - startMillis;
        startMillis = -1;
    }

    public final void keyPressed(int keyCode) {
        boolean moved;
        // The arrow names the direction the tile moves in, so UP takes the tile below the gap.
        switch (getGameAction(keyCode)) {
            case UP: moved = move(1, 0); break;
            case DOWN: moved = move(-1, 0); break;
            case LEFT: moved = move(0, 1); break;
            case RIGHT: moved = move(0, -1); break;
            default: return;
        }
        if (!moved)
            return;
        repaint();
        if (isSolved()) {
            stopClock();
            int seconds = seconds();
            menu.removeResumeItem();
            keepBestTime(seconds);
            midlet.showDisplayable(new TimeScreen(midlet, strings.getString(Strings.yourTimeId), seconds, strings.getString(Strings.backId), strings, menu));
        }
    }

    public final void commandAction(Command command, Displayable display) {
        stopClock();
        menu.addResumeItem();
        midlet.showMainScreen();
    }

    public final void paint(Graphics graphics) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int width = getWidth();
        int height = getHeight();
        int top = font.getHeight() + 2;
        int size = Math.min(width, height - top) / 4;
        int left = (width - size * 4) / 2;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0);
        graphics.setFont(font);
        graphics.drawString(strings.getString(Strings.timeId) + seconds(), width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < 16; i++) {
            if (tiles[i] == 0)
                continue;
            int x = left + i % 4 * size;
            int y = top + i / 4 * size;
            graphics.setColor(14737632);
            graphics.fillRect(x + 1, y + 1, size - 2, size - 2);
            graphics.setColor(0);
            graphics.drawRect(x + 1, y + 1, size - 3, size - 3);
            graphics.drawString("" + tiles[i], x + size / 2, y + (size - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The best time in seconds from the "best" record store, or 0 when none is kept.
     */
    static int bestTime() {
        try {
            RecordStore store = RecordStore.openRecordStore("best", true);
            try {
                return store.getNumRecords() == 0 ? 0 : Integer.parseInt(new String(store.getRecord(1)));
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException ex) {
            return 0;
        }
    }

    /**
     * Keeps seconds as the best time when it is the first or lower than the kept one.
     */
    static boolean keepBestTime(int seconds) {
        int best = bestTime();
        if (best != 0 && best <= seconds)
            return false;
        try {
            RecordStore store = RecordStore.openRecordStore("best", true);
            byte[] data = Integer.toString(seconds).getBytes();
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            return true;
        }
        catch (RecordStoreException ex) {
            return false;
        }
    }
}
