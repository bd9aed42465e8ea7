/*
 * Server-to-client invitation to a party warp. It carries the warp id, who started it, where it
 * leads, how many seconds the player has to answer, the cost mode and a text of the receiver's own
 * cost. Fields are written in declaration order: UUID, two length-capped strings, a varint, an
 * enum, then a chat component. The buffer constructor reads them back in that same order.
 */
package dev.garnevel.waystones.network;

import dev.garnevel.waystones.warp.PartyWarpSettings;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyWarpRequestPayload(
        UUID warpId,
        String initiatorName,
        String destinationName,
        int timeoutSeconds,
        PartyWarpSettings.CostMode costMode,
        Component personalCost
) implements CustomPacketPayload {
    public static final Type<PartyWarpRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("better_party_x_waystones", "party_warp_request")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PartyWarpRequestPayload> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buffer) -> payload.write(buffer),
            buffer -> new PartyWarpRequestPayload(buffer)
    );

    public PartyWarpRequestPayload(RegistryFriendlyByteBuf buffer) {
        this(
                buffer.readUUID(),
                buffer.readUtf(32),
                buffer.readUtf(128),
                buffer.readVarInt(),
                buffer.readEnum(PartyWarpSettings.CostMode.class),
                ComponentSerialization.STREAM_CODEC.decode(buffer)
        );
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(this.warpId);
        buffer.writeUtf(this.initiatorName, 32);
        buffer.writeUtf(this.destinationName, 128);
        buffer.writeVarInt(this.timeoutSeconds);
        buffer.writeEnum(this.costMode);
        // The component is last and uses the registry-aware buffer, which the component codec
        // needs.
        ComponentSerialization.STREAM_CODEC.encode(buffer, this.personalCost);
    }

    @Override
    public Type<PartyWarpRequestPayload> type() {
        return TYPE;
    }
}
