/*
 * Exercises the main menu on one game started for the whole class: cycling its six entries and
 * opening the sound, help and about screens, each left again with -7. Every test starts with the
 * cursor on entry 0, so choose can count steps from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and its sub-screens, on one running game. */
public class MenuTest {
    private static GameScreen screen;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.clearRecordStores();
        screen = Emulator.start();
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "gameState") == 1));
    }

    @Before
    public void backToFirstEntry() throws Exception {
        // The tests share one screen, so the cursor position left by one test is reset here
        // instead of relied on.
        Emulator.set(screen, "menuIndex", 0);
    }

    /**
     * Counts steps from entry 0, which backToFirstEntry ensures. For example, choose(3) lands on
     * Help, gameState 4.
     */
    private void choose(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            Emulator.press(screen, 54);
        }
        Emulator.press(screen, -5);
    }

    @Test
    public void leftAndRightCycleTheSixEntriesWithWrapAround() throws Exception {
        // From 0, 52 wraps to 5, and 54 goes from 5 back to 0. -4 also steps forward and -3 steps
        // back, so pressing -3 twice from 1 wraps to 5.
        Emulator.press(screen, 52);
        assertEquals(5, Emulator.getInt(screen, "menuIndex"));
        Emulator.press(screen, 54, -4);
        assertEquals(1, Emulator.getInt(screen, "menuIndex"));
        Emulator.press(screen, -3, -3);
        assertEquals(5, Emulator.getInt(screen, "menuIndex"));
        Emulator.press(screen, 52, -6);
        assertEquals("left soft key chose About", 2, Emulator.getInt(screen, "gameState"));
        Emulator.press(screen, -7);
        assertEquals(1, Emulator.getInt(screen, "gameState"));
    }

    @Test
    public void soundEntryTogglesAndSavesAtOnce() throws Exception {
        choose(2);
        assertEquals(3, Emulator.getInt(screen, "gameState"));
        boolean before = Emulator.is(screen, "soundOn");
        // 5 toggles the flag and writes the save at once. -5 toggles it back, so the saved flag
        // returns to its first value.
        Emulator.press(screen, 53);
        assertEquals(!before, Emulator.is(screen, "soundOn"));
        assertEquals(before ? 0 : 1, Emulator.saved()[1]);
        Emulator.press(screen, -5);
        assertEquals(before ? 1 : 0, Emulator.saved()[1]);
        Emulator.press(screen, -7);
        assertEquals(1, Emulator.getInt(screen, "gameState"));
    }

    @Test
    public void helpPagesDownAndUpWhileMorePagesExist() throws Exception {
        choose(3);
        assertEquals(4, Emulator.getInt(screen, "gameState"));
        Image image = Image.createImage(240, 320);
        int pages = 1;
        // helpHasMore is read only after a paint, so each page is painted before it is checked.
        // The cap of 10 ends the loop if the flag never clears.
        screen.paint(image.getGraphics());
        while (Emulator.is(screen, "helpHasMore") && pages < 10) {
            Emulator.press(screen, 56);
            screen.paint(image.getGraphics());
            pages++;
        }
        assertTrue("the story and controls fill more than one page", pages > 1 && pages < 10);
        // helpPage counts from 0, so after pages pages it is pages - 1, and 50 steps one page
        // back.
        assertEquals(pages - 1, Emulator.getInt(screen, "helpPage"));
        Emulator.press(screen, 50);
        assertEquals(pages - 2, Emulator.getInt(screen, "helpPage"));
        Emulator.press(screen, -7);
        assertEquals(1, Emulator.getInt(screen, "gameState"));
    }

    @Test
    public void aboutShowsTheInfoTexts() throws Exception {
        choose(4);
        assertEquals(2, Emulator.getInt(screen, "gameState"));
        assertTrue("a line of text is drawn", Emulator.textIn(screen, 60));
        Emulator.press(screen, -7);
        assertEquals(1, Emulator.getInt(screen, "gameState"));
        assertFalse(Emulator.is(screen, "playing"));
    }
}
