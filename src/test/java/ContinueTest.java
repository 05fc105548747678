/*
 * Continues a save at stage 2 and checks the motorbike stage: its map, that 7 starts no special,
 * and that 3 spends 10 mp. It then quits through the pause menu and checks that a save with one
 * life left leads into a new game at stage 0 instead of the saved stage 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueLoadsTheSavedStageOrStartsAfreshWithoutLives() throws Exception {
        final GameScreen screen = Emulator.continueAt(2);
        assertEquals(2, Emulator.getInt(screen, "stage"));
        assertEquals("stage 2 is ridden on the motorbike", 1, Emulator.getInt(screen, "characterType"));
        assertEquals("the stage-2 map is loaded", 256, Emulator.getInt(screen, "mapWidth"));
        screen.keyPressed(55);
        assertFalse("7 starts no special on the motorbike", Emulator.is(screen, "specialHeld"));
        screen.keyReleased(55);
        // mp is reset to 100 so the cost can be measured. 3 is pressed again on each poll until mp
        // falls below 100, so exactly one special is paid for.
        Emulator.set(screen, "mp", 100);
        assertTrue(Emulator.await(() -> {
            Emulator.press(screen, 51);
            return Emulator.getInt(screen, "mp") < 100;
        }));
        assertEquals("3 does, for 10 mp", 90, Emulator.getInt(screen, "mp"));

        Emulator.press(screen, -6);
        assertTrue(Emulator.await(() -> Emulator.is(screen, "paused")));
        Emulator.press(screen, 52, 53);
        assertEquals("quit to the menu", 1, Emulator.getInt(screen, "gameState"));

        Emulator.save(0, 4, 1, true);
        Emulator.press(screen, 54, 53);
        assertTrue(Emulator.await(() -> Emulator.is(screen, "playing")));
        assertEquals("one life left starts a new game", 0, Emulator.getInt(screen, "stage"));
    }
}
