import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public  final class GameScreen
		extends FullCanvas {
	private boolean pendingAction = false;

	private boolean pendingRedraw = false;

	private byte[] enemyAction = new byte[8];

	private static short[] itemX = null;

	private static short[] itemY = null;

	private static short[] itemType = null;

	private byte itemBlink = 0;

	private boolean[] itemVisible = null;

	private boolean[] itemTaken = null;

	private static short[] spawnX = null;

	private static short[] spawnY = null;

	private static byte[] spawnType = null;

	private int waitCounter = 0;

	private boolean showCredits = false;

	private int delayTicks;

	public int roundCount;

	public int score;

	public int hitCount;

	private final Font gameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	public boolean inMenu = false;

	public boolean waiting = false;

	public boolean finished = false;

	public boolean aborted = false;

	public int menuIndex = 0;

	public Image[] logos = new Image[4];

	private Image splashImage;

	private boolean loadingShown = false;

	public int loadStep = 1;

	public int gameState;

	private boolean canScroll = true;

	private byte currentMap;

	private boolean awaitingKey = false;

	private boolean areaCleared = false;

	private boolean[] spawnUsed = null;

	private int[] slotSpawn = null;

	private int[] enemyX = null;

	private int[] enemyY = null;

	private byte[] enemyType = null;

	private int[] enemyFlags = null;

	private int[] enemyLastTick = null;

	private int[] enemyMode = null;

	private int[] enemyTarget = null;

	private int[] enemyLink = null;

	private int[] enemyFrame = null;

	private int[] enemyHealth = null;

	private int[] enemyEnter = null;

	private byte[] slotFlags = null;

	private boolean playerHidden;

	private boolean gameOverActive;

	private int maxHp = 100;

	private int maxMp = 100;

	private int hp;

	private int mp;

	private int[] bulletX = null;

	private int[] bulletY = null;

	private int[] bulletType = null;

	private int[] bulletFrame = null;

	private boolean[] bulletActive = null;

	private int specialPoints = 0;

	public boolean attacking = false;

	private int mapWidth;

	private int mapHeight;

	private short[][][] animFrames;

	private short[][] activeTiles;

	private byte[][] activeCollision;

	private boolean levelLoaded = false;

	private boolean active = false;

	public int stage;

	private int cursor;

	private static Random random = new Random();

	private static int globalTick = 0;

	private boolean facingLeft = false;

	private int animIndex = -1;

	private int activeShot = -1;

	private Image backgroundImage = null;

	private Image[] tileImages = new Image[19];

	private static Image ammoImage;

	private static Image fontImage;

	private static Image explosionImage;

	private static Image hudImage;

	private static int baseOffsetY;

	private static int bestLevel;

	private int playerX;

	private int cameraX;

	private int cameraY;

	private byte spriteOffset;

	private int attackCooldown;

	private Image bgImage;

	private int frameTick2;

	private int blinkTimer;

	private int shotDirection;

	private int bounceCount;

	private String[] messages;

	public short[][] drawPositions;

	private int pendingScroll;

	public short[][][][] animData;

	private byte[] actorState;

	private boolean exitRequested;


	/**
	 * Overlay states are checked in a fixed order, and the first match draws alone. Any exception
	 * in a frame is swallowed, and that frame stops.
	 */
	public void paint(Graphics aspaintL) {
		this.frameTick2++;

		aspaintL.setFont(this.gameFont);
		try {


			if (this.showCredits) {
				drawCredits(aspaintL);
				return;
			}

			if (this.loadStep > 0) {
				drawLoadingScreen(aspaintL);
				return;
			}

			if (this.gameOverActive) {
				drawGameOver(aspaintL);
				return;
			}

			if (this.awaitingKey) {
				drawPressAnyKey(aspaintL);
				return;
			}

			if (this.gameState > 0) {
				drawScreen(aspaintL);
				return;
			}

			if (this.loadingShown) {
				drawLoading(aspaintL);
				return;
			}

			if (this.waiting) {

				aspaintL.setClip(0, 0, 240, 320);

				aspaintL.setColor(0x000000);
				aspaintL.fillRect(0, 0, 240, 320);

				aspaintL.setColor(0x0FFFFF);
				aspaintL.drawString("\u8bf7\u7a0d\u5019\u3002\u3002\u3002", 88, 50,
						Graphics.TOP | Graphics.HCENTER);
			} else if (this.inMenu) {
				// menu screen: splash image with the selected menu entry
				aspaintL.setClip(0, 0, 240, 320);

				aspaintL.setColor(0xFFFFFF);
				aspaintL.fillRect(0, 0, 240, 320);
				// Images load on the first menu paint. Failures are ignored, and loading is
				// retried while the splash or logo 0 is still null.
				if (this.splashImage == null || this.logos[0] == null) {
					try {
						if (this.splashImage == null) {
							this.splashImage = Image.createImage("/splash3.png");
						}
						this.logos[0] = Image.createImage("/1.png");
						this.logos[1] = Image.createImage("/2.png");
						this.logos[2] = Image.createImage("/3.png");
						this.logos[3] = Image.createImage("/11.png");
					} catch (Exception ignored) {
					}
				}
				if (this.finished) {
					drawStoryIntro(aspaintL);
					return;
				}
				if (this.aborted) {
					drawSoundMenu(aspaintL);
					return;
				}
				aspaintL.drawImage(this.splashImage, 0, 0,
						Graphics.LEFT | Graphics.TOP);
				// menuIndex must be 0..3.
				aspaintL.drawImage(this.logos[this.menuIndex], 88, 280,
						Graphics.TOP | Graphics.HCENTER);
				return;
			}

			aspaintL.setClip(0, 0, 240, 280);

			aspaintL.setColor(0x000000);

			// flash the background white at random intervals
			if (this.frameTick2 % this.blinkTimer == 0) {

				aspaintL.setColor(0xffffff);

				// nextInt() may be negative, so nextInt() % 8 lies in -7..7 and the interval is 8
				// to 22 paints, never zero.
				this.blinkTimer = GameScreen.random.nextInt() % 8 + 15;
			}

			aspaintL.fillRect(0, 0, 240, 280);


			if (this.stage > 0) {
				aspaintL.drawImage(this.backgroundImage, 0, 0,
						Graphics.LEFT | Graphics.TOP);

			} else if (this.stage == 0) {

				// Three copies are stacked one image height apart, offset by cameraY modulo the
				// height. With height 100 and cameraY 250 they land at -50, 50 and 150.
				for (int xs = 0; xs < 3; xs++) {
					aspaintL.drawImage(this.backgroundImage, 0,
							0 - this.backgroundImage.getHeight()
									+ this.cameraY % this.backgroundImage.getHeight()
									+ this.backgroundImage.getHeight() * xs,
							Graphics.LEFT | Graphics.TOP);

				}
			}


			aspaintL.setClip(this.cameraX, this.cameraY, 240, 280);

			// These are the first visible tile and the pixel offset inside it: cameraX 37 gives
			// tile 2, offset 5.
			int drawStartX = this.cameraX / 16;

			int drawStartY = this.cameraY / 16;

			int smoothX = this.cameraX % 16;

			int smoothY = this.cameraY % 16;

			if (this.stage != 2) {
				// 17 columns of 16 px cover the 240 px width plus one partial tile. 20 rows cover
				// 320 px.
				for (int drawX = 0; drawX < 17; drawX++) {

					for (int drawY = 0; drawY < 20; drawY++) {

						int tileX = drawStartX + drawX;

						int tileY = drawStartY + drawY;

						if (tileX >= 0 && tileX < this.mapWidth && tileY >= 0
								&& tileY < this.mapHeight) {
							try {
								if (this.activeTiles[tileX][tileY] >= 0) {

									// Each drawPositions row holds: [0] the tileImages index minus
									// one, [1] and [2] the source offset in the strip, [3] and [4]
									// the size, and [5] a mirror flag.
									aspaintL.setClip(drawX * 16 - smoothX,
											drawY * 16 - smoothY,
											this.drawPositions[this.activeTiles[tileX][tileY]][3],
											this.drawPositions[this.activeTiles[tileX][tileY]][4]);

									aspaintL.drawImage(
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
												+ this.animFrames[tileX][tileY][0]);
							}
						}
					}
				}
			}


			aspaintL.setClip(this.cameraX, this.cameraY, 240, 280);

			int margin = 5;

			if (this.stage == 2) {
				margin = 10;
			}

			// Extra columns on both sides (5, or 10 in stage 2) are drawn right to left, so wide
			// objects anchored off screen still show.
			for (int row = -1; row < 22; row++) {

				int column = margin + 17;

				while (column > 0 - margin) {

					int tileX = drawStartX + column;

					int tileY = drawStartY + row;

					// The triples are (drawPositions row, x, y), relative to the tile centre. They
					// are used for collision value 19 in stage 3.
					short[] tmpData = {555, 0, -37, 556, 0, -24, 556, 0, -10,
							556, 0, 18, 557, 0, 34, 556, 0, 4};

					if (tileX >= 0 && tileX < this.mapWidth && tileY >= 0
							&& tileY < this.mapHeight) {
						try {
							if (this.activeCollision[tileX][tileY] >= 0) {

								if (this.activeCollision[tileX][tileY] == 19
										&& this.stage == 3) {

									for (int part = 0; part < tmpData.length / 3; part++) {

										// Each part is centred on its offset. With tileX 3, x
										// offset 0 and width 20: 48 + 8 + 0 - 10 = 46.
										int drawX = tileX
												* 16
												+ 8
												+ (int) tmpData[part * 3 + 1]
												- this.drawPositions[tmpData[part * 3 + 0]][3]
												/ 2;

										int drawY = tileY
												* 16
												+ 8
												+ (int) tmpData[part * 3 + 2]
												- this.drawPositions[tmpData[part * 3 + 0]][4]
												/ 2;

										aspaintL.setClip(
												drawX - this.cameraX,
												drawY - this.cameraY,
												this.drawPositions[tmpData[part * 3 + 0]][3],
												this.drawPositions[tmpData[part * 3 + 0]][4]);

										aspaintL.drawImage(
												this.tileImages[this.drawPositions[tmpData[part * 3 + 0]][0] + 1],
												drawX
														- this.cameraX
														- this.drawPositions[tmpData[part * 3 + 0]][1],
												drawY
														- this.cameraY
														- this.drawPositions[tmpData[part * 3 + 0]][2],
												Graphics.LEFT | Graphics.TOP);

									}

								} else {

									// An animFrames entry holds [drawPositions row, world x, world
									// y].
									aspaintL.setClip(
											this.animFrames[tileX][tileY][1]
													- this.cameraX,
											this.animFrames[tileX][tileY][2]
													- this.cameraY,
											this.drawPositions[this.animFrames[tileX][tileY][0]][3],
											this.drawPositions[this.animFrames[tileX][tileY][0]][4]);

									if (this.drawPositions[this.animFrames[tileX][tileY][0]][5] == 0) {

										aspaintL.drawImage(
												this.tileImages[this.drawPositions[this.animFrames[tileX][tileY][0]][0] + 1],
												this.animFrames[tileX][tileY][1]
														- this.cameraX
														- this.drawPositions[this.animFrames[tileX][tileY][0]][1],
												this.animFrames[tileX][tileY][2]
														- this.cameraY
														- this.drawPositions[this.animFrames[tileX][tileY][0]][2],
												Graphics.LEFT | Graphics.TOP);

									} else {

										// mirrored sprite
										DirectUtils
												.getDirectGraphics(aspaintL)
												.drawImage(
														this.tileImages[this.drawPositions[this.animFrames[tileX][tileY][0]][0] + 1],
														this.animFrames[tileX][tileY][1]
																- this.cameraX
																- (this.tileImages[this.drawPositions[this.animFrames[tileX][tileY][0]][0] + 1]
																.getWidth()
																- this.drawPositions[this.animFrames[tileX][tileY][0]][1] - this.drawPositions[this.animFrames[tileX][tileY][0]][3]),
														this.animFrames[tileX][tileY][2]
																- this.cameraY
																- this.drawPositions[this.animFrames[tileX][tileY][0]][2],
														Graphics.LEFT
																| Graphics.TOP, 8192);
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

			// A finished stage replaces the enemies, items, player and HUD with drawStage.
			if (isStageDone()) {

				drawStage(aspaintL);
				return;
			}



			// There are eight enemy slots. slotSpawn -1 marks a free slot.
			for (int stateIndex = 0; stateIndex < 8; stateIndex++) {
				try {
					if (this.slotSpawn[stateIndex] != -1) {


						boolean mirror = false;

						if ((this.enemyMode[stateIndex] == 1
								|| this.enemyMode[stateIndex] == 4
								|| this.enemyMode[stateIndex] == 5
								|| this.enemyX[stateIndex] < this.playerX)
								&& this.enemyType[stateIndex] != 9) {
							mirror = true;
						}

						if (this.enemyType[stateIndex] == 12
								&& this.enemyAction[stateIndex] == 8) {
							mirror = true;
						} else if (this.enemyType[stateIndex] == 12
								&& this.enemyAction[stateIndex] == 10) {
							mirror = false;
						}

						byte animSet = GameTables.branchTable[this.enemyType[stateIndex]][this.enemyAction[stateIndex]];

						if (this.enemyType[stateIndex] == 2 && this.enemyAction[stateIndex] == 3) {

							animSet = GameTables.sizeTable[this.enemyMode[stateIndex]];

						} else if (this.enemyType[stateIndex] == 10
								&& this.enemyAction[stateIndex] == 3) {

							animSet = GameTables.enableTable[this.enemyMode[stateIndex]];

						} else if (this.enemyType[stateIndex] == 11
								&& this.enemyAction[stateIndex] == 3) {

							animSet = GameTables.pathTable[this.enemyMode[stateIndex] * 3];
						}

						int spriteX = animSet;

						boolean flipX = mirror;

						if (this.enemyType[stateIndex] == 8 && this.enemyAction[stateIndex] != 5) {

							if (!mirror) {
								spriteX = animSet + 1;
							}

							flipX = false;
						}

						if (this.enemyType[stateIndex] == 6
								|| this.enemyType[stateIndex] == 5
								|| this.enemyType[stateIndex] == 10
								|| this.enemyType[stateIndex] == 11) {

							flipX = !flipX;
						}

						if (this.enemyType[stateIndex] == 13) {

							flipX = false;
						}

						int animFrame = this.enemyFrame[stateIndex];

						// Past the last frame, most types fall back to their action 0 set (type 0
						// uses set 2), while the listed types restart at frame 0. Type 10 is never
						// clamped.
						if (this.enemyFrame[stateIndex] > this.animData[GameTables.moveTable[this.enemyType[stateIndex] + 2][0]][animSet].length -1
								&& this.enemyType[stateIndex] != 10) {
							if (this.enemyType[stateIndex] != 11
									&& this.enemyType[stateIndex] != 2
									&& this.enemyType[stateIndex] != 13
									&& this.enemyType[stateIndex] != 12
									&& (this.enemyType[stateIndex] != 6 || this.enemyAction[stateIndex] != 11)) {

								spriteX = GameTables.branchTable[this.enemyType[stateIndex]][0];

								if (this.enemyType[stateIndex] == 0) {

									spriteX = 2;
								}

							} else {

								animFrame = 0;
							}
						}

						int drawFrame = animFrame;

						// this animation is played backwards
						if (this.enemyType[stateIndex] == 13
								&& this.enemyAction[stateIndex] == 9) {

							// Frames are reversed here: with 5 frames, frame 1 draws 3.
							drawFrame = this.animData[GameTables.moveTable[this.enemyType[stateIndex] + 2][0]][animSet].length - 1 - animFrame;
						}

						// Action 0 is not drawn for types 2, 5 and 7.
						if (this.enemyAction[stateIndex] != 0
								|| this.enemyAction[stateIndex] == 0
								&& this.enemyType[stateIndex] != 5
								&& this.enemyType[stateIndex] != 7
								&& this.enemyType[stateIndex] != 2) {

							drawEnemy(aspaintL,
									GameTables.moveTable[this.enemyType[stateIndex] + 2][0],
									spriteX, drawFrame, this.enemyX[stateIndex]
											- this.cameraX,
									this.enemyY[stateIndex] - this.cameraY, flipX);
						}
					}
				} catch (Exception e) {

					System.out.println("error in drawing the enemies "
							+ e.toString());
				}
			}

			for (int item = 0; item < GameScreen.itemY.length; item++) {

				// Items are drawn only inside cameraX - 25 .. cameraX + 255 horizontally.
				if (GameScreen.itemX[item] > this.cameraX -25
						&& GameScreen.itemX[item] < this.cameraX
								+ 240
								+ 15
						&& GameScreen.itemY[item] > -320
						&& GameScreen.itemY[item] < this.cameraY
								+ 320
						&& this.itemVisible[item]) {

					if (this.itemTaken[item]) {

						// itemBlink is one counter shared by all taken items. A taken item blinks
						// on even counts and is hidden once the counter passes 6.
						if (this.itemBlink < 6) {

							this.itemBlink++;

						} else {

							this.itemBlink = 0;

							this.itemVisible[item] = false;
						}
					}

					// Item sprite sets start at 3 + type, except type 2, which uses set 2.
					int itemSprite = 3 + GameScreen.itemType[item];

					if (GameScreen.itemType[item] == 2) {

						itemSprite = 2;
					}

					if (!this.itemTaken[item]
							|| this.itemTaken[item] && this.itemBlink % 2 == 0) {

						drawEnemy(aspaintL, itemSprite, 0, this.frameTick2,
								GameScreen.itemX[item] - this.cameraX,
								GameScreen.itemY[item] - this.cameraY, false);

					}
				}
			}

			if (!this.playerHidden) {
				try {
					if (this.activeShot != -1 && this.activeShot != -1) {


						this.shotDirection = this.activeShot;

					}

					int playerSprite = GameTables.tileIndexes[this.cursor][Math.abs(this.shotDirection)];

					if (this.stage == 2 && this.shotDirection < 3) {

						playerSprite += this.spriteOffset;
					}

					int frame = this.frameTick2;

					if (this.shotDirection == 1) {
						// Only odd frame numbers are used in this direction, so each frame holds
						// for two paints: tick 10 draws 9, tick 11 draws 11.
						frame = this.frameTick2 - 1 + this.frameTick2 % 2;
					}

					// The player's screen position comes from baseOffsetY and bestLevel, passed
					// where enemies pass camera-relative coordinates.
					drawEnemy(aspaintL,
							GameTables.moveTable[this.cursor][0],
							playerSprite, frame,
							baseOffsetY, bestLevel,
							this.facingLeft);

				} catch (Exception e) {

					System.out.println("error while drawing the player");

					e.printStackTrace();
				}
			}


			for (int fx = 0; fx < 20; fx++) {
				if (this.bulletActive[fx]) {
					// Bullet coordinates are stored times 100: 12345 draws at pixel 123.
					drawClippedImage(aspaintL, GameScreen.ammoImage,
							this.bulletX[fx] / 100 - this.cameraX,
							this.bulletY[fx] / 100 - this.cameraY,
							GameTables.spriteIndexes[this.bulletType[fx]][this.bulletFrame[fx]],
							8, 8, false);
				}
			}


			aspaintL.setColor(0x000000);

			aspaintL.fillRect(0, 280, 240, 40);

			aspaintL.setColor(0xffff00);

			aspaintL.setClip(0, 280, 240, GameScreen.hudImage.getHeight());

			aspaintL.drawImage(GameScreen.hudImage, 0, 280, Graphics.LEFT
					| Graphics.TOP);

			// This shows hudImage columns 176..206 at screen x 145..175.
			aspaintL.setClip(145, 280 + 21, 31, 11);

			aspaintL
					.drawImage(GameScreen.hudImage, -31, 280 + 21, Graphics.LEFT
							| Graphics.TOP);

			aspaintL.setClip(0, 280, 240, GameScreen.hudImage.getHeight());

			// The gauge slides left as hp grows: full hp places it at 47, zero at 102. maxHp and
			// maxMp must be nonzero.
			aspaintL.drawImage(GameScreen.fontImage,
					102 - this.hp * 55 / this.maxHp, 280, Graphics.LEFT
							| Graphics.TOP);

			aspaintL.drawImage(GameScreen.fontImage,
					102 - this.mp * 55 / this.maxMp, 296, Graphics.LEFT
							| Graphics.TOP);

			// one icon for every 10 points
			for (int cell = 0; cell < (this.specialPoints + 9) / 10; cell++) {
				aspaintL.setClip(126 + 8 * cell, 284, 8, 18);
				// The clip shows hudImage pixels x 206..213, y 8..25 in each cell.
				aspaintL.drawImage(GameScreen.hudImage, 126 + 8 * cell - 206,
						276, Graphics.LEFT | Graphics.TOP);
			}

			// The clip width grows with hp, ending at x 117, so the right-anchored image fills
			// from the right.
			aspaintL.setClip(117 - this.hp * 55 / this.maxHp, 287,
					this.hp * 55 /this.maxHp, 5);

			aspaintL.drawImage(GameScreen.explosionImage, 116, 287,
					Graphics.TOP | Graphics.RIGHT);

			aspaintL.setClip(117 - this.mp * 55 / this.maxMp, 300,
					this.mp * 55 / this.maxMp, 5);

			aspaintL.drawImage(GameScreen.explosionImage, 116, 280 + 15,
					Graphics.TOP | Graphics.RIGHT);

			// The shown value is score plus hitCount.
			drawScore(aspaintL, this.score + this.hitCount, 235, 289);
		} catch (Exception e) {

			System.out.println("error in paint");
		}
	}

	/**
	 * Sets both the pending shot and the current direction, and restarts the animation.
	 */
	private void setCursor(int shot) {

		this.activeShot = shot;

		this.shotDirection = shot;

		this.animIndex = 0;
	}


	private final void spawnWave(boolean flag) {
		try {

			int rangeStart;

			int rangeEnd;

			if (flag) {
				// The window is 30 px wide and 70 px beyond the screen edge. With cameraX 100 it
				// is 410..440 on the right and 0..30 on the left, both bounds exclusive.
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
			return;
		} catch (Throwable ignored) {

			return;
		}
	}

	private void spawnEnemy(int spawnIndex, boolean atScreenEdge) {
		// No spawns happen in stage 1 once the area is cleared.
		if (this.areaCleared && this.stage == 1) {
			return;
		}
		if (GameScreen.spawnType[spawnIndex] == 9 && GameScreen.spawnType[spawnIndex] == 10
				&& GameScreen.spawnType[spawnIndex] == 13 && this.spawnUsed[spawnIndex]) {
			return;
		}
		// A negative spawn type marks a point that never spawns.
		if (GameScreen.spawnType[spawnIndex] < 0) {
			return;
		}

		int active = -1;
		// The scan keeps the highest free slot. A spawn point that already holds a slot is never
		// spawned twice.
		for (int slot = 0; slot < 8; ++slot) {
			if (this.slotSpawn[slot] == -1) {
				active = slot;
			} else {
				if (this.slotSpawn[slot] == spawnIndex) {
					return;
				}
			}
		}
		if (active != -1) {
			final byte enemyIndex = GameScreen.spawnType[spawnIndex];
			final byte enemyWidth = GameTables.colorTable[enemyIndex];
			this.resetSlot(active, (byte) 0);
			this.enemyX[active] = GameScreen.spawnX[spawnIndex];
			this.enemyY[active] = GameScreen.spawnY[spawnIndex];
			this.enemyType[active] = enemyIndex;
			this.enemyFlags[active] = GameTables.flagTable[enemyIndex];
			// The slot starts with its last tick set back by the type's limitTable value relative
			// to globalTick.
			this.enemyLastTick[active] = GameScreen.globalTick
					- GameTables.limitTable[enemyIndex];
			this.enemyTarget[active] = -1;
			// In stage 2, types 10 and 13 get fixed health instead of weightTable.
			if (this.stage == 2 && this.enemyType[active] == 10) {
				this.enemyHealth[active] = 3;
			} else if (this.stage == 2 && this.enemyType[active] == 13) {
				this.enemyHealth[active] = 25;
			} else {
				this.enemyHealth[active] = GameTables.weightTable[enemyIndex];
			}
			if (atScreenEdge) {
				// 99 marks an enemy that entered at the screen edge; -1 marks one placed at its
				// spawn point.
				this.enemyEnter[active] = 99;
				// place the enemy just outside the nearer screen edge
				if (this.enemyX[active] + enemyWidth / 2 < this.cameraX
						+ 120) {
					if (enemyIndex == 1) {
						this.enemyX[active] = this.cameraX;
					} else {
						this.enemyX[active] = this.cameraX
								- enemyWidth;
					}
				} else if (enemyIndex == 1) {
					this.enemyX[active] = this.cameraX + 240
							- enemyWidth;
				} else {
					this.enemyX[active] = this.cameraX + 240;
				}
			} else {
				this.enemyEnter[active] = -1;
			}
			this.slotSpawn[active] = spawnIndex;
			this.enemyLink[active] = -1;
		}
	}

	private final void scrollCamera(int delta) {
		// Use a buffered scroll amount if one is pending
		if (delta < 0 && this.pendingScroll > 0) {
			delta = 0 - this.pendingScroll; // ensure negative when moving left
		} else if (delta > 0 && this.pendingScroll > 0) {
			delta = this.pendingScroll;     // ensure positive when moving right
		}
		this.pendingScroll = -1;            // clear buffered value
		if (this.canScroll && this.stage != 2) {
			this.cameraX += delta;
			int targetOffsetY = GameTables.xOffsets[this.stage];
			if (delta < 0) {
				targetOffsetY = 240 - GameTables.xOffsets[this.stage];
			}
			// While the player's screen position (baseOffsetY) has not reached its target, the
			// camera moves a second step and the player moves back by the same amount on screen.
			if (delta < 0 && this.cameraX > 0 && baseOffsetY < targetOffsetY) {
				this.cameraX += delta;
				baseOffsetY -= delta;
			} else if (delta > 0 && this.cameraX < this.mapWidth * 16 - 240 && baseOffsetY > targetOffsetY) {
				this.cameraX += delta;
				if (this.stage != 5) {
					baseOffsetY -= delta;
				}
			}
			if (this.cameraX <= 0) {
				if (baseOffsetY > Math.abs(5)) {
					baseOffsetY -= Math.abs(delta);
				}
				if (this.stage == 4) {
					this.cameraX = -20;
					++baseOffsetY;
				} else if (this.stage == 5) {
					this.cameraX = -20;
					++baseOffsetY;
				} else {
					this.cameraX = 0;
				}
			} else if (this.cameraX >= this.mapWidth * 16 - 240) {
				// The camera's right limit is the map width minus one screen: 40 tiles give 40 *
				// 16 - 240 = 400.
				this.cameraX = this.mapWidth * 16 - 240;
				if (baseOffsetY < 240) {
					baseOffsetY += Math.abs(delta);
				}
			} else if (baseOffsetY < targetOffsetY) {
				this.cameraX -= Math.abs(delta);
				baseOffsetY += Math.abs(delta);
			} else if (baseOffsetY > targetOffsetY) {
				// Within 5 px of the target, the remainder is moved in one go to land exactly on
				// it: base 103 with target 100 moves the camera 3 and sets the base to 100.
				if (Math.abs(baseOffsetY - targetOffsetY) < 5) {
					this.cameraX += Math.abs(baseOffsetY - targetOffsetY);
					baseOffsetY -= Math.abs(baseOffsetY - targetOffsetY);
				} else {
					this.cameraX += Math.abs(delta);
					baseOffsetY -= Math.abs(delta);
				}
			}
		} else {
			// When the camera cannot scroll, the player moves on screen instead. It is clamped to
			// at least 20, and a step past clampY is undone.
			baseOffsetY += delta;
			int clampY = 240;
			if (this.stage == 1 && !this.areaCleared) {
				clampY = 180;
			}
			if (baseOffsetY < 20) {
				baseOffsetY = 20;
			} else if (baseOffsetY > clampY) {
				baseOffsetY -= delta;
			}
		}
		// Stages 4 and 5 apply delta a second time unless the stage limit for the current
		// attacking state has been reached.
		if (this.stage == 4) {
			if (baseOffsetY >= 195 && !this.attacking) {
				delta = 0;
			}
			if (baseOffsetY <= 35 && this.attacking) {
				delta = 0;
			}
			baseOffsetY += delta;
		}
		if (this.stage == 5) {
			if (baseOffsetY >= 229 && !this.attacking) {
				delta = 0;
			}
			if (baseOffsetY <= 30 && this.attacking) {
				delta = 0;
			}
			baseOffsetY += delta;
		}
	}

}
