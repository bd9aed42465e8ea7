// Stand-in for a Waystones waystone: name, dimension and position, valid until destroyed.
package net.blay09.mods.waystones.api;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class Waystone {
    private final Component name;
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private boolean destroyed;

    public Waystone(Component name, ResourceKey<Level> dimension, BlockPos pos) {
        this.name = name;
        this.dimension = dimension;
        this.pos = pos;
    }

    public Component getEffectiveName() {
        return name;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public BlockPos getPos() {
        return pos;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isValidInLevel(ServerLevel level) {
        return !destroyed && level.dimension() == dimension;
    }
}
