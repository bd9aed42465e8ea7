/*
 * Plays party warps end to end: Alice leads Bob and Carol, each at 10 levels, and warps from Spawn
 * to Harbor. The leader's teleport waits until the members answer by clicking their prompts. Chat,
 * XP levels, inventories and positions then show who paid and who moved. When the initiator pays,
 * members who accept travel along. When costs are shared, every member must accept and each pays a
 * share; a decline, a timeout, a logout, an unpayable share or a changed warp aborts it.
 * WaystoneButtonTest also uses UNSHAREABLE.
 */
package dev.garnevel.waystones.warp;

import static dev.garnevel.example.ModHost.chat;
import static dev.garnevel.example.ModHost.click;
import static dev.garnevel.example.ModHost.join;
import static dev.garnevel.example.ModHost.screen;
import static dev.garnevel.example.ModHost.warp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.mojang.datafixers.util.Either;

import dev.garnevel.api.v1.model.PartyMemberRole;
import dev.garnevel.api.v1.server.GarneVelServerApi;
import dev.garnevel.example.ModHost;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneTeleportContext;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.blay09.mods.waystones.api.error.WaystoneTeleportError;
import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.blay09.mods.waystones.requirement.CombinedRequirement;
import net.blay09.mods.waystones.requirement.ExperienceLevelRequirement;
import net.blay09.mods.waystones.requirement.ItemRequirement;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class PartyWarpTest {
    private static final Item PEARL = new Item("Ender Pearl");
    private static final String PREFIX = "[Better Party X Waystones] ";
    /**
     * Any player can afford it and it consumes nothing, yet it isn't empty. Under shared costs it
     * makes the party warp fail, because it can't be split.
     */
    public static final WarpRequirement UNSHAREABLE = new WarpRequirement() {
        public boolean canAfford(Player player) {
            return true;
        }

        public void consume(Player player) {
        }

        public void rollback(Player player) {
        }

        public boolean isEmpty() {
            return false;
        }
    };

    /**
     * JUnit creates a new instance for each test, so each test starts from fresh players at 10
     * levels.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final ServerPlayer leader = join(server, "Alice", 10);
    private final ServerPlayer bob = join(server, "Bob", 10);
    private final ServerPlayer carol = join(server, "Carol", 10);
    private final Waystone spawn = ModHost.waystone("Spawn", 0);
    private final Waystone harbor = ModHost.waystone("Harbor", 500);
    private UUID partyId;

    @BeforeEach
    void loadModAndParty() {
        ModHost.mod();
        // Bob and Carol join as plain members.
        partyId = ModHost.party(server, leader, bob, carol);
    }

    private void shareCosts() {
        // Turns on cost sharing, addressed through the leader's id.
        GarneVelServerApi.setPartySetting(server, leader.getUUID(), PartyWarpSettingDefinitions.PARTY_SHARES_COSTS, true);
    }

    private CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> warpLeader(WarpRequirement cost) {
        return warp(leader, spawn, harbor, cost);
    }

    /**
     * Each player holds 3 pearls, and the cost is 6 levels plus 4 pearls. Shared, that comes to 2
     * levels each, with pearls split 2 for the leader and 1 for each member.
     */
    private WarpRequirement levelsAndPearls() {
        for (ServerPlayer player : List.of(leader, bob, carol)) {
            player.getInventory().add(new ItemStack(PEARL, 3));
        }
        return new CombinedRequirement(List.of(new ExperienceLevelRequirement(6), new ItemRequirement(new ItemStack(PEARL, 1), 4)));
    }

    private static boolean atHarbor(Player player) {
        // A player counts as at Harbor only when standing on the exact centre of its block.
        return player.position().equals(Vec3.atCenterOf(ModHost.waystone("Harbor", 500).getPos()));
    }

    private static String lastChat(ServerPlayer player) {
        // Returns the most recent chat message, and throws if the player has none.
        return chat(player).getLast();
    }

    @Test
    void initiatorPaysAndTakesThoseWhoAccept() {
        CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> teleport = warpLeader(new ExperienceLevelRequirement(3));
        assertEquals(PREFIX + "Asked 2 party members to warp to Harbor. You pay the full cost: 3 XP levels.", lastChat(leader));
        assertTrue(click(bob, "Accept"));
        // The teleport waits until every member has answered; Bob's acceptance alone doesn't
        // finish it.
        assertFalse(teleport.isDone());
        assertTrue(click(carol, "Decline"));

        // left() holds the teleported entities. Alice goes from 10 to 7 levels, the members pay
        // nothing, and only Bob travels.
        assertTrue(teleport.join().left().isPresent());
        assertEquals(7, leader.experienceLevel);
        assertEquals(List.of(10, 10), List.of(bob.experienceLevel, carol.experienceLevel));
        assertTrue(atHarbor(leader) && atHarbor(bob) && !atHarbor(carol));
        assertEquals(PREFIX + "1 party members traveled with you to Harbor.", lastChat(leader));
        assertEquals(PREFIX + "You traveled with your party to Harbor.", lastChat(bob));
        assertEquals(PREFIX + "You declined the party warp to Harbor.", lastChat(carol));
    }

    @Test
    void whoMayStartAPartyWarp() {
        ServerPlayer loner = join(server, "Dave", 10);
        // A player with no party and a plain member both warp alone at once, and no prompt goes
        // out.
        assertTrue(warp(loner, spawn, harbor, new ExperienceLevelRequirement(3)).join().left().isPresent());
        assertTrue(warp(bob, spawn, harbor, new ExperienceLevelRequirement(3)).join().left().isPresent());
        // An officer also warps alone until OFFICERS_MAY_START is on.
        GarneVelServerApi.setRole(server, bob.getUUID(), partyId, PartyMemberRole.OFFICER);
        assertTrue(warp(bob, spawn, harbor, new ExperienceLevelRequirement(3)).join().left().isPresent());
        // None of those three warps gave Carol a prompt or a chat line.
        assertNull(Minecraft.of(carol).screen);
        assertTrue(chat(carol).isEmpty());

        GarneVelServerApi.setPartySetting(server, leader.getUUID(), PartyWarpSettingDefinitions.OFFICERS_MAY_START, true);
        // Now Bob's warp waits, and Carol's prompt names him as the initiator.
        CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> teleport = warp(bob, spawn, harbor, new ExperienceLevelRequirement(3));
        assertFalse(teleport.isDone());
        assertTrue(screen(carol).contains("From Bob"));
    }

    @Test
    void sharedCostsAreSplitAndChargedWhenAllAccept() {
        shareCosts();
        CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> teleport = warpLeader(levelsAndPearls());
        assertEquals(PREFIX + "Asked 2 party members to warp to Harbor. The cost of 6 XP levels, 4 Ender Pearl is shared;"
                + " your share: 2 XP levels, 2 Ender Pearl.", lastChat(leader));
        assertTrue(screen(bob).contains("Your share: 2 XP levels, 1 Ender Pearl"));
        assertTrue(screen(carol).contains("Your share: 2 XP levels, 1 Ender Pearl"));
        click(bob, "Accept");
        click(carol, "Accept");

        assertTrue(teleport.join().right().isPresent());
        // Each player ends at 10 − 2 = 8 levels. Pearls left are 3 − 2 = 1 for Alice and 3 − 1 = 2
        // for each member.
        assertEquals(List.of(8, 8, 8), List.of(leader.experienceLevel, bob.experienceLevel, carol.experienceLevel));
        assertEquals(List.of(1, 2, 2), List.of(leader.getInventory().getItem(0).getCount(),
                bob.getInventory().getItem(0).getCount(), carol.getInventory().getItem(0).getCount()));
        assertTrue(atHarbor(leader) && atHarbor(bob) && atHarbor(carol));
        assertEquals(PREFIX + "2 party members traveled with you to Harbor.", lastChat(leader));
    }

    @Test
    void aCreativeParticipantPaysNothing() {
        shareCosts();
        // Carol is in creative mode and is charged nothing, so the 6 levels split between Alice
        // and Bob at 3 each: both end at 7 while Carol keeps 10.
        carol.setGameMode(GameType.CREATIVE);
        warpLeader(new ExperienceLevelRequirement(6));
        assertTrue(screen(bob).contains("Your share: 3 XP levels"));
        assertTrue(screen(carol).contains("Your share: free"));
        click(bob, "Accept");
        click(carol, "Accept");
        assertEquals(List.of(7, 7, 10), List.of(leader.experienceLevel, bob.experienceLevel, carol.experienceLevel));
    }

    @Test
    void aParticipantWhoCanNoLongerPayAbortsForEveryone() {
        shareCosts();
        warpLeader(new ExperienceLevelRequirement(6));
        click(bob, "Accept");
        // Bob drops from 10 to 1 level after accepting, below his 2-level share. The check at the
        // last acceptance aborts the warp for all, and nobody pays.
        bob.giveExperienceLevels(-9);
        click(carol, "Accept");
        assertEquals(PREFIX + "Party warp aborted: Bob can't pay their share (2 XP levels).", lastChat(carol));
        assertEquals(List.of(10, 1, 10), List.of(leader.experienceLevel, bob.experienceLevel, carol.experienceLevel));
        assertFalse(atHarbor(leader));
    }

    @Test
    void aWarpThatChangedWhileVotingAborts() {
        shareCosts();
        ItemStack scroll = new ItemStack(new Item("Warp Scroll"), 1);
        leader.getInventory().setItem(0, scroll);
        WaystoneTeleportContext context = ModHost.context(leader, spawn, harbor, new ExperienceLevelRequirement(6));
        // The teleport records a copy of the scroll as its warp item.
        context.setWarpItem(InteractionHand.MAIN_HAND, scroll.copy());
        WaystonesAPI.tryTeleport(context);
        click(bob, "Accept");
        // Renaming the scroll in Alice's inventory makes it differ from the recorded copy, which
        // aborts the warp when the last member accepts.
        scroll.set("minecraft:custom_name", Component.literal("Renamed"));
        click(carol, "Accept");
        assertEquals(PREFIX + "Party warp aborted: the party, a participant or the waystone changed.", lastChat(bob));

        warpLeader(new ExperienceLevelRequirement(6));
        click(bob, "Accept");
        // Bob dying between his answer and the last one aborts the warp the same way, and no one
        // is charged.
        bob.kill();
        click(carol, "Accept");
        assertEquals(PREFIX + "Party warp aborted: the party, a participant or the waystone changed.", lastChat(carol));
        assertEquals(List.of(10, 10), List.of(leader.experienceLevel, carol.experienceLevel));
    }

    @Test
    void oneDeclineAbortsASharedWarpAtOnce() {
        shareCosts();
        warpLeader(new ExperienceLevelRequirement(6));
        // Under shared costs one decline aborts at once and closes Carol's still-open prompt.
        click(bob, "Decline");
        assertEquals(PREFIX + "Party warp aborted: Bob declined.", lastChat(leader));
        assertNull(Minecraft.of(carol).screen);
        assertEquals(10, leader.experienceLevel);
    }

    @Test
    void aFailedSharedTeleportRefundsEveryShare() {
        shareCosts();
        warpLeader(levelsAndPearls());
        click(bob, "Accept");
        // Destroying Harbor after Bob's vote makes the teleport itself fail. Every share taken is
        // given back: levels return to 10 and Alice keeps her 3 pearls.
        harbor.destroy();
        click(carol, "Accept");
        assertEquals(PREFIX + "The party warp failed.", lastChat(bob));
        assertEquals(List.of(10, 10, 10), List.of(leader.experienceLevel, bob.experienceLevel, carol.experienceLevel));
        assertEquals(3, leader.getInventory().getItem(0).getCount());
    }

    @Test
    void aCostThatCannotBeSharedFailsThePartyWarp() {
        shareCosts();
        // The unshareable cost fails the warp before any prompt is sent.
        warpLeader(UNSHAREABLE);
        assertEquals(PREFIX + "The party warp failed.", lastChat(leader));
        assertNull(Minecraft.of(bob).screen);
    }

    @Test
    void timeoutsGoWithThoseWhoAcceptedOrAbortSharedWarps() {
        CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> teleport = warpLeader(new ExperienceLevelRequirement(3));
        click(bob, "Accept");
        // Ticks 1 to 299 stay inside the 15 s timeout. The 300th tick, 15 s at 20 ticks a second,
        // ends the vote: Bob goes along and Carol, who never answered, stays.
        for (int tick = 1; tick < 300; tick++) {
            server.tickServer();
        }
        assertFalse(teleport.isDone());
        server.tickServer();
        assertTrue(teleport.isDone() && atHarbor(bob) && !atHarbor(carol));

        shareCosts();
        // This warp is from Harbor back to Spawn with shared costs. Carol's silence for 300 ticks
        // aborts it, and Bob is not charged.
        warp(leader, harbor, spawn, new ExperienceLevelRequirement(6));
        click(bob, "Accept");
        for (int tick = 0; tick < 300; tick++) {
            server.tickServer();
        }
        assertEquals(PREFIX + "Party warp aborted: not everyone answered in time.", lastChat(bob));
        assertEquals(10, bob.experienceLevel);
    }

    @Test
    void logoutsAnswerOrEndWarps() {
        CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> teleport = warpLeader(new ExperienceLevelRequirement(3));
        click(bob, "Accept");
        // With Carol gone, no answer is outstanding, so the warp completes and Bob travels.
        server.getPlayerList().remove(carol);
        assertTrue(teleport.isDone() && atHarbor(bob));

        ServerPlayer dave = join(server, "Dave", 10);
        GarneVelServerApi.setRole(server, dave.getUUID(), partyId, PartyMemberRole.MEMBER);
        // Dave joins the party, and this time the leader leaves after Bob accepts. The warp still
        // completes for Bob, and Dave's prompt is closed.
        teleport = warp(leader, harbor, spawn, new ExperienceLevelRequirement(3));
        click(bob, "Accept");
        server.getPlayerList().remove(leader);
        assertTrue(teleport.isDone() && atHarbor(bob));
        assertNull(Minecraft.of(dave).screen);

        shareCosts();
        // Bob is made leader so he can start a shared warp, and Dave leaving then aborts it.
        GarneVelServerApi.setRole(server, bob.getUUID(), partyId, PartyMemberRole.LEADER);
        warp(bob, harbor, spawn, new ExperienceLevelRequirement(6));
        server.getPlayerList().remove(dave);
        assertEquals(PREFIX + "Party warp aborted: Dave disconnected.", lastChat(bob));
    }

    @Test
    void aServerStopDropsPendingWarps() {
        CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> teleport = warpLeader(new ExperienceLevelRequirement(3));
        // Stopping the server completes the pending warp for Alice alone. Bob's later click moves
        // no one and brings no chat.
        server.stopServer();
        assertTrue(teleport.join().left().isPresent() && atHarbor(leader));
        click(bob, "Accept");
        assertFalse(atHarbor(bob));
        assertTrue(chat(bob).isEmpty());
    }
}
