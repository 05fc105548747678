/*
 * Seeds a save with score 1234, stage 2 and sound off, starts the game, and checks that loading
 * passes through loadStep to the menu with those values read. It then paints the menu and compares
 * two pixels against splash3.png and 0.png.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenMenuWithTheSavedGameRead() throws Exception {
        Emulator.clearRecordStores();
        Emulator.save(1234, 2, 3, false);
        final GameScreen screen = Emulator.start();
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "loadStep") > 0));
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "loadStep") == 0
                && Emulator.getInt(screen, "gameState") == 1));
        assertTrue("the save is read", Emulator.await(() -> Emulator.getInt(screen, "score") == 1234));
        assertEquals(2, Emulator.getInt(screen, "stage"));
        assertFalse(Emulator.is(screen, "soundOn"));

        Image shown = Image.createImage(240, 320);
        screen.paint(shown.getGraphics());
        Image splash = Image.createImage("/splash3.png");
        Image label = Image.createImage("/0.png");
        // Pixel (5, 5) must match the splash, and (120, 285) the top-left pixel of 0.png, so both
        // images are drawn in the menu.
        assertEquals(Emulator.pixel(splash, 5, 5), Emulator.pixel(shown, 5, 5));
        assertEquals(Emulator.pixel(label, 0, 0), Emulator.pixel(shown, 120, 285));
    }
}
