import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Level and asset loading, item pickup, enemy drawing and the collision checks for landing and walls.
public final class GameScreen
    extends FullCanvas
{

    private int levelRetries = 0;
    private boolean running2 = false;
    private static short[] enemyX;
    private static short[] enemyY;
    private static short[] enemyKind;
    private boolean[] enemyActive2;
    private boolean[] enemyHit;
    private static short[] bulletX;
    private static short[] bulletY;
    private static byte[] bulletTypes;
    private int counter = 0;
    public int state;
    private boolean mirrored = true;
    public boolean gameOver = false;
    public boolean backPressed = false;
    private boolean needsReset = false;
    public int loadStep = 1;
    private int[] enemyActive;
    private int[] enemyX2;
    private int[] enemyY2;
    private byte[] enemyType;
    private boolean gameOverActive;
    private int maxHp = 100;
    private int maxMp = 100;
    private int hp;
    private int mp;
    private int attackPhase = 0;
    private int[] stats;
	
	
	private int  bonus = 0;
	private boolean crouching = false;
	private short[][] tileIds;
	private byte[][] collisionLayer;
	private short[][][] animFrames;
	private byte[][] activeCollision;
	private boolean fireHeld = false;
	private boolean falling = false;
	private boolean active = false;
	private boolean shooting = false;	
	public int stage;
	private int cursor;
	private boolean facingLeft = false;	
	private Image backgroundImage = null;
	private Image[] tileImages = new Image[19];
	private static Image bulletImage;	
	private static int baseOffsetY; 
	private static int bestLevel;
		
	private int playerX;
	private int playerY;

	private int cameraX;
	private int animFrame2;
	private boolean jumpRequested = false;
	private boolean fallRequested = false;
	private boolean crouchRequested = false;
	private int bounceCount;
	public short[][] drawPositions;
	private byte[][] animTable;
	public int[] groundLevel;
	public short[] hitboxes;
	private boolean blocked;
	private int pendingScroll;
	private int pendingKnockback;
	public short[][] bossLayout;
	public short[][][][] animData;

    /**
     * Loads the shared animation and draw-position tables once, then always reloads the map and
     * object lists for the current stage. Read errors are printed, and whatever was read before
     * the failure stays in place.
     */
    private final void loadLevelData()
    {
        if (bossLayout == null)
        {
            try
            {
                // Layout: a byte type count; per type a byte action count; per action a byte frame
                // count; per frame a byte value count followed by the values. Counts are signed
                // bytes, so each must be at most 127.
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/peopleActions.bin"));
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
                                    parts[v] = (short) stream.readByte();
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
                // and a signed byte whose positive value marks a front-facing part in drawEnemy.
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/nDrawPos.bin"));
                short count = stream.readShort();
                drawPositions = new short[count][6];
                for (int i = 0; i < count; i++)
                {
                    drawPositions[i][0] = (short) stream.readByte();
                    drawPositions[i][1] = stream.readShort();
                    drawPositions[i][2] = stream.readShort();
                    // width and height are stored as unsigned bytes
                    drawPositions[i][3] = (short) stream.readByte();
                    if (drawPositions[i][3] < 0)
                        drawPositions[i][3] += 256;
                    drawPositions[i][4] = (short) stream.readByte();
                    if (drawPositions[i][4] < 0)
                        drawPositions[i][4] += 256;
                    drawPositions[i][5] = (short) stream.readByte();
                }
            }
            catch (Exception e)
            {
                System.out.println("load nDrawPos error " + e.getMessage());
            }
        }

        try
        {
            // Stage 1 reads "/map1.bin"; stage 3 after two retries reads "/map32.bin".
            String path = "/map" + stage + ".bin";
            if (stage == 3 && levelRetries > 0)
                path = "/map" + stage + "" + levelRetries + ".bin";
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            int columns = GameTables.lengthValues[stage];
            int rows = GameTables.timeValues[stage];
            // Dropping the old arrays before allocating the new ones lets their memory be
            // reclaimed during the new allocation.
            tileIds = (short[][]) null;
            collisionLayer = (byte[][]) null;
            animFrames = (short[][][]) null;
            tileIds = new short[columns][rows];
            collisionLayer = new byte[columns][rows];
            animFrames = new short[columns][rows][3];
            // The map is stored column by column. Each cell holds a tile byte and a collision
            // byte, then three shorts (drawPositions index, x, y) only when the collision byte is
            // non-negative. Column and row counts come from the stage tables and must match the
            // file, or every later read shifts.
            for (int x = 0; x < columns; x++)
            {
                for (int y = 0; y < rows; y++)
                {
                    // A stored byte of -56 becomes tile 200.
                    tileIds[x][y] = (short) stream.readByte();
                    // tile ids are unsigned, -1 marks an empty cell
                    if (tileIds[x][y] < 0 && tileIds[x][y] != -1)
                        tileIds[x][y] += 256;
                    // From stage 3 on, non-empty tile ids move to a separate range: a stored 10
                    // becomes 522, while 0 and -1 are kept.
                    if (stage > 2 && tileIds[x][y] > 0)
                        tileIds[x][y] += 512;
                    collisionLayer[x][y] = stream.readByte();
                    if (collisionLayer[x][y] >= 0)
                    {
                        animFrames[x][y][0] = stream.readShort();
                        animFrames[x][y][1] = stream.readShort();
                        animFrames[x][y][2] = stream.readShort();
                        if (collisionLayer[x][y] == 45)
                        {
                            System.out.println(" " + animFrames[x][y][0] + "   " + animFrames[x][y][1] + "   "
                                    + animFrames[x][y][2]);
                        }
                    }
                    else
                    {
                        // Cells without collision keep a null entry, so readers must test the
                        // collision id before touching animFrames.
                        animFrames[x][y] = null;
                    }
                }
            }

            int pickupCount = 0;
            // The object count is a signed byte, so a map holds at most 127 objects.
            byte objectCount = stream.readByte();
            bulletTypes = new byte[objectCount];
            bulletX = new short[objectCount];
            bulletY = new short[objectCount];
            for (int k = 0; k < objectCount; k++)
            {
                byte type = stream.readByte();
                // on later stages types below 3 are pickups and get negative ids
                if (stage > 0 && type < 3)
                    bulletTypes[k] = (byte) (type - 3);
                else if (stage == 0)
                    bulletTypes[k] = type;
                // Types 0, 1 and 2 become -3, -2 and -1. Every other type is replaced by
                // spawnTypeMap at index type - 3. On stage 0 types are kept as stored and no
                // pickups are counted.
                if (stage > 0)
                {
                    if (bulletTypes[k] < 0)
                        pickupCount++;
                    else
                        bulletTypes[k] = GameTables.spawnTypeMap[type - 3];
                }
                // This runs after the mapping, so a mapped 8 is stored as 4 on every stage.
                if (bulletTypes[k] == 8)
                    bulletTypes[k] = 4;
                bulletX[k] = stream.readShort();
                bulletY[k] = stream.readShort();
                // Only the first matching position tweak in this chain applies to an object.
                if (stage == 1 && bulletY[k] <= 112 && (bulletTypes[k] == 0 || bulletTypes[k] == 1 || bulletTypes[k] < 0))
                {
                    bulletY[k] -= 8;
                }
                else if (stage == 0 && k == 3)
                {
                    bulletX[k] += 25;
                }
                else if (stage == 1 && bulletTypes[k] == 13)
                {
                    bulletY[k] -= 15;
                }
                else if (stage == 3 && bulletTypes[k] == 10)
                {
                    bulletY[k] += 30;
                    bulletX[k] += 120;
                }
                else if (stage > 2 && (bulletTypes[k] == 0 || bulletTypes[k] == 6 || bulletTypes[k] == 1 || bulletTypes[k] == 5))
                {
                    bulletY[k] -= 4;
                }
                System.out.println("  " + bulletTypes[k] + "  " + bulletX[k] + "  " + bulletY[k]);
            }

            // The pickup arrays are sized from the count above. Kind -2 becomes 0 (refills hp), -1
            // becomes 1 (bonus) and -3 becomes 2 (refills mp), matching checkItemPickups.
            enemyX = new short[pickupCount];
            enemyY = new short[pickupCount];
            enemyKind = new short[pickupCount];
            int n = 0;
            for (int k = 0; k < objectCount; k++)
            {
                if (bulletTypes[k] < 0)
                {
                    enemyX[n] = bulletX[k];
                    enemyY[n] = bulletY[k];
                    if (bulletTypes[k] == -3)
                        enemyKind[n] = 2;
                    else
                        enemyKind[n] = (short) (bulletTypes[k] + 2);
                    // Only the first pickup of stage 1 is moved, 40 pixels to the right.
                    if (stage == 1 && n == 0)
                        enemyX[n] += 40;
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
	
    public void updateFrame(int param)
    {
    	// Sound is played only while mirrored is set.
    	if(mirrored)
    	{
    		playSound(param);
    	}
    }
    

	
    public void onStart()
    {

    }

    
    public final void resetActions()
    {
    	crouching = false;
    	crouchRequested = false;
    	jumpRequested = false;
    	fallRequested = false;
    	fireHeld = false;
    	falling = false;
    	active = false;
    	shooting = false;
    }

    public void hideNotify()
    {
    	// Ignored while a load is still in progress.
    	if(loadStep > 0)
			return;

    	// Clears the held-key flags so no action stays latched after the canvas is hidden.
    	resetActions();
    	// backPressed is raised only when a reset is pending and the game is not over.
    	if (needsReset && !gameOver)
    	{
    		backPressed = true;
    	}
    	repaint();
        serviceRepaints();
    }

    public void showNotify()
    {

    }  

    private final void activateNearbyItems()
    {
    	try
    	{
    		// Expects enemyActive to have at least 8 slots. A shorter array ends in the catch
    		// below with nothing spawned.
    		for(int i = 0; i < 8; i++ )
        	{
        		enemyActive[i] = -1;
        	}

    		int start = 0;
    		// The spawn window runs to 390 pixels past the camera: with cameraX 100 it ends at
    		// 490.
    		int end = cameraX + 240 + 150;
    		int total = bulletX.length;
    		for(int i = 0; i < total; i++ )
    		{
    			// Stopping at the first object beyond the window relies on objects being stored in
    			// ascending x order. Anything listed after it is never spawned.
    			if(bulletX[i] > end)
    				break;

    			// Objects at x 0 or less are never spawned.
    			if(bulletX[i] > start && bulletX[i] < end)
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
    	// enemyY.length is the pickup count from loadLevelData. enemyX, enemyKind, enemyActive2
    	// and enemyHit must be at least that long.
    	for(int i = 0; i < enemyY.length; i++ )
    	{
    		try
    		{
    			int dx = Math.abs(playerX - enemyX[i]);
    			// The player's point is lifted 15 px and the item's 10 px: with playerY 100 and an
    			// item at 60, dy is |85 - 70| = 15, inside the 35 limit.
    			int dy = Math.abs((playerY - 15) - enemyY[i] - 10);	
    			// enemyActive2 is not cleared here, so the effect repeats on every call while it
    			// stays true and the player overlaps.
    			if(dx < 25 && dy < 35&& enemyActive2[i])
    			{
    				enemyHit[i] = true;
    				if(enemyKind[i] == 0)
    				{
    					hp = maxHp;
    					
    				}
    				else if(enemyKind[i] == 1)
    				{
    					attackPhase = 0;
    					// The cap leaves bonus at exactly 50 whenever it was not negative before.
    					bonus += 50;
    					if(bonus > 50)
    						bonus = 50;
    				}
    				else if(enemyKind[i] == 2)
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
     * Draws the lowest five decimal digits of value, right-aligned and ending at x, least
     * significant first, each in a 4 by 5 pixel clip. value must be 0 to 99999: larger values lose
     * their higher digits, and negative ones give negative digits.
     */
    private void drawScore(Graphics g, int value, int x, int y)
    {
    	int unit = value % 10;
    	g.setClip(x - 4, y, 4, 5);        
        // bulletImage is expected to be a 40 px strip of digits 0 to 9, 4 px each. Anchoring its
        // right edge at x + (9 - d) * 4 puts digit d's cell in the clip. For d = 3 the strip spans
        // x - 16 to x + 24, and cell 3 covers x - 4 to x.
        g.drawImage(bulletImage,x + ((9 - unit) * 4),y, Graphics.TOP|Graphics.RIGHT);
        
        unit = value / 10 % 10;
        g.setClip(x - 8, y, 4, 5);        
        g.drawImage(bulletImage,x + ((9 - unit) * 4) - 4,y, Graphics.TOP|Graphics.RIGHT);
        
        unit = value / 100 % 10;
        g.setClip(x - 12, y, 4, 5);        
        g.drawImage(bulletImage,x + ((9 - unit) * 4) - 8,y, Graphics.TOP|Graphics.RIGHT);
         
        unit = value / 1000 % 10;
        g.setClip(x - 16, y, 4, 5);        
        g.drawImage(bulletImage,x + ((9 - unit) * 4) - 12,y, Graphics.TOP|Graphics.RIGHT);
        
        unit = value / 10000 % 10;
        g.setClip(x - 20, y, 4, 5);        
        g.drawImage(bulletImage,x + ((9 - unit) * 4) - 16,y, Graphics.TOP|Graphics.RIGHT);
    }

    /**
     * Returns the smallest j with j * j >= x² + y², the rounded-up length of (x, y): (3, 4) gives
     * 5, and (1, 1) gives 2. For (0, 0) no j matches, so the default 5 is returned. x² + y² must
     * fit in an int.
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
                // Only the offset from the center is mirrored; x and y stay as the center point.
                int dxt = dx;
                int dyt = dy;
                // reflect dx and take the region from the mirrored side of the image
                if(flip)
                {
                    dxt = 0 - dx;
                    // With both flags set the two mirrorings cancel: dx is reflected, but the
                    // image is drawn unflipped from its normal offset.
                    if(!isFront)
                    	offsetX = sprite.getWidth() - offsetX - width;
                }
                
                // FLIP_HORIZONTAL mirrors the whole image, so the region's left edge is measured
                // from the other side: image width 100, offset 10 and width 20 give 70.
                if(!flip&& isFront)
                {
                	offsetX = sprite.getWidth() - offsetX - width;                	
                }
                
                // x is center of sprite
                int nLeft = x + dxt - (width / 2);
                // The region is centered on x + dxt and y + dyt: x 100, dxt 5 and width 20 give
                // nLeft 95.
                int nTop = y + dyt - (height / 2);
                // apply direct graphics flags to draw this image
                int transform = 0;
                
                if(flip&& !isFront)
                    transform = DirectGraphics.FLIP_HORIZONTAL;
                
                if(!flip&& isFront)
                    transform = DirectGraphics.FLIP_HORIZONTAL;
                
                
                // decide portion of the sprite to draw
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                // The clip stays set to this region afterwards, so later drawing must set its own
                // clip.
                g.setClip(nLeft, nTop, width, height);
                dg.drawImage(sprite, nLeft - offsetX, nTop - offsetY, 0, transform);
            }
            catch(Exception e)
            {
                System.out.println("error in drawRegions...");
                System.out.println(e.toString());
            }
        }
        
        private void drawEnemy(Graphics g, int enemyType, int actionCode, int frame, int centerX, int startY, boolean flag)
        {
            try
            {
                // Frame numbers wrap by the action's frame count, so any running counter can be
                // passed in.
                int frameIndex = frame % animData[enemyType][actionCode].length;
                // Each part takes three values; a count not divisible by 3 drops the remainder.
                int poseCount = animData[enemyType][actionCode][frameIndex].length / 3;
                for(int part = 0; part < poseCount; part++ )
                    try
                    {
                    	int anchorX = 38;
                    	int anchorY = 42;
                    	int startX = centerX;
                    	
                    	// Types above 7 use a 50 by 50 anchor instead of 38 by 42.
                    	if(enemyType > 7)
                    	{
                    		anchorX = 50;
                    		anchorY = 50;
                    	}
                    	boolean flag1 = false;
                    	
                    	if(drawPositions[animData[enemyType][actionCode][frameIndex][part * 3]][5] > 0)
                    		flag1 =true;
                    	
                        // The image index from drawPositions is shifted by one into tileImages. A
                        // failing part is skipped alone, and the other parts still draw.
                        drawRegion(g, tileImages[drawPositions[animData[enemyType][actionCode][frameIndex][part * 3]][0] + 1], animData[enemyType][actionCode][frameIndex][part * 3 + 1], animData[enemyType][actionCode][frameIndex][part * 3 + 2], startX, startY, drawPositions[animData[enemyType][actionCode][frameIndex][part * 3]][1], drawPositions[animData[enemyType][actionCode][frameIndex][part * 3]][2], drawPositions[animData[enemyType][actionCode][frameIndex][part * 3]][3], drawPositions[animData[enemyType][actionCode][frameIndex][part * 3]][4], anchorX, anchorY, flag, flag1);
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
         * Returns true when the body given by type stands on ground or a platform, snapping its y
         * where needed. type is -1 for the player, otherwise an index into enemyX2, enemyY2 and
         * enemyType. An exception also yields true.
         */
        private boolean checkLanding(int xmapIdx, int ymapIdx, int type)
        {
        	
        	try
            {
	        	int tileCount = animTable[stage].length;
	        	int baseY = animFrame2 + bestLevel;
	        	
	        	if(type > -1)
	            	{
	            		baseY = enemyY2[type];        		
	            	}
	        	
            	// The floor lies at rows * 16 - 176 + groundLevel: with 20 rows that is 144 +
            	// groundLevel.
            	if(baseY - (GameTables.timeValues[stage] * 16 - 176) >= groundLevel[stage])
            	{
            		if(stage != 2)
            		{
		        		if(type > -1)
			            {
		            		enemyY2[type] = GameTables.timeValues[stage] * 16 - 176 + groundLevel[stage];
		            		return true;
			            }
		        		
		        		playerY = animFrame2 + groundLevel[stage];
		        		return true;
            		}
            		else if(stage == 2)
            		{
            			// On stage 2 only a platform in map row 12, within 10 columns either side,
            			// holds the body up at floor depth.
            			for(int b = -10; b < 11; b++)
                		{
                			try
                			{
                				// Collision ids outside 0 to 4 are not platforms here.
                				if((xmapIdx + b) < 0 || (xmapIdx + b) >= GameTables.lengthValues[stage] || (activeCollision[(xmapIdx + b)][12] < 0 || activeCollision[(xmapIdx + b)][12] >= 5))
                    				continue;
		                		else 
		                		{
		                			int tX = cameraX + baseOffsetY;
		                			int tY = animFrame2 + bestLevel;
		                			
		                			if(type > -1)
		                        	{
		                        		tX = enemyX2[type];
		                        		tY = enemyY2[type];
		                        	}
		                			
		                			if(animFrames[xmapIdx + b][12][1] + hitboxes[activeCollision[(xmapIdx + b)][12] * 2] < tX + 5 && animFrames[xmapIdx + b][12][2] <= tY && hitboxes[activeCollision[(xmapIdx + b)][12] * 2 + 1] + animFrames[xmapIdx + b][12][1] > tX - 5 && drawPositions[animFrames[xmapIdx + b][12][0]][4] + animFrames[xmapIdx + b][12][2] > tY)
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
            			// With no platform found, hp drops to zero and the game-over state starts.
            			gameOverActive = true;
            			hp = 0;
            			needsReset = false;
            			return false;
            		}
            	}
            for(int y = -1; y < 2; y++) 
            	{
                for(int x = -6; x < 6; x++)
                {
                	// moveTable rows: the player (type -1) uses row 1, and an enemy uses its
                	// enemyType + 2.
                	int type2 = type + 2;
                    	if(type >= 0)	
                    		type2 = enemyType[type] + 2;
                    
                    	if(xmapIdx + x < 0 || xmapIdx + x >= GameTables.lengthValues[stage] || ymapIdx + y < 0 || ymapIdx + y >= GameTables.timeValues[stage])
                    		continue;
                	
                    byte collisionId = activeCollision[xmapIdx + x][ymapIdx + y];
                    
                    if(collisionId < 0)
                        continue;
                    
                    for(int k = 0; k < tileCount; k++)
                    {
                        if(collisionId != animTable[stage][k])
                            continue;
                        
                        byte hitW = GameTables.moveTable[type2][1];
                        byte hitW2 = GameTables.moveTable[type2][2];
                        byte hitH = GameTables.moveTable[type2][3];
                        byte hitH2 = GameTables.moveTable[type2][4];
                        int tileX = cameraX + baseOffsetY;
                        int tileY = animFrame2 + bestLevel;
                        
                        if(type > -1)
                    	{
                    		tileX = enemyX2[type];
                    		tileY = enemyY2[type];
                    	}
                        
                        int tileLeft = animFrames[xmapIdx + x][ymapIdx + y][1];
                        int tileRight = (animFrames[xmapIdx + x][ymapIdx + y][1] + drawPositions[animFrames[xmapIdx + x][ymapIdx + y][0]][3]);        
                        
                        // From stage 3 on, collision ids 11 and 12 are 8 px narrower on each side
                        // for landing.
                        if(stage > 2)
                        {
                        	if(collisionId == 11 || collisionId == 12)
                        	{
                        		tileLeft += 8;
                        		tileRight -= 8;
                        	}
                        }
                        if(tileLeft < tileX + hitW2 && animFrames[xmapIdx + x][ymapIdx + y][2] <= tileY + hitH && tileRight > tileX + hitW && drawPositions[animFrames[xmapIdx + x][ymapIdx + y][0]][4] + animFrames[xmapIdx + x][ymapIdx + y][2] > tileY + hitH2)
                        {
                            // Gap between the tile top and the body's feet. Under 10 px the body
                            // snaps onto the tile; id 5 counts as ground at any larger gap,
                            // without snapping.
                            int offset = (animFrames[xmapIdx + x][ymapIdx + y][2] - tileY - hitH);
                            
                            if(type2 < 2)
                            {
	                            if(Math.abs(offset) < 10)
	                            {
	                            	// Both player y values move by the same gap.
	                            	bestLevel += offset;
	                            	playerY += offset;
	                            	return true;
	                            }
	                            else if(Math.abs(offset) >= 10 && collisionId == 5)
	                            {
	                            	return true;
	                            }
	                        }
                            else if(type2 > 1)
                            {
                            	if(Math.abs(offset) < 10)
	                            {
	                            	enemyY2[type] = (animFrames[xmapIdx + x][ymapIdx + y][2] - hitH);
	                            	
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
            if(type >= 0)
            	return false;            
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
        private boolean checkHeadroom()
        {
        	
        	// With baseOffsetY + cameraX at 100, mapX is 120 / 16 = 7.
        	int mapX = (baseOffsetY + cameraX + 20) / 16;
        	int mapY = (bestLevel + animFrame2) / 16;
        	int collisionTypes = animTable[stage].length;
        	
        	int characterFrontX = baseOffsetY + cameraX + 5;
        	
        	//check the front of character while facing left.
        	if(facingLeft)
        	{
        		characterFrontX -= 10; 
        	}
        	
        	// Scans 5 rows and up to 5 columns on the facing side; column 0 is checked both ways.
        	for(int y = -3; y < 2; y++) 
        	{
                for(int x = -5; x < 5; x++)
                {                    
                    //only check at character's front
                	if((facingLeft && x > 0) || (!facingLeft && x < 0))
                    	continue;
                	
                	if(mapX + x < 0 || mapX + x >= GameTables.lengthValues[stage] || mapY + y < 0 || mapY + y >= GameTables.timeValues[stage])
                		continue;
                	
                	byte collisionId = activeCollision[mapX + x][mapY + y];
                	
                	// On stage 3, id 5 never blocks sideways, and id 1 does not block while the
                	// player stands at ground level.
                	if(stage == 3 && ((collisionId == 1 && playerY == animFrame2 + groundLevel[stage]) || collisionId == 5))
                		collisionId = -1;
                	
                    if(collisionId < 0)
                        continue;
                    
                    for(int type = 0; type < collisionTypes; type++) 
                    {
                        if(collisionId != animTable[stage][type])
                            continue;
                        byte offsetH = GameTables.moveTable[cursor][1];
                        byte offsetH2 = GameTables.moveTable[cursor][2];
                        byte offsetV = GameTables.moveTable[cursor][3];
                        byte offsetV2 = GameTables.moveTable[cursor][4];
                        
                        // Crouching moves the upper edge of the hit box down by 15 px.
                        if(crouching)
                        	offsetV2 += 15;
                        
                        if(animFrames[mapX + x][mapY + y][1] <= characterFrontX + offsetH2 && animFrames[mapX + x][mapY + y][2] < playerY + offsetV - 6 && drawPositions[animFrames[mapX + x][mapY + y][0]][3] + animFrames[mapX + x][mapY + y][1] >= characterFrontX + offsetH && drawPositions[animFrames[mapX + x][mapY + y][0]][4] + animFrames[mapX + x][mapY + y][2] > playerY + offsetV2)
                        {                            
                        	int offset1 = (characterFrontX + offsetH2 - animFrames[mapX + x][mapY + y][1]); 
                        	int offset2 = (animFrames[mapX + x][mapY + y][1] + drawPositions[animFrames[mapX + x][mapY + y][0]][3] - characterFrontX - offsetH);        
                           
                            // An overlap of 1 to 4 px does not block; pendingScroll gets 5 -
                            // overlap, and only the last matching tile's value is kept. The method
                            // returns false only for an overlap of exactly 5, so larger overlaps
                            // do not stop movement here.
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

        
        
        
        private boolean checkEnemyWall(int type, boolean flag)
        {
        	
        	// Same scan as checkHeadroom, for an enemy. flag picks the scanned side, and the front
        	// edge faces the player's x.
        	int mapX = (enemyX2[type] +5) / 16;
        	int mapY = enemyY2[type] / 16;
        	int collisionTypes = animTable[stage].length;        
            
        	
        	int characterFrontX = enemyX2[type] +5;
        	
        	if(enemyX2[type] > playerX)
        		characterFrontX = enemyX2[type] - 5; 
        	
        	for(int y = -3; y < 2; y++) 
        	{
                for(int x = -5; x < 5; x++)
                {                    
                	try
                	{
                    //only check at character's front
                	if((flag && x > 0) || (!flag && x < 0))
                    	continue;
                	
                	if(mapX + x < 0 || mapX + x >= GameTables.lengthValues[stage] || mapY + y < 0 || mapY + y >= GameTables.timeValues[stage])
                		continue;
                	
                	byte collisionId = activeCollision[mapX + x][mapY + y];
                	
                	// On stage 3, id 5 never blocks an enemy.
                	if(stage == 3 && collisionId == 5)
                		collisionId = -1;
                	
                    if(collisionId < 0)
                        continue;
                    
                    for(int i1 = 0; i1 < collisionTypes; i1++) 
                        if(collisionId == animTable[stage][i1])
                        {
                            byte offsetH = GameTables.moveTable[enemyType[type] +2][1];
                            byte offsetH2 = GameTables.moveTable[enemyType[type] +2][2];
                            byte offsetV = GameTables.moveTable[enemyType[type] +2][3];
                            byte offsetV2 = GameTables.moveTable[enemyType[type] +2][4];
                            
                            try
							{
								if(animFrames[mapX + x][mapY + y][1] < characterFrontX + offsetH2 && animFrames[mapX + x][mapY + y][2] < enemyY2[type] + offsetV && drawPositions[animFrames[mapX + x][mapY + y][0]][3] + animFrames[mapX + x][mapY + y][1] > characterFrontX + offsetH && drawPositions[animFrames[mapX + x][mapY + y][0]][4] + animFrames[mapX + x][mapY + y][2] > enemyY2[type] + offsetV2)
								{                            
									int offset1 = (characterFrontX + offsetH2 - animFrames[mapX + x][mapY + y][1]); 
									int offset2 = (animFrames[mapX + x][mapY + y][1] + drawPositions[animFrames[mapX + x][mapY + y][0]][3] - characterFrontX - offsetH);        
								   
									// Overlaps of 1 to 4 px set pendingKnockback to 5 - overlap;
									// only an overlap of exactly 5 returns false.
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

        
        private byte currentMap;
 
}
