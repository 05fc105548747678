/*
 * Continues one running game at each stage from 1 to 5 in turn. It checks that the loaded map,
 * collision grid, spawns, pickups and graphics tables fit each stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelDataTest {
    /**
     * Spawn type of each stage's boss, indexed by stage. Entry 0 is never read, since the loop
     * starts at stage 1.
     */
    private static final int[] BOSS = {-1, 13, 13, 10, 12, 11};

    @Test
    public void everyStageLoadsItsMapObjectsPickupsAndBoss() throws Exception {
        GameScreen screen = Emulator.continueAt(1);
        for (int stage = 1; stage <= 5; stage++) {
            Emulator.continueAt(screen, stage);
            assertEquals(stage, Emulator.getInt(screen, "stage"));
            assertEquals(GameTables.mapColumns[stage], Emulator.getInt(screen, "mapWidth"));
            byte[][] collision = (byte[][]) Emulator.get(screen, "activeCollision");
            // collision is indexed by column first, so the length of one column is the row count.
            assertEquals(GameTables.mapRows[stage], collision[0].length);
            byte[] types = (byte[]) Emulator.get(screen, "spawnType");
            short[] pickups = (short[]) Emulator.get(screen, "itemX");
            assertTrue("stage " + stage, types.length >= 8 && pickups.length >= 1 && pickups.length <= 5);
            boolean boss = false;
            for (byte type : types) {
                boss |= type == BOSS[stage];
            }
            assertTrue("boss on stage " + stage, boss);
            assertTrue(((short[][]) Emulator.get(screen, "drawPositions")).length > 0);
            assertTrue(((short[][][][]) Emulator.get(screen, "animData")).length >= 19);
        }
    }
}
