// Stand-in for Minecraft's Entity: an id, a level, a position, and whether it is alive.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private boolean alive = true;

    public Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public boolean isAlive() {
        return alive;
    }

    public void kill() {
        alive = false;
    }

    public double distanceToSqr(Vec3 target) {
        return position.distanceToSqr(target);
    }

    public void teleportTo(ServerLevel level, Vec3 position) {
        // Just sets both fields; Minecraft's cross-level teleport moves the entity and may
        // recreate it.
        this.level = level;
        this.position = position;
    }
}
