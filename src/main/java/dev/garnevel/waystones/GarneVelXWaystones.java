/*
 * Mod entry point. It checks the party API version, then registers setting definitions, config,
 * network payloads and Waystones hooks. After that it forwards server ticks, player logouts and
 * server shutdown to one static coordinator. Client screen registration runs only on the client
 * side, and the nested lambda keeps the client class from loading on a dedicated server.
 */
package dev.garnevel.waystones;

import com.mojang.logging.LogUtils;

import dev.garnevel.api.v1.GarneVelApi;
import dev.garnevel.waystones.client.GarneVelXWaystonesClient;
import dev.garnevel.waystones.network.AddonNetwork;
import dev.garnevel.waystones.warp.PartyWarpCoordinator;
import dev.garnevel.waystones.warp.PartyWarpSettingDefinitions;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(GarneVelXWaystones.MOD_ID)
public final class GarneVelXWaystones {
	public static final String MOD_ID = "better_party_x_waystones";
	public static final Logger LOGGER = LogUtils.getLogger();
	public static final PartyWarpCoordinator PARTY_WARPS = new PartyWarpCoordinator();

	public GarneVelXWaystones(FMLJavaModLoadingContext context) {
		// Fails mod construction at once if the party API lacks version 1 support, instead of
		// failing later on a missing call.
		if (!GarneVelApi.supports(1)) {
			throw new IllegalStateException("Better Party Add-on API v1.1 is required");
		}
		IEventBus modEventBus = context.getModEventBus();
		PartyWarpSettingDefinitions.register();
		context.registerConfig(ModConfig.Type.COMMON, AddonConfig.SPEC);
		AddonNetwork.register();
		// Puts this instance's @SubscribeEvent handlers below on the game event bus.
		MinecraftForge.EVENT_BUS.register(this);
		PARTY_WARPS.registerWaystonesEvents();

		// The supplier-of-runnable shape means GarneVelXWaystonesClient is referenced only when
		// the client branch actually runs.
		DistExecutor.unsafeRunWhenOn(
				Dist.CLIENT,
				() -> () -> GarneVelXWaystonesClient.register(modEventBus));
	}

	public static MutableComponent prefix() {
		return Component.literal("[Better Party X Waystones] ");
	}

	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent.Post event) {
		// Runs after each server tick and hands the server to the coordinator for its per-tick
		// work.
		PARTY_WARPS.tick(event.getServer());
	}

	@SubscribeEvent
	public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Only server-side players are passed on; the pattern both filters and casts.
		if (event.getEntity() instanceof ServerPlayer player) {
			PARTY_WARPS.handleLogout(player);
		}
	}

	@SubscribeEvent
	public void onServerStopped(ServerStoppedEvent event) {
		// PARTY_WARPS is static, so it is cleared here before another server can start in the same
		// game session.
		PARTY_WARPS.clear(event.getServer());
	}
}
