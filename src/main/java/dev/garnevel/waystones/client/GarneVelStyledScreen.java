/*
 * Base class for add-on screens laid out at a fixed design size and shrunk to fit small windows.
 * It scales rendering by one factor and divides incoming mouse positions by that same factor. This
 * lets subclasses place widgets and text in unscaled design coordinates. Subclasses draw in
 * renderGarneVel and call renderStyledChildren for their widgets. render and the mouse methods are
 * final, so drawing and input always use the same scale.
 */
package dev.garnevel.waystones.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

abstract class GarneVelStyledScreen extends Screen {
	private static final int SCREEN_MARGIN = 8;

	private final int designWidth;
	private final int designHeight;

	protected GarneVelStyledScreen(Component title, int designWidth, int designHeight) {
		super(title);
		this.designWidth = designWidth;
		this.designHeight = designHeight;
	}

	/**
	 * Example: a 300x240 window with a 430x330 design gives min(292/430, 232/330) = min(0.679,
	 * 0.703) = 0.679. The result is capped at 1, so large windows keep design size, and it never
	 * drops below 0.35.
	 */
	protected final float garneVelUiScale() {
		if (width <= 0 || height <= 0) {
			return 1.0f;
		}
		float horizontal = (width - SCREEN_MARGIN) / (float) designWidth;
		float vertical = (height - SCREEN_MARGIN) / (float) designHeight;
		return Math.max(0.35f, Math.min(1.0f, Math.min(horizontal, vertical)));
	}

	/**
	 * Window width in design units; uiLeft centres the design within it.
	 */
	protected final int uiCanvasWidth() {
		return Math.round(width / garneVelUiScale());
	}

	protected final int uiCanvasHeight() {
		return Math.round(height / garneVelUiScale());
	}

	protected final int uiLeft() {
		// Example: width 300 at scale 0.679 gives a canvas of 442, so left = (442 - 430) / 2 = 6.
		return (uiCanvasWidth() - designWidth) / 2;
	}

	protected final int uiTop() {
		return (uiCanvasHeight() - designHeight) / 2;
	}

	@Override
	public final void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The background is drawn before the pose is pushed, so it stays unscaled and covers the
		// whole window.
		renderBackground(graphics, mouseX, mouseY, partialTick);
		float scale = garneVelUiScale();
		// Mouse positions are converted to design coordinates so hover checks match the scaled
		// widgets.
		int scaledMouseX = Math.round(mouseX / scale);
		int scaledMouseY = Math.round(mouseY / scale);
		graphics.pose().pushPose();
		graphics.pose().scale(scale, scale, 1.0f);
		renderGarneVel(graphics, scaledMouseX, scaledMouseY, partialTick);
		graphics.pose().popPose();
	}

	protected abstract void renderGarneVel(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

	/**
	 * Needed because render never calls super.render, so widgets are drawn only when a subclass
	 * calls this.
	 */
	protected final void renderStyledChildren(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		for (GuiEventListener child : children()) {
			if (child instanceof Renderable renderable) {
				renderable.render(graphics, mouseX, mouseY, partialTick);
			}
		}
	}

	@Override
	public final boolean mouseClicked(double mouseX, double mouseY, int button) {
		float scale = garneVelUiScale();
		return super.mouseClicked(mouseX / scale, mouseY / scale, button);
	}

	@Override
	public final boolean mouseReleased(double mouseX, double mouseY, int button) {
		float scale = garneVelUiScale();
		return super.mouseReleased(mouseX / scale, mouseY / scale, button);
	}

	@Override
	public final boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		float scale = garneVelUiScale();
		// Drag deltas are divided too, so a drag moves the same design distance as the cursor.
		return super.mouseDragged(mouseX / scale, mouseY / scale, button, dragX / scale, dragY / scale);
	}

	@Override
	public final void mouseMoved(double mouseX, double mouseY) {
		float scale = garneVelUiScale();
		super.mouseMoved(mouseX / scale, mouseY / scale);
	}

	@Override
	public final boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		float scale = garneVelUiScale();
		// Scroll amounts are not positions, so they pass through unscaled.
		return super.mouseScrolled(mouseX / scale, mouseY / scale, scrollX, scrollY);
	}
}
