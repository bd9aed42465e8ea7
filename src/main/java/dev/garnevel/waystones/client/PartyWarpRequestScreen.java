/*
 * Modal prompt asking a party member to accept or decline a party warp, showing the initiator,
 * destination, personal cost and a live countdown. Every way out goes through answer: the buttons,
 * Escape and the timeout. answer sends at most one response to the server and restores the
 * previous screen. A server close notice restores the previous screen without responding.
 */
package dev.garnevel.waystones.client;

import dev.garnevel.waystones.network.AddonNetwork;
import dev.garnevel.waystones.network.PartyWarpRequestPayload;
import dev.garnevel.waystones.network.PartyWarpResponsePayload;
import dev.garnevel.waystones.warp.PartyWarpSettings;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PartyWarpRequestScreen extends GarneVelStyledScreen {
	private static final int WIDTH = 360;
	private static final int HEIGHT = 210;

	private final Screen parent;
	private final PartyWarpRequestPayload request;
	/**
	 * Deadline taken from the client clock at construction; both the countdown and the
	 * auto-decline read it.
	 */
	private final long expiresAtMillis;

	/**
	 * Set on the first answer or server close, so later clicks, ticks or onClose send nothing
	 * more.
	 */
	private boolean answered;

	PartyWarpRequestScreen(Screen parent, PartyWarpRequestPayload request) {
		super(GarneVelStyle.text("better_party_x_waystones.request.title"), WIDTH, HEIGHT);
		this.parent = parent;
		this.request = request;
		expiresAtMillis = System.currentTimeMillis() + request.timeoutSeconds() * 1000L;
	}

	UUID warpId() {
		return request.warpId();
	}

	@Override
	protected void init() {
		int left = uiLeft();
		int top = uiTop();
		addRenderableWidget(Button.builder(GarneVelStyle.text("better_party_x_waystones.common.close"), button -> answer(false))
				.bounds(left + WIDTH - 34, top + 12, 20, 20)
				.build());
		addRenderableWidget(Button.builder(GarneVelStyle.text("better_party_x_waystones.request.accept"), button -> answer(true))
				.bounds(left + 42, top + 156, 128, 22)
				.build());
		addRenderableWidget(Button.builder(GarneVelStyle.text("better_party_x_waystones.request.decline"), button -> answer(false))
				.bounds(left + 190, top + 156, 128, 22)
				.build());
	}

	@Override
	protected void renderGarneVel(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		int left = uiLeft();
		int top = uiTop();
		// Dims the whole scaled canvas, which covers the full window because canvas size is window
		// size divided by scale.
		graphics.fill(0, 0, uiCanvasWidth(), uiCanvasHeight(), 0x88000000);
		GarneVelStyle.frame(graphics, left, top, WIDTH, HEIGHT, 0xFA18202D);

		graphics.drawString(font, GarneVelStyle.fit(font, GarneVelStyle.text("better_party_x_waystones.request.heading"), WIDTH - 68), left + 24, top + 20, GarneVelStyle.HEADING, true);
		graphics.drawCenteredString(font, GarneVelStyle.fit(font, GarneVelStyle.text("better_party_x_waystones.request.from", request.initiatorName()), WIDTH - 48), left + WIDTH / 2, top + 58, 0xFFD7DCE5);

		graphics.drawCenteredString(font, GarneVelStyle.fit(font, request.destinationName(), WIDTH - 48), left + WIDTH / 2, top + 78, 0xFFFFFFFF);
		graphics.drawCenteredString(font, GarneVelStyle.fit(font, GarneVelStyle.text("better_party_x_waystones.request.destination_hint"), WIDTH - 48), left + WIDTH / 2, top + 96, 0xFF9FAABA);

		graphics.drawCenteredString(font, GarneVelStyle.fit(font, costDescription(), WIDTH - 48), left + WIDTH / 2, top + 116, GarneVelStyle.GOLD);
		// Rounds up: 4001 ms left shows 5, and 1 ms still shows 1. Zero or negative remainders
		// give 0.
		int remainingSeconds = (int) Math.max(0, (expiresAtMillis - System.currentTimeMillis() + 999) / 1000);
		// The countdown turns red from 5 seconds down.
		int countdownColor = remainingSeconds <= 5 ? 0xFFFF6B5F : GarneVelStyle.GOLD;
		graphics.drawCenteredString(font, GarneVelStyle.fit(font, GarneVelStyle.text("better_party_x_waystones.request.timeout", remainingSeconds), WIDTH - 48), left + WIDTH / 2, top + 136, countdownColor);

		renderStyledChildren(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void tick() {
		super.tick();
		// Declines automatically once the deadline passes.
		if (!answered && System.currentTimeMillis() >= expiresAtMillis) {
			answer(false);
		}
	}

	private void answer(boolean accepted) {
		if (answered) {
			return;
		}
		answered = true;
		AddonNetwork.sendToServer(new PartyWarpResponsePayload(request.warpId(), accepted));
		minecraft.setScreen(parent);
	}

	private Component costDescription() {
		// A personal cost is shown only under shared costs; otherwise the warp is shown as free
		// for this member.
		if (request.costMode() == PartyWarpSettings.CostMode.PARTY_SHARES) {
			return GarneVelStyle.text("better_party_x_waystones.request.cost.personal", request.personalCost());
		}
		return GarneVelStyle.text("better_party_x_waystones.request.cost.free");
	}

	void closeFromServer() {
		// Marked answered first so no response is sent for a warp the server has already closed.
		answered = true;
		minecraft.setScreen(parent);
	}

	@Override
	public void onClose() {
		// Escape and other closes count as a decline, so the server still gets an answer.
		answer(false);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
