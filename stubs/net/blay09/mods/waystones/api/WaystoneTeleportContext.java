// Stand-in for Waystones' teleport context: who travels where, from which waystone, with which
// warp item and requirements, plus the entities taken along and flags set by listeners.
package net.blay09.mods.waystones.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.blay09.mods.waystones.requirement.NoRequirement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class WaystoneTeleportContext {
    private final Entity entity;
    private final Waystone targetWaystone;
    private final Waystone fromWaystone;
    private final List<Entity> additionalEntities = new ArrayList<>();
    private final Set<ResourceLocation> flags = new HashSet<>();
    private WarpRequirement requirements = NoRequirement.INSTANCE;
    private InteractionHand warpHand;
    private ItemStack warpItem = ItemStack.EMPTY;

    public WaystoneTeleportContext(Entity entity, Waystone targetWaystone, Waystone fromWaystone) {
        this.entity = entity;
        this.targetWaystone = targetWaystone;
        this.fromWaystone = fromWaystone;
    }

    public Entity getEntity() {
        return entity;
    }

    public Waystone getTargetWaystone() {
        return targetWaystone;
    }

    public Optional<Waystone> getFromWaystone() {
        return Optional.ofNullable(fromWaystone);
    }

    public List<Entity> getAdditionalEntities() {
        return additionalEntities;
    }

    public void addAdditionalEntity(Entity additional) {
        additionalEntities.add(additional);
    }

    public boolean hasFlag(ResourceLocation flag) {
        return flags.contains(flag);
    }

    public void addFlag(ResourceLocation flag) {
        flags.add(flag);
    }

    public WarpRequirement getRequirements() {
        return requirements;
    }

    public void setRequirements(WarpRequirement requirements) {
        this.requirements = requirements;
    }

    public InteractionHand getWarpHand() {
        return warpHand;
    }

    public ItemStack getWarpItem() {
        return warpItem;
    }

    public void setWarpItem(InteractionHand hand, ItemStack item) {
        this.warpHand = hand;
        this.warpItem = item;
    }
}
