/*
 * Checks stage-1 play on one game started for the whole class. Before each test the game is
 * continued at stage 1 again and the player made invulnerable, so every test starts on a fresh
 * stage. The tests cover scrolling and enemy spawns, jumping, crouching and sliding, firing and
 * scoring, a pickup, the special and the hp bar.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Play on stage 1, on one running game. */
public class PlayTest {
    private static GameScreen screen;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.clearRecordStores();
        screen = Emulator.start();
    }

    @Before
    public void continueOnStageOne() throws Exception {
        Emulator.continueAt(screen, 1);
        // Integer.MAX_VALUE keeps the invulnerability window open for the whole test, whatever the
        // game's tick count.
        Emulator.set(screen, "invulnerableUntil", Integer.MAX_VALUE);
    }

    /**
     * Reads projActive and projByPlayer as parallel arrays by slot, and reports whether any active
     * projectile belongs to the given side.
     */
    private static boolean shot(boolean player) throws Exception {
        boolean[] active = (boolean[]) Emulator.get(screen, "projActive");
        boolean[] fromPlayer = (boolean[]) Emulator.get(screen, "projByPlayer");
        for (int i = 0; i < active.length; i++) {
            if (active[i] && fromPlayer[i] == player) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void movingScrollsAndSpawnsEnemiesWhoActAndShoot() throws Exception {
        int[] slots = (int[]) Emulator.get(screen, "enemyActive");
        screen.keyPressed(54);
        // Holding right scrolls the camera past x 400 before the test looks for enemies further
        // along the map.
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "cameraX") > 400));
        screen.keyReleased(54);
        assertTrue("enemies from further on the map take slots", Emulator.await(() -> {
            for (int id : slots) {
                // A slot holds -1 when empty. Ids above 1 are taken as enemies met only after
                // scrolling.
                if (id > 1) {
                    return true;
                }
            }
            return false;
        }));
        assertTrue("enemies shoot", Emulator.await(() -> shot(false)));
    }

    @Test
    public void upJumpsAndDownCrouchesAndSlides() throws Exception {
        int start = Emulator.getInt(screen, "jumpStartTick");
        // Up is pressed again on each poll until jumpStartTick changes, which marks a new jump.
        assertTrue("up jumps", Emulator.await(() -> {
            Emulator.press(screen, 50);
            return Emulator.getInt(screen, "jumpStartTick") != start;
        }));
        // airTime must exceed 12 and grounded must be set before down is tried, since crouching is
        // expected only on the ground.
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "airTime") > 12 && Emulator.is(screen, "grounded")));
        assertTrue("down crouches once on the ground", Emulator.await(() -> {
            Emulator.press(screen, 56);
            return Emulator.is(screen, "crouching");
        }));
        int x = Emulator.getInt(screen, "playerX");
        Emulator.press(screen, 54);
        assertTrue("right slides while crouched",
                Emulator.await(() -> Emulator.getInt(screen, "playerX") > x && Emulator.is(screen, "crouching")));
        assertTrue("the slide ends", Emulator.await(() -> !Emulator.is(screen, "sliding")));
        Emulator.press(screen, 50);
        assertFalse(Emulator.is(screen, "crouching"));
    }

    @Test
    public void fiveShootsOneShootsUpAndShotsKillForAHundred() throws Exception {
        assertTrue("1 shoots upward", Emulator.await(() -> {
            // 1 is pressed on each poll until some active projectile has a negative projVelY, that
            // is, one moving up the screen.
            Emulator.press(screen, 49);
            boolean[] active = (boolean[]) Emulator.get(screen, "projActive");
            int[] dy = (int[]) Emulator.get(screen, "projVelY");
            for (int i = 0; i < active.length; i++) {
                if (active[i] && dy[i] < 0) {
                    return true;
                }
            }
            return false;
        }));
        int score = Emulator.getInt(screen, "score");
        assertTrue("shots at the nearest enemy kill it", Emulator.await(() -> {
            int[] slots = (int[]) Emulator.get(screen, "enemyActive");
            int[] x = (int[]) Emulator.get(screen, "enemyX");
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != -1) {
                    // For each occupied slot, the player briefly faces the enemy (52 for one on
                    // its left, 54 otherwise) and fires with 5. Both direction keys are released,
                    // since only one was pressed.
                    screen.keyPressed(x[i] < Emulator.getInt(screen, "playerX") ? 52 : 54);
                    Thread.sleep(10);
                    screen.keyReleased(52);
                    screen.keyReleased(54);
                    Emulator.press(screen, 53);
                }
            }
            return Emulator.getInt(screen, "score") > score;
        }));
        // Score must rise in whole hundreds, for example by 200 after two kills.
        assertEquals(0, (Emulator.getInt(screen, "score") - score) % 100);
    }

    @Test
    public void walkingOverTheFirstPickupRefillsHp() throws Exception {
        // hp 10 leaves room for the first pickup to show as a refill to maxHp.
        Emulator.set(screen, "hp", 10);
        screen.keyPressed(54);
        assertTrue(Emulator.await(() -> Emulator.getInt(screen, "hp") == Emulator.getInt(screen, "maxHp")));
        screen.keyReleased(54);
        assertTrue(((boolean[]) Emulator.get(screen, "itemTaken"))[0]);
    }

    @Test
    public void specialCostsMp() throws Exception {
        Emulator.set(screen, "mp", 100);
        assertTrue(Emulator.await(() -> {
            Emulator.press(screen, 51);
            return Emulator.getInt(screen, "mp") < 100;
        }));
        // 88 from 100 means the special cost 12 mp at specialLevel 1, where ContinueTest expects
        // 10 on stage 2.
        assertEquals(88, Emulator.getInt(screen, "mp"));
        assertEquals("3 picks the second strength", 1, Emulator.getInt(screen, "specialLevel"));
    }

    @Test
    public void hudShowsHpAsABar() throws Exception {
        // The top-left pixel of hpmp.png is the bar's colour. At full hp the screen shows it at
        // (70, 288); at 10 hp that point must differ.
        int bar = Emulator.pixel(Image.createImage("/bar/hpmp.png"), 0, 0);
        Image image = Image.createImage(240, 320);
        Emulator.set(screen, "hp", Emulator.getInt(screen, "maxHp"));
        screen.paint(image.getGraphics());
        assertEquals(bar, Emulator.pixel(image, 70, 288));
        Emulator.set(screen, "hp", 10);
        screen.paint(image.getGraphics());
        assertTrue(bar != Emulator.pixel(image, 70, 288));
    }
}
