/*
 * Plays to stage exits. On stage 1 the boss is found, weakened and shot, and the exit leads to
 * stage 2. On stage 3 the player is placed on the top ledge, and the exit leads to the stage's
 * second part and then to stage 4, whose post-boss scene leads to stage 5. Each exit is also
 * checked against the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageClearTest {
    /**
     * Scans the 8 enemy slots for an occupied one holding type 13, the stage-1 boss type in
     * LevelDataTest's table, and returns -1 if there is none.
     */
    private static int bossSlot(GameScreen screen) throws Exception {
        int[] slots = (int[]) Emulator.get(screen, "enemyActive");
        byte[] types = (byte[]) Emulator.get(screen, "enemyType");
        for (int i = 0; i < 8; i++) {
            if (slots[i] != -1 && types[i] == 13) {
                return i;
            }
        }
        return -1;
    }

    private static void pressAnyKeyAfterExit(final GameScreen screen, int nextStage) throws Exception {
        // The key is pressed only 1.1 s after the prompt appears, with 8 serving as the key.
        assertTrue("the exit waits for a key", Emulator.await(() -> Emulator.is(screen, "awaitingKey")));
        Thread.sleep(1100);
        Emulator.press(screen, 56);
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "stage") == nextStage && Emulator.is(screen, "playing")));
    }

    @Test
    public void beatingTheBossOpensTheExitToTheNextStage() throws Exception {
        final GameScreen screen = Emulator.continueAt(1);
        Emulator.set(screen, "invulnerableUntil", Integer.MAX_VALUE);
        screen.keyPressed(54);
        assertTrue("the boss is met", Emulator.await(() -> bossSlot(screen) >= 0));
        screen.keyReleased(54);
        int boss = bossSlot(screen);
        ((int[]) Emulator.get(screen, "enemyHp"))[boss] = 1;
        assertTrue("the boss is beaten", Emulator.await(() -> {
            // boss is read once before the loop, so the same slot is aimed at in every round.
            screen.keyPressed(((int[]) Emulator.get(screen, "enemyX"))[boss] < Emulator.getInt(screen, "playerX") ? 52 : 54);
            Thread.sleep(10);
            screen.keyReleased(52);
            screen.keyReleased(54);
            Emulator.press(screen, 53);
            return Emulator.is(screen, "bossCleared");
        }));
        screen.keyPressed(54);
        pressAnyKeyAfterExit(screen, 2);
        screen.keyReleased(54);
        assertEquals(2, Emulator.saved()[0]);
    }

    @Test
    public void stageThreeIsPlayedInTwoPartsAndTheStageFourSceneLeadsOn() throws Exception {
        final GameScreen screen = Emulator.continueAt(3);
        Emulator.playScene(screen);
        Emulator.set(screen, "invulnerableUntil", Integer.MAX_VALUE);
        Emulator.set(screen, "bossCleared", true);
        // cameraY and playerScreenY are set again every 20 ms until playerY falls below 176, which
        // the test takes as standing on the top ledge.
        assertTrue("put on the top ledge", Emulator.await(() -> {
            Emulator.set(screen, "cameraY", 20);
            Emulator.set(screen, "playerScreenY", 120);
            Thread.sleep(20);
            return Emulator.getInt(screen, "playerY") < 176;
        }));
        screen.keyPressed(54);
        pressAnyKeyAfterExit(screen, 3);
        assertEquals("the second part", 1, Emulator.getInt(screen, "stagePart"));
        screen.keyPressed(54);
        pressAnyKeyAfterExit(screen, 4);
        screen.keyReleased(54);
        Emulator.playScene(screen);
        Emulator.set(screen, "bossCleared", true);
        final boolean[] bossLineShown = new boolean[1];
        assertTrue("after the boss, the stage-4 scene leads to stage 5", Emulator.await(() -> {
            if (Emulator.is(screen, "textShown")) {
                // At sceneStep 8 the text band from y 280 is painted and checked. The result goes
                // into a one-element array because a lambda cannot assign a local.
                if (Emulator.getInt(screen, "sceneStep") == 8) {
                    bossLineShown[0] = Emulator.textIn(screen, 280);
                }
                Emulator.press(screen, 53);
            }
            return Emulator.getInt(screen, "stage") == 5 && Emulator.is(screen, "playing");
        }));
        assertTrue("the boss's first line is in the text band", bossLineShown[0]);
        assertEquals(5, Emulator.saved()[0]);
    }
}
