/*
 * Checks what happens when 52 wraps the menu from its first entry to its last and 5 confirms it:
 * MicroEmulator must stop holding the game's MIDlet as its current one.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEntryDestroysTheMidlet() throws Exception {
        Emulator.clearRecordStores();
        final GameScreen screen = Emulator.start();
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "gameState") == 1));
        final Object midlet = Emulator.get(screen, "midlet");
        assertTrue(MIDletBridge.getCurrentMIDlet() == midlet);
        Emulator.press(screen, 52, 53);
        assertTrue(Emulator.await(() -> MIDletBridge.getCurrentMIDlet() != midlet));
    }
}
