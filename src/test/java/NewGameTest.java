/*
 * Starts a new game from menu entry 0 with no save and steps through the opening scene at stage 0.
 * It then checks that stage 1 loads and is written to the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void openingScenePlaysThenStageOneLoadsAndIsSaved() throws Exception {
        Emulator.clearRecordStores();
        final GameScreen screen = Emulator.start();
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "gameState") == 1));
        Emulator.press(screen, 53);
        assertEquals(0, Emulator.getInt(screen, "stage"));
        assertTrue("the opening waits on its first line",
                Emulator.await(() -> Emulator.is(screen, "textShown")));
        int lines = 0;
        // The 100-line cap ends the loop if stage 1 never comes.
        while (Emulator.getInt(screen, "stage") == 0 && lines < 100) {
            assertTrue(Emulator.await(() -> Emulator.is(screen, "textShown") || Emulator.getInt(screen, "stage") == 1));
            if (Emulator.is(screen, "textShown")) {
                int step = Emulator.getInt(screen, "sceneStep");
                // A shown line must keep sceneStep unchanged for 50 ms, so the scene waits on the
                // key instead of moving on.
                Thread.sleep(50);
                assertEquals("a line holds the script", step, Emulator.getInt(screen, "sceneStep"));
                Emulator.press(screen, 53);
                lines++;
            }
        }
        assertTrue("the five lines of the opening", lines >= 5);
        assertTrue(Emulator.await(() -> Emulator.is(screen, "playing")));
        assertEquals(1, Emulator.getInt(screen, "stage"));
        assertFalse(Emulator.is(screen, "levelLoadPending"));
        assertEquals(1, Emulator.saved()[0]);
    }
}
