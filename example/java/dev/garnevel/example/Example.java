/*
 * Runs a scripted party warp on top of the loaded mod. ModHost loads the mod, and the config
 * timeout and each settings entry are printed. A server is then built with three players in one
 * party and two waystones at x = 0 and x = 500. Alice starts a paid warp; Bob's prompt is printed
 * and answered Accept, Carol's Decline, and each player's XP level, position and chat follow.
 * Last, Alice's Waystones button for a 6-level warp is printed before and after the party turns on
 * cost sharing.
 */
package dev.garnevel.example;

import java.nio.file.Path;
import java.util.List;

import dev.garnevel.api.v1.client.GarneVelClientApi;
import dev.garnevel.api.v1.server.GarneVelServerApi;
import dev.garnevel.waystones.AddonConfig;
import dev.garnevel.waystones.GarneVelXWaystones;
import dev.garnevel.waystones.warp.PartyWarpSettingDefinitions;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.client.gui.widget.WaystoneButton;
import net.blay09.mods.waystones.requirement.ExperienceLevelRequirement;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loads the mod as Forge would, with the game folder given as the first argument, then plays one
 * party warp the leader pays for: one member accepts on the prompt, the other declines. Last, the
 * leader's Waystones button for a warp she can't pay alone, before and after the party shares costs.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        // With no argument the working directory is the game folder, so the common config is
        // looked up under ./config.
        ModHost.load(Path.of(args.length > 0 ? args[0] : "."));
        System.out.println("Loaded " + GarneVelXWaystones.MOD_ID + "; party warp requests time out after "
                + AddonConfig.requestTimeoutSeconds() + " s");
        GarneVelClientApi.personalSettings().forEach(entry -> System.out.println("Personal settings entry: " + entry.id() + " \"" + entry.title().getString() + "\""));
        GarneVelClientApi.partyLeaderSettings().forEach(entry -> System.out.println("Party leader settings entry: " + entry.id() + " \"" + entry.title().getString() + "\""));

        MinecraftServer server = new MinecraftServer();
        ServerPlayer alice = ModHost.join(server, "Alice", 5);
        ServerPlayer bob = ModHost.join(server, "Bob", 0);
        ServerPlayer carol = ModHost.join(server, "Carol", 0);
        ModHost.party(server, alice, bob, carol);
        Waystone spawn = ModHost.waystone("Spawn", 0);
        Waystone harbor = ModHost.waystone("Harbor", 500);

        System.out.println();
        System.out.println("Alice leads a party with Bob and Carol and warps from Spawn to Harbor for 3 XP levels.");
        // warp first places Alice at Spawn, then asks Waystones to teleport her to Harbor. The
        // returned future is not kept, because the outcome is read from the chat printed below.
        ModHost.warp(alice, spawn, harbor, new ExperienceLevelRequirement(3));
        System.out.println("Bob's screen:");
        ModHost.screen(bob).forEach(line -> System.out.println("  | " + line));
        System.out.println("Bob clicks Accept, Carol clicks Decline.");
        // click finds where Bob's open prompt draws the label and clicks just inside it, which
        // answers the request.
        ModHost.click(bob, "Accept");
        ModHost.click(carol, "Decline");
        for (ServerPlayer player : List.of(alice, bob, carol)) {
            System.out.println();
            System.out.println(player.getGameProfile().getName() + " (XP level " + player.experienceLevel + ", at "
                    + (player.position().x() > 250 ? "Harbor" : "Spawn") + ") reads in chat:");
            ModHost.chat(player).forEach(line -> System.out.println("  " + line));
        }

        System.out.println();
        System.out.println("At Harbor, Alice opens the Waystones menu; Spawn costs 6 XP levels, she has " + alice.experienceLevel + ".");
        printButton(alice, spawn);
        // The setting is addressed through the leader's UUID, not a party id, and applies to the
        // party she leads.
        GarneVelServerApi.setPartySetting(server, alice.getUUID(), PartyWarpSettingDefinitions.PARTY_SHARES_COSTS, true);
        System.out.println("The party now shares costs:");
        printButton(alice, spawn);
    }

    private static void printButton(ServerPlayer player, Waystone waystone) {
        Minecraft.of(player).run(() -> {
            // The requirement matches the 6-level Spawn cost printed above. The press handler does
            // nothing because only the label and the active flag are read.
            WaystoneButton button = new WaystoneButton(0, 0, 200, waystone, new ExperienceLevelRequirement(6), pressed -> {
            });
            System.out.println("  [" + button.getMessage().getString() + "] " + (button.active ? "selectable" : "not selectable"));
        });
    }
}
