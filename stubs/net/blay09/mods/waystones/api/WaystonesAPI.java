// Stand-in for the Waystones API's teleport: Pre (cancellable, before any cost is looked at),
// the requirements checked and consumed, Prepare and its tasks in order, the entity and its
// additional entities moved to the target waystone, then Complete. A failure after Pre rolls the
// requirements back and still ends in Complete with the error.
package net.blay09.mods.waystones.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.datafixers.util.Either;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.waystones.api.error.WaystoneTeleportError;
import net.blay09.mods.waystones.api.event.WaystoneTeleportEvent;
import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.blay09.mods.waystones.requirement.NoRequirement;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class WaystonesAPI {
    private WaystonesAPI() {
    }

    /** The teleport a player starts at a waystone, paying the context's requirements. */
    public static CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> tryTeleport(WaystoneTeleportContext context) {
        return teleport(context, true);
    }

    /** The same teleport, checking and charging no requirement. */
    public static CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> forceTeleportAsync(WaystoneTeleportContext context) {
        return teleport(context, false);
    }

    private static CompletableFuture<Either<List<Entity>, WaystoneTeleportError>> teleport(WaystoneTeleportContext context, boolean charge) {
        WaystoneTeleportEvent.Pre pre = new WaystoneTeleportEvent.Pre(context);
        Balm.getEvents().fireEvent(pre);
        if (pre.isCanceled()) {
            return CompletableFuture.completedFuture(Either.right(new WaystoneTeleportError("The teleport was cancelled")));
        }
        Player player = (Player) context.getEntity();
        WarpRequirement requirements = charge ? context.getRequirements() : NoRequirement.INSTANCE;
        if (!requirements.canAfford(player)) {
            return CompletableFuture.completedFuture(complete(context, new WaystoneTeleportError("The warp costs more than the player can pay")));
        }
        CompletableFuture<Either<WaystoneTeleportContext, WaystoneTeleportError>> prepared;
        try {
            requirements.consume(player);
            WaystoneTeleportEvent.Prepare prepare = new WaystoneTeleportEvent.Prepare(context);
            Balm.getEvents().fireEvent(prepare);
            prepared = CompletableFuture.completedFuture(Either.left(context));
            for (WaystoneTeleportEvent.Prepare.Task task : prepare.getPreparationTasks()) {
                prepared = prepared.thenCompose(task);
            }
        } catch (RuntimeException exception) {
            prepared = CompletableFuture.failedFuture(exception);
        }
        return prepared.handle((previous, throwable) -> {
            WaystoneTeleportError error = throwable != null ? new WaystoneTeleportError(String.valueOf(throwable.getMessage()))
                    : previous.right().orElseGet(() -> move(context));
            if (error != null) {
                requirements.rollback(player);
            }
            return complete(context, error);
        });
    }

    /** Moves everyone to the target waystone; returns the error, or null when they arrived. */
    private static WaystoneTeleportError move(WaystoneTeleportContext context) {
        Waystone target = context.getTargetWaystone();
        ServerLevel level = context.getEntity().level().getServer().getLevel(target.getDimension());
        if (level == null || !target.isValidInLevel(level)) {
            return new WaystoneTeleportError("The target waystone is gone");
        }
        Vec3 destination = Vec3.atCenterOf(target.getPos());
        context.getEntity().teleportTo(level, destination);
        context.getAdditionalEntities().forEach(entity -> entity.teleportTo(level, destination));
        return null;
    }

    private static Either<List<Entity>, WaystoneTeleportError> complete(WaystoneTeleportContext context, WaystoneTeleportError error) {
        List<EntityTeleportResult> additional = new ArrayList<>();
        List<Entity> moved = new ArrayList<>(List.of(context.getEntity()));
        if (error == null) {
            context.getAdditionalEntities().forEach(entity -> additional.add(new EntityTeleportResult(entity, true)));
            moved.addAll(context.getAdditionalEntities());
        }
        Balm.getEvents().fireEvent(new WaystoneTeleportEvent.Complete(context,
                new EntityTeleportResult(context.getEntity(), error == null), additional, error));
        return error == null ? Either.left(moved) : Either.right(error);
    }
}
