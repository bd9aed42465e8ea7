// Stand-in for Waystones' XP level cost; creative players pay nothing.
package net.blay09.mods.waystones.requirement;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.minecraft.world.entity.player.Player;

public final class ExperienceLevelRequirement implements WarpRequirement {
    private final int levels;

    public ExperienceLevelRequirement(int levels) {
        this.levels = levels;
    }

    public int getLevels() {
        return levels;
    }

    @Override
    public boolean canAfford(Player player) {
        return player.isCreative() || player.experienceLevel >= levels;
    }

    @Override
    public void consume(Player player) {
        if (!player.isCreative()) {
            player.giveExperienceLevels(-levels);
        }
    }

    @Override
    public void rollback(Player player) {
        if (!player.isCreative()) {
            player.giveExperienceLevels(levels);
        }
    }

    @Override
    public boolean isEmpty() {
        return levels <= 0;
    }
}
