/*
 * Server-to-client notice that the party warp with the given id has closed. On the wire it is just
 * the UUID.
 */
package dev.garnevel.waystones.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyWarpClosedPayload(UUID warpId) implements CustomPacketPayload {
    public static final Type<PartyWarpClosedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("better_party_x_waystones", "party_warp_closed")
    );

    /**
     * The codec delegates to write and to the buffer constructor, so those two must handle the
     * same fields in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyWarpClosedPayload> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buffer) -> payload.write(buffer),
            buffer -> new PartyWarpClosedPayload(buffer)
    );

    public PartyWarpClosedPayload(RegistryFriendlyByteBuf buffer) {
        this(buffer.readUUID());
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(this.warpId);
    }

    @Override
    public Type<PartyWarpClosedPayload> type() {
        return TYPE;
    }
}
