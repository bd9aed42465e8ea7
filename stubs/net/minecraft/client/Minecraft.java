// Stand-in for Minecraft's client: one per player, getInstance() being the one acting now.
// setScreen initialises the new screen with this client's window size in GUI units.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Map<UUID, Minecraft> CLIENTS = new HashMap<>();
    private static Minecraft acting;

    public final Font font = new Font();
    public ServerPlayer player;
    public Screen screen;
    public int windowWidth = 960;
    public int windowHeight = 540;
    /** The packets this client sent to the server. */
    public final List<Object> sentToServer = new ArrayList<>();

    /**
     * Null outside run() here, unlike Minecraft, whose single instance always exists.
     */
    public static Minecraft getInstance() {
        return acting;
    }

    /** The client of this player, made on first use. */
    public static Minecraft of(ServerPlayer player) {
        Minecraft client = CLIENTS.computeIfAbsent(player.getUUID(), id -> new Minecraft());
        client.player = player;
        return client;
    }

    /** Runs the action with this client acting, as the client thread would. */
    public void run(Runnable action) {
        Minecraft previous = acting;
        acting = this;
        try {
            action.run();
        } finally {
            acting = previous;
        }
    }

    public void execute(Runnable task) {
        run(task);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, windowWidth, windowHeight);
        }
    }
}
