/*
 * Shows the two party warp settings as toggle buttons: whether officers may start warps, and who
 * pays costs. A click never flips local state. It sends a change request through the party client
 * API, and the labels update only when refreshFromApi runs after the API reports the change. In
 * read-only mode, or when the API denies management of a setting, that button is inactive and its
 * clicks are ignored.
 */
package dev.garnevel.waystones.client;

import dev.garnevel.api.v1.client.GarneVelClientApi;
import dev.garnevel.waystones.warp.PartyWarpSettingDefinitions;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AddonSettingsScreen extends GarneVelStyledScreen {
	private static final int WIDTH = 430;
	private static final int HEIGHT = 330;
	private static final int CONTENT_X = 34;
	/**
	 * Content spans the panel minus a 34-pixel margin on each side: 430 - 68 = 362.
	 */
	private static final int CONTENT_WIDTH = WIDTH - CONTENT_X * 2;

	/**
	 * Screen restored by onClose.
	 */
	private final Screen parent;
	private final boolean readOnly;

	/**
	 * Kept so refreshFromApi can update active state and labels; both are null until init runs.
	 */
	private Button officersButton;
	private Button costModeButton;

	public AddonSettingsScreen(Screen parent, boolean readOnly) {
		super(GarneVelStyle.text("better_party_x_waystones.settings.title"), WIDTH, HEIGHT);
		this.parent = parent;
		this.readOnly = readOnly;
	}

	@Override
	protected void init() {
		int left = uiLeft();
		int top = uiTop();
		// Sits at x offset 430 - 34 = 396, so its 20-pixel box ends at 416, inside the right
		// margin.
		addRenderableWidget(Button.builder(GarneVelStyle.text("better_party_x_waystones.common.close"), button -> onClose())
				.bounds(left + WIDTH - CONTENT_X, top + 12, 20, 20)
				.build());

		officersButton = addRenderableWidget(Button.builder(officersLabel(), button -> toggleOfficers())
				.bounds(left + CONTENT_X, top + 120, CONTENT_WIDTH, 20)
				.build());
		costModeButton = addRenderableWidget(Button.builder(costModeLabel(), button -> toggleCostMode())
				.bounds(left + CONTENT_X, top + 218, CONTENT_WIDTH, 20)
				.build());
		addRenderableWidget(Button.builder(GarneVelStyle.text("better_party_x_waystones.common.back"), button -> onClose())
				.bounds(left + 130, top + 294, 170, 20)
				.build());
		// Sets active state and labels from current API values as soon as the buttons exist.
		refreshFromApi();
	}

	void refreshFromApi() {
		// Listener-driven refreshes can arrive before init has built the buttons, so they are
		// skipped then.
		if (officersButton == null || costModeButton == null) {
			return;
		}

		// Each button is gated by its own setting's permission, and readOnly overrides any
		// permission.
		officersButton.active = !readOnly && GarneVelClientApi.canManagePartyAddonSetting(PartyWarpSettingDefinitions.OFFICERS_MAY_START);
		costModeButton.active = !readOnly && GarneVelClientApi.canManagePartyAddonSetting(PartyWarpSettingDefinitions.PARTY_SHARES_COSTS);
		officersButton.setMessage(officersLabel());
		costModeButton.setMessage(costModeLabel());
	}

	@Override
	protected void renderGarneVel(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		int left = uiLeft();
		int top = uiTop();

		GarneVelStyle.frame(graphics, left, top, WIDTH, HEIGHT, GarneVelStyle.PANEL);

		graphics.drawString(font, GarneVelStyle.fit(font, GarneVelStyle.text("better_party_x_waystones.settings.heading"), CONTENT_WIDTH), left + CONTENT_X, top + 22, GarneVelStyle.HEADING, true);
		GarneVelStyle.wrappedText(graphics, font, statusText(), left + CONTENT_X, top + 43, CONTENT_WIDTH, GarneVelStyle.BODY, true);

		// Two-pixel divider between the status text and the settings sections.
		graphics.fill(left + 24, top + 65, left + WIDTH - 24, top + 67, 0xFF76592F);

		graphics.drawString(font, GarneVelStyle.text("better_party_x_waystones.settings.section_permissions"), left + CONTENT_X, top + 78, GarneVelStyle.SECTION, true);
		GarneVelStyle.wrappedText(graphics, font, GarneVelStyle.text("better_party_x_waystones.settings.permissions_description"), left + CONTENT_X, top + 98, CONTENT_WIDTH, GarneVelStyle.BODY, true);

		graphics.drawString(font, GarneVelStyle.text("better_party_x_waystones.settings.section_costs"), left + CONTENT_X, top + 164, GarneVelStyle.SECTION, true);
		GarneVelStyle.wrappedText(graphics, font, GarneVelStyle.text("better_party_x_waystones.settings.costs_description"), left + CONTENT_X, top + 184, CONTENT_WIDTH, GarneVelStyle.BODY, true);
		GarneVelStyle.wrappedText(graphics, font, GarneVelStyle.text("better_party_x_waystones.settings.native_cost_hint"), left + CONTENT_X, top + 247, CONTENT_WIDTH, GarneVelStyle.MUTED, true);

		// Widgets are drawn last, on top of the text, inside the scaled pose set by the base
		// class.
		renderStyledChildren(graphics, mouseX, mouseY, partialTick);
	}

	private void toggleOfficers() {
		// Rechecked at click time because permission can change after the button state was last
		// refreshed.
		if (readOnly || !GarneVelClientApi.canManagePartyAddonSetting(PartyWarpSettingDefinitions.OFFICERS_MAY_START)) {
			return;
		}
		boolean current = GarneVelClientApi.partySetting(PartyWarpSettingDefinitions.OFFICERS_MAY_START);
		// Sends the inverted value as a request; the label changes only once the setting change
		// arrives and triggers refreshFromApi.
		GarneVelClientApi.requestPartySetting(PartyWarpSettingDefinitions.OFFICERS_MAY_START, !current);
	}

	private void toggleCostMode() {
		if (readOnly || !GarneVelClientApi.canManagePartyAddonSetting(PartyWarpSettingDefinitions.PARTY_SHARES_COSTS)) {
			return;
		}
		boolean current = GarneVelClientApi.partySetting(PartyWarpSettingDefinitions.PARTY_SHARES_COSTS);
		GarneVelClientApi.requestPartySetting(PartyWarpSettingDefinitions.PARTY_SHARES_COSTS, !current);
	}

	private Component statusText() {
		// Having no party takes precedence over readOnly. Otherwise the leader hint depends only
		// on the officers-setting permission.
		if (GarneVelClientApi.currentParty().isEmpty()) {
			return GarneVelStyle.text("better_party_x_waystones.settings.no_party");
		}
		if (readOnly) {
			return GarneVelStyle.text("better_party_x_waystones.settings.read_only_hint");
		}
		return GarneVelStyle.text(GarneVelClientApi.canManagePartyAddonSetting(PartyWarpSettingDefinitions.OFFICERS_MAY_START)
				? "better_party_x_waystones.settings.leader_hint"
				: "better_party_x_waystones.settings.read_only_hint");
	}

	private Component officersLabel() {
		return GarneVelStyle.text(
				"better_party_x_waystones.settings.officers",
				GarneVelStyle.text(GarneVelClientApi.partySetting(PartyWarpSettingDefinitions.OFFICERS_MAY_START)
						? "better_party_x_waystones.common.yes"
						: "better_party_x_waystones.common.no"));
	}

	private Component costModeLabel() {
		// A true setting selects the shared cost-mode key, and false selects the initiator key.
		String suffix = GarneVelClientApi.partySetting(PartyWarpSettingDefinitions.PARTY_SHARES_COSTS)
				? "shared"
				: "initiator";
		return GarneVelStyle.text("better_party_x_waystones.settings.cost_mode", GarneVelStyle.text("better_party_x_waystones.settings.cost_mode." + suffix));
	}

	@Override
	public void onClose() {
		// Returns to the screen that opened this one; nothing needs saving because changes were
		// already sent as requests.
		minecraft.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// Keeps a singleplayer game running while the screen is open.
		return false;
	}
}
