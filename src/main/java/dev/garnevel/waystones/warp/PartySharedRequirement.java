/*
 * A waystone requirement standing for a party's shared warp cost. Each method ignores the player
 * it is given and works on every participant's share instead. consume charges everyone through
 * chargeAtomically and keeps the transaction, so rollback can undo it. The tooltip and isEmpty use
 * the full cost before it is split. The constructor copies the participants and shares.
 */
package dev.garnevel.waystones.warp;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

final class PartySharedRequirement implements WarpRequirement {
    private final List<ServerPlayer> participants;
    private final Map<UUID, NativeWaystoneCosts.CostShare> shares;
    private final NativeWaystoneCosts.CostBundle costs;
    private Optional<NativeWaystoneCosts.Transaction> transaction = Optional.empty();

    PartySharedRequirement(
            List<ServerPlayer> participants,
            Map<UUID, NativeWaystoneCosts.CostShare> shares,
            NativeWaystoneCosts.CostBundle costs
    ) {
        this.participants = List.copyOf(participants);
        this.shares = Map.copyOf(shares);
        this.costs = costs;
    }

    @Override
    public boolean canAfford(Player ignored) {
        // A participant with no share entry is treated as free.
        return this.participants.stream().allMatch(player ->
                this.shares.getOrDefault(player.getUUID(), NativeWaystoneCosts.CostShare.FREE).canAfford(player));
    }

    @Override
    public void consume(Player ignored) {
        // Throws if any participant can no longer pay their share. In that case nothing has been
        // charged.
        this.transaction = NativeWaystoneCosts.chargeAtomically(this.participants, this.shares);
        if (this.transaction.isEmpty()) {
            throw new IllegalStateException("Party costs changed before teleport");
        }
    }

    @Override
    public void rollback(Player ignored) {
        // Does nothing if consume never succeeded. A repeat call is harmless, because Transaction
        // restores only once.
        this.transaction.ifPresent(NativeWaystoneCosts.Transaction::rollback);
    }

    @Override
    public void appendHoverText(Player ignored, List<Component> tooltip) {
        tooltip.add(this.costs.fullCost().description());
    }

    @Override
    public boolean isEmpty() {
        return this.costs.fullCost().isFree();
    }

    /**
     * Same undo as the interface rollback, for callers in this package that have no player at
     * hand.
     */
    void rollback() {
        this.transaction.ifPresent(NativeWaystoneCosts.Transaction::rollback);
    }
}
