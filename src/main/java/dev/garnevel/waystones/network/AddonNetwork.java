/*
 * Builds one Forge channel for the party warp messages. Requests and closed notices go from the
 * server to a player, and responses come back from players to the server. register must run before
 * any send, since it adds all three message types and then builds the channel. Client handlers run
 * on the main thread and only on the client dist, through DistExecutor. Responses are handed to
 * PARTY_WARPS together with the player who sent them.
 */
package dev.garnevel.waystones.network;

import dev.garnevel.waystones.GarneVelXWaystones;
import dev.garnevel.waystones.client.PartyWarpClient;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class AddonNetwork {
    /**
     * Any change to this version, or to a payload's wire layout, needs client and server updated
     * together.
     */
    private static final SimpleChannel CHANNEL = ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("better_party_x_waystones", "main"))
            .networkProtocolVersion(5)
            .simpleChannel();

    private AddonNetwork() {
    }

    /**
     * Message types are added in order and the channel is built last. Adding a type after build is
     * outside this sequence.
     */
    public static void register() {
        CHANNEL.messageBuilder(PartyWarpRequestPayload.class, NetworkDirection.PLAY_TO_CLIENT)
                .codec(PartyWarpRequestPayload.STREAM_CODEC)
                .consumerMainThread((payload, context) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PartyWarpClient.handleRequest(payload)))
                .add();

        CHANNEL.messageBuilder(PartyWarpClosedPayload.class, NetworkDirection.PLAY_TO_CLIENT)
                .codec(PartyWarpClosedPayload.STREAM_CODEC)
                .consumerMainThread((payload, context) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PartyWarpClient.handleClosed(payload)))
                .add();

        CHANNEL.messageBuilder(PartyWarpResponsePayload.class, NetworkDirection.PLAY_TO_SERVER)
                .codec(PartyWarpResponsePayload.STREAM_CODEC)
                .consumerMainThread(AddonNetwork::handleResponse)
                .add();

        CHANNEL.build();
    }

    private static void handleResponse(PartyWarpResponsePayload payload, CustomPayloadEvent.Context context) {
        // With no sending player there is nobody to attribute the answer to, so the message is
        // dropped.
        ServerPlayer player = context.getSender();
        if (player != null) {
            GarneVelXWaystones.PARTY_WARPS.respond(player, payload.warpId(), payload.accepted());
        }
    }

    /**
     * The two sendToPlayer overloads are chosen by payload type and both target a single player.
     */
    public static void sendToPlayer(ServerPlayer player, PartyWarpRequestPayload payload) {
        CHANNEL.send(payload, PacketDistributor.PLAYER.with(player));
    }

    public static void sendToPlayer(ServerPlayer player, PartyWarpClosedPayload payload) {
        CHANNEL.send(payload, PacketDistributor.PLAYER.with(player));
    }

    public static void sendToServer(PartyWarpResponsePayload payload) {
        CHANNEL.send(payload, PacketDistributor.SERVER.noArg());
    }
}
