import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas {
	public GameMIDlet midlet;
	private Image splashImage2;
	private Image splashImage;
	public int loadStep = 1;

	private Image[] buttonImages = new Image[3];
	private Image[] tileImages = new Image[19];
	private Image backgroundImage = null;
	public Image[] menuImages = new Image[4];

	/**
	 * Parallel to highNames by index; both arrays are saved and loaded as five pairs.
	 */
	public final int[] highScores = {5000, 4000, 3000, 2000, 0};
	public final String[] highNames = {"AAA", "BBB", "CCC", "DDD", "EEE"};

    public int score;
	public int bombCount;
	private int levelRetries = 0;

    public int lives;
	public int killCount;
	public int bonusScore;
	public int hitCount;

	private static short[] enemyX;
	private static short[] enemyY;
	private static short[] enemyKind;
	private static byte[] dataBytes;
	private static short[] spawnTable;

	public int stage;
	private int cursor;
	private int backdropId;

	private boolean active = false;// flag for "started".

	private Image[] digitImages = new Image[6];

	private static Image ammoImage;
    private static Image fontImage;
    private static Image bulletImage;
    private static Image explosionImage;
    private static Image hudImage;

	private byte waveIndex = 0;
	private boolean keyPressed = false;
	private boolean needsRepaint = false;
	private byte[] unitState = new byte[8];
	private byte menuPage = 0;
	private boolean[] slotAvailable;
	private boolean[] slotUsed;
	private int frameTick = 0;
	private boolean cheatMode = false;
	private int scrollTimer = 0;
	private int difficulty = 1;
	private boolean mirrored = true;
	private boolean soundEnabled = true;
	private String[] dialogLines;
	public int loadProgress = 0;
	public boolean infoOpen = false;
	public boolean musicOn = false;
	public boolean helpVisible = false;
	public boolean paused = false;
	private boolean needsReset = false;
	private boolean levelLoadPending = false;
	public int gameState;
	public int imageIndex = 0;
	public int initialHp = 5;
	public int itemFirst = 0;
	private boolean canScroll = true;
	private boolean bossActive = false;
	private byte playerFrame;
	private boolean inputLocked = false;
	private byte itemsCollected;
	private boolean bossCleared = false;
	private boolean[] spawnUsed;
	private int[] unitX;
	private int[] unitY;
	private int[] unitHp;
	private byte[] unitType;
	private int[] unitDx;
	private int[] unitDy;
	private int[] unitTimer;
	private int[] unitFrame;
	private int[] unitTarget;
	private int[] unitCounter;
	private int[] unitDelay;
	private boolean[] unitFacing;
	private int[] unitAnim;
	private byte[] unitDir;
	private byte[] unitFlags;
	private int invulnerableUntil;
	private boolean playerJumping;
	private boolean gameOverActive;
	private int maxHp = 100;
	private int maxMp = 100;
	private int hp;
	private int mp;
	private int bulletCount = 0;
	private int shakeTimer = 0;
	private int[] bulletX;
	private int[] bulletY;
	private int[] bulletDx;
	private int[] bulletDy;
	private int[] bulletType;
	private int[] bulletFrame;
	private int[] bulletOwner;
	private boolean[] bulletActive;
	private boolean[] bulletHit;
	private int cameraX = 0;
	private int messageY = -20;
	private boolean bossWarning = false;
	private int mapWidth;
	private int mapHeight;
	private short[][] tileIds;
	private byte[][] collisionLayer;
	private short[][][] animFrames;
	private short[][] currentTiles;
	private byte[][] currentCollision;
	private boolean scrolling = false;
	private boolean firing = false;
	private static int frameCount = 0;
	private boolean bossSpawned = false;
	private int lockedTarget = -1;
	public int anchor = 20;
	private static int levelStartX;
	private static int levelStartY;
	private int stageLength;
	private int stageQuota;
	private byte bossPhase;
	private int[] unitPathIndex;
	private int[] unitPathStep;
	private byte[][] enemyWaves;
	private String[] imagePaths;
	public short[][] drawPositions;
	private boolean blocked;
	public short[][] bossLayout;
	private int spawnTimer;
	private byte[] spawnSlots;
	private byte[] spawnTypes;
	private boolean levelEnding;
	public boolean levelComplete;

	/**
	 * Order: splash screens, sounds, drop the first splash, enter the menu, load the save, then
	 * run the loop. Any Throwable ends the game silently.
	 */
	public void startGame() {
		try {
			loadSplashImages();
			loadSounds();
			loadStep = 0;
			splashImage2 = null;
			setScreenMode(1);    // MENU

			loadGame();
			gameLoop();
		} catch (Throwable var2) {
			;
		}
	}

    private final void sleepMillis(int millis) {
        try {
            Thread.sleep((long)millis);
        } catch (Throwable throwable) {}
    }

    /**
     * serviceRepaints forces the paint to finish while needsRepaint is still true, and only then
     * does the wait begin.
     */
    private final void repaintAndWait(int millis) {
        this.needsRepaint = true;
        this.repaint();
        this.serviceRepaints();
        sleepMillis(millis);
        this.needsRepaint = false;
    }

	private final void loadSplashImages() {
		try {
			splashImage2 = Image.createImage("/splash1.png");
			setLoadStep(1);
			Thread.sleep(500L);
			splashImage = Image.createImage("/splash3.png");
			setLoadStep(3);

            ammoImage = Image.createImage("/ammo.png");

			for (int i = 0; i < 6; ++i) {
				digitImages[i] = Image.createImage("/" + i + ".png");
			}

			loadProgress += 20;

            fontImage = Image.createImage("/bar/slip.png");
            bulletImage = Image.createImage("/bar/num.png");
            explosionImage = Image.createImage("/bar/hpmp.png");
            hudImage = Image.createImage("/bar/ui.png");
		} catch (Throwable var2) {
			repaint();
			serviceRepaints();
		}
		// The bar is set to 60 even when an image failed to load above.
		setLoadProgress(60);
	}

	private boolean hasEnemyType(final int type) {
		for (int i = 0; i < enemyWaves[stage].length; i++) {
			if (type == enemyWaves[stage][i]) {
				return true;
			}
		}
		return false;
	}

	private final void loadLevelImages() {
		try {
			splashImage = null;
			for (int j = 0; j < 5; j++) {
				digitImages[j] = null;
			}
			// Stage 0 uses bg1, stages 1 to 3 use their own file, and every stage from 4 up reuses
			// bg3.
			if (stage > 0 && stage < 4) {
				backgroundImage = Image.createImage("/bg" + stage + ".png");
			} else if (stage >= 4) {
				backgroundImage = Image.createImage("/bg3.png");
			} else if (stage == 0) {
				backgroundImage = Image.createImage("/bg1.png");
			}
			// Progress is split into (waves + 2) steps. With 3 wave entries the bar starts at 20
			// and each loaded image adds 20: 40, 60, 80.
			setLoadProgress(100 / (enemyWaves[stage].length + 2));
			System.out.println("    level === " + stage);
			System.out.println("this a joke = " + enemyWaves[stage].length);
			int count = 1;
			// Only tile types listed in this stage's wave table get an image; all others are set
			// to null. The inner try lets one failed image skip its slot while the rest keep
			// loading.
			for (int i = 0; i < 19; i++) {
				try {
					if (hasEnemyType(i)) {
						tileImages[i] = Image.createImage(imagePaths[i]);
						setLoadProgress((count + 1) * 100 / (enemyWaves[stage].length + 2));
						System.out.println("aaaa = " + count * 100 / (enemyWaves[stage].length + 1));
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
	 * Frees the per-level data and images, then reloads the splash and all six digit images used
	 * outside a level.
	 */
	private final void unloadLevelData() {
		try {
			bossLayout = (short[][]) null;
			drawPositions = (short[][]) null;
			tileIds = (short[][]) null;
			collisionLayer = (byte[][]) null;
			animFrames = (short[][][]) null;
			enemyX = null;
			enemyY = null;
			enemyKind = null;
			backgroundImage = null;
			buttonImages[stage] = null;
			for (int i = 0; i < 19; i++) {
				tileImages[i] = null;
			}
			splashImage = Image.createImage("/splash3.png");
			for (int j = 0; j < 6; j++) {
				digitImages[j] = Image.createImage("/" + j + ".png");
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}
	} //unloadLevelData

    public final void setScreenMode(int gameState) {
        this.gameState = gameState;
    }

	private void resetUnit(int index, byte state) {
		unitPathIndex[index] = -1;
		unitPathStep[index] = 0;
		unitState[index] = state;
		unitCounter[index] = 0;
	}

	/**
	 * A hit starts a 12-frame grace window. A hit on frame 30 sets the limit to 42, so hits on
	 * frames 31 to 41 are ignored and frame 42 counts again. initLevel sets the limit to -1, so a
	 * hit on frame 0 already counts.
	 */
	private final void damagePlayer(int amount) {
		// still invulnerable from the last hit
		if (invulnerableUntil > frameCount) {
			return;
		}
		invulnerableUntil = frameCount + 12;
		hp -= amount;
		if (hp <= 0) {
			gameOverActive = true;
			// Blocks for one second so the game-over frame is painted before play goes on.
			repaintAndWait(1000);
			needsReset = false;
		}
	}

	/**
	 * Every kill scores 100. Types 11, 12 and 13, and type 10 only on stage 3, mark the boss as
	 * cleared and re-enable scrolling.
	 */
	private final void killUnit(int index) {
		score += 100;
		resetUnit(index, (byte) 5);
		unitFrame[index] = 0;
		unitTarget[index] = -1;
		if (unitType[index] == 13 || (unitType[index] == 10 && stage == 3) || unitType[index] == 11
				|| unitType[index] == 12) {
			canScroll = true;
			bossCleared = true;
		}
		// Type 9 counts as a collected item worth 5000 bonus and plays no effect. Type 10 plays
		// none either; types 3, 4, 8 and 13 play effect 2, and every other type plays effect 3.
		if (unitType[index] == 9) {
			itemsCollected++;
			bonusScore += 5000;
		} else if (unitType[index] != 10) {
			if (unitType[index] != 3 && unitType[index] != 4 && unitType[index] != 8 && unitType[index] != 10
					&& unitType[index] != 13) {
				triggerEffect(3);
			} else {
				triggerEffect(2);
			}
		}
	}

	/**
	 * Stage 0 gets 17 slots for position, hp and type, and it is the only stage that creates
	 * spawnSlots and spawnTypes. The motion and animation arrays always have 8 slots, and there
	 * are always 20 bullet slots.
	 */
	private final void allocateBuffers() {
		try {
			levelEnding = false;
			levelComplete = false;
			spawnTimer = 0;
			waveIndex = 0;
			slotAvailable = new boolean[5];
			slotUsed = new boolean[5];
			if (stage == 0) {
				unitX = new int[17];
				unitY = new int[17];
				unitHp = new int[17];
				unitType = new byte[17];
				spawnSlots = new byte[17];
				spawnTypes = new byte[17];
			} else {
				unitX = new int[8];
				unitY = new int[8];
				unitHp = new int[8];
				unitType = new byte[8];
			}
			unitDx = new int[8];
			unitDy = new int[8];
			unitTimer = new int[8];
			unitFrame = new int[8];
			unitTarget = new int[8];
			unitCounter = new int[8];
			unitDelay = new int[8];
			unitFacing = new boolean[8];
			unitAnim = new int[8];
			unitDir = new byte[8];
			unitFlags = new byte[8];
			bulletX = new int[20];
			bulletY = new int[20];
			bulletDx = new int[20];
			bulletDy = new int[20];
			bulletType = new int[20];
			bulletFrame = new int[20];
			bulletOwner = new int[20];
			bulletActive = new boolean[20];
			bulletHit = new boolean[20];
		} catch (Throwable e) {}
	}

	private final void releaseBuffers() {
		unitX = null;
		unitY = null;
		unitHp = null;
		unitType = null;
		unitDx = null;
		unitDy = null;
		unitTimer = null;
		unitFrame = null;
		unitTarget = null;
		unitCounter = null;
		unitDelay = null;
		unitFacing = null;
		unitAnim = null;
		unitDir = null;
		unitFlags = null;
		bulletX = null;
		bulletY = null;
		bulletDx = null;
		bulletDy = null;
		bulletType = null;
		bulletFrame = null;
		bulletOwner = null;
		bulletActive = null;
		bulletHit = null;
	}

	private final void initLevel() {
		try {
			if (!this.active) {
				this.active = true;
			}
			backdropId = GameTables.backdropTable[stage];
			levelStartX = GameTables.startXTable[stage];
			levelStartY = GameTables.startYTable[stage];
			bossPhase = 0;
			bossCleared = false;
			// On stage 3 with levelRetries equal to 1, the level starts with the boss already
			// counted as cleared.
			if (stage == 3 && levelRetries == 1) {
				bossCleared = true;
			}
			spawnUsed = null;
			dialogLines = null;
			// The old unit and bullet arrays are released before the new ones are allocated.
			releaseBuffers();
			mapWidth = GameTables.widthTable[stage];
			mapHeight = GameTables.heightTable[stage];
			currentTiles = tileIds;
			currentCollision = collisionLayer;
			allocateBuffers();
			// The loop below clears spawnUsed by unit index, so spawnTable needs at least as many
			// entries as there are unit slots. Any exception here ends initLevel silently through
			// the outer catch.
			spawnUsed = new boolean[spawnTable.length];
			// Each bomb raises both caps by 3; for example 5 bombs give 115 hp and 115 mp.
			maxHp = 100 + bombCount * 3;
			maxMp = 100 + bombCount * 3;
			hitCount = 0;
			killCount = 0;
			bonusScore = 0;
			lockedTarget = -1;
			frameCount = 0;
			itemsCollected = 0;
			cameraX = 0;
			bulletCount = 0;
			bossWarning = false;
			stageLength = GameTables.lengthTable[stage];
			// The quota table is indexed first by retry count, then by stage.
			stageQuota = GameTables.quotaTable[levelRetries][stage];
			invulnerableUntil = -1;
			playerJumping = false;
			hp = maxHp;
			mp = maxMp;
			messageY = -20;
			bossSpawned = false;
			gameOverActive = false;
			shakeTimer = 0;
			bossActive = false;
			this.playerFrame = 0;
			inputLocked = false;
			levelStartX = GameTables.startXTable[stage];
			levelStartY = GameTables.startYTable[stage];
			canScroll = true;
			infoOpen = false;
			resetActions();
			for (int i = 0; i < 5; i++) {
				slotAvailable[i] = true;
			}
			for (int i = 0; i < 5; i++) {
				slotUsed[i] = false;
			}
			int unitCount = 8;
			if (stage == 0) {
				unitCount = 17;
			}
			for (int i = 0; i < 17; i++) {
				spawnSlots[i] = -1;
			}
			for (int i = 0; i < unitCount; i++) {
				unitX[i] = -1;
				unitFrame[i] = -1;
				unitTarget[i] = -1;
				spawnUsed[i] = false;
			}
			for (int i = 0; i < 20; i++) {
				bulletActive[i] = false;
			}
		} catch (Throwable e) {}
	}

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
     * States 2 to 5 all return to the menu; states 0 and 1 are left unchanged.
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
     * Acts only while the menu is shown. Item 1 loads the save, and if lives is 1 or less
     * afterwards it starts a fresh game.
     */
    private final void handleMenuSelection() {
       if(this.gameState == 1) {

           if(this.imageIndex == 0) {

               this.resetGame();
               this.stage = 0;

               this.beginTransition();

           } else if(this.imageIndex == 1) {

                this.loadGame();
                if(this.lives <= 1) {
                    this.resetGame();
                }

               this.beginTransition();

            } else if(this.imageIndex == 2) {

                this.gameState = 3;

            } else if(this.imageIndex == 3) {

                this.gameState = 4;

            } else if(this.imageIndex == 4) {

                this.gameState = 2;

            } else if(this.imageIndex == 5) {

                midlet.destroyApp(true);

            }
       }
    }

    private final void initNewGame() {
		try {
        levelRetries = 0;
        this.spawnTypes = null;
        this.spawnSlots = null;
        this.blocked = false;
        this.infoOpen = false;
        this.needsReset = false;
        this.inputLocked = false;
        this.gameOverActive = false;

        this.imageIndex = 0;
        this.initialHp = 5;

        this.itemFirst = 0;

        this.resetActions();
        this.onStart();

        this.unloadLevelData();
        this.gameState = 1;

		} catch(Throwable var3) {
			;
		}
    }

    /**
     * State 0 together with levelLoadPending marks that a level still has to be loaded.
     */
    private final void beginTransition() {
        this.gameState = 0;
        this.inputLocked = false;
        this.levelLoadPending = true;
    }

	/**
	 * The two offset copies use the caller's anchor; the last copy always uses 20, which is
	 * TOP|LEFT.
	 */
	private final void drawOutlinedText(Graphics graphics, String str, int x, int y, int anchor, int color) {
		graphics.setColor(color);
		graphics.drawString(str, x - 1, y, anchor);
		graphics.drawString(str, x, y + 1, anchor);
		graphics.drawString(str, x, y, 20);
	}
	/**
	 * The shadow is black unless the text colour is black, in which case it is white. Shadow
	 * copies sit one pixel left and one pixel right of the text.
	 */
	private static final void drawShadowedText(Graphics g, String text, int x, int y, int r, int gr, int b) {
		boolean isWhite = (r == 0 && gr == 0 && b == 0);
		if (!isWhite) {
			g.setColor(0x000000);
		} else {
			g.setColor(0xFFFFFF);
		}
		g.drawString(text, x - 1, y, 20);
		g.drawString(text, x + 1, y, 20);
		g.setColor(r, gr, b);
		g.drawString(text, x, y, 20);
	}
	private final void clearScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
	}
	private final void resetGame() {
		setLoadProgress(0);
		score = 0;
		bombCount = 0;
		stage = 0;
		// Starting lives depend on the current difficulty.
		lives = GameTables.stepTable[difficulty];
		maxHp = 100;
		maxMp = 100;
		hp = maxHp;
		mp = maxMp;
		cheatMode = false;
	}
	private final void setLevel(int lvl) {
		blocked = false;
		stage = lvl;
		backdropId = GameTables.backdropTable[lvl];
	}
	private final void onHide() {

	}
	/**
	 * Centres on a 240-pixel-wide screen; a 100-pixel string starts at x = 70.
	 */
	private final void drawCenteredText(Graphics g, String text, int y) {
		int x = 120 - g.getFont().stringWidth(text) / 2;
		g.setClip(0, y, 240, 320);
		drawShadowedText(g, text, x, y, 255, 255, 255);
	}

    public final void saveGame() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			byte[] data = null;
			// Record layout: score, bombCount, stage, lives, five score and name pairs, sound
			// flag, mirror flag, difficulty.
			out.writeInt(score);
			out.writeInt(bombCount);
			out.writeInt(stage);
			out.writeInt(lives);
			for (int i = 0; i < highScores.length; ++i) {
				out.writeInt(highScores[i]);
				out.writeUTF(highNames[i]);
			}
			out.writeBoolean(soundEnabled);
			out.writeBoolean(mirrored);
			out.writeInt(difficulty);
			data = baos.toByteArray();
			writeRecord(data, "store");
			baos.close();
			out.close();
		} catch (Throwable var7) {
		}
	}

    public final void writeRecord(byte[] data, String name) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(name, true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				// The store keeps a single record: addRecord on an empty store gets id 1, so every
				// later save overwrites record 1 instead of adding another.
				recordStore.setRecord(1, data, 0, data.length);
			}
			recordStore.closeRecordStore();
		} catch (Throwable var5) {
		}
	}

    public final byte[] readRecord(String name) {
		try {
			// With no record stores at all this returns null before openRecordStore, which is
			// called with create set to false and would otherwise throw; any other failure also
			// yields null.
			if (RecordStore.listRecordStores() == null) {
				return null;
			}
			RecordStore recordStore = RecordStore.openRecordStore(name, false);
			byte[] data = recordStore.getRecord(1);
			recordStore.closeRecordStore();
			return data;
		} catch (Throwable var4) {
			return null;
		}
	}

    /**
     * Fields are read in exactly the order saveGame writes them, so both methods must change
     * together. With no saved record nothing is touched; if a read fails partway, the fields read
     * before it keep their new values.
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
			soundEnabled = in.readBoolean();
			mirrored = in.readBoolean();
			difficulty = in.readInt();
			bais.close();
			in.close();
		} catch (Throwable var7) {
		}
	}

    private final void drawMenu(Graphics graphics) {
        int itemHeight;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		itemHeight = graphics.getFont().getHeight() + 2;

		for (int i = 0; i < dialogLines.length; ++i) {
			graphics.drawString(dialogLines[i], 3, 4 + i * itemHeight + frameTick * itemHeight, anchor);
		}
    }
}
