/*
 * Continues at stage 5, plays its scene, then forces the boss cleared and walks right to the exit.
 * After the key prompt, 5 must end the credits in the menu, with the stage reset to 0 both in the
 * game and in the save.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
    @Test
    public void leavingStageFiveRollsTheCreditsThenTheMenu() throws Exception {
        final GameScreen screen = Emulator.continueAt(5);
        int lines = Emulator.playScene(screen);
        assertTrue("the stage-5 scene's six lines", lines >= 6);
        Emulator.set(screen, "invulnerableUntil", Integer.MAX_VALUE);
        Emulator.set(screen, "bossCleared", true);
        screen.keyPressed(54);
        assertTrue(Emulator.await(() -> Emulator.is(screen, "awaitingKey")));
        screen.keyReleased(54);
        Thread.sleep(1100);
        Emulator.press(screen, 53);
        assertTrue("the credits end in the menu, the game reset and saved", Emulator.await(() ->
                !Emulator.is(screen, "showCredits") && Emulator.getInt(screen, "gameState") == 1
                && Emulator.getInt(screen, "stage") == 0 && Emulator.saved()[0] == 0));
    }
}
