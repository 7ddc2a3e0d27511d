/*
 * Shows a splash image and hands control back to the midlet after a key press or a 4-second timer,
 * whichever comes first, since a dismissal cancels the timer. Painting picks the larger image once
 * if it fits. It flags the screen as too small when the image is wider than the screen or the
 * screen is under 45 pixels tall, and dismissal then also exits the application. SplashTask
 * reaches the private timer and dismiss through the two static accessors.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas {
    private final FifteenMIDlet midlet;
    private final Displayable nextScreen;
    private Image splashImage;
    private Image splashImageLarge;
    private Timer timer = new Timer();
    private boolean screenTooSmall = false;

    SplashCanvas(FifteenMIDlet midlet, Displayable nextScreen) {
        this.midlet = midlet;
        this.nextScreen = nextScreen;
        try {
            splashImage = Image.createImage("/splash.png");
            splashImageLarge = Image.createImage("/splash_l.png");
        }
        catch (IOException ex) {
            splashImage = null;
            splashImageLarge = null;
        }
    }

    /**
     * Cancels any earlier timer so only one dismissal is pending, then schedules a SplashTask
     * after 4000 ms.
     */
    final void scheduleDismiss() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        SplashTask task = new SplashTask(this);
        timer.schedule(task, 4000L);
    }

    private void dismiss() {
        timer.cancel();
        midlet.scheduleCheck();
        if (screenTooSmall)
            midlet.exitApp();
    }

    public final void paint(Graphics graphics) {
        int imgWidth = splashImage.getWidth();
        int imgHeight = splashImage.getHeight();
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        // The large image replaces the small one at most once: its reference is cleared after the
        // swap, so later repaints keep using it.
        if (splashImageLarge != null && screenWidth >= splashImageLarge.getWidth() && screenHeight >= splashImageLarge.getHeight()) {
            splashImage = splashImageLarge;
            splashImageLarge = null;
            imgWidth = splashImage.getWidth();
            imgHeight = splashImage.getHeight();
        }

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // For example, a 200-pixel-wide image on a 176-pixel-wide screen shows the message, as
        // does any screen under 45 pixels tall. The flag makes the next dismissal exit.
        if (imgWidth > screenWidth || 45 > screenHeight) {
            screenTooSmall = true;
            graphics.setColor(0);
            graphics.setFont(font);
            graphics.drawString("screen too small", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
        else {
            int y = (screenHeight - imgHeight) / 2;
            // An image taller than the screen is drawn with its top at (h - 45) / 2, and
            // everything below its first 45 pixels is painted white. With h = 208 the image starts
            // at 81 and the white fill begins at 126.
            if (imgHeight > screenHeight) {
                graphics.drawImage(splashImage, screenWidth / 2, (screenHeight - 45) / 2, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(16777215);
                graphics.fillRect(0, (screenHeight - 45) / 2 + 45, screenWidth, imgHeight - 45);
            }
            else {
                graphics.drawImage(splashImage, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Any key dismisses the splash and cancels the pending timer.
     */
    public final void keyPressed(int keyCode) {
        dismiss();
    }

    static Timer getTimer(SplashCanvas canvas) {
        return canvas.timer;
    }

    static void dismissSplash(SplashCanvas canvas) {
        canvas.dismiss();
    }
}
