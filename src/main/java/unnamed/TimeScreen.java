/*
 * Shows a title and a formatted time, or a not-set text for zero seconds, on a white canvas, and
 * returns to a given screen on its Back command. The text is built once in the constructor and
 * paint only draws it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TimeScreen extends Canvas implements CommandListener {
    private final FifteenMIDlet midlet;
    private final Displayable returnScreen;
    private String timeText;
    private String title;

    TimeScreen(FifteenMIDlet midlet, String title, int totalSeconds, String commandText, Strings strings, Displayable returnScreen) {
        this.midlet = midlet;
        this.returnScreen = returnScreen;
        this.title = title;

        if (totalSeconds == 0) {
            timeText = strings.getString(Strings.notSetId);
        }
        else {
            timeText = strings.getString(Strings.timeId);
            // For example, 3725 s gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 120 =
            // 3605, shown as 1:02:05.
            int hours = totalSeconds / 3600;
            int minutes = totalSeconds / 60 - hours * 60;
            // still contains the hours, but only the last two digits are shown
            int seconds = totalSeconds - minutes * 60;
            // With hours present, the time label is replaced by the hour count; without hours it
            // stays, so 125 s yields the label followed by 02:05.
            if (hours != 0)
                timeText = "" + hours + ":";
            // Each part is prefixed with one zero and cut to its last two characters, so 5 becomes
            // 05 and 12 becomes 12 by way of 012.
            timeText = timeText + ("0" + minutes).substring(("0" + minutes).length() - 2, ("0" + minutes).length()) + ":" + ("0" + seconds).substring(("0" + seconds).length() - 2, ("0" + seconds).length());
        }

        addCommand(new Command(commandText, Command.BACK, 1));
        setCommandListener(this);
    }

    public final void paint(Graphics graphics) {
        Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        int width = getWidth();
        int height = getHeight();
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0);
        graphics.setFont(largeFont);
        // The title starts at 3/8 of the height and the time at 2/3; with a height of 200 they
        // start at 75 and 132.
        graphics.drawString(title, width / 2, height / 8 * 3, Graphics.TOP | Graphics.HCENTER);
        graphics.setFont(boldFont);
        graphics.drawString(timeText, width / 2, (height / 3) << 1, Graphics.TOP | Graphics.HCENTER);
    }

    public final void commandAction(Command command, Displayable display) {
        midlet.showDisplayable(returnScreen);
    }
}
