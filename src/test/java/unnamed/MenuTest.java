/*
 * Drives the MIDlet through Emulator, which each test starts afresh, then waits on screens by
 * their class, chooses menu entries and fires commands by label. The tests follow the splash into
 * the menu and check its entries, check that the text screens and the time screen go back to the
 * menu on Back, and check that Exit ends the MIDlet. The last test checks that on a small device,
 * dismissing the splash ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * The start, the splash, the main menu and its text and time screens.
 */
public class MenuTest {
    @Test
    public void splashGivesWayToTheMenuAfterFourSeconds() throws Exception {
        Emulator.start();
        // Waiting for the splash first shows that the menu is reached through it.
        Emulator.awaitScreen(SplashCanvas.class);
        MenuList menu = (MenuList) Emulator.awaitScreen(MenuList.class);
        assertEquals("Fifteen", menu.getTitle());
        String[] entries = new String[menu.size()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = menu.getString(i);
        // Arrays.toString joins the entries inside brackets, so this fixes their order and count;
        // on a fresh start no Continue entry is expected.
        assertEquals("[New game, High score, Instructions, About]", java.util.Arrays.toString(entries));
        Emulator.command("Exit");
        Emulator.awaitExit();
    }

    @Test
    public void instructionsAndAboutReturnToTheMenu() throws Exception {
        Emulator.startAtMenu();
        Emulator.choose("Instructions");
        assertEquals("Instructions", ((Form) Emulator.awaitScreen(MessageForm.class)).getTitle());
        Emulator.command("Back");
        Emulator.awaitScreen(MenuList.class);
        Emulator.choose("About");
        assertEquals("About", ((Form) Emulator.awaitScreen(MessageForm.class)).getTitle());
        Emulator.command("Back");
        Emulator.awaitScreen(MenuList.class);
    }

    @Test
    public void highScoreIsNotSetBeforeAGameIsSolved() throws Exception {
        Emulator.startAtMenu();
        Emulator.choose("High score");
        // With no game solved yet, the time screen must read "not set".
        assertEquals("not set", Emulator.timeText((TimeScreen) Emulator.awaitScreen(TimeScreen.class)));
        Emulator.command("Back");
        Emulator.awaitScreen(MenuList.class);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Emulator.startAtMenu();
        Emulator.command("Exit");
        Emulator.awaitExit();
    }

    @Test
    public void aScreenTooSmallForTheSplashExitsWhenItIsDismissed() throws Exception {
        Emulator.start("--device", "org/microemu/device/default/small.xml");
        Emulator.awaitScreen(SplashCanvas.class);
        // The splash finds the screen too small when it is first painted.
        Thread.sleep(500);
        // Dismissing the splash on this device must end the MIDlet instead of opening the menu.
        Emulator.display().keyPressed(35);
        Emulator.awaitExit();
        // scheduleCheck ran before the exit: the loader was started and has ended.
        Emulator.awaitLoader();
        assertTrue(Guard.state.done);
    }
}
