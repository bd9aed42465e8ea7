/*
 * Client-to-server answer to a party warp invitation: the warp id plus whether the player
 * accepted. On the wire it is the UUID followed by one boolean.
 */
package dev.garnevel.waystones.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyWarpResponsePayload(UUID warpId, boolean accepted) implements CustomPacketPayload {
    public static final Type<PartyWarpResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("better_party_x_waystones", "party_warp_response")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PartyWarpResponsePayload> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buffer) -> payload.write(buffer),
            buffer -> new PartyWarpResponsePayload(buffer)
    );

    public PartyWarpResponsePayload(RegistryFriendlyByteBuf buffer) {
        // Reads in the same order write uses: UUID, then the boolean.
        this(buffer.readUUID(), buffer.readBoolean());
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(this.warpId);
        buffer.writeBoolean(this.accepted);
    }

    @Override
    public Type<PartyWarpResponsePayload> type() {
        return TYPE;
    }
}
