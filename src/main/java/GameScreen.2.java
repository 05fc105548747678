import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose screens are all laid out for a fixed 240x320 display; drawScreen picks
 * the menu screen from gameState.
 */
public final class GameScreen
        extends FullCanvas {
    private int levelRetries = 0;
    private Image[] digitImages = new Image[6];
    private boolean running = false;
    private boolean running2 = false;
    private static byte[] dataBytes;
    private boolean inMenu = false;
    private String[] initials = new String[3];
    private int cursorPos = 0;
    private int pointsEarned;
    private int blinkTick = 0;
    /**
     * Kept in descending order and parallel to highNames, so index i of both arrays is the same
     * table row.
     */
    public final int[] highScores = {5000, 4000, 3000, 2000, 0};
    public final String[] highNames = {"AAA", "BBB", "CCC", "DDD", "EEE"};
    /**
     * Proportional face, plain style, small size.
     */
    private final Font font = Font.getFont(64, 0, 8);
    private boolean mirrored = true;
    public int loadProgress = 0;
    public boolean finished = false;
    public Image[] logos = new Image[4];
    private Image splashImage;
    public int gameState;
    public int imageIndex = 0;
    private byte currentMap;
    private byte[] bulletType;
    private boolean gameOverActive;
    private int[] effectFrame;
    private int bonus = 0;
    private boolean active = false;
    public int stage;
    private int attackCooldown;
    private boolean confirmYes;
    private Image gameOverImage;
    private Image bgImage;
    private Image cursorImage;
    private short ammoCount;
    private int bounceCount;

    private void drawSoundMenu(Graphics g) {
        clearScreen(g);
        drawOutlinedText(g, "声音 ：", 50, 30, 0, 255);
        if (mirrored) {
            drawOutlinedText(g, "（开）", 110, 30, 0, 255);
        } else {
            drawOutlinedText(g, "（关）", 110, 30, 0, 255);
        }
    }

    // Draws the story and help text one character per grid cell; '|' starts a new line,
    // attackCooldown selects the page shown.
    private void drawStoryIntro(Graphics g) {
        clearScreen(g);
        int charWidth = 18;
        int lineHeight = 18;
        // With 18-pixel cells this gives 12 columns and 13 rows, so one page is 216x234 pixels.
        int columns = 240 / charWidth - 1;
        int rows = 320 / lineHeight - 4;
        String text = "剧情介绍：||　　小马是香港特别行动组（飞虎队）陆上攻击队的一名特警。在一次对当地最大帮派-三合会的围剿行动中，小马的战友们意外的遭到了该帮派的伏击。小马经历了生死考验生存了下来，但自己出生入死的战友们却全部遇难……可最后的结果却是，警方因证据不足而让三合会头目韩坤逍遥法外。愤怒的小马决定用自己的双手使恶棍们血债血偿……||操作方法：|4，6键左右移动；|2键人物跳起；|8键蹲下；|跳起时，按方向键可以在空中左右移动，驾驶摩托车时，按方向键摩托会加快速度；|5键：对话/攻击；|1键向上射击；|玩家步行时，3,7，9键使用必杀技，驾驶摩托车时，3键使用必杀技|下蹲时按4/6键滑行；|菜单中：|左软键确定；|右软键返回。|游戏中：|左软键调出菜单。|游戏中拣到医疗包加满血，拣到弹药包换加强弹，遇见美女加满技力。";
        int length = text.length();
        // Centres the grid: (240 - 216) / 2 = 12, and vertically (320 - 234) / 2 - 6 = 37.
        int originX = (240 - charWidth * columns) / 2;
        // Each page shifts the text up by a full page height (234 pixels), so page 1 starts
        // drawing at 37 - 234.
        int originY = (320 - lineHeight * rows) / 2 - attackCooldown * (lineHeight * rows) - 6;
        int column = 0;
        int row = 0;
        // Rows are counted from the top of the text, so page 1 stops after row 25.
        int lastRow = (attackCooldown + 1) * rows - 1;
        g.setColor(16777215);
        // Rows from earlier pages are still drawn, but this clip hides everything outside the
        // current page window.
        g.setClip(originX, (320 - lineHeight * rows) / 2 - 6, charWidth * columns, lineHeight * rows);
        for (int charIndex = 0; charIndex < length; charIndex++) {
            if (charIndex == length - 1) {
                // Stays true when the loop breaks early, which shows the down arrow for a further
                // page.
                confirmYes = false;
            } else {
                confirmYes = true;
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
        // Narrows the clip to the bottom strip so the arrows are the only thing drawn there.
        g.setClip(originX, 300, 240, lineHeight);
        if (confirmYes) {
            g.drawString("↓", 125, 300, 0x10 | 4);
        }
        if (attackCooldown > 0) {
            g.drawString("↑", 105, 300, 0x10 | 8);
        }
    }

    private final void drawScreen(Graphics g) {
        if (gameState == 1) {
            // Leaving the title screen always starts the story text on its first page.
            attackCooldown = 0;
            confirmYes = true;
            try {
                if (splashImage == null) {
                    splashImage = Image.createImage("/splash3.png");
                }
            } catch (Exception ex) {
            }
            drawClippedImage(g, splashImage, 0, 0, 0, 240, 320, false);
            if (digitImages[imageIndex] == null) {
                try {
                    // Loads "/<imageIndex>.png" once per index; imageIndex must stay within 0..5.
                    digitImages[imageIndex] = Image.createImage(new StringBuffer().append("/").append(imageIndex).append(".png").toString());
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("").append(ex.getMessage()).toString());
                }
            }
            g.drawImage(digitImages[imageIndex], 88, 280, 0x10 | 1);
        } else if (gameState == 4) {
            drawStoryIntro(g);
        } else if (gameState == 2) {
            clearScreen(g);
            g.setColor(16777215);
            for (int line = 0; line < GameTables.infoTexts.length; line++) {
                g.drawString(GameTables.infoTexts[line], 5, 20 + line * 20, 0x10 | 4);
            }
        } else if (gameState == 5) {
            clearScreen(g);
            int x = 20;
            g.setColor(255, 255, 0);
            for (int index = 0; index < highScores.length; index++) {
                int y = 50 + index * 25;
                if (highNames[index] == null) {
                    highNames[index] = "AAA";
                }
                drawShadowedText(g, new StringBuffer().append(highNames[index]).append("").toString(), x, y, 255, 255, 255);
                // Right-aligns the score so that it ends at x = 215.
                drawShadowedText(g, Integer.toString(highScores[index]), 215 - font.stringWidth(new StringBuffer().append("").append(highScores[index]).toString()), y, 255, 255, 255);
            }
        } else if (gameState == 11) {
            drawMenu(g);
        } else if (gameState == 6) {
            int x = 20;
            clearScreen(g);
            g.setColor(255, 255, 0);
            for (int index = 0; index < highScores.length; index++) {
                int y = 50 + index * 25;
                // Skips the row now being entered, which is drawn below with its initials.
                if (index != pointsEarned) {
                    if (highNames[index] == null) {
                        highNames[index] = "AAA";
                    }
                    drawShadowedText(g, new StringBuffer().append(highNames[index]).append("").toString(), x, y, 255, 255, 255);
                    drawShadowedText(g, Integer.toString(highScores[index]), 215 - font.stringWidth(new StringBuffer().append("").append(highScores[index]).toString()), y, 255, 255, 255);
                }
            }
            // Row being entered: the initial under the cursor blinks.
            int rowY = 50 + pointsEarned * 25;
            int textX = x;
            for (int slot = 0; slot < 3; slot++) {
                if (slot == cursorPos) {
                    // Six-frame cycle: three frames in black, then three in white, so the selected
                    // initial blinks.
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
                // Initials are spaced 7 pixels apart.
                textX += 7;
                drawShadowedText(g, Integer.toString(highScores[pointsEarned]), 215 - font.stringWidth(new StringBuffer().append("").append(highScores[pointsEarned]).toString()), rowY, 255, 255, 255);
            }
        } else if (gameState == 3) {
            drawSoundMenu(g);
        }
    }

    private final void drawGameOver(Graphics g) {
        // Counts frames. The screen shows for 49 frames, and on frame 50 a new game starts.
        ammoCount = (short) (ammoCount + 1);
        try {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // If loading fails, both images stay null and loading is tried again next frame.
            if (gameOverImage == null) {
                try {
                    gameOverImage = Image.createImage("/gameover.png");
                    bgImage = Image.createImage("/fail.png");
                } catch (Exception ex) {
                }
            }
            if (ammoCount < 50) {
                g.drawImage(bgImage, 120, 105, 3);
                g.drawImage(gameOverImage, 120, 35, 3);
            } else if (ammoCount == 50) {
                initNewGame();
                gameOverActive = false;
                ammoCount = 0;
                // Drops the images so they are not held once the screen is gone.
                bgImage = null;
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
        g.drawString("请按任意键继续", 120, 30, 0x10 | 1);
    }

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
        ammoCount = (short) (ammoCount + 1);
        System.out.println(new StringBuffer().append("eventFrame = ").append(ammoCount).toString());
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (cursorImage == null) {
            try {
                cursorImage = Image.createImage("/win.png");
            } catch (Exception ex) {
            }
        }
        g.drawImage(cursorImage, 0, 0, 0);
        // Only the 45-pixel strip at the bottom is repainted, so the text scrolls over a black
        // band below the picture.
        g.setClip(0, 280, 240, 45);
        g.setColor(0);
        g.fillRect(0, 280, 240, 45);
        g.setColor(16777215);
        // Credits scroll upwards by 5 pixels per frame.
        for (int line = 0; line < creditLines.length; line++) {
            g.drawString(creditLines[line], 120, 310 - ammoCount * 5 + line * 16, 17);
        }
        // 18 lines * 16 + 30 = 318 pixels, so the credits end on frame 64 (64 * 5 = 320).
        if (ammoCount * 5 >= creditLines.length * 16 + 30) {
            inMenu = false;
            initNewGame();
            stage = 999;
            startLevel();
            cursorImage = null;
            ammoCount = 0;
        }
    }

    private final void drawLoading(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Only the low 24 bits are used, so -56 (0xFFFFFFC8) draws as 0xFFFFC8.
            g.setColor(-56);
            // The chapter title is shown only on the first load of a level, not on retries.
            if (levelRetries == 0) {
                drawCenteredText(g, GameTables.chapterTable[stage][0], 60);
                drawCenteredText(g, GameTables.chapterTable[stage][1], 82);
            }
            drawCenteredText(g, "资源载入中", 120);
            g.setClip(30, 305, 190, 6);
            g.setColor(16711680);
            // Multiplying before dividing keeps integer precision, so 50 percent gives 90 of the
            // 180 pixels.
            g.fillRect(30, 305, 180 * loadProgress / 100, 5);
            g.setColor(16777215);
            // drawRect covers one pixel beyond the given width and height, which is why the clip
            // is 6 high.
            g.drawRect(30, 305, 180, 5);
            System.out.println(new StringBuffer().append("percentageLoaded = ").append(loadProgress).toString());
        } catch (Throwable th) {
        }
    }
}
