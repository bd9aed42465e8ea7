/*
 * Checks when the Waystones button for a destination is active for a party member. Alone, Alice
 * can pick a 5-level warp but not a 6-level one. With cost sharing on she can pick the 6-level
 * warp, unless the cost includes a part that can't be shared, the player isn't allowed to start
 * warps, or her partner has left.
 */
package dev.garnevel.waystones.client;

import static dev.garnevel.example.ModHost.join;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import dev.garnevel.api.v1.model.PartyMemberRole;
import dev.garnevel.api.v1.server.GarneVelServerApi;
import dev.garnevel.example.ModHost;
import dev.garnevel.waystones.warp.PartyWarpSettingDefinitions;
import dev.garnevel.waystones.warp.PartyWarpTest;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.blay09.mods.waystones.client.gui.widget.WaystoneButton;
import net.blay09.mods.waystones.requirement.CombinedRequirement;
import net.blay09.mods.waystones.requirement.ExperienceLevelRequirement;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class WaystoneButtonTest {
	private static final WarpRequirement SIX_LEVELS = new ExperienceLevelRequirement(6);

	private static boolean selectable(ServerPlayer player, WarpRequirement cost) {
		boolean[] active = new boolean[1];
		// The button is built inside the player's client run, and only its active flag is kept.
		Minecraft.of(player).run(() -> active[0] = new WaystoneButton(0, 0, 200, ModHost.waystone("Harbor", 500), cost, button -> {
		}).active);
		return active[0];
	}

	@Test
	void aWaystoneThePartyCanAffordTogetherIsSelectable() {
		ModHost.mod();
		MinecraftServer server = new MinecraftServer();
		ServerPlayer leader = join(server, "Alice", 5);
		ServerPlayer officer = join(server, "Bob", 0);
		UUID partyId = ModHost.party(server, leader, officer);
		GarneVelServerApi.setRole(server, officer.getUUID(), partyId, PartyMemberRole.OFFICER);
		assertTrue(selectable(leader, new ExperienceLevelRequirement(5)));
		// Alice has 5 levels and Bob none, so 6 levels is beyond her alone.
		assertFalse(selectable(leader, SIX_LEVELS));

		GarneVelServerApi.setPartySetting(server, leader.getUUID(), PartyWarpSettingDefinitions.PARTY_SHARES_COSTS, true);
		// With sharing on, Alice can pick the 6-level warp even though Bob has no levels.
		assertTrue(selectable(leader, SIX_LEVELS));
		// Adding the unshareable requirement makes the same 6-level warp unselectable.
		assertFalse(selectable(leader, new CombinedRequirement(List.of(SIX_LEVELS, PartyWarpTest.UNSHAREABLE))));
		// The officer can't select it until officers may start warps.
		assertFalse(selectable(officer, SIX_LEVELS));
		GarneVelServerApi.setPartySetting(server, leader.getUUID(), PartyWarpSettingDefinitions.OFFICERS_MAY_START, true);
		assertTrue(selectable(officer, SIX_LEVELS));

		// Once Bob has left, Alice alone can't cover 6 levels again.
		server.getPlayerList().remove(officer);
		assertFalse(selectable(leader, SIX_LEVELS));
	}
}
