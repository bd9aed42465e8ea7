// Stand-in for the party mod's client side: the local player's party, member and settings, the
// settings entries add-ons register, and the listeners fired on each member's client.
package dev.garnevel.api.v1.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import dev.garnevel.api.v1.Subscription;
import dev.garnevel.api.v1.model.PartyMemberView;
import dev.garnevel.api.v1.model.PartyView;
import dev.garnevel.api.v1.server.GarneVelServerApi;
import dev.garnevel.api.v1.settings.AddonSettingDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class GarneVelClientApi {
    public record SettingsEntry(String id, Component title, Function<Screen, Screen> screenFactory) {
    }

    public record PartyChangeEvent(Optional<PartyView> party) {
    }

    public record AddonSettingChangeEvent(String key) {
    }

    private static final List<SettingsEntry> PERSONAL_SETTINGS = new ArrayList<>();
    private static final List<SettingsEntry> PARTY_LEADER_SETTINGS = new ArrayList<>();
    private static final List<Consumer<PartyChangeEvent>> PARTY_LISTENERS = new ArrayList<>();
    private static final List<Consumer<AddonSettingChangeEvent>> SETTING_LISTENERS = new ArrayList<>();

    private GarneVelClientApi() {
    }

    public static void registerPersonalSettings(String id, Component title, Function<Screen, Screen> screenFactory) {
        PERSONAL_SETTINGS.add(new SettingsEntry(id, title, screenFactory));
    }

    public static void registerPartyLeaderSettings(String id, Component title, Function<Screen, Screen> screenFactory) {
        PARTY_LEADER_SETTINGS.add(new SettingsEntry(id, title, screenFactory));
    }

    public static List<SettingsEntry> personalSettings() {
        return PERSONAL_SETTINGS;
    }

    public static List<SettingsEntry> partyLeaderSettings() {
        return PARTY_LEADER_SETTINGS;
    }

    public static Subscription addPartyChangeListener(Consumer<PartyChangeEvent> listener) {
        PARTY_LISTENERS.add(listener);
        return () -> PARTY_LISTENERS.remove(listener);
    }

    public static Subscription addAddonSettingChangeListener(Consumer<AddonSettingChangeEvent> listener) {
        SETTING_LISTENERS.add(listener);
        return () -> SETTING_LISTENERS.remove(listener);
    }

    private static ServerPlayer localPlayer() {
        return Minecraft.getInstance() == null ? null : Minecraft.getInstance().player;
    }

    public static Optional<PartyView> currentParty() {
        ServerPlayer player = localPlayer();
        return player == null ? Optional.empty() : GarneVelServerApi.partyOf(player.level().getServer(), player.getUUID());
    }

    public static Optional<PartyMemberView> localMember() {
        return currentParty().flatMap(party -> party.members().stream()
                .filter(member -> member.playerId().equals(localPlayer().getUUID()))
                .findFirst());
    }

    public static <T> T partySetting(AddonSettingDefinition<T> definition) {
        return currentParty()
                .map(party -> GarneVelServerApi.partySetting(localPlayer().level().getServer(), party.partyId(), definition))
                .orElse(definition.defaultValue());
    }

    public static boolean canManagePartyAddonSetting(AddonSettingDefinition<?> definition) {
        return localMember().map(member -> definition.writePolicy().allows(member.role())).orElse(false);
    }

    /** Sends the change to the server, which stores it if the write policy allows. */
    public static <T> void requestPartySetting(AddonSettingDefinition<T> definition, T value) {
        ServerPlayer player = localPlayer();
        if (player != null) {
            GarneVelServerApi.setPartySetting(player.level().getServer(), player.getUUID(), definition, value);
        }
    }

    /** Fires the party-change listeners on the clients of these players who are online. */
    public static void partyChanged(MinecraftServer server, Collection<UUID> playerIds) {
        forEachClient(server, playerIds, () -> List.copyOf(PARTY_LISTENERS).forEach(listener -> listener.accept(new PartyChangeEvent(currentParty()))));
    }

    /** Fires the setting-change listeners on the clients of these players who are online. */
    public static void settingChanged(MinecraftServer server, Collection<UUID> playerIds, String key) {
        forEachClient(server, playerIds, () -> List.copyOf(SETTING_LISTENERS).forEach(listener -> listener.accept(new AddonSettingChangeEvent(key))));
    }

    private static void forEachClient(MinecraftServer server, Collection<UUID> playerIds, Runnable action) {
        for (UUID id : List.copyOf(playerIds)) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                Minecraft.of(player).run(action);
            }
        }
    }
}
