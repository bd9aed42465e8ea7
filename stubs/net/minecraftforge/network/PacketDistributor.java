// Stand-in for Forge's PacketDistributor: to one player's client, or to the server.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final PacketDistributor PLAYER = new PacketDistributor();
    public static final PacketDistributor SERVER = new PacketDistributor();

    private PacketDistributor() {
    }

    public PacketTarget with(ServerPlayer player) {
        return new PacketTarget(player);
    }

    public PacketTarget noArg() {
        return new PacketTarget(null);
    }

    /** A player's client, or the server when player is null. */
    public record PacketTarget(ServerPlayer player) {
    }
}
