// Stand-in for the party mod's server side: parties per server with their members' roles and
// add-on setting values; changes reach the members' clients.
package dev.garnevel.api.v1.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.garnevel.api.v1.client.GarneVelClientApi;
import dev.garnevel.api.v1.model.PartyMemberRole;
import dev.garnevel.api.v1.model.PartyMemberView;
import dev.garnevel.api.v1.model.PartyView;
import dev.garnevel.api.v1.settings.AddonSettingDefinition;

import net.minecraft.server.MinecraftServer;

public final class GarneVelServerApi {
    private record Party(UUID id, Map<UUID, PartyMemberRole> roles, Map<String, Object> settings) {
    }

    private static final Map<MinecraftServer, Map<UUID, Party>> PARTIES = new WeakHashMap<>();

    private GarneVelServerApi() {
    }

    private static Map<UUID, Party> parties(MinecraftServer server) {
        return PARTIES.computeIfAbsent(server, ignored -> new LinkedHashMap<>());
    }

    private static Optional<Party> find(MinecraftServer server, UUID playerId) {
        return parties(server).values().stream().filter(party -> party.roles.containsKey(playerId)).findFirst();
    }

    public static Optional<PartyView> partyOf(MinecraftServer server, UUID playerId) {
        return find(server, playerId).map(party -> {
            List<PartyMemberView> members = new ArrayList<>();
            party.roles.forEach((id, role) -> members.add(new PartyMemberView(id, role, server.getPlayerList().getPlayer(id) != null)));
            return new PartyView(party.id, List.copyOf(members));
        });
    }

    public static Optional<PartyMemberRole> roleOf(MinecraftServer server, UUID playerId) {
        return find(server, playerId).map(party -> party.roles.get(playerId));
    }

    @SuppressWarnings("unchecked")
    public static <T> T partySetting(MinecraftServer server, UUID partyId, AddonSettingDefinition<T> definition) {
        Party party = parties(server).get(partyId);
        return party == null ? definition.defaultValue() : (T) party.settings.getOrDefault(definition.key(), definition.defaultValue());
    }

    /** Makes a party led by the player, who first leaves any other party. */
    public static UUID createParty(MinecraftServer server, UUID leaderId) {
        setRole(server, leaderId, null, null);
        Party party = new Party(UUID.randomUUID(), new LinkedHashMap<>(), new HashMap<>());
        parties(server).put(party.id, party);
        setRole(server, leaderId, party.id, PartyMemberRole.LEADER);
        return party.id;
    }

    /** Puts the player into the party with the role, or out of any party when partyId is null. */
    public static void setRole(MinecraftServer server, UUID playerId, UUID partyId, PartyMemberRole role) {
        Optional<Party> previous = find(server, playerId);
        previous.filter(party -> !party.id.equals(partyId)).ifPresent(party -> {
            party.roles.remove(playerId);
            GarneVelClientApi.partyChanged(server, Set.of(playerId));
            GarneVelClientApi.partyChanged(server, party.roles.keySet());
        });
        if (partyId != null) {
            Party party = parties(server).get(partyId);
            party.roles.put(playerId, role);
            GarneVelClientApi.partyChanged(server, party.roles.keySet());
        }
    }

    /** Stores the value when the player's role may write it by the definition's policy. */
    public static <T> boolean setPartySetting(MinecraftServer server, UUID playerId, AddonSettingDefinition<T> definition, T value) {
        Party party = find(server, playerId).orElse(null);
        if (party == null || !definition.writePolicy().allows(party.roles.get(playerId))) {
            return false;
        }
        party.settings.put(definition.key(), value);
        GarneVelClientApi.settingChanged(server, party.roles.keySet(), definition.key());
        return true;
    }
}
