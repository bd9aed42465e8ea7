// Stand-in for Waystones' per-entity teleport result.
package net.blay09.mods.waystones.api;

import net.minecraft.world.entity.Entity;

public record EntityTeleportResult(Entity entity, boolean isSuccessful) {
}
