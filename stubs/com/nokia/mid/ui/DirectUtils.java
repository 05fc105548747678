// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves.
// Only the members this game uses are here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    /** Returns a DirectGraphics that draws on the given Graphics. */
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                int transform = (manipulation & FLIP_HORIZONTAL) != 0
                        ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                if (anchor == 0) {
                    anchor = Graphics.TOP | Graphics.LEFT;
                }
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        transform, x, y, anchor);
            }
        };
    }
}
