/*
 * Runs a side-scrolling shooter on a 240 by 320 Nokia full-screen canvas. It handles keys, runs a
 * fixed-rate world tick, paints menus, scenes and the HUD, loads per-stage resources and saves
 * progress to a record store. startGame loads splash images and sounds, shows the menu, reads the
 * saved record and enters gameLoop, which loops for the life of the app. Key callbacks mostly set
 * flags such as leftHeld or pauseRequested; the loop acts on them on its next tick, then repaint
 * and serviceRepaints draw the result. beginTransition sets levelLoadPending, and the loop then
 * runs allocateBuffers, loadLevelImages, loadLevelData and initLevel in that order.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * FullCanvas covers the whole 240 by 320 display, which paint splits into a 280 px play area and a
 * 40 px HUD strip at the bottom. Several fields, including gameTicks, the player's screen position
 * and the spawn and item tables, are static and so shared by every instance.
 */
public final class GameScreen extends FullCanvas {
    /**
     * When true, the next gameplay tick clears every held action and turns it into infoOpen.
     * keyPressed then waits for the right soft key (-7) to close it.
     */
    private boolean infoPending = false;
    /**
     * Part of stage 3 being played, 0 or 1; the second exit counts it on to 2. It selects
     * /map31.bin, the startCameraY row and which stage 3 exit test applies. quitToMenu and moving
     * past stage 3 reset it to 0.
     */
    private int stagePart = 0;
    /**
     * Direction of the type 13 charge in state 6. It is one field rather than one per slot, so
     * every charging slot reads and flips the same value.
     */
    private boolean chargingLeft = true;
    /**
     * Set when a type 11 enemy in state 3 is hit by a shot or by melee. The type 11 state 3
     * handler consumes it, moving the enemy to state 6 or to bossNextState and clearing it again.
     */
    private boolean bossHit = false;
    /**
     * Chosen special, 0, 1 or 2 from keys 7, 3 and 9, and a column of specialMpCost. For character
     * 0 it also picks pose 14 + specialLevel, which spawnShots branches on. allocateBuffers resets
     * it to 0 on every level load.
     */
    private byte specialLevel = 0;
    /**
     * Rows are indexed by characterType and columns by specialLevel. Each value is the mp
     * needed before a queued shot fires.
     */
    private byte[][] specialMpCost = {{10, 12, 15}, {10}};
    /**
     * Main menu labels /0.png to /5.png, one per menuIndex. drawScreen reloads a missing one on
     * demand, and loadLevelImages releases entries 0..4.
     */
    private Image[] menuImages = new Image[6];
    private int loopCount = 0;
    /**
     * grounded as it stood at the end of the previous tick. The movement code treats the player as
     * airborne only when both this and grounded are false.
     */
    private boolean wasGrounded = false;
    private boolean canContinue = true;
    private boolean imagesLoaded = false;
    /**
     * True while a one-second hold is painted and slept through. keyPressed ignores the continue
     * key during it, and gameplay keys stay accepted while it is set even when gameOverActive is
     * true.
     */
    private boolean transitioning = false;
    /**
     * Current state of each of the 8 enemy slots. stateActions[type][state] maps it to an animation
     * row.
     */
    private byte[] animStates = new byte[8];
    /**
     * State a type 11 enemy takes after state 3 once bossHit is set. States 10, 11 and 12 choose
     * it before returning to state 3, and the state 3 handler resets it to 0 after use.
     */
    private byte bossNextState = 0;
    private byte modeIndex = 0;
    /**
     * Pickup positions and kinds, rebuilt by loadLevelData from spawn records with negative types.
     * itemType 0 refills hp, 1 grants power ammo and 2 refills mp, as checkItemPickups applies
     * them.
     */
    private static short[] itemX;
    private static short[] itemY;
    private static short[] itemType;
    /**
     * Blink counter for taken items, running 0..6. It is a single field, so items blinking at the
     * same time advance one shared count.
     */
    private byte itemBlink = 0;
    /**
     * Five entries each from allocateBuffers. initLevel sets every entry visible and not taken; a
     * taken item blinks in paint and then becomes invisible.
     */
    private boolean[] itemVisible;
    private boolean[] itemTaken;
    /**
     * Every object record of the current map in file order, with negative spawnType marking a
     * pickup. spawnBeyondEdge and spawnNearby stop at the first record past their range, so they
     * expect ascending x. On stage 0 the opening scene moves these entries directly as actor
     * positions.
     */
    private static short[] spawnX;
    private static short[] spawnY;
    private static byte[] spawnType;
    /**
     * Vertical offset of the dialog text in drawDialog, counted in lines of font height plus 2.
     */
    private int dialogScroll = 0;
    /**
     * While true, paint draws only the credits and the loop only repaints. drawCredits clears it
     * when the scroll ends.
     */
    private boolean showCredits = false;
    /**
     * Name entry state for gameState 6: three initials, the cursor slot, the table row being
     * edited and a blink counter cycling through 0..5.
     */
    private String[] initials = new String[3];
    private int cursorPos = 0;
    private int entryRow;
    private int blinkTick = 0;
    /**
     * Five table rows, written and read as score and name pairs by saveGame and loadGame.
     */
    public final int[] highScores = {5000, 4000, 3000, 2000, 0};
    public final String[] highNames = {"AAA", "BBB", "CCC", "DDD", "EEE"};
    /**
     * bombCount raises maxHp and maxMp by 3 per point at initLevel and is capped at 5 at each
     * stage end. hitCount and comboCount are zeroed per level and banked into score and lives at
     * the exit.
     */
    public int bombCount;
    public int score;
    public int healthPerStage;
    public int hitCount;
    public int comboCount;
    public int lives;
    /**
     * One small proportional font for all text. paint sets it on every call, and the score tables
     * measure with it to right-align the numbers.
     */
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Index into startLives, saved and loaded with the record.
     */
    private int difficulty = 1;
    private boolean soundOn = true;
    private boolean musicOn = true;
    /**
     * Lines shown by drawDialog in gameState 11; initLevel clears them.
     */
    private String[] dialogLines;
    /**
     * Percentage 0..100 drawn as a bar by drawSplash and drawLoading. setLoadProgress caps it at
     * 100.
     */
    public int loadProgress = 0;
    public GameMIDlet midlet;
    /**
     * infoOpen blocks gameplay keys until -7. paused shows the pause menu and stops gameTicks.
     * pauseRequested is a one-pass request that the loop turns into paused. pauseMenuIndex runs
     * through 0..3.
     */
    public boolean infoOpen = false;
    public boolean paused = false;
    public boolean pauseRequested = false;
    public boolean pauseHelpShown = false;
    public boolean pauseSoundShown = false;
    public int pauseMenuIndex = 0;
    /**
     * Pause labels /1.png, /2.png, /3.png and /11.png. They are loaded together whenever entry 0
     * or the splash is missing.
     */
    public Image[] pauseMenuImages = new Image[4];
    /**
     * First splash, shown while loadStep is 1 and dropped once startGame has finished loading.
     */
    private Image startSplashImage;
    private Image splashImage;
    /**
     * True from the end of a level load until the stage exit, a death, a scene transition or
     * quitToMenu. The gameplay tick runs only while it is set.
     */
    private boolean playing = false;
    /**
     * Set by beginTransition. The loop then loads the stage, clears this flag and sets playing.
     */
    private boolean levelLoadPending = false;
    /**
     * While above 0, paint shows only the splash: 1 the first image, 2 plain black, 3 the image
     * with a progress bar.
     */
    public int loadStep = 1;
    /**
     * Screen selector: 0 gameplay, 1 main menu, 2 info text, 3 sound option, 4 story and help, 5
     * high scores, 6 name entry, 11 dialog. Any value above 0 routes keys to handleMenuKey and
     * painting to drawScreen.
     */
    public int gameState;
    /**
     * menuIndex wraps within menuFirst..menuLast. It selects both the label image and the action
     * taken in handleMenuSelection.
     */
    public int menuIndex = 0;
    public int menuLast = 5;
    public int menuFirst = 0;
    /**
     * When false, scrollCamera keeps the camera still and moves the player on screen. It is
     * cleared when a type 13, or a type 10 on stage 3, engages the player, and killEnemy restores
     * it when such a boss dies, so the view stays fixed for the fight.
     */
    private boolean canScroll = true;
    /**
     * Set once cameraX comes within 50 px of stageDistances[stage]; initLevel clears it.
     */
    private boolean stageEndReached = false;
    private byte currentMap;
    /**
     * Set at the stage exit. paint then shows the continue prompt, and the next key in keyPressed
     * picks the next stage or part and starts loading it.
     */
    private boolean awaitingKey = false;
    /**
     * Counts kills of type 9 enemies, each also worth 5000 bonus points.
     */
    private byte itemsCollected;
    /**
     * Set when a boss type dies: 13, 11, 12, or 10 on stage 3. It enables the exit at the right
     * end of the map. On stage 1 it also stops further spawns and lifts the 180 px screen limit.
     */
    private boolean bossCleared = false;
    /**
     * Camera x per stage at which stageEndReached is set; the test fires 50 px early.
     */
    private int[] stageDistances = {2040, 2000, 4096, 2720, 2000, 1720, 2720};
    /**
     * One flag per spawn record. It is set when a type 9, 10 or 13 from that record is killed, so
     * spawnEnemy never brings it back.
     */
    private boolean[] spawnUsed;
    /**
     * enemyActive holds the spawn index of the enemy in each slot, or the id given to occupySlot,
     * and -1 for a free slot. On stage 0 the active, position and type arrays have 17 entries for
     * the opening scene; all other enemy arrays always have eight.
     */
    private int[] enemyActive;
    private int[] enemyX;
    private int[] enemyY;
    private byte[] enemyType;
    /**
     * enemyGun -1 means the type never shoots. enemyLastShot holds the tick of the slot's last
     * shot.
     */
    private int[] enemyGun;
    private int[] enemyLastShot;
    /**
     * Direction code 0..7 from the enemy to the player. It is recomputed each tick while
     * enemyAction is -1.
     */
    private int[] enemyFacing;
    /**
     * -1 while alive. killEnemy sets 0, and the slot is freed once its state 5 animation finishes.
     */
    private int[] enemyDying;
    /**
     * -1 lets the facing check run again. Spawning, kills and animation restarts set it to -1.
     */
    private int[] enemyAction;
    private int[] enemyFrame;
    private int[] enemyHp;
    /**
     * Set by a hit and cleared again at the end of the same tick.
     */
    private boolean[] enemyHurt;
    /**
     * -1 while idle, 0..5 while counting after the player is noticed, 99 once engaged.
     */
    private int[] enemyAlertTimer;
    /**
     * For a flying type 10 these hold its x and y velocity in px per tick.
     */
    private byte[] enemyVelX;
    private byte[] enemyVelY;
    /**
     * Tick number until which damagePlayer ignores hits. initLevel sets -1 so the first hit always
     * counts.
     */
    private int invulnerableUntil;
    /**
     * Toggled every tick during the first part of invulnerability, so paint skips the player on
     * alternate frames.
     */
    private boolean playerHidden;
    /**
     * Set when hp reaches 0 or the stage 2 floor test finds no platform. paint and the loop then
     * show only the game-over screen.
     */
    private boolean gameOverActive;
    /**
     * maxHp and maxMp start at 100 and grow with bombCount. hp and mp are refilled to them at each
     * level start and by pickups.
     */
    private int maxHp = 100;
    private int maxMp = 100;
    private int hp;
    private int mp;
    /**
     * Shot kind and fire rate. Phases 0 and 1 wait more than 4 ticks, 2 more than 1 and 5 more
     * than 6. spawnShots stores it as projType, so phase 1 shots deal 3 damage and phase 5 shots
     * deal 4.
     */
    private int attackPhase = 0;
    /**
     * gameTicks value of the last shot or melee hit, compared with the cooldowns in handleFireKey.
     */
    private int lastAttackTick = 0;
    /**
     * Projectile slots, indexed 0..19 by the game loop. Positions and velocities are in hundredths
     * of a pixel, and projByPlayer is false for shots fired by enemies.
     */
    private int[] projX;
    private int[] projY;
    private int[] projType;
    private int[] projVelX;
    private int[] projVelY;
    private int[] projFrame;
    /**
     * Type of the enemy that fired each shot, used to look up its damage in enemyDamage.
     */
    private int[] projShooterType;
    private boolean[] projActive;
    private boolean[] projByPlayer;
    /**
     * Power ammo, kept in 0..999. A pickup sets it to 50 and each power shot spends one. The HUD
     * draws one icon per started 10.
     */
    private int powerAmmo = 0;
    /**
     * Ticks since jumpStartTick: 0 is the take-off, 1..12 rising, 13 and later falling.
     */
    private int airTime;
    /**
     * Tick at which the current jump started; gameLoop derives airTime from it.
     */
    private int jumpStartTick = -20;
    /**
     * Grows by one per rising tick while jump is held, staying within 3..12, and returns to 3 once
     * the fall starts.
     */
    private int jumpPower = 3;
    private boolean crouching = false;
    /**
     * Direction of the last horizontal request. scrollCamera reads it for the screen limits on
     * stages 4 and 5.
     */
    public boolean headingLeft = false;
    /**
     * Map size in 16 px tiles, copied from mapColumns and mapRows by initLevel.
     */
    private int mapWidth;
    private int mapHeight;
    /**
     * tileIds holds, per cell, a drawPositions row for the background tile, negative for none.
     * collisionLayer holds an object id, negative for an empty cell. tileObjects holds
     * [drawPositions row, world x, world y], and is null where the id is negative.
     */
    private short[][] tileIds;
    private byte[][] collisionLayer;
    private short[][][] tileObjects;
    /**
     * initLevel points these at the map arrays just loaded. Drawing and collision go through them.
     */
    private short[][] activeTiles;
    private byte[][] activeCollision;
    /**
     * Set by keyPressed and cleared by keyReleased or resetActions; the loop acts on them every
     * tick.
     */
    private boolean fireHeld = false;
    private boolean upShotHeld = false;
    private boolean jumpHeld = false;
    private boolean specialHeld = false;
    /**
     * Stage 0..5, indexing stageImages, solidIds, groundLevel and the per-stage GameTables arrays.
     * drawCredits sets 999 just before endGame.
     */
    public int stage;
    /**
     * Player character for the stage, from stageCharacter. 0 or 1, used as a row of specialMpCost,
     * bodyTable and poseActions.
     */
    private int characterType;
    /**
     * Cleared at the start of every tick and set again by the landing test, so it is only true
     * after ground was found this tick.
     */
    private boolean grounded = true;
    private long lastFpsTime = 0L;
    /**
     * nextInt() % n ranges from -(n-1) to n-1, since the remainder keeps the sign of nextInt.
     */
    private static Random random = new Random();
    /**
     * Counts ticks except while paused is set. It is static, so every GameScreen shares it.
     */
    private static int gameTicks = 0;
    /**
     * Player faces left. It mirrors the sprite, the melee test and the shot offsets and velocity.
     */
    private boolean facingLeft = false;
    /**
     * Frame index within the current move pose; startMove resets it to 0.
     */
    private int animIndex = -1;
    /**
     * Pose forced by an attack or special, -1 when there is none. While it is set, paint uses it
     * as playerPose and the loop steps animIndex through its row.
     */
    private int movePose = -1;
    private Image backgroundImage = null;
    private Image[] buttonImages = new Image[6];
    /**
     * Slot i holds imagePaths[i] for stages whose stageImages row lists i, and null otherwise.
     * Sprite and tile drawing pick the slot as drawPositions column 0 plus 1.
     */
    private Image[] tileImages = new Image[19];
    /**
     * HUD and projectile images shared by all instances, loaded once in loadSplashImages.
     */
    private static Image ammoImage;
    private static Image gaugeImage;
    private static Image digitsImage;
    private static Image hpMpBarImage;
    private static Image hudImage;
    /**
     * The clipped draws place the image by its top-left corner.
     */
    public int anchor = Graphics.TOP | Graphics.LEFT;
    /**
     * Player position on the screen. The player's world position is cameraX + playerScreenX and
     * cameraY + playerScreenY.
     */
    private static int playerScreenX;
    private static int playerScreenY;
    /**
     * Player world position, taken at the start of each tick.
     */
    private int playerX;
    private int playerY;
    /**
     * World pixel shown at the top-left of the 240 by 280 play area.
     */
    private int cameraX;
    private int cameraY;
    private boolean leftHeld = false;
    private boolean rightHeld = false;
    private int lastKeyCode = 0;
    /**
     * A slide starts when a direction is pressed while crouched. slideStep counts animation wraps
     * up to 6, and the sixth ends the slide.
     */
    private boolean sliding = false;
    private boolean slideLeft = false;
    private byte slideStep = 0;
    private final byte maxLevels;
    /**
     * Lean on stage 2, 0..4: moving left raises it and moving right lowers it. It is added to the
     * player's animation row for poses 0..2 and selects the specialShotOffsets group for the
     * ordinary shot.
     */
    private byte bikeLean;
    /**
     * Grows by 5000 per type 9 kill; initLevel resets it.
     */
    public int bonusScore;
    /**
     * Page of the story text and whether more text follows it. drawStoryIntro recomputes
     * helpHasMore on every draw.
     */
    private int helpPage;
    private boolean helpHasMore;
    /**
     * Loaded on the first draw of the game-over and credits screens and released when those
     * screens end.
     */
    private Image gameOverImage;
    private Image failImage;
    private Image winImage;
    public long startTime;
    public long elapsedTime;
    /**
     * Frame counter shared by drawGameOver and drawCredits. Each resets it to 0 when it finishes.
     */
    private short eventFrame;
    /**
     * Counts paint calls. It serves as the animation frame for the player and items and as the
     * timer for background flashes. Starting a special sets it to -1 so the special's animation
     * begins at frame 0.
     */
    private int paintCount;
    /**
     * Paints between white background flashes, re-rolled after each flash.
     */
    private int flashInterval;
    /**
     * Pose index into poseActions. The loop and keyPressed set 1 standing, 3 crouching, 4 sliding,
     * 0 moving on the ground, 6, 11 and 8 through a jump, and 12 landing. startMove supplies 2, 5,
     * 9, 10, 13 and 14..16 for attacks.
     */
    private int playerPose;
    /**
     * landing and landingTicks show the landing pose for three grounded ticks after a jump. inJump
     * is set on take-off and cleared on landing, so a fall without it is a plain drop.
     */
    private boolean landing;
    private boolean inJump;
    private int landingTicks;
    /**
     * unitPathIndex is reset to -1 by setEnemyState. enemyWaitCount counts a type 10's finished
     * waits in state 3.
     */
    private int[] unitPathIndex;
    private int[] enemyWaitCount;
    /**
     * Per stage, which of the 19 imagePaths entries loadLevelImages loads.
     */
    private byte[][] stageImages;
    private String[] imagePaths;
    /**
     * Rows of [image slot minus 1, source x, source y, width, height, front flag], loaded once
     * from /nDrawPos.bin.
     */
    public short[][] drawPositions;
    /**
     * Per stage, the collision ids that count as solid for landing and walls. Stage 2 has none and
     * uses hitboxes instead.
     */
    private byte[][] solidIds;
    /**
     * Per stage, the ground level measured from a view aligned to the map bottom (mapRows * 16 -
     * 176).
     */
    public int[] groundLevel;
    /**
     * Left and right offsets from an object's x for collision ids 0..4, used by the stage 2
     * platform test.
     */
    public short[] hitboxes;
    private boolean blocked;
    /**
     * Set by isFrontClear to 5 minus a small overlap. scrollCamera uses it once as the size of the
     * next step and then resets it to -1.
     */
    private int pendingScroll;
    /**
     * Enemy counterpart of pendingScroll. isEnemyFrontClear sets it and the type 0 and 5 walk step
     * uses it once.
     */
    private int pendingKnockback;
    /**
     * Repeat counter for boss states, shared by every slot. maxBossRepeats is the limit for type
     * 12.
     */
    private byte bossRepeats;
    private byte maxBossRepeats;
    /**
     * loadLevelData reads the animation file only while this is null, and unloadLevelData nulls
     * it.
     */
    public short[][] bossLayout;
    /**
     * animData[set][row] holds the frames of one animation. The set comes from column 0 of the
     * owner's bodyTable row.
     */
    public short[][][][] animData;
    /**
     * Counts type 13 spread shots.
     */
    private int bossShotCount;
    /**
     * Script step of the running scene. Each scene resets it to 0 when it ends.
     */
    private int sceneStep;
    /**
     * Opening scene only: per actor, its animation row (99 hides the actor) and its frame.
     */
    private byte[] actorState;
    private byte[] actorFrame;
    /**
     * True while a scene shows a dialogue line. The next fire key clears it in keyPressed, and the
     * script moves on.
     */
    private boolean textShown;
    /**
     * Set when the current stage's scene ends. allocateBuffers resets it to false on every level
     * load.
     */
    public boolean sceneDone;
    /**
     * Action rows and frames of the two actors in the stage 3 to 5 scenes.
     */
    public byte scenePlayerAction;
    public byte sceneFoeAction;
    public int scenePlayerFrame;
    public int sceneFoeFrame;
    /**
     * Base y and line gap of scene dialogue, in world pixels before cameraY is added.
     */
    private short dialogY;
    private short dialogLineSpacing;
    /**
     * Player of the last sound started. playSound stops it before starting the next one.
     */
    public static Player currentSound;
    /**
     * Five players loaded by loadSounds, indexed by the sound id passed to playSound.
     */
    private Player[] soundPlayers;


    /**
     * Fills the per-stage tables. Level arrays stay null until the first level load.
     */
    public GameScreen() {
        maxLevels = 5;
        bikeLean = 0;
        bonusScore = 0;
        helpPage = 0;
        helpHasMore = true;
        gameOverImage = null;
        failImage = null;
        winImage = null;
        startTime = 0L;
        elapsedTime = 0L;
        eventFrame = 0;
        paintCount = 0;
        flashInterval = 10;
        playerPose = 8;
        landing = false;
        inJump = false;
        landingTicks = 0;
        unitPathIndex = new int[8];
        enemyWaitCount = new int[8];
        // Six rows, like solidIds and groundLevel. Every value lies in 0..18, within the 19
        // entries of imagePaths and tileImages.
        stageImages = new byte[][] { { 0, 1, 4, 5, 6, 7, 8, 11, 13, 18 },
                { 0, 1, 5, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17 },
                { 2, 4, 5, 8, 9, 10, 12, 13, 14, 15, 16, 17 },
                { 3, 4, 8, 9, 10, 11, 13, 14, 15, 16 },
                { 3, 4, 6, 11, 13, 14, 15, 16 },
                { 3, 4, 7, 10, 11, 13, 14, 15, 16 } };
        imagePaths = new String[] { "/nmap.png", "/yuansu1.png", "/10.png", "/caku.png", "/BING.png", "/car.png",
                "/55.png", "/chai3.png", "/dr1.png", "/fly.png", "/mm.png", "/dr2.png", "/moto.png", "/zj.png",
                "/guangxiao.png", "/bisha.png", "/bmx.png", "/bosss.png", "/lastboss.png" };
        drawPositions = null;
        solidIds = new byte[][] { { 0, 1, 2, 45, 47, 49 }, { 0, 1, 2, 45, 47, 49 }, new byte[0],
                { 1, 2, 5, 11, 12, 13, 15 }, { 1, 2, 5, 11, 12, 13, 15 }, { 1, 2, 5, 11, 12, 13, 15 } };
        // Stage 0 ground, for example, lies 154 px below mapRows[0] * 16 - 176.
        groundLevel = new int[] { 154, 154, 140, 147, 150, 150 };
        // Id c uses hitboxes[c * 2] and hitboxes[c * 2 + 1]; id 3, for example, spans x + 27 to x
        // + 138.
        hitboxes = new short[] { 0, 80, 0, 80, 0, 97, 27, 138, 0, 96 };
        blocked = false;
        pendingScroll = -1;
        pendingKnockback = -1;
        bossRepeats = 0;
        maxBossRepeats = 3;
        bossLayout = null;
        animData = null;
        bossShotCount = 0;
        sceneStep = 0;
        textShown = false;
        sceneDone = false;
        scenePlayerAction = 0;
        sceneFoeAction = 0;
        scenePlayerFrame = 0;
        sceneFoeFrame = 0;
        dialogY = 120;
        dialogLineSpacing = 15;
        soundPlayers = new Player[5];
    }

    /**
     * Releasing a key clears the held flag its press set in keyPressed. 3, 7 and 9 all share the
     * specialHeld flag.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == KEY_NUM4 || keyCode == -3) {
            leftHeld = false;
        } else if (keyCode == KEY_NUM6 || keyCode == -4) {
            rightHeld = false;
        } else if (keyCode == KEY_NUM5 || keyCode == -5) {
            fireHeld = false;
        } else if (keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
            specialHeld = false;
        } else if (keyCode == KEY_NUM1) {
            upShotHeld = false;
        } else if (keyCode == KEY_NUM2 || keyCode == -1) {
            jumpHeld = false;
        }
    }

    /**
     * Only reached while gameState is above 0 and not 6. Branches are checked in order, so state 4
     * uses up and down for pages and state 3 uses select for the sound toggle before the general
     * left, right and select handling. Left and right change menuIndex on any menu screen, though
     * only state 1 acts on it.
     */
    private final void handleMenuKey(int keyCode) {
        try {
            if ((keyCode == KEY_NUM8 || keyCode == -2) && this.gameState == 4) {
                if (this.helpHasMore) {
                    // In state 4 the down key only raises helpPage while helpHasMore is set,
                    // and the up key never takes it below 0.
                    this.helpPage++;
                }
            } else if ((keyCode == KEY_NUM2 || keyCode == -1) && this.gameState == 4) {
                if (this.helpPage > 0) {
                    this.helpPage--;
                }
            } else if ((keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) && this.gameState == 3) {
                // Toggling soundOn is saved at once, so the setting persists even if the screen
                // is left right after.
                this.soundOn = !this.soundOn;
                saveGame();
            } else if (keyCode == KEY_NUM4 || keyCode == -3) {
                this.menuIndex--;
                // menuIndex wraps inclusively between menuFirst and menuLast in both directions.
                if (this.menuIndex < this.menuFirst) {
                    this.menuIndex = this.menuLast;
                }
            } else if (keyCode == KEY_NUM6 || keyCode == -4) {
                this.menuIndex++;
                if (this.menuIndex > this.menuLast) {
                    this.menuIndex = this.menuFirst;
                }
            } else if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                // handleMenuSelection acts only in gameState 1, so select does nothing on screens
                // 2, 4 and 5.
                handleMenuSelection();
            } else if (keyCode == -7) {
                // The right soft key returns screens 2 to 5 to the main menu.
                resetScreenMode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the credits finish, with stage already set to 999, so the saved record starts
     * over at stage 0. A lower stage only returns to gameState 1.
     */
    private final void endGame() {
        this.gameState = 1;
        // From stage 4 on, ending the game resets it and saves the reset state.
        if (this.stage >= 4) {
            resetGame();
            saveGame();
        }
    }

    /**
     * The digit keys arrive as KEY_NUM0 to KEY_NUM9. The negative codes are FullCanvas keys: -1
     * up, -2 down, -3 left, -4 right, -5 select, -6 left soft key, -7 right soft key. Most actions
     * accept both a digit and the matching arrow.
     */
    public void keyPressed(int keyCode) {
        // a flagged fire key press is swallowed once
        if ((keyCode == KEY_NUM5 || keyCode == -5) && this.textShown) {
            this.textShown = false;
            return;
        }
        // The special level is picked by 7, 3 or 9 before any other handling, so these keys also go
        // on to their normal action below.
        if (this.playing && !this.infoOpen && this.stage != 0 && this.stage != 2) {
            if (keyCode == KEY_NUM7) {
                this.specialLevel = 0;
            } else if (keyCode == KEY_NUM3) {
                this.specialLevel = 1;
            } else if (keyCode == KEY_NUM9) {
                this.specialLevel = 2;
            }
        }
        // While sliding, the jump key is dropped before anything else sees it.
        if (this.sliding && (keyCode == KEY_NUM2 || keyCode == -1)) {
            return;
        }
        // While a jump is running (grounded false), the down key is ignored entirely.
        if (!this.grounded && (keyCode == KEY_NUM8 || keyCode == -2)) {
            return;
        }
        // Recorded even while the canvas is hidden, since the visibility check follows.
        this.lastKeyCode = keyCode;
        if (!isShown()) {
            return;
        }
        try {
            // The up-shot key cancels left and right so the player stands still while firing
            // upwards.
            if (keyCode == KEY_NUM1) {
                this.leftHeld = false;
                this.rightHeld = false;
            }
            // Directions are ignored while the up-shot key is held.
            if ((keyCode == KEY_NUM4 || keyCode == -3 || keyCode == KEY_NUM6 || keyCode == -4) && this.upShotHeld) {
                return;
            }
            // The pause menu has three views: help pages, the sound toggle and the four-entry
            // list. Left and right wrap pauseMenuIndex through 0..3. Select resumes, opens sound,
            // opens help or quits to the main menu. Every key returns here, so no gameplay flag
            // changes while paused.
            if (this.paused) {
                if (this.pauseHelpShown) {
                    if (keyCode == -7) {
                        this.pauseHelpShown = false;
                        this.helpPage = 0;
                    } else if (keyCode == KEY_NUM8 || keyCode == -2) {
                        if (this.helpHasMore) {
                            this.helpPage++;
                        }
                    } else if ((keyCode == KEY_NUM2 || keyCode == -1) && this.helpPage > 0) {
                        this.helpPage--;
                    }
                } else if (this.pauseSoundShown) {
                    if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                        this.soundOn = !this.soundOn;
                        saveGame();
                    } else if (keyCode == -7) {
                        this.pauseSoundShown = false;
                    }
                } else if (keyCode == KEY_NUM4 || keyCode == -3) {
                    if (this.pauseMenuIndex > 0) {
                        this.pauseMenuIndex--;
                    } else {
                        this.pauseMenuIndex = 3;
                    }
                } else if (keyCode == KEY_NUM6 || keyCode == -4) {
                    if (this.pauseMenuIndex < 3) {
                        this.pauseMenuIndex++;
                    } else {
                        this.pauseMenuIndex = 0;
                    }
                } else if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                    if (this.pauseMenuIndex == 0) {
                        this.paused = false;
                        // Only pauseMenuImages 0..2 and the splash image are released.
                        // pauseMenuImages[3] is kept.
                        for (int i = 0; i < 3; i++) {
                            this.pauseMenuImages[i] = null;
                        }
                        this.splashImage = null;
                    } else if (this.pauseMenuIndex == 1) {
                        this.pauseSoundShown = true;
                    } else if (this.pauseMenuIndex == 2) {
                        this.pauseHelpShown = true;
                        this.helpHasMore = true;
                    } else if (this.pauseMenuIndex == 3) {
                        this.paused = false;
                        for (int j = 0; j < 3; j++) {
                            this.pauseMenuImages[j] = null;
                        }
                        quitToMenu();
                    }
                }
                return;
            }
            // While info is open only -7 has an effect, and it also clears held actions.
            if (this.infoOpen) {
                if (keyCode == -7) {
                    this.infoOpen = false;
                    this.infoPending = false;
                    resetActions();
                }
                return;
            }
            // Name entry swallows every key at this point.
            if (this.gameState == 6) {
                return;
            }
            if (this.gameState > 0) {
                handleMenuKey(keyCode);
                return;
            }
            // Any key continues while the stage-end prompt is shown.
            if (this.awaitingKey) {
                if (!this.transitioning) {
                    // From stage 5 onward no next level is set. The screen repaints with showCredits
                    // set and blocks the key thread for one second.
                    if (this.stage >= 5) {
                        this.transitioning = true;
                        this.showCredits = true;
                        repaint();
                        serviceRepaints();
                        sleepMillis(1000);
                        this.transitioning = false;
                        return;
                    }
                    // Stage 3 is replayed while stagePart is below 2. stagePart is only reset
                    // here, when play moves on to the next stage.
                    if (this.stage == 3 && this.stagePart < 2) {
                        setLevel(this.stage);
                    } else {
                        setLevel(this.stage + 1);
                        this.stagePart = 0;
                    }
                    // With playing false and the transition begun, the loop loads the chosen stage
                    // on its next pass. Saving here stores the new stage number for Continue.
                    this.playing = false;
                    beginTransition();
                    saveGame();
                }
                return;
            }
            // Gameplay keys are handled unless the game-over screen is showing, where only -6 has
            // an effect.
            if (!this.gameOverActive || this.transitioning) {
                if (keyCode == KEY_NUM2 || keyCode == -1) {
                    this.jumpHeld = true;
                    // While crouching, the up key only stands the player up and clears the pending
                    // slide and move pose.
                    if (this.crouching) {
                        this.crouching = false;
                        this.sliding = false;
                        this.slideStep = 0;
                        this.movePose = -1;
                        return;
                    }
                    // The jump starts only when grounded and no move pose is running.
                    // jumpStartTick holds the tick at which it began.
                    if (this.grounded && this.movePose == -1) {
                        this.grounded = false;
                        this.jumpStartTick = gameTicks;
                    }
                    return;
                }
                // Down only crouches on the ground; in the air it was already dropped above.
                if (keyCode == KEY_NUM8 || keyCode == -2) {
                    if (this.grounded) {
                        this.crouching = true;
                        this.playerPose = 3;
                    }
                    return;
                }
                // A direction pressed while crouched becomes a slide that way, which the loop runs
                // for six animation cycles.
                if (keyCode == KEY_NUM4 || keyCode == -3) {
                    if (this.crouching) {
                        this.sliding = true;
                        this.slideLeft = true;
                    }
                    // While landing, left and right are cleared instead of set, so no movement
                    // can be queued.
                    if (this.landing) {
                        this.leftHeld = false;
                        this.headingLeft = false;
                        return;
                    }
                    this.leftHeld = true;
                    this.headingLeft = true;
                    return;
                }
                if (keyCode == KEY_NUM6 || keyCode == -4) {
                    if (this.crouching) {
                        this.sliding = true;
                        this.slideLeft = false;
                    }
                    if (this.landing) {
                        this.rightHeld = false;
                        return;
                    }
                    this.rightHeld = true;
                    this.headingLeft = false;
                    return;
                }
                // Fire only sets the flag. handleFireKey runs from the loop each tick and applies
                // the cooldown.
                if (keyCode == KEY_NUM5 || keyCode == -5) {
                    this.fireHeld = true;
                    return;
                }
                // Keys 3, 7 and 9 start shooting only while playerPose is below 14, that is while
                // no special is running. 7 and 9 are also ignored in stage 2.
                if (keyCode == KEY_NUM3 && this.playerPose < 14) {
                    this.specialHeld = true;
                    return;
                }
                if ((keyCode == KEY_NUM7 || keyCode == KEY_NUM9) && this.stage != 2 && this.playerPose < 14) {
                    this.specialHeld = true;
                    return;
                }
                if (keyCode == KEY_NUM1) {
                    this.upShotHeld = true;
                    return;
                }
                // -6 asks for a pause. The loop loads the pause images and sets paused on its next
                // pass.
                if (keyCode == -6) {
                    this.pauseRequested = true;
                    return;
                }
                if (keyCode == KEY_STAR) {
                    onHide();
                }
                return;
            }
            // On the game-over screen -6 quits to the menu at once instead of waiting for its 50
            // frames.
            if (keyCode == -6) {
                quitToMenu();
                this.gameOverActive = false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Melee check for character 0; character 1 never melees. It measures between body centres and
     * negates the result when facing right, so a positive dx means the enemy is ahead. A hit needs
     * dx in -29..min(playerWidths, 30) and dy in -19..20, costs the enemy 2 hp and may kill it.
     * Example: player centre 115, enemy centre 135, facing right gives dx = 20, a hit when
     * playerWidths is at least 20.
     */
    private final boolean checkEnemyHits() {
        if (this.characterType == 1) {
            return false;
        }
        boolean hit = false;
        for (int i = 0; i < 8; i++) {
            if (this.enemyActive[i] != -1) {
                int dx = (this.playerX + (GameTables.playerWidths[this.characterType] / 2))
                        - (this.enemyX[i] + (GameTables.enemyWidths[this.enemyType[i]] / 2));
                int dy = this.playerY - this.enemyY[i];
                if (!this.facingLeft) {
                    dx = -dx;
                    dy = -dy;
                }
                if (dx <= GameTables.playerWidths[this.characterType] && dx > -30 && dy > -20 && dy <= 20
                        && dx <= 30) {
                    hit = true;
                    if (this.enemyType[i] == 11 && this.animStates[i] == 3) {
                        this.bossHit = true;
                    }
                    this.enemyHp[i] = this.enemyHp[i] - 2;
                    this.enemyHurt[i] = true;
                    if (this.enemyHp[i] <= 0) {
                        killEnemy(i);
                    }
                }
            }
        }
        // After any hit the held attack flags are cleared and lastAttackTick is stamped with the
        // tick count, which starts the cooldown checked in handleFireKey.
        if (hit) {
            // Pose 10 shows the melee. Returning true makes handleFireKey skip the shot.
            startMove(10);
            this.upShotHeld = false;
            this.fireHeld = false;
            this.specialHeld = false;
            this.lastAttackTick = gameTicks;
        }
        return hit;
    }

    /**
     * Creates the player's projectiles for the current pose. gameLoop calls it on chosen frames of
     * a move pose, so a shot leaves with the animation rather than on the key press. Each shot
     * gets a muzzle offset and a velocity from the pose, and facing left mirrors both.
     */
    private final void spawnShots() {
        // The phase is first set from whether any powerAmmo remains. Phases 1 and 5 spend one unit
        // of powerAmmo per shot.
        if (this.powerAmmo <= 0) {
            this.attackPhase = 0;
        } else {
            this.attackPhase = 1;
        }
        if (this.attackPhase == 1 || this.attackPhase == 5) {
            this.powerAmmo--;
        }
        int shotCount = 1;
        // the second character's special attack spawns five shots at once
        if (this.characterType == 1 && this.playerPose == 14 && this.mp >= 10) {
            shotCount = 5;
        }
        for (int shot = 0; shot < shotCount; shot++) {
            // Each shot takes the first free slot of the 20 projectile slots and then breaks out.
            // If every slot is busy, that shot is dropped without notice.
            for (int slot = 0; slot < 20; slot++) {
                if (this.projActive[slot]) {
                    continue;
                }
                // Shots start at the player origin, in hundredths of a pixel.
                this.projX[slot] = this.playerX * 100;
                this.projY[slot] = this.playerY * 100;
                // Pose 9 is the up-shot: -1000, 10 px per tick straight up, with bodyTable columns
                // 7 and 8 as the muzzle offset.
                if (this.playerPose == 9) {
                    if (this.attackPhase == 2 || this.attackPhase == 0 || this.attackPhase == 1) {
                        this.projVelY[slot] = -1000;
                        this.projVelX[slot] = 0;
                        if (this.attackPhase == 2) {
                            this.projX[slot] += (random.nextInt() % 3 - 1) * 100;
                        }
                        if (this.facingLeft) {
                            this.projX[slot] -= GameTables.bodyTable[this.characterType][7] * 100;
                        } else {
                            this.projX[slot] += GameTables.bodyTable[this.characterType][7] * 100;
                        }
                        this.projY[slot] += GameTables.bodyTable[this.characterType][8] * 100;
                    }
                } else if (this.playerPose >= 14) {
                    this.attackPhase = 1;
                    this.lastAttackTick = gameTicks;
                    // Character 0 fires by special pose and animation frame. Pose 15 fires
                    // straight ahead from 36 px in front, and poses 14 and 16 on frame 5 also fire
                    // straight ahead. Pose 16 on frames 6..9 turns the shot upwards, from (920,
                    // -380) to (0, -1000), a fan of four.
                    if (this.characterType == 0) {
                        if (this.playerPose == 15) {
                            this.projY[slot] -= 2300;
                            if (this.facingLeft) {
                                this.projX[slot] -= 3600;
                            } else {
                                this.projX[slot] += 3600;
                            }
                            this.projVelX[slot] = 1000;
                            this.projVelY[slot] = 0;
                        } else if (this.animIndex == 5) {
                            this.projY[slot] -= 3000;
                            if (this.facingLeft) {
                                this.projX[slot] -= 1200;
                            } else {
                                this.projX[slot] += 1200;
                            }
                            this.projVelX[slot] = 1000;
                            this.projVelY[slot] = 0;
                        } else if (this.playerPose == 16 && this.animIndex == 6) {
                            this.projY[slot] -= 3500;
                            if (this.facingLeft) {
                                this.projX[slot] -= 1100;
                            } else {
                                this.projX[slot] += 1100;
                            }
                            this.projVelX[slot] = 920;
                            this.projVelY[slot] = -380;
                        } else if (this.playerPose == 16 && this.animIndex == 7) {
                            this.projY[slot] -= 3900;
                            if (this.facingLeft) {
                                this.projX[slot] -= 900;
                            } else {
                                this.projX[slot] += 900;
                            }
                            this.projVelX[slot] = 700;
                            this.projVelY[slot] = -700;
                        } else if (this.playerPose == 16 && this.animIndex == 8) {
                            this.projY[slot] -= 4100;
                            if (this.facingLeft) {
                                this.projX[slot] -= 500;
                            } else {
                                this.projX[slot] += 500;
                            }
                            this.projVelX[slot] = 380;
                            this.projVelY[slot] = -920;
                        } else if (this.playerPose == 16 && this.animIndex == 9) {
                            this.projY[slot] -= 4200;
                            this.projVelX[slot] = 0;
                            this.projVelY[slot] = -1000;
                        }
                    } else if (this.characterType == 1) {
                        try {
                            this.projY[slot] += GameTables.specialShotOffsets[shot * 4 + 1] * 100;
                            if (this.facingLeft) {
                                this.projX[slot] -= GameTables.specialShotOffsets[shot * 4] * 100;
                            } else {
                                this.projX[slot] += GameTables.specialShotOffsets[shot * 4] * 100;
                            }
                            this.projVelX[slot] = GameTables.specialShotOffsets[shot * 4 + 2] * 1000 / 10;
                            this.projVelY[slot] = GameTables.specialShotOffsets[shot * 4 + 3] * 1000 / 10;
                        } catch (Exception e) {
                            System.out.println("error............" + e.toString());
                        }
                    }
                } else {
                    if (this.stage != 2) {
                        if (this.facingLeft) {
                            this.projX[slot] -= GameTables.bodyTable[this.characterType][5] * 100;
                        } else {
                            this.projX[slot] += GameTables.bodyTable[this.characterType][5] * 100;
                        }
                        this.projY[slot] += GameTables.bodyTable[this.characterType][6] * 100;
                        this.projVelX[slot] = 1000;
                        this.projVelY[slot] = 0;
                    } else if (this.stage == 2) {
                        if (this.facingLeft) {
                            // In stage 2 the ordinary shot uses the specialShotOffsets group
                            // selected by bikeLean instead of the character's bodyTable row.
                            this.projX[slot] -= GameTables.specialShotOffsets[this.bikeLean * 4] * 100;
                        } else {
                            this.projX[slot] += GameTables.specialShotOffsets[this.bikeLean * 4] * 100;
                        }
                        this.projY[slot] += GameTables.specialShotOffsets[this.bikeLean * 4 + 1] * 100;
                        this.projVelX[slot] = 1000 * GameTables.specialShotOffsets[this.bikeLean * 4 + 2] / 10;
                        this.projVelY[slot] = 1000 * GameTables.specialShotOffsets[this.bikeLean * 4 + 3] / 10;
                    }
                    if (this.attackPhase == 2) {
                        this.projY[slot] += (random.nextInt() % 5 - 2) * 100;
                    }
                }
                // A crouching character 0 fires 9 px lower.
                if (this.crouching && this.characterType == 0) {
                    this.projY[slot] += 900;
                }
                // The offsets were already mirrored above. This mirrors the speed so a left-facing
                // shot flies left.
                if (this.facingLeft) {
                    this.projVelX[slot] = -this.projVelX[slot];
                }
                this.projFrame[slot] = 0;
                // projType decides the damage, the projFrames row used to draw it and nothing else
                // after the shot leaves.
                this.projType[slot] = this.attackPhase;
                this.projActive[slot] = true;
                this.projByPlayer[slot] = true;
                if (this.characterType == 0 && this.playerPose == 9) {
                    this.projY[slot] -= 400;
                }
                // One slot per shot; the outer loop looks for the next free slot for the next
                // shot.
                break;
            }
        }
        // Keeps powerAmmo within 0..999. When it runs out, the phase goes back to 1, or to 0 for
        // character 0.
        if (this.powerAmmo <= 0) {
            this.powerAmmo = 0;
            this.attackPhase = 1;
            if (this.characterType == 0) {
                this.attackPhase = 0;
            }
        } else if (this.powerAmmo > 999) {
            this.powerAmmo = 999;
        }
    }

    /**
     * Runs from gameLoop once per tick for each held attack key, not from keyPressed. It first
     * tries melee after a 4-tick cooldown. Only when nothing is in reach does it check the current
     * phase's cooldown, play a sound and start the matching pose. The projectile comes from
     * spawnShots when the loop reaches the pose's release frame, one tick later. Example: with the
     * last attack at tick 100 in phase 0, the next shot can start at tick 105.
     */
    private final void handleFireKey(int keyCode) {
        if (!this.awaitingKey && this.playing && !this.showCredits) {
            if (gameTicks - this.lastAttackTick > 4 && checkEnemyHits()) {
                return;
            }
            if (this.attackPhase == 1 && gameTicks - this.lastAttackTick > 4
                    || this.attackPhase == 0 && gameTicks - this.lastAttackTick > 4
                    || this.attackPhase == 2 && gameTicks - this.lastAttackTick > 1
                    || this.attackPhase == 5 && gameTicks - this.lastAttackTick > 6) {
                // The sound depends on the key first: key 3 at special level 0 plays sound 4 and
                // at higher levels sound 1. Otherwise every listed phase plays sound 0.
                if (keyCode == KEY_NUM3 && this.specialLevel == 0) {
                    playSoundEffect(4);
                } else if (keyCode == KEY_NUM3 && this.specialLevel > 0) {
                    playSoundEffect(1);
                } else if (this.attackPhase == 1) {
                    playSoundEffect(0);
                } else if (this.attackPhase == 0) {
                    playSoundEffect(0);
                } else if (this.attackPhase == 5) {
                    playSoundEffect(0);
                }
                this.lastAttackTick = gameTicks;
                // Key 1 starts the up-shot and ends any crouch. Key 3 starts a special only when
                // mp covers specialMpCost, and otherwise falls through to the ordinary shot below.
                // Crouching gives pose 5, airborne pose 13 and standing pose 2.
                if (keyCode == KEY_NUM1) {
                    startMove(9);
                    this.crouching = false;
                } else if (keyCode == KEY_NUM3 && this.mp >= this.specialMpCost[this.characterType][this.specialLevel]) {
                    if (this.characterType == 0) {
                        // Character 0's special uses movePose and playerPose values 14, 15 or 16,
                        // one for each special level. spawnShots branches on these.
                        startMove(14 + this.specialLevel);
                        this.paintCount = -1;
                        this.playerPose = 14 + this.specialLevel;
                    } else if (this.characterType == 1) {
                        startMove(14);
                        this.paintCount = -1;
                        this.playerPose = 14;
                    }
                    // mp is charged when the special starts, not when its shots appear.
                    this.mp -= this.specialMpCost[this.characterType][this.specialLevel];
                } else if (this.crouching) {
                    startMove(5);
                } else if (this.inJump) {
                    startMove(13);
                } else {
                    startMove(2);
                }
            }
        }
    }

    /**
     * Draws frame number frame of an image that stacks frames vertically, each height tall. The
     * image is shifted up by frame * height and clipped to width by height at (x, y). Example:
     * frame 2 of 8 px frames draws the image at y - 16, so rows 16..23 show. The clip is reset to
     * the full screen afterwards.
     */
    private void drawClippedImage(Graphics graphics, Image image, int x, int y, int frame, int width, int height, boolean useDirect) {
        try {
            int offsetY = frame * height;
            DirectGraphics directGraphics;
            if (useDirect) {
                directGraphics = DirectUtils.getDirectGraphics(graphics);
                graphics.setClip(x, y, width, height);
                // The direct path always draws the frame mirrored left to right.
                directGraphics.drawImage(image, x, y - offsetY, this.anchor, DirectGraphics.FLIP_HORIZONTAL);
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

    /**
     * Splash for loadStep above 0. Step 1 shows the centred first splash and step 2 plain black.
     * Other steps show the splash plus a bar at y 310 whose width is loadProgress * 180 / 100, so
     * 60 gives 108 px.
     */
    private void drawSplash(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (this.loadStep == 1) {
            drawClippedImage(graphics, this.startSplashImage, (240 - this.startSplashImage.getWidth()) / 2, (320 - this.startSplashImage.getHeight()) / 2, 0, this.startSplashImage.getWidth(), this.startSplashImage.getHeight(), false);
        } else if (this.loadStep == 2) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawClippedImage(graphics, this.startSplashImage, (240 - this.startSplashImage.getWidth()) / 2, (320 - this.startSplashImage.getHeight()) / 2, 0, this.startSplashImage.getWidth(), this.startSplashImage.getHeight(), false);
            graphics.setColor(0);
            graphics.fillRect(30, 310, (this.loadProgress * 180) / 100, 3);
            graphics.setColor(0);
            graphics.drawRect(30, 310, 180, 3);
        }
    }


    /**
     * Sound option screen, shared by the main menu and the pause menu; select toggles soundOn.
     */
    private void drawSoundMenu(Graphics g) {
        clearScreen(g);
        drawOutlinedText(g, "声音 ：", 50, 30, 0, 255);
        if (soundOn) {
            drawOutlinedText(g, "（开）", 110, 30, 0, 255);
        } else {
            drawOutlinedText(g, "（关）", 110, 30, 0, 255);
        }
    }

    // Draws the story and help text one character per grid cell; '|' starts a new line,
    // helpPage selects the page shown.
    private void drawStoryIntro(Graphics g) {
        clearScreen(g);
        int charWidth = 18;
        int lineHeight = 18;
        // With 18 px cells there are 240 / 18 - 1 = 12 columns and 320 / 18 - 4 = 13 rows per
        // page, starting 12 px from the left. Each later page shifts the text up by 13 * 18 = 234
        // px behind a fixed clip, so earlier pages are drawn but clipped away.
        int columns = 240 / charWidth - 1;
        int rows = 320 / lineHeight - 4;
        String text = "剧情介绍：||　　小马是香港特别行动组（飞虎队）陆上攻击队的一名特警。在一次对当地最大帮派-三合会的围剿行动中，小马的战友们意外的遭到了该帮派的伏击。小马经历了生死考验生存了下来，但自己出生入死的战友们却全部遇难……可最后的结果却是，警方因证据不足而让三合会头目韩坤逍遥法外。愤怒的小马决定用自己的双手使恶棍们血债血偿……||操作方法：|4，6键左右移动；|2键人物跳起；|8键蹲下；|跳起时，按方向键可以在空中左右移动，驾驶摩托车时，按方向键摩托会加快速度；|5键：对话/攻击；|1键向上射击；|玩家步行时，3,7，9键使用必杀技，驾驶摩托车时，3键使用必杀技|下蹲时按4/6键滑行；|菜单中：|左软键确定；|右软键返回。|游戏中：|左软键调出菜单。|游戏中拣到医疗包加满血，拣到弹药包换加强弹，遇见美女加满技力。";
        int length = text.length();
        int originX = (240 - charWidth * columns) / 2;
        int originY = (320 - lineHeight * rows) / 2 - helpPage * (lineHeight * rows) - 6;
        int column = 0;
        int row = 0;
        // Last row of the current page. Drawing stops after a character lands below it.
        int lastRow = (helpPage + 1) * rows - 1;
        g.setColor(16777215);
        g.setClip(originX, (320 - lineHeight * rows) / 2 - 6, charWidth * columns, lineHeight * rows);
        for (int charIndex = 0; charIndex < length; charIndex++) {
            // helpHasMore ends false only if the loop reaches the last character without breaking,
            // that is when the text ends on this page.
            if (charIndex == length - 1) {
                helpHasMore = false;
            } else {
                helpHasMore = true;
            }
            if (text.charAt(charIndex) == '|') {
                column = 0;
                row++;
            } else {
                g.drawSubstring(text, charIndex, 1, originX + column * charWidth, originY + row * lineHeight, 0);
                column++;
                if (column > columns - 1) {
                    column = 0;
                    row++;
                }
                if (row > lastRow) {
                    break;
                }
            }
        }
        // The page arrows share a strip at y 300 below the text.
        g.setClip(originX, 300, 240, lineHeight);
        if (helpHasMore) {
            g.drawString("↓", 125, 300, Graphics.TOP | Graphics.LEFT);
        }
        if (helpPage > 0) {
            g.drawString("↑", 105, 300, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws the menu-side screens for gameState above 0: 1 the splash with the selected label, 4
     * the paged story, 2 the info text, 5 and 6 the high-score table, 3 the sound option and 11
     * the dialog.
     */
    private final void drawScreen(Graphics g) {
        if (gameState == 1) {
            // Showing the main menu resets the story pages, so help always opens on its first
            // page.
            helpPage = 0;
            helpHasMore = true;
            try {
                if (splashImage == null) {
                    splashImage = Image.createImage("/splash3.png");
                }
            } catch (Exception ex) {
            }
            drawClippedImage(g, splashImage, 0, 0, 0, 240, 320, false);
            if (menuImages[menuIndex] == null) {
                try {
                    // Loads "/<menuIndex>.png" once per index; menuIndex must stay within 0..5.
                    menuImages[menuIndex] = Image.createImage("/" + menuIndex + ".png");
                } catch (Exception ex) {
                    System.out.println("" + ex.getMessage());
                }
            }
            g.drawImage(menuImages[menuIndex], 88, 280, Graphics.TOP | Graphics.HCENTER);
        } else if (gameState == 4) {
            drawStoryIntro(g);
        } else if (gameState == 2) {
            clearScreen(g);
            g.setColor(16777215);
            // One infoTexts line every 20 px from y 20.
            for (int line = 0; line < GameTables.infoTexts.length; line++) {
                g.drawString(GameTables.infoTexts[line], 5, 20 + line * 20, Graphics.TOP | Graphics.LEFT);
            }
        } else if (gameState == 5) {
            // Names at x 20 and scores right-aligned to x 215, one row every 25 px from y 50. A
            // missing name is shown and stored as "AAA".
            clearScreen(g);
            int x = 20;
            g.setColor(255, 255, 0);
            for (int index = 0; index < highScores.length; index++) {
                int y = 50 + index * 25;
                if (highNames[index] == null) {
                    highNames[index] = "AAA";
                }
                drawShadowedText(g, highNames[index], x, y, 255, 255, 255);
                drawShadowedText(g, Integer.toString(highScores[index]), 215 - font.stringWidth(Integer.toString(highScores[index])), y, 255, 255, 255);
            }
        } else if (gameState == 11) {
            drawDialog(g);
        } else if (gameState == 6) {
            // Name entry: every row except entryRow is drawn as on screen 5, then entryRow is
            // drawn from initials with the cursor slot blinking.
            int x = 20;
            clearScreen(g);
            g.setColor(255, 255, 0);
            for (int index = 0; index < highScores.length; index++) {
                int y = 50 + index * 25;
                if (index != entryRow) {
                    if (highNames[index] == null) {
                        highNames[index] = "AAA";
                    }
                    drawShadowedText(g, highNames[index], x, y, 255, 255, 255);
                    drawShadowedText(g, Integer.toString(highScores[index]), 215 - font.stringWidth(Integer.toString(highScores[index])), y, 255, 255, 255);
                }
            }
            // Row being entered: the initial under the cursor blinks.
            int rowY = 50 + entryRow * 25;
            int textX = x;
            for (int slot = 0; slot < 3; slot++) {
                if (slot == cursorPos) {
                    // blinkTick 0..2 draws the cursor initial black and 3..5 white, six paints per
                    // blink. It only advances when the cursor slot is drawn.
                    if (blinkTick < 3) {
                        blinkTick++;
                        drawShadowedText(g, initials[slot], textX, rowY, 0, 0, 0);
                    } else {
                        blinkTick++;
                        if (blinkTick >= 6) {
                            blinkTick = 0;
                        }
                        drawShadowedText(g, initials[slot], textX, rowY, 255, 255, 255);
                    }
                } else {
                    drawShadowedText(g, initials[slot], textX, rowY, 255, 255, 255);
                }
                // Initials sit 7 px apart. The row's score is drawn on every pass, always at the
                // same spot.
                textX += 7;
                drawShadowedText(g, Integer.toString(highScores[entryRow]), 215 - font.stringWidth(Integer.toString(highScores[entryRow])), rowY, 255, 255, 255);
            }
        } else if (gameState == 3) {
            drawSoundMenu(g);
        }
    }

    /**
     * Game-over screen, drawn by paint while gameOverActive is set. Its images load on the first
     * draw and are released on frame 50, when quitToMenu ends the game-over state.
     */
    private final void drawGameOver(Graphics g) {
        // Counts frames. The screen shows for 49 frames, and on frame 50 play returns to the menu.
        eventFrame++;
        try {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (gameOverImage == null) {
                try {
                    gameOverImage = Image.createImage("/gameover.png");
                    failImage = Image.createImage("/fail.png");
                } catch (Exception ex) {
                }
            }
            if (eventFrame < 50) {
                g.drawImage(failImage, 120, 105, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(gameOverImage, 120, 35, Graphics.VCENTER | Graphics.HCENTER);
            } else if (eventFrame == 50) {
                quitToMenu();
                gameOverActive = false;
                eventFrame = 0;
                failImage = null;
                gameOverImage = null;
            }
        } catch (Exception ex) {
            System.out.println();
        }
    }

    private final void drawPressAnyKey(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("请按任意键继续", 120, 30, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Ending credits, drawn while showCredits is set. Each paint moves the lines up 5 px inside a
     * 40 px strip at the bottom, over the win image.
     */
    private final void drawCredits(Graphics g) {
        String[] creditLines = {"小马终于逮捕了刘健民",
                "这个幕后黑手。在录下",
                "了刘的罪证后把他交给",
                "了警局。黎明的曙光再",
                "次映照着这个城市。", "感谢您的支持！",
                "敬请期待续集！", "游戏结束", "",
                "", "=====制作人员=====",
                "故事设计：王一", "主程序：赵二", "人物美术：",
                "孙三  周四", "场景美术：",
                "吴五  孙三", "测试： 郑六"};
        eventFrame++;
        System.out.println("eventFrame = " + eventFrame);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (winImage == null) {
            try {
                winImage = Image.createImage("/win.png");
            } catch (Exception ex) {
            }
        }
        g.drawImage(winImage, 0, 0, 0);
        g.setClip(0, 280, 240, 45);
        g.setColor(0);
        g.fillRect(0, 280, 240, 45);
        g.setColor(16777215);
        // Credits scroll upwards by 5 pixels per frame.
        for (int line = 0; line < creditLines.length; line++) {
            g.drawString(creditLines[line], 120, 310 - eventFrame * 5 + line * 16, Graphics.TOP | Graphics.HCENTER);
        }
        // With 18 lines the end comes when eventFrame * 5 reaches 18 * 16 + 30 = 318, on frame 64.
        if (eventFrame * 5 >= creditLines.length * 16 + 30) {
            showCredits = false;
            quitToMenu();
            // Stage 999 makes endGame reset and save a fresh game.
            stage = 999;
            endGame();
            winImage = null;
            eventFrame = 0;
        }
    }

    /**
     * Level loading screen, shown while levelLoadPending is set. chapterTable gives two title
     * lines per stage, and the red bar is 180 * loadProgress / 100 px wide.
     */
    private final void drawLoading(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(-56);
            // The chapter title is shown only on the first part of a stage, not on stage 3's second
            // part.
            if (stagePart == 0) {
                drawCenteredText(g, GameTables.chapterTable[stage][0], 60);
                drawCenteredText(g, GameTables.chapterTable[stage][1], 82);
            }
            drawCenteredText(g, "资源载入中", 120);
            g.setClip(30, 305, 190, 6);
            g.setColor(16711680);
            g.fillRect(30, 305, 180 * loadProgress / 100, 5);
            g.setColor(16777215);
            g.drawRect(30, 305, 180, 5);
            System.out.println("percentageLoaded = " + loadProgress);
        } catch (Throwable th) {
        }
    }



	/**
	 * Paints one layer per call, checked in priority order: credits, splash, game over, continue
	 * prompt, menu screens, level loading, pause request, pause menu, then the game view. The game
	 * view draws background, tile layer and object layer, then either a scene or the enemies,
	 * items, player and projectiles, and last the HUD strip. Any exception ends the frame with a
	 * message.
	 */
	public void paint(Graphics g) {
		this.paintCount++;

		g.setFont(this.font);
		try {


			if (this.showCredits) {
				drawCredits(g);
				return;
			}

			if (this.loadStep > 0) {
				drawSplash(g);
				return;
			}

			if (this.gameOverActive) {
				drawGameOver(g);
				return;
			}

			if (this.awaitingKey) {
				drawPressAnyKey(g);
				return;
			}

			if (this.gameState > 0) {
				drawScreen(g);
				return;
			}

			if (this.levelLoadPending) {
				drawLoading(g);
				return;
			}

			// A pause has been requested but not yet granted: a short wait message on black for
			// the frame before the loop sets paused.
			if (this.pauseRequested) {

				g.setClip(0, 0, 240, 320);

				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);

				g.setColor(0x0FFFFF);
				g.drawString("\u8bf7\u7a0d\u5019\u3002\u3002\u3002", 88, 50,
						Graphics.TOP | Graphics.HCENTER);
			} else if (this.paused) {
				// menu screen: splash image with the selected menu entry
				g.setClip(0, 0, 240, 320);

				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 240, 320);
				// Resuming releases labels 0..2 and the splash, so the pause menu reloads them
				// here as well as in the loop.
				if (this.splashImage == null || this.pauseMenuImages[0] == null) {
					try {
						if (this.splashImage == null) {
							this.splashImage = Image.createImage("/splash3.png");
						}
						this.pauseMenuImages[0] = Image.createImage("/1.png");
						this.pauseMenuImages[1] = Image.createImage("/2.png");
						this.pauseMenuImages[2] = Image.createImage("/3.png");
						this.pauseMenuImages[3] = Image.createImage("/11.png");
					} catch (Exception ignored) {
					}
				}
				if (this.pauseHelpShown) {
					drawStoryIntro(g);
					return;
				}
				if (this.pauseSoundShown) {
					drawSoundMenu(g);
					return;
				}
				g.drawImage(this.splashImage, 0, 0,
						Graphics.LEFT | Graphics.TOP);
				// pauseMenuIndex must be 0..3.
				g.drawImage(this.pauseMenuImages[this.pauseMenuIndex], 88, 280,
						Graphics.TOP | Graphics.HCENTER);
				return;
			}

			// The play area is the top 240 by 280; the HUD strip below is drawn last.
			g.setClip(0, 0, 240, 280);

			g.setColor(0x000000);

			// flash the background white at random intervals
			if (this.paintCount % this.flashInterval == 0) {

				g.setColor(0xffffff);

				// The new interval is 15 + nextInt() % 8, between 8 and 22, so the fill turns
				// white on one paint every 8 to 22 paints.
				this.flashInterval = GameScreen.random.nextInt() % 8 + 15;
			}

			g.fillRect(0, 0, 240, 280);


			// Stages above 0 draw one fixed background. Stage 0 stacks three copies that scroll
			// with cameraY: a 100 px image at cameraY 250 gives copies at -50, 50 and 150.
			if (this.stage > 0) {
				g.drawImage(this.backgroundImage, 0, 0,
						Graphics.LEFT | Graphics.TOP);

			} else if (this.stage == 0) {

				for (int copy = 0; copy < 3; copy++) {
					g.drawImage(this.backgroundImage, 0,
							0 - this.backgroundImage.getHeight()
									+ this.cameraY % this.backgroundImage.getHeight()
									+ this.backgroundImage.getHeight() * copy,
							Graphics.LEFT | Graphics.TOP);

				}
			}


			g.setClip(this.cameraX, this.cameraY, 240, 280);

			// Tile under the view's top-left and the pixel offset into it. A 17 by 20 grid of 16
			// px cells covers 272 by 320, enough for the 240 by 280 view at any offset; cameraX 37
			// gives column 2 and offset 5.
			int drawStartX = this.cameraX / 16;

			int drawStartY = this.cameraY / 16;

			int smoothX = this.cameraX % 16;

			int smoothY = this.cameraY % 16;

			// Stage 2 has no tile layer.
			if (this.stage != 2) {
				for (int drawX = 0; drawX < 17; drawX++) {

					for (int drawY = 0; drawY < 20; drawY++) {

						int tileX = drawStartX + drawX;

						int tileY = drawStartY + drawY;

						if (tileX >= 0 && tileX < this.mapWidth && tileY >= 0
								&& tileY < this.mapHeight) {
							try {
								// The tile value is a drawPositions row: column 0 plus 1 picks the
								// image, columns 1 and 2 the source position, 3 and 4 the size.
								// The clip cuts that region out of the whole image placed at the
								// cell.
								if (this.activeTiles[tileX][tileY] >= 0) {

									g.setClip(drawX * 16 - smoothX,
											drawY * 16 - smoothY,
											this.drawPositions[this.activeTiles[tileX][tileY]][3],
											this.drawPositions[this.activeTiles[tileX][tileY]][4]);

									g.drawImage(
											this.tileImages[this.drawPositions[this.activeTiles[tileX][tileY]][0] + 1],
											drawX * 16
													- smoothX
													- this.drawPositions[this.activeTiles[tileX][tileY]][1],
											drawY * 16
													- smoothY
													- this.drawPositions[this.activeTiles[tileX][tileY]][2],
											Graphics.LEFT | Graphics.TOP);

								}
							} catch (Exception e) {
								e.printStackTrace();
								System.out
										.println("allBuildData1[drawX][drawY][0] = "
												+ this.tileObjects[tileX][tileY][0]);
							}
						}
					}
				}
			}


			g.setClip(this.cameraX, this.cameraY, 240, 280);

			// Object layer. For each row from -1 to 21, columns run right to left across the view
			// plus a margin of 5 cells (10 on stage 2), so objects that start outside the view can
			// still reach into it. Objects in cells further left are drawn later and cover those
			// to their right.
			int margin = 5;

			if (this.stage == 2) {
				margin = 10;
			}

			for (int row = -1; row < 22; row++) {

				int column = margin + 17;

				while (column > 0 - margin) {

					int tileX = drawStartX + column;

					int tileY = drawStartY + row;

					// Parts of the composite drawn for id 19 on stage 3, as (drawPositions row, x
					// offset, y offset) triples around the cell centre.
					short[] parts = {555, 0, -37, 556, 0, -24, 556, 0, -10,
							556, 0, 18, 557, 0, 34, 556, 0, 4};

					if (tileX >= 0 && tileX < this.mapWidth && tileY >= 0
							&& tileY < this.mapHeight) {
						try {
							if (this.activeCollision[tileX][tileY] >= 0) {

								if (this.activeCollision[tileX][tileY] == 19
										&& this.stage == 3) {

									for (int part = 0; part < parts.length / 3; part++) {

										// Each part is centred on the cell centre plus its offset:
										// cell x * 16 + 8 + dx - width / 2.
										int drawX = tileX
												* 16
												+ 8
												+ parts[part * 3 + 1]
												- this.drawPositions[parts[part * 3 + 0]][3]
												/ 2;

										int drawY = tileY
												* 16
												+ 8
												+ parts[part * 3 + 2]
												- this.drawPositions[parts[part * 3 + 0]][4]
												/ 2;

										g.setClip(
												drawX - this.cameraX,
												drawY - this.cameraY,
												this.drawPositions[parts[part * 3 + 0]][3],
												this.drawPositions[parts[part * 3 + 0]][4]);

										g.drawImage(
												this.tileImages[this.drawPositions[parts[part * 3 + 0]][0] + 1],
												drawX
														- this.cameraX
														- this.drawPositions[parts[part * 3 + 0]][1],
												drawY
														- this.cameraY
														- this.drawPositions[parts[part * 3 + 0]][2],
												Graphics.LEFT | Graphics.TOP);

									}

								} else {

									// A tileObjects entry holds [drawPositions row, world x, world
									// y].
									g.setClip(
											this.tileObjects[tileX][tileY][1]
													- this.cameraX,
											this.tileObjects[tileX][tileY][2]
													- this.cameraY,
											this.drawPositions[this.tileObjects[tileX][tileY][0]][3],
											this.drawPositions[this.tileObjects[tileX][tileY][0]][4]);

									// drawPositions column 5 of 0 draws the region as stored, and
									// any other value mirrors it. Mirroring flips the whole image,
									// so the source x becomes image width - x - width.
									if (this.drawPositions[this.tileObjects[tileX][tileY][0]][5] == 0) {

										g.drawImage(
												this.tileImages[this.drawPositions[this.tileObjects[tileX][tileY][0]][0] + 1],
												this.tileObjects[tileX][tileY][1]
														- this.cameraX
														- this.drawPositions[this.tileObjects[tileX][tileY][0]][1],
												this.tileObjects[tileX][tileY][2]
														- this.cameraY
														- this.drawPositions[this.tileObjects[tileX][tileY][0]][2],
												Graphics.LEFT | Graphics.TOP);

									} else {

										// mirrored sprite
										DirectUtils
												.getDirectGraphics(g)
												.drawImage(
														this.tileImages[this.drawPositions[this.tileObjects[tileX][tileY][0]][0] + 1],
														this.tileObjects[tileX][tileY][1]
																- this.cameraX
																- (this.tileImages[this.drawPositions[this.tileObjects[tileX][tileY][0]][0] + 1]
																.getWidth()
																- this.drawPositions[this.tileObjects[tileX][tileY][0]][1] - this.drawPositions[this.tileObjects[tileX][tileY][0]][3]),
														this.tileObjects[tileX][tileY][2]
																- this.cameraY
																- this.drawPositions[this.tileObjects[tileX][tileY][0]][2],
														Graphics.LEFT
																| Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					column--;
				}
			}

			// A running scene replaces the enemies, items, player and HUD with drawScene.
			if (sceneRunning()) {

				drawScene(g);
				return;
			}



			// There are eight enemy slots. enemyActive -1 marks a free slot.
			for (int enemy = 0; enemy < 8; enemy++) {
				try {
					if (this.enemyActive[enemy] != -1) {


						boolean mirror = false;

						// Enemy sprites face left by default. Facings 1, 4 and 5, or an enemy left
						// of the player, mirror the sprite, except for type 9. Type 12 faces by
						// state instead: mirrored in state 8, not in state 10.
						if ((this.enemyFacing[enemy] == 1
								|| this.enemyFacing[enemy] == 4
								|| this.enemyFacing[enemy] == 5
								|| this.enemyX[enemy] < this.playerX)
								&& this.enemyType[enemy] != 9) {
							mirror = true;
						}

						if (this.enemyType[enemy] == 12
								&& this.animStates[enemy] == 8) {
							mirror = true;
						} else if (this.enemyType[enemy] == 12
								&& this.animStates[enemy] == 10) {
							mirror = false;
						}

						// The row comes from stateActions. The aiming types 2, 10 and 11 in state
						// 3 take it from tables indexed by facing instead.
						byte action = GameTables.stateActions[this.enemyType[enemy]][this.animStates[enemy]];

						if (this.enemyType[enemy] == 2 && this.animStates[enemy] == 3) {

							action = GameTables.aimActions[this.enemyFacing[enemy]];

						} else if (this.enemyType[enemy] == 10
								&& this.animStates[enemy] == 3) {

							action = GameTables.flyerActions[this.enemyFacing[enemy]];

						} else if (this.enemyType[enemy] == 11
								&& this.animStates[enemy] == 3) {

							action = GameTables.bossAimTable[this.enemyFacing[enemy] * 3];
						}

						int drawAction = action;

						boolean flipX = mirror;

						// Type 8 has separate rows for each side: unmirrored uses the next row,
						// and no flip is applied.
						if (this.enemyType[enemy] == 8 && this.animStates[enemy] != 5) {

							if (!mirror) {
								drawAction = action + 1;
							}

							flipX = false;
						}

						// These types are drawn with the opposite flip, and type 13 is never
						// flipped.
						if (this.enemyType[enemy] == 6
								|| this.enemyType[enemy] == 5
								|| this.enemyType[enemy] == 10
								|| this.enemyType[enemy] == 11) {

							flipX = !flipX;
						}

						if (this.enemyType[enemy] == 13) {

							flipX = false;
						}

						int animFrame = this.enemyFrame[enemy];

						// When the frame has run past its row, most types are drawn with their
						// state 0 row (type 0 with row 2) and drawSprite wraps the frame. Types 2,
						// 11, 12 and 13, and type 6 in state 11, show frame 0 of the same row
						// instead. Type 10 skips this check.
						if (this.enemyFrame[enemy] > this.animData[GameTables.bodyTable[this.enemyType[enemy] + 2][0]][action].length -1
								&& this.enemyType[enemy] != 10) {
							if (this.enemyType[enemy] != 11
									&& this.enemyType[enemy] != 2
									&& this.enemyType[enemy] != 13
									&& this.enemyType[enemy] != 12
									&& (this.enemyType[enemy] != 6 || this.animStates[enemy] != 11)) {

								drawAction = GameTables.stateActions[this.enemyType[enemy]][0];

								if (this.enemyType[enemy] == 0) {

									drawAction = 2;
								}

							} else {

								animFrame = 0;
							}
						}

						int drawFrame = animFrame;

						// this animation is played backwards
						if (this.enemyType[enemy] == 13
								&& this.animStates[enemy] == 9) {

							drawFrame = this.animData[GameTables.bodyTable[this.enemyType[enemy] + 2][0]][action].length - 1 - animFrame;
						}

						// Types 2, 5 and 7 are not drawn while in state 0.
						if (this.animStates[enemy] != 0
								|| this.animStates[enemy] == 0
								&& this.enemyType[enemy] != 5
								&& this.enemyType[enemy] != 7
								&& this.enemyType[enemy] != 2) {

							drawSprite(g,
									GameTables.bodyTable[this.enemyType[enemy] + 2][0],
									drawAction, drawFrame, this.enemyX[enemy]
											- this.cameraX,
									this.enemyY[enemy] - this.cameraY, flipX);
						}
					}
				} catch (Exception e) {

					System.out.println("error in drawing the enemies "
							+ e.toString());
				}
			}

			// Items are drawn only near the view: x from cameraX - 25 to cameraX + 255, and y
			// below cameraY + 320.
			for (int item = 0; item < GameScreen.itemY.length; item++) {

				if (GameScreen.itemX[item] > this.cameraX -25
						&& GameScreen.itemX[item] < this.cameraX
								+ 240
								+ 15
						&& GameScreen.itemY[item] > -320
						&& GameScreen.itemY[item] < this.cameraY
								+ 320
						&& this.itemVisible[item]) {

					// A taken item blinks: itemBlink counts 0..6, the item is drawn only on even
					// counts, and at the end it is hidden for good.
					if (this.itemTaken[item]) {

						if (this.itemBlink < 6) {

							this.itemBlink++;

						} else {

							this.itemBlink = 0;

							this.itemVisible[item] = false;
						}
					}

					// Item kind k uses sprite set 3 + k, except kind 2, which uses set 2.
					int itemSprite = 3 + GameScreen.itemType[item];

					if (GameScreen.itemType[item] == 2) {

						itemSprite = 2;
					}

					if (!this.itemTaken[item]
							|| this.itemTaken[item] && this.itemBlink % 2 == 0) {

						drawSprite(g, itemSprite, 0, this.paintCount,
								GameScreen.itemX[item] - this.cameraX,
								GameScreen.itemY[item] - this.cameraY, false);

					}
				}
			}

			if (!this.playerHidden) {
				try {
					if (this.movePose != -1) {


						this.playerPose = this.movePose;

					}

					// The pose maps to a row of the character's animation set (bodyTable column
					// 0). On stage 2, poses 0..2 use one of the five rows from there on, chosen by
					// bikeLean.
					int playerSprite = GameTables.poseActions[this.characterType][Math.abs(this.playerPose)];

					if (this.stage == 2 && this.playerPose < 3) {

						playerSprite += this.bikeLean;
					}

					int frame = this.paintCount;

					// Standing uses only odd frames, each held for two paints: paintCount 7 and 8
					// both give frame 7, and 9 and 10 give 9.
					if (this.playerPose == 1) {
						frame = this.paintCount - 1 + this.paintCount % 2;
					}

					// The player's screen position comes from playerScreenX and playerScreenY,
					// passed where enemies pass camera-relative coordinates.
					drawSprite(g,
							GameTables.bodyTable[this.characterType][0],
							playerSprite, frame,
							playerScreenX, playerScreenY,
							this.facingLeft);

				} catch (Exception e) {

					System.out.println("error while drawing the player");

					e.printStackTrace();
				}
			}


			// Active shots are drawn as 8 by 8 frames of ammoImage, the frame taken from
			// projFrames[projType][projFrame], with positions converted from hundredths.
			for (int fx = 0; fx < 20; fx++) {
				if (this.projActive[fx]) {
					drawClippedImage(g, GameScreen.ammoImage,
							this.projX[fx] / 100 - this.cameraX,
							this.projY[fx] / 100 - this.cameraY,
							GameTables.projFrames[this.projType[fx]][this.projFrame[fx]],
							8, 8, false);
				}
			}


			// HUD strip: black fill, frame image, a patch, the two gauges, the bars, ammo icons
			// and the score.
			g.setColor(0x000000);

			g.fillRect(0, 280, 240, 40);

			g.setColor(0xffff00);

			g.setClip(0, 280, 240, GameScreen.hudImage.getHeight());

			g.drawImage(GameScreen.hudImage, 0, 280, Graphics.LEFT
					| Graphics.TOP);

			// Copies the 31 by 11 area at source (176, 0) of the HUD image onto (145, 301).
			g.setClip(145, 280 + 21, 31, 11);

			g
					.drawImage(GameScreen.hudImage, -31, 280 + 21, Graphics.LEFT
							| Graphics.TOP);

			g.setClip(0, 280, 240, GameScreen.hudImage.getHeight());

			// Gauges slide left as the value grows: full hp puts the gauge at x 47, empty at 102.
			g.drawImage(GameScreen.gaugeImage,
					102 - this.hp * 55 / this.maxHp, 280, Graphics.LEFT
							| Graphics.TOP);

			g.drawImage(GameScreen.gaugeImage,
					102 - this.mp * 55 / this.maxMp, 296, Graphics.LEFT
							| Graphics.TOP);

			// one icon for every 10 points
			for (int cell = 0; cell < (this.powerAmmo + 9) / 10; cell++) {
				// Each icon is the 8 by 18 area at source (206, 8) of the HUD image. There is one
				// per started 10 rounds, so 50 gives 5 and 1 gives 1.
				g.setClip(126 + 8 * cell, 284, 8, 18);
				g.drawImage(GameScreen.hudImage, 126 + 8 * cell - 206,
						276, Graphics.LEFT | Graphics.TOP);
			}

			// Bar fills are clipped to hp * 55 / maxHp px ending at x 117, over the bar image
			// anchored by its right edge at 116. Example: hp 50 of 100 shows 27 px from x 90.
			g.setClip(117 - this.hp * 55 / this.maxHp, 287,
					this.hp * 55 /this.maxHp, 5);

			g.drawImage(GameScreen.hpMpBarImage, 116, 287,
					Graphics.TOP | Graphics.RIGHT);

			g.setClip(117 - this.mp * 55 / this.maxMp, 300,
					this.mp * 55 / this.maxMp, 5);

			g.drawImage(GameScreen.hpMpBarImage, 116, 280 + 15,
					Graphics.TOP | Graphics.RIGHT);

			// The shown score includes hitCount, which is only banked into score at the stage
			// exit.
			drawScore(g, this.score + this.hitCount, 235, 289);
		} catch (Exception e) {

			System.out.println("error in paint");
		}
	}

	/**
	 * Sets both the move pose and the current pose, and restarts the animation.
	 */
	private void startMove(int pose) {

		this.movePose = pose;

		this.playerPose = pose;

		this.animIndex = 0;
	}


	/**
	 * Spawns enemies whose spawn x lies strictly inside a 30 px band 70 px beyond an edge of the
	 * view: cameraX + 310..340 on the right, cameraX - 100..-70 on the left. It is called as the
	 * player moves, so enemies appear just before they could scroll into view. Any exception ends
	 * the scan quietly.
	 */
	private final void spawnBeyondEdge(boolean rightEdge) {
		try {

			int rangeStart;

			int rangeEnd;

			if (rightEdge) {
				rangeStart = this.cameraX + 240 + 70;
				rangeEnd = rangeStart + 30;
			} else {
				rangeStart = this.cameraX - 30 - 70;
				rangeEnd = rangeStart + 30;
			}
			int count = GameScreen.spawnX.length;

			for (int index = 0; index < count; index++) {
				// stop at the first spawn point past the range
				if (GameScreen.spawnX[index] > rangeEnd) {
					return;
				}
				if (GameScreen.spawnX[index] > rangeStart && GameScreen.spawnX[index] < rangeEnd) {

					spawnEnemy(index, false);
				}
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Puts spawn record spawnIndex into a free slot with its type's gun, delay and start hp in
	 * state 0. Nothing happens if stage 1's boss is cleared, the record is a pickup or a used
	 * one-time type, or an enemy from the same record is still active. With atScreenEdge the enemy
	 * starts engaged just outside the nearer view edge.
	 */
	private void spawnEnemy(int spawnIndex, boolean atScreenEdge) {
		if (this.bossCleared && this.stage == 1) {
			return;
		}
		if ((GameScreen.spawnType[spawnIndex] == 9 || GameScreen.spawnType[spawnIndex] == 10
				|| GameScreen.spawnType[spawnIndex] == 13) && this.spawnUsed[spawnIndex]) {
			return;
		}
		if (GameScreen.spawnType[spawnIndex] < 0) {
			return;
		}

		int freeSlot = -1;
		// The scan keeps the last free slot it sees: with slots 2 and 5 free, slot 5 is used.
		for (int slot = 0; slot < 8; ++slot) {
			if (this.enemyActive[slot] == -1) {
				freeSlot = slot;
			} else {
				if (this.enemyActive[slot] == spawnIndex) {
					return;
				}
			}
		}
		if (freeSlot != -1) {
			final byte type = GameScreen.spawnType[spawnIndex];
			final byte enemyWidth = GameTables.enemyWidths[type];
			this.setEnemyState(freeSlot, (byte) 0);
			this.enemyX[freeSlot] = GameScreen.spawnX[spawnIndex];
			this.enemyY[freeSlot] = GameScreen.spawnY[spawnIndex];
			this.enemyType[freeSlot] = type;
			this.enemyGun[freeSlot] = GameTables.enemyGuns[type];
			// The slot starts with its last tick set back by the type's enemyDelays value relative
			// to gameTicks.
			this.enemyLastShot[freeSlot] = GameScreen.gameTicks
					- GameTables.enemyDelays[type];
			this.enemyDying[freeSlot] = -1;
			// In stage 2, types 10 and 13 get fixed health instead of enemyStartHp.
			if (this.stage == 2 && this.enemyType[freeSlot] == 10) {
				this.enemyHp[freeSlot] = 3;
			} else if (this.stage == 2 && this.enemyType[freeSlot] == 13) {
				this.enemyHp[freeSlot] = 25;
			} else {
				this.enemyHp[freeSlot] = GameTables.enemyStartHp[type];
			}
			// Type 1 is placed just inside the edge, the other types fully outside it.
			if (atScreenEdge) {
				this.enemyAlertTimer[freeSlot] = 99;
				// place the enemy just outside the nearer screen edge
				if (this.enemyX[freeSlot] + enemyWidth / 2 < this.cameraX
						+ 120) {
					if (type == 1) {
						this.enemyX[freeSlot] = this.cameraX;
					} else {
						this.enemyX[freeSlot] = this.cameraX
								- enemyWidth;
					}
				} else if (type == 1) {
					this.enemyX[freeSlot] = this.cameraX + 240
							- enemyWidth;
				} else {
					this.enemyX[freeSlot] = this.cameraX + 240;
				}
			} else {
				this.enemyAlertTimer[freeSlot] = -1;
			}
			this.enemyActive[freeSlot] = spawnIndex;
			this.enemyAction[freeSlot] = -1;
		}
	}

	/**
	 * Moves the player horizontally by delta px, ±1 per call from gameLoop, while drifting them
	 * toward the stage's preferred screen column. World x changes by delta and the split between
	 * cameraX and playerScreenX adjusts. Example: with startScreenX 80, playerScreenX 90 and delta
	 * 1, the camera moves 3 px and the player goes to 89 and then 88. Camera limits are 0 (-20 on
	 * stages 4 and 5) and mapWidth * 16 - 240.
	 */
	private final void scrollCamera(int delta) {
		// Use a buffered scroll amount if one is pending
		if (delta < 0 && this.pendingScroll > 0) {
			delta = -this.pendingScroll; // ensure negative when moving left
		} else if (delta > 0 && this.pendingScroll > 0) {
			delta = this.pendingScroll;     // ensure positive when moving right
		}
		this.pendingScroll = -1;            // clear buffered value
		if (this.canScroll && this.stage != 2) {
			this.cameraX += delta;
			int targetOffsetY = GameTables.startScreenX[this.stage];
			if (delta < 0) {
				// Moving left mirrors the preferred column to 240 - startScreenX.
				targetOffsetY = 240 - GameTables.startScreenX[this.stage];
			}
			// While the player's screen position (playerScreenX) has not reached its target, the
			// camera moves a second step and the player moves back by the same amount on screen.
			if (delta < 0 && this.cameraX > 0 && playerScreenX < targetOffsetY) {
				this.cameraX += delta;
				playerScreenX -= delta;
			} else if (delta > 0 && this.cameraX < this.mapWidth * 16 - 240 && playerScreenX > targetOffsetY) {
				this.cameraX += delta;
				if (this.stage != 5) {
					playerScreenX -= delta;
				}
			}
			if (this.cameraX <= 0) {
				if (playerScreenX > 5) {
					playerScreenX -= Math.abs(delta);
				}
				if (this.stage == 4) {
					this.cameraX = -20;
					++playerScreenX;
				} else if (this.stage == 5) {
					this.cameraX = -20;
					++playerScreenX;
				} else {
					this.cameraX = 0;
				}
			} else if (this.cameraX >= this.mapWidth * 16 - 240) {
				this.cameraX = this.mapWidth * 16 - 240;
				if (playerScreenX < 240) {
					playerScreenX += Math.abs(delta);
				}
			} else if (playerScreenX < targetOffsetY) {
				this.cameraX -= Math.abs(delta);
				playerScreenX += Math.abs(delta);
			} else if (playerScreenX > targetOffsetY) {
				// Within 5 px of the column the remainder is taken in one step, so the player
				// settles exactly on it.
				if (Math.abs(playerScreenX - targetOffsetY) < 5) {
					this.cameraX += Math.abs(playerScreenX - targetOffsetY);
					playerScreenX -= Math.abs(playerScreenX - targetOffsetY);
				} else {
					this.cameraX += Math.abs(delta);
					playerScreenX -= Math.abs(delta);
				}
			}
		} else {
			// Camera locked (canScroll false, or stage 2): only the player moves, kept from x 20
			// up to 240, or 180 on stage 1 before the boss falls. A step past that limit is
			// undone.
			playerScreenX += delta;
			int clampY = 240;
			if (this.stage == 1 && !this.bossCleared) {
				clampY = 180;
			}
			if (playerScreenX < 20) {
				playerScreenX = 20;
			} else if (playerScreenX > clampY) {
				playerScreenX -= delta;
			}
		}
		// Stages 4 and 5 add delta on screen as well, within 35..195 and 30..229, so there the
		// player also walks across the view.
		if (this.stage == 4) {
			if (playerScreenX >= 195 && !this.headingLeft) {
				delta = 0;
			}
			if (playerScreenX <= 35 && this.headingLeft) {
				delta = 0;
			}
			playerScreenX += delta;
		}
		if (this.stage == 5) {
			if (playerScreenX >= 229 && !this.headingLeft) {
				delta = 0;
			}
			if (playerScreenX <= 30 && this.headingLeft) {
				delta = 0;
			}
			playerScreenX += delta;
		}
	}


    /**
     * Main loop; it never returns. Each pass does one job by priority: repaint the credits, turn a
     * pause request into the pause menu, repaint the pause or game-over screen, load a pending
     * level, or run a full gameplay tick unless a scene is running. It then repaints, busy-waits
     * until 50 ms have passed since the pass began and counts a tick unless paused. Throwables are
     * printed and the loop goes on.
     */
    public final void gameLoop() {
        while (true) {
            this.loopCount++;
            long tickStart = System.currentTimeMillis();
            try {
                if (this.showCredits) {
                    this.repaint();
                    this.serviceRepaints();
                } else if (this.pauseRequested) {
                    if (this.splashImage == null || this.pauseMenuImages[0] == null) {
                        try {
                            if (this.splashImage == null) {
                                this.splashImage = Image
                                        .createImage("/splash3.png");
                            }
                            this.pauseMenuImages[0] = Image.createImage("/1.png");
                            this.pauseMenuImages[1] = Image.createImage("/2.png");
                            this.pauseMenuImages[2] = Image.createImage("/3.png");
                            this.pauseMenuImages[3] = Image.createImage("/11.png");
                        } catch (Exception e) {
                        }
                    }
                    this.pauseRequested = false;
                    // paused now takes priority over gameplay, and gameTicks stops advancing
                    // while it is set.
                    this.paused = true;
                    this.pauseHelpShown = false;
                    this.pauseSoundShown = false;
                    this.pauseMenuIndex = 0;
                    this.canContinue = false;
                    this.repaint();
                    this.serviceRepaints();
                } else if (this.paused) {
                    this.repaint();
                    this.serviceRepaints();
                } else if (this.gameOverActive) {
                    this.repaint();
                    this.serviceRepaints();

                    // ══ LEVEL LOAD ════════════════════════
                } else if (this.levelLoadPending) {
                    this.repaint();
                    this.serviceRepaints();
                    // Progress starts at 0, rises as loadLevelImages loads each image and is set
                    // to 100 before initLevel.
                    this.setLoadProgress(0);
                    Thread.yield();
                    this.allocateBuffers();
                    this.loadLevelImages();
                    this.loadLevelData();
                    this.setLoadProgress(100);
                    this.initLevel();
                    this.levelLoadPending = false;
                    this.loadProgress = 0;
                    // Stage 0 has no live enemies; its spawn records are the actors of the opening
                    // scene.
                    if (this.stage > 0) {
                        this.spawnNearby();
                    }
                    this.playing = true;

                    // ══ GAME TICK ════════════════════════
                } else if (this.playing && !this.paused && !this.pauseHelpShown
                        && !this.sceneRunning()) {
                    if (this.infoPending) {
                        this.infoPending = false;
                        this.resetActions();
                        this.infoOpen = true;
                    }
                    // Player world position is the camera position plus the on-screen offset:
                    // playerScreenX across, the static playerScreenY down. It is taken once per
                    // tick, and only the move-pose code below changes playerY afterwards.
                    this.playerX = this.cameraX + playerScreenX;
                    this.playerY = this.cameraY + playerScreenY;
                    if (this.cameraX >= this.stageDistances[this.stage] - 50
                            && !this.stageEndReached) {
                        this.stageEndReached = true;
                        this.currentMap = 0;
                    }
                    if (this.bossCleared && this.playerX >= GameTables.mapColumns[this.stage]
                            * 16 - 12) {
                        // Stage 3 has two exits. The first (stagePart 0) needs the player above
                        // y 176, the second (stagePart 1) within 40 px of mapRows[3] * 16.
                        // After both it cannot be left this way. Other stages need only the x
                        // test.
                        if (this.stage != 3 || this.stage == 3
                                && this.playerY < 176 && this.stagePart == 0
                                || this.stage == 3 && this.stagePart == 1
                                        && this.playerY > GameTables.mapRows[this.stage] * 16
                                                - 40) {
                            // On stage 3, stagePart counts the exits passed.
                            if (this.stage == 3) {
                                this.stagePart++;
                            }
                            // initLevel zeroes hitCount and comboCount, so only this stage's gains
                            // are banked.
                            this.lives += this.comboCount;
                            this.score += this.hitCount;
                            this.bombCount += this.healthPerStage;
                            // bombCount is capped at 5.
                            if (this.bombCount > 5) {
                                this.bombCount = 5;
                            }
                            // The save happens before the continue prompt, so the banked values
                            // persist even if the app closes there.
                            this.saveGame();
                            // The rest of this tick still runs; the gameplay branch is left only
                            // from the next tick. The transition frame is painted and held for one
                            // second, and awaitingKey stays set.
                            this.playing = false;
                            this.transitioning = true;
                            this.awaitingKey = true;
                            this.repaint();
                            this.serviceRepaints();
                            this.sleepMillis(1000);
                            this.transitioning = false;
                        }
                    }
                    // A running move pose: pose 15 carries the player, chosen frames release
                    // shots, and the pose ends after its last frame unless fire or up-shot is
                    // still held.
                    if (this.movePose != -1) {
                        try {
                            // Move pose 15 carries the player moveOffsets[animIndex * 2] px across
                            // and moveOffsets[animIndex * 2 + 1] px vertically per frame, one pixel
                            // at a time. Each axis stops at its first blocked pixel and undoes it.
                            if (this.playerPose == 15) {
                                // horizontal step of the move while there is room
                                for (int step = 0; step < GameTables.moveOffsets[this.animIndex * 2]; step++) {
                                    if (!this.facingLeft) {
                                        this.scrollCamera(1);
                                    } else {
                                        this.scrollCamera(-1);
                                    }
                                    // A clear front keeps the step, and only the debug line is
                                    // printed.
                                    if (this.isFrontClear()) {
                                        System.out.println(
                                                " " + this.animIndex + " : " + this.cameraX + "  "
                                                        + playerScreenX + "  " + this.playerX);
                                    } else {
                                        if (!this.facingLeft) {
                                            this.scrollCamera(-1);
                                        } else {
                                            this.scrollCamera(1);
                                        }
                                        break;
                                    }
                                }
                                // Passing characterType - 2 as body makes checkLanding use
                                // bodyTable row characterType, the player's own row.
                                for (int step = 0; step < Math.abs(
                                        GameTables.moveOffsets[this.animIndex * 2 + 1]); step++) {
                                    if (GameTables.moveOffsets[this.animIndex * 2 + 1] > 0) {
                                        // playerY and the static playerScreenY move together, so playerY
                                        // stays equal to cameraY + playerScreenY.
                                        this.playerY++;
                                        playerScreenY++;
                                    } else {
                                        this.playerY--;
                                        playerScreenY--;
                                    }
                                    // The vertical step stops at the first pixel where
                                    // checkLanding reports ground, and undoes that pixel.
                                    if (this.checkLanding(
                                            (this.cameraX + playerScreenX) / 16,
                                            (this.cameraY + playerScreenY) / 16,
                                            this.characterType - 2)) {
                                        if (GameTables.moveOffsets[this.animIndex * 2 + 1] > 0) {
                                            this.playerY--;
                                            playerScreenY--;
                                            break;
                                        }
                                        this.playerY++;
                                        playerScreenY++;
                                        break;
                                    }
                                }
                            }
                            // Shots are released only on certain frames of the move, each tied to
                            // the pose held in playerPose.
                            if (this.animIndex == 0) {
                                if (this.playerPose == 9 || this.playerPose == 5
                                        || this.playerPose == 2 || this.playerPose == 13) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 5) {
                                if (this.playerPose >= 14) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 6) {
                                if (this.playerPose == 16) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 7) {
                                if (this.playerPose >= 15) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 8) {
                                if (this.playerPose == 16) {
                                    this.spawnShots();
                                }
                            } else if (this.animIndex == 9 && this.playerPose >= 15) {
                                this.spawnShots();
                            }
                            // On the last frame the move ends only if neither the attack nor the
                            // fall key is held. Otherwise it stays on that frame with movePose
                            // still set.
                            if (this.animIndex >= this.animData[GameTables.bodyTable[this.characterType][0]][GameTables.poseActions[this.characterType][this.playerPose]].length
                                    - 1) {
                                if (!this.fireHeld && !this.upShotHeld) {
                                    this.movePose = -1;
                                }
                            } else {
                                this.animIndex++;
                            }
                        } catch (Exception e) {
                            System.out.println("" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    // grounded is cleared every tick, and only a landing found below sets it
                    // again.
                    this.grounded = false;
                    if (!this.grounded) {
                        // jumpStartTick holds the tick on which the current jump began. With its
                        // initial -20, airTime starts at 20 or more, so the player begins in the
                        // falling phase.
                        this.airTime = gameTicks - this.jumpStartTick;
                        if (this.airTime < 13) {
                            if (this.jumpHeld && this.jumpPower < 12 && this.jumpPower > 2) {
                                this.jumpPower++;
                            }
                            // airTime 0 is the tick the jump key was taken: inJump is set and pose
                            // 6 shows.
                            if (this.airTime < 1) {
                                this.inJump = true;
                                this.playerPose = 6;
                            } else {
                                // Rising phase, airTime 1..12. jumpRise[0..11] is subtracted
                                // from cameraY, so jumpRise needs at least twelve entries.
                                this.cameraY -= GameTables.jumpRise[this.airTime - 1];
                                // Character 1 drifts 5 px forward per airborne tick while
                                // scrolling is allowed.
                                if (this.characterType == 1 && this.canScroll) {
                                    this.cameraX += 5;
                                }
                                this.playerPose = 11;
                            }
                        } else if (this.airTime < 12) {
                            this.jumpPower = 3;
                            this.playerPose = 7;
                        } else {
                            try {
                                this.jumpPower = 3;
                                if (this.inJump) {
                                    // airTime is at least 13 here, so the first index used is 1.
                                    // The modulo keeps longer falls cycling through fallSpeeds.
                                    this.cameraY += GameTables.fallSpeeds[(this.airTime - 12)
                                            % GameTables.fallSpeeds.length];
                                }
                                if (this.characterType == 1 && this.canScroll) {
                                    this.cameraX += 5;
                                }
                                // Pose 15 keeps control of the pose in the air until past frame
                                // 10.
                                if (this.playerPose != 15 || this.playerPose == 15 && this.animIndex > 10) {
                                    this.playerPose = 8;
                                }
                            } catch (Exception e) {
                                System.out.println("error in jump down");
                            }
                        }
                    } else if (this.grounded) {
                        if (!this.crouching) {
                            this.playerPose = 1;
                        } else {
                            this.playerPose = 3;
                        }
                    }
                    // Landing is tested only in the fall phase. Example: a jump at tick 40 is
                    // first tested at tick 53.
                    if (this.airTime > 12) {
                        int tileX;
                        int tileY;
                        if (this.facingLeft) {
                            // Both branches use the tile of the player's origin.
                            tileX = (playerScreenX + this.cameraX) / 16;
                            tileY = (playerScreenY + this.cameraY) / 16;
                        } else {
                            tileX = (playerScreenX + this.cameraX) / 16;
                            tileY = (playerScreenY + this.cameraY) / 16;
                        }
                        // mapRows[stage] * 16 - 22 works as a floor: the player lands there
                        // even without a solid tile.
                        if (playerScreenY + this.cameraY >= GameTables.mapRows[this.stage]
                                * 16 - 22
                                || this.checkLanding(tileX, tileY, this.characterType - 2)) {
                            // A landing after a jump that set inJump clears all movement
                            // requests and starts the short landing pose handled further down.
                            if (this.inJump) {
                                this.landing = true;
                                this.rightHeld = false;
                                this.leftHeld = false;
                                this.headingLeft = false;
                                this.inJump = false;
                            }
                            this.grounded = true;
                        }
                        // A fall without a jump drops by fallSpeeds[5] per tick here, while a
                        // jump's fall steps through fallSpeeds above.
                        if (!this.grounded && this.playerPose != 15) {
                            int dropped = 0;
                            if (!this.inJump) {
                                // At most one drop is applied per tick. The tested tile does not
                                // depend on drop, so when the first test finds no ground, the full
                                // fallSpeeds[5] is added.
                                for (int drop = GameTables.fallSpeeds[5]; drop > 0; drop--) {
                                    if (!this.checkLanding(
                                            (this.cameraX + playerScreenX) / 16,
                                            (this.cameraY + playerScreenY) / 16,
                                            this.characterType - 2) && dropped == 0) {
                                        this.cameraY += drop;
                                        dropped = 1;
                                    }
                                }
                            }
                        }
                    }
                    // Held keys are handled every tick, and handleFireKey's cooldown limits the
                    // rate. The special flag is dropped after one attempt, so a held special fires
                    // once.
                    if (this.upShotHeld) {
                        this.handleFireKey(KEY_NUM1);
                    }
                    // specialMpCost[characterType][specialLevel]: character 0 has three special
                    // levels and character 1 only one, so specialLevel must stay 0 for character 1
                    // or the tick throws here.
                    if (this.specialHeld && this.mp >= this.specialMpCost[this.characterType][this.specialLevel]) {
                        this.handleFireKey(KEY_NUM3);
                        this.specialHeld = false;
                    }
                    if (this.fireHeld) {
                        this.handleFireKey(KEY_NUM5);
                    }
                    // Character 1 gets spawnBeyondEdge(true) every tick, in addition to the calls
                    // in the movement branches.
                    if (this.characterType == 1) {
                        this.spawnBeyondEdge(true);
                    }
                    // Left movement, or a leftward slide. Airborne, crouched and standing steps
                    // all move up to 5 px. The crouched step also advances the slide count, and
                    // the standing step the walk row 0.
                    if (this.leftHeld
                            || this.sliding && this.slideLeft) {
                        this.spawnBeyondEdge(false);
                        // On stage 2, bikeLean climbs to at most 4 while moving left and falls to
                        // 0 while moving right.
                        if (this.stage == 2 && this.bikeLean < 4) {
                            this.bikeLean++;
                        }
                        // Only character 0 turns to face left here.
                        if (this.characterType == 0) {
                            this.facingLeft = true;
                        }
                        if (!this.grounded && !this.wasGrounded) {
                            // The player moves up to 5 px per tick, one pixel at a time. A pixel
                            // that fails isFrontClear is undone and the rest are skipped, so the
                            // player stops right against the obstacle.
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(-1);
                                if (!this.isFrontClear()) {
                                    this.scrollCamera(1);
                                    break;
                                }
                            }
                        } else if (this.crouching) {
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(-1);
                                if (!this.isFrontClear()) {
                                    this.scrollCamera(1);
                                    break;
                                }
                            }
                            this.movePose = -1;
                            this.animIndex++;
                            // Row 4 of the character's set is the row whose wraps count slide
                            // steps.
                            if (this.animIndex >= this.animData[GameTables.bodyTable[this.characterType][0]][4].length) {
                                this.animIndex = 0;
                                // Each wrap of animation row 4 counts one step. slideStep runs
                                // 1..6, and the sixth wrap resets it and ends the slide
                                // request.
                                this.slideStep++;
                                if (this.slideStep > 5) {
                                    this.slideStep = 0;
                                    this.sliding = false;
                                }
                            }
                            this.playerPose = 4;
                        } else {
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(-1);
                                if (!this.isFrontClear()) {
                                    this.scrollCamera(1);
                                    break;
                                }
                            }
                            this.movePose = -1;
                            this.animIndex++;
                            // Walking steps animIndex through row 0 and wraps to 0 at its end.
                            if (this.animIndex >= this.animData[GameTables.bodyTable[this.characterType][0]][0].length) {
                                this.animIndex = 0;
                            }
                            this.playerPose = 0;
                        }
                    } else if (this.rightHeld
                            || this.sliding && !this.slideLeft) {
                        // Rightward movement mirrors the leftward case step for step, turning
                        // every character to face right.
                        this.spawnBeyondEdge(true);
                        if (this.stage == 2 && this.bikeLean > 0) {
                            this.bikeLean--;
                        }
                        this.facingLeft = false;
                        if (!this.grounded && !this.wasGrounded) {
                            // Mirror of the leftward stepping: up to 5 px, undoing the first pixel
                            // that fails isFrontClear.
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(1);
                                if (!this.isFrontClear()) {
                                    this.scrollCamera(-1);
                                    break;
                                }
                            }
                        } else if (this.crouching) {
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(1);
                                if (!this.isFrontClear()) {
                                    this.scrollCamera(-1);
                                    break;
                                }
                            }
                            this.movePose = -1;
                            this.animIndex++;
                            if (this.animIndex >= this.animData[GameTables.bodyTable[this.characterType][0]][4].length) {
                                this.animIndex = 0;
                                this.slideStep++;
                                if (this.slideStep > 5) {
                                    this.slideStep = 0;
                                    this.sliding = false;
                                }
                            }
                            this.playerPose = 4;
                        } else {
                            for (int step = 0; step < 5; step++) {
                                this.scrollCamera(1);
                                if (!this.isFrontClear()) {
                                    this.scrollCamera(-1);
                                    break;
                                }
                            }
                            this.movePose = -1;
                            this.animIndex++;
                            if (this.animIndex >= this.animData[GameTables.bodyTable[this.characterType][0]][0].length) {
                                this.animIndex = 0;
                            }
                            this.playerPose = 0;
                            if (this.crouching) {
                                this.playerPose = 4;
                            }
                        }
                    } else if (this.grounded) {
                        // No direction held: on the ground this shows the landing pose, the crouch
                        // or standing.
                        if (!this.crouching) {
                            // landingTicks runs 1, 2, 3 and clears landing at 3, so pose 12 shows
                            // for three ticks. The next grounded tick resets the count and stands.
                            if (this.landing && this.landingTicks < 4) {
                                this.landingTicks++;
                                if (this.landingTicks == 3) {
                                    this.landing = false;
                                }
                                this.playerPose = 12;
                            } else {
                                this.landingTicks = 0;
                                this.playerPose = 1;
                            }
                        } else {
                            this.playerPose = 3;
                        }
                    }
                    this.wasGrounded = this.grounded;
                    // vertical camera shift towards the bottom edge of the map
                    int shift = this.cameraY - (this.mapHeight * 16 - 280);
                    // shift is how far cameraY lies from the view aligned to the map bottom
                    // (mapHeight * 16 - 280). Moving it into playerScreenY pins the camera there
                    // while keeping the player's world y. Example: mapHeight 20 gives 40, so
                    // cameraY 30 and playerScreenY 150 become 40 and 140. Jumps move cameraY
                    // first, and this turns that into screen movement.
                    playerScreenY += shift;
                    int groundY = this.groundLevel[this.stage];
                    // This pose check sees playerScreenY after the shift but before the 120 floor.
                    if (playerScreenY > groundY && !this.leftHeld
                            && !this.rightHeld) {
                        this.playerPose = 1;
                        if (this.crouching) {
                            this.playerPose = 3;
                        }
                    }
                    // cameraY now equals mapHeight * 16 - 280 until the 120 floor below raises the
                    // view.
                    this.cameraY -= shift;
                    // playerScreenY gets a floor of 120. Each pixel is taken from cameraY, which again
                    // keeps the sum unchanged.
                    while (playerScreenY < 120) {
                        playerScreenY++;
                        this.cameraY--;
                    }

                    // ── Projectiles ──────────────────────────────────
                    for (int shot = 0; shot < 20; shot++) {
                        // Positions and speeds of projectiles are in hundredths of a pixel. The
                        // test point is taken one and a half ticks ahead: projX 12000 with projVelX
                        // 800 gives (12000 + 1200) / 100 = 132, not 120.
                        int shotX = (this.projX[shot] + this.projVelX[shot] * 3 / 2) / 100;
                        int shotY = (this.projY[shot] + this.projVelY[shot] * 3 / 2) / 100;
                        if (this.projActive[shot]) {
                            int tileX = shotX / 16;
                            int tileY = shotY / 16;
                            // Player shots (projByPlayer) hit any live enemy whose enemyDying is
                            // -1. The shot is an 8 by 8 box. The enemy box comes from
                            // bodyTable[type + 2]: columns 1 and 2 give the left and right edges,
                            // columns 4 and 3 the top and bottom, as offsets from the enemy's
                            // origin.
                            for (int enemy = 0; enemy < 8; enemy++) {
                                if (this.enemyActive[enemy] != -1 && this.projActive[shot]
                                        && this.projByPlayer[shot] && this.enemyDying[enemy] == -1
                                        && shotX + 8 > this.enemyX[enemy]
                                                + GameTables.bodyTable[this.enemyType[enemy] + 2][1]
                                        && shotX < this.enemyX[enemy]
                                                + GameTables.bodyTable[this.enemyType[enemy] + 2][2]
                                        && shotY + 8 > this.enemyY[enemy]
                                                + GameTables.bodyTable[this.enemyType[enemy] + 2][4]
                                        && shotY < this.enemyY[enemy]
                                                + GameTables.bodyTable[this.enemyType[enemy] + 2][3]) {
                                    if (this.enemyType[enemy] == 11 && this.animStates[enemy] == 3) {
                                        this.bossHit = true;
                                    }
                                    // When |roll| is below 7, a type 6 outside state 11 dodges
                                    // into state 9, takes no damage and lets the shot fly on.
                                    // Enemies in state 11 take shot damage only while the player
                                    // crouches.
                                    int roll = random.nextInt() % 10;
                                    if (this.enemyType[enemy] == 6 && this.animStates[enemy] != 11
                                            && Math.abs(roll) < 7) {
                                        this.setEnemyState(enemy, (byte) 9);
                                    } else if ((this.animStates[enemy] != 11 || this.crouching)
                                            && this.enemyDying[enemy] == -1) {
                                        if (this.enemyAlertTimer[enemy] == -1) {
                                            this.enemyAlertTimer[enemy] = 0;
                                        }
                                        // Damage depends on projType: 4 for type 5, 3 for type
                                        // 1, otherwise 1. The first hit also starts the alert
                                        // timer.
                                        if (this.projType[shot] == 5) {
                                            this.enemyHp[enemy] -= 4;
                                        } else if (this.projType[shot] == 1) {
                                            this.enemyHp[enemy] -= 3;
                                        } else {
                                            this.enemyHp[enemy]--;
                                        }
                                        this.enemyHurt[enemy] = true;
                                        if (this.enemyHp[enemy] <= 0) {
                                            this.killEnemy(enemy);
                                        }
                                        // A shot ends at the first enemy it damages.
                                        this.projActive[shot] = false;
                                    }
                                }
                            }
                            if (this.projActive[shot] && !this.projByPlayer[shot]) {
                                // Enemy shots test against the player's bodyTable row. Crouching
                                // replaces the top offset with -19.
                                byte top = GameTables.bodyTable[this.characterType][4];
                                if (this.crouching) {
                                    top = -19;
                                }
                                if (shotX + 8 > this.playerX
                                        + GameTables.bodyTable[this.characterType][1]
                                        && shotX < this.playerX
                                                + GameTables.bodyTable[this.characterType][2]
                                        && shotY + 8 > this.playerY + top
                                        && shotY < this.playerY
                                                + GameTables.bodyTable[this.characterType][3]) {
                                    // enemyDamage is indexed by the type of the enemy that fired.
                                    this.damagePlayer(GameTables.enemyDamage[this.projShooterType[shot]]);
                                    this.projActive[shot] = false;
                                }
                            }
                            // A shot dies once it is more than 5 px outside the view horizontally,
                            // or outside -320..cameraY + 320 vertically. cameraX + 240 serves as
                            // the right view edge throughout this loop.
                            if (shotX >= this.cameraX - 5 && shotX <= this.cameraX + 240 + 5
                                    && shotY >= -320 && shotY <= this.cameraY + 320) {
                                if (tileX >= 0 && tileX < this.mapWidth && tileY >= 0
                                        && tileY < this.mapHeight) {
                                    // Cells with ids 43..47 or 100 stop shots. One neighbour is
                                    // tested as well: the cell to the right for shots moving right
                                    // or vertically, the cell below for shots moving left.
                                    if (this.activeCollision[tileX][tileY] > 42
                                            && this.activeCollision[tileX][tileY] < 48
                                            || this.activeCollision[tileX][tileY] == 100) {
                                        this.projActive[shot] = false;
                                    }
                                    int stepX = 1;
                                    int stepY = 0;
                                    if (this.projVelX[shot] >= 0) {
                                        stepX = 1;
                                        stepY = 0;
                                    } else if (this.projVelX[shot] < 0) {
                                        stepX = 0;
                                        stepY = 1;
                                    }
                                    if (tileX + stepX >= 0 && tileX + stepX < this.mapWidth
                                            && tileY + stepY >= 0 && tileY + stepY < this.mapHeight
                                            && (this.activeCollision[tileX + stepX][tileY + stepY] > 42
                                                    && this.activeCollision[tileX + stepX][tileY + stepY] < 48
                                                    || this.activeCollision[tileX + stepX][tileY + stepY] == 100)) {
                                        this.projActive[shot] = false;
                                    }
                                }
                            } else {
                                this.projActive[shot] = false;
                            }
                        }
                        try {
                            if (this.projActive[shot]) {
                                // projFrame wraps to 0 at the length of its projFrames row.
                                if (this.projFrame[shot] >= GameTables.projFrames[this.projType[shot]].length) {
                                    this.projFrame[shot] = 0;
                                }
                                this.projX[shot] += this.projVelX[shot];
                                this.projY[shot] += this.projVelY[shot];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (this.attackPhase == 2) {
                        if (this.fireHeld) {
                            this.handleFireKey(KEY_NUM5);
                        } else if (this.upShotHeld) {
                            this.handleFireKey(KEY_NUM1);
                        }
                    }
                    if (this.stage > 0) {
                        // Item pickups, like spawnNearby after loading, apply only from
                        // stage 1 on.
                        this.checkItemPickups();
                    }
                    // invulnerableUntil is compared as a tick count. Blinking alternates every tick while
                    // it is at least 10 ticks ahead of gameTicks, then stays off.
                    if (this.invulnerableUntil > gameTicks + 9) {
                        this.playerHidden = !this.playerHidden;
                    } else {
                        this.playerHidden = false;
                    }

                    // ── Enemies ──────────────────────────────────
                    for (int enemy = 0; enemy < 8; enemy++) {
                        // Set when a type 0 or 5 walker finds ground this tick.
                        int landed = 0;
                        try {
                            if (this.enemyActive[enemy] != -1) {
                                int screenX = this.enemyX[enemy] - this.cameraX;
                                // Enemies more than 110 px left of the view or more than 110 px
                                // right of it are freed.
                                if (screenX < -110 || screenX > 350) {
                                    this.enemyActive[enemy] = -1;
                                }
                            }
                            // A slot with enemyDying other than -1 plays its current animation
                            // once and is then freed; type 9 is freed at once.
                            if (this.enemyActive[enemy] != -1 && this.enemyDying[enemy] != -1) {
                                try {
                                    if (this.enemyType[enemy] != 9 && this.enemyFrame[enemy] < this.animData[GameTables.bodyTable[this.enemyType[enemy] + 2][0]][GameTables.stateActions[this.enemyType[enemy]][this.animStates[enemy]]].length
                                            - 1) {
                                        this.enemyFrame[enemy]++;
                                    } else {
                                        this.enemyActive[enemy] = -1;
                                    }
                                } catch (Exception e) {
                                    System.out.println("" + e.getMessage());
                                }
                            }
                            if (this.enemyActive[enemy] != -1 && this.enemyDying[enemy] == -1) {
                                // Facing is recomputed only while enemyAction is -1. Facings 1, 4
                                // and 5 are exactly the ones chosen when dx <= 0, and the shooting
                                // and walking code below uses that group to mirror muzzle offsets
                                // and pick the wall side.
                                if (this.enemyAction[enemy] == -1) {
                                    int dx = this.enemyX[enemy]
                                            + GameTables.enemyWidths[this.enemyType[enemy]] / 2
                                            - (this.playerX + 20);
                                    int dy = this.enemyY[enemy] - this.playerY;
                                    if (Math.abs(dy) > GameTables.playerHeights[this.characterType] * 2 / 3
                                            && Math.abs(dx) > GameTables.playerWidths[this.characterType]
                                                    * 2 / 3) {
                                        // Codes by relative position, where dx > 0 means the enemy
                                        // is right of the player and dy > 0 below: 0 level right,
                                        // 1 level left, 2 straight above, 3 straight below, 4
                                        // above left, 5 below left, 6 above right, 7 below right.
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
                                    // is pushed down while above cameraY + enemyHeights[type], and
                                    // up once it is less than 40 px above the player or lower.
                                    if (this.enemyX[enemy] < this.cameraX) {
                                        this.enemyVelX[enemy] = 4;
                                    } else if (this.enemyX[enemy] > this.cameraX + 240) {
                                        this.enemyVelX[enemy] = -4;
                                    }
                                    if (this.enemyY[enemy] < this.cameraY + GameTables.enemyHeights[this.enemyType[enemy]]) {
                                        this.enemyVelY[enemy] = 4;
                                    } else if (this.enemyY[enemy] + 40 > this.playerY) {
                                        this.enemyVelY[enemy] = -4;
                                    }
                                    this.enemyX[enemy] += this.enemyVelX[enemy];
                                    this.enemyY[enemy] += this.enemyVelY[enemy];
                                } else if (this.enemyType[enemy] == 0 || this.enemyType[enemy] == 5) {
                                    // Walkers of types 0 and 5 in state 2 step 5 px toward the
                                    // player once on ground, or by pendingKnockback when
                                    // isEnemyFrontClear set one. A facing outside 1, 4 and 5 means
                                    // the player is to the left.
                                    if (this.animStates[enemy] == 2) {
                                        int tileX = this.enemyX[enemy] / 16;
                                        int tileY = this.enemyY[enemy] / 16;
                                        if (tileX > 0 && tileX < this.mapWidth && tileY > 0 && tileY < this.mapHeight
                                                && this.checkLanding(tileX, tileY, enemy)) {
                                            landed = 1;
                                        }
                                        if (landed != 0) {
                                            if (this.enemyFacing[enemy] != 1 && this.enemyFacing[enemy] != 4
                                                    && this.enemyFacing[enemy] != 5) {
                                                if (this.isEnemyFrontClear(enemy, true)) {
                                                    if (this.pendingKnockback > 0) {
                                                        this.enemyX[enemy] -= this.pendingKnockback;
                                                    } else {
                                                        this.enemyX[enemy] -= 5;
                                                    }
                                                    this.pendingKnockback = -1;
                                                } else if (this.isEnemyFrontClear(enemy, false)) {
                                                }
                                            } else if (this.isEnemyFrontClear(enemy, false)) {
                                                if (this.pendingKnockback > 0) {
                                                    this.enemyX[enemy] += this.pendingKnockback;
                                                } else {
                                                    this.enemyX[enemy] += 5;
                                                }
                                                this.pendingKnockback = -1;
                                            } else if (this.isEnemyFrontClear(enemy, true)) {
                                            }
                                        }
                                    }
                                    if (this.enemyX[enemy] <= 10) {
                                        this.enemyX[enemy] = 10;
                                    } else if (this.enemyX[enemy] > this.mapWidth * 16 - 10) {
                                        this.enemyX[enemy] = this.mapWidth * 16 - 10;
                                    }
                                }
                                // Idle enemies notice the player within 125 px horizontally and
                                // 150 px vertically. Types 0 and 5 need the player within 15 px
                                // vertically. Type 7 needs them within 12 px horizontally and
                                // below it. The state chosen depends on type, and types 13, and 10
                                // on stage 3, also lock the camera.
                                if (this.enemyAlertTimer[enemy] == -1) {
                                    if (this.enemyAction[enemy] == -1
                                            && (Math.abs(this.playerX - this.enemyX[enemy]) < 125
                                                    && this.enemyType[enemy] != 7
                                                    || Math.abs(this.playerX - this.enemyX[enemy]) < 12
                                                            && this.enemyType[enemy] == 7)
                                            && (Math.abs(this.playerY - this.enemyY[enemy]) < 150
                                                    && this.enemyType[enemy] != 0
                                                    && this.enemyType[enemy] != 5
                                                    && this.enemyType[enemy] != 7
                                                    || Math.abs(this.playerY - this.enemyY[enemy]) < 15
                                                            && (this.enemyType[enemy] == 0
                                                                    || this.enemyType[enemy] == 5)
                                                    || this.enemyY[enemy] - this.playerY < 0
                                                            && Math.abs(this.playerY - this.enemyY[enemy]) < 150
                                                            && this.enemyType[enemy] == 7)) {
                                        this.enemyAlertTimer[enemy] = 0;
                                        this.setEnemyState(enemy, (byte) 1);
                                        if (this.enemyType[enemy] == 7) {
                                            this.setEnemyState(enemy, (byte) 6);
                                        } else if (this.enemyType[enemy] == 12) {
                                            this.setEnemyState(enemy, (byte) 8);
                                        } else if (this.enemyType[enemy] == 11) {
                                            this.setEnemyState(enemy, (byte) 6);
                                        } else if (this.enemyType[enemy] != 13
                                                && (this.enemyType[enemy] != 10 || this.stage != 3)) {
                                            // A state 1 with no animation row (stateActions entry
                                            // -1) falls back to state 0.
                                            if (this.animStates[enemy] == 1
                                                    && GameTables.stateActions[this.enemyType[enemy]][this.animStates[enemy]] == -1) {
                                                this.setEnemyState(enemy, (byte) 0);
                                            }
                                        } else {
                                            this.canScroll = false;
                                            this.enemyAlertTimer[enemy] = 0;
                                            this.setEnemyState(enemy, (byte) 1);
                                        }
                                    }
                                } else if (this.enemyAlertTimer[enemy] < 5) {
                                    // An alerted enemy waits five ticks, counting 0..4, before
                                    // acting.
                                    this.enemyAlertTimer[enemy]++;
                                } else {
                                    // After the wait, walkers 0 and 5 in state 0 or 1 start
                                    // walking (state 2). Type 13 starts its charge and type 7 its
                                    // drop, both state 6. Other types in state 0 or 1 go to state
                                    // 3. The timer then stays at 99.
                                    if (this.enemyType[enemy] != 0 && this.enemyType[enemy] != 5
                                            || this.animStates[enemy] != 0 && this.animStates[enemy] != 1) {
                                        if (this.enemyType[enemy] == 13
                                                && (this.animStates[enemy] == 0
                                                        || this.animStates[enemy] == 1)) {
                                            this.canScroll = false;
                                            this.chargingLeft = true;
                                            this.setEnemyState(enemy, (byte) 6);
                                        } else if (this.enemyType[enemy] == 7
                                                && (this.animStates[enemy] == 0
                                                        || this.animStates[enemy] == 1)) {
                                            this.setEnemyState(enemy, (byte) 6);
                                        } else if (this.animStates[enemy] == 0 || this.animStates[enemy] == 1) {
                                            this.setEnemyState(enemy, (byte) 3);
                                        }
                                    } else {
                                        this.setEnemyState(enemy, (byte) 2);
                                    }
                                    this.enemyAlertTimer[enemy] = 99;
                                    // enemyLastShot is stamped on every shot, so enemyDelays[type]
                                    // is the minimum gap in ticks between shots of one enemy. Type
                                    // 13 fires three volleys per trigger. Each volley takes the
                                    // first free slot of the 20 projectile slots, and a volley that
                                    // finds none is dropped.
                                    if (this.enemyGun[enemy] != -1 && this.enemyType[enemy] != 7) {
                                        if ((this.animStates[enemy] == 3
                                                        || this.animStates[enemy] == 11
                                                                && this.enemyType[enemy] == 6
                                                        || this.enemyType[enemy] == 12
                                                                && this.animStates[enemy] != 7
                                                        || this.enemyType[enemy] == 11 && this.animStates[enemy] == 3)
                                                && gameTicks - this.enemyLastShot[enemy] > GameTables.enemyDelays[this.enemyType[enemy]]) {
                                            int volleys = 1;
                                            if (this.enemyType[enemy] == 13) {
                                                volleys = 3;
                                            }
                                            for (int volley = 0; volley < volleys; volley++) {
                                                for (int slot = 0; slot < 20; slot++) {
                                                    if (!this.projActive[slot]) {
                                                        int facingBack = 0;
                                                        if (this.enemyFacing[enemy] == 1
                                                                || this.enemyFacing[enemy] == 4
                                                                || this.enemyFacing[enemy] == 5) {
                                                            facingBack = 1;
                                                        }
                                                        this.enemyLastShot[enemy] = gameTicks;
                                                        this.projFrame[slot] = 0;
                                                        // Enemy shots start at the enemy origin, in
                                                        // hundredths of a pixel. projByPlayer false makes them
                                                        // test only against the player, and projShooterType keeps
                                                        // the enemy type for the damage lookup in
                                                        // enemyDamage.
                                                        this.projX[slot] = this.enemyX[enemy] * 100;
                                                        this.projY[slot] = this.enemyY[enemy] * 100;
                                                        this.projActive[slot] = true;
                                                        this.projByPlayer[slot] = false;
                                                        this.projShooterType[slot] = this.enemyType[enemy];
                                                        // Aimed shooters split a speed of 800 (1200 for type
                                                        // 11) by the Manhattan distance, so diagonal shots
                                                        // are slower overall. Example: dx 30 and dy 30 at
                                                        // 800 give 400 and 400. The target y is the player
                                                        // origin plus the middle of the shooter's box.
                                                        if (this.enemyType[enemy] == 2
                                                                || this.enemyType[enemy] == 10
                                                                || this.enemyType[enemy] == 11) {
                                                            if (this.enemyType[enemy] == 10) {
                                                                if (volley == 0) {
                                                                    // playSoundEffect(4) runs once per burst, on the first
                                                                    // volley.
                                                                    this.playSoundEffect(4);
                                                                }
                                                                this.projX[slot] += GameTables.bodyTable[this.enemyType[enemy] + 2][5] * 100;
                                                                this.projY[slot] += GameTables.bodyTable[this.enemyType[enemy] + 2][6] * 100;
                                                            }
                                                            if (this.enemyType[enemy] == 2) {
                                                                this.projType[slot] = 4;
                                                                if (facingBack == 1) {
                                                                    this.projX[slot] += GameTables.aimMuzzleX[this.enemyFacing[enemy]] * 100;
                                                                    this.projY[slot] += GameTables.aimMuzzleY[this.enemyFacing[enemy]] * 100;
                                                                } else {
                                                                    this.projX[slot] += GameTables.aimMuzzleX[this.enemyFacing[enemy]] * 100;
                                                                    this.projY[slot] += GameTables.aimMuzzleY[this.enemyFacing[enemy]] * 100;
                                                                }
                                                            } else if (this.enemyType[enemy] == 11) {
                                                                if (volley == 0) {
                                                                    this.playSoundEffect(4);
                                                                }
                                                                this.projType[slot] = 4;
                                                                this.projX[slot] += GameTables.bossAimTable[this.enemyFacing[enemy] * 3 + 1] * 100;
                                                                this.projY[slot] += GameTables.bossAimTable[this.enemyFacing[enemy] * 3 + 2] * 100;
                                                            } else {
                                                                this.projType[slot] = 0;
                                                            }
                                                            // shot aimed at the player
                                                            int dx = this.playerX
                                                                    - (this.projX[slot] + 4) / 100;
                                                            int dy = this.playerY + (GameTables.bodyTable[this.enemyType[enemy] + 2][3] + GameTables.bodyTable[this.enemyType[enemy] + 2][4]) / 2
                                                                    - (this.projY[slot] + 4) / 100;
                                                            int distance = Math.abs(dx) + Math.abs(dy);
                                                            int speed = 800;
                                                            if (this.enemyType[enemy] == 11) {
                                                                speed = 1200;
                                                            }
                                                            this.projVelX[slot] = dx * speed / distance;
                                                            this.projVelY[slot] = dy * speed / distance;
                                                            if (this.stage == 2 && this.projVelX[slot] > 0) {
                                                                this.projVelX[slot] += 500;
                                                            }
                                                            if (this.enemyType[enemy] == 10) {
                                                                // random.nextInt() % 4 lies in -3..3, so each drift
                                                                // component is -5..1 before the stage 2 bonus. For
                                                                // type 10, enemyVelX and enemyVelY hold the
                                                                // enemy's x and y velocity in px per tick.
                                                                this.enemyVelX[enemy] = (byte) (random.nextInt() % 4 - 2);
                                                                this.enemyVelY[enemy] = (byte) (random.nextInt() % 4 - 2);
                                                                if (this.stage == 2 && this.enemyVelX[enemy] > 0) {
                                                                    this.enemyVelX[enemy] += 5;
                                                                }
                                                            }
                                                            // break ends this volley's search for a slot.
                                                            break;
                                                        }
                                                        // A type 13 in state 3 fires three shots from a
                                                        // muzzle 68 px left and 26 px up, aimed at the
                                                        // view's left edge and spread by dy -100, 0 and 100,
                                                        // normalised with hypotCeil. Example: dx -150 and dy
                                                        // -100 give distance 181 and speeds -662 and -441.
                                                        if (this.enemyType[enemy] == 13
                                                                && this.animStates[enemy] == 3) {
                                                            if (volley == 0) {
                                                                this.playSoundEffect(4);
                                                            }
                                                            this.projY[slot] -= 2600;
                                                            if (this.enemyType[enemy] == 13) {
                                                                this.projX[slot] -= 6800;
                                                            }
                                                            this.projType[slot] = 0;
                                                            int dx = -Math.abs(this.projX[slot] / 100 - this.cameraX);
                                                            int dy = (volley - 1) * 100;
                                                            this.bossShotCount++;
                                                            int distance = this.hypotCeil(dx, dy);
                                                            this.projVelX[slot] = dx * 800 / distance;
                                                            this.projVelY[slot] = dy * 800 / distance;
                                                            break;
                                                        }
                                                        // Straight shooters fire level at 8 px per tick
                                                        // toward the player's side. On stage 2, rightward
                                                        // shots gain 5 px per tick.
                                                        if (this.enemyType[enemy] == 1
                                                                || this.enemyType[enemy] == 6
                                                                || this.enemyType[enemy] == 3
                                                                || this.enemyType[enemy] == 8
                                                                || this.enemyType[enemy] == 4) {
                                                            // The muzzle offset bodyTable[type + 2][5] is
                                                            // mirrored for the facings in which dx <= 0.
                                                            if (facingBack != 0) {
                                                                this.projX[slot] = (this.enemyX[enemy]
                                                                        - GameTables.bodyTable[this.enemyType[enemy] + 2][5]) * 100;
                                                            } else {
                                                                this.projX[slot] = (this.enemyX[enemy]
                                                                        + GameTables.bodyTable[this.enemyType[enemy] + 2][5]) * 100;
                                                            }
                                                            this.projY[slot] = (this.enemyY[enemy]
                                                                    + GameTables.bodyTable[this.enemyType[enemy] + 2][6]) * 100;
                                                            if (this.animStates[enemy] == 11) {
                                                                this.projY[slot] += GameTables.bodyTable[this.enemyType[enemy] + 2][8] * 100;
                                                                this.projX[slot] += GameTables.bodyTable[this.enemyType[enemy] + 2][7] * 100;
                                                            }
                                                            this.projType[slot] = 0;
                                                            this.projVelY[slot] = 0;
                                                            if (this.enemyX[enemy] > this.playerX) {
                                                                this.projVelX[slot] = -800;
                                                                break;
                                                            }
                                                            this.projVelX[slot] = 800;
                                                            if (this.stage == 2) {
                                                                this.projVelX[slot] += 500;
                                                            }
                                                            break;
                                                        }
                                                        // Type 12 fires by state: 8 down-left and 10
                                                        // down-right at 560 on each axis, 9 straight down at
                                                        // 800.
                                                        if (this.enemyType[enemy] == 12) {
                                                            if (volley == 0) {
                                                                this.playSoundEffect(4);
                                                            }
                                                            if (this.animStates[enemy] == 8) {
                                                                this.projType[slot] = 0;
                                                                this.projX[slot] = (this.enemyX[enemy] - 15) * 100;
                                                                this.projY[slot] = this.enemyY[enemy] * 100;
                                                                this.projVelX[slot] = -560;
                                                                this.projVelY[slot] = 560;
                                                                break;
                                                            }
                                                            if (this.animStates[enemy] == 10) {
                                                                this.projType[slot] = 0;
                                                                this.projX[slot] = (this.enemyX[enemy] + 10) * 100;
                                                                this.projY[slot] = this.enemyY[enemy] * 100;
                                                                this.projVelX[slot] = 560;
                                                                this.projVelY[slot] = 560;
                                                                break;
                                                            }
                                                            if (this.animStates[enemy] == 9) {
                                                                this.projType[slot] = 0;
                                                                this.projX[slot] = this.enemyX[enemy] * 100;
                                                                this.projY[slot] = this.enemyY[enemy] * 100;
                                                                this.projVelX[slot] = 0;
                                                                this.projVelY[slot] = 800;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (this.enemyType[enemy] == 0 || this.enemyType[enemy] == 5
                                            || this.enemyType[enemy] == 7) {
                                        // Types 0, 5 and 7 have no gun. They walk (state 2) when
                                        // more than 34 px across or 15 px vertically from the
                                        // player, and strike (state 3) when within both and on
                                        // ground.
                                        int onGround = 0;
                                        int tileX = this.enemyX[enemy] / 16;
                                        int heightOffset = GameTables.enemyHeights[this.enemyType[enemy]];
                                        if (this.enemyDying[enemy] != -1) {
                                            heightOffset -= 2;
                                        }
                                        int tileY = this.enemyY[enemy] / 16;
                                        if (tileX > 0 && tileX < this.mapWidth && tileY > 0
                                                && tileY < this.mapHeight
                                                && this.checkLanding(tileX, tileY, enemy)) {
                                            onGround = 1;
                                        }
                                        // A falling type 7 that lands becomes a type 5 in state 8.
                                        if (onGround != 0 && this.animStates[enemy] == 6
                                                && this.enemyType[enemy] == 7) {
                                            this.enemyType[enemy] = 5;
                                            this.setEnemyState(enemy, (byte) 8);
                                        }
                                        if ((Math.abs(this.enemyX[enemy] + GameTables.enemyWidths[this.enemyType[enemy]] / 2
                                                - (this.playerX + 25)) > 34
                                                || Math.abs(this.enemyY[enemy]
                                                        - this.playerY) > 15)
                                                && this.enemyAlertTimer[enemy] != -1
                                                && this.animStates[enemy] != 2
                                                && this.animStates[enemy] != 6) {
                                            this.setEnemyState(enemy, (byte) 2);
                                        }
                                        if (Math.abs(this.enemyX[enemy] + GameTables.enemyWidths[this.enemyType[enemy]] / 2
                                                - (this.playerX + 25)) < 34
                                                && Math.abs(this.enemyY[enemy]
                                                        - this.playerY) < 15
                                                && this.animStates[enemy] != 3 && onGround != 0) {
                                            this.setEnemyState(enemy, (byte) 3);
                                        }
                                        // A type 7 overlapping the player's box deals 20 damage.
                                        if (this.enemyType[enemy] == 7
                                                && this.enemyX[enemy] - 11 < this.playerX
                                                        + GameTables.bodyTable[this.characterType][2]
                                                && this.enemyY[enemy] - 15 < this.playerY
                                                        + GameTables.bodyTable[this.characterType][3]
                                                && this.enemyX[enemy] + 11 > this.playerX
                                                        + GameTables.bodyTable[this.characterType][1]
                                                && this.enemyY[enemy] > this.playerY
                                                        + GameTables.bodyTable[this.characterType][4]) {
                                            this.damagePlayer(20);
                                        }
                                    }
                                }
                                // Contact damage to character 0. Types 0 and 5 hurt only on the
                                // last frame of their current row and within two thirds of the
                                // player's size. A charging type 13 hurts within 55 by 45 px.
                                // damagePlayer's 12-tick window keeps repeated contacts from
                                // stacking.
                                if (this.characterType == 0
                                        && (this.enemyType[enemy] == 0 || this.enemyType[enemy] == 5
                                                || this.enemyType[enemy] == 13
                                                        && this.animStates[enemy] == 6)) {
                                    int dx = this.enemyX[enemy]
                                            + GameTables.enemyWidths[this.enemyType[enemy]] / 2
                                            - (this.playerX + 12);
                                    if (this.facingLeft) {
                                        dx -= 10;
                                    }
                                    int dy = this.enemyY[enemy] - this.playerY;
                                    if (this.enemyType[enemy] == 13 && this.animStates[enemy] == 6
                                            && Math.abs(dx) < 55 && Math.abs(dy) < 45) {
                                        this.damagePlayer(10);
                                    }
                                    if (Math.abs(dx) < GameTables.playerWidths[this.characterType]
                                            * 2 / 3
                                            && Math.abs(dy) < GameTables.playerHeights[this.characterType]
                                                    * 2 / 3
                                            && this.enemyFrame[enemy] == this.animData[GameTables.bodyTable[this.enemyType[enemy] + 2][0]][GameTables.stateActions[this.enemyType[enemy]][this.animStates[enemy]]].length
                                                    - 1) {
                                        this.damagePlayer(GameTables.enemyDamage[this.enemyType[enemy]]);
                                    }
                                }
                                if (this.enemyActive[enemy] != -1) {
                                    try {
                                        byte animRow = GameTables.stateActions[this.enemyType[enemy]][this.animStates[enemy]];
                                        if (this.enemyType[enemy] == 2 && this.animStates[enemy] == 3) {
                                            // Type 2 aims with a pose picked from aimActions by
                                            // facing instead of by state.
                                            animRow = GameTables.aimActions[this.enemyFacing[enemy]];
                                        }
                                        // Type 11 moves by holding frame 1: each tick moves it and
                                        // steps the frame back, and the normal advance sets 1
                                        // again, until the target is reached. State 11 goes 12 px
                                        // left and 10 px up while x > 65, state 8 down 8 px while
                                        // y < 152, state 10 up to 152, state 12 right and up while
                                        // x < 168. y stays at least 50.
                                        if (this.enemyType[enemy] == 11 && this.enemyFrame[enemy] < this.animData[GameTables.bodyTable[this.enemyType[enemy] + 2][0]][animRow].length
                                                - 1) {
                                            if (this.animStates[enemy] == 11) {
                                                if (this.enemyFrame[enemy] == 1
                                                        && this.enemyX[enemy] > 65) {
                                                    this.enemyX[enemy] -= 12;
                                                    this.enemyY[enemy] -= 10;
                                                    this.enemyFrame[enemy]--;
                                                    if (this.enemyY[enemy] < 50) {
                                                        this.enemyY[enemy] = 50;
                                                    }
                                                }
                                            } else if (this.animStates[enemy] == 8) {
                                                if (this.enemyFrame[enemy] == 1
                                                        && this.enemyY[enemy] < 152) {
                                                    this.enemyY[enemy] += 8;
                                                    this.enemyFrame[enemy]--;
                                                }
                                            } else if (this.animStates[enemy] == 10) {
                                                if (this.enemyFrame[enemy] == 1
                                                        && this.enemyY[enemy] > 152) {
                                                    this.enemyY[enemy] -= 8;
                                                    this.enemyFrame[enemy]--;
                                                    if (this.enemyY[enemy] < 152) {
                                                        this.enemyY[enemy] = 152;
                                                    }
                                                }
                                            } else if (this.animStates[enemy] == 12
                                                    && this.enemyFrame[enemy] == 1
                                                    && this.enemyX[enemy] < 168) {
                                                this.enemyX[enemy] += 12;
                                                this.enemyY[enemy] -= 10;
                                                if (this.enemyY[enemy] < 50) {
                                                    this.enemyY[enemy] = 50;
                                                }
                                                this.enemyFrame[enemy]--;
                                            }
                                        }
                                        // Type 13 charge (state 6): while chargingLeft is true
                                        // it runs left 6 px per tick to cameraX - 100, snaps onto
                                        // that mark if it overshot, and turns on the tick it sits
                                        // exactly on it. The return leg runs right 10 px per tick
                                        // to cameraX + 240, snaps, then switches to state 7. Both
                                        // marks, and any overshoot (at most 5 px left, 9 px
                                        // right), lie inside the -110..350 screen window of the
                                        // despawn check, so the charge never frees its own slot.
                                        if (this.enemyType[enemy] == 13
                                                && this.animStates[enemy] == 6) {
                                            if (this.chargingLeft) {
                                                if (this.enemyX[enemy] > this.cameraX - 100) {
                                                    if (this.enemyFrame[enemy] >= this.animData[GameTables.bodyTable[this.enemyType[enemy] + 2][0]][animRow].length
                                                            - 1) {
                                                        this.enemyFrame[enemy] = 0;
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                    this.enemyX[enemy] -= 6;
                                                } else if (this.enemyX[enemy] < this.cameraX - 100) {
                                                    this.enemyX[enemy] = this.cameraX - 100;
                                                } else if (this.enemyX[enemy] == this.cameraX - 100) {
                                                    this.chargingLeft = false;
                                                }
                                            } else if (!this.chargingLeft) {
                                                if (this.enemyX[enemy] < this.cameraX + 240) {
                                                    if (this.enemyFrame[enemy] >= this.animData[GameTables.bodyTable[this.enemyType[enemy] + 2][0]][animRow].length
                                                            - 1) {
                                                        this.enemyFrame[enemy] = 0;
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                    this.enemyX[enemy] += 10;
                                                } else if (this.enemyX[enemy] > this.cameraX + 240) {
                                                    this.enemyX[enemy] = this.cameraX + 240;
                                                } else if (this.enemyX[enemy] == this.cameraX + 240) {
                                                    this.chargingLeft = true;
                                                    this.setEnemyState(enemy, (byte) 7);
                                                }
                                            }
                                        } else if (this.enemyFrame[enemy] >= this.animData[GameTables.bodyTable[this.enemyType[enemy] + 2][0]][animRow].length
                                                - 1) {
                                            // Once a row finishes, bosses move to their next state
                                            // and ordinary states loop.
                                            if (this.animStates[enemy] == 7 && this.enemyType[enemy] == 13) {
                                                this.setEnemyState(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 9 && this.enemyType[enemy] == 13) {
                                                this.setEnemyState(enemy, (byte) 10);
                                            } else if (this.animStates[enemy] == 10 && this.enemyType[enemy] == 13) {
                                                // bossRepeats is a single field shared by all
                                                // slots. State 10 of type 13 plays six times
                                                // (restarts at counts 0..4) and then charges in
                                                // state 6.
                                                if (this.bossRepeats < 5) {
                                                    this.enemyFrame[enemy] = 0;
                                                    this.bossRepeats++;
                                                } else {
                                                    this.bossRepeats = 0;
                                                    this.setEnemyState(enemy, (byte) 6);
                                                }
                                            } else if (this.animStates[enemy] == 3 && this.enemyType[enemy] == 13) {
                                                if (this.bossRepeats < 5) {
                                                    // A type 13 in state 3 holds for enemyDelays ticks
                                                    // per repeat. Each repeat adds a type 0 enemy under
                                                    // id 99 at its position, but only while no other
                                                    // slot holds id 99. After five repeats it goes to
                                                    // state 9.
                                                    if (this.enemyFrame[enemy] > GameTables.enemyDelays[this.enemyType[enemy]] - 1) {
                                                        this.enemyAction[enemy] = -1;
                                                        this.enemyFrame[enemy] = 0;
                                                        this.bossRepeats++;
                                                        this.occupySlot((byte) 0, this.enemyX[enemy],
                                                                this.enemyY[enemy], 99);
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                } else {
                                                    this.bossRepeats = 0;
                                                    this.setEnemyState(enemy, (byte) 9);
                                                }
                                            } else if (this.animStates[enemy] == 8 && this.enemyType[enemy] == 12) {
                                                // Type 12 cycles through states 8, 9, 10, 7 and
                                                // back to 8, each repeated maxBossRepeats times.
                                                // States 8, 9 and 10 also wait enemyDelays[12]
                                                // frames per repeat; state 7 does not.
                                                if (this.bossRepeats < this.maxBossRepeats) {
                                                    if (this.enemyFrame[enemy] > GameTables.enemyDelays[this.enemyType[enemy]] - 1) {
                                                        this.enemyAction[enemy] = -1;
                                                        this.enemyFrame[enemy] = 0;
                                                        this.bossRepeats++;
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                } else {
                                                    this.bossRepeats = 0;
                                                    this.setEnemyState(enemy, (byte) 9);
                                                }
                                            } else if (this.animStates[enemy] == 9 && this.enemyType[enemy] == 12) {
                                                if (this.bossRepeats < this.maxBossRepeats) {
                                                    if (this.enemyFrame[enemy] > GameTables.enemyDelays[this.enemyType[enemy]] - 1) {
                                                        this.enemyAction[enemy] = -1;
                                                        this.enemyFrame[enemy] = 0;
                                                        this.bossRepeats++;
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                } else {
                                                    this.bossRepeats = 0;
                                                    this.setEnemyState(enemy, (byte) 10);
                                                }
                                            } else if (this.animStates[enemy] == 10 && this.enemyType[enemy] == 12) {
                                                if (this.bossRepeats < this.maxBossRepeats) {
                                                    if (this.enemyFrame[enemy] > GameTables.enemyDelays[this.enemyType[enemy]] - 1) {
                                                        this.enemyAction[enemy] = -1;
                                                        this.enemyFrame[enemy] = 0;
                                                        this.bossRepeats++;
                                                    } else {
                                                        this.enemyFrame[enemy]++;
                                                    }
                                                } else {
                                                    this.bossRepeats = 0;
                                                    this.setEnemyState(enemy, (byte) 7);
                                                }
                                            } else if (this.animStates[enemy] == 7 && this.enemyType[enemy] == 12) {
                                                if (this.bossRepeats < this.maxBossRepeats) {
                                                    this.enemyAction[enemy] = -1;
                                                    this.enemyFrame[enemy] = 0;
                                                    this.bossRepeats++;
                                                } else {
                                                    this.bossRepeats = 0;
                                                    this.setEnemyState(enemy, (byte) 8);
                                                }
                                            } else if (this.animStates[enemy] == 6 && this.enemyType[enemy] == 11) {
                                                // Spawns three type 6 enemies 20 px short of the
                                                // map's right end (mapColumns * 16), at heights
                                                // counted from mapRows * 16 - 176, with last
                                                // arguments 99, 100 and 101.
                                                this.occupySlot((byte) 6,
                                                        GameTables.mapColumns[this.stage] * 16 - 20,
                                                        GameTables.mapRows[this.stage] * 16 - 176 + this.groundLevel[this.stage],
                                                        99);
                                                this.occupySlot((byte) 6,
                                                        GameTables.mapColumns[this.stage] * 16 - 20,
                                                        GameTables.mapRows[this.stage] * 16 - 176 + 88,
                                                        100);
                                                this.occupySlot((byte) 6,
                                                        GameTables.mapColumns[this.stage] * 16 - 20,
                                                        GameTables.mapRows[this.stage] * 16 - 176 + 8,
                                                        101);
                                                this.setEnemyState(enemy, (byte) 7);
                                            } else if (this.animStates[enemy] == 11 && this.enemyType[enemy] == 11) {
                                                this.bossNextState = 8;
                                                this.setEnemyState(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 3
                                                    && this.enemyType[enemy] == 11) {
                                                // A type 11 waits in state 3, restarting the wait
                                                // when no hit comes. A hit ends the wait: it goes to
                                                // state 6 when right of x 100 and below y 130,
                                                // otherwise to bossNextState. That is 8 after states
                                                // 11 and 12, and 11 or 12 after state 10 depending
                                                // on x.
                                                if (this.enemyFrame[enemy] > GameTables.enemyDelays[this.enemyType[enemy]] - 1) {
                                                    this.enemyAction[enemy] = -1;
                                                    this.enemyFrame[enemy] = 0;
                                                } else {
                                                    if (this.bossHit) {
                                                        if (this.enemyX[enemy] > 100
                                                                && this.enemyY[enemy] > 130) {
                                                            this.setEnemyState(enemy, (byte) 6);
                                                        } else {
                                                            this.setEnemyState(enemy, this.bossNextState);
                                                        }
                                                        this.bossNextState = 0;
                                                        this.bossHit = false;
                                                    }
                                                    this.enemyFrame[enemy]++;
                                                }
                                            } else if (this.animStates[enemy] == 8
                                                    && this.enemyType[enemy] == 11) {
                                                this.setEnemyState(enemy, (byte) 10);
                                            } else if (this.animStates[enemy] == 10
                                                    && this.enemyType[enemy] == 11) {
                                                if (this.enemyX[enemy] < 100) {
                                                    this.bossNextState = 12;
                                                } else {
                                                    this.bossNextState = 11;
                                                }
                                                this.setEnemyState(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 12
                                                    && this.enemyType[enemy] == 11) {
                                                this.bossNextState = 8;
                                                this.setEnemyState(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 7
                                                    && this.enemyType[enemy] == 11) {
                                                this.setEnemyState(enemy, (byte) 11);
                                            } else if (this.animStates[enemy] == 9
                                                    && this.enemyType[enemy] == 6) {
                                                // A type 6 that dodged (state 9) goes on to state
                                                // 11, whose shots add the offset in bodyTable
                                                // columns 7 and 8.
                                                this.setEnemyState(enemy, (byte) 11);
                                            } else if (this.animStates[enemy] == 10
                                                    && this.enemyType[enemy] == 6) {
                                                this.setEnemyState(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] == 8
                                                    && this.enemyType[enemy] == 5) {
                                                this.enemyType[enemy] = 5;
                                                this.setEnemyState(enemy, (byte) 10);
                                            } else if (this.enemyType[enemy] == 10 && this.animStates[enemy] == 6
                                                    || this.animStates[enemy] == 7) {
                                                // Type 10 after state 6, and any remaining type in
                                                // state 7, return to state 3.
                                                this.setEnemyState(enemy, (byte) 3);
                                            } else if (this.enemyType[enemy] == 13
                                                    && this.animStates[enemy] == 7) {
                                                this.setEnemyState(enemy, (byte) 3);
                                            } else if (this.animStates[enemy] != 3
                                                    && (this.animStates[enemy] != 11
                                                            || this.enemyType[enemy] != 6)) {
                                                // Ordinary states loop. Setting enemyAction to -1
                                                // also lets the facing check above run again.
                                                this.enemyAction[enemy] = -1;
                                                this.enemyFrame[enemy] = 0;
                                            } else if (this.enemyFrame[enemy] > GameTables.enemyDelays[this.enemyType[enemy]] - 1) {
                                                // Type 10 counts its waits in enemyWaitCount. The
                                                // fourth sends it to state 7, which returns to 3
                                                // when it ends.
                                                if (this.enemyType[enemy] == 10) {
                                                    this.enemyWaitCount[enemy]++;
                                                    if (this.enemyWaitCount[enemy] > 3) {
                                                        this.setEnemyState(enemy, (byte) 7);
                                                    }
                                                }
                                                this.enemyAction[enemy] = -1;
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
                                            // only on odd paintCount.
                                            if (this.paintCount % 2 == 1) {
                                                this.enemyFrame[enemy]++;
                                            }
                                        } else {
                                            this.enemyFrame[enemy]++;
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                            // walking enemies fall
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
                                int onGround = 0;
                                int tileX = this.enemyX[enemy] / 16;
                                int nextTileX = tileX + 1;
                                int heightOffset = GameTables.enemyHeights[this.enemyType[enemy]];
                                if (this.enemyDying[enemy] != -1) {
                                    heightOffset -= 2;
                                }
                                int tileY = this.enemyY[enemy] / 16;
                                // The ground test needs this cell and the one to its right inside
                                // the map.
                                if (tileX > 0 && nextTileX > 0 && tileX < this.mapWidth
                                        && nextTileX < this.mapWidth && tileY > 0 && tileY < this.mapHeight
                                        && this.checkLanding(tileX, tileY, enemy)) {
                                    onGround = 1;
                                    if (onGround != 0 && this.animStates[enemy] == 6
                                            && this.enemyType[enemy] == 7) {
                                        this.enemyType[enemy] = 5;
                                        this.setEnemyState(enemy, (byte) 8);
                                    } else if (this.animStates[enemy] != 2) {
                                        this.setEnemyState(enemy, (byte) 2);
                                    }
                                }
                                // Without ground the walker drops 5 px per tick (10 for type 7),
                                // unless a floor is found 5 px to the right.
                                if (onGround == 0 && !this.checkLanding((this.enemyX[enemy] + 5) / 16, tileY, enemy)) {
                                    this.enemyY[enemy] += 5;
                                    if (this.enemyType[enemy] == 7) {
                                        this.enemyY[enemy] += 5;
                                    }
                                }
                            }
                            // On stage 2, enemies left of the view are pushed right 5 px per tick,
                            // except type 4.
                            if (this.stage == 2 && this.enemyX[enemy] < this.cameraX
                                    && this.enemyType[enemy] != 4) {
                                this.enemyX[enemy] += 5;
                            }
                        } catch (Exception e) {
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
                // Busy-waits so each pass takes at least 50 ms, giving at most 20 ticks per
                // second. A slower pass is not made up.
                while (System.currentTimeMillis() - tickStart < 50L) {
                }
                // gameTicks drives all cooldowns, jumps and invulnerability, so pausing freezes
                // them.
                if (!this.paused) {
                    gameTicks++;
                }
                if (System.currentTimeMillis() - this.lastFpsTime > 1000L) {
                    this.lastFpsTime = System.currentTimeMillis();
                }
            } catch (Throwable e) {
                System.out.println("*************error in gameloop");
                e.printStackTrace();
            }
        }
    }


	/**
	 * Loads splash and HUD images, then sounds, ends the splash and shows the main menu. It then
	 * restores the saved record and runs the loop on the calling thread. Anything thrown ends it
	 * silently.
	 */
	public void startGame() {
		try {
			loadSplashImages();
			loadSounds();
			loadStep = 0;
			startSplashImage = null;
			setScreenMode(1);    // MENU

			loadGame();
			gameLoop();
		} catch (Throwable e) {
		}
	}

    /**
     * An interruption ends the sleep early without notice.
     */
    private final void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable throwable) {}
    }

    /**
     * serviceRepaints forces the paint to finish while transitioning is still true, and only then
     * does the wait begin.
     */
    private final void repaintAndWait(int millis) {
        this.transitioning = true;
        this.repaint();
        this.serviceRepaints();
        sleepMillis(millis);
        this.transitioning = false;
    }

	/**
	 * Shows /splash1.png for half a second, then loads the menu splash, projectile, menu and HUD
	 * images. A failed load skips the rest of the list and repaints; progress ends at 60 either
	 * way.
	 */
	private final void loadSplashImages() {
		try {
			startSplashImage = Image.createImage("/splash1.png");
			setLoadStep(1);
			Thread.sleep(500L);
			splashImage = Image.createImage("/splash3.png");
			setLoadStep(3);

            ammoImage = Image.createImage("/ammo.png");

			for (int i = 0; i < 6; ++i) {
				menuImages[i] = Image.createImage("/" + i + ".png");
			}

			// Progress goes to 20 after the menu labels and to 60 at the end.
			loadProgress += 20;

            gaugeImage = Image.createImage("/bar/slip.png");
            digitsImage = Image.createImage("/bar/num.png");
            hpMpBarImage = Image.createImage("/bar/hpmp.png");
            hudImage = Image.createImage("/bar/ui.png");
		} catch (Throwable e) {
			repaint();
			serviceRepaints();
		}
		setLoadProgress(60);
	}

	/**
	 * True when the image slot is listed in the current stage's row of stageImages.
	 */
	private boolean stageUsesImage(final int image) {
		for (int i = 0; i < stageImages[stage].length; i++) {
			if (image == stageImages[stage][i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the background and the tile images for stage, releasing the menu splash and labels
	 * 0..4 and nulling unused slots. Progress counts the listed images plus 2: stage 0 lists 10,
	 * so it starts at 100 / 12 = 8 and reaches 11 * 100 / 12 = 91 after the last image. A failed
	 * image keeps its slot's previous value and loading moves on.
	 */
	private final void loadLevelImages() {
		try {
			splashImage = null;
			for (int j = 0; j < 5; j++) {
				menuImages[j] = null;
			}
			// Background: bg1, bg2 or bg3 for stages 1..3, bg3 for 4 and 5, bg1 for stage 0.
			if (stage > 0 && stage < 4) {
				backgroundImage = Image.createImage("/bg" + stage + ".png");
			} else if (stage >= 4) {
				backgroundImage = Image.createImage("/bg3.png");
			} else if (stage == 0) {
				backgroundImage = Image.createImage("/bg1.png");
			}
			setLoadProgress(100 / (stageImages[stage].length + 2));
			System.out.println("    level === " + stage);
			System.out.println("this a joke = " + stageImages[stage].length);
			int count = 1;
			for (int i = 0; i < 19; i++) {
				try {
					if (stageUsesImage(i)) {
						tileImages[i] = Image.createImage(imagePaths[i]);
						setLoadProgress((count + 1) * 100 / (stageImages[stage].length + 2));
						System.out.println("aaaa = " + count * 100 / (stageImages[stage].length + 1));
						++count;
					} else {
						tileImages[i] = null;
					}
				} catch (Exception e) {
					System.out.println("this a joke");
				}
			} //for
		} catch (Exception e) {
			return;
		}
	} //loadLevelImages

	/**
	 * Frees the per-level data and images, then reloads the splash and all six menu images used
	 * outside a level.
	 */
	private final void unloadLevelData() {
		try {
			bossLayout = null;
			drawPositions = null;
			tileIds = null;
			collisionLayer = null;
			tileObjects = null;
			itemX = null;
			itemY = null;
			itemType = null;
			backgroundImage = null;
			buttonImages[stage] = null;
			for (int i = 0; i < 19; i++) {
				tileImages[i] = null;
			}
			splashImage = Image.createImage("/splash3.png");
			for (int j = 0; j < 6; j++) {
				menuImages[j] = Image.createImage("/" + j + ".png");
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}
	} //unloadLevelData

    public final void setScreenMode(int gameState) {
        this.gameState = gameState;
    }

	/**
	 * Enters state at frame 0 and clears the path index and wait count. enemyAction and the alert
	 * timer are left to callers.
	 */
	private void setEnemyState(int enemy, byte state) {
		unitPathIndex[enemy] = -1;
		enemyWaitCount[enemy] = 0;
		animStates[enemy] = state;
		enemyFrame[enemy] = 0;
	}

	/**
	 * Subtracts amount unless still invulnerable, then grants 12 ticks of immunity. Example: a hit
	 * at tick 100 sets 112, so ticks 101..111 ignore hits and tick 112 can hurt again. At 0 hp the
	 * game-over screen is painted and held for one second on the calling thread.
	 */
	private final void damagePlayer(int amount) {
		// still invulnerable from the last hit
		if (invulnerableUntil > gameTicks) {
			return;
		}
		invulnerableUntil = gameTicks + 12;
		hp -= amount;
		if (hp <= 0) {
			gameOverActive = true;
			repaintAndWait(1000);
			playing = false;
		}
	}

	/**
	 * Awards 100 points and starts the dying state 5; the slot is freed after that animation. Type
	 * 9 kills also count as collected with 5000 bonus, and type 10 kills play no sound.
	 */
	private final void killEnemy(int enemy) {
		score += 100;
		setEnemyState(enemy, (byte) 5);
		enemyDying[enemy] = 0;
		enemyAction[enemy] = -1;
		// Types 9, 10 and 13 come once: after the kill spawnEnemy skips their spawn point.
		if (enemyType[enemy] == 9 || enemyType[enemy] == 10 || enemyType[enemy] == 13) {
			spawnUsed[enemyActive[enemy]] = true;
		}
		if (enemyType[enemy] == 13 || (enemyType[enemy] == 10 && stage == 3) || enemyType[enemy] == 11
				|| enemyType[enemy] == 12) {
			canScroll = true;
			bossCleared = true;
		}
		if (enemyType[enemy] == 9) {
			itemsCollected++;
			bonusScore += 5000;
		} else if (enemyType[enemy] != 10) {
			if (enemyType[enemy] != 3 && enemyType[enemy] != 4 && enemyType[enemy] != 8 && enemyType[enemy] != 10
					&& enemyType[enemy] != 13) {
				playSoundEffect(3);
			} else {
				playSoundEffect(2);
			}
		}
	}

	/**
	 * Stage 0 gets 17 slots for position, hp and type, and it is the only stage that creates
	 * actorState and actorFrame. The motion and animation arrays always have 8 slots, and there
	 * are always 20 bullet slots.
	 */
	private final void allocateBuffers() {
		try {
			textShown = false;
			sceneDone = false;
			sceneStep = 0;
			specialLevel = 0;
			itemVisible = new boolean[5];
			itemTaken = new boolean[5];
			if (stage == 0) {
				enemyActive = new int[17];
				enemyX = new int[17];
				enemyY = new int[17];
				enemyType = new byte[17];
				actorState = new byte[17];
				actorFrame = new byte[17];
			} else {
				enemyActive = new int[8];
				enemyX = new int[8];
				enemyY = new int[8];
				enemyType = new byte[8];
			}
			enemyGun = new int[8];
			enemyLastShot = new int[8];
			enemyFacing = new int[8];
			enemyDying = new int[8];
			enemyAction = new int[8];
			enemyFrame = new int[8];
			enemyHp = new int[8];
			enemyHurt = new boolean[8];
			enemyAlertTimer = new int[8];
			enemyVelX = new byte[8];
			enemyVelY = new byte[8];
			projX = new int[20];
			projY = new int[20];
			projVelX = new int[20];
			projVelY = new int[20];
			projType = new int[20];
			projFrame = new int[20];
			projShooterType = new int[20];
			projActive = new boolean[20];
			projByPlayer = new boolean[20];
		} catch (Throwable e) {}
	}

	/**
	 * Drops the enemy and projectile arrays before a fresh allocation.
	 */
	private final void releaseBuffers() {
		enemyActive = null;
		enemyX = null;
		enemyY = null;
		enemyType = null;
		enemyGun = null;
		enemyLastShot = null;
		enemyFacing = null;
		enemyDying = null;
		enemyAction = null;
		enemyFrame = null;
		enemyHp = null;
		enemyHurt = null;
		enemyAlertTimer = null;
		enemyVelX = null;
		enemyVelY = null;
		projX = null;
		projY = null;
		projVelX = null;
		projVelY = null;
		projType = null;
		projFrame = null;
		projShooterType = null;
		projActive = null;
		projByPlayer = null;
	}

	/**
	 * Sets up the loaded stage: character, start positions, camera from startCameraX and
	 * startCameraY[stagePart], full hp and mp, cleared counters and empty enemy and projectile
	 * slots. It runs after loadLevelData, since it sizes spawnUsed from spawnX and points
	 * activeTiles and activeCollision at the map just read.
	 */
	private final void initLevel() {
		try {
			this.imagesLoaded = true;
			characterType = GameTables.stageCharacter[stage];
			playerScreenX = GameTables.startScreenX[stage];
			playerScreenY = GameTables.startScreenY[stage];
			bikeLean = 0;
			bossCleared = false;
			// On stage 3 with stagePart equal to 1, the level starts with the boss already
			// counted as cleared.
			if (stage == 3 && stagePart == 1) {
				bossCleared = true;
			}
			spawnUsed = null;
			dialogLines = null;
			releaseBuffers();
			mapWidth = GameTables.mapColumns[stage];
			mapHeight = GameTables.mapRows[stage];
			activeTiles = tileIds;
			activeCollision = collisionLayer;
			allocateBuffers();
			// The loop below clears spawnUsed by unit index, so spawnX needs at least as many
			// entries as there are unit slots. Any exception here ends initLevel silently through
			// the outer catch.
			spawnUsed = new boolean[spawnX.length];
			// With bombCount at its cap of 5, both limits are 115.
			maxHp = 100 + bombCount * 3;
			maxMp = 100 + bombCount * 3;
			hitCount = 0;
			comboCount = 0;
			bonusScore = 0;
			movePose = -1;
			// Resetting the shared tick counter restarts every cooldown and timer measured against
			// it.
			gameTicks = 0;
			itemsCollected = 0;
			powerAmmo = 0;
			attackPhase = 0;
			crouching = false;
			cameraX = GameTables.startCameraX[stage];
			// startCameraY is indexed first by stage part, then by stage.
			cameraY = GameTables.startCameraY[stagePart][stage];
			invulnerableUntil = -1;
			playerHidden = false;
			hp = maxHp;
			mp = maxMp;
			jumpStartTick = -20;
			facingLeft = false;
			gameOverActive = false;
			lastAttackTick = 0;
			stageEndReached = false;
			this.currentMap = 0;
			awaitingKey = false;
			playerScreenX = GameTables.startScreenX[stage];
			playerScreenY = GameTables.startScreenY[stage];
			canScroll = true;
			infoOpen = false;
			resetActions();
			for (int i = 0; i < 5; i++) {
				itemVisible[i] = true;
			}
			for (int i = 0; i < 5; i++) {
				itemTaken[i] = false;
			}
			int unitCount = 8;
			if (stage == 0) {
				unitCount = 17;
				for (int i = 0; i < 17; i++) {
					actorState[i] = -1;
				}
			}
			for (int i = 0; i < unitCount; i++) {
				enemyActive[i] = -1;
				spawnUsed[i] = false;
			}
			for (int i = 0; i < 8; i++) {
				enemyDying[i] = -1;
				enemyAction[i] = -1;
			}
			for (int i = 0; i < 20; i++) {
				projActive[i] = false;
			}
		} catch (Throwable e) {}
	}

	/**
	 * Repaints and waits for the paint, so loading screens update between blocking loads.
	 */
	private void setLoadProgress(int progress) {
		if (progress > 100) {
			progress = 100;
		}
		loadProgress = progress;
		repaint();
		serviceRepaints();
	}

	public final void setLoadStep(int loadStep) {
		this.loadStep = loadStep;
		repaint();
	}

    /**
     * Screens 2..5 return to the main menu; other states are left unchanged.
     */
    private final void resetScreenMode() {
        if(this.gameState == 5) {
            this.gameState = 1;
        } else if(this.gameState == 4) {
            this.gameState = 1;
        } else if(this.gameState == 2) {
            this.gameState = 1;
        } else if(this.gameState == 3) {
            this.gameState = 1;
        }

    }

    /**
     * Main menu actions by menuIndex: 0 a new game from stage 0, 1 continue the saved stage
     * (starting over when lives are 1 or less), 2 sound, 3 story and help, 4 info, 5 exit through
     * the MIDlet.
     */
    private final void handleMenuSelection() {
       if(this.gameState == 1) {

           if(this.menuIndex == 0) {

               this.resetGame();
               this.stage = 0;

               this.beginTransition();

           } else if(this.menuIndex == 1) {

                // loadGame restores the saved stage number that the following load uses.
                this.loadGame();
                if(this.lives <= 1) {
                    this.resetGame();
                }

               this.beginTransition();

            } else if(this.menuIndex == 2) {

                this.gameState = 3;

            } else if(this.menuIndex == 3) {

                this.gameState = 4;

            } else if(this.menuIndex == 4) {

                this.gameState = 2;

            } else if(this.menuIndex == 5) {

                midlet.destroyApp(true);

            }
       }
    }

    /**
     * Leaves play: clears level and scene state, resets the menu cursor and reloads the menu
     * images through unloadLevelData. An error ends it quietly after the steps already done.
     */
    private final void quitToMenu() {
		try {
        stagePart = 0;
        this.actorFrame = null;
        this.actorState = null;
        this.blocked = false;
        this.infoOpen = false;
        this.playing = false;
        this.awaitingKey = false;
        this.gameOverActive = false;

        this.menuIndex = 0;
        this.menuLast = 5;

        this.menuFirst = 0;

        this.resetActions();
        this.onStart();

        this.unloadLevelData();
        this.gameState = 1;

		} catch(Throwable e) {
		}
    }

    /**
     * gameState 0 with levelLoadPending makes paint show the loading screen and the loop load the
     * stage next.
     */
    private final void beginTransition() {
        this.gameState = 0;
        this.awaitingKey = false;
        this.levelLoadPending = true;
    }

	/**
	 * The two offset copies use the caller's anchor; the last copy always uses TOP|LEFT.
	 */
	private final void drawOutlinedText(Graphics graphics, String str, int x, int y, int anchor, int color) {
		graphics.setColor(color);
		graphics.drawString(str, x - 1, y, anchor);
		graphics.drawString(str, x, y + 1, anchor);
		graphics.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * Draws text with a one-pixel shadow on each side, black behind coloured text and white behind
	 * black text.
	 */
	private static final void drawShadowedText(Graphics g, String text, int x, int y, int red, int green, int blue) {
		boolean isBlack = (red == 0 && green == 0 && blue == 0);
		if (!isBlack) {
			g.setColor(0x000000);
		} else {
			g.setColor(0xFFFFFF);
		}
		g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(red, green, blue);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
	private final void clearScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
	}
	/**
	 * Fresh game: stage 0, score and bombCount 0, lives from startLives[difficulty], full 100 hp
	 * and mp. Progress is set to 0 first, which repaints.
	 */
	private final void resetGame() {
		setLoadProgress(0);
		score = 0;
		bombCount = 0;
		stage = 0;
		lives = GameTables.startLives[difficulty];
		maxHp = 100;
		maxMp = 100;
		hp = maxHp;
		mp = maxMp;
		showCredits = false;
	}
	/**
	 * Changes stage and character; the actual load follows through beginTransition.
	 */
	private final void setLevel(int lvl) {
		blocked = false;
		stage = lvl;
		characterType = GameTables.stageCharacter[lvl];
	}
	private final void onHide() {

	}
	/**
	 * Centres text on x 120 with the current font. The clip runs from y to the bottom.
	 */
	private final void drawCenteredText(Graphics g, String text, int y) {
		int x = 120 - g.getFont().stringWidth(text) / 2;
		g.setClip(0, y, 240, 320);
		drawShadowedText(g, text, x, y, 255, 255, 255);
	}

    /**
     * Writes the whole save as one record in store "store". Any failure discards the save
     * silently.
     */
    public final void saveGame() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			// Record layout: score, bombCount, stage, lives, five score and name pairs, music
			// flag, sound flag, difficulty.
			out.writeInt(score);
			out.writeInt(bombCount);
			out.writeInt(stage);
			out.writeInt(lives);
			for (int i = 0; i < highScores.length; ++i) {
				out.writeInt(highScores[i]);
				out.writeUTF(highNames[i]);
			}
			out.writeBoolean(musicOn);
			out.writeBoolean(soundOn);
			out.writeInt(difficulty);
			byte[] data = baos.toByteArray();
			writeRecord(data, "store");
			baos.close();
			out.close();
		} catch (Throwable e) {
		}
	}

    /**
     * Keeps exactly one record: the first write adds record 1 and later writes replace it.
     */
    public final void writeRecord(byte[] data, String name) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(name, true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
			recordStore.closeRecordStore();
		} catch (Throwable e) {
		}
	}

    /**
     * Returns record 1 of the named store, or null when no store exists or anything fails.
     */
    public final byte[] readRecord(String name) {
		try {
			if (RecordStore.listRecordStores() == null) {
				return null;
			}
			RecordStore recordStore = RecordStore.openRecordStore(name, false);
			byte[] data = recordStore.getRecord(1);
			recordStore.closeRecordStore();
			return data;
		} catch (Throwable e) {
			return null;
		}
	}

    /**
     * Reads fields in the order saveGame writes them. A short or damaged record stops at the
     * failure and keeps the values read so far.
     */
    public final void loadGame() {
		try {
			byte[] data = readRecord("store");
			if (data == null) {
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bais);
			score = in.readInt();
			bombCount = in.readInt();
			stage = in.readInt();
			lives = in.readInt();
			for (int i = 0; i < highScores.length; i++) {
				highScores[i] = in.readInt();
				highNames[i] = in.readUTF();
			}
			musicOn = in.readBoolean();
			soundOn = in.readBoolean();
			difficulty = in.readInt();
			bais.close();
			in.close();
		} catch (Throwable e) {
		}
	}

    /**
     * Draws dialogLines from y 4, one line per font height plus 2, shifted by dialogScroll lines.
     */
    private final void drawDialog(Graphics graphics) {
        int itemHeight;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		itemHeight = graphics.getFont().getHeight() + 2;

		for (int i = 0; i < dialogLines.length; ++i) {
			graphics.drawString(dialogLines[i], 3, 4 + i * itemHeight + dialogScroll * itemHeight, anchor);
		}
    }


    /**
     * Reads three resources for the stage: animation frames from /peopleActions.bin, sprite
     * regions from /nDrawPos.bin, each only while not already held, and the map with its object
     * records. Each part catches and prints its own failure.
     */
    private final void loadLevelData()
    {
        if (bossLayout == null)
        {
            try
            {
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/peopleActions.bin"));
                // Layout: a byte set count, then per set a byte row count, per row a byte frame
                // count, and per frame a byte value count followed by the values.
                byte typeCount = stream.readByte();
                animData = new short[typeCount][][][];
                for (int type = 0; type < typeCount; type++)
                {
                    byte actionCount = stream.readByte();
                    short[][][] actions = new short[actionCount][][];
                    for (int action = 0; action < actionCount; action++)
                    {
                        byte frameCount = stream.readByte();
                        short[][] frames = new short[frameCount][];
                        for (int frame = 0; frame < frameCount; frame++)
                        {
                            byte valueCount = stream.readByte();
                            short[] parts = new short[valueCount];
                            // each part is a drawPositions index (short) followed by an x and a y offset (bytes)
                            for (int v = 0; v < valueCount; v++)
                            {
                                if (v % 3 == 0)
                                    parts[v] = stream.readShort();
                                else
                                    parts[v] = stream.readByte();
                            }
                            frames[frame] = parts;
                        }
                        actions[action] = frames;
                    }
                    animData[type] = actions;
                }
                stream.close();
            }
            catch (Exception e)
            {
                System.out.println("load peoplepos error " + e.getMessage());
            }
        }

        if (drawPositions == null)
        {
            try
            {
                // Layout: a short entry count, then per entry a signed byte image index, two
                // shorts for the region's x and y inside that image, an unsigned width and height,
                // and a signed byte whose positive value marks a front-facing part in drawSprite.
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/nDrawPos.bin"));
                short count = stream.readShort();
                drawPositions = new short[count][6];
                for (int i = 0; i < count; i++)
                {
                    drawPositions[i][0] = stream.readByte();
                    drawPositions[i][1] = stream.readShort();
                    drawPositions[i][2] = stream.readShort();
                    // width and height are stored as unsigned bytes
                    drawPositions[i][3] = stream.readByte();
                    // A stored 200, for example, reads as -56 and becomes 200.
                    if (drawPositions[i][3] < 0)
                        drawPositions[i][3] += 256;
                    drawPositions[i][4] = stream.readByte();
                    if (drawPositions[i][4] < 0)
                        drawPositions[i][4] += 256;
                    drawPositions[i][5] = stream.readByte();
                }
                stream.close();
            }
            catch (Exception e)
            {
                System.out.println("load nDrawPos error " + e.getMessage());
            }
        }

        try
        {
            // Stage 1 reads "/map1.bin"; stage 3's second part reads "/map31.bin".
            String path = "/map" + stage + ".bin";
            if (stage == 3 && stagePart > 0)
                path = "/map" + stage + "" + stagePart + ".bin";
            // Cells are stored column by column: a tile byte, a collision byte, and three shorts
            // only when the collision byte is not negative.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            int columns = GameTables.mapColumns[stage];
            int rows = GameTables.mapRows[stage];
            tileIds = null;
            collisionLayer = null;
            tileObjects = null;
            tileIds = new short[columns][rows];
            collisionLayer = new byte[columns][rows];
            tileObjects = new short[columns][rows][3];
            for (int x = 0; x < columns; x++)
            {
                for (int y = 0; y < rows; y++)
                {
                    tileIds[x][y] = stream.readByte();
                    // tile ids are unsigned, -1 marks an empty cell
                    if (tileIds[x][y] < 0 && tileIds[x][y] != -1)
                        tileIds[x][y] += 256;
                    // Stages above 2 shift positive tile ids up by 512 into a later block of
                    // drawPositions; id 0 stays as it is.
                    if (stage > 2 && tileIds[x][y] > 0)
                        tileIds[x][y] += 512;
                    collisionLayer[x][y] = stream.readByte();
                    if (collisionLayer[x][y] >= 0)
                    {
                        tileObjects[x][y][0] = stream.readShort();
                        tileObjects[x][y][1] = stream.readShort();
                        tileObjects[x][y][2] = stream.readShort();
                        if (collisionLayer[x][y] == 45)
                        {
                            System.out.println(" " + tileObjects[x][y][0] + "   " + tileObjects[x][y][1] + "   "
                                    + tileObjects[x][y][2]);
                        }
                    }
                    else
                    {
                        // Cells without collision keep a null entry, so readers must test the
                        // collision id before touching tileObjects.
                        tileObjects[x][y] = null;
                    }
                }
            }

            int pickupCount = 0;
            // One signed byte gives the object count, followed by a type byte and two shorts per
            // object.
            byte objectCount = stream.readByte();
            spawnType = new byte[objectCount];
            spawnX = new short[objectCount];
            spawnY = new short[objectCount];
            for (int k = 0; k < objectCount; k++)
            {
                // On stages above 0, raw types 0..2 become pickups -3..-1 and the others go
                // through spawnTypeMap[type - 3]. Stage 0 keeps raw types. Any type 8 is then
                // stored as 4.
                byte type = stream.readByte();
                // on later stages types below 3 are pickups and get negative ids
                if (stage > 0 && type < 3)
                    spawnType[k] = (byte) (type - 3);
                else if (stage == 0)
                    spawnType[k] = type;
                if (stage > 0)
                {
                    if (spawnType[k] < 0)
                        pickupCount++;
                    else
                        spawnType[k] = GameTables.spawnTypeMap[type - 3];
                }
                if (spawnType[k] == 8)
                    spawnType[k] = 4;
                spawnX[k] = stream.readShort();
                spawnY[k] = stream.readShort();
                // Per-stage position corrections for certain records.
                if (stage == 1 && spawnY[k] <= 112 && (spawnType[k] == 0 || spawnType[k] == 1 || spawnType[k] < 0))
                {
                    spawnY[k] -= 8;
                }
                else if (stage == 0 && k == 3)
                {
                    spawnX[k] += 25;
                }
                else if (stage == 1 && spawnType[k] == 13)
                {
                    spawnY[k] -= 15;
                }
                else if (stage == 3 && spawnType[k] == 10)
                {
                    spawnY[k] += 30;
                    spawnX[k] += 120;
                }
                else if (stage > 2 && (spawnType[k] == 0 || spawnType[k] == 6 || spawnType[k] == 1 || spawnType[k] == 5))
                {
                    spawnY[k] -= 4;
                }
                System.out.println("  " + spawnType[k] + "  " + spawnX[k] + "  " + spawnY[k]);
            }

            // The pickup arrays are sized from the count above. Kind -2 becomes 0 (refills hp), -1
            // becomes 1 (power ammo) and -3 becomes 2 (refills mp), matching checkItemPickups.
            itemX = new short[pickupCount];
            itemY = new short[pickupCount];
            itemType = new short[pickupCount];
            int n = 0;
            for (int k = 0; k < objectCount; k++)
            {
                if (spawnType[k] < 0)
                {
                    itemX[n] = spawnX[k];
                    itemY[n] = spawnY[k];
                    if (spawnType[k] == -3)
                        itemType[n] = 2;
                    else
                        itemType[n] = (short) (spawnType[k] + 2);
                    // On stage 1 the first pickup moves 40 px right.
                    if (stage == 1 && n == 0)
                        itemX[n] += 40;
                    n++;
                }
            }
            stream.close();
        }
        catch (Throwable e)
        {
            System.out.println("error in load the level mapdata");
            e.getMessage();
            System.out.println(e.toString());
        }
    }
	
    public void playSoundEffect(int sound)
    {
    	// Sound is played only while soundOn is set.
    	if(soundOn)
    	{
    		playSound(sound);
    	}
    }
    

	
    public void onStart()
    {

    }

    
    /**
     * Clears all held input and the crouch and slide state.
     */
    public final void resetActions()
    {
    	crouching = false;
    	sliding = false;
    	leftHeld = false;
    	rightHeld = false;
    	fireHeld = false;
    	upShotHeld = false;
    	jumpHeld = false;
    	specialHeld = false;
    }

    /**
     * MIDP calls this when the canvas is hidden. Outside the splash it drops held keys and, during
     * play, requests a pause that the loop shows on its next pass.
     */
    public void hideNotify()
    {
    	if(loadStep > 0)
			return;

    	resetActions();
    	// pauseRequested is raised only while playing and not yet paused.
    	if (playing && !paused)
    	{
    		pauseRequested = true;
    	}
    	repaint();
        serviceRepaints();
    }

    public void showNotify()
    {

    }  

    /**
     * Called after a level load. It empties the eight slots and spawns every record with x
     * strictly between 0 and cameraX + 390, stopping at the first one beyond.
     */
    private final void spawnNearby()
    {
    	try
    	{
    		for(int i = 0; i < 8; i++ )
        	{
        		enemyActive[i] = -1;
        	}

    		int start = 0;
    		int end = cameraX + 240 + 150;
    		int total = spawnX.length;
    		for(int i = 0; i < total; i++ )
    		{
    			if(spawnX[i] > end)
    				break;

    			if(spawnX[i] > start && spawnX[i] < end)
    			{
    				spawnEnemy(i, false);

    			}
    		}
    	}
    	catch (Throwable t)
    	{
    		// errors while spawning are ignored
    	}
    }
    
    
    private void checkItemPickups()
    {
    	// itemY.length is the pickup count from loadLevelData. itemX, itemType, itemVisible
    	// and itemTaken must be at least that long.
    	for(int i = 0; i < itemY.length; i++ )
    	{
    		try
    		{
    			// The overlap box is under 25 px horizontally from the item x and under 35 px
    			// vertically from playerY - 25. Example: playerY 150 and item y 110 give |125 -
    			// 110| = 15, inside.
    			int dx = Math.abs(playerX - itemX[i]);
    			int dy = Math.abs((playerY - 15) - itemY[i] - 10);	
    			// itemVisible is not cleared here, so the effect repeats on every call while it
    			// stays true and the player overlaps.
    			if(dx < 25 && dy < 35&& itemVisible[i])
    			{
    				itemTaken[i] = true;
    				if(itemType[i] == 0)
    				{
    					hp = maxHp;
    					
    				}
    				else if(itemType[i] == 1)
    				{
    					attackPhase = 0;
    					// The cap leaves powerAmmo at exactly 50 whenever it was not negative
    					// before.
    					powerAmmo += 50;
    					if(powerAmmo > 50)
    						powerAmmo = 50;
    				}
    				else if(itemType[i] == 2)
    				{
    					mp = maxMp;
    				}
    			}
    		}
    		catch(Exception e)
    		{
    			System.out.println(""+e.toString());
    		}
    	}
    }
    
    /**
     * Draws the lowest five digits of value right to left, ending at x, each a 4 by 5 cell cut
     * from digitsImage. Example: 1234 shows 01234 and 123456 shows 23456.
     */
    private void drawScore(Graphics g, int value, int x, int y)
    {
    	int unit = value % 10;
    	g.setClip(x - 4, y, 4, 5);        
        // digitsImage is expected to be a 40 px strip of digits 0 to 9, 4 px each. Anchoring its
        // right edge at x + (9 - d) * 4 puts digit d's cell in the clip. For d = 3 the strip spans
        // x - 16 to x + 24, and cell 3 covers x - 4 to x.
        g.drawImage(digitsImage,x + ((9 - unit) * 4),y, Graphics.TOP|Graphics.RIGHT);
        
        unit = value / 10 % 10;
        g.setClip(x - 8, y, 4, 5);        
        // Each higher digit uses a clip and an image position 4 px further left.
        g.drawImage(digitsImage,x + ((9 - unit) * 4) - 4,y, Graphics.TOP|Graphics.RIGHT);
        
        unit = value / 100 % 10;
        g.setClip(x - 12, y, 4, 5);        
        g.drawImage(digitsImage,x + ((9 - unit) * 4) - 8,y, Graphics.TOP|Graphics.RIGHT);
         
        unit = value / 1000 % 10;
        g.setClip(x - 16, y, 4, 5);        
        g.drawImage(digitsImage,x + ((9 - unit) * 4) - 12,y, Graphics.TOP|Graphics.RIGHT);
        
        unit = value / 10000 % 10;
        g.setClip(x - 20, y, 4, 5);        
        g.drawImage(digitsImage,x + ((9 - unit) * 4) - 16,y, Graphics.TOP|Graphics.RIGHT);
    }

    /**
     * Returns the ceiling of the square root of x² + y², searching j from min(|x|, |y|) to |x| +
     * |y|. Example: (3, 4) gives 5 and (150, 100) gives 181. When both are 0 no j qualifies and
     * the starting 5 is returned, so the divisor is never zero.
     */
    private int hypotCeil(int x, int y)
    {
        int result = 5;
        x = Math.abs(x);
        y = Math.abs(y);
        int target = x * x + y * y;
        for(int j = Math.min(x, y); j < x + y + 1; j++ )
        	if(j * j >= target && (j - 1) * (j - 1) < target)
        		result = j;
        return result;
    }
        // This method draws a region of a sprite image
		// param g is the graphics object used to draw
		// param sprite is the image being drawn
		// param dx is the x offset from the center of the sprite, dy is the y offset from the center of the sprite
		// param width and height describe the region dimensions
		// param offsetX/Y describe where the region lies in the image
		// the region is drawn mirrored when exactly one of flip and isFront is set
        public static void drawRegion(Graphics g, Image sprite, int dx, int dy, int x, int y, int offsetX, int offsetY, int width, int height, int centerX, int centerY, boolean flip, boolean isFront)
        {
            try
            {
                // The region's top-left is the centre plus the offset minus half its size. When
                // mirroring, both the offset and the source column are mirrored, because
                // FLIP_HORIZONTAL flips the whole image: in a 100 px image, a 20 px region at x 10
                // is read from x 70.
                int dxt = dx;
                int dyt = dy;
                // reflect dx and take the region from the mirrored side of the image
                if(flip)
                {
                    dxt = -dx;
                    if(!isFront)
                    	offsetX = sprite.getWidth() - offsetX - width;
                }
                
                if(!flip&& isFront)
                {
                	offsetX = sprite.getWidth() - offsetX - width;                	
                }
                
                // x is center of sprite
                int nLeft = x + dxt - (width / 2);
                int nTop = y + dyt - (height / 2);
                // apply direct graphics flags to draw this image
                int transform = 0;
                
                if(flip&& !isFront)
                    transform = DirectGraphics.FLIP_HORIZONTAL;
                
                if(!flip&& isFront)
                    transform = DirectGraphics.FLIP_HORIZONTAL;
                
                
                // decide portion of the sprite to draw
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                // The clip limits the draw to the region while the whole image is positioned so
                // the source rectangle falls inside it. The clip is not restored afterwards.
                g.setClip(nLeft, nTop, width, height);
                dg.drawImage(sprite, nLeft - offsetX, nTop - offsetY, 0, transform);
            }
            catch(Exception e)
            {
                System.out.println("error in drawRegions...");
                System.out.println(e.toString());
            }
        }
        
        /**
         * Draws one animation frame. frame is taken modulo the row length, and each (drawPositions
         * row, dx, dy) triple becomes one drawRegion call around (centerX, centerY). A part whose
         * drawPositions column 5 is positive counts as front-facing, which reverses mirroring for
         * that part only. A failing part is skipped and the rest still draw.
         */
        private void drawSprite(Graphics g, int animSet, int action, int frame, int centerX, int centerY, boolean mirror)
        {
            try
            {
                int frameIndex = frame % animData[animSet][action].length;
                int partCount = animData[animSet][action][frameIndex].length / 3;
                for(int part = 0; part < partCount; part++ )
                    try
                    {
                    	int anchorX = 38;
                    	int anchorY = 42;
                    	if(animSet > 7)
                    	{
                    		anchorX = 50;
                    		anchorY = 50;
                    	}
                    	boolean isFront = false;
                    	
                    	if(drawPositions[animData[animSet][action][frameIndex][part * 3]][5] > 0)
                    		isFront =true;
                    	
                        drawRegion(g, tileImages[drawPositions[animData[animSet][action][frameIndex][part * 3]][0] + 1], animData[animSet][action][frameIndex][part * 3 + 1], animData[animSet][action][frameIndex][part * 3 + 2], centerX, centerY, drawPositions[animData[animSet][action][frameIndex][part * 3]][1], drawPositions[animData[animSet][action][frameIndex][part * 3]][2], drawPositions[animData[animSet][action][frameIndex][part * 3]][3], drawPositions[animData[animSet][action][frameIndex][part * 3]][4], anchorX, anchorY, mirror, isFront);
                    }
                    catch(Exception ex)
                    {
                        System.out.println("error in drawFrame...");
                    }

            }
            catch(Exception e)
            {
            	System.out.println("error in drawEnemyFrame...........");
            	System.out.println(e.toString());
            }
        }
            
        /**
         * Returns true when the given body stands on ground or a platform, snapping its y
         * where needed. body is -1 for the player, otherwise an index into enemyX, enemyY and
         * enemyType. An exception also yields true.
         */
        private boolean checkLanding(int tileX, int tileY, int body)
        {
        	
        	try
            {
	        	int tileCount = solidIds[stage].length;
	        	int baseY = cameraY + playerScreenY;
	        	
	        	if(body > -1)
	            	{
	            		baseY = enemyY[body];        		
	            	}
	        	
            	// Floor check: a body whose y is at least groundLevel below mapRows * 16 - 176
            	// stands on the stage floor. Example: 20 rows give 144, so with groundLevel 154
            	// any y from 298 lands, and an enemy is snapped to 298.
            	if(baseY - (GameTables.mapRows[stage] * 16 - 176) >= groundLevel[stage])
            	{
            		if(stage != 2)
            		{
		        		if(body > -1)
			            {
		            		enemyY[body] = GameTables.mapRows[stage] * 16 - 176 + groundLevel[stage];
		            		return true;
			            }
		        		
		        		// The player is snapped through playerY only.
		        		playerY = cameraY + groundLevel[stage];
		        		return true;
            		}
            		else if(stage == 2)
            		{
            			// Stage 2 has no solid floor: only objects with ids 0..4 in row 12, within
            			// ten cells either side, count, tested against hitboxes.
            			for(int b = -10; b < 11; b++)
                		{
                			try
                			{
                				if((tileX + b) < 0 || (tileX + b) >= GameTables.mapColumns[stage] || (activeCollision[(tileX + b)][12] < 0 || activeCollision[(tileX + b)][12] >= 5))
                    				continue;
		                		else 
		                		{
		                			int bodyX = cameraX + playerScreenX;
		                			int bodyY = cameraY + playerScreenY;
		                			
		                			if(body > -1)
		                        	{
		                        		bodyX = enemyX[body];
		                        		bodyY = enemyY[body];
		                        	}
		                			
		                			if(tileObjects[tileX + b][12][1] + hitboxes[activeCollision[(tileX + b)][12] * 2] < bodyX + 5 && tileObjects[tileX + b][12][2] <= bodyY && hitboxes[activeCollision[(tileX + b)][12] * 2 + 1] + tileObjects[tileX + b][12][1] > bodyX - 5 && drawPositions[tileObjects[tileX + b][12][0]][4] + tileObjects[tileX + b][12][2] > bodyY)
		                            {
		                				blocked = false;
		                                return true;
		                            }
		                		}
                			}
                			catch(Exception e)
                			{
                				System.out.println(""+e.getMessage());
                			}
                		}
            			// On stage 2, reaching the floor with no platform under the body ends the
            			// game.
            			gameOverActive = true;
            			hp = 0;
            			playing = false;
            			return false;
            		}
            	}
            // General test: every cell in columns -6..5 and rows -1..1 around the tile whose id is
            // solid for the stage is checked against the body's box from bodyTable.
            for(int y = -1; y < 2; y++) 
            	{
                for(int x = -6; x < 6; x++)
                {
                	// bodyTable rows: the player (body -1) uses row 1, and an enemy uses its
                	// enemyType + 2.
                	int moveRow = body + 2;
                    	if(body >= 0)	
                    		moveRow = enemyType[body] + 2;
                    
                    	if(tileX + x < 0 || tileX + x >= GameTables.mapColumns[stage] || tileY + y < 0 || tileY + y >= GameTables.mapRows[stage])
                    		continue;
                	
                    byte collisionId = activeCollision[tileX + x][tileY + y];
                    
                    if(collisionId < 0)
                        continue;
                    
                    for(int k = 0; k < tileCount; k++)
                    {
                        if(collisionId != solidIds[stage][k])
                            continue;
                        
                        byte hitW = GameTables.bodyTable[moveRow][1];
                        byte hitW2 = GameTables.bodyTable[moveRow][2];
                        byte hitH = GameTables.bodyTable[moveRow][3];
                        byte hitH2 = GameTables.bodyTable[moveRow][4];
                        int bodyX = cameraX + playerScreenX;
                        int bodyY = cameraY + playerScreenY;
                        
                        if(body > -1)
                    	{
                    		bodyX = enemyX[body];
                    		bodyY = enemyY[body];
                    	}
                        
                        int tileLeft = tileObjects[tileX + x][tileY + y][1];
                        int tileRight = (tileObjects[tileX + x][tileY + y][1] + drawPositions[tileObjects[tileX + x][tileY + y][0]][3]);        
                        
                        if(stage > 2)
                        {
                        	// On stages above 2, ids 11 and 12 are 8 px narrower on each side.
                        	if(collisionId == 11 || collisionId == 12)
                        	{
                        		tileLeft += 8;
                        		tileRight -= 8;
                        	}
                        }
                        if(tileLeft < bodyX + hitW2 && tileObjects[tileX + x][tileY + y][2] <= bodyY + hitH && tileRight > bodyX + hitW && drawPositions[tileObjects[tileX + x][tileY + y][0]][4] + tileObjects[tileX + x][tileY + y][2] > bodyY + hitH2)
                        {
                            // offset is how far the tile top lies below the body's feet. Tile top
                            // 200, bodyY 185 and hitH 12 give 3, so the player moves down 3 px.
                            // Gaps of 10 or more land only on id 5, without snapping.
                            int offset = (tileObjects[tileX + x][tileY + y][2] - bodyY - hitH);
                            
                            if(moveRow < 2)
                            {
	                            if(Math.abs(offset) < 10)
	                            {
	                            	playerScreenY += offset;
	                            	playerY += offset;
	                            	return true;
	                            }
	                            else if(Math.abs(offset) >= 10 && collisionId == 5)
	                            {
	                            	return true;
	                            }
	                        }
                            else if(moveRow > 1)
                            {
                            	if(Math.abs(offset) < 10)
	                            {
	                            	enemyY[body] = (tileObjects[tileX + x][tileY + y][2] - hitH);
	                            	
	                                return true;
	                            }
                            	else if(Math.abs(offset) >= 10 && collisionId == 5)
	                            {
	                                return true;
	                            }
                            }
                        }
                    }
                }
            }  
            return false;
        }
        catch (Exception e)
        {
        	System.out.println("error in checking islanded..");
        	e.printStackTrace();
        }
        return true;
        }

        // This method performs collision detection with the level structure
        // in front of the player.
        // Return value indicates whether the character can continue moving, given
        // the requested movement, without running into walls.
        private boolean isFrontClear()
        {
        	
        	// With playerScreenX + cameraX at 100, mapX is 120 / 16 = 7.
        	int mapX = (playerScreenX + cameraX + 20) / 16;
        	// Scanned cells are ahead of the player: columns 0..4 when facing right, -5..0 when
        	// facing left, rows -3..1.
        	int mapY = (playerScreenY + cameraY) / 16;
        	int collisionTypes = solidIds[stage].length;
        	
        	// The front edge lies 5 px right of the origin, or 5 px left when facing left.
        	int characterFrontX = playerScreenX + cameraX + 5;
        	
        	//check the front of character while facing left.
        	if(facingLeft)
        	{
        		characterFrontX -= 10; 
        	}
        	
        	for(int y = -3; y < 2; y++) 
        	{
                for(int x = -5; x < 5; x++)
                {                    
                    //only check at character's front
                	if((facingLeft && x > 0) || (!facingLeft && x < 0))
                    	continue;
                	
                	if(mapX + x < 0 || mapX + x >= GameTables.mapColumns[stage] || mapY + y < 0 || mapY + y >= GameTables.mapRows[stage])
                		continue;
                	
                	byte collisionId = activeCollision[mapX + x][mapY + y];
                	
                	if(stage == 3 && ((collisionId == 1 && playerY == cameraY + groundLevel[stage]) || collisionId == 5))
                		collisionId = -1;
                	
                    if(collisionId < 0)
                        continue;
                    
                    for(int type = 0; type < collisionTypes; type++) 
                    {
                        if(collisionId != solidIds[stage][type])
                            continue;
                        byte offsetH = GameTables.bodyTable[characterType][1];
                        byte offsetH2 = GameTables.bodyTable[characterType][2];
                        byte offsetV = GameTables.bodyTable[characterType][3];
                        byte offsetV2 = GameTables.bodyTable[characterType][4];
                        
                        // Crouching lowers the top edge of the box by 15 px, so lower objects stop
                        // blocking.
                        if(crouching)
                        	offsetV2 += 15;
                        
                        if(tileObjects[mapX + x][mapY + y][1] <= characterFrontX + offsetH2 && tileObjects[mapX + x][mapY + y][2] < playerY + offsetV - 6 && drawPositions[tileObjects[mapX + x][mapY + y][0]][3] + tileObjects[mapX + x][mapY + y][1] >= characterFrontX + offsetH && drawPositions[tileObjects[mapX + x][mapY + y][0]][4] + tileObjects[mapX + x][mapY + y][2] > playerY + offsetV2)
                        {                            
                        	// offset1 and offset2 measure how far the box reaches into the object
                        	// from either side. Under 5 sets a short next step, and exactly 5
                        	// blocks. Example: an overlap of 3 sets pendingScroll to 2 and still
                        	// allows the step.
                        	int offset1 = (characterFrontX + offsetH2 - tileObjects[mapX + x][mapY + y][1]); 
                        	int offset2 = (tileObjects[mapX + x][mapY + y][1] + drawPositions[tileObjects[mapX + x][mapY + y][0]][3] - characterFrontX - offsetH);        
                           
                            if(offset1 < 5 && offset1 > 0)
                            	pendingScroll = 5 - offset1;        	
                            
                            else if(offset2 < 5 && offset2 > 0)
                            	pendingScroll = 5 - offset2; 
                            
                            //blocked on both sides                            
                            else if(offset1 == 5 || offset2 == 5)
                            	return false;
                            
                        }
                    }
                }
        	}

        	return true;
        }

        
        
        
        private boolean isEnemyFrontClear(int enemy, boolean scanLeft)
        {
        	
        	// Same scan as isFrontClear, for an enemy. scanLeft picks the scanned side, and the
        	// front edge faces the player's x.
        	int mapX = (enemyX[enemy] +5) / 16;
        	int mapY = enemyY[enemy] / 16;
        	int collisionTypes = solidIds[stage].length;        
            
        	
        	int characterFrontX = enemyX[enemy] +5;
        	
        	// The front edge faces the player: 5 px right of the enemy x, or 5 px left when the
        	// enemy is right of the player.
        	if(enemyX[enemy] > playerX)
        		characterFrontX = enemyX[enemy] - 5; 
        	
        	for(int y = -3; y < 2; y++) 
        	{
                for(int x = -5; x < 5; x++)
                {                    
                	try
                	{
                    //only check at character's front
                	if((scanLeft && x > 0) || (!scanLeft && x < 0))
                    	continue;
                	
                	if(mapX + x < 0 || mapX + x >= GameTables.mapColumns[stage] || mapY + y < 0 || mapY + y >= GameTables.mapRows[stage])
                		continue;
                	
                	byte collisionId = activeCollision[mapX + x][mapY + y];
                	
                	if(stage == 3 && collisionId == 5)
                		collisionId = -1;
                	
                    if(collisionId < 0)
                        continue;
                    
                    for(int type = 0; type < collisionTypes; type++) 
                        if(collisionId == solidIds[stage][type])
                        {
                            byte offsetH = GameTables.bodyTable[enemyType[enemy] +2][1];
                            byte offsetH2 = GameTables.bodyTable[enemyType[enemy] +2][2];
                            byte offsetV = GameTables.bodyTable[enemyType[enemy] +2][3];
                            byte offsetV2 = GameTables.bodyTable[enemyType[enemy] +2][4];
                            
                            try
							{
								if(tileObjects[mapX + x][mapY + y][1] < characterFrontX + offsetH2 && tileObjects[mapX + x][mapY + y][2] < enemyY[enemy] + offsetV && drawPositions[tileObjects[mapX + x][mapY + y][0]][3] + tileObjects[mapX + x][mapY + y][1] > characterFrontX + offsetH && drawPositions[tileObjects[mapX + x][mapY + y][0]][4] + tileObjects[mapX + x][mapY + y][2] > enemyY[enemy] + offsetV2)
								{                            
									int offset1 = (characterFrontX + offsetH2 - tileObjects[mapX + x][mapY + y][1]); 
									int offset2 = (tileObjects[mapX + x][mapY + y][1] + drawPositions[tileObjects[mapX + x][mapY + y][0]][3] - characterFrontX - offsetH);        
								   
									if(offset1 < 5 && offset1 > 0)
										pendingKnockback = 5 - offset1;        	
								    
									else if(offset2 < 5 && offset2 > 0)
										pendingKnockback = 5 - offset2; 
								    
									//blocked on both sides                            
									else if(offset1 == 5 || offset2 == 5)
										return false;                        
									
								}
							}
							catch (Exception e)
							{
								System.out.println("qqqqq"+e.toString());
							}
                        }                    
                	}
                	catch (Exception e)
                	{
                		System.out.println(""+e.toString());
                	}

                }
        	}
        	return true;
        }


	// Puts a new enemy into a free slot of the eight, unless one with this id is already there.
	private void occupySlot(byte type, int x, int y, int id) {
		int i = -1;
		for (int j = 0; j < 8; j++)
			System.out.println(" " + j + " = " + enemyActive[j]);

		// Like spawnEnemy, the last free slot is used. The new enemy starts in state 3, already
		// engaged with timer 99.
		for (int k = 0; k < 8; k++)
			if (enemyActive[k] == -1)
				i = k;
			else if (enemyActive[k] == id)
				return;

		if (i != -1) {
			setEnemyState(i, (byte) 3);
			enemyX[i] = x;
			enemyY[i] = y;
			enemyType[i] = type;
			enemyGun[i] = GameTables.enemyGuns[type];
			// The phase is offset per type, e.g. gameTicks 100 with an enemyDelays value of 20
			// stores 80.
			enemyLastShot[i] = gameTicks - GameTables.enemyDelays[type];
			enemyDying[i] = -1;
			enemyHp[i] = GameTables.enemyStartHp[type];
			enemyAlertTimer[i] = 99;
			enemyActive[i] = id;
			enemyAction[i] = -1;
		}
	}

    // Scripted opening scene: sceneStep counts the script steps, textShown holds a dialogue line.
    private void drawOpeningScene(Graphics graphics) {
		
		// While a dialogue line is shown, textShown stops the step counter. Each branch below that
		// does "sceneStep--" cancels this increment, so its step repeats until its condition holds.
		// Step numbers with no branch, such as 11 to 13 or 36 to 49, do nothing and act as
		// one-call pauses.
		if (!textShown) {
			sceneStep++;
		}
		graphics.setClip(0, 280, 240, 45);
		graphics.setColor(0);
		graphics.fillRect(0, 280, 240, 45);
		graphics.setColor(0xffffff);
		graphics.setClip(0, 280, 240, 220);
		// On the first call, actors still at -1 are set up: 0..5 in state 0, 6..10 in state 2,
		// 11..14 hidden as 99, and 15 and 16 in state 0.
		for(int i = 0; i < 17;i++)
		{
			if(actorState[i] == -1)
			{
				actorState[i] = 0;
				if(i > 5 && i < 11)
					actorState[i] = 2;
				if(i > 10&& i < 15)
					actorState[i] = 99;
				actorFrame[i] = 0;
			}
		}
		// For the first nine steps the view stays at x 0. Step 10 scrolls down 5 px per call until
		// it reaches the map bottom.
		if(sceneStep < 10)
		{
			cameraX = 0;
		} else
		if(sceneStep == 10)
		{
			cameraY += 5;
			if(cameraY >= 16 * GameTables.mapRows[0] - 280)
			{
				cameraY = 16 * GameTables.mapRows[0] - 280;
			} else
			{
				sceneStep--;
			}
		} else
		if(sceneStep >= 14)
			if(sceneStep == 14)
			{
				graphics.drawString("\u961F\u957F\uFF1A\u5F00\u59CB\u884C\u52A8\uFF01", 2, dialogY + cameraY, 0);
				textShown = true;
			} else
			if(sceneStep == 15)
			{
				// Step 15 pans the view 5 px per call, and actors 1..5 move with it once cameraX
				// passes 100. It repeats until actor 6 is less than 150 px ahead of the view.
				for(int actor = 1; actor < 6; actor++)
				{
					if(actorState[actor] == 0 && cameraX > 100)
					{
						actorState[actor] = 1;
						actorFrame[actor] = 0;
					}
					if(cameraX > 100)
						spawnX[actor] += 5;
				}

				cameraX += 5;
				if(spawnX[6] - cameraX < 150 && actorState[6] != 0)
				{
					for(int actor = 6; actor < 11; actor++)
					{
						actorState[actor] = 0;
						actorFrame[actor] = 0;
					}

				} else
				{
					sceneStep--;
				}
			} else
			if(sceneStep >= 17)
				if(sceneStep == 17)
				{
					// Step 17 sets actors 1..5 to state 2, except actor 3, which takes state 8.
					for(int actor = 1; actor < 6; actor++)
					{
						actorState[actor] = 2;
						if(actor == 3)
							actorState[actor] = 8;
						actorFrame[actor] = 0;
					}

				} else
				if(sceneStep < 20)
				{
					// Steps 18 and 19 move actors 6..10 left 5 px each.
					for(int actor = 6; actor < 11; actor++)
						spawnX[actor] -= 5;

				} else
				if(sceneStep == 20)
				{
					for(int actor = 8; actor < 11; actor++)
						spawnX[actor] -= 5;

					actorState[6] = 6;
					actorState[7] = 6;
					actorFrame[6] = 0;
					actorFrame[7] = 0;
				} else
				if(sceneStep == 21)
				{
					for(int actor = 8; actor < 11; actor++)
						spawnX[actor] -= 5;

					// Step 21 repeats until actor 8 is within 150 px of the view while actor 6 is
					// not in state 0.
					if(spawnX[8] - cameraX < 150 && actorState[6] != 0)
					{
						for(int actor = 8; actor < 11; actor++)
						{
							actorState[actor] = 0;
							actorFrame[actor] = 0;
						}

					} else
					{
						sceneStep--;
					}
				} else
				if(sceneStep >= 23)
					if(sceneStep == 23)
					{
						if(sceneStep % 2 == 0)
							playSoundEffect(0);
						for(int actor = 1; actor < 6; actor++)
						{
							actorState[actor] = 2;
							if(actor == 3)
								actorState[actor] = 8;
							actorFrame[actor] = 0;
						}

					} else
					if(sceneStep < 25)
					{
						for(int actor = 8; actor < 11; actor++)
							spawnX[actor] -= 5;

					} else
					if(sceneStep == 25)
					{
						actorState[8] = 6;
						actorState[9] = 6;
						actorState[10] = 6;
						actorFrame[8] = 0;
						actorFrame[9] = 0;
						actorFrame[10] = 0;
					} else
					if(sceneStep >= 28)
						if(sceneStep == 28)
						{
							for(int actor = 1; actor < 6; actor++)
							{
								actorState[actor] = 1;
								actorFrame[actor] = 0;
							}

						} else
						if(sceneStep == 29)
						{
							// Step 29 walks actors 1..5 right with the view until it stops 20 px
							// short of the map's right end.
							cameraX += 5;
							for(int actor = 1; actor < 6; actor++)
								spawnX[actor] += 5;

							if(cameraX >= 16 * GameTables.mapColumns[0] - 240 - 20)
							{
								cameraX = 16 * GameTables.mapColumns[0] - 240 - 20;
								for(int actor = 1; actor < 6; actor++)
								{
									actorState[actor] = 0;
									actorFrame[actor] = 0;
								}

							} else
							{
								sceneStep--;
							}
						} else
						if(sceneStep == 30)
						{
							graphics.drawString("\u5C0F\u9A6C\uFF1A\u97E9\u5764,\u4F60\u5DF2\u7ECF\u88AB\u5305", 2, dialogY + cameraY - 8, 0);
							graphics.drawString("\u56F4\u4E86\u3002\u5FEB\u6295\u964D\u5427\uFF01", 2, (dialogY + cameraY + dialogLineSpacing) - 5, 0);
							textShown = true;
						} else
						if(sceneStep == 31)
						{
							if(actorState[15] != 4)
							{
								actorState[15] = 1;
								actorFrame[15] = 0;
							}
							graphics.drawString("\u97E9\u5764\uFF1A\u5475\u5475\uFF0C\u88AB\u5305\u56F4\u7684", 2, dialogY + cameraY - 8, 0);
							graphics.drawString("\u53EF\u4E0D\u662F\u6211\u554A\u3002", 2, (dialogY + cameraY + dialogLineSpacing) - 5, 0);
							textShown = true;
						} else
						if(sceneStep == 32)
						{
							// Step 32 hides actors 15 and 16 and sets actors 11..14 to state 7.
							actorState[15] = 99;
							actorState[16] = 99;
							for(int actor = 11; actor < 15; actor++)
							{
								actorState[actor] = 7;
								actorFrame[actor] = 0;
							}

						} else
						if(sceneStep >= 35)
							if(sceneStep == 35)
							{
								for(int actor = 1; actor < 6; actor++)
								{
									actorState[actor] = 6;
									actorFrame[actor] = 0;
									if(actor == 3)
										actorState[actor] = 3;
									if(actor == 5)
										actorState[actor] = 7;
								}

							} else
							if(sceneStep >= 50)
							{
								if(sceneStep == 50)
								{
									graphics.drawString("\u961F\u957F\uFF1A\u5C0F\u9A6C\u2026\u679C\u7136\u6709\u53DB\u5F92", 2, dialogY + cameraY - 8, 0);
									graphics.drawString("\u51FA\u5356\u4E86\u6211\u4EEC\u2026\u5B8C\u6210\u4EFB\u52A1\u2026", 2, (dialogY + cameraY + dialogLineSpacing) - 5, 0);
									textShown = true;
								} else
								if(sceneStep == 51)
								{
									graphics.drawString("\u5C0F\u9A6C\uFF1A\u961F\u957F\uFF01\u6211\u4E00\u5B9A\u5B8C\u6210", 2, dialogY + cameraY - 8, 0);
									graphics.drawString("\u4F7F\u547D\uFF01", 2, (dialogY + cameraY + dialogLineSpacing) - 5, 0);
									textShown = true;
								} else
								if(sceneStep == 52)
								{
									actorState[3] = 1;
									actorFrame[3] = 0;
								} else
								if(sceneStep == 53)
								{
									// Step 53 moves actor 3 right until it leaves the map, the
									// view following up to the map end.
									if(cameraX >= 16 * GameTables.mapColumns[0] - 240)
									{
										cameraX = 16 * GameTables.mapColumns[0] - 240;
									} else
									{
										cameraX += 5;
									}
									spawnX[3] += 5;
									if(spawnX[3] < 16 * GameTables.mapColumns[0])
									{
										sceneStep--;
									}
								} else
								if(sceneStep == 54)
								{
									// This ends the opening. The stage advances and progress is
									// saved. sceneStep goes back to 0 so the next scripted scene
									// starts from its first step. playing is cleared after
									// setLevel, so it is false whatever setLevel left there.
									sceneDone = true;
									setLevel(stage + 1);
									playing = false;
									beginTransition();
									saveGame();
									sceneStep = 0;
								}
							}
		// Actors 3 and 4 are drawn in swapped order.
		for(int i = 0; i < 17; i++)
		{
			int actor = i;
			if(i == 3)
				actor = 4;
			else
			if(i == 4)
				actor = 3;
			if(actorState[actor] != 99)
			{
				boolean flag = false;
				// Each actor draws with its spawnType as the sprite set and its state as the row;
				// type 10 actors in states 6 and 7 are mirrored.
				if((actorState[actor] == 6 || actorState[actor] == 7) && spawnType[actor] == 10)
					flag = true;
				drawSprite(graphics, spawnType[actor], actorState[actor], actorFrame[actor], spawnX[actor] - cameraX, spawnY[actor] - cameraY, flag);
			}
			// Type 10 actors in states 6 and 7 stop on their last frame; all others advance.
			if((actorState[actor] != 6 && actorState[actor] != 7 || spawnType[actor] != 10 || actorFrame[actor] != animData[spawnType[actor]][actorState[actor]].length - 1))
				actorFrame[actor]++;
			if(actor == 16)
				actorFrame[actor] = 0;
			// At the end of a row, type 5 in state 6 and type 9 in state 7 disappear, type 10 in
			// states 6 and 7 stay on the last frame, and the rest loop.
			if(actorState[actor] != 99 && actorFrame[actor] >= animData[spawnType[actor]][actorState[actor]].length)
				if(actorState[actor] == 6 && spawnType[actor] == 5)
					actorState[actor] = 99;
				else
				if(actorState[actor] == 7 && spawnType[actor] == 9)
					actorState[actor] = 99;
				else
				if((actorState[actor] == 6 || actorState[actor] == 7) && spawnType[actor] == 10)
					actorFrame[actor] = (byte)(animData[spawnType[actor]][actorState[actor]].length - 1);
				else
					actorFrame[actor] = 0;
		}
		// During the first ten steps the HUD strip is blanked again after the actors are drawn.
		if(sceneStep <= 10)
		{
			graphics.setClip(0, 280, 240, 40);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 40);
			graphics.setClip(0, 280, 240, 220);
		}
	}
		
	// Whether the current stage has a cutscene to play.
	private boolean sceneRunning() {
		// Stage 0 consists only of the opening scene.
		if (stage == 0) {
			return true;
		}
		if ((stage == 3) && (stagePart == 0) && !sceneDone) {
			// Player pixel positions are divided by 16 to give the tile passed to checkLanding.
			// These conditions line up with the branches of drawScene. Stage 3 there tests only
			// stagePart.
			if (checkLanding(playerX / 16, playerY / 16, -2)) {
				return true;
			}
		}
		if (stage == 4 && !sceneDone) {
			return true;
		}
		if (stage == 4 && sceneDone && bossCleared) {
			return true;
		}
		if (stage == 5 && !sceneDone) {
			return true;
		}
		return false;
	}

	/**
	 * Plays the scene script for the current stage, one step per call. Each scene ends by setting
	 * sceneDone, which makes sceneRunning report false for it afterwards.
	 */
	private void drawScene(Graphics graphics) {
		if (stage == 0) {
			drawOpeningScene(graphics);
		} else if ((stage == 3) && (stagePart == 0)) {
			if (!textShown) {
				sceneStep++;
			}
			graphics.setClip(0, 280, 240, 45);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 45);
			graphics.setColor(0xffffff);
			// Stage 3 first part: steps 2..6 and 23 show dialogue, step 8 starts the player's
			// action 12, which moves them through moveOffsets, and step 24 ends the scene.
			if (sceneStep == 1) {
				scenePlayerAction = 0;
				sceneFoeAction = 0;
				scenePlayerFrame = 0;
				sceneFoeFrame = 0;
			} else if (sceneStep == 2) {
				graphics.drawString("\u7279\u8B66\uFF1A\u5C0F\u9A6C\uFF01\u4E0D\u8BB8\u52A8\uFF01", 2, 280, 0);
				graphics.drawString("\u4F60\u5DF2\u7ECF\u88AB\u603B\u5C40\u901A\u7F09\uFF01", 2, 300, 0);
				textShown = true;
			} else if (sceneStep == 3) {
				graphics.drawString("\u5C0F\u9A6C\uFF1A\u5144\u5F1F\uFF01\u4F60\u5728\u8BF4\u4EC0", 2, 280, 0);
				graphics.drawString("\u4E48\uFF01\u6709\u4EBA\u51FA\u5356\u4E86\u6211\u4EEC\uFF0C", 2, 300, 0);
				textShown = true;
			} else if (sceneStep == 4) {
				graphics.drawString("\u6211\u8981\u53BB\u627E\u51FA\u771F\u51F6\uFF01", 2, 285, 0);
				textShown = true;
			} else if (sceneStep == 5) {
				graphics.drawString("\u7279\u8B66\uFF1A\u4E0D\u8BB8\u52A8\uFF01", 2, 280, 0);
				graphics.drawString("\u4E0D\u7136\u6211\u8981\u5F00\u67AA\u4E86\uFF01", 2, 300, 0);
				textShown = true;
			} else if (sceneStep == 6) {
				graphics.drawString("\u5C0F\u9A6C\uFF1A\u7B49\u2026\u2026", 2, 280, 0);
				textShown = true;
			} else if (sceneStep == 7) {
				sceneFoeAction = 2;
				sceneFoeFrame = 0;
			} else if (sceneStep == 8) {
				playSoundEffect(1);
				scenePlayerAction = 12;
				scenePlayerFrame = 0;
			} else if (sceneStep >= 13)
				if (sceneStep == 13) {
					sceneFoeAction = 6;
					sceneFoeFrame = 0;
				} else if (sceneStep >= 23)
					if (sceneStep == 23) {
						scenePlayerAction = 0;
						scenePlayerFrame = 0;
						graphics.drawString("\u5C0F\u9A6C\uFF1A\u2026\u2026\u62B1\u6B49\u2026\u2026", 2, 280, 0);
						graphics.drawString("\u6211\u4E00\u5B9A\u8981\u5B8C\u6210\u6211\u7684\u4EFB\u52A1\u2026\u2026", 2, 300, 0);
						textShown = true;
					} else if (sceneStep == 24) {
						sceneDone = true;
						sceneStep = 0;
					}
			// Player action 12 moves the player by one x,y pair from moveOffsets per frame, so the
			// table must hold two entries per frame while this action is shown. Once the y value
			// reaches 253 it drops back to 250.
			if (scenePlayerAction == 12) {
				playerScreenX += GameTables.moveOffsets[scenePlayerFrame * 2];
				playerScreenY += GameTables.moveOffsets[scenePlayerFrame * 2 + 1];
				if (playerScreenY >= 253) {
					playerScreenY = 250;
				}
			}
			drawSprite(graphics, 0, scenePlayerAction, scenePlayerFrame, playerScreenX, playerScreenY, false);
			// The foe is drawn mirrored at a fixed screen point.
			drawSprite(graphics, 10, sceneFoeAction, sceneFoeFrame, 90, 253,
					true);
			scenePlayerFrame++;
			// The foe's action 6 holds at frame 5.
			if (sceneFoeAction != 6 || sceneFoeFrame != 5) {
				sceneFoeFrame++;
			}
		} else if (stage == 4 && !sceneDone) {
			if (!textShown) {
				sceneStep++;
			}
			graphics.setClip(0, 280, 240, 45);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 45);
			graphics.setColor(0xffffff);
			if (sceneStep == 1) {
				scenePlayerAction = 1;
				sceneFoeAction = 1;
				scenePlayerFrame = 0;
				sceneFoeFrame = 0;
			} else if (sceneStep >= 7)
				if (sceneStep == 7) {
					// Step 7 walks the player to screen x 50, 5 px per call.
					playerScreenX += 5;
					if (playerScreenX >= 50) {
						playerScreenX = 50;
					} else {
						sceneStep--;
					}
				} else if (sceneStep == 8) {
					scenePlayerAction = 0;
					scenePlayerFrame = 0;
				} else if (sceneStep == 9) {
					graphics.drawString("\u5C0F\u9A6C\uFF1A\u97E9\u5764\uFF01\u4F60\u5DF2\u7ECF\u6CA1\u6709",
							2, (dialogY + cameraY + 240) - 8, 0);
					graphics.drawString("\u9000\u8DEF\u4E86\uFF01", 2,
							(dialogY + cameraY + dialogLineSpacing + 240)
									- 5, 0);
					textShown = true;
				} else if (sceneStep == 10) {
					graphics.drawString("\u97E9\u5764\uFF1A\u54C8\u54C8\u54C8\u54C8\uFF0C\u4F60\u53C8\u9519",
							2, (dialogY + cameraY + 240) - 8, 0);
					graphics.drawString("\u4E86\u3002\u80FD\u4E0D\u80FD\u6293\u5230\u6211\uFF0C\u81EA\u5DF1",
							2, (dialogY + cameraY + dialogLineSpacing + 240)
									- 5, 0);
					textShown = true;
				} else if (sceneStep == 11) {
					graphics.drawString("\u6765\u8BD5\u8BD5\u5427\uFF01", 2, dialogY
							+ cameraY + 240, 0);
					textShown = true;
				} else if (sceneStep == 12) {
					// After this the stage 4 scene plays again only through the branch that needs
					// bossCleared.
					sceneDone = true;
					sceneStep = 0;
				}
			drawSprite(graphics, 0, scenePlayerAction, scenePlayerFrame, playerScreenX,
					playerScreenY, false);
			// The foe uses sprite set 17 at a fixed screen point.
			drawSprite(graphics, 17, sceneFoeAction, sceneFoeFrame, 88, 140,
					false);
			scenePlayerFrame++;
			sceneFoeFrame++;
		} else if (stage == 4 && sceneDone && bossCleared) {
			if (!textShown) {
				sceneStep++;
			}
			graphics.setClip(0, 280, 240, 45);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 45);
			graphics.setColor(0xffffff);
			// Stage 4 ending: the foe plays action 5 up to frame 6, dialogue shows at steps 8 and
			// 9, then the foe disappears and the player walks off the right edge, which loads the
			// next stage.
			if (sceneStep == 1) {
				scenePlayerAction = 0;
				sceneFoeAction = 5;
				scenePlayerFrame = 0;
				sceneFoeFrame = 0;
			} else if (sceneStep == 8) {
				graphics.drawString("\u97E9\u5764\uFF1A\u545C\u2026\u2026\u4F60\u2026\u2026\u4E5F\u5C31",
						2, (dialogY + cameraY + 240) - 8, 0);
				graphics
						.drawString(
								"\u662F\u4E2A\u5080\u5121\u2026\u2026\u53EA\u8981\u90A3\u4F4D\u5927",
								2,
								(dialogY + cameraY + dialogLineSpacing + 240) - 5, 0);
				textShown = true;
			} else if (sceneStep == 9) {
				graphics.drawString("\u4EBA\u8FD8\u5728\u2026\u2026\u4F60\u8FDF\u65E9\u2026\u2026\u4F1A",
						2, (dialogY + cameraY + 240) - 8, 0);
				graphics.drawString("\u6765\u9EC4\u6CC9\u89C1\u6211\u2026\u2026", 2,
						(dialogY + cameraY + dialogLineSpacing + 240) - 5,
						0);
				textShown = true;
			} else if (sceneStep == 10) {
				sceneFoeAction = 99;
				scenePlayerAction = 1;
				scenePlayerFrame = 0;
			} else if (sceneStep == 11) {
				playerScreenX += 5;
				// Walking past x 240 ends the stage.
				if (playerScreenX > 240) {
					sceneDone = true;
					setLevel(stage + 1);
					playing = false;
					beginTransition();
					saveGame();
					sceneStep = 0;
				} else {
					sceneStep--;
				}
			}
			drawSprite(graphics, 0, scenePlayerAction, scenePlayerFrame, playerScreenX,
					playerScreenY, false);
			if (sceneFoeAction != 99) {
				drawSprite(graphics, 17, sceneFoeAction, sceneFoeFrame, 88,
						140, false);
			}
			scenePlayerFrame++;
			if (sceneFoeFrame < 6) {
				sceneFoeFrame++;
			}
		} else if (stage == 5 && !sceneDone) {
			if (!textShown) {
				sceneStep++;
			}
			graphics.setClip(0, 280, 240, 45);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 45);
			graphics.setColor(0xffffff);
			if (sceneStep == 1) {
				scenePlayerAction = 1;
				sceneFoeAction = 0;
				scenePlayerFrame = 0;
				sceneFoeFrame = 0;
			} else if (sceneStep < 16) {
				// Steps 2..15 scroll right 5 px per call through scrollCamera.
				scrollCamera(5);
			} else if (sceneStep == 16) {
				scenePlayerAction = 0;
				scenePlayerFrame = 0;
			} else if (sceneStep == 17) {
				graphics.drawString("\u5C0F\u9A6C\uFF1A\uFF01\uFF01\uFF01\u5218\u8B66\u957F\uFF01\u96BE",
						2, dialogY + cameraY + 200, 0);
				graphics.drawString("\u9053\u662F\u4F60\u51FA\u5356\u4E86\u6211\u4EEC\uFF01", 2,
						dialogY + cameraY + dialogLineSpacing + 200 + 5, 0);
				textShown = true;
			} else if (sceneStep == 18) {
				graphics.drawString("\u5218\u5065\u6C11\uFF1A\u4E0D\u662F\u51FA\u5356\uFF0C\u97E9\u5764",
						2, dialogY + cameraY + 200, 0);
				graphics.drawString("\u548C\u4F60\u4EEC\u90FD\u53EA\u662F\u6211\u7684\u624B\u4E0B\u800C\u5DF2\u3002",
						2, dialogY + cameraY + dialogLineSpacing + 200 + 5,
						0);
				textShown = true;
			} else if (sceneStep == 19) {
				// Step 19 draws at a fixed y of 176.
				graphics.drawString("\u5DF2\u3002", 2, 176, 0);
				textShown = true;
			} else if (sceneStep == 20) {
				graphics.drawString("\u5C0F\u9A6C\uFF1A\u4F60\u8FD9\u4E2A\u8B66\u5C40\u7684\u8D25\u7C7B\uFF01",
						2, dialogY + cameraY + 200, 0);
				graphics.drawString("\u4ECA\u5929\u6211\u8981\u6293\u4F60\u5F52\u6848\u3002", 2,
						dialogY + cameraY + dialogLineSpacing + 200 + 5, 0);
				textShown = true;
			} else if (sceneStep == 21) {
				graphics.drawString("\u5218\u5065\u6C11\uFF1A\u4F60\u548C\u4F60\u961F\u957F\u4E00",
						2, dialogY + cameraY + 200, 0);
				graphics.drawString("\u6837\u987D\u56FA\u4E0D\u5316\uFF0C\u90A3\u6211\u5C31\u9001",
						2, dialogY + cameraY + dialogLineSpacing + 200 + 5, 0);
				textShown = true;
			} else if (sceneStep == 22) {
				graphics.drawString("\u4F60\u53BB\u89C1\u4ED6\u5427\uFF01", 2, dialogY
						+ cameraY + 200, 0);
				textShown = true;
			} else if (sceneStep == 23) {
				sceneDone = true;
				sceneStep = 0;
			}
			drawSprite(graphics, 0, scenePlayerAction, scenePlayerFrame, playerScreenX,
					playerScreenY, false);
			// Sprite set 18 is placed relative to the camera, unlike the other scene actors.
			drawSprite(graphics, 18, sceneFoeAction, sceneFoeFrame,
					168 - cameraX, 152 - cameraY, false);
			scenePlayerFrame++;
		}
	}

	
	/**
	 * Stops a started sound and plays soundPlayers[i] once. A null entry from a failed load throws
	 * inside the try and is only printed.
	 */
	public void playSound(int i) {

		try {
			if (currentSound != null
					&& currentSound.getState() == Player.STARTED) {
				currentSound.stop();
			}

			currentSound = soundPlayers[i];
			
			// prefetch is called before realize here.
			currentSound.setLoopCount(1);
			currentSound.prefetch();
			currentSound.realize();

			currentSound.start();
			System.out.println("playerBackSound");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ids 0..4 follow the five WAV resources in this order. playSoundEffect uses 0 for ordinary
	 * shots, 2 and 3 for kills, and 4 for enemy bursts and level 0 specials.
	 */
	private void loadSounds() {
		try {
			soundPlayers[0] = loadSound("/gun.WAV");
			soundPlayers[1] = loadSound("/machinegun.WAV");
			soundPlayers[2] = loadSound("/boom.WAV");
			soundPlayers[3] = loadSound("/died.WAV");
			soundPlayers[4] = loadSound("/bazooka.WAV");

		} catch (Exception e) {
			System.out.println("" + e.toString());
		}
	}

	/**
	 * Creates a player for a WAV resource, or returns null on failure.
	 */
	public Player loadSound(String path) {

		try {
			return Manager.createPlayer(getClass().getResourceAsStream(path),
					"audio/x-wav");

		} catch (Exception e) {
			System.out.println("Erro");
			System.out.println(e.getMessage());
		}
		return null;
	}
}
