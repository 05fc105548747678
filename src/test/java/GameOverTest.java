/*
 * With hp set to 1 and invulnerability left off, walking right on stage 1 must let a hit end the
 * game. The game then has to return to the menu by itself.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void noHpShowsGameOverThenTheMenu() throws Exception {
        final GameScreen screen = Emulator.continueAt(1);
        Emulator.set(screen, "hp", 1);
        screen.keyPressed(54);
        assertTrue("an enemy takes the last hp", Emulator.await(() -> Emulator.is(screen, "gameOverActive")));
        screen.keyReleased(54);
        assertTrue(Emulator.getInt(screen, "hp") <= 0);
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "gameState") == 1
                && !Emulator.is(screen, "gameOverActive")));
    }
}
