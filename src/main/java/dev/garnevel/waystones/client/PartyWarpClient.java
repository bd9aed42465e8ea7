/*
 * Client handlers for warp packets. A request opens the answer screen over whatever is showing. A
 * close notice dismisses that screen only if it shows the same warp.
 */
package dev.garnevel.waystones.client;

import dev.garnevel.waystones.network.PartyWarpClosedPayload;
import dev.garnevel.waystones.network.PartyWarpRequestPayload;

import net.minecraft.client.Minecraft;

public final class PartyWarpClient {
	private PartyWarpClient() {
	}

	public static void handleRequest(PartyWarpRequestPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		// Ignores requests when no player is in a world.
		if (minecraft.player == null) {
			return;
		}

		minecraft.setScreen(new PartyWarpRequestScreen(minecraft.screen, payload));
	}

	public static void handleClosed(PartyWarpClosedPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.screen instanceof PartyWarpRequestScreen screen && screen.warpId().equals(payload.warpId())) {
			screen.closeFromServer();
		}
	}
}
