/*
 * Walks one game through the pause menu: pausing stops gameTicks, the sound page toggles and saves
 * the flag, help pages through, and Resume restarts play. The game's Players are swapped for
 * counting proxies, to check that shots play sound only when sound is on. The test also checks
 * that hideNotify pauses and that quitting from stage 3 frees a stage image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest {
    /**
     * Shared count of start calls across every proxy the test installs.
     */
    private static final int[] started = new int[1];

    /** A Player that only counts its starts; the machine has no audio line for the real ones. */
    private static Player countingPlayer() {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        started[0]++;
                    }
                    // Besides counting start, the handler only answers getState with PREFETCHED;
                    // every other call returns null.
                    return method.getName().equals("getState") ? Integer.valueOf(Player.PREFETCHED) : null;
                });
    }

    private static void fire(GameScreen screen) throws Exception {
        for (int i = 0; i < 10; i++) {
            Emulator.press(screen, 53);
        }
    }

    @Test
    public void leftSoftKeyPausesWithResumeSoundHelpAndQuit() throws Exception {
        final GameScreen screen = Emulator.continueAt(1);
        Player[] players = (Player[]) Emulator.get(screen, "soundPlayers");
        for (int i = 0; i < players.length; i++) {
            players[i] = countingPlayer();
        }
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "playerY") > 180));
        Emulator.press(screen, -6);
        assertTrue(Emulator.await(() -> Emulator.is(screen, "paused")));
        int ticks = Emulator.getInt(screen, "gameTicks");
        Thread.sleep(50);
        assertEquals("play stands still", ticks, Emulator.getInt(screen, "gameTicks"));

        // The pause menu opens on Resume, so 54 reaches Sound. continueAt saved sound on, so 5 on
        // that page turns it off.
        Emulator.press(screen, 54, 53);
        assertTrue("sound page", Emulator.is(screen, "pauseSoundShown"));
        Emulator.press(screen, 53);
        assertFalse(Emulator.is(screen, "soundOn"));
        assertEquals(0, Emulator.saved()[1]);
        // -7 returns to the pause menu with its cursor still on Sound, so one more 54 reaches
        // Help.
        Emulator.press(screen, -7, 54, 53);
        assertTrue("help page", Emulator.is(screen, "pauseHelpShown"));
        Emulator.press(screen, 56);
        assertEquals(1, Emulator.getInt(screen, "helpPage"));
        // Two presses of 52 go from Help back to Resume, and -5 chooses it.
        Emulator.press(screen, -7, 52, 52, -5);
        assertFalse("resumed", Emulator.is(screen, "paused"));
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "gameTicks") > ticks));

        fire(screen);
        assertEquals("sound off plays nothing", 0, started[0]);
        screen.hideNotify();
        assertTrue("hiding the canvas pauses", Emulator.await(() -> Emulator.is(screen, "paused")));
        // In the pause that hideNotify opened: 54 and 5 open Sound, 5 turns sound back on, and -7
        // returns. Then 52 goes back to Resume and 5 resumes.
        Emulator.press(screen, 54, 53, 53, -7, 52, 53);
        assertTrue(Emulator.is(screen, "soundOn"));
        fire(screen);
        assertTrue("sound on plays the shots", started[0] > 0);

        Emulator.press(screen, -6);
        assertTrue(Emulator.await(() -> Emulator.is(screen, "paused")));
        Emulator.press(screen, 52, 53);
        assertEquals("quit to the main menu", 1, Emulator.getInt(screen, "gameState"));
        assertFalse(Emulator.is(screen, "paused"));

        Emulator.continueAt(screen, 3);
        Emulator.playScene(screen);
        Emulator.quit(screen);
        assertEquals(1, Emulator.getInt(screen, "gameState"));
        assertNull("quitting from stage 3 frees its images", ((Image[]) Emulator.get(screen, "tileImages"))[13]);
    }
}
