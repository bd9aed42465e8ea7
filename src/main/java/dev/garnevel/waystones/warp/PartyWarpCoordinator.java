/*
 * Lets a party leader, or an officer where the party allows it, take online party members along on
 * a Waystones teleport once they agree to go. The Pre listener starts a WarpSession and sends
 * consent prompts, and respond, tick and handleLogout feed answers, timeouts and disconnects into
 * it. In initiator-paid mode the session is also indexed by its teleport context: a Prepare task
 * waits on the consent future and adds the accepted players, and the Complete listener reports the
 * outcome. In shared mode the Pre event is canceled. After a unanimous yes, launchShared checks
 * everything again, charges every share in one transaction and re-fires the flagged context,
 * rolling the charge back if the teleport fails. tick must run every server tick for timeouts to
 * fire, and clear ends all state for a stopping server.
 */
package dev.garnevel.waystones.warp;

import com.mojang.datafixers.util.Either;

import dev.garnevel.api.v1.model.PartyMemberRole;
import dev.garnevel.api.v1.model.PartyMemberView;
import dev.garnevel.api.v1.model.PartyView;
import dev.garnevel.api.v1.server.GarneVelServerApi;
import dev.garnevel.waystones.AddonConfig;
import dev.garnevel.waystones.GarneVelXWaystones;
import dev.garnevel.waystones.network.AddonNetwork;
import dev.garnevel.waystones.network.PartyWarpClosedPayload;
import dev.garnevel.waystones.network.PartyWarpRequestPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.waystones.api.EntityTeleportResult;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneTeleportContext;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.blay09.mods.waystones.api.error.WaystoneTeleportError;
import net.blay09.mods.waystones.api.event.WaystoneTeleportEvent;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Coordinates party warps for Waystones teleports.
 *
 * <p>The {@link WaystoneTeleportEvent.Pre} listener starts a session and asks the online party
 * members for consent. When the initiator pays, a {@link WaystoneTeleportEvent.Prepare} task holds
 * the teleport until every candidate has responded or the request times out. When the party shares
 * costs, the teleport is canceled and re-fired once every participant's share has been charged.
 */
public final class PartyWarpCoordinator {
    /**
     * Marks a context this coordinator already owns, so beforeTeleport ignores it when Waystones
     * fires Pre again for it and never opens a second session.
     */
    private static final ResourceLocation PARTY_WARP_FLAG =
            ResourceLocation.fromNamespaceAndPath("better_party_x_waystones", "party_warp");

    /**
     * One ServerState per server instance, created lazily by state() and dropped by clear().
     */
    private final Map<MinecraftServer, ServerState> states = new HashMap<>();
    /**
     * Registering the listeners twice would handle every teleport event twice, so later calls
     * return early.
     */
    private boolean eventsRegistered;

    public void registerWaystonesEvents() {
        if (eventsRegistered) return;
        eventsRegistered = true;
        Balm.getEvents().onEvent(WaystoneTeleportEvent.Pre.class, this::beforeTeleport);
        Balm.getEvents().onEvent(WaystoneTeleportEvent.Prepare.class, this::prepareTeleport);
        Balm.getEvents().onEvent(WaystoneTeleportEvent.Complete.class, this::completeTeleport);
    }

    /**
     * Only the first answer from a listed candidate counts, and answers to unknown or closed
     * sessions are ignored. Once every candidate has answered, the session resolves at once
     * instead of waiting for the timeout.
     */
    public void respond(ServerPlayer player, UUID warpId, boolean accepted) {
        ServerState state = states.get(player.level().getServer());
        WarpSession session = state == null ? null : state.sessionsById.get(warpId);
        if (session == null || session.responsesClosed) return;
        // responded.add returns false for a player who already answered, which drops repeat
        // clicks.
        if (!session.candidateIds.contains(player.getUUID()) || !session.responded.add(player.getUUID())) return;

        if (accepted) {
            session.accepted.add(player.getUUID());
            message(player, "better_party_x_waystones.message.accepted", ChatFormatting.GREEN, session.destinationName);
        } else {
            message(player, "better_party_x_waystones.message.declined", ChatFormatting.YELLOW, session.destinationName);
            // A shared-cost warp needs every candidate to agree, so a single decline ends it at
            // once.
            if (session.costMode == PartyWarpSettings.CostMode.PARTY_SHARES) {
                abortShared(state, session, "better_party_x_waystones.message.shared_declined", player.getGameProfile().getName());
                return;
            }
        }

        // Example: candidates {A, B} in initiator-paid mode; A accepts, then B declines, so
        // responded is {A, B} and consent completes with {A}.
        if (session.responded.containsAll(session.candidateIds)) {
            if (session.costMode == PartyWarpSettings.CostMode.PARTY_SHARES) launchShared(state, session);
            else closeInitiatorPaid(state, session);
        }
    }

    /**
     * Sessions are copied out first because closing or aborting removes them from sessionsById
     * during the loop.
     */
    public void tick(MinecraftServer server) {
        ServerState state = states.get(server);
        if (state == null) return;
        long now = server.getTickCount();
        for (WarpSession session : List.copyOf(state.sessionsById.values())) {
            // A session expires on the first tick where the tick count reaches expiresAtTick.
            if (session.responsesClosed || session.expiresAtTick > now) continue;
            if (session.costMode == PartyWarpSettings.CostMode.PARTY_SHARES) {
                abortShared(state, session, "better_party_x_waystones.message.shared_timeout");
            } else {
                closeInitiatorPaid(state, session);
            }
        }
    }

    /**
     * Any disconnect by a participant aborts a shared warp. In initiator-paid mode a leaving
     * candidate counts as an answer that is not a yes, and the session closes once that completes
     * the set of answers.
     */
    public void handleLogout(ServerPlayer player) {
        ServerState state = states.get(player.level().getServer());
        if (state == null) return;
        for (WarpSession session : List.copyOf(state.sessionsById.values())) {
            if (!session.participantIds.contains(player.getUUID())) continue;

            if (session.costMode == PartyWarpSettings.CostMode.PARTY_SHARES) {
                abortShared(state, session, "better_party_x_waystones.message.shared_disconnect", player.getGameProfile().getName());
                continue;
            }

            if (session.initiatorId.equals(player.getUUID())) {
                // With the initiator gone, pending prompts close and no passengers are added.
                session.accepted.clear();
                closeInitiatorPaid(state, session);
            } else if (session.responded.add(player.getUUID())
                    && session.responded.containsAll(session.candidateIds)) {
                closeInitiatorPaid(state, session);
            }
        }
    }

    /**
     * The two maps are merged because an initiator-paid session leaves sessionsById when it closes
     * but stays in sessionsByContext until Complete. The HashSet visits a session found in both
     * maps only once. Completing consent with an empty set lets any waiting Prepare task finish
     * without adding players.
     */
    public void clear(MinecraftServer server) {
        ServerState state = states.remove(server);
        if (state == null) return;
        Set<WarpSession> sessions = new HashSet<>(state.sessionsById.values());
        sessions.addAll(state.sessionsByContext.values());
        for (WarpSession session : sessions) {
            session.responsesClosed = true;
            session.transaction.ifPresent(NativeWaystoneCosts.Transaction::rollback);
            // complete has no effect on a future that has already been completed.
            session.consent.complete(Set.of());
        }
    }

    /**
     * Each early return leaves the event untouched, so Waystones goes on with a normal
     * single-player teleport.
     */
    private void beforeTeleport(WaystoneTeleportEvent.Pre event) {
        WaystoneTeleportContext context = event.getContext();
        // The shared launch re-enters this event with the same flagged context.
        if (context.hasFlag(PARTY_WARP_FLAG) || !(context.getEntity() instanceof ServerPlayer initiator)) return;

        MinecraftServer server = initiator.level().getServer();
        PartyView party = GarneVelServerApi.partyOf(server, initiator.getUUID()).orElse(null);
        if (party == null) return;

        PartyWarpSettings settings = settings(server, party.partyId());
        PartyMemberRole role = GarneVelServerApi.roleOf(server, initiator.getUUID()).orElse(null);
        if (!PartyWarpRules.mayStart(role, settings.officersMayStart())) return;

        List<UUID> candidates = collectOnlineCandidates(initiator, party);
        if (candidates.isEmpty()) return;

        List<UUID> participantIds = new ArrayList<>(candidates.size() + 1);
        participantIds.add(initiator.getUUID());
        participantIds.addAll(candidates);
        List<ServerPlayer> participants = resolveParticipants(server, participantIds);
        // Gives up if any participant no longer resolves to an online player.
        if (participants.size() != participantIds.size()) return;

        // Shared mode returns here without canceling the event, because it cannot split a cost it
        // could not extract.
        Optional<NativeWaystoneCosts.CostBundle> costs = NativeWaystoneCosts.extract(event.getRequirements());
        if (settings.costMode() == PartyWarpSettings.CostMode.PARTY_SHARES && costs.isEmpty()) {
            message(initiator, "better_party_x_waystones.message.warp_failed", ChatFormatting.RED);
            return;
        }

        // In initiator-paid mode the zero bundle only feeds the total shown to the initiator.
        NativeWaystoneCosts.CostBundle costBundle = costs.orElse(new NativeWaystoneCosts.CostBundle(0, 0, List.of()));
        // Shares cover the initiator and every candidate, keyed by player UUID; initiator-paid
        // mode keeps no shares.
        Map<UUID, NativeWaystoneCosts.CostShare> shares = settings.costMode() == PartyWarpSettings.CostMode.PARTY_SHARES
                ? costBundle.split(participants) : Map.of();

        // The flag is set before any cancel or re-fire, so every later Pre for this context
        // returns at the top.
        context.addFlag(PARTY_WARP_FLAG);
        WarpSession session = new WarpSession(UUID.randomUUID(), context, initiator.getUUID(), party.partyId(),
                List.copyOf(participantIds), Set.copyOf(candidates),
                context.getTargetWaystone().getEffectiveName().getString(),
                server.getTickCount() + AddonConfig.requestTimeoutSeconds() * 20L,
                settings.costMode(), costBundle, shares);
        ServerState state = state(server);
        state.sessionsById.put(session.id, session);

        if (settings.costMode() == PartyWarpSettings.CostMode.PARTY_SHARES) {
            // Cancel before Waystones charges; launchShared re-fires the same context after every
            // share has been charged.
            event.setCanceled(true);
        } else {
            // Paying alone must remain Waystones' native full-cost path.
            state.sessionsByContext.put(context, session);
        }
        // Requests go out only after the session is stored in sessionsById, where respond looks it
        // up.
        sendRequests(server, session, initiator);

        // The initiator sees the full cost, and in shared mode also their own share, or FREE if
        // they have none.
        Component total = costBundle.fullCost().description();
        if (settings.costMode() == PartyWarpSettings.CostMode.PARTY_SHARES) {
            Component own = shares.getOrDefault(initiator.getUUID(), NativeWaystoneCosts.CostShare.FREE).description();
            message(initiator, "better_party_x_waystones.message.shared_requests_sent",
                    ChatFormatting.AQUA, candidates.size(), session.destinationName, total, own);
        } else {
            message(initiator, "better_party_x_waystones.message.initiator_requests_sent",
                    ChatFormatting.AQUA, candidates.size(), session.destinationName, total);
        }
    }

    /**
     * Only initiator-paid sessions are in sessionsByContext, so a shared launch does not get this
     * task. The added task completes only when consent does. If an earlier step already produced
     * an error, it passes that error on without adding anyone. Otherwise it adds the accepted
     * players who still qualify and returns the previous result unchanged.
     */
    private void prepareTeleport(WaystoneTeleportEvent.Prepare event) {
        WaystoneTeleportContext context = event.getContext();
        MinecraftServer server = context.getEntity().level().getServer();
        ServerState state = server == null ? null : states.get(server);
        WarpSession session = state == null ? null : state.sessionsByContext.get(context);
        if (session == null) return;
        event.addPreparationTask(previous -> session.consent.thenApply(accepted -> {
            if (previous.right().isPresent()) return previous;
            addPlayers(server, session, accepted);
            return previous;
        }));
    }

    /**
     * remove both finds the session and detaches it, so each teleport is reported only once.
     * Passengers counted are only entities that teleported successfully and whose UUID is in the
     * accepted set.
     */
    private void completeTeleport(WaystoneTeleportEvent.Complete event) {
        WaystoneTeleportContext context = event.getContext();
        MinecraftServer server = context.getEntity().level().getServer();
        ServerState state = server == null ? null : states.get(server);
        WarpSession session = state == null ? null : state.sessionsByContext.remove(context);
        if (session == null) return;

        // Closes prompts and completes consent if the teleport finished before the answers were
        // settled.
        if (!session.responsesClosed) closeInitiatorPaid(state, session);
        boolean success = event.getPrimaryResult().map(EntityTeleportResult::isSuccessful).orElse(false)
                && event.getTeleportError().isEmpty();
        if (!success) {
            notifyAll(server, session, "better_party_x_waystones.message.warp_failed", ChatFormatting.RED);
            return;
        }
        Set<UUID> passengers = new HashSet<>();
        event.getAdditionalResults().stream()
                .filter(EntityTeleportResult::isSuccessful)
                .map(result -> result.entity().getUUID())
                .filter(session.accepted::contains)
                .forEach(passengers::add);
        notifySuccess(server, session, passengers);
    }

    /**
     * Runs once every candidate has answered a shared warp. Because time has passed since the
     * request, it checks unanimity, presence, life, spectator state, membership, the source
     * waystone or warp item, and the initiator's right to start. Then it checks each share,
     * charges them all together and re-fires the same flagged context.
     */
    private void launchShared(ServerState state, WarpSession session) {
        if (session.responsesClosed || !session.accepted.containsAll(session.candidateIds)) {
            abortShared(state, session, "better_party_x_waystones.message.shared_not_unanimous");
            return;
        }
        MinecraftServer server = session.context.getEntity().level().getServer();
        if (server == null) {
            abortShared(state, session, "better_party_x_waystones.message.warp_failed");
            return;
        }
        List<ServerPlayer> participants = resolveParticipants(server, session.participantIds);
        if (participants.size() != session.participantIds.size()
                || participants.stream().anyMatch(player -> !player.isAlive() || player.isSpectator()
                || !isStillMember(server, player.getUUID(), session.partyId))
                || !sourceStillValid(server, session.context, participants.getFirst())) {
            abortShared(state, session, "better_party_x_waystones.message.shared_invalid");
            return;
        }
        ServerPlayer initiator = participants.getFirst();
        PartyView party = GarneVelServerApi.partyOf(server, initiator.getUUID()).orElse(null);
        PartyMemberRole role = GarneVelServerApi.roleOf(server, initiator.getUUID()).orElse(null);
        // Settings are read again, so an officers setting turned off during the wait stops an
        // officer's launch.
        PartyWarpSettings current = party == null ? PartyWarpSettings.DEFAULT : settings(server, party.partyId());
        if (party == null || !party.partyId().equals(session.partyId)
                || !PartyWarpRules.mayStart(role, current.officersMayStart())) {
            abortShared(state, session, "better_party_x_waystones.message.shared_invalid");
            return;
        }

        // Checking every share up front names the player who cannot pay; the atomic charge below
        // remains the authoritative guard.
        for (ServerPlayer participant : participants) {
            NativeWaystoneCosts.CostShare share = session.shares.getOrDefault(participant.getUUID(), NativeWaystoneCosts.CostShare.FREE);
            if (!share.canAfford(participant)) {
                abortShared(state, session, "better_party_x_waystones.message.shared_cannot_pay",
                        participant.getGameProfile().getName(), share.description());
                return;
            }
        }

        // Returns empty when the charge fails, for example if a player's resources changed after
        // the check above.
        Optional<NativeWaystoneCosts.Transaction> transaction = NativeWaystoneCosts.chargeAtomically(participants, session.shares);
        if (transaction.isEmpty()) {
            abortShared(state, session, "better_party_x_waystones.message.shared_cannot_pay_unknown");
            return;
        }
        // The transaction is stored so completeShared and clear can roll it back.
        session.transaction = transaction;
        session.responsesClosed = true;
        // After this, respond ignores the session, and because it was never put in
        // sessionsByContext, Prepare and Complete skip it too; completeShared handles the result.
        state.sessionsById.remove(session.id);
        closePrompts(session);
        // Every candidate is added, since unanimity was checked above; addPlayers still drops
        // anyone who no longer qualifies.
        addPlayers(server, session, session.candidateIds);
        // The completion callback may run off the server thread, so server.execute moves
        // completeShared back onto it before any session or player is touched.
        WaystonesAPI.forceTeleportAsync(session.context).whenComplete((result, throwable) ->
                server.execute(() -> completeShared(server, session, result, throwable)));
    }

    /**
     * Either every participant arrives or everyone's share is rolled back. Example: participants
     * {I, A, B} but only {I, A} teleported; containsAll fails, so all three shares are refunded
     * and a partial-failure message is sent.
     */
    private void completeShared(MinecraftServer server, WarpSession session,
                                Either<List<Entity>, WaystoneTeleportError> result, Throwable throwable) {
        if (throwable != null || result == null || result.right().isPresent()) {
            session.transaction.ifPresent(NativeWaystoneCosts.Transaction::rollback);
            notifyAll(server, session, "better_party_x_waystones.message.warp_failed", ChatFormatting.RED);
            return;
        }
        Set<UUID> teleported = new HashSet<>();
        result.left().orElse(List.of()).stream().map(Entity::getUUID).forEach(teleported::add);
        if (!teleported.containsAll(session.participantIds)) {
            session.transaction.ifPresent(NativeWaystoneCosts.Transaction::rollback);
            notifyAll(server, session, "better_party_x_waystones.message.shared_partial_failure", ChatFormatting.RED);
            return;
        }
        // Passengers are all teleported entities apart from the initiator, so the count sent to
        // the initiator is that set's size.
        Set<UUID> passengers = new HashSet<>(teleported);
        passengers.remove(session.initiatorId);
        notifySuccess(server, session, passengers);
    }

    /**
     * Skips anyone who is offline, dead, spectating or has left the session's party since being
     * asked.
     */
    private void addPlayers(MinecraftServer server, WarpSession session, Set<UUID> ids) {
        for (UUID id : ids) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null && player.isAlive() && !player.isSpectator()
                    && isStillMember(server, id, session.partyId)) {
                session.context.addAdditionalEntity(player);
            }
        }
    }

    /**
     * Each prompt carries that candidate's own share description, which is FREE in initiator-paid
     * mode because shares is empty.
     */
    private void sendRequests(MinecraftServer server, WarpSession session, ServerPlayer initiator) {
        for (UUID id : session.candidateIds) {
            ServerPlayer candidate = server.getPlayerList().getPlayer(id);
            if (candidate != null) {
                AddonNetwork.sendToPlayer(candidate, new PartyWarpRequestPayload(
                        session.id, initiator.getGameProfile().getName(), session.destinationName,
                        AddonConfig.requestTimeoutSeconds(), session.costMode,
                        session.shares.getOrDefault(id, NativeWaystoneCosts.CostShare.FREE).description()));
            }
        }
    }

    /**
     * Runs at most once per session. The session leaves sessionsById but keeps its
     * sessionsByContext entry so Complete can still report. consent receives a copy, so later
     * changes to accepted do not reach the Prepare task.
     */
    private void closeInitiatorPaid(ServerState state, WarpSession session) {
        if (session.responsesClosed) return;
        session.responsesClosed = true;
        state.sessionsById.remove(session.id);
        closePrompts(session);
        session.consent.complete(Set.copyOf(session.accepted));
    }

    /**
     * Runs at most once, since responsesClosed is checked first. It clears the prompts and sends
     * the reason in red to every online participant.
     */
    private void abortShared(ServerState state, WarpSession session, String messageKey, Object... arguments) {
        if (session.responsesClosed) return;
        session.responsesClosed = true;
        state.sessionsById.remove(session.id);
        session.transaction.ifPresent(NativeWaystoneCosts.Transaction::rollback);
        closePrompts(session);
        MinecraftServer server = session.context.getEntity().level().getServer();
        if (server != null) notifyAll(server, session, messageKey, ChatFormatting.RED, arguments);
    }

    /**
     * Tells each online candidate's client to close its prompt for this session.
     */
    private void closePrompts(WarpSession session) {
        MinecraftServer server = session.context.getEntity().level().getServer();
        if (server == null) return;
        PartyWarpClosedPayload payload = new PartyWarpClosedPayload(session.id);
        for (UUID id : session.candidateIds) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) AddonNetwork.sendToPlayer(player, payload);
        }
    }

    /**
     * The initiator gets the passenger count, and each online passenger gets their own notice.
     */
    private void notifySuccess(MinecraftServer server, WarpSession session, Set<UUID> passengers) {
        ServerPlayer initiator = server.getPlayerList().getPlayer(session.initiatorId);
        if (initiator != null) {
            message(initiator, "better_party_x_waystones.message.warp_complete",
                    ChatFormatting.GREEN, passengers.size(), session.destinationName);
        }
        for (UUID id : passengers) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                message(player, "better_party_x_waystones.message.passenger_complete",
                        ChatFormatting.GREEN, session.destinationName);
            }
        }
    }

    /**
     * Offline participants are skipped.
     */
    private void notifyAll(MinecraftServer server, WarpSession session, String key,
                           ChatFormatting color, Object... arguments) {
        for (UUID id : session.participantIds) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) message(player, key, color, arguments);
        }
    }

    /**
     * Returns every online, living, non-spectating party member except the initiator, in the
     * party's member order.
     */
    private static List<UUID> collectOnlineCandidates(ServerPlayer initiator, PartyView party) {
        MinecraftServer server = initiator.level().getServer();
        List<UUID> result = new ArrayList<>();
        for (PartyMemberView member : party.members()) {
            if (member.playerId().equals(initiator.getUUID())) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(member.playerId());
            if (player != null && player.isAlive() && !player.isSpectator()) result.add(player.getUUID());
        }
        return List.copyOf(result);
    }

    /**
     * Offline players are dropped while the order is kept, so a smaller result means someone is
     * missing.
     */
    private static List<ServerPlayer> resolveParticipants(MinecraftServer server, List<UUID> ids) {
        List<ServerPlayer> result = new ArrayList<>();
        for (UUID id : ids) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) result.add(player);
        }
        // Callers compare to ids.size().
        return result;
    }

    /**
     * A player with no party counts as not a member.
     */
    private static boolean isStillMember(MinecraftServer server, UUID playerId, UUID partyId) {
        return GarneVelServerApi.partyOf(server, playerId)
                .map(party -> party.partyId().equals(partyId))
                .orElse(false);
    }

    /**
     * When the warp started from a waystone, it must still be valid in its level, and the
     * initiator must be in its dimension within 8 blocks of its centre (64 is 8 squared; 9 blocks
     * gives 81, which fails). When a warp hand was recorded, that hand must still hold the same
     * item with the same components.
     */
    private static boolean sourceStillValid(MinecraftServer server, WaystoneTeleportContext context,
                                            ServerPlayer initiator) {
        if (context.getFromWaystone().isPresent()) {
            Waystone source = context.getFromWaystone().orElseThrow();
            ServerLevel level = server.getLevel(source.getDimension());
            if (level == null || !source.isValidInLevel(level)
                    || initiator.level().dimension() != source.getDimension()
                    || initiator.distanceToSqr(Vec3.atCenterOf(source.getPos())) > 64.0D) {
                return false;
            }
        }
        if (context.getWarpHand() != null) {
            ItemStack item = initiator.getItemInHand(context.getWarpHand());
            return !item.isEmpty() && ItemStack.isSameItemSameComponents(item, context.getWarpItem());
        }
        return true;
    }

    /**
     * Creates the state the first time a session is stored for this server.
     */
    private ServerState state(MinecraftServer server) {
        return states.computeIfAbsent(server, ignored -> new ServerState());
    }

    private static PartyWarpSettings settings(MinecraftServer server, UUID partyId) {
        return PartyWarpSettings.fromApi(
                GarneVelServerApi.partySetting(server, partyId, PartyWarpSettingDefinitions.OFFICERS_MAY_START),
                GarneVelServerApi.partySetting(server, partyId, PartyWarpSettingDefinitions.PARTY_SHARES_COSTS));
    }

    /**
     * Sends the addon prefix followed by the translated key in the given colour.
     */
    private static void message(ServerPlayer player, String key, ChatFormatting color, Object... arguments) {
        player.sendSystemMessage(GarneVelXWaystones.prefix()
                .append(Component.translatable(key, arguments).withStyle(color)));
    }

    /**
     * sessionsById holds sessions still taking answers. sessionsByContext holds initiator-paid
     * sessions until their teleport completes, keyed by object identity because the same context
     * object passes through Pre, Prepare and Complete.
     */
    private static final class ServerState {
        final Map<UUID, WarpSession> sessionsById = new HashMap<>();
        final Map<WaystoneTeleportContext, WarpSession> sessionsByContext = new IdentityHashMap<>();
    }

    private static final class WarpSession {
        final UUID id;
        final WaystoneTeleportContext context;
        final UUID initiatorId;
        final UUID partyId;
        /**
         * The initiator comes first, then the candidates in party order.
         */
        final List<UUID> participantIds;
        /**
         * The online members asked for consent, which never includes the initiator.
         */
        final Set<UUID> candidateIds;
        final String destinationName;
        /**
         * The server tick at which tick() resolves or aborts the session.
         */
        final long expiresAtTick;
        final PartyWarpSettings.CostMode costMode;
        final NativeWaystoneCosts.CostBundle costs;
        /**
         * Empty in initiator-paid mode; lookups fall back to CostShare.FREE.
         */
        final Map<UUID, NativeWaystoneCosts.CostShare> shares;
        /**
         * Holds every answer, including declines and candidates who logged out.
         */
        final Set<UUID> responded = new HashSet<>();
        /**
         * Keeps accepted players in the order they answered.
         */
        final Set<UUID> accepted = new LinkedHashSet<>();
        /**
         * Completed once with the players who accepted, or with an empty set when the server state
         * is cleared.
         */
        final CompletableFuture<Set<UUID>> consent = new CompletableFuture<>();
        /**
         * Present only after chargeAtomically has succeeded in launchShared.
         */
        Optional<NativeWaystoneCosts.Transaction> transaction = Optional.empty();
        /**
         * Once set, respond, tick and the close and abort paths leave the session alone.
         */
        boolean responsesClosed;

        WarpSession(UUID id, WaystoneTeleportContext context, UUID initiatorId, UUID partyId,
                    List<UUID> participantIds, Set<UUID> candidateIds, String destinationName,
                    long expiresAtTick, PartyWarpSettings.CostMode costMode,
                    NativeWaystoneCosts.CostBundle costs,
                    Map<UUID, NativeWaystoneCosts.CostShare> shares) {
            this.id = id;
            this.context = context;
            this.initiatorId = initiatorId;
            this.partyId = partyId;
            this.participantIds = participantIds;
            this.candidateIds = candidateIds;
            this.destinationName = destinationName;
            this.expiresAtTick = expiresAtTick;
            this.costMode = costMode;
            this.costs = costs;
            this.shares = shares;
        }
    }
}
