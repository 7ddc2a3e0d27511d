package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FifteenMIDlet in MicroEmulator without a window and works it as a user does.
 */
final class Emulator {
    static FifteenMIDlet midlet;

    /**
     * Starts the MIDlet with the project's .jad, after any earlier loader has ended.
     */
    static FifteenMIDlet start(String... options) throws Exception {
        awaitLoader();
        // A new start has no lists parsed yet; the JVM keeps the loader's statics.
        ScoreLoader.clearCache();
        // The emulator keeps the last device given, so each start names its own.
        java.util.List<String> args = new java.util.ArrayList<>(Arrays.asList("--usesystemclassloader", "--device", "org/microemu/device/default/device.xml"));
        args.addAll(Arrays.asList(options));
        args.addAll(Arrays.asList("--propertiesjad", "fifteen.jad", "unnamed.FifteenMIDlet"));
        Headless.main(args.toArray(new String[0]));
        midlet = (FifteenMIDlet) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /**
     * Starts the MIDlet and dismisses the splash with a key, which shows the menu.
     */
    static MenuList startAtMenu(String... options) throws Exception {
        start(options);
        awaitScreen(SplashCanvas.class);
        display().keyPressed(35);
        return (MenuList) awaitScreen(MenuList.class);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static Displayable awaitScreen(Class type) throws InterruptedException {
        for (int i = 0; i < 120 && !type.isInstance(current()); i++)
            Thread.sleep(50);
        assertTrue("showing " + current(), type.isInstance(current()));
        return current();
    }

    /**
     * Waits until the MIDlet has ended, which drops its context.
     */
    static void awaitExit() throws InterruptedException {
        for (int i = 0; i < 120 && MIDletBridge.getMIDletContext(midlet) != null; i++)
            Thread.sleep(50);
        assertTrue("the MIDlet runs on", MIDletBridge.getMIDletContext(midlet) == null);
    }

    /**
     * Selects the menu entry with this label, as the select key does.
     */
    static void choose(String label) {
        List menu = (List) current();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getString(i).equals(label))
                menu.setSelectedIndex(i, true);
        assertTrue(menu.getString(menu.getSelectedIndex()).equals(label));
        display().commandAction(List.SELECT_COMMAND, menu);
    }

    /**
     * Fires the current screen's command with this label, as its soft key does.
     */
    static void command(String label) throws Exception {
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector vector = (Vector) commands.invoke(current());
        for (int i = 0; i < vector.size(); i++)
            if (((Command) vector.elementAt(i)).getLabel().equals(label)) {
                display().commandAction((Command) vector.elementAt(i), current());
                return;
            }
        throw new AssertionError("no command " + label + " on " + current());
    }

    static String timeText(TimeScreen screen) throws Exception {
        java.lang.reflect.Field field = TimeScreen.class.getDeclaredField("timeText");
        field.setAccessible(true);
        return (String) field.get(screen);
    }

    /**
     * Waits until no thread runs a ScoreLoader; each round starts the next before it ends.
     */
    static void awaitLoader() throws InterruptedException {
        for (int i = 0; i < 200 && loaderRunning(); i++)
            Thread.sleep(50);
    }

    private static boolean loaderRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement element : stack)
                if (element.getClassName().equals(ScoreLoader.class.getName()))
                    return true;
        return false;
    }

    /**
     * The records of a record store as UTF-8 text, in the order they were added.
     */
    static java.util.List<String> records(String name) throws Exception {
        java.util.List<String> records = new java.util.ArrayList<>();
        RecordStore store = RecordStore.openRecordStore(name, false);
        for (int id = 1; id < store.getNextRecordID(); id++) {
            byte[] data = store.getRecord(id);
            records.add(data == null ? "" : new String(data, "UTF-8"));
        }
        store.closeRecordStore();
        return records;
    }
}
