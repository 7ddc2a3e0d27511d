/*
 * Shows a titled text message with one Back command; any command on it returns to the main screen
 * through the midlet.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class MessageForm extends Form implements CommandListener {
    private final FifteenMIDlet midlet;

    MessageForm(FifteenMIDlet midlet, String title, String text, String commandText) {
        super(title);
        this.midlet = midlet;
        this.append(text);
        this.addCommand(new Command(commandText, Command.BACK, 1));
        this.setCommandListener(this);
    }

    /**
     * The command that fired is not checked, since Back is the only one the constructor adds.
     */
    public final void commandAction(Command command, Displayable display) {
        midlet.showMainScreen();
    }
}
