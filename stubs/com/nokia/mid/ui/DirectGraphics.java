// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves.
// Only the members this game uses are here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/** Extra drawing operations on a Graphics, obtained from DirectUtils.getDirectGraphics. */
public interface DirectGraphics {

    /** Manipulation that mirrors the image left to right. */
    int FLIP_HORIZONTAL = 8192;

    /**
     * Draws the image with its anchor point at (x, y), within the clip of the underlying
     * Graphics. manipulation is 0 (as is) or FLIP_HORIZONTAL (mirrored).
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
