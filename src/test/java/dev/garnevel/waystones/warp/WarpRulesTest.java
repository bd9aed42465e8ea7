/*
 * Tests the rules for party warps against Waystones' costs: who may start a warp, how a total is
 * split among payers, how shareable costs are pulled from a nested requirement, whether a player
 * can afford a share, and how shares are charged with all-or-none rollback. Each test builds its
 * players on its own server through the player helper, which sets experience levels and then adds
 * pearls. The expected experience numbers follow Minecraft's total-XP curve, where level L below
 * 17 holds L² + 6L points.
 */
package dev.garnevel.waystones.warp;

import static dev.garnevel.waystones.warp.PartyWarpRules.splitEvenly;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.garnevel.api.v1.model.PartyMemberRole;
import dev.garnevel.example.ModHost;
import dev.garnevel.waystones.warp.NativeWaystoneCosts.CostShare;
import dev.garnevel.waystones.warp.NativeWaystoneCosts.ItemAmount;

import net.blay09.mods.waystones.requirement.CombinedRequirement;
import net.blay09.mods.waystones.requirement.ExperienceLevelRequirement;
import net.blay09.mods.waystones.requirement.ExperiencePointsRequirement;
import net.blay09.mods.waystones.requirement.ItemRequirement;
import net.blay09.mods.waystones.requirement.NoRequirement;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class WarpRulesTest {
    /**
     * Serves both as the item named in requirements and shares and as the stack that player()
     * hands out in other counts.
     */
    private static final ItemStack PEARL = new ItemStack(new Item("Ender Pearl"), 1);

    /**
     * JUnit's default per-method lifecycle gives each test a fresh instance, so no players carry
     * over between tests.
     */
    private final MinecraftServer server = new MinecraftServer();

    /**
     * Into an empty inventory the pearls land in slot 0, which the assertions on getItem(0) rely
     * on.
     */
    private ServerPlayer player(int levels, int pearls) {
        ServerPlayer player = ModHost.join(server, "Player", levels);
        player.getInventory().add(PEARL.copyWithCount(pearls));
        return player;
    }

    @Test
    void mayStartByRoleAndOfficerSetting() {
        // A leader may always start; an officer only when the officer setting is on; a member
        // never; and a null role (no party) never.
        assertTrue(PartyWarpRules.mayStart(PartyMemberRole.LEADER, false));
        assertFalse(PartyWarpRules.mayStart(PartyMemberRole.OFFICER, false));
        assertTrue(PartyWarpRules.mayStart(PartyMemberRole.OFFICER, true));
        assertFalse(PartyWarpRules.mayStart(PartyMemberRole.MEMBER, true));
        assertFalse(PartyWarpRules.mayStart(null, true));
    }

    @Test
    void splitEvenlyGivesTheRemainderToTheFirstPayers() {
        // 10 / 3 is 3 with remainder 1, so the first payer gets the extra point; no payers gives
        // an empty list, and a negative total gives each payer zero.
        assertEquals(List.of(4, 3, 3), splitEvenly(10, 3));
        assertEquals(List.of(), splitEvenly(10, 0));
        assertEquals(List.of(0, 0), splitEvenly(-5, 2));
    }

    @Test
    void extractAddsNestedCostsAndRefusesUnshareableParts() {
        // The points sit at the top level and the levels and pearls one level down; NoRequirement
        // adds nothing, so the sums come out as 5 points, 2 levels and 3 pearls.
        NativeWaystoneCosts.CostBundle bundle = NativeWaystoneCosts.extract(new CombinedRequirement(List.of(
                new ExperiencePointsRequirement(5),
                new CombinedRequirement(List.of(new ExperienceLevelRequirement(2), new ItemRequirement(PEARL, 3), NoRequirement.INSTANCE))))).orElseThrow();
        assertEquals(List.of(5, 2, 3), List.of(bundle.xpPoints(), bundle.xpLevels(), bundle.items().getFirst().count()));
        // One unshareable part makes the whole extraction empty, even beside a shareable level
        // cost.
        assertTrue(NativeWaystoneCosts.extract(new CombinedRequirement(List.of(new ExperienceLevelRequirement(2), PartyWarpTest.UNSHAREABLE))).isEmpty());
    }

    @Test
    void entriesOfOneItemCountAgainstTheSameStacks() {
        ServerPlayer player = player(0, 5);
        // 3 + 3 = 6 pearls against 5 held fails, while 3 + 2 = 5 fits, so entries of one item are
        // summed rather than checked one by one.
        assertFalse(new CostShare(0, 0, List.of(new ItemAmount(PEARL, 3), new ItemAmount(PEARL, 3))).canAfford(player));
        assertTrue(new CostShare(0, 0, List.of(new ItemAmount(PEARL, 3), new ItemAmount(PEARL, 2))).canAfford(player));
        // Checking affordability must leave the inventory untouched.
        assertEquals(5, player.getInventory().getItem(0).getCount());
    }

    @Test
    void levelsAndPointsOfAShareMustBothFit() {
        // CostShare takes points, then levels: at level 1, paying the level leaves nothing for 5
        // points; at level 2, paying one level leaves level 1's 7 points.
        assertFalse(new CostShare(5, 1, List.of()).canAfford(player(1, 0)));
        assertTrue(new CostShare(5, 1, List.of()).canAfford(player(2, 0)));
    }

    @Test
    void chargeAtomicallyChargesAllOrNoneAndRollsBackOnce() {
        ServerPlayer rich = player(10, 5);
        ServerPlayer poor = player(1, 0);
        Map<UUID, CostShare> shares = Map.of(
                rich.getUUID(), new CostShare(10, 2, List.of(new ItemAmount(PEARL, 2))),
                poor.getUUID(), new CostShare(0, 2, List.of()));
        // The poor player cannot pay 2 levels, so nothing is charged and the rich player keeps 10
        // levels and 5 pearls.
        assertTrue(NativeWaystoneCosts.chargeAtomically(List.of(rich, poor), shares).isEmpty());
        assertEquals(List.of(10, 5), List.of(rich.experienceLevel, rich.getInventory().getItem(0).getCount()));

        poor.giveExperienceLevels(5);
        NativeWaystoneCosts.Transaction transaction = NativeWaystoneCosts.chargeAtomically(List.of(rich, poor), shares).orElseThrow();
        // Rich: level 10 loses 2 levels to 8 (112 points), then 10 points leave 102, which is
        // level 7; pearls go from 5 to 3; poor goes from 6 to 4 levels.
        assertEquals(List.of(7, 102, 3, 4), List.of(rich.experienceLevel, NativeWaystoneCosts.availableExperiencePoints(rich),
                rich.getInventory().getItem(0).getCount(), poor.experienceLevel));
        transaction.rollback();
        // Rollback must push the restored experience to the rich player's client.
        assertInstanceOf(ClientboundSetExperiencePacket.class, rich.connection.sent().getLast());
        assertEquals(List.of(10, 160, 5, 6), List.of(rich.experienceLevel, NativeWaystoneCosts.availableExperiencePoints(rich),
                rich.getInventory().getItem(0).getCount(), poor.experienceLevel));
        // A second rollback must not restore again, so the level lost here stays lost.
        rich.giveExperienceLevels(-1);
        transaction.rollback();
        assertEquals(9, rich.experienceLevel);
    }
}
