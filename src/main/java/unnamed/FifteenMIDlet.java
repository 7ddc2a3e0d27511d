package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The start. Shows the splash, then the main menu, and switches between the app's screens.
 */
public final class FifteenMIDlet extends MIDlet {
    private Strings strings;
    private MenuList menu;
    private BoardCanvas board;
    private final Timer timer = new Timer();

    protected void startApp() {
        // Only the first call builds the app; a resume after pauseApp keeps it as it was.
        if (menu != null)
            return;
        strings = new Strings();
        menu = new MenuList(this, strings);
        SplashCanvas splash = new SplashCanvas(this, menu);
        Guard.state = new Guard(this, splash);
        // Repaints the current screen every second, which makes the board's clock tick.
        timer.schedule(new RepaintTask(), 1000L, 1000L);
        showDisplayable(splash);
        splash.scheduleDismiss();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        timer.cancel();
    }

    final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    final void showDisplayable(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }

    final void showMainScreen() {
        menu.selectResumeItem();
        showDisplayable(menu);
    }

    /**
     * Called when the splash is dismissed: shows the menu and starts the score loader.
     */
    final void scheduleCheck() {
        showMainScreen();
        Api.startRequests();
    }

    final void showGameCanvas() {
        board.resume();
        showDisplayable(board);
    }

    /**
     * Starts a new game a moment later, from the timer's thread.
     */
    final void startGameDelayed() {
        timer.schedule(new TimerTask() {
            public void run() {
                board = new BoardCanvas(FifteenMIDlet.this, strings, menu);
                showGameCanvas();
            }
        }, 100L);
    }

    final void showResultScreen() {
        showDisplayable(new TimeScreen(this, strings.getString(Strings.highScoreId), BoardCanvas.bestTime(), strings.getString(Strings.backId), strings, menu));
    }

    final void showInstructions() {
        showDisplayable(new MessageForm(this, strings.getString(Strings.instructionsId), strings.getString(Strings.instructionsTextId), strings.getString(Strings.backId)));
    }

    final void showAboutScreen() {
        showDisplayable(new MessageForm(this, strings.getString(Strings.aboutId), strings.getString(Strings.aboutTextId), strings.getString(Strings.backId)));
    }
}
