/*
 * Shared colors and drawing helpers for the add-on screens: translated text, single-line
 * truncation with an ellipsis, wrapped paragraphs and a gold-bordered panel.
 */
package dev.garnevel.waystones.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class GarneVelStyle {
	static final int GOLD = 0xFFFFC95B;
	static final int HEADING = 0xFFFFD98A;
	static final int SECTION = 0xFFD3B981;
	static final int BODY = 0xFFB9C3D2;
	static final int MUTED = 0xFF7F8996;
	/**
	 * Colors are ARGB, and PANEL's alpha leaves it slightly translucent.
	 */
	static final int PANEL = 0xF018202D;

	private GarneVelStyle() {
	}

	static Component text(String key, Object... arguments) {
		return Component.translatable(key, arguments);
	}

	static String fit(Font font, Component text, int maxWidth) {
		return fit(font, text.getString(), maxWidth);
	}

	/**
	 * Example: at maxWidth 100 with a 6-pixel ellipsis, the text is cut to 94 pixels and the
	 * ellipsis is appended. Math.max prevents a negative width when maxWidth is narrower than the
	 * ellipsis.
	 */
	static String fit(Font font, String text, int maxWidth) {
		if (font.width(text) <= maxWidth) {
			return text;
		}
		String ellipsis = "\u2026";
		return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(ellipsis))) + ellipsis;
	}

	/**
	 * Draws one line per wrapped segment at 11-pixel spacing and returns the y just below the last
	 * line drawn.
	 */
	static int wrappedText(GuiGraphics graphics, Font font, Component text, int x, int y, int maxWidth, int color, boolean shadow) {
		int lineY = y;
		for (FormattedCharSequence line : font.split(text, maxWidth)) {
			graphics.drawString(font, line, x, lineY, color, shadow);
			lineY += 11;
		}
		return lineY;
	}

	/**
	 * Fills the background first, then draws four 4-pixel gold strips over its edges, so the
	 * border stays inside the given bounds.
	 */
	static void frame(GuiGraphics graphics, int left, int top, int width, int height, int background) {
		graphics.fill(left, top, left + width, top + height, background);
		graphics.fill(left, top, left + width, top + 4, GOLD);
		graphics.fill(left, top + height - 4, left + width, top + height, GOLD);
		graphics.fill(left, top, left + 4, top + height, GOLD);
		graphics.fill(left + width - 4, top, left + width, top + height, GOLD);
	}
}
