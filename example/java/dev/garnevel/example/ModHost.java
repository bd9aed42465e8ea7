package dev.garnevel.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;

import dev.garnevel.api.v1.model.PartyMemberRole;
import dev.garnevel.api.v1.server.GarneVelServerApi;
import dev.garnevel.waystones.GarneVelXWaystones;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneTeleportContext;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.blay09.mods.waystones.api.error.WaystoneTeleportError;
import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The host's part: what Forge does to load the mod, and what the game and its players do around
 * it (a server, players joining, a party, waystones, a player's screen read and clicked).
 */
public final class ModHost {
    /**
     * Multiline mode lets ^ match at any line start. The group captures the quoted value of a
     * modId key, and only the first match is used.
     */
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static GarneVelXWaystones loaded;

    private ModHost() {
    }

    /** Reads the mod id from mods.toml and constructs the mod as Forge does, its configs under gameDirectory. */
    public static GarneVelXWaystones load(Path gameDirectory) {
        Matcher modId = MOD_ID.matcher(resource("META-INF/mods.toml"));
        // The id in mods.toml must equal the Mod annotation's value, otherwise nothing is loaded.
        if (!modId.find() || !modId.group(1).equals(GarneVelXWaystones.class.getAnnotation(Mod.class).value())) {
            throw new IllegalStateException("mods.toml does not name the mod GarneVelXWaystones is");
        }
        Language.load(modId.group(1));
        // Every call builds a new mod and rereads its configs from gameDirectory. It does not set
        // the instance that mod() returns.
        return new GarneVelXWaystones(new FMLJavaModLoadingContext(modId.group(1), gameDirectory));
    }

    /** The mod loaded once for this game, from the working directory. */
    public static synchronized GarneVelXWaystones mod() {
        // This is synchronized so the mod is built only once here. A mod built by an earlier
        // load() call is not reused.
        if (loaded == null) {
            loaded = load(Path.of("."));
        }
        return loaded;
    }

    private static String resource(String name) {
        try (InputStream in = ModHost.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static ServerPlayer join(MinecraftServer server, String name, int experienceLevels) {
        // Each join gets a random UUID, so two players with the same name are still distinct.
        ServerPlayer player = new ServerPlayer(server, new GameProfile(UUID.randomUUID(), name));
        player.giveExperienceLevels(experienceLevels);
        // Levels are given before the player is placed on the server's list.
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A party led by the leader with the others as plain members. */
    public static UUID party(MinecraftServer server, ServerPlayer leader, ServerPlayer... members) {
        // With no members, the party holds only the leader.
        UUID partyId = GarneVelServerApi.createParty(server, leader.getUUID());
        for (ServerPlayer member : members) {
            GarneVelServerApi.setRole(server, member.getUUID(), partyId, PartyMemberRole.MEMBER);
        }
        return partyId;
    }

    public static Waystone waystone(String name, int x) {
        return new Waystone(Component.literal(name), Level.OVERWORLD, new BlockPos(x, 64, 0));
    }

    /** The player stands at one waystone and picks the other, which costs the requirement. */
    public static WaystoneTeleportContext context(ServerPlayer player, Waystone from, Waystone to, WarpRequirement cost) {
        // The player is first moved to the centre of the source waystone, so the warp starts from
        // there whatever her earlier position.
        player.teleportTo(player.level().getServer().getLevel(from.getDimension()), Vec3.atCenterOf(from.getPos()));
        WaystoneTeleportContext context = new WaystoneTeleportContext(player, to, from);
        context.setRequirements(cost);
        return context;
    }

    public static CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> warp(ServerPlayer player, Waystone from, Waystone to, WarpRequirement cost) {
        // For a party warp, the future completes only once the warp resolves: after the answers, a
        // timeout, a logout or a server stop.
        return WaystonesAPI.tryTeleport(context(player, from, to, cost));
    }

    /** The texts the player's open screen draws, line by line. */
    public static List<String> screen(ServerPlayer player) {
        return draw(player).lines();
    }

    /** Draws the player's open screen, keeping each text with its position and colour. */
    public static GuiGraphics draw(ServerPlayer player) {
        Minecraft client = Minecraft.of(player);
        GuiGraphics graphics = new GuiGraphics();
        // The screen is rendered with the mouse at 0,0 and a partial tick of 0.
        client.run(() -> client.screen.render(graphics, 0, 0, 0));
        return graphics;
    }

    /** Clicks where the player's screen draws the label; returns whether a widget took the click. */
    public static boolean click(ServerPlayer player, String label) {
        // The first drawn text equal to the label wins. If no such text exists, this throws
        // NoSuchElementException.
        GuiGraphics.Text text = draw(player).texts().stream().filter(drawn -> drawn.text().equals(label)).findFirst().orElseThrow();
        Minecraft client = Minecraft.of(player);
        boolean[] clicked = new boolean[1];
        // This clicks one pixel inside the text's top-left corner with the left button, so the hit
        // lands on the widget that drew it. The array carries the result out of the lambda.
        client.run(() -> clicked[0] = client.screen.mouseClicked(text.x() + 1, text.y() + 1, 0));
        return clicked[0];
    }

    public static List<String> chat(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        // Messages come in the order the player received them, as plain strings.
        player.messages().forEach(message -> lines.add(message.getString()));
        return lines;
    }
}
