// Stand-in for Waystones' combined requirement: all of its parts.
package net.blay09.mods.waystones.requirement;

import java.util.List;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.minecraft.world.entity.player.Player;

public final class CombinedRequirement implements WarpRequirement {
    private final List<WarpRequirement> requirements;

    public CombinedRequirement(List<WarpRequirement> requirements) {
        this.requirements = List.copyOf(requirements);
    }

    public List<WarpRequirement> getRequirements() {
        return requirements;
    }

    @Override
    public boolean canAfford(Player player) {
        return requirements.stream().allMatch(requirement -> requirement.canAfford(player));
    }

    @Override
    public void consume(Player player) {
        requirements.forEach(requirement -> requirement.consume(player));
    }

    @Override
    public void rollback(Player player) {
        requirements.forEach(requirement -> requirement.rollback(player));
    }

    @Override
    public boolean isEmpty() {
        return requirements.stream().allMatch(WarpRequirement::isEmpty);
    }
}
