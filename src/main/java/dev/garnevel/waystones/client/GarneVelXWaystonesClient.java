/*
 * Registers the add-on settings screen twice with the party client API: read-only as a personal
 * setting, and editable for party leaders. It also hooks party changes and setting changes to
 * refresh an open settings screen, queuing each refresh with Minecraft.execute to run on the
 * client thread.
 */
package dev.garnevel.waystones.client;

import dev.garnevel.api.v1.Subscription;
import dev.garnevel.api.v1.client.GarneVelClientApi;
import dev.garnevel.waystones.warp.PartyWarpSettingDefinitions;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.IEventBus;

public final class GarneVelXWaystonesClient {
	private static Subscription partyChangeSubscription;
	private static Subscription settingChangeSubscription;

	private GarneVelXWaystonesClient() {
	}

	public static void register(IEventBus modEventBus) {
		GarneVelClientApi.registerPersonalSettings(
				"better_party_x_waystones:party_status",
				Component.translatable("better_party_x_waystones.settings.title"),
				parent -> new AddonSettingsScreen(parent, true));
		GarneVelClientApi.registerPartyLeaderSettings(
				"better_party_x_waystones:party_settings",
				Component.translatable("better_party_x_waystones.settings.title"),
				parent -> new AddonSettingsScreen(parent, false));

		partyChangeSubscription = GarneVelClientApi.addPartyChangeListener(event -> Minecraft.getInstance().execute(GarneVelXWaystonesClient::refresh));
		settingChangeSubscription = GarneVelClientApi.addAddonSettingChangeListener(event -> {
			// Only changes to this add-on's two setting keys trigger a refresh.
			if (event.key().equals(PartyWarpSettingDefinitions.OFFICERS_MAY_START.key())
					|| event.key().equals(PartyWarpSettingDefinitions.PARTY_SHARES_COSTS.key())) {
				Minecraft.getInstance().execute(GarneVelXWaystonesClient::refresh);
			}
		});
	}

	private static void refresh() {
		// Does nothing unless the settings screen is the one currently shown.
		if (Minecraft.getInstance().screen instanceof AddonSettingsScreen screen) {
			screen.refreshFromApi();
		}
	}
}
