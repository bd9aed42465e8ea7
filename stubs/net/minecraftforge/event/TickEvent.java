// Stand-in for Forge's TickEvent: the server tick events.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        public ServerTickEvent(MinecraftServer server) {
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }

        public static class Post extends ServerTickEvent {
            public Post(MinecraftServer server) {
                super(server);
            }
        }
    }
}
