package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The score loader, started as the splash's dismissal starts it, against the server's stand-in.
 */
public class LoaderTest {
    private static final String FOOT = "|176|176|";
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port of the loader's URLs in fifteen.jad.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "8765")
            .inheritIO().start();
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8765)) {
                return;
            }
            catch (java.io.IOException ex) {
                if (i == 300)
                    throw ex;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Starts the MIDlet, lets the test change the loader's settings, then dismisses the splash.
     */
    private static void load(Runnable settings) throws Exception {
        Emulator.start();
        Emulator.awaitScreen(SplashCanvas.class);
        settings.run();
        Emulator.display().keyPressed(35);
        Emulator.awaitScreen(MenuList.class);
        // The first round sets done; each round starts the next before its thread ends.
        for (int i = 0; i < 100 && !Guard.state.done; i++)
            Thread.sleep(50);
        Emulator.awaitLoader();
        assertTrue(Guard.state.done);
        assertFalse(Api.ready);
        assertEquals(1, Guard.state.status);
    }

    private static List<String> times(int n, String... records) {
        List<String> list = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++)
            list.addAll(Arrays.asList(records));
        return list;
    }

    private static String part(String kind, String id, String category) {
        return kind + " " + id + " of category " + category + " for 176x176";
    }

    @Test
    public void firstRoundThenCacheRoundsWithExtraItems() throws Exception {
        load(() -> { });
        assertEquals(2, Guard.state.loadCount);
        assertEquals(Collections.singletonList("2|0|1|en-US" + FOOT + "5|189722\n1|Ann|11|-1|95\n2|Bob|12|21|120\n"
            + "1|Cy|-1|-1|88\n2|Dee|13|-1|70\n1|Eve|14|22|64\n1|2|3\n"), Emulator.records("result6"));
        assertEquals(Arrays.asList("Week of speed for 176x176", "Classic cup for 176x176", ""), Emulator.records("items"));
        // The later lists are of the recent list's category, 2.
        assertEquals(Collections.singletonList("2|-1|1|en-US" + FOOT + "2|189722\n1|Eve|14|22|64\n2|Dee|13|-1|70\n"),
            Emulator.records("result8"));
        assertEquals(Collections.singletonList("2|0|1|en-US" + FOOT + "2|189722\n2|Dee|13|-1|70\n1|Eve|14|22|64\n"),
            Emulator.records("result7"));
        // Dee's record has no attachment, so none follows its item.
        assertEquals(Arrays.asList(part("item", "14", "2"), part("attachment", "22", "2"), part("item", "13", "2")),
            Emulator.records("parts2"));
    }

    @Test
    public void firstRoundThenPlainCacheRoundsAppend() throws Exception {
        load(() -> Guard.state.hasExtraItems = false);
        String top = "1|-1|1|en-US" + FOOT + "3|189722\n1|Cy|-1|-1|88\n1|Ann|11|-1|95\n2|Bob|12|21|120\n";
        String rank = "1|0|1|en-US" + FOOT + "3|189722\n1|Ann|11|-1|95\n2|Bob|12|21|120\n1|Cy|-1|-1|88\n";
        assertEquals(times(3, top), Emulator.records("result8"));
        assertEquals(times(3, rank), Emulator.records("result7"));
        // Cy's kind-1 record has no item and is skipped.
        assertEquals(times(3, part("item", "11", "1"), part("item", "12", "1"), part("attachment", "21", "1")),
            Emulator.records("parts2"));
    }

    @Test
    public void statsListOverTheOtherTransport() throws Exception {
        load(() -> {
            Guard.state.mode = 3;
            Guard.state.transportMode = 2;
        });
        assertEquals(0, Guard.state.loadCount);
        assertEquals(Collections.singletonList("1|2|1|en-US" + FOOT + "2|189722\n1|Ann|11|-1|95\n2|Bob|12|21|120\n"),
            Emulator.records("result9"));
        assertEquals(Arrays.asList(part("item", "11", "1"), part("item", "12", "1"), part("attachment", "21", "1")),
            Emulator.records("parts3"));
    }

    @Test
    public void unansweredRequestsStoreEmptyResultsAndTheGameGoesOn() throws Exception {
        load(() -> Api.scoreUrlPrefix = Api.scoreUrlPrefix.replace("/score/", "/none/"));
        assertEquals(Collections.singletonList(""), Emulator.records("result8"));
        assertEquals(Collections.singletonList(""), Emulator.records("result7"));
        assertEquals(Collections.singletonList(""), Emulator.records("result6"));
        Emulator.choose("New game");
        Emulator.awaitScreen(BoardCanvas.class);
    }

    @Test
    public void parseRules() throws Exception {
        Emulator.start();
        Api api = Guard.state.api;
        assertTrue(api.parseResult("2|0|1|en|1|1|2|9\n1|A|11|-1|5\n2|B|12|21|6\n7|8\n", true, true));
        assertEquals("2", ScoreLoader.categoryIds[0]);
        assertEquals("21", ((Vector) ScoreLoader.itemRecords[1].elementAt(0)).elementAt(3));
        assertEquals(Arrays.asList("7", "8"), Arrays.asList(ScoreLoader.itemIds));
        assertTrue(api.parseResult("3|0|1|en|1|1|0|9\n", false, true));
        assertEquals("3", ScoreLoader.categoryIds[0]);
        String[] malformed = {"", "3|0|1|en|1|1|0\n", "3|0|1|en|1|1|x|9\n", "4|0|1|en|1|1|2|9\n1|A|11|-1|5\n",
            "4|0|1|en|1|1|1|9\n1|A|11\n", "4|0|1|en|1|1|1|9\nx|A|11|-1|5\n"};
        for (String text : malformed)
            assertFalse(text, api.parseResult(text, false, true));
        // A list that must carry item ids and has none.
        assertFalse(api.parseResult("4|0|1|en|1|1|0|9", true, true));
        assertEquals("3", ScoreLoader.categoryIds[0]);
    }
}
