// Stand-in for Waystones' XP point cost; creative players pay nothing.
package net.blay09.mods.waystones.requirement;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.minecraft.world.entity.player.Player;

public final class ExperiencePointsRequirement implements WarpRequirement {
    private final int points;

    public ExperiencePointsRequirement(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public boolean canAfford(Player player) {
        return player.isCreative() || player.totalExperience >= points;
    }

    @Override
    public void consume(Player player) {
        if (!player.isCreative()) {
            player.giveExperiencePoints(-points);
        }
    }

    @Override
    public void rollback(Player player) {
        if (!player.isCreative()) {
            player.giveExperiencePoints(points);
        }
    }

    @Override
    public boolean isEmpty() {
        return points <= 0;
    }
}
