import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends FullCanvas {
    private boolean exitRequested = false;
    private int loseRetries = 0;
    private boolean showIntro = true;
    private boolean bossHit = false;
    private byte speedLevel = 0;
    private byte[][] strikeFrames = {{10, 12, 15}, {10}};
    private Image[] menuImages = new Image[6];
    private int timerTicks = 0;
    private boolean pausedByHide = false;
    private boolean needsFullRepaint = true;
    private boolean imagesLoaded = false;
    private boolean transitioning = false;
    private byte[] animStates = new byte[8];
    private byte hitFlash = 0;
    private static short[] enemyX;
    private static short[] enemyY;
    private static short[] enemyKind;
    private byte enemyCount = 0;
    private boolean[] enemyVisible;
    private boolean[] enemyFlipped;
    private static short[] bulletX;
    private static short[] bulletY;
    private static byte[] mapData;
    private int scrollX = 0;
    private boolean inMenu = false;
    private String[] initials = new String[3];
    private int scoreDisplay = 0;
    private int mapLength;
    private int killCount = 0;
    /**
     * Scores are kept in descending order, and highNames is parallel to highScores by index.
     */
    public final int[] highScores = {5000, 4000, 3000, 2000, 0};
    public final String[] highNames = {"AAA", "BBB", "CCC", "DDD", "EEE"};
    public int screenLeft;
    public int screenTop;
    public int viewWidth;
    public int viewHeight;
    public int mapPixelWidth;
    public int mapPixelHeight;
    /**
     * 64, 0, 8 are Font.FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
     */
    private final Font font = Font.getFont(64, 0, 8);
    private int difficulty = 1;
    private boolean mirrored = true;
    private boolean musicEnabled = true;
    private String[] helpLines;
    public int loadProgress = 0;
    public GameMIDlet midlet;
    public boolean infoOpen = false;
    public boolean gameOver = false;
    public boolean backPressed = false;
    public boolean finished = false;
    public boolean aborted = false;
    public int menuIndex = 0;
    public Image[] logos = new Image[4];
    private Image splashImage2;
    private Image splashImage;
    private boolean needsReset = false;
    private boolean stageCleared = false;
    public int loadStep = 1;
    public int gameState;
    public int imageIndex = 0;
    public int initialHp = 5;
    public int itemFirst = 0;
    private boolean firstFrame = true;
    private boolean bossMode = false;
    private byte playerState;
    private boolean inputLocked = false;
    private byte playerFrame;
    private boolean invincible = false;
    private int[] stageDistances = {2040, 2000, 4096, 2720, 2000, 1720, 2720};
    private boolean[] itemActive;
    private int[] enemyActive;
    private int[] enemyX2;
    private int[] enemyY2;
    private byte[] enemyType;
    private int[] enemySpeedX;
    private int[] enemySpeedY;
    private int[] enemyFrame;
    private int[] enemyTimer;
    private int[] enemyState;
    private int[] enemyTargetX;
    private int[] enemyHp;
    private boolean[] enemyHitSeen;
    private int[] enemyScore;
    private byte[] enemyDirection;
    private byte[] enemyAction;
    private int enemyTotal;
    private boolean bossAlive;
    private boolean gameOverActive;
    private int maxHp = 100;
    private int maxMp = 100;
    private int hp;
    private int mp;
    private int attackPhase = 0;
    private int comboHits = 0;
    private int[] effectX;
    private int[] effectY;
    private int[] effectType;
    private int[] projSpeed;
    private int[] projLife;
    private int[] effectFrame;
    private int[] effectTimer;
    private boolean[] effectActive;
    private boolean[] projHit;
    private int bonus = 0;
    private int jumpHeight;
    private int cameraY2 = -20;
    private int lives = 3;
    private boolean crouching = false;
    public boolean attacking = false;
    private int groundY;
    private int jumpSpeed;
    private short[][] tileIds;
    private byte[][] collisionLayer;
    private short[][][] animFrames;
    private short[][] activeTiles;
    private byte[][] activeCollision;
    private boolean fireHeld = false;
    private boolean falling = false;
    private boolean active = false;
    private boolean shooting = false;
    public int stage;
    private int character;
    private boolean canScroll = true;
    private long lastFrameTime = 0L;
    private static Random random = new Random();
    private static int gameTicks = 0;
    private boolean facingLeft = false;
    private int cursor = -1;
    private int activeShot = -1;
    private Image backgroundImage = null;
    private Image[] buttonImages = new Image[3];
    private Image[] spriteImages = new Image[19];
    private static Image panelImage;
    private static Image digitsImage;
    private static Image iconImage;
    private static Image arrowImage;
    private static Image barImage;
    /**
     * 20 is Graphics.TOP | Graphics.LEFT, so the clipped draws place the image by its top-left
     * corner.
     */
    public int anchor = 20;
    private static int baseOffsetX;
    private static int baseOffsetY;
    private int playerX;
    private int playerY;
    private int cameraX;
    private int cameraY;
    private boolean jumpRequested = false;
    private boolean fallRequested = false;
    private int lastKeyCode = 0;
    private boolean crouchRequested = false;
    private boolean shootRight = false;
    private byte attackStep = 0;
    private final byte maxLevels;
    private byte bossOffset;
    public int bonusScore;
    private int attackCooldown;
    private boolean confirmYes;
    private Image pauseImage;
    private Image titleImage;
    private Image overlayImage;
    public long startTime;
    public long elapsedTime;
    private short ammoCount;
    private int actionFrame;
    private int blinkTimer;
    private int aimDir;
    private boolean bouncing;
    private boolean altAttackMode;
    private int shakeTicks;
    private int[] itemX;
    private int[] itemY;
    private byte[][] enemyWaves;
    private String[] imagePaths;
    public short[][] drawPositions;
    private byte[][] animTable;
    public int[] groundLevel;
    public short[] hitboxes;
    private boolean bossWarning;
    private int animIndex;
    private int bossTarget;
    private byte currentMap;
    private byte swapCost;
    public short[][] bossMoves;
    public short[][][][] stateAnims;
    private int spawnIndex;
    private int spawnTimer;
    private byte[] unlockFlags;
    private byte[] itemFlags;
    private boolean ignoreFireKey;
    public boolean bossDefeated;
    public byte backdropId;
    public byte selectedSlot;
    public int totalKills;
    public int bossDeaths;
    private short respawnDelay;
    private short respawnLimit;
    public static Player currentSound;
    private Player[] soundPlayers;

    public GameScreen() {
        maxLevels = 5;
        bossOffset = 0;
        bonusScore = 0;
        attackCooldown = 0;
        confirmYes = true;
        pauseImage = null;
        titleImage = null;
        overlayImage = null;
        startTime = 0L;
        elapsedTime = 0L;
        ammoCount = 0;
        actionFrame = 0;
        blinkTimer = 10;
        aimDir = 8;
        bouncing = false;
        altAttackMode = false;
        shakeTicks = 0;
        itemX = new int[8];
        itemY = new int[8];
        // Six rows, like animTable and groundLevel. Every value lies in 0..18, within the 19
        // entries of imagePaths and spriteImages.
        enemyWaves = new byte[][] { { 0, 1, 4, 5, 6, 7, 8, 11, 13, 18 },
                { 0, 1, 5, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17 },
                { 2, 4, 5, 8, 9, 10, 12, 13, 14, 15, 16, 17 },
                { 3, 4, 8, 9, 10, 11, 13, 14, 15, 16 },
                { 3, 4, 6, 11, 13, 14, 15, 16 },
                { 3, 4, 7, 10, 11, 13, 14, 15, 16 } };
        imagePaths = new String[] { "/nmap.png", "/yuansu1.png", "/10.png", "/caku.png", "/BING.png", "/car.png",
                "/55.png", "/chai3.png", "/dr1.png", "/fly.png", "/mm.png", "/dr2.png", "/moto.png", "/zj.png",
                "/guangxiao.png", "/bisha.png", "/bmx.png", "/bosss.png", "/lastboss.png" };
        drawPositions = null;
        animTable = new byte[][] { { 0, 1, 2, 45, 47, 49 }, { 0, 1, 2, 45, 47, 49 }, new byte[0],
                { 1, 2, 5, 11, 12, 13, 15 }, { 1, 2, 5, 11, 12, 13, 15 }, { 1, 2, 5, 11, 12, 13, 15 } };
        groundLevel = new int[] { 154, 154, 140, 147, 150, 150 };
        hitboxes = new short[] { 0, 80, 0, 80, 0, 97, 27, 138, 0, 96 };
        bossWarning = false;
        animIndex = -1;
        bossTarget = -1;
        currentMap = 0;
        swapCost = 3;
        bossMoves = null;
        stateAnims = null;
        spawnIndex = 0;
        spawnTimer = 0;
        ignoreFireKey = false;
        bossDefeated = false;
        backdropId = 0;
        selectedSlot = 0;
        totalKills = 0;
        bossDeaths = 0;
        respawnDelay = 120;
        respawnLimit = 15;
        soundPlayers = new Player[5];
    }

    /**
     * Releasing a key clears the held flag its press set in keyPressed. 3, 7 and 9 all share the
     * shooting flag.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == 52 || keyCode == -3) {
            jumpRequested = false;
        } else if (keyCode == 54 || keyCode == -4) {
            fallRequested = false;
        } else if (keyCode == 53 || keyCode == -5) {
            fireHeld = false;
        } else if (keyCode == 51 || keyCode == 55 || keyCode == 57) {
            shooting = false;
        } else if (keyCode == 49) {
            falling = false;
        } else if (keyCode == 50 || keyCode == -1) {
            active = false;
        }
    }

    private final void handleGameKey(int keyCode) {
        try {
            if ((keyCode == 56 || keyCode == -2) && this.gameState == 4) {
                if (this.confirmYes) {
                    // In state 4 the down key only raises attackCooldown while confirmYes is set,
                    // and the up key never takes it below 0.
                    this.attackCooldown++;
                }
            } else if ((keyCode == 50 || keyCode == -1) && this.gameState == 4) {
                if (this.attackCooldown > 0) {
                    this.attackCooldown--;
                }
            } else if ((keyCode == -6 || keyCode == -5 || keyCode == 53) && this.gameState == 3) {
                // Toggling mirrored is saved at once, so the setting persists even if the screen
                // is left right after.
                this.mirrored = !this.mirrored;
                saveGame();
            } else if (keyCode == 52 || keyCode == -3) {
                this.imageIndex--;
                // imageIndex wraps inclusively between itemFirst and initialHp in both directions.
                if (this.imageIndex < this.itemFirst) {
                    this.imageIndex = this.initialHp;
                }
            } else if (keyCode == 54 || keyCode == -4) {
                this.imageIndex++;
                if (this.imageIndex > this.initialHp) {
                    this.imageIndex = this.itemFirst;
                }
            } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
                handleMenuSelection();
            } else if (keyCode == -7) {
                resetScreenMode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private final void startLevel() {
        this.gameState = 1;
        // From stage 4 on, starting a level resets the game and saves the reset state.
        if (this.stage >= 4) {
            resetGame();
            saveGame();
        }
    }

    /**
     * Key codes 48..57 are the digit keys ('5' is 53). The negative codes are FullCanvas keys: -1
     * up, -2 down, -3 left, -4 right, -5 select, -6 left soft key, -7 right soft key. Most actions
     * accept both a digit and the matching arrow.
     */
    public void keyPressed(int keyCode) {
        // a flagged fire key press is swallowed once
        if ((keyCode == 53 || keyCode == -5) && this.ignoreFireKey) {
            this.ignoreFireKey = false;
            return;
        }
        // The speed level is picked by 7, 3 or 9 before any other handling, so these keys also go
        // on to their normal action below.
        if (this.needsReset && !this.infoOpen && this.stage != 0 && this.stage != 2) {
            if (keyCode == 55) {
                this.speedLevel = (byte) 0;
            } else if (keyCode == 51) {
                this.speedLevel = (byte) 1;
            } else if (keyCode == 57) {
                this.speedLevel = (byte) 2;
            }
        }
        if (this.crouchRequested && (keyCode == 50 || keyCode == -1)) {
            return;
        }
        // While that up action is running (canScroll false), the down key is ignored entirely.
        if (!this.canScroll && (keyCode == 56 || keyCode == -2)) {
            return;
        }
        // lastKeyCode is recorded before the visibility check, so it changes even while the canvas
        // is hidden.
        this.lastKeyCode = keyCode;
        if (!isShown()) {
            return;
        }
        try {
            if (keyCode == 49) {
                this.jumpRequested = false;
                this.fallRequested = false;
            }
            if ((keyCode == 52 || keyCode == -3 || keyCode == 54 || keyCode == -4) && this.falling) {
                return;
            }
            if (this.gameOver) {
                if (this.finished) {
                    if (keyCode == -7) {
                        this.finished = false;
                        this.attackCooldown = 0;
                    } else if (keyCode == 56 || keyCode == -2) {
                        if (this.confirmYes) {
                            this.attackCooldown++;
                        }
                    } else if ((keyCode == 50 || keyCode == -1) && this.attackCooldown > 0) {
                        this.attackCooldown--;
                    }
                } else if (this.aborted) {
                    if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                        this.mirrored = !this.mirrored;
                        saveGame();
                    } else if (keyCode == -7) {
                        this.aborted = false;
                    }
                } else if (keyCode == 52 || keyCode == -3) {
                    // The pause menu index wraps through 0..3 in both directions.
                    if (this.menuIndex > 0) {
                        this.menuIndex--;
                    } else {
                        this.menuIndex = 3;
                    }
                } else if (keyCode == 54 || keyCode == -4) {
                    if (this.menuIndex < 3) {
                        this.menuIndex++;
                    } else {
                        this.menuIndex = 0;
                    }
                } else if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    if (this.menuIndex == 0) {
                        this.gameOver = false;
                        // Only logos 0..2 and the splash image are released. logos[3] is kept.
                        for (int i = 0; i < 3; i++) {
                            this.logos[i] = null;
                        }
                        this.splashImage = null;
                    } else if (this.menuIndex == 1) {
                        this.aborted = true;
                    } else if (this.menuIndex == 2) {
                        this.finished = true;
                        this.confirmYes = true;
                    } else if (this.menuIndex == 3) {
                        this.gameOver = false;
                        for (int j = 0; j < 3; j++) {
                            this.logos[j] = null;
                        }
                        initNewGame();
                    }
                }
                return;
            }
            if (this.infoOpen) {
                if (keyCode == -7) {
                    this.infoOpen = false;
                    this.exitRequested = false;
                    resetActions();
                }
                return;
            }
            if (this.gameState == 6) {
                return;
            }
            if (this.gameState > 0) {
                handleGameKey(keyCode);
                return;
            }
            if (this.inputLocked) {
                if (!this.transitioning) {
                    // From stage 5 onward no next level is set. The screen repaints with inMenu
                    // set and blocks the key thread for one second.
                    if (this.stage >= 5) {
                        this.transitioning = true;
                        this.inMenu = true;
                        repaint();
                        serviceRepaints();
                        sleepMillis(1000);
                        this.transitioning = false;
                        return;
                    }
                    // Stage 3 is replayed while loseRetries is below 2. loseRetries is only reset
                    // here, when play moves on to the next stage.
                    if (this.stage == 3 && this.loseRetries < 2) {
                        setLevel(this.stage);
                    } else {
                        setLevel(this.stage + 1);
                        this.loseRetries = 0;
                    }
                    // The order matters: the new level is set before the transition starts, and
                    // the save runs last, so it records the new stage.
                    this.needsReset = false;
                    beginTransition();
                    saveGame();
                }
                return;
            }
            if (!this.gameOverActive || this.transitioning) {
                if (keyCode == 50 || keyCode == -1) {
                    this.active = true;
                    // While crouching, the up key only stands the player up and clears the pending
                    // crouch direction and active shot.
                    if (this.crouching) {
                        this.crouching = false;
                        this.crouchRequested = false;
                        this.attackStep = (byte) 0;
                        this.activeShot = -1;
                        return;
                    }
                    // The up action starts only when scrolling is allowed and no shot is active.
                    // cameraY2 holds the tick at which it began.
                    if (this.canScroll && this.activeShot == -1) {
                        this.canScroll = false;
                        this.cameraY2 = gameTicks;
                    }
                    return;
                }
                if (keyCode == 56 || keyCode == -2) {
                    if (this.canScroll) {
                        this.crouching = true;
                        this.aimDir = 3;
                    }
                    return;
                }
                if (keyCode == 52 || keyCode == -3) {
                    if (this.crouching) {
                        this.crouchRequested = true;
                        this.shootRight = true;
                    }
                    // While bouncing, left and right are cleared instead of set, so no movement
                    // can be queued.
                    if (this.bouncing) {
                        this.jumpRequested = false;
                        this.attacking = false;
                        return;
                    }
                    this.jumpRequested = true;
                    this.attacking = true;
                    return;
                }
                if (keyCode == 54 || keyCode == -4) {
                    if (this.crouching) {
                        this.crouchRequested = true;
                        this.shootRight = false;
                    }
                    if (this.bouncing) {
                        this.fallRequested = false;
                        return;
                    }
                    this.fallRequested = true;
                    this.attacking = false;
                    return;
                }
                if (keyCode == 53 || keyCode == -5) {
                    this.fireHeld = true;
                    return;
                }
                // Keys 3, 7 and 9 start shooting only while aimDir is below 14, that is while no
                // special is running. 7 and 9 are also ignored in stage 2.
                if (keyCode == 51 && this.aimDir < 14) {
                    this.shooting = true;
                    return;
                }
                if ((keyCode == 55 || keyCode == 57) && this.stage != 2 && this.aimDir < 14) {
                    this.shooting = true;
                    return;
                }
                if (keyCode == 49) {
                    this.falling = true;
                    return;
                }
                if (keyCode == -6) {
                    this.backPressed = true;
                    return;
                }
                if (keyCode == 42) {
                    onHide();
                }
                return;
            }
            if (keyCode == -6) {
                initNewGame();
                this.gameOverActive = false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private final boolean checkEnemyHits() {
        // Character 1 never lands a contact hit, so the fire key always goes on to shooting for
        // that character.
        if (this.character == 1) {
            return false;
        }
        boolean hit = false;
        for (int i = 0; i < 8; i++) {
            if (this.enemyActive[i] != -1) {
                // dx compares the horizontal centres of player and enemy. Both dx and dy are
                // negated for a right-facing player, so one window serves both facings.
                int dx = (this.playerX + (GameTables.playerWidths[this.character] / 2))
                        - (this.enemyX2[i] + (GameTables.enemyWidths[this.enemyType[i]] / 2));
                int dy = this.playerY - this.enemyY2[i];
                if (!this.facingLeft) {
                    dx = 0 - dx;
                    dy = 0 - dy;
                }
                // A hit needs dx in (-30, min(player width, 30)] and dy in (-20, 20]. Every enemy
                // inside the window is hit in the same call.
                if (dx <= GameTables.playerWidths[this.character] && dx > -30 && dy > -20 && dy <= 20 && dx > -30
                        && dx <= 30) {
                    hit = true;
                    if (this.enemyType[i] == 11 && this.animStates[i] == (byte) 3) {
                        this.bossHit = true;
                    }
                    // Each contact removes 2 hp, and an enemy at 0 or below is killed right away.
                    this.enemyHp[i] = this.enemyHp[i] - 2;
                    if (!this.enemyHitSeen[i]) {
                        this.enemyHitSeen[i] = true;
                    }
                    if (this.enemyHp[i] <= 0) {
                        killEnemy(i);
                    }
                }
            }
        }
        // After any hit the held attack flags are cleared and comboHits is stamped with the tick
        // count, which starts the cooldown checked in handleFireKey.
        if (hit) {
            setCursor(10);
            this.falling = false;
            this.fireHeld = false;
            this.shooting = false;
            this.comboHits = gameTicks;
        }
        return hit;
    }

    private final void spawnShots() {
        // The phase is first set from whether any bonus remains. Phases 1 and 5 spend one unit of
        // bonus per shot.
        if (this.bonus <= 0) {
            this.attackPhase = 0;
        } else {
            this.attackPhase = 1;
        }
        if (this.attackPhase == 1 || this.attackPhase == 5) {
            this.bonus--;
        }
        int shotCount = 1;
        // the second character's special attack spawns five shots at once
        if (this.character == 1 && this.aimDir == 14 && this.mp >= 10) {
            shotCount = 5;
        }
        for (int shot = 0; shot < shotCount; shot++) {
            // Each shot takes the first free slot of the 20 effect slots and then breaks out. If
            // every slot is busy, that shot is dropped without notice.
            for (int slot = 0; slot < 20; slot++) {
                if (this.effectActive[slot]) {
                    continue;
                }
                // Shot positions are kept in hundredths of a pixel, so table offsets in pixels are
                // scaled by 100 below.
                this.effectX[slot] = this.playerX * 100;
                this.effectY[slot] = this.playerY * 100;
                if (this.aimDir == 9) {
                    if (this.attackPhase == 2 || this.attackPhase == 0 || this.attackPhase == 1) {
                        this.projLife[slot] = -1000;
                        this.projSpeed[slot] = 0;
                        if (this.attackPhase == 2) {
                            // nextInt() can be negative, so the remainder spans -2..2. The
                            // horizontal jitter is therefore -3..1 pixels.
                            this.effectX[slot] += (random.nextInt() % 3 - 1) * 100;
                        }
                        if (this.facingLeft) {
                            this.effectX[slot] -= GameTables.shotOffsets[this.character][7] * 100;
                        } else {
                            this.effectX[slot] += GameTables.shotOffsets[this.character][7] * 100;
                        }
                        this.effectY[slot] += GameTables.shotOffsets[this.character][8] * 100;
                    }
                } else if (this.aimDir >= 14) {
                    this.attackPhase = 1;
                    this.comboHits = gameTicks;
                    if (this.character == 0) {
                        if (this.aimDir == 15) {
                            this.effectY[slot] -= 2300;
                            if (this.facingLeft) {
                                this.effectX[slot] -= 3600;
                            } else {
                                this.effectX[slot] += 3600;
                            }
                            this.projSpeed[slot] = 1000;
                            this.projLife[slot] = 0;
                        } else if (this.cursor == 5) {
                            this.effectY[slot] -= 3000;
                            if (this.facingLeft) {
                                this.effectX[slot] -= 1200;
                            } else {
                                this.effectX[slot] += 1200;
                            }
                            this.projSpeed[slot] = 1000;
                            this.projLife[slot] = 0;
                        } else if (this.aimDir == 16 && this.cursor == 6) {
                            this.effectY[slot] -= 3500;
                            if (this.facingLeft) {
                                this.effectX[slot] -= 1100;
                            } else {
                                this.effectX[slot] += 1100;
                            }
                            this.projSpeed[slot] = 920;
                            this.projLife[slot] = -380;
                        } else if (this.aimDir == 16 && this.cursor == 7) {
                            this.effectY[slot] -= 3900;
                            if (this.facingLeft) {
                                this.effectX[slot] -= 900;
                            } else {
                                this.effectX[slot] += 900;
                            }
                            this.projSpeed[slot] = 700;
                            this.projLife[slot] = -700;
                        } else if (this.aimDir == 16 && this.cursor == 8) {
                            this.effectY[slot] -= 4100;
                            if (this.facingLeft) {
                                this.effectX[slot] -= 500;
                            } else {
                                this.effectX[slot] += 500;
                            }
                            this.projSpeed[slot] = 380;
                            this.projLife[slot] = -920;
                        } else if (this.aimDir == 16 && this.cursor == 9) {
                            this.effectY[slot] -= 4200;
                            this.projSpeed[slot] = 0;
                            this.projLife[slot] = -1000;
                        }
                    } else if (this.character == 1) {
                        try {
                            // specialShotOffsets is read in groups of four per shot: x offset, y
                            // offset, speed, life. Speed and life are stored in tenths of 1000, so
                            // a table value of 5 becomes 500.
                            this.effectY[slot] += GameTables.specialShotOffsets[shot * 4 + 1] * 100;
                            if (this.facingLeft) {
                                this.effectX[slot] -= GameTables.specialShotOffsets[shot * 4] * 100;
                            } else {
                                this.effectX[slot] += GameTables.specialShotOffsets[shot * 4] * 100;
                            }
                            this.projSpeed[slot] = GameTables.specialShotOffsets[shot * 4 + 2] * 1000 / 10;
                            this.projLife[slot] = GameTables.specialShotOffsets[shot * 4 + 3] * 1000 / 10;
                        } catch (Exception e) {
                            System.out.println(new StringBuffer().append("error............").append(e.toString())
                                    .toString());
                        }
                    }
                } else {
                    if (this.stage != 2) {
                        if (this.facingLeft) {
                            this.effectX[slot] -= GameTables.shotOffsets[this.character][5] * 100;
                        } else {
                            this.effectX[slot] += GameTables.shotOffsets[this.character][5] * 100;
                        }
                        this.effectY[slot] += GameTables.shotOffsets[this.character][6] * 100;
                        this.projSpeed[slot] = 1000;
                        this.projLife[slot] = 0;
                    } else if (this.stage == 2) {
                        if (this.facingLeft) {
                            // In stage 2 the ordinary shot uses the specialShotOffsets group
                            // selected by bossOffset instead of the character's shotOffsets row.
                            this.effectX[slot] -= GameTables.specialShotOffsets[this.bossOffset * 4] * 100;
                        } else {
                            this.effectX[slot] += GameTables.specialShotOffsets[this.bossOffset * 4] * 100;
                        }
                        this.effectY[slot] += GameTables.specialShotOffsets[this.bossOffset * 4 + 1] * 100;
                        this.projSpeed[slot] = 1000 * GameTables.specialShotOffsets[this.bossOffset * 4 + 2] / 10;
                        this.projLife[slot] = 1000 * GameTables.specialShotOffsets[this.bossOffset * 4 + 3] / 10;
                    }
                    if (this.attackPhase == 2) {
                        // As above, the signed remainder makes this vertical jitter -6..2 pixels.
                        this.effectY[slot] += (random.nextInt() % 5 - 2) * 100;
                    }
                }
                if (this.crouching && this.character == 0) {
                    this.effectY[slot] += 900;
                }
                // Offsets and speeds above are written for a right-facing player. The speed sign
                // is flipped here, after they are all set, so left-facing shots move left.
                if (this.facingLeft) {
                    this.projSpeed[slot] = -this.projSpeed[slot];
                }
                this.effectFrame[slot] = 0;
                this.effectType[slot] = this.attackPhase;
                this.effectActive[slot] = true;
                this.projHit[slot] = true;
                if (this.character == 0 && this.aimDir == 9) {
                    this.effectY[slot] -= 400;
                }
                break;
            }
        }
        // Keeps bonus within 0..999. When it runs out, the phase goes back to 1, or to 0 for
        // character 0.
        if (this.bonus <= 0) {
            this.bonus = 0;
            this.attackPhase = 1;
            if (this.character == 0) {
                this.attackPhase = 0;
            }
        } else if (this.bonus > 999) {
            this.bonus = 999;
        }
    }

    private final void handleFireKey(int keyCode) {
        if (!this.inputLocked && this.needsReset && !this.inMenu) {
            // A contact hit uses up the press, so no shot or special follows it. Contact is only
            // tried once more than 4 ticks have passed since the last attack.
            if (gameTicks - this.comboHits > 4 && checkEnemyHits()) {
                return;
            }
            // Minimum ticks between attacks depend on the phase: more than 4 for phases 0 and 1,
            // more than 1 for phase 2, more than 6 for phase 5. Any other phase never attacks.
            if (this.attackPhase == 1 && gameTicks - this.comboHits > 4
                    || this.attackPhase == 0 && gameTicks - this.comboHits > 4
                    || this.attackPhase == 2 && gameTicks - this.comboHits > 1
                    || this.attackPhase == 5 && gameTicks - this.comboHits > 6) {
                if (keyCode == 51 && this.speedLevel == (byte) 0) {
                    updateFrame(4);
                } else if (keyCode == 51 && this.speedLevel > (byte) 0) {
                    updateFrame(1);
                } else if (this.attackPhase == 1) {
                    updateFrame(0);
                } else if (this.attackPhase == 0) {
                    updateFrame(0);
                } else if (this.attackPhase == 5) {
                    updateFrame(0);
                }
                this.comboHits = gameTicks;
                if (keyCode == 49) {
                    setCursor(9);
                    this.crouching = false;
                } else if (keyCode == 51 && this.mp >= this.strikeFrames[this.character][this.speedLevel]) {
                    if (this.character == 0) {
                        // Character 0's special uses cursor and aimDir values 14, 15 or 16, one
                        // for each speed level. spawnShots branches on these.
                        setCursor(14 + this.speedLevel);
                        this.actionFrame = -1;
                        this.aimDir = 14 + this.speedLevel;
                    } else if (this.character == 1) {
                        setCursor(14);
                        this.actionFrame = -1;
                        this.aimDir = 14;
                    }
                    this.mp -= this.strikeFrames[this.character][this.speedLevel];
                } else if (this.crouching) {
                    setCursor(5);
                } else if (this.altAttackMode) {
                    setCursor(13);
                } else {
                    setCursor(2);
                }
            }
        }
    }

    /**
     * Draws one frame of a vertical strip of equal-height frames: the clip keeps only the frame's
     * rectangle, and the image is shifted up by frame * height. For example frame 2 with height 30
     * draws the image at y - 60, so only its rows 60..89 show. The clip is then reset to the full
     * 240x320 screen for later drawing.
     */
    private void drawClippedImage(Graphics graphics, Image image, int x, int y, int frame, int width, int height, boolean useDirect) {
        try {
            int offsetY = frame * height;
            DirectGraphics directGraphics;
            if (useDirect) {
                directGraphics = DirectUtils.getDirectGraphics(graphics);
                graphics.setClip(x, y, width, height);
                // 8192 is DirectGraphics.FLIP_HORIZONTAL, so the direct path always draws the
                // frame mirrored left to right.
                directGraphics.drawImage(image, x, y - offsetY, this.anchor, 8192);
                graphics.setClip(0, 0, 240, 320);
                return;
            }
            graphics.setClip(x, y, width, height);
            graphics.drawImage(image, x, y - offsetY, this.anchor);
            graphics.setClip(0, 0, 240, 320);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (this.loadStep == 1) {
            // Centres the splash image: a 200-pixel-wide image gets x = (240 - 200) / 2 = 20.
            drawClippedImage(graphics, this.splashImage2, (240 - this.splashImage2.getWidth()) / 2, (320 - this.splashImage2.getHeight()) / 2, 0, this.splashImage2.getWidth(), this.splashImage2.getHeight(), false);
        } else if (this.loadStep == 2) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawClippedImage(graphics, this.splashImage2, (240 - this.splashImage2.getWidth()) / 2, (320 - this.splashImage2.getHeight()) / 2, 0, this.splashImage2.getWidth(), this.splashImage2.getHeight(), false);
            graphics.setColor(0);
            // loadProgress is read as a percentage of the 180-pixel bar. It is multiplied before
            // dividing so integer division keeps precision: 50 gives 90 px, 100 fills the bar.
            graphics.fillRect(30, 310, (this.loadProgress * 180) / 100, 3);
            graphics.setColor(0);
            graphics.drawRect(30, 310, 180, 3);
        }
    }
}
