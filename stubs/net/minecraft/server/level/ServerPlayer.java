// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection and the
// system messages it received.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(server.overworld(), profile);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        // Only stores the message; Minecraft sends it to the client through the connection.
        messages.add(message);
    }

    public List<Component> messages() {
        return messages;
    }
}
