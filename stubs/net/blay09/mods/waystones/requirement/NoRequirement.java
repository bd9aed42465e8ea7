// Stand-in for Waystones' free warp requirement.
package net.blay09.mods.waystones.requirement;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.minecraft.world.entity.player.Player;

public final class NoRequirement implements WarpRequirement {
    public static final NoRequirement INSTANCE = new NoRequirement();

    private NoRequirement() {
    }

    @Override
    public boolean canAfford(Player player) {
        return true;
    }

    @Override
    public void consume(Player player) {
    }

    @Override
    public void rollback(Player player) {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }
}
