// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves.
// Only the members this game uses are here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole display. The soft keys reach keyPressed as key codes -6 (left)
 * and -7 (right) instead of driving commands.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
