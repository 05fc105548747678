import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen extends FullCanvas {

	private int levelRetries = 0;
	private boolean stateFlag = false;
	private static short[] bulletX;
	private static short[] bulletY;
	private static byte[] dataBytes;
	public int score;
	public boolean gameOver = false;
	public boolean finished = false;
	public boolean aborted = false;
	private boolean needsReset = false;
	private byte currentMap;
	private boolean bossActive = false;
	private int[] enemyActive;
	private int[] enemyX2;
	private int[] enemyY2;
	private byte[] enemyType;
	private int[] enemyHp;
	private int[] enemyDir;
	private int[] bulletSpeed;
	private int[] bulletDelay;
	private int[] animFrame;
	private int[] enemyAlertTimer;
	private int bonus = 0;
	private boolean active = false;
	public int stage;
	private int cursor;
	private static int gameTicks = 0;
	private Image backgroundImage = null;

	// Puts a new enemy into a free slot of the eight, unless one with this id is already there.
	private void occupySlot(byte type, int x, int y, int id) {
		// Scanning every slot leaves i at the highest free index, so the new enemy goes into the
		// last free slot, not the first.
		int i = -1;
		// This prints all eight slot ids on every call, even when the enemy is already present or
		// no slot is free.
		for (int j = 0; j < 8; j++)
			System.out.println((new StringBuffer())
					.append(" ")
					.append(j)
					.append(" = ")
					.append(enemyActive[j])
					.toString());

		// A slot holding -1 is free; any other value is the id of the enemy in it. A matching id
		// anywhere returns at once, even after a free slot was found, so the same id is never
		// placed twice.
		for (int k = 0; k < 8; k++)
			if (enemyActive[k] == -1)
				i = k;
			else if (enemyActive[k] == id)
				return;

		// With all eight slots taken the enemy is dropped without notice.
		if (i != -1) {
			// The slot is reset before its fields are filled, and the id is written last, so the
			// slot counts as taken only once it is fully set up.
			resetSlot(i, (byte) 3);
			enemyX2[i] = x;
			enemyY2[i] = y;
			enemyType[i] = type;
			enemyHp[i] = GameTables.hitPoints[type];
			// The phase is offset per type, e.g. gameTicks 100 with tickOffset 20 stores 80.
			enemyDir[i] = gameTicks - GameTables.tickOffset[type];
			bulletSpeed[i] = -1;
			animFrame[i] = GameTables.startFrame[type];
			enemyAlertTimer[i] = 99;
			enemyActive[i] = id;
			bulletDelay[i] = -1;
		}
	}

    // Scripted opening scene: cameraY counts the script steps, textShown holds a dialogue line.
    private void drawOpeningScene(Graphics graphics) {
		
		// While a dialogue line is shown, textShown stops the step counter. Each branch below that
		// does "cameraY--" cancels this increment, so its step repeats until its condition holds.
		// Step numbers with no branch, such as 11 to 13 or 36 to 49, do nothing and act as
		// one-call pauses.
		if (!textShown) {
			cameraY++;
		}
		graphics.setClip(0, 280, 240, 45);
		graphics.setColor(0);
		graphics.fillRect(0, 280, 240, 45);
		graphics.setColor(0xffffff);
		graphics.setClip(0, 280, 240, 220);
		for(int i = 0; i < 17;i++)
		{
			// -1 marks an actor not yet set up. Actors 6 to 10 start in state 2, actors 11 to 14
			// start in 99, which is not drawn, and the rest start in 0.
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
		if(cameraY < 10)
		{
			cameraX = 0;
		} else
		if(cameraY == 10)
		{
			animFrame2 += 5;
			// The vertical scroll stops at 16 times mapRows[0] minus 280, e.g. 40 rows give 640 -
			// 280 = 360.
			if(animFrame2 >= 16 * GameTables.mapRows[0] - 280)
			{
				animFrame2 = 16 * GameTables.mapRows[0] - 280;
			} else
			{
				cameraY--;
			}
		} else
		if(cameraY >= 14)
			if(cameraY == 14)
			{
				graphics.drawString("\u961F\u957F\uFF1A\u5F00\u59CB\u884C\u52A8\uFF01", 2, respawnDelay + animFrame2, 0);
				textShown = true;
			} else
			if(cameraY == 15)
			{
				for(int j = 1; j < 6; j++)
				{
					if(actorState[j] == 0 && cameraX > 100)
					{
						actorState[j] = 1;
						actorFrame[j] = 0;
					}
					if(cameraX > 100)
						bulletX[j] += 5;
				}

				cameraX += 5;
				// The step holds until actor 6 is within 150 px of the camera's left edge and not
				// in state 0. Then actors 6 to 10 all switch to state 0 together.
				if(bulletX[6] - cameraX < 150 && actorState[6] != 0)
				{
					for(int k = 6; k < 11; k++)
					{
						actorState[k] = 0;
						actorFrame[k] = 0;
					}

				} else
				{
					cameraY--;
				}
			} else
			if(cameraY >= 17)
				if(cameraY == 17)
				{
					for(int l = 1; l < 6; l++)
					{
						actorState[l] = 2;
						if(l == 3)
							actorState[l] = 8;
						actorFrame[l] = 0;
					}

				} else
				if(cameraY < 20)
				{
					for(int i1 = 6; i1 < 11; i1++)
						bulletX[i1] -= 5;

				} else
				if(cameraY == 20)
				{
					for(int j1 = 8; j1 < 11; j1++)
						bulletX[j1] -= 5;

					actorState[6] = 6;
					actorState[7] = 6;
					actorFrame[6] = 0;
					actorFrame[7] = 0;
				} else
				if(cameraY == 21)
				{
					for(int k1 = 8; k1 < 11; k1++)
						bulletX[k1] -= 5;

					if(bulletX[8] - cameraX < 150 && actorState[6] != 0)
					{
						for(int l1 = 8; l1 < 11; l1++)
						{
							actorState[l1] = 0;
							actorFrame[l1] = 0;
						}

					} else
					{
						cameraY--;
					}
				} else
				if(cameraY >= 23)
					if(cameraY == 23)
					{
						if(cameraY % 2 == 0)
							updateFrame(0);
						for(int i2 = 1; i2 < 6; i2++)
						{
							actorState[i2] = 2;
							if(i2 == 3)
								actorState[i2] = 8;
							actorFrame[i2] = 0;
						}

					} else
					if(cameraY < 25)
					{
						for(int j2 = 8; j2 < 11; j2++)
							bulletX[j2] -= 5;

					} else
					if(cameraY == 25)
					{
						actorState[8] = 6;
						actorState[9] = 6;
						actorState[10] = 6;
						actorFrame[8] = 0;
						actorFrame[9] = 0;
						actorFrame[10] = 0;
					} else
					if(cameraY >= 28)
						if(cameraY == 28)
						{
							for(int k2 = 1; k2 < 6; k2++)
							{
								actorState[k2] = 1;
								actorFrame[k2] = 0;
							}

						} else
						if(cameraY == 29)
						{
							cameraX += 5;
							for(int l2 = 1; l2 < 6; l2++)
								bulletX[l2] += 5;

							// The horizontal limit is 16 times mapColumns[0] minus 260, e.g. 50
							// columns give 800 - 260 = 540.
							if(cameraX >= 16 * GameTables.mapColumns[0] - 240 - 20)
							{
								cameraX = 16 * GameTables.mapColumns[0] - 240 - 20;
								for(int i3 = 1; i3 < 6; i3++)
								{
									actorState[i3] = 0;
									actorFrame[i3] = 0;
								}

							} else
							{
								cameraY--;
							}
						} else
						if(cameraY == 30)
						{
							graphics.drawString("\u5C0F\u9A6C\uFF1A\u97E9\u5764,\u4F60\u5DF2\u7ECF\u88AB\u5305", 2, respawnDelay + animFrame2 + -8, 0);
							graphics.drawString("\u56F4\u4E86\u3002\u5FEB\u6295\u964D\u5427\uFF01", 2, (respawnDelay + animFrame2 + respawnLimit) - 5, 0);
							textShown = true;
						} else
						if(cameraY == 31)
						{
							// Actor 15 is not restarted while it is in state 4.
							if(actorState[15] != 4)
							{
								actorState[15] = 1;
								actorFrame[15] = 0;
							}
							graphics.drawString("\u97E9\u5764\uFF1A\u5475\u5475\uFF0C\u88AB\u5305\u56F4\u7684", 2, respawnDelay + animFrame2 + -8, 0);
							graphics.drawString("\u53EF\u4E0D\u662F\u6211\u554A\u3002", 2, (respawnDelay + animFrame2 + respawnLimit) - 5, 0);
							textShown = true;
						} else
						if(cameraY == 32)
						{
							actorState[15] = 99;
							actorState[16] = 99;
							for(int j3 = 11; j3 < 15; j3++)
							{
								actorState[j3] = 7;
								actorFrame[j3] = 0;
							}

						} else
						if(cameraY >= 35)
							if(cameraY == 35)
							{
								for(int k3 = 1; k3 < 6; k3++)
								{
									actorState[k3] = 6;
									actorFrame[k3] = 0;
									if(k3 == 3)
										actorState[k3] = 3;
									if(k3 == 5)
										actorState[k3] = 7;
								}

							} else
							if(cameraY >= 50)
							{
								if(cameraY == 50)
								{
									graphics.drawString("\u961F\u957F\uFF1A\u5C0F\u9A6C\u2026\u679C\u7136\u6709\u53DB\u5F92", 2, respawnDelay + animFrame2 + -8, 0);
									graphics.drawString("\u51FA\u5356\u4E86\u6211\u4EEC\u2026\u5B8C\u6210\u4EFB\u52A1\u2026", 2, (respawnDelay + animFrame2 + respawnLimit) - 5, 0);
									textShown = true;
								} else
								if(cameraY == 51)
								{
									graphics.drawString("\u5C0F\u9A6C\uFF1A\u961F\u957F\uFF01\u6211\u4E00\u5B9A\u5B8C\u6210", 2, respawnDelay + animFrame2 + -8, 0);
									graphics.drawString("\u4F7F\u547D\uFF01", 2, (respawnDelay + animFrame2 + respawnLimit) - 5, 0);
									textShown = true;
								} else
								if(cameraY == 52)
								{
									actorState[3] = 1;
									actorFrame[3] = 0;
								} else
								if(cameraY == 53)
								{
									if(cameraX >= 16 * GameTables.mapColumns[0] - 240)
									{
										cameraX = 16 * GameTables.mapColumns[0] - 240;
									} else
									{
										cameraX += 5;
									}
									bulletX[3] += 5;
									// The step holds until actor 3 has walked past 16 times
									// mapColumns[0], the right end of that width.
									if(bulletX[3] < 16 * GameTables.mapColumns[0])
									{
										cameraY--;
									}
								} else
								if(cameraY == 54)
								{
									// This ends the opening. The stage advances and progress is
									// saved. cameraY goes back to 0 so the next scripted scene
									// starts from its first step. needsReset is cleared after
									// setLevel, so it is false whatever setLevel left there.
									needsRepaint = true;
									setLevel(stage + 1);
									needsReset = false;
									beginTransition();
									saveGame();
									cameraY = 0;
								}
							}
		// Actors 3 and 4 are drawn in swapped order.
		for(int i = 0; i < 17; i++)
		{
			int l3 = i;
			if(i == 3)
				l3 = 4;
			else
			if(i == 4)
				l3 = 3;
			if(actorState[l3] != 99)
			{
				boolean flag = false;
				// Type 10 actors in state 6 or 7 are drawn with the flag set.
				if((actorState[l3] == 6 || actorState[l3] == 7) && dataBytes[l3] == 10)
					flag = true;
				drawEnemy(graphics, dataBytes[l3], actorState[l3], actorFrame[l3], bulletX[l3] - cameraX, bulletY[l3] - animFrame2, flag);
			}
			// A type 10 actor in state 6 or 7 stops on its last frame instead of advancing.
			if((actorState[l3] != 6 && actorState[l3] != 7 || dataBytes[l3] != 10 || actorFrame[l3] != animData[dataBytes[l3]][actorState[l3]].length - 1))
				actorFrame[l3]++;
			// Actor 16 always stays on frame 0.
			if(l3 == 16)
				actorFrame[l3] = 0;
			// When an animation runs out, a type 5 actor in state 6 or a type 9 actor in state 7
			// disappears (state 99). A type 10 actor in state 6 or 7 stays on its last frame.
			// Every other actor loops back to frame 0.
			if(actorState[l3] != 99 && actorFrame[l3] >= animData[dataBytes[l3]][actorState[l3]].length)
				if(actorState[l3] == 6 && dataBytes[l3] == 5)
					actorState[l3] = 99;
				else
				if(actorState[l3] == 7 && dataBytes[l3] == 9)
					actorState[l3] = 99;
				else
				if((actorState[l3] == 6 || actorState[l3] == 7) && dataBytes[l3] == 10)
					actorFrame[l3] = (byte)(animData[dataBytes[l3]][actorState[l3]].length - 1);
				else
					actorFrame[l3] = 0;
		}
		// Up to step 10 the band from y 280 is blacked out again after the actors are drawn,
		// hiding whatever was drawn there.
		if(cameraY <= 10)
		{
			graphics.setClip(0, 280, 240, 40);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 40);
			graphics.setClip(0, 280, 240, 220);
		}
	}

	private byte[] actorState;
	private byte[] actorFrame;
	private boolean textShown;
	private int cameraX;
	private int cameraY;
	private int animFrame2;

	public short[][] drawPositions;
	public short[][][][] animData;
		
	// Whether the current stage has a cutscene to play.
	private boolean isStageDone() {
		if (stage == 0) {
			return true;
		}
		if ((stage == 3) && (levelRetries == 0) && !needsRepaint) {
			// Player pixel positions are divided by 16 to give the tile passed to checkLanding.
			// These conditions line up with the branches of drawStage. Stage 3 there tests only
			// levelRetries.
			if (checkLanding(playerX / 16, playerY / 16, -2)) {
				return true;
			}
		}
		if (stage == 4 && !needsRepaint) {
			return true;
		}
		if (stage == 4 && needsRepaint && bossActive) {
			return true;
		}
		if (stage == 5 && !needsRepaint) {
			return true;
		}
		return false;
	}

	private static int baseOffsetY;
	private static int bestLevel;
	private int playerX;
	private int playerY;
	public boolean needsRepaint;
	public byte backdropId;
	public byte selectedSlot;
	public int bgFrame;
	public int deathCount;

	private short respawnDelay;
	private short respawnLimit;

	/**
	 * Plays the scene script for the current stage, one step per call. Each scene ends by setting
	 * needsRepaint, which makes isStageDone report false for it afterwards.
	 */
	private void drawStage(Graphics graphics) {
		if (stage == 0) {
			drawOpeningScene(graphics);
		} else if ((stage == 3) && (levelRetries == 0)) {
			if (!textShown) {
				cameraY++;
			}
			graphics.setClip(0, 280, 240, 45);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 45);
			graphics.setColor(0xffffff);
			if (cameraY == 1) {
				backdropId = 0;
				selectedSlot = 0;
				bgFrame = 0;
				deathCount = 0;
			} else if (cameraY == 2) {
				graphics.drawString("\u7279\u8B66\uFF1A\u5C0F\u9A6C\uFF01\u4E0D\u8BB8\u52A8\uFF01", 2, 280, 0);
				graphics.drawString("\u4F60\u5DF2\u7ECF\u88AB\u603B\u5C40\u901A\u7F09\uFF01", 2, 300, 0);
				textShown = true;
			} else if (cameraY == 3) {
				graphics.drawString("\u5C0F\u9A6C\uFF1A\u5144\u5F1F\uFF01\u4F60\u5728\u8BF4\u4EC0", 2, 280, 0);
				graphics.drawString("\u4E48\uFF01\u6709\u4EBA\u51FA\u5356\u4E86\u6211\u4EEC\uFF0C", 2, 300, 0);
				textShown = true;
			} else if (cameraY == 4) {
				graphics.drawString("\u6211\u8981\u53BB\u627E\u51FA\u771F\u51F6\uFF01", 2, 285, 0);
				textShown = true;
			} else if (cameraY == 5) {
				graphics.drawString("\u7279\u8B66\uFF1A\u4E0D\u8BB8\u52A8\uFF01", 2, 280, 0);
				graphics.drawString("\u4E0D\u7136\u6211\u8981\u5F00\u67AA\u4E86\uFF01", 2, 300, 0);
				textShown = true;
			} else if (cameraY == 6) {
				graphics.drawString("\u5C0F\u9A6C\uFF1A\u7B49\u2026\u2026", 2, 280, 0);
				textShown = true;
			} else if (cameraY == 7) {
				selectedSlot = 2;
				deathCount = 0;
			} else if (cameraY == 8) {
				updateFrame(1);
				backdropId = 12;
				bgFrame = 0;
			} else if (cameraY >= 13)
				if (cameraY == 13) {
					selectedSlot = 6;
					deathCount = 0;
				} else if (cameraY >= 23)
					if (cameraY == 23) {
						backdropId = 0;
						bgFrame = 0;
						graphics.drawString("\u5C0F\u9A6C\uFF1A\u2026\u2026\u62B1\u6B49\u2026\u2026", 2, 280, 0);
						graphics.drawString("\u6211\u4E00\u5B9A\u8981\u5B8C\u6210\u6211\u7684\u4EFB\u52A1\u2026\u2026", 2, 300, 0);
						textShown = true;
					} else if (cameraY == 24) {
						needsRepaint = true;
						cameraY = 0;
					}
			// Backdrop 12 moves by one x,y pair from moveOffsets per frame, so the table must hold
			// two entries per frame while this backdrop is shown. Once the y value reaches 253 it
			// drops back to 250.
			if (backdropId == 12) {
				baseOffsetY += GameTables.moveOffsets[bgFrame * 2];
				bestLevel += GameTables.moveOffsets[bgFrame * 2 + 1];
				if (bestLevel >= 253) {
					bestLevel = 250;
				}
			}
			drawEnemy(graphics, 0, backdropId, bgFrame, 20, 253, false);
			drawEnemy(graphics, 10, selectedSlot, deathCount, 90, 253,
					true);
			bgFrame++;
			// The actor in slot 6 holds at frame 5.
			if (selectedSlot != 6 || deathCount != 5) {
				deathCount++;
			}
		} else if (stage == 4 && !needsRepaint) {
			if (!textShown) {
				cameraY++;
			}
			graphics.setClip(0, 280, 240, 45);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 45);
			graphics.setColor(0xffffff);
			if (cameraY == 1) {
				backdropId = 1;
				selectedSlot = 1;
				bgFrame = 0;
				deathCount = 0;
			} else if (cameraY >= 7)
				if (cameraY == 7) {
					baseOffsetY += 5;
					// The actor slides in 5 px per call and stops at 50.
					if (baseOffsetY >= 50) {
						baseOffsetY = 50;
					} else {
						cameraY--;
					}
				} else if (cameraY == 8) {
					backdropId = 0;
					bgFrame = 0;
				} else if (cameraY == 9) {
					graphics.drawString("\u5C0F\u9A6C\uFF1A\u97E9\u5764\uFF01\u4F60\u5DF2\u7ECF\u6CA1\u6709",
							2, (respawnDelay + animFrame2 + 240) - 8, 0);
					graphics.drawString("\u9000\u8DEF\u4E86\uFF01", 2,
							(respawnDelay + animFrame2 + respawnLimit + 240)
									- 5, 0);
					textShown = true;
				} else if (cameraY == 10) {
					graphics.drawString("\u97E9\u5764\uFF1A\u54C8\u54C8\u54C8\u54C8\uFF0C\u4F60\u53C8\u9519",
							2, (respawnDelay + animFrame2 + 240) - 8, 0);
					graphics.drawString("\u4E86\u3002\u80FD\u4E0D\u80FD\u6293\u5230\u6211\uFF0C\u81EA\u5DF1",
							2, (respawnDelay + animFrame2 + respawnLimit + 240)
									- 5, 0);
					textShown = true;
				} else if (cameraY == 11) {
					graphics.drawString("\u6765\u8BD5\u8BD5\u5427\uFF01", 2, respawnDelay
							+ animFrame2 + 240, 0);
					textShown = true;
				} else if (cameraY == 12) {
					// After this the stage 4 scene plays again only through the branch that needs
					// bossActive.
					needsRepaint = true;
					cameraY = 0;
				}
			drawEnemy(graphics, 0, backdropId, bgFrame, baseOffsetY,
					bestLevel, false);
			drawEnemy(graphics, 17, selectedSlot, deathCount, 88, 140,
					false);
			bgFrame++;
			deathCount++;
		} else if (stage == 4 && needsRepaint && bossActive) {
			if (!textShown) {
				cameraY++;
			}
			graphics.setClip(0, 280, 240, 45);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 45);
			graphics.setColor(0xffffff);
			if (cameraY == 1) {
				backdropId = 0;
				selectedSlot = 5;
				bgFrame = 0;
				deathCount = 0;
			} else if (cameraY == 8) {
				graphics.drawString("\u97E9\u5764\uFF1A\u545C\u2026\u2026\u4F60\u2026\u2026\u4E5F\u5C31",
						2, (respawnDelay + animFrame2 + 24) - 8, 0);
				graphics
						.drawString(
								"\u662F\u4E2A\u5080\u5121\u2026\u2026\u53EA\u8981\u90A3\u4F4D\u5927",
								2,
								(respawnDelay + animFrame2 + respawnLimit + 240) - 5, 0);
				textShown = true;
			} else if (cameraY == 9) {
				graphics.drawString("\u4EBA\u8FD8\u5728\u2026\u2026\u4F60\u8FDF\u65E9\u2026\u2026\u4F1A",
						2, (respawnDelay + animFrame2 + 24) - 8, 0);
				graphics.drawString("\u6765\u9EC4\u6CC9\u89C1\u6211\u2026\u2026", 2,
						(respawnDelay + animFrame2 + respawnLimit + 240) - 5,
						0);
				textShown = true;
			} else if (cameraY == 10) {
				selectedSlot = 99;
				backdropId = 1;
				bgFrame = 0;
			} else if (cameraY == 11) {
				baseOffsetY += 5;
				// The actor slides out 5 px per call. Once past 240 the stage advances and the
				// game is saved, in the same order as at the end of the opening.
				if (baseOffsetY > 240) {
					needsRepaint = true;
					setLevel(stage + 1);
					needsReset = false;
					beginTransition();
					saveGame();
					cameraY = 0;
				} else {
					cameraY--;
				}
			}
			drawEnemy(graphics, 0, backdropId, bgFrame, baseOffsetY,
					bestLevel, false);
			if (selectedSlot != 99) {
				drawEnemy(graphics, 17, selectedSlot, deathCount, 88,
						140, false);
			}
			bgFrame++;
			// The frame counter stops at 6 here.
			if (deathCount < 6) {
				deathCount++;
			}
		} else if (stage == 5 && !needsRepaint) {
			if (!textShown) {
				cameraY++;
			}
			graphics.setClip(0, 280, 240, 45);
			graphics.setColor(0);
			graphics.fillRect(0, 280, 240, 45);
			graphics.setColor(0xffffff);
			if (cameraY == 1) {
				backdropId = 1;
				selectedSlot = 0;
				bgFrame = 0;
				deathCount = 0;
			} else if (cameraY < 16) {
				// Steps 2 to 15 each scroll once, so scrollCamera(5) runs 14 times in all.
				scrollCamera(5);
			} else if (cameraY == 16) {
				backdropId = 0;
				bgFrame = 0;
			} else if (cameraY == 17) {
				graphics.drawString("\u5C0F\u9A6C\uFF1A\uFF01\uFF01\uFF01\u5218\u8B66\u957F\uFF01\u96BE",
						2, (respawnDelay + animFrame2 + 200) - 0, 0);
				graphics.drawString("\u9053\u662F\u4F60\u51FA\u5356\u4E86\u6211\u4EEC\uFF01", 2,
						(respawnDelay + animFrame2 + respawnLimit + 200) - -5, 0);
				textShown = true;
			} else if (cameraY == 18) {
				graphics.drawString("\u5218\u5065\u6C11\uFF1A\u4E0D\u662F\u51FA\u5356\uFF0C\u97E9\u5764",
						2, (respawnDelay + animFrame2 + 200) - 0, 0);
				graphics.drawString("\u548C\u4F60\u4EEC\u90FD\u53EA\u662F\u6211\u7684\u624B\u4E0B\u800C\u5DF2\u3002",
						2, (respawnDelay + animFrame2 + respawnLimit + 200) - -5,
						0);
				textShown = true;
			} else if (cameraY == 19) {
				// Unlike the other lines, this one is drawn at a fixed y of 176.
				graphics.drawString("\u5DF2\u3002", 2, 176, 0);
				textShown = true;
			} else if (cameraY == 20) {
				graphics.drawString("\u5C0F\u9A6C\uFF1A\u4F60\u8FD9\u4E2A\u8B66\u5C40\u7684\u8D25\u7C7B\uFF01",
						2, (respawnDelay + animFrame2 + 200) - 0, 0);
				graphics.drawString("\u4ECA\u5929\u6211\u8981\u6293\u4F60\u5F52\u6848\u3002", 2,
						(respawnDelay + animFrame2 + respawnLimit + 200) - -5, 0);
				textShown = true;
			} else if (cameraY == 21) {
				graphics.drawString("\u5218\u5065\u6C11\uFF1A\u4F60\u548C\u4F60\u961F\u957F\u4E00",
						2, (respawnDelay + animFrame2 + 200) - 0, 0);
				graphics.drawString("\u6837\u987D\u56FA\u4E0D\u5316\uFF0C\u90A3\u6211\u5C31\u9001",
						2, (respawnDelay + animFrame2 + respawnLimit + 200) - -5, 0);
				textShown = true;
			} else if (cameraY == 22) {
				graphics.drawString("\u4F60\u53BB\u89C1\u4ED6\u5427\uFF01", 2, respawnDelay
						+ animFrame2 + 200, 0);
				textShown = true;
			} else if (cameraY == 23) {
				needsRepaint = true;
				cameraY = 0;
			}
			drawEnemy(graphics, 0, backdropId, bgFrame, baseOffsetY,
					bestLevel, false);
			// Actor 18 is placed relative to the camera, unlike the other scene actors.
			drawEnemy(graphics, 18, selectedSlot, deathCount,
					168 - cameraX, 152 - animFrame2, false);
			bgFrame++;
		}
	}

	
	/**
	 * currentSound is static, so a new sound stops the one any instance is playing, but only if it
	 * is in the STARTED state. A null entry or an index outside soundPlayers ends up in the catch
	 * and is only printed.
	 */
	public void playSound(int i) {

		try {
			if (currentSound != null
					&& currentSound.getState() == Player.STARTED) {
				currentSound.stop();
			}

			currentSound = soundPlayers[i];
			
			currentSound.setLoopCount(1);
			// In MMAPI, prefetch on an unrealized player realizes it first, so the realize call
			// that follows changes nothing.
			currentSound.prefetch();
			currentSound.realize();

			currentSound.start();
			System.out.println("playerBackSound");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadSounds() {
		try {
			// Sound indices: 0 gun, 1 machine gun, 2 explosion, 3 death, 4 bazooka. soundPlayers
			// must be allocated before this runs. A file that fails to load leaves a null entry
			// and the later loads still run.
			soundPlayers[0] = loadSound("/gun.WAV");
			soundPlayers[1] = loadSound("/machinegun.WAV");
			soundPlayers[2] = loadSound("/boom.WAV");
			soundPlayers[3] = loadSound("/died.WAV");
			soundPlayers[4] = loadSound("/bazooka.WAV");

		} catch (Exception e) {
			System.out.println((new StringBuffer()).append("").append(
					e.toString()).toString());
		}
	}

	public Player loadSound(String path) {

		try {
			// A missing resource gives a null stream, and createPlayer throws on it. That lands in
			// the catch, so the method returns null instead of throwing.
			return Manager.createPlayer(getClass().getResourceAsStream(path),
					"audio/x-wav");

		} catch (Exception e) {
			System.out.println("Erro");
			System.out.println(e.getMessage());
		}
		return null;
	}


	public static Player currentSound;

	private Player[] soundPlayers;

		}
