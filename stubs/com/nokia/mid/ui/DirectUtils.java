// Stand-in for Nokia's com.nokia.mid.ui.DirectUtils (no registry serves it): only getDirectGraphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
