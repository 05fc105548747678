import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that owns the game. gameLoop never returns; each pass is one tick, chosen
 * from the state flags in a fixed order: menu, back, game over, level load, then gameplay.
 */
public final class GameScreen extends FullCanvas {
    private boolean exitPending = false;
    private int levelRetries = 0;
    private boolean bossFacingRight = true;
    private boolean bossHit = false;
    private byte speedLevel = 0;
    /**
     * Rows are indexed by characterType and columns by speedLevel. Each value is the shotCooldown
     * needed before a queued shot fires.
     */
    private byte[][] strikeFrames = new byte[][] { { 10, 12, 15 }, { 10 } };
    private int bonusCount = 0;
    private boolean running = false;
    private boolean canContinue = true;
    private boolean active = false;
    private boolean transitioning = false;
    /**
     * Current state of each of the 8 enemy slots. branchTable[type][state] maps it to an animation
     * row.
     */
    private byte[] animStates = new byte[8];
    private byte bossNextState = 0;
    private byte modeIndex = 0;
    private static byte[] levelData;
    private boolean inMenu = false;
    private int cursorPos = 0;
    public int score;
    public int bombCount;
    public int healthPerStage;
    public int bonus2;
    public int comboCount;
    public int lives;
    private String[] dialogLines;
    public int loadProgress = 0;
    public boolean infoOpen = false;
    public boolean gameOver = false;
    public boolean backPressed = false;
    public boolean finished = false;
    public boolean aborted = false;
    public int menuIndex = 0;
    public Image[] logos = new Image[4];
    private Image splashImage;
    private boolean needsReset = false;
    private boolean levelLoadPending = false;
    private boolean canScroll = true;
    private boolean stageEndReached = false;
    private byte currentMap;
    private boolean inputLocked = false;
    private boolean bossActive = false;
    /**
     * One entry per stage. The stage end is flagged when cameraX comes within 50 px of it.
     */
    private int[] stageDistances = new int[] {
            2040, 2000, 4096, 2720, 2000, 1720, 2720
    };
    /**
     * Enemy slot arrays are indexed 0..7 by the game loop. enemyActive -1 marks a free slot.
     */
    private int[] enemyActive;
    private int[] enemyX2;
    private int[] enemyY2;
    private byte[] enemyType;
    private int[] enemyGun;
    private int[] enemyLastShot;
    private int[] enemyFacing;
    /**
     * -1 while the enemy is live. Any other value makes it play its current animation once and
     * then frees the slot.
     */
    private int[] bulletSpeed;
    /**
     * -1 between actions. The facing check runs only then.
     */
    private int[] bulletDelay;
    private int[] enemyFrame;
    private int[] enemyHp;
    private boolean[] enemyHurt;
    /**
     * -1 until alerted, then 0..5 while counting, then 99 while acting.
     */
    private int[] enemyAlertTimer;
    /**
     * For type 10 enemies these two hold its x and y velocity in px per tick.
     */
    private byte[] bulletType;
    private byte[] bulletOwner;
    private int bossHealth;
    private boolean blinkOn;
    private boolean gameOverActive;
    private int shotCooldown;
    private int attackPhase = 0;
    /**
     * Projectile slots, indexed 0..19 by the game loop. Positions and velocities are in hundredths
     * of a pixel, and projHit is false for shots fired by enemies.
     */
    private int[] effectX;
    private int[] effectY;
    private int[] effectType;
    private int[] projSpeed;
    private int[] projLife;
    private int[] effectFrame;
    private int[] projType;
    private boolean[] effectActive;
    private boolean[] projHit;
    private int bonus = 0;
    private int airTime;
    /**
     * Tick on which the current jump began; airTime is gameTicks minus this.
     */
    private int cameraY2 = -20;
    /**
     * Ranges from 3 to 12. It grows while the jump key is held during the rise.
     */
    private int jumpPower = 3;
    private boolean crouching = false;
    public boolean jumpAttack = false;
    private int mapWidth;
    private int mapHeight;
    private byte[][] activeCollision;
    private boolean attacking = false;
    private boolean falling = false;
    private boolean jumpHeld = false;
    private boolean shooting = false;
    public int stage;
    private int characterType;
    private boolean grounded = true;
    private long lastFpsTime = 0L;
    private static Random random = new Random();
    /**
     * Counts ticks except while gameOver is set. It is static, so every GameScreen shares it.
     */
    private static int gameTicks = 0;
    private boolean facingLeft = false;
    private int animIndex = -1;
    /**
     * -1 while no move pose is playing.
     */
    private int activeShot = -1;
    private Image backgroundImage = null;
    private static int baseOffsetY;
    private static int cameraY;
    private int playerX;
    private int playerY;
    private int cameraX;
    private int offsetY;
    private boolean jumpRequested = false;
    private boolean fallRequested = false;
    private boolean crouchRequested = false;
    private boolean shootRight = false;
    private byte attackStep = 0;
    private byte driftStep;
    private int attackCooldown;
    private Image overlayImage;
    private int frameTick2;
    private int aimDir;
    private boolean bouncing;
    private boolean bounceNext;
    private int bounceCount;
    private int[] enemyHitCount;
    private String[] labels;
    public int[] groundLevel;
    private int pendingKnockback;
    /**
     * One counter shared by every enemy slot that runs a counted state.
     */
    private byte spawnCount;
    private byte maxSwitch;
    /**
     * animData[set][row] holds the frames of one animation. The set comes from column 0 of the
     * owner's moveTable row.
     */
    public short[][][][] animData;
    private int bossShotCount;
    private byte[] actorState;

    public final void gameLoop() {
        while (true) {
            this.bonusCount++;
            long tickStart = System.currentTimeMillis();
            try {
                // Only the first true state runs this tick. Every tick then ends with the shared
                // repaint below, so the display-only branches paint twice.
                if (this.inMenu) {
                    this.repaint();
                    this.serviceRepaints();
                } else if (this.backPressed) {
                    // Images load the first time this is reached. A failed load is ignored and
                    // leaves the slots null, so a later back press tries again.
                    if (this.splashImage == null || this.logos[0] == null) {
                        try {
                            if (this.splashImage == null) {
                                this.splashImage = Image
                                        .createImage("/splash3.png");
                            }
                            this.logos[0] = Image.createImage("/1.png");
                            this.logos[1] = Image.createImage("/2.png");
                            this.logos[2] = Image.createImage("/3.png");
                            this.logos[3] = Image.createImage("/11.png");
                        } catch (Exception e) {
                        }
                    }
                    this.backPressed = false;
                    // gameOver now takes priority over gameplay, and gameTicks stops advancing
                    // while it is set.
                    this.gameOver = true;
                    this.finished = false;
                    this.aborted = false;
                    this.menuIndex = 0;
                    this.canContinue = false;
                    this.repaint();
                    this.serviceRepaints();
                } else if (this.gameOver) {
                    this.repaint();
                    this.serviceRepaints();
                } else if (this.gameOverActive) {
                    this.repaint();
                    this.serviceRepaints();

                    // ══ ЗАГРУЗКА УРОВНЯ ════════════════════════
                } else if (this.levelLoadPending) {
                    // Painting before the blocking load lets the loading screen appear first.
                    this.repaint();
                    this.serviceRepaints();
                    this.setLoadProgress(0);
                    Thread.yield();
                    this.allocateBuffers();
                    this.loadAssets();
                    this.setLoadProgress(100);
                    this.startLevel2();
                    // Cleared only after every load step has returned. If one throws, the outer
                    // catch ends the tick with the flag still set, and the next tick loads again.
                    this.levelLoadPending = false;
                    this.loadProgress = 0;
                    if (this.stage > 0) {
                        this.activateNearbyItems();
                    }
                    // The gameplay branch runs from the next tick on.
                    this.needsReset = true;

                    // ══ ИГРОВОЙ ТАКТ ════════════════════════
                } else if (this.needsReset && !this.gameOver && !this.finished
                        && !this.isStageDone()) {
                    if (this.exitPending) {
                        this.exitPending = false;
                        this.resetActions();
                        this.infoOpen = true;
                    }
                    // Player world position is the camera position plus the on-screen offset:
                    // baseOffsetY across, the static cameraY down. It is taken once per tick, and
                    // only the move-pose code below changes playerY afterwards.
                    this.playerX = this.cameraX + baseOffsetY;
                    this.playerY = this.offsetY + cameraY;
                    // Marks the stage end once, 50 px before stageDistances[stage]. stage indexes
                    // this seven-entry table, so it must stay within 0..6.
                    if (this.cameraX >= this.stageDistances[this.stage] - 50
                            && !this.stageEndReached) {
                        this.stageEndReached = true;
                        this.currentMap = 0;
                    }
                    if (this.bossActive && this.playerX >= GameTables.lengthValues[this.stage]
                            * 16 - 12) {
                        // Stage 3 has two exits. The first (levelRetries 0) needs the player above
                        // y 176, the second (levelRetries 1) within 40 px of timeValues[3] * 16.
                        // After both it cannot be left this way. Other stages need only the x
                        // test.
                        if (this.stage != 3 || this.stage == 3
                                && this.playerY < 176 && this.levelRetries == 0
                                || this.stage == 3 && this.levelRetries == 1
                                        && this.playerY > GameTables.timeValues[this.stage] * 16
                                                - 40) {
                            if (this.stage == 3) {
                                this.levelRetries++;
                            }
                            this.lives += this.comboCount;
                            this.bombCount += this.bonus2;
                            this.score += this.healthPerStage;
                            // score is capped at 5.
                            if (this.score > 5) {
                                this.score = 5;
                            }
                            this.saveGame();
                            // The rest of this tick still runs; the gameplay branch is left only
                            // from the next tick. The transition frame is painted and held for one
                            // second, and inputLocked stays set.
                            this.needsReset = false;
                            this.transitioning = true;
                            this.inputLocked = true;
                            this.repaint();
                            this.serviceRepaints();
                            this.sleepMillis(1000);
                            this.transitioning = false;
                        }
                    }
                    if (this.activeShot != -1) {
                        try {
                            // Move pose 15 carries the player deltaTable[animIndex * 2] px across
                            // and deltaTable[animIndex * 2 + 1] px vertically per frame, one pixel
                            // at a time. Each axis stops at its first blocked pixel and undoes it.
                            if (this.aimDir == 15) {
                                // горизонтальный шаг приёма, пока есть место
                                for (int step = 0; step < GameTables.deltaTable[this.animIndex * 2]; step++) {
                                    if (!this.facingLeft) {
                                        this.scrollCamera(1);
                                    } else {
                                        this.scrollCamera(-1);
                                    }
                                    if (this.checkHeadroom()) {
                                        System.out.println(
                                                " " + this.animIndex + " : " + this.cameraX + "  "
                                                        + baseOffsetY + "  " + this.playerX);
                                    } else {
                                        if (!this.facingLeft) {
                                            this.scrollCamera(-1);
                                        } else {
                                            this.scrollCamera(1);
                                        }
                                        break;
                                    }
                                }
                                for (int step = 0; step < Math.abs(
                                        GameTables.deltaTable[this.animIndex * 2 + 1]); step++) {
                                    if (GameTables.deltaTable[this.animIndex * 2 + 1] > 0) {
                                        // playerY and the static cameraY move together, so playerY
                                        // stays equal to offsetY + cameraY.
                                        this.playerY++;
                                        cameraY++;
                                    } else {
                                        this.playerY--;
                                        cameraY--;
                                    }
                                    // Player checks pass characterType - 2, which is -2 or -1,
                                    // while the enemy checks pass the slot index 0..7.
                                    if (this.checkLanding(
                                            (this.cameraX + baseOffsetY) / 16,
                                            (this.offsetY + cameraY) / 16,
                                            this.characterType - 2)) {
                                        if (GameTables.deltaTable[this.animIndex * 2 + 1] > 0) {
                                            this.playerY--;
                                            cameraY--;
                                            break;
                                        }
                                        this.playerY++;
                                        cameraY++;
                                        break;
                                    }
                                }
                            }
                            // Shots are released only on certain frames of the move, each tied to
                            // the pose held in aimDir.
                            if (this.animIndex == 0) {
                                if (this.aimDir == 9 || this.aimDir == 5
                                        || this.aimDir == 2 || this.aimDir == 13) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 5) {
                                if (this.aimDir >= 14) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 6) {
                                if (this.aimDir == 16) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 7) {
                                if (this.aimDir >= 15) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 8) {
                                if (this.aimDir == 16) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 9 && this.aimDir >= 15) {
                                this.spawnShots();
                            }
                            // On the last frame the move ends only if neither the attack nor the
                            // fall key is held. Otherwise it stays on that frame with activeShot
                            // still set.
                            if (this.animIndex >= this.animData[GameTables.moveTable[this.characterType][0]][GameTables.tileIndexes[this.characterType][this.aimDir]].length
                                    - 1) {
                                if (!this.attacking && !this.falling) {
                                    this.activeShot = -1;
                                }
                            } else {
                                this.animIndex++;
                            }
                        } catch (Exception e) {
                            System.out.println("" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    // grounded starts every tick false, and only the landing test further down
                    // sets it. The grounded branches below run only on ticks where that test found
                    // ground.
                    this.grounded = false;
                    if (gameTicks - this.cameraY2 >= 12) {
                        int probeX = this.playerX + GameTables.widthBytes[this.characterType] / 2;
                        int probeY = this.playerY - 2;
                        int tileX = probeX / 16;
                        int tileY = probeY / 16;
                        if (tileX > 0 && tileX < this.mapWidth && tileY > 0 && tileY < this.mapHeight) {
                        }
                    }
                    if (!this.grounded) {
                        // cameraY2 holds the tick on which the current jump began. With its
                        // initial -20, airTime starts at 20 or more, so the player begins in the
                        // falling phase.
                        this.airTime = gameTicks - this.cameraY2;
                        if (this.airTime < 13) {
                            // While the jump key is held during the rise, jumpPower grows by one
                            // per tick from 3 up to at most 12. It is set back to 3 once the rise
                            // is over.
                            if (this.jumpHeld && this.jumpPower < 12 && this.jumpPower > 2) {
                                this.jumpPower++;
                            }
                            if (this.airTime < 1) {
                                this.bounceNext = true;
                                this.aimDir = 6;
                            } else {
                                // Rising phase, airTime 1..12. levelTable[0..11] is subtracted
                                // from offsetY, so levelTable needs at least twelve entries.
                                this.offsetY -= GameTables.levelTable[this.airTime - 1];
                                if (this.characterType == 1 && this.canScroll) {
                                    this.cameraX += 5;
                                }
                                this.aimDir = 11;
                            }
                        } else if (this.airTime < 12) {
                            this.jumpPower = 3;
                            this.aimDir = 7;
                        } else {
                            try {
                                this.jumpPower = 3;
                                if (this.bounceNext) {
                                    // airTime is at least 13 here, so the first index used is 1.
                                    // The modulo keeps longer falls cycling through rowTable.
                                    this.offsetY += GameTables.rowTable[(this.airTime - 12)
                                            % GameTables.rowTable.length];
                                }
                                if (this.characterType == 1 && this.canScroll) {
                                    this.cameraX += 5;
                                }
                                // The move pose 15 is kept until its animation has passed frame
                                // 10.
                                if (this.aimDir != 15 || this.aimDir == 15 && this.animIndex > 10) {
                                    this.aimDir = 8;
                                }
                            } catch (Exception e) {
                                System.out.println("error in jump down");
                            }
                        }
                    } else if (this.grounded) {
                        if (!this.crouching) {
                            this.aimDir = 1;
                        } else {
                            this.aimDir = 3;
                        }
                    }
                    if (this.airTime > 12) {
                        int tileX;
                        int tileY;
                        if (this.facingLeft) {
                            tileX = (baseOffsetY + this.cameraX) / 16;
                            tileY = (cameraY + this.offsetY) / 16;
                        } else {
                            tileX = (baseOffsetY + this.cameraX) / 16;
                            tileY = (cameraY + this.offsetY) / 16;
                        }
                        // timeValues[stage] * 16 - 22 works as a floor: the player lands there
                        // even without a solid tile.
                        if (cameraY + this.offsetY >= GameTables.timeValues[this.stage]
                                * 16 - 22
                                || this.checkLanding(tileX, tileY, this.characterType - 2)) {
                            // A landing after a jump that set bounceNext clears all movement
                            // requests and starts the short landing pose handled further down.
                            if (this.bounceNext) {
                                this.bouncing = true;
                                this.fallRequested = false;
                                this.jumpRequested = false;
                                this.jumpAttack = false;
                                this.bounceNext = false;
                            }
                            this.grounded = true;
                        }
                        if (!this.grounded && this.aimDir != 15) {
                            int dropped = 0;
                            if (!this.bounceNext) {
                                // At most one drop is applied per tick. The tested tile does not
                                // depend on drop, so when the first test finds no ground, the full
                                // rowTable[5] is added.
                                for (int drop = GameTables.rowTable[5]; drop > 0; drop--) {
                                    if (!this.checkLanding(
                                            (this.cameraX + baseOffsetY) / 16,
                                            (this.offsetY + cameraY) / 16,
                                            this.characterType - 2) && dropped == 0) {
                                        this.offsetY += drop;
                                        dropped = 1;
                                    }
                                }
                            }
                        }
                    }
                    // 49, 51 and 53 are the values of Canvas.KEY_NUM1, KEY_NUM3 and KEY_NUM5.
                    if (this.falling) {
                        this.handleFireKey(49);
                    }
                    // strikeFrames[characterType][speedLevel]: character 0 has three speed levels
                    // and character 1 only one, so speedLevel must stay 0 for character 1 or the
                    // tick throws here.
                    if (this.shooting && this.shotCooldown >= this.strikeFrames[this.characterType][this.speedLevel]) {
                        this.handleFireKey(51);
                        this.shooting = false;
                    }
                    if (this.attacking) {
                        this.handleFireKey(53);
                    }
                    // Character 1 gets spawnWave(true) every tick, in addition to the calls in the
                    // movement branches.
                    if (this.characterType == 1) {
                        this.spawnWave(true);
                    }
                    if (this.jumpRequested
                            || this.crouchRequested && this.shootRight) {
                        this.spawnWave(false);
                        // On stage 2, driftStep climbs to at most 4 while moving left and falls to
                        // 0 while moving right.
                        if (this.stage == 2 && this.driftStep < 4) {
                            this.driftStep++;
                        }
                        if (this.characterType == 0) {
                            this.facingLeft = true;
                        }
                        if (!this.grounded && !this.running) {
                            // The player moves up to 5 px per tick, one pixel at a time. A pixel
                            // that fails checkHeadroom is undone and the rest are skipped, so the
                            // player stops right against the obstacle.
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(-1);
                                if (!this.checkHeadroom()) {
                                    this.scrollCamera(1);
                                    break;
                                }
                            }
                        } else if (this.crouching) {
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(-1);
                                if (!this.checkHeadroom()) {
                                    this.scrollCamera(1);
                                    break;
                                }
                            }
                            this.activeShot = -1;
                            this.animIndex++;
                            if (this.animIndex >= this.animData[GameTables.moveTable[this.characterType][0]][4].length) {
                                this.animIndex = 0;
                                // Each wrap of animation row 4 counts one step. attackStep runs
                                // 1..6, and the sixth wrap resets it and ends the crouch-step
                                // request.
                                this.attackStep++;
                                if (this.attackStep > 5) {
                                    this.attackStep = 0;
                                    this.crouchRequested = false;
                                }
                            }
                            this.aimDir = 4;
                        } else {
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(-1);
                                if (!this.checkHeadroom()) {
                                    this.scrollCamera(1);
                                    break;
                                }
                            }
                            this.activeShot = -1;
                            this.animIndex++;
                            if (this.animIndex >= this.animData[GameTables.moveTable[this.characterType][0]][0].length) {
                                this.animIndex = 0;
                            }
                            this.aimDir = 0;
                        }
                    } else if (this.fallRequested
                            || this.crouchRequested && !this.shootRight) {
                        this.spawnWave(true);
                        if (this.stage == 2 && this.driftStep > 0) {
                            this.driftStep--;
                        }
                        // Only this branch clears facingLeft. The leftward branch sets it only for
                        // character 0.
                        this.facingLeft = false;
                        if (!this.grounded && !this.running) {
                            // Mirror of the leftward stepping: up to 5 px, undoing the first pixel
                            // that fails checkHeadroom.
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(1);
                                if (!this.checkHeadroom()) {
                                    this.scrollCamera(-1);
                                    break;
                                }
                            }
                        } else if (this.crouching) {
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(1);
                                if (!this.checkHeadroom()) {
                                    this.scrollCamera(-1);
                                    break;
                                }
                            }
                            this.activeShot = -1;
                            this.animIndex++;
                            if (this.animIndex >= this.animData[GameTables.moveTable[this.characterType][0]][4].length) {
                                this.animIndex = 0;
                                this.attackStep++;
                                if (this.attackStep > 5) {
                                    this.attackStep = 0;
                                    this.crouchRequested = false;
                                }
                            }
                            this.aimDir = 4;
                        } else {
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(1);
                                if (!this.checkHeadroom()) {
                                    this.scrollCamera(-1);
                                    break;
                                }
                            }
                            this.activeShot = -1;
                            this.animIndex++;
                            if (this.animIndex >= this.animData[GameTables.moveTable[this.characterType][0]][0].length) {
                                this.animIndex = 0;
                            }
                            this.aimDir = 0;
                            if (this.crouching) {
                                this.aimDir = 4;
                            }
                        }
                    } else if (this.grounded) {
                        if (!this.crouching) {
                            // bounceCount runs 1, 2, 3 and clears bouncing at 3, so pose 12 shows
                            // for three ticks. The next grounded tick resets the count and stands.
                            if (this.bouncing && this.bounceCount < 4) {
                                this.bounceCount++;
                                if (this.bounceCount == 3) {
                                    this.bouncing = false;
                                }
                                this.aimDir = 12;
                            } else {
                                this.bounceCount = 0;
                                this.aimDir = 1;
                            }
                        } else {
                            this.aimDir = 3;
                        }
                    }
                    // Kept for the next tick. The air-steer branches need the player off the
                    // ground on both the current and the previous tick.
                    this.running = this.grounded;
                    // вертикальный сдвиг камеры к нижнему краю карты
                    int shift = this.offsetY - (this.mapHeight * 16 - 280);
                    cameraY += shift;
                    int groundY = this.groundLevel[this.stage];
                    // This pose check sees cameraY after the shift but before the 120 floor.
                    if (cameraY > groundY && !this.jumpRequested
                            && !this.fallRequested) {
                        this.aimDir = 1;
                        if (this.crouching) {
                            this.aimDir = 3;
                        }
                    }
                    this.offsetY -= shift;
                    // cameraY gets a floor of 120. Each pixel is taken from offsetY, which again
                    // keeps the sum unchanged.
                    while (cameraY < 120) {
                        cameraY++;
                        this.offsetY--;
                    }

                    // ── Снаряды ──────────────────────────────────
                    for (int shot = 0; shot < 20; shot++) {
                        // Positions and speeds of effects are in hundredths of a pixel. The test
                        // point is taken one and a half ticks ahead: effectX 12000 with projSpeed
                        // 800 gives (12000 + 1200) / 100 = 132, not 120.
                        int shotX = (this.effectX[shot] + this.projSpeed[shot] * 3 / 2) / 100;
                        int shotY = (this.effectY[shot] + this.projLife[shot] * 3 / 2) / 100;
                        if (this.effectActive[shot]) {
                            int tileX = shotX / 16;
                            int tileY = shotY / 16;
                            // Player shots (projHit) hit any live enemy whose bulletSpeed is -1.
                            // The shot is an 8 by 8 box. The enemy box comes from moveTable[type +
                            // 2]: columns 1 and 2 give the left and right edges, columns 4 and 3
                            // the top and bottom, as offsets from the enemy's origin.
                            for (int enemy = 0; enemy < 8; enemy++) {
                                if (this.enemyActive[enemy] != -1 && this.effectActive[shot]
                                        && this.projHit[shot] && this.bulletSpeed[enemy] == -1
                                        && shotX + 8 > this.enemyX2[enemy]
                                                + GameTables.moveTable[this.enemyType[enemy] + 2][1]
                                        && shotX < this.enemyX2[enemy]
                                                + GameTables.moveTable[this.enemyType[enemy] + 2][2]
                                        && shotY + 8 > this.enemyY2[enemy]
                                                + GameTables.moveTable[this.enemyType[enemy] + 2][4]
                                        && shotY < this.enemyY2[enemy]
                                                + GameTables.moveTable[this.enemyType[enemy] + 2][3]) {
                                    if (this.enemyType[enemy] == 11 && this.animStates[enemy] == 3) {
                                        this.bossHit = true;
                                    }
                                    // nextInt() % 10 lies in -9..9, with 0 twice as likely as any
                                    // other value, so |roll| < 7 holds about 70% of the time. In
                                    // that case the enemy starts state 9 instead of taking damage,
                                    // and the shot stays active.
                                    int roll = random.nextInt() % 10;
                                    if (this.enemyType[enemy] == 6 && this.animStates[enemy] != 11
                                            && Math.abs(roll) < 7) {
                                        this.resetSlot(enemy, (byte) 9);
                                    } else if ((this.animStates[enemy] != 11 || this.crouching)
                                            && this.bulletSpeed[enemy] == -1) {
                                        if (this.enemyAlertTimer[enemy] == -1) {
                                            this.enemyAlertTimer[enemy] = 0;
                                        }
                                        // Damage depends on effect type: 4 for type 5, 3 for type
                                        // 1, otherwise 1. The first hit also starts the alert
                                        // timer.
                                        if (this.effectType[shot] == 5) {
                                            this.enemyHp[enemy] -= 4;
                                        } else if (this.effectType[shot] == 1) {
                                            this.enemyHp[enemy] -= 3;
                                        } else {
                                            this.enemyHp[enemy]--;
                                        }
                                        if (!this.enemyHurt[enemy]) {
                                            this.enemyHurt[enemy] = true;
                                        }
                                        if (this.enemyHp[enemy] <= 0) {
                                            this.killEnemy(enemy);
                                        }
                                        this.effectActive[shot] = false;
                                    }
                                }
                            }
                            if (this.effectActive[shot] && !this.projHit[shot]) {
                                // Enemy shots test against the player's moveTable row. Crouching
                                // replaces the top offset with -19.
                                byte top = GameTables.moveTable[this.characterType][4];
                                if (this.crouching) {
                                    top = -19;
                                }
                                if (shotX + 8 > this.playerX
                                        + GameTables.moveTable[this.characterType][1]
                                        && shotX < this.playerX
                                                + GameTables.moveTable[this.characterType][2]
                                        && shotY + 8 > this.playerY + top
                                        && shotY < this.playerY
                                                + GameTables.moveTable[this.characterType][3]) {
                                    // speedTable is indexed by the type of the enemy that fired.
                                    this.damagePlayer(GameTables.speedTable[this.projType[shot]]);
                                    this.effectActive[shot] = false;
                                }
                            }
                            // A shot dies once it is more than 5 px outside the view horizontally,
                            // or outside -320..offsetY + 320 vertically. cameraX + 240 serves as
                            // the right view edge throughout this loop.
                            if (shotX >= this.cameraX - 5 && shotX <= this.cameraX + 240 + 5
                                    && shotY >= -320 && shotY <= this.offsetY + 320) {
                                if (tileX >= 0 && tileX < this.mapWidth && tileY >= 0
                                        && tileY < this.mapHeight) {
                                    // Tile codes 43..47 and 100 stop shots. Tiles outside the map
                                    // are not tested, so such shots live until the view check
                                    // removes them.
                                    if (this.activeCollision[tileX][tileY] > 42
                                            && this.activeCollision[tileX][tileY] < 48
                                            || this.activeCollision[tileX][tileY] == 100) {
                                        this.effectActive[shot] = false;
                                    }
                                    int stepX = 1;
                                    int stepY = 0;
                                    if (this.projSpeed[shot] >= 0) {
                                        stepX = 1;
                                        stepY = 0;
                                    } else if (this.projSpeed[shot] < 0) {
                                        stepX = 0;
                                        stepY = 1;
                                    }
                                    if (tileX + stepX >= 0 && tileX + stepX < this.mapWidth
                                            && tileY + stepY >= 0 && tileY + stepY < this.mapHeight
                                            && (this.activeCollision[tileX + stepX][tileY + stepY] > 42
                                                    && this.activeCollision[tileX + stepX][tileY + stepY] < 48
                                                    || this.activeCollision[tileX + stepX][tileY + stepY] == 100)) {
                                        this.effectActive[shot] = false;
                                    }
                                }
                            } else {
                                this.effectActive[shot] = false;
                            }
                        }
                        try {
                            if (this.effectActive[shot]) {
                                // effectFrame wraps to 0 at the length of its sizeTable row.
                                if (this.effectFrame[shot] >= GameTables.sizeTable[this.effectType[shot]].length) {
                                    this.effectFrame[shot] = 0;
                                }
                                this.effectX[shot] += this.projSpeed[shot];
                                this.effectY[shot] += this.projLife[shot];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // In attack phase 2 a held attack or fall key is handled a second time in the
                    // same tick, with attack taking precedence.
                    if (this.attackPhase == 2) {
                        if (this.attacking) {
                            this.handleFireKey(53);
                        } else if (this.falling) {
                            this.handleFireKey(49);
                        }
                    }
                    if (this.stage > 0) {
                        // Item pickups, like activateNearbyItems after loading, apply only from
                        // stage 1 on.
                        this.checkItemPickups();
                    }
                    // bossHealth is compared as a tick count. Blinking alternates every tick while
                    // it is at least 10 ticks ahead of gameTicks, then stays off.
                    if (this.bossHealth > gameTicks + 9) {
                        if (this.blinkOn) {
                            this.blinkOn = false;
                        } else {
                            this.blinkOn = true;
                        }
                    } else {
                        this.blinkOn = false;
                    }

                    // ── Враги ──────────────────────────────────
                    for (int enemy = 0; enemy < 8; enemy++) {
                        int landed = 0;
                        try {
                            if (this.enemyActive[enemy] != -1) {
                                int screenX = this.enemyX2[enemy] - this.cameraX;
                                // A slot is freed once its enemy is more than 110 px left of the
                                // view or more than 350 px right of cameraX. With cameraX 1000,
                                // only x 890..1350 survive.
                                if (screenX < -110 || screenX > 350) {
                                    this.enemyActive[enemy] = -1;
                                }
                            }
                            // A slot with bulletSpeed other than -1 plays its current animation
                            // once and is then freed; type 9 is freed at once.
                            if (this.enemyActive[enemy] != -1 && this.bulletSpeed[enemy] != -1) {
                                try {
                                    if (this.enemyType[enemy] != 9 && this.enemyFrame[enemy] < this.animData[GameTables.moveTable[this.enemyType[enemy] + 2][0]][GameTables.branchTable[this.enemyType[enemy]][this.animStates[enemy]]].length
                                            - 1) {
                                        this.enemyFrame[enemy]++;
                                    } else {
                                        if (this.enemyType[enemy] == 9) {
                                        }
                                        this.enemyActive[enemy] = -1;
                                    }
                                } catch (Exception e) {
                                    System.out.println("" + e.getMessage());
                                }
                            }
                            if (this.enemyActive[enemy] != -1 && this.bulletSpeed[enemy] == -1) {
                                // Facing is recomputed only while bulletDelay is -1. Facings 1, 4
                                // and 5 are exactly the ones chosen when dx <= 0, and the shooting
                                // and walking code below uses that group to mirror muzzle offsets
                                // and pick the wall side.
                                if (this.bulletDelay[enemy] == -1) {
                                    int dx = this.enemyX2[enemy]
                                            + GameTables.enemyWidths[this.enemyType[enemy]] / 2
                                            - (this.playerX + 20);
                                    int dy = this.enemyY2[enemy] - this.playerY;
                                    // A diagonal facing needs both distances beyond two thirds of
                                    // the player's size. Otherwise a vertical facing wins only
                                    // when |dy| exceeds both |dx| and 30, and the rest are
                                    // horizontal.
                                    if (Math.abs(dy) > GameTables.heightBytes[this.characterType] * 2 / 3
                                            && Math.abs(dx) > GameTables.widthBytes[this.characterType]
                                                    * 2 / 3) {
                                        if (dy > 0) {
                                            if (dx > 0) {
                                                this.enemyFacing[enemy] = 7;
                                            } else {
                                                this.enemyFacing[enemy] = 5;
                                            }
                                        } else if (dx > 0) {
                                            this.enemyFacing[enemy] = 6;
                                        } else {
                                            this.enemyFacing[enemy] = 4;
                                        }
                                    } else if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > 30) {
                                        if (dy > 30) {
                                            this.enemyFacing[enemy] = 3;
                                        } else if (dy < -30) {
                                            this.enemyFacing[enemy] = 2;
                                        }
                                    } else if (dx > 0) {
                                        this.enemyFacing[enemy] = 0;
                                    } else {
                                        this.enemyFacing[enemy] = 1;
                                    }
                                }
                                if (this.enemyType[enemy] == 10 && this.animStates[enemy] != 0) {
                                    // A flying type 10 keeps its x velocity until it leaves the
                                    // 240 px view, then heads back at 4 px per tick. Vertically it
                                    // is pushed down while above offsetY + shadeTable[type], and
                                    // up once it is less than 40 px above the player or lower.
                                    if (this.enemyX2[enemy] < this.cameraX) {
                                        this.bulletType[enemy] = 4;
                                    } else if (this.enemyX2[enemy] > this.cameraX + 240) {
                                        this.bulletType[enemy] = -4;
                                    }
                                    if (this.enemyY2[enemy] < this.offsetY + GameTables.shadeTable[this.enemyType[enemy]]) {
                                        this.bulletOwner[enemy] = 4;
                                    } else if (this.enemyY2[enemy] + 40 > this.playerY) {
                                        this.bulletOwner[enemy] = -4;
                                    }
                                    this.enemyX2[enemy] += this.bulletType[enemy];
                                    this.enemyY2[enemy] += this.bulletOwner[enemy];
                                } else if (this.enemyType[enemy] == 0 || this.enemyType[enemy] == 5) {
                                    if (this.animStates[enemy] == 2) {
                                        int tileX = this.enemyX2[enemy] / 16;
                                        int tileY = this.enemyY2[enemy] / 16;
                                        if (tileX > 0 && tileX < this.mapWidth && tileY > 0 && tileY < this.mapHeight
                                                && this.checkLanding(tileX, tileY, enemy)) {
                                            landed = 1;
                                        }
                                        if (landed != 0) {
                                            if (this.enemyFacing[enemy] != 1 && this.enemyFacing[enemy] != 4
                                                    && this.enemyFacing[enemy] != 5) {
                                                if (this.checkEnemyWall(enemy, true)) {
                                                    if (this.pendingKnockback > 0) {
                                                        // pendingKnockback is one shared field. The first
                                                        // walker to move here uses it and sets it to -1, so
                                                        // any later push this tick uses the default 5 px.
                                                        this.enemyX2[enemy] -= this.pendingKnockback;
                                                    } else {
                                                        this.enemyX2[enemy] -= 5;
                                                    }
                                                    this.pendingKnockback = -1;
                                                } else if (this.checkEnemyWall(enemy, false)) {
                                                }
                                            } else if (this.checkEnemyWall(enemy, false)) {
                                                if (this.pendingKnockback > 0) {
                                                    this.enemyX2[enemy] += this.pendingKnockback;
                                                } else {
                                                    this.enemyX2[enemy] += 5;
                                                }
                                                this.pendingKnockback = -1;
                                            } else if (this.checkEnemyWall(enemy, true)) {
                                            }
                                        }
                                    }
                                    // Walkers are kept between x 10 and 10 px short of the map's
                                    // right end (mapWidth * 16).
                                    if (this.enemyX2[enemy] <= 10) {
                                        this.enemyX2[enemy] = 10;
                                    } else if (this.enemyX2[enemy] > this.mapWidth * 16 - 10) {
                                        this.enemyX2[enemy] = this.mapWidth * 16 - 10;
                                    }
                                }
                                if (this.enemyAlertTimer[enemy] == -1) {
                                    // Sight ranges differ by type. Most see 125 px across and 150
                                    // px vertically. Types 0 and 5 also need the player within 15
                                    // px vertically. Type 7 reacts only within 12 px across, and
                                    // only while it is above the player.
                                    if (this.bulletDelay[enemy] == -1
                                            && (Math.abs(this.playerX - this.enemyX2[enemy]) < 125
                                                    && this.enemyType[enemy] != 7
                                                    || Math.abs(this.playerX - this.enemyX2[enemy]) < 12
                                                            && this.enemyType[enemy] == 7)
                                            && (Math.abs(this.playerY - this.enemyY2[enemy]) < 150
                                                    && this.enemyType[enemy] != 0
                                                    && this.enemyType[enemy] != 5
                                                    && this.enemyType[enemy] != 7
                                                    || Math.abs(this.playerY - this.enemyY2[enemy]) < 15
                                                            && (this.enemyType[enemy] == 0
                                                                    || this.enemyType[enemy] == 5)
                                                    || this.enemyY2[enemy] - this.playerY < 0
                                                            && Math.abs(this.playerY - this.enemyY2[enemy]) < 150
                                                            && this.enemyType[enemy] == 7)) {
                                        this.enemyAlertTimer[enemy] = 0;
                                        this.resetSlot(enemy, (byte) 1);
                                        if (this.enemyType[enemy] == 7) {
                                            this.resetSlot(enemy, (byte) 6);
                                        } else if (this.enemyType[enemy] == 12) {
                                            this.resetSlot(enemy, (byte) 8);
                                        } else if (this.enemyType[enemy] == 11) {
                                            this.resetSlot(enemy, (byte) 6);
                                        } else if (this.enemyType[enemy] != 13
                                                && (this.enemyType[enemy] != 10 || this.stage != 3)) {
                                            // A state 1 with no animation row (branchTable entry
                                            // -1) falls back to state 0.
                                            if (this.animStates[enemy] == 1
                                                    && GameTables.branchTable[this.enemyType[enemy]][this.animStates[enemy]] == -1) {
                                                this.resetSlot(enemy, (byte) 0);
                                            }
                                        } else {
                                            // Type 13, and type 10 on stage 3, stop the 5 px per
                                            // tick camera advance that character 1 gets while
                                            // airborne.
                                            this.canScroll = false;
                                            this.enemyAlertTimer[enemy] = 0;
                                            this.resetSlot(enemy, (byte) 1);
                                        }
                                    }
                                } else if (this.enemyAlertTimer[enemy] < 5) {
                                    this.enemyAlertTimer[enemy]++;
                                } else {
                                    if (this.enemyType[enemy] != 0 && this.enemyType[enemy] != 5
                                            || this.animStates[enemy] != 0 && this.animStates[enemy] != 1) {
                                        if (this.enemyType[enemy] == 13
                                                && (this.animStates[enemy] == 0
                                                        || this.animStates[enemy] == 1)) {
                                            this.canScroll = false;
                                            this.bossFacingRight = true;
                                            this.resetSlot(enemy, (byte) 6);
                                        } else if (this.enemyType[enemy] == 7
                                                && (this.animStates[enemy] == 0
                                                        || this.animStates[enemy] == 1)) {
                                            this.resetSlot(enemy, (byte) 6);
                                        } else if (this.animStates[enemy] == 0 || this.animStates[enemy] == 1) {
                                            this.resetSlot(enemy, (byte) 3);
                                        }
                                    } else {
                                        this.resetSlot(enemy, (byte) 2);
                                    }
                                    // 99 only has to be at least 5. From now on every tick takes
                                    // this branch, so the state choice above acts only on states 0
                                    // and 1, while the firing check below runs every tick.
                                    this.enemyAlertTimer[enemy] = 99;
                                    // enemyLastShot is stamped on every shot, so limitTable[type]
                                    // is the minimum gap in ticks between shots of one enemy. Type
                                    // 13 fires three volleys per trigger. Each volley takes the
                                    // first free slot of the 20 effect slots, and a volley that
                                    // finds none is dropped.
                                    if (this.enemyGun[enemy] != -1 && this.enemyType[enemy] != 7) {
                                        if (this.enemyGun[enemy] != -1 && this.enemyType[enemy] != 7
                                                && (this.animStates[enemy] == 3
                                                        || this.animStates[enemy] == 11
                                                                && this.enemyType[enemy] == 6
                                                        || this.enemyType[enemy] == 12
                                                                && this.animStates[enemy] != 7
                                                        || this.enemyType[enemy] == 11 && this.animStates[enemy] == 3)
                                                && gameTicks - this.enemyLastShot[enemy] > GameTables.limitTable[this.enemyType[enemy]]) {
                                            int volleys = 1;
                                            if (this.enemyType[enemy] == 13) {
                                                volleys = 3;
                                            }
                                            for (int volley = 0; volley < volleys; volley++) {
                                                for (int slot = 0; slot < 20; slot++) {
                                                    if (!this.effectActive[slot]) {
                                                        int facingBack = 0;
                                                        if (this.enemyFacing[enemy] == 1
                                                                || this.enemyFacing[enemy] == 4
                                                                || this.enemyFacing[enemy] == 5) {
                                                            facingBack = 1;
                                                        }
                                                        this.enemyLastShot[enemy] = gameTicks;
                                                        this.effectFrame[slot] = 0;
                                                        // Enemy shots start at the enemy origin, in
                                                        // hundredths of a pixel. projHit false makes them
                                                        // test only against the player, and projType keeps
                                                        // the enemy type for the damage lookup in
                                                        // speedTable.
                                                        this.effectX[slot] = this.enemyX2[enemy] * 100;
                                                        this.effectY[slot] = this.enemyY2[enemy] * 100;
                                                        this.effectActive[slot] = true;
                                                        this.projHit[slot] = false;
                                                        this.projType[slot] = this.enemyType[enemy];
                                                        if (this.enemyType[enemy] == 2
                                                                || this.enemyType[enemy] == 10
                                                                || this.enemyType[enemy] == 11) {
                                                            if (this.enemyType[enemy] == 10) {
                                                                if (volley == 0) {
                                                                    // updateFrame(4) runs once per burst, on the first
                                                                    // volley.
                                                                    this.updateFrame(4);
                                                                }
                                                                this.effectX[slot] += GameTables.moveTable[this.enemyType[enemy] + 2][5] * 100;
                                                                this.effectY[slot] += GameTables.moveTable[this.enemyType[enemy] + 2][6] * 100;
                                                            }
                                                            if (this.enemyType[enemy] == 2) {
                                                                this.effectType[slot] = 4;
                                                                if (facingBack == 1) {
                                                                    this.effectX[slot] += GameTables.offsetPairs[this.enemyFacing[enemy]] * 100;
                                                                    this.effectY[slot] += GameTables.offsetPairsAlt[this.enemyFacing[enemy]] * 100;
                                                                } else {
                                                                    this.effectX[slot] += GameTables.offsetPairs[this.enemyFacing[enemy]] * 100;
                                                                    this.effectY[slot] += GameTables.offsetPairsAlt[this.enemyFacing[enemy]] * 100;
                                                                }
                                                            } else if (this.enemyType[enemy] == 11) {
                                                                if (volley == 0) {
                                                                    this.updateFrame(4);
                                                                }
                                                                this.effectType[slot] = 4;
                                                                this.effectX[slot] += GameTables.pathTable[this.enemyFacing[enemy] * 3 + 1] * 100;
                                                                this.effectY[slot] += GameTables.pathTable[this.enemyFacing[enemy] * 3 + 2] * 100;
                                                            } else {
                                                                this.effectType[slot] = 0;
                                                            }
                                                            // прицельный выстрел в игрока
                                                            int dx = this.playerX
                                                                    - (this.effectX[slot] + 4) / 100;
                                                            int dy = this.playerY + (GameTables.moveTable[this.enemyType[enemy] + 2][3] + GameTables.moveTable[this.enemyType[enemy] + 2][4]) / 2
                                                                    - (this.effectY[slot] + 4) / 100;
                                                            // The length is |dx| + |dy|, not Euclidean, so |vx|
                                                            // + |vy| comes out close to speed. dx 30, dy -10
                                                            // gives distance 40 and velocity 600, -200, which is
                                                            // 6 and 2 px per tick. A distance of 0 makes the
                                                            // division throw; the per-enemy catch absorbs it and
                                                            // ends this enemy's update for the tick.
                                                            int distance = Math.abs(dx) + Math.abs(dy);
                                                            int speed = 800;
                                                            if (this.enemyType[enemy] == 11) {
                                                                speed = 1200;
                                                            }
                                                            int velocityX = dx * speed / distance;
                                                            int velocityY = dy * speed / distance;
                                                            this.projSpeed[slot] = velocityX;
                                                            this.projLife[slot] = velocityY;
                                                            // Stage 2 adds 5 px per tick to rightward shots. On
                                                            // the same stage, enemies that fall behind the
                                                            // camera get a 5 px push right.
                                                            if (this.stage == 2 && this.projSpeed[slot] > 0) {
                                                                this.projSpeed[slot] += 500;
                                                            }
                                                            if (this.enemyType[enemy] == 10) {
                                                                // random.nextInt() % 4 lies in -3..3, so each drift
                                                                // component is -5..1 before the stage 2 bonus. For
                                                                // type 10, bulletType and bulletOwner hold the
                                                                // enemy's x and y velocity in px per tick.
                                                                int driftX = random.nextInt() % 4 - 2;
                                                                int driftY = random.nextInt() % 4 - 2;
                                                                this.bulletType[enemy] = (byte) driftX;
                                                                this.bulletOwner[enemy] = (byte) driftY;
                                                                if (this.stage == 2 && this.bulletType[enemy] > 0) {
                                                                    this.bulletType[enemy] += 5;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                        if (this.enemyType[enemy] == 13
                                                                && this.animStates[enemy] == 3) {
                                                            if (volley == 0) {
                                                                this.updateFrame(4);
                                                            }
                                                            this.effectY[slot] -= 2600;
                                                            if (this.enemyType[enemy] == 13) {
                                                                this.effectX[slot] -= 6800;
                                                            }
                                                            this.effectType[slot] = 0;
                                                            int dx = -Math.abs(this.effectX[slot] / 100 - this.cameraX);
                                                            // The three volleys get dy -100, 0 and 100, fanning
                                                            // out around a straight line. dx is never positive,
                                                            // so these shots always travel left.
                                                            int dy = (volley - 1) * 100;
                                                            this.bossShotCount++;
                                                            int distance = this.hypotCeil(dx, dy);
                                                            int velocityX = dx * 800 / distance;
                                                            int velocityY = dy * 800 / distance;
                                                            this.projSpeed[slot] = velocityX;
                                                            this.projLife[slot] = velocityY;
                                                            break;
                                                        }
                                                        if (this.enemyType[enemy] == 1
                                                                || this.enemyType[enemy] == 6
                                                                || this.enemyType[enemy] == 3
                                                                || this.enemyType[enemy] == 8
                                                                || this.enemyType[enemy] == 4) {
                                                            // The muzzle offset moveTable[type + 2][5] is
                                                            // mirrored for the facings in which dx <= 0.
                                                            if (facingBack != 0) {
                                                                this.effectX[slot] = (this.enemyX2[enemy]
                                                                        - GameTables.moveTable[this.enemyType[enemy] + 2][5]) * 100;
                                                            } else {
                                                                this.effectX[slot] = (this.enemyX2[enemy]
                                                                        + GameTables.moveTable[this.enemyType[enemy] + 2][5]) * 100;
                                                            }
                                                            this.effectY[slot] = (this.enemyY2[enemy]
                                                                    + GameTables.moveTable[this.enemyType[enemy] + 2][6]) * 100;
                                                            if (this.animStates[enemy] == 11) {
                                                                this.effectY[slot] += GameTables.moveTable[this.enemyType[enemy] + 2][8] * 100;
                                                                this.effectX[slot] += GameTables.moveTable[this.enemyType[enemy] + 2][7] * 100;
                                                            }
                                                            this.effectType[slot] = 0;
                                                            this.projLife[slot] = 0;
                                                            // Straight shooters fire horizontally toward the
                                                            // player at 8 px per tick. The leftward case leaves
                                                            // before the stage 2 bonus, so only rightward shots
                                                            // get it.
                                                            if (this.enemyX2[enemy] > this.playerX) {
                                                                this.projSpeed[slot] = -800;
                                                                break;
                                                            }
                                                            this.projSpeed[slot] = 800;
                                                            if (this.stage == 2) {
                                                                this.projSpeed[slot] += 500;
                                                            }
                                                            break;
                                                        }
                                                        if (this.enemyType[enemy] == 12) {
                                                            if (volley == 0) {
                                                                this.updateFrame(4);
                                                            }
                                                            if (this.animStates[enemy] == 8) {
                                                                this.effectType[slot] = 0;
                                                                this.effectX[slot] = (this.enemyX2[enemy] - 15) * 100;
                                                                this.effectY[slot] = this.enemyY2[enemy] * 100;
                                                                // 560 on both axes gives a diagonal speed of about
                                                                // 792, close to the 800 of the straight shots.
                                                                this.projSpeed[slot] = -560;
                                                                this.projLife[slot] = 560;
                                                                break;
                                                            }
                                                            if (this.animStates[enemy] == 10) {
                                                                this.effectType[slot] = 0;
                                                                this.effectX[slot] = (this.enemyX2[enemy] + 10) * 100;
                                                                this.effectY[slot] = this.enemyY2[enemy] * 100;
                                                                this.projSpeed[slot] = 560;
                                                                this.projLife[slot] = 560;
                                                                break;
                                                            }
                                                            if (this.animStates[enemy] == 9) {
                                                                this.effectType[slot] = 0;
                                                                this.effectX[slot] = this.enemyX2[enemy] * 100;
                                                                this.effectY[slot] = this.enemyY2[enemy] * 100;
                                                                // State 9 fires straight down at 8 px per tick.
                                                                this.projSpeed[slot] = 0;
                                                                this.projLife[slot] = 800;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (this.enemyType[enemy] == 0 || this.enemyType[enemy] == 5
                                            || this.enemyType[enemy] == 7) {
                                        int onGround = 0;
                                        int tileX = this.enemyX2[enemy] / 16;
                                        int heightOffset = GameTables.shadeTable[this.enemyType[enemy]];
                                        if (this.bulletSpeed[enemy] != -1) {
                                            heightOffset -= 2;
                                        }
                                        int tileY = this.enemyY2[enemy] / 16;
                                        if (tileX > 0 && tileX < this.mapWidth && tileY > 0
                                                && tileY < this.mapHeight
                                                && this.checkLanding(tileX, tileY, enemy)) {
                                            onGround = 1;
                                        }
                                        // A type 7 enemy that lands in state 6 becomes a type 5 in
                                        // state 8.
                                        if (onGround != 0 && this.animStates[enemy] == 6
                                                && this.enemyType[enemy] == 7) {
                                            this.enemyType[enemy] = 5;
                                            this.resetSlot(enemy, (byte) 8);
                                        }
                                        // Melee reach is a box 34 px across and 15 px vertical
                                        // around playerX + 25. Outside it, an alerted walker goes
                                        // back to walking (state 2). Inside it and on the ground,
                                        // it attacks (state 3).
                                        if ((Math.abs(this.enemyX2[enemy] + GameTables.enemyWidths[this.enemyType[enemy]] / 2
                                                - (this.playerX + 25)) > 34
                                                || Math.abs(this.enemyY2[enemy]
                                                        - this.playerY) > 15)
                                                && this.enemyAlertTimer[enemy] != -1
                                                && this.animStates[enemy] != 2
                                                && this.animStates[enemy] != 6) {
                                            this.resetSlot(enemy, (byte) 2);
                                        }
                                        if (Math.abs(this.enemyX2[enemy] + GameTables.enemyWidths[this.enemyType[enemy]] / 2
                                                - (this.playerX + 25)) < 34
                                                && Math.abs(this.enemyY2[enemy]
                                                        - this.playerY) < 15
                                                && this.animStates[enemy] != 3 && onGround != 0) {
                                            this.resetSlot(enemy, (byte) 3);
                                        }
                                        if (this.enemyType[enemy] == 7
                                                && this.enemyX2[enemy] - 11 < this.playerX
                                                        + GameTables.moveTable[this.characterType][2]
                                                && this.enemyY2[enemy] - 15 < this.playerY
                                                        + GameTables.moveTable[this.characterType][3]
                                                && this.enemyX2[enemy] + 11 > this.playerX
                                                        + GameTables.moveTable[this.characterType][1]
                                                && this.enemyY2[enemy] > this.playerY
                                                        + GameTables.moveTable[this.characterType][4]) {
                                            // Contact with a type 7 enemy costs 20 on every tick
                                            // the boxes overlap.
                                            this.damagePlayer(20);
                                        }
                                    }
                                }
                                // Melee damage here applies only to character 0. The regular hit
                                // lands when the enemy's animation is on its last frame, so once
                                // per attack cycle. The type 13 charge (state 6) hurts on every
                                // tick the player is within 55 by 45 px.
                                if (this.characterType == 0
                                        && (this.enemyType[enemy] == 0 || this.enemyType[enemy] == 5
                                                || this.enemyType[enemy] == 13
                                                        && this.animStates[enemy] == 6)) {
                                    int dx = this.enemyX2[enemy]
                                            + GameTables.enemyWidths[this.enemyType[enemy]] / 2
                                            - (this.playerX + 12);
                                    if (this.facingLeft) {
                                        dx -= 10;
                                    }
                                    int dy = this.enemyY2[enemy] - this.playerY;
                                    if (this.enemyType[enemy] == 13 && this.animStates[enemy] == 6
                                            && Math.abs(dx) < 55 && Math.abs(dy) < 45) {
                                        this.damagePlayer(10);
                                    }
                                    if (Math.abs(dx) < GameTables.widthBytes[this.characterType]
                                            * 2 / 3
                                            && Math.abs(dy) < GameTables.heightBytes[this.characterType]
                                                    * 2 / 3
                                            && this.enemyFrame[enemy] == this.animData[GameTables.moveTable[this.enemyType[enemy] + 2][0]][GameTables.branchTable[this.enemyType[enemy]][this.animStates[enemy]]].length
                                                    - 1) {
                                        this.damagePlayer(GameTables.speedTable[this.enemyType[enemy]]);
                                    }
                                }
                                if (this.enemyActive[enemy] != -1) {
                                    try {
                                        byte animRow = GameTables.branchTable[this.enemyType[enemy]][this.animStates[enemy]];
                                        if (this.enemyType[enemy] == 2 && this.animStates[enemy] == 3) {
                                            // Type 2 aims with a pose picked from aimFrames by
                                            // facing instead of by state.
                                            animRow = GameTables.aimFrames[this.enemyFacing[enemy]];
                                        }
                                        // Type 11 moves while on frame 1. The frame is stepped
                                        // back here and advanced again below, so it stays on 1
                                        // until the move is done. State 11 goes 12 px left and 10
                                        // px up per tick down to x 65 (from x 125 that takes five
                                        // ticks). State 8 sinks 8 px per tick to y 152, state 10
                                        // rises 8 px per tick to 152, and state 12 goes right and
                                        // up until x 168. y never goes above 50.
                                        if (this.enemyType[enemy] == 11 && this.enemyFrame[enemy] < this.animData[GameTables.moveTable[this.enemyType[enemy] + 2][0]][animRow].length
                                                - 1) {
                                            if (this.animStates[enemy] == 11) {
                                                if (this.enemyFrame[enemy] == 1
                                                        && this.enemyX2[enemy] > 65) {
                                                    this.enemyX2[enemy] -= 12;
                                                    this.enemyY2[enemy] -= 10;
                                                    this.enemyFrame[enemy]--;
                                                    if (this.enemyY2[enemy] < 50) {
                                                        this.enemyY2[enemy] = 50;
                                                    }
                                                }
                                            } else if (this.animStates[enemy] == 8) {
                                                if (this.enemyFrame[enemy] == 1
                                                        && this.enemyY2[enemy] < 152) {
                                                    this.enemyY2[enemy] += 8;
                                                    this.enemyFrame[enemy]--;
                                                }
                                            } else if (this.animStates[enemy] == 10) {
                                                if (this.enemyFrame[enemy] == 1
                                                        && this.enemyY2[enemy] > 152) {
                                                    this.enemyY2[enemy] -= 8;
                                                    this.enemyFrame[enemy]--;
                                                    if (this.enemyY2[enemy] < 152) {
                                                        this.enemyY2[enemy] = 152;
                                                    }
                                                }
                                            } else if (this.animStates[enemy] == 12
                                                    && this.enemyFrame[enemy] == 1
                                                    && this.enemyX2[enemy] < 168) {
                                                this.enemyX2[enemy] += 12;
                                                this.enemyY2[enemy] -= 10;
                                                if (this.enemyY2[enemy] < 50) {
                                                    this.enemyY2[enemy] = 50;
                                                }
                                                this.enemyFrame[enemy]--;
                                            }
                                        }
                                        // Type 13 charge (state 6): while bossFacingRight is true
                                        // it runs left 6 px per tick to cameraX - 100, snaps onto
                                        // that mark if it overshot, and turns on the tick it sits
                                        // exactly on it. The return leg runs right 10 px per tick
                                        // to cameraX + 240, snaps, then switches to state 7. Both
                                        // marks, and any overshoot (at most 5 px left, 9 px
                                        // right), lie inside the -110..350 screen window of the
                                        // despawn check, so the charge never frees its own slot.
                                        if (this.enemyType[enemy] == 13
                                                && this.animStates[enemy] == 6) {
                                            if (this.bossFacingRight) {
                                                if (this.enemyX2[enemy] > this.cameraX - 100) {
                                                    if (this.enemyFrame[enemy] >= this.animData[GameTables.moveTable[this.enemyType[enemy] + 2][0]][animRow].length
                                                            - 1) {
                                                        this.enemyFrame[enemy] = 0;
                                                    } else {
                                                        this.bulletDelay[enemy]++;
                                                    }
                                                    this.enemyX2[enemy] -= 6;
                                                } else if (this.enemyX2[enemy] < this.cameraX - 100) {
                                                    this.enemyX2[enemy] = this.cameraX - 100;
                                                } else if (this.enemyX2[enemy] == this.cameraX - 100) {
                                                    this.bossFacingRight = false;
                                                }
                                            } else if (!this.bossFacingRight) {
                                                if (this.enemyX2[enemy] < this.cameraX + 240) {
                                                    if (this.enemyFrame[enemy] >= this.animData[GameTables.moveTable[this.enemyType[enemy] + 2][0]][animRow].length
                                                            - 1) {
                                                        this.enemyFrame[enemy] = 0;
                                                    } else {
                                                        this.bulletDelay[enemy]++;
                                                    }
                                                    this.enemyX2[enemy] += 10;
                                                } else if (this.enemyX2[enemy] > this.cameraX + 240) {
                                                    this.enemyX2[enemy] = this.cameraX + 240;
                                                } else if (this.enemyX2[enemy] == this.cameraX + 240) {
                                                    this.bossFacingRight = true;
                                                    this.resetSlot(enemy, (byte) 7);
                                                }
                                            }
                                        } else if (this.enemyFrame[enemy] >= this.animData[GameTables.moveTable[this.enemyType[enemy] + 2][0]][animRow].length
                                                - 1) {
                                            if (this.animStates[enemy] == 7 && this.enemyType[enemy] == 13) {
                                                this.resetSlot(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 9 && this.enemyType[enemy] == 13) {
                                                this.resetSlot(enemy, (byte) 10);
                                            } else if (this.animStates[enemy] == 10 && this.enemyType[enemy] == 13) {
                                                // spawnCount is a single field shared by all slots.
                                                // State 10 of type 13 plays six times (restarts at
                                                // counts 0..4) and then charges in state 6.
                                                if (this.spawnCount < 5) {
                                                    this.enemyFrame[enemy] = 0;
                                                    this.spawnCount++;
                                                } else {
                                                    this.spawnCount = 0;
                                                    this.resetSlot(enemy, (byte) 6);
                                                }
                                            } else if (this.animStates[enemy] == 3 && this.enemyType[enemy] == 13) {
                                                // Each delay cycle of type 13's state 3 spawns one
                                                // type 0 enemy at its position through occupySlot.
                                                // After five, it switches to state 9.
                                                if (this.spawnCount < 5) {
                                                    if (this.enemyFrame[enemy] > GameTables.limitTable[this.enemyType[enemy]] - 1) {
                                                        this.bulletDelay[enemy] = -1;
                                                        this.enemyFrame[enemy] = 0;
                                                        this.spawnCount++;
                                                        this.occupySlot((byte) 0, this.enemyX2[enemy],
                                                                this.enemyY2[enemy], 99);
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                } else {
                                                    this.spawnCount = 0;
                                                    this.resetSlot(enemy, (byte) 9);
                                                }
                                            } else if (this.animStates[enemy] == 8 && this.enemyType[enemy] == 12) {
                                                // Type 12 cycles through states 8, 9, 10, 7 and back
                                                // to 8, each repeated maxSwitch times. States 8, 9
                                                // and 10 also wait limitTable[12] frames per repeat;
                                                // state 7 does not.
                                                if (this.spawnCount < this.maxSwitch) {
                                                    if (this.enemyFrame[enemy] > GameTables.limitTable[this.enemyType[enemy]] - 1) {
                                                        this.bulletDelay[enemy] = -1;
                                                        this.enemyFrame[enemy] = 0;
                                                        this.spawnCount++;
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                } else {
                                                    this.spawnCount = 0;
                                                    this.resetSlot(enemy, (byte) 9);
                                                }
                                            } else if (this.animStates[enemy] == 9 && this.enemyType[enemy] == 12) {
                                                if (this.spawnCount < this.maxSwitch) {
                                                    if (this.enemyFrame[enemy] > GameTables.limitTable[this.enemyType[enemy]] - 1) {
                                                        this.bulletDelay[enemy] = -1;
                                                        this.enemyFrame[enemy] = 0;
                                                        this.spawnCount++;
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                } else {
                                                    this.spawnCount = 0;
                                                    this.resetSlot(enemy, (byte) 10);
                                                }
                                            } else if (this.animStates[enemy] == 10 && this.enemyType[enemy] == 12) {
                                                if (this.spawnCount < this.maxSwitch) {
                                                    if (this.enemyFrame[enemy] > GameTables.limitTable[this.enemyType[enemy]] - 1) {
                                                        this.bulletDelay[enemy] = -1;
                                                        this.enemyFrame[enemy] = 0;
                                                        this.spawnCount++;
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                } else {
                                                    this.spawnCount = 0;
                                                    this.resetSlot(enemy, (byte) 7);
                                                }
                                            } else if (this.animStates[enemy] == 7 && this.enemyType[enemy] == 12) {
                                                if (this.spawnCount < this.maxSwitch) {
                                                    this.bulletDelay[enemy] = -1;
                                                    this.enemyFrame[enemy] = 0;
                                                    this.spawnCount++;
                                                } else {
                                                    this.spawnCount = 0;
                                                    this.resetSlot(enemy, (byte) 8);
                                                }
                                            } else if (this.animStates[enemy] == 6 && this.enemyType[enemy] == 11) {
                                                // Spawns three type 6 enemies 20 px short of the
                                                // map's right end (lengthValues * 16), at heights
                                                // counted from timeValues * 16 - 176, with last
                                                // arguments 99, 100 and 101.
                                                this.occupySlot((byte) 6,
                                                        GameTables.lengthValues[this.stage] * 16 - 20,
                                                        GameTables.timeValues[this.stage] * 16 - 176 + this.groundLevel[this.stage],
                                                        99);
                                                this.occupySlot((byte) 6,
                                                        GameTables.lengthValues[this.stage] * 16 - 20,
                                                        GameTables.timeValues[this.stage] * 16 - 176 + 88,
                                                        100);
                                                this.occupySlot((byte) 6,
                                                        GameTables.lengthValues[this.stage] * 16 - 20,
                                                        GameTables.timeValues[this.stage] * 16 - 176 + 8,
                                                        101);
                                                this.resetSlot(enemy, (byte) 7);
                                            } else if (this.animStates[enemy] == 11 && this.enemyType[enemy] == 11) {
                                                // Type 11 cycle: each move ends in the waiting state
                                                // 3, with bossNextState naming the move a hit will
                                                // start. States 11 and 12 lead to 8, state 8 goes
                                                // straight to 10, and state 10 leads to 12 when x <
                                                // 100, otherwise to 11.
                                                this.bossNextState = 8;
                                                this.resetSlot(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 3
                                                    && this.enemyType[enemy] == 11) {
                                                if (this.enemyFrame[enemy] > GameTables.limitTable[this.enemyType[enemy]] - 1) {
                                                    this.bulletDelay[enemy] = -1;
                                                    this.enemyFrame[enemy] = 0;
                                                } else {
                                                    // A hit during the wait cuts it short. With x > 100
                                                    // and y > 130 it goes to state 6, otherwise to
                                                    // bossNextState. That is then cleared to 0, so a hit
                                                    // before it is set again leads to state 0.
                                                    if (this.bossHit) {
                                                        if (this.enemyX2[enemy] > 100
                                                                && this.enemyY2[enemy] > 130) {
                                                            this.resetSlot(enemy, (byte) 6);
                                                        } else {
                                                            this.resetSlot(enemy, this.bossNextState);
                                                        }
                                                        this.bossNextState = 0;
                                                        this.bossHit = false;
                                                    }
                                                    this.enemyFrame[enemy]++;
                                                }
                                            } else if (this.animStates[enemy] == 8
                                                    && this.enemyType[enemy] == 11) {
                                                this.resetSlot(enemy, (byte) 10);
                                            } else if (this.animStates[enemy] == 10
                                                    && this.enemyType[enemy] == 11) {
                                                if (this.enemyX2[enemy] < 100) {
                                                    this.bossNextState = 12;
                                                } else {
                                                    this.bossNextState = 11;
                                                }
                                                this.resetSlot(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 12
                                                    && this.enemyType[enemy] == 11) {
                                                this.bossNextState = 8;
                                                this.resetSlot(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 7
                                                    && this.enemyType[enemy] == 11) {
                                                this.resetSlot(enemy, (byte) 11);
                                            } else if (this.animStates[enemy] == 9
                                                    && this.enemyType[enemy] == 6) {
                                                this.resetSlot(enemy, (byte) 11);
                                            } else if (this.animStates[enemy] == 10
                                                    && this.enemyType[enemy] == 6) {
                                                this.resetSlot(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 8
                                                    && this.enemyType[enemy] == 5) {
                                                this.enemyType[enemy] = 5;
                                                this.resetSlot(enemy, (byte) 10);
                                            } else if (this.enemyType[enemy] == 10 && this.animStates[enemy] == 6
                                                    || this.animStates[enemy] == 7) {
                                                this.resetSlot(enemy, (byte) 3);
                                            } else if (this.enemyType[enemy] == 13
                                                    && this.animStates[enemy] == 7) {
                                                this.resetSlot(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] != 3
                                                    && (this.animStates[enemy] != 11
                                                            || this.enemyType[enemy] != 6)) {
                                                // Ordinary states loop. Setting bulletDelay to -1
                                                // also lets the facing check above run again.
                                                this.bulletDelay[enemy] = -1;
                                                this.enemyFrame[enemy] = 0;
                                            } else if (this.enemyFrame[enemy] > GameTables.limitTable[this.enemyType[enemy]] - 1) {
                                                // Type 10 counts its waits in enemyHitCount. The
                                                // fourth sends it to state 7, which returns to 3
                                                // when it ends.
                                                if (this.enemyType[enemy] == 10) {
                                                    this.enemyHitCount[enemy]++;
                                                    if (this.enemyHitCount[enemy] > 3) {
                                                        this.resetSlot(enemy, (byte) 7);
                                                    }
                                                }
                                                this.bulletDelay[enemy] = -1;
                                                this.enemyFrame[enemy] = 0;
                                            } else {
                                                this.enemyFrame[enemy]++;
                                            }
                                        } else if (this.enemyType[enemy] == 11
                                                && (this.animStates[enemy] == 0
                                                        || this.animStates[enemy] == 6
                                                        || this.animStates[enemy] == 7
                                                        || this.animStates[enemy] == 3)) {
                                            // Type 11 plays these states at half speed, advancing
                                            // only on odd frameTick2.
                                            if (this.frameTick2 % 2 == 1) {
                                                this.enemyFrame[enemy]++;
                                            }
                                        } else {
                                            this.enemyFrame[enemy]++;
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                            // падение пеших врагов
                            if (this.enemyActive[enemy] != -1
                                    && (this.enemyType[enemy] == 0 || this.enemyType[enemy] == 5
                                            || this.enemyType[enemy] == 7)
                                    && (this.enemyType[enemy] == 0 || this.enemyType[enemy] == 5
                                            || this.enemyType[enemy] == 7
                                            || this.enemyType[enemy] == 1
                                            || this.enemyType[enemy] == 6)
                                    && ((this.enemyType[enemy] == 0 || this.enemyType[enemy] == 5)
                                            && this.animStates[enemy] == 2
                                            || this.enemyType[enemy] == 7 && this.animStates[enemy] == 6)) {
                                // Walkers (types 0 and 5 in state 2) and type 7 in state 6 fall 5
                                // px per tick, type 7 10 px, until ground is found under their
                                // tile or 5 px further right. A type 7 landing here also becomes
                                // type 5 in state 8.
                                int onGround = 0;
                                int tileX = this.enemyX2[enemy] / 16;
                                int nextTileX = tileX + 1;
                                int heightOffset = GameTables.shadeTable[this.enemyType[enemy]];
                                if (this.bulletSpeed[enemy] != -1) {
                                    heightOffset -= 2;
                                }
                                int tileY = this.enemyY2[enemy] / 16;
                                if (tileX > 0 && nextTileX > 0 && tileX < this.mapWidth
                                        && nextTileX < this.mapWidth && tileY > 0 && tileY < this.mapHeight
                                        && this.checkLanding(tileX, tileY, enemy)) {
                                    onGround = 1;
                                    if (onGround != 0 && this.animStates[enemy] == 6
                                            && this.enemyType[enemy] == 7) {
                                        this.enemyType[enemy] = 5;
                                        this.resetSlot(enemy, (byte) 8);
                                    } else if (this.animStates[enemy] != 2) {
                                        this.resetSlot(enemy, (byte) 2);
                                    }
                                }
                                if (onGround == 0 && !this.checkLanding((this.enemyX2[enemy] + 5) / 16, tileY, enemy)) {
                                    this.enemyY2[enemy] += 5;
                                    if (this.enemyType[enemy] == 7) {
                                        this.enemyY2[enemy] += 5;
                                    }
                                }
                            }
                            // On stage 2, enemies left of the camera, except type 4, are pushed
                            // right 5 px per tick.
                            if (this.stage == 2 && this.enemyX2[enemy] < this.cameraX
                                    && this.enemyType[enemy] != 4) {
                                this.enemyX2[enemy] += 5;
                            }
                        } catch (Exception e) {
                            // A failure in one slot skips only the rest of that enemy's update;
                            // the loop carries on with the next slot.
                            System.out.println("error in ............");
                        }
                    }
                    for (int enemy = 0; enemy < 8; enemy++) {
                        if (this.enemyActive[enemy] != -1 && this.enemyHurt[enemy]) {
                            this.enemyHurt[enemy] = false;
                        }
                    }
                }
                this.repaint();
                this.serviceRepaints();
                while (System.currentTimeMillis() - tickStart < 0L) {
                }
                if (!this.gameOver) {
                    gameTicks++;
                }
                if (System.currentTimeMillis() - this.lastFpsTime > 1000L) {
                    this.lastFpsTime = System.currentTimeMillis();
                }
            } catch (Throwable e) {
                // Any error ends only the current tick, and the loop keeps running.
                System.out.println("*************error in gameloop");
                e.printStackTrace();
            }
        }
    }
}
