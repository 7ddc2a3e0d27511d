/*
 * Timer task that dismisses its splash canvas through the canvas's static accessors, provided the
 * canvas still has a timer.
 */
package unnamed;

import java.util.TimerTask;

final class SplashTask extends TimerTask {
    private final SplashCanvas owner;

    SplashTask(SplashCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        if(SplashCanvas.getTimer(owner) != null)
            SplashCanvas.dismissSplash(owner);
    }
}
