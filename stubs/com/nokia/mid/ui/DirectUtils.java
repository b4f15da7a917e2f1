/*
 * Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), which no package registry
 * serves: a small working replacement written for this game, built on MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
