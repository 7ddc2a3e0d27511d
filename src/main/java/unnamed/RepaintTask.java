/*
 * Timer task that repaints the current screen when it is a Canvas; a failed cast or any other
 * exception is swallowed.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {
    public final void run() {
        try {
            ((Canvas)Guard.state.getCurrentScreen()).repaint();
        }
        catch (Exception ignored) {
        }
    }
}
