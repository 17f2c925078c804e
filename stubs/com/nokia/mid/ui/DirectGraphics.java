// Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics (no registry serves it): only fillPolygon,
// which blends its ARGB colour over the target by drawing an RGB image with alpha.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics {

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * Fills the polygon's points (xPoints[xOffset..], yPoints[yOffset..]) with argbColor: the
	 * pixels of the bounding box that lie inside the polygon (even-odd rule) are drawn as one
	 * alpha-blended RGB image.
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			minX = Math.min(minX, xPoints[xOffset + i]);
			maxX = Math.max(maxX, xPoints[xOffset + i]);
			minY = Math.min(minY, yPoints[yOffset + i]);
			maxY = Math.max(maxY, yPoints[yOffset + i]);
		}
		int w = maxX - minX;
		if (w <= 0 || maxY <= minY) {
			return;
		}
		int[] rgb = new int[w * (maxY - minY)];
		for (int y = minY; y < maxY; y++) {
			double cy = y + 0.5;
			for (int x = 0; x < w; x++) {
				double cx = minX + x + 0.5;
				boolean inside = false;
				for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
					double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
					double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
					if ((yi > cy) != (yj > cy) && cx < (xj - xi) * (cy - yi) / (yj - yi) + xi) {
						inside = !inside;
					}
				}
				rgb[(y - minY) * w + x] = inside ? argbColor : 0;
			}
		}
		// drawn as an image with alpha: MicroEmulator's drawRGB copies without blending
		g.drawImage(Image.createRGBImage(rgb, w, maxY - minY, true), minX, minY, Graphics.TOP | Graphics.LEFT);
	}
}
