// Stand-in for Waystones' warp requirement: a cost checked, taken and given back.
package net.blay09.mods.waystones.api.requirement;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public interface WarpRequirement {
    boolean canAfford(Player player);

    void consume(Player player);

    void rollback(Player player);

    default void appendHoverText(Player player, List<Component> tooltip) {
    }

    boolean isEmpty();
}
