/*
 * Turns a waystone warp requirement into totals of XP points, XP levels and items, splits those
 * totals among a party, and charges either every player or none. extract walks nested requirements
 * and fails on anything it cannot express. CostBundle.split gives each non-creative participant a
 * share. chargeAtomically first checks every share, then snapshots everyone, then charges. The
 * returned Transaction can put the snapshots back later.
 */
package dev.garnevel.waystones.warp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.blay09.mods.waystones.requirement.CombinedRequirement;
import net.blay09.mods.waystones.requirement.ExperienceLevelRequirement;
import net.blay09.mods.waystones.requirement.ExperiencePointsRequirement;
import net.blay09.mods.waystones.requirement.ItemRequirement;
import net.blay09.mods.waystones.requirement.NoRequirement;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class NativeWaystoneCosts {
    private NativeWaystoneCosts() {
    }

    /**
     * An empty result means some nested part is neither a known cost nor empty.
     */
    public static Optional<CostBundle> extract(WarpRequirement requirement) {
        CostBuilder builder = new CostBuilder();
        return collect(requirement, builder) ? Optional.of(builder.build()) : Optional.empty();
    }

    public static boolean containsOnlyShareableCosts(WarpRequirement requirement) {
        return extract(requirement).isPresent();
    }

    /**
     * Returns false as soon as any nested requirement fails, leaving the builder half filled;
     * extract then discards it. Null and NoRequirement add nothing. Negative amounts are clamped
     * to zero.
     */
    private static boolean collect(WarpRequirement requirement, CostBuilder builder) {
        if (requirement == null || requirement instanceof NoRequirement) {
            return true;
        }

        if (requirement instanceof CombinedRequirement combined) {
            for (WarpRequirement nested : combined.getRequirements()) {
                if (!collect(nested, builder)) {
                    return false;
                }
            }
            return true;
        }

        if (requirement instanceof ExperiencePointsRequirement points) {
            builder.xpPoints += Math.max(0, points.getPoints());
            return true;
        }

        if (requirement instanceof ExperienceLevelRequirement levels) {
            builder.xpLevels += Math.max(0, levels.getLevels());
            return true;
        }

        if (requirement instanceof ItemRequirement item) {
            // The stack is copied so it can serve as a matching template. The same item named
            // twice gives two separate entries that are never merged.
            builder.items.add(new ItemAmount(item.getItemStack().copy(), Math.max(0, item.getCount())));
            return true;
        }

        // Unknown rules are only accepted when they cost nothing.
        return requirement.isEmpty();
    }

    public record CostBundle(int xpPoints, int xpLevels, List<ItemAmount> items) {
        public CostShare fullCost() {
            return new CostShare(xpPoints, xpLevels, items);
        }

        /**
         * Every participant gets an entry, but only non-creative players pay, so creative players
         * keep an empty share. If everyone is creative, every share is free.
         */
        public Map<UUID, CostShare> split(List<ServerPlayer> participants) {
            List<ServerPlayer> payers = participants.stream().filter(player -> !player.isCreative()).toList();
            Map<UUID, CostShareBuilder> builders = new LinkedHashMap<>();
            participants.forEach(player -> builders.put(player.getUUID(), new CostShareBuilder()));
            if (payers.isEmpty()) {
                return freeze(builders);
            }

            distributeInt(xpPoints, payers, builders, true);
            distributeInt(xpLevels, payers, builders, false);

            for (ItemAmount item : items) {
                // Each share at index i goes to the payer at index i. A zero share adds no item
                // entry for that player.
                List<Integer> shares = PartyWarpRules.splitEvenly(item.count(), payers.size());
                for (int index = 0; index < payers.size(); index++) {
                    if (shares.get(index) > 0) {
                        builders.get(payers.get(index).getUUID()).items.add(
                                new ItemAmount(item.template().copy(), shares.get(index))
                        );
                    }
                }
            }
            return freeze(builders);
        }

        /**
         * The points flag selects which field the split is added to: true for points, false for
         * levels.
         */
        private static void distributeInt(
                int total,
                List<ServerPlayer> payers,
                Map<UUID, CostShareBuilder> builders,
                boolean points
        ) {
            List<Integer> split = PartyWarpRules.splitEvenly(total, payers.size());
            for (int index = 0; index < payers.size(); index++) {
                CostShareBuilder builder = builders.get(payers.get(index).getUUID());
                if (points) {
                    builder.xpPoints += split.get(index);
                } else {
                    builder.xpLevels += split.get(index);
                }
            }
        }

        /**
         * Map.copyOf gives no defined iteration order, so shares should be looked up by UUID, not
         * walked in participant order.
         */
        private static Map<UUID, CostShare> freeze(Map<UUID, CostShareBuilder> builders) {
            Map<UUID, CostShare> result = new LinkedHashMap<>();
            builders.forEach((id, builder) -> result.put(id, builder.build()));
            return Map.copyOf(result);
        }
    }

    public record CostShare(int xpPoints, int xpLevels, List<ItemAmount> items) {
        public static final CostShare FREE = new CostShare(0, 0, List.of());

        /**
         * Amounts at or below zero count as nothing, so a share holding only zero-count items is
         * free.
         */
        public boolean isFree() {
            return xpPoints <= 0 && xpLevels <= 0 && items.stream().noneMatch(item -> item.count() > 0);
        }

        /**
         * Parts are joined with a comma and space, in this order: points, then levels, then each
         * item in list order.
         */
        public Component description() {
            if (isFree()) {
                return Component.translatable("better_party_x_waystones.cost.free");
            }
            List<Component> parts = new ArrayList<>();
            if (xpPoints > 0) {
                parts.add(Component.translatable("better_party_x_waystones.cost.xp_points", xpPoints));
            }
            if (xpLevels > 0) {
                parts.add(Component.translatable("better_party_x_waystones.cost.xp_levels", xpLevels));
            }
            for (ItemAmount item : items) {
                parts.add(Component.translatable(
                        "better_party_x_waystones.cost.item",
                        item.count(),
                        item.template().getHoverName()
                ));
            }
            MutableComponent result = Component.empty();
            for (int index = 0; index < parts.size(); index++) {
                if (index > 0) {
                    result.append(Component.literal(", "));
                }
                result.append(parts.get(index));
            }
            return result;
        }

        /**
         * Levels are checked first, then the points still held at the lowered level with unchanged
         * progress. For example, at level 5 with progress 0.5, a cost of 2 levels and 10 points
         * leaves level 3. That level holds 7+9+11 points below it plus floor(0.5*13)=6, so 33
         * points, which covers 10.
         */
        public boolean canAfford(ServerPlayer player) {
            if (player.isCreative()) {
                return true;
            }
            // Charging takes the levels first, so the points must be left over after the levels.
            int levelsLeft = player.experienceLevel - xpLevels;
            if (levelsLeft < 0 || experiencePoints(levelsLeft, player.experienceProgress) < xpPoints) {
                return false;
            }
            Inventory inventory = player.getInventory();
            // Items are taken from a copy of the inventory, so nothing real is removed. Entries of
            // the same kind also draw down one stock: two entries of 5 against a single stack of 8
            // fail.
            SimpleContainer simulated = new SimpleContainer(inventory.getContainerSize());
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                simulated.setItem(slot, inventory.getItem(slot).copy());
            }
            for (ItemAmount item : items) {
                if (consume(simulated, item.template(), item.count()) < item.count()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Only reached through chargeAtomically, after canAfford has passed for every player.
         * Levels go before points to match the order canAfford assumes.
         */
        private void charge(ServerPlayer player) {
            if (player.isCreative()) {
                return;
            }
            if (xpLevels > 0) {
                player.giveExperienceLevels(-xpLevels);
            }
            if (xpPoints > 0) {
                player.giveExperiencePoints(-xpPoints);
            }
            for (ItemAmount item : items) {
                consume(player.getInventory(), item.template(), item.count());
            }
            player.getInventory().setChanged();
            // Pushes the changed inventory to the player's open menu on the client.
            player.containerMenu.broadcastChanges();
        }
    }

    public record ItemAmount(ItemStack template, int count) {
    }

    /**
     * A player missing from shares is treated as free. If any player falls short, nothing is
     * touched and the result is empty.
     */
    public static Optional<Transaction> chargeAtomically(List<ServerPlayer> players, Map<UUID, CostShare> shares) {
        for (ServerPlayer player : players) {
            if (!shares.getOrDefault(player.getUUID(), CostShare.FREE).canAfford(player)) {
                return Optional.empty();
            }
        }

        // Snapshots are taken after all checks and before the first charge, so restoring them
        // returns each player to the state before charging.
        List<PlayerSnapshot> snapshots = players.stream().map(PlayerSnapshot::capture).toList();
        try {
            for (ServerPlayer player : players) {
                shares.getOrDefault(player.getUUID(), CostShare.FREE).charge(player);
            }
            return Optional.of(new Transaction(snapshots));
        } catch (RuntimeException exception) {
            snapshots.forEach(PlayerSnapshot::restore);
            throw exception;
        }
    }

    /**
     * Holds the pre-charge snapshots. rollback takes effect at most once; later calls do nothing.
     */
    public static final class Transaction {
        private final List<PlayerSnapshot> snapshots;
        private boolean rolledBack;

        private Transaction(List<PlayerSnapshot> snapshots) {
            this.snapshots = snapshots;
        }

        public void rollback() {
            if (!this.rolledBack) {
                this.rolledBack = true;
                this.snapshots.forEach(PlayerSnapshot::restore);
            }
        }
    }

    private record PlayerSnapshot(
            ServerPlayer player,
            int experienceLevel,
            float experienceProgress,
            int totalExperience,
            List<ItemStack> inventory
    ) {
        /**
         * Each slot's stack is copied, so later changes to the inventory do not alter the
         * snapshot.
         */
        static PlayerSnapshot capture(ServerPlayer player) {
            List<ItemStack> items = new ArrayList<>();
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                items.add(player.getInventory().getItem(slot).copy());
            }
            return new PlayerSnapshot(
                    player,
                    player.experienceLevel,
                    player.experienceProgress,
                    player.totalExperience,
                    List.copyOf(items)
            );
        }

        void restore() {
            player.experienceLevel = this.experienceLevel;
            player.experienceProgress = this.experienceProgress;
            player.totalExperience = this.totalExperience;
            // Stops at the smaller of the current slot count and the saved slot count.
            for (int slot = 0; slot < player.getInventory().getContainerSize() && slot < inventory.size(); slot++) {
                player.getInventory().setItem(slot, inventory.get(slot).copy());
            }
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            // Sends the restored XP values to the client straight away.
            player.connection.send(new ClientboundSetExperiencePacket(
                    player.experienceProgress,
                    player.totalExperience,
                    player.experienceLevel
            ));
        }
    }

    /**
     * Takes from slots in order until the amount is met, shrinking stacks in place. A slot matches
     * only with the same item and the same components. Returns how much was taken, which is less
     * than amount when the container lacks enough.
     */
    private static int consume(Container container, ItemStack template, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < container.getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, template)) {
                int taken = Math.min(stack.getCount(), remaining);
                stack.shrink(taken);
                remaining -= taken;
            }
        }
        return amount - remaining;
    }

    /**
     * Adds the points of every full level below the current one, plus the floored fraction of the
     * current level. For example, level 2 with progress 0.5 gives 7+9 plus floor(0.5*11)=5, so 21.
     */
    public static int availableExperiencePoints(ServerPlayer player) {
        int total = 0;
        for (int level = 0; level < player.experienceLevel; level++) {
            total += xpNeededForNextLevel(level);
        }
        return total + (int) Math.floor(player.experienceProgress * player.getXpNeededForNextLevel());
    }

    /**
     * Points held at level with progress, as giving negative levels leaves the progress.
     */
    private static int experiencePoints(int level, float progress) {
        int total = (int) Math.floor(progress * xpNeededForNextLevel(level));
        for (int below = 0; below < level; below++) {
            total += xpNeededForNextLevel(below);
        }
        return total;
    }

    /**
     * The per-level curve has three bands. Level 10 needs 27 points, level 20 needs 62, and level
     * 31 needs 121.
     */
    private static int xpNeededForNextLevel(int level) {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        return level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /**
     * Mutable totals filled by collect. build freezes the item list into an unmodifiable copy.
     */
    private static final class CostBuilder {
        int xpPoints;
        int xpLevels;
        final List<ItemAmount> items = new ArrayList<>();

        CostBundle build() {
            return new CostBundle(xpPoints, xpLevels, List.copyOf(items));
        }
    }

    /**
     * Per-player accumulator used by split, frozen the same way.
     */
    private static final class CostShareBuilder {
        int xpPoints;
        int xpLevels;
        final List<ItemAmount> items = new ArrayList<>();

        CostShare build() {
            return new CostShare(xpPoints, xpLevels, List.copyOf(items));
        }
    }
}
