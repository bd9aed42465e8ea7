// Stand-in for Forge's CustomPayloadEvent: the context a received packet is handled in.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    /** The sender is the player a server-bound packet came from; null on the client. */
    public record Context(ServerPlayer getSender) {
    }
}
