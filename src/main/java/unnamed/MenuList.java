/*
 * Builds the main menu as an implicit list whose entries are matched by their displayed text and
 * routed to the midlet's screen methods. A Continue entry can be inserted at the top and removed
 * again. The resumeAdded flag makes insertion and deletion at index 0 happen at most once each, so
 * the fixed entries are never deleted. Any command other than list selection, such as the Exit
 * command, closes the application.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class MenuList extends List implements CommandListener {
    private final FifteenMIDlet midlet;
    private final Strings strings;
    /**
     * True while the Continue entry occupies index 0, so index 0 can be trusted to refer to it
     * when deleting or selecting.
     */
    private boolean resumeAdded = false;

    MenuList(FifteenMIDlet midlet, Strings strings) {
        super(midlet.getAppProperty("MIDlet-Name"), List.IMPLICIT);
        this.midlet = midlet;
        this.strings = strings;
        append(strings.getString(Strings.newGameId), null);
        append(strings.getString(Strings.highScoreId), null);
        append(strings.getString(Strings.instructionsId), null);
        append(strings.getString(Strings.aboutId), null);
        addCommand(new Command(strings.getString(Strings.exitId), Command.EXIT, 1));
        setCommandListener(this);
    }

    final void addResumeItem() {
        if(!resumeAdded) {
            insert(0, strings.getString(Strings.continueId), null);
            resumeAdded = true;
        }
    }

    final void removeResumeItem() {
        if(resumeAdded) {
            delete(0);
            resumeAdded = false;
        }
    }

    final void selectResumeItem() {
        if(resumeAdded)
            setSelectedIndex(0, true);
    }

    public final void commandAction(Command command, Displayable display) {
        String selected;
        // Entries are matched by label, so if two entries had identical translated text, the first
        // matching branch would win. A label that matches nothing does nothing.
        if(command == SELECT_COMMAND)
            if ((selected = getString(getSelectedIndex())).equals(strings.getString(Strings.continueId)))
                midlet.showGameCanvas();
            else if (selected.equals(strings.getString(Strings.newGameId)))
                midlet.startGameDelayed();
            else if (selected.equals(strings.getString(Strings.highScoreId)))
                midlet.showResultScreen();
            else if (selected.equals(strings.getString(Strings.aboutId)))
                midlet.showAboutScreen();
            else if (selected.equals(strings.getString(Strings.instructionsId)))
                midlet.showInstructions();
            else
                return;
        else
            midlet.exitApp();
    }
}
