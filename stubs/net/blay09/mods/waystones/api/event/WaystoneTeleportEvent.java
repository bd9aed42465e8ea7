// Stand-in for Waystones' teleport events: Pre (cancellable, before any cost), Prepare (tasks
// that may hold the teleport), Complete (the results).
package net.blay09.mods.waystones.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.mojang.datafixers.util.Either;

import net.blay09.mods.waystones.api.EntityTeleportResult;
import net.blay09.mods.waystones.api.WaystoneTeleportContext;
import net.blay09.mods.waystones.api.error.WaystoneTeleportError;
import net.blay09.mods.waystones.api.requirement.WarpRequirement;

public abstract class WaystoneTeleportEvent {
    private final WaystoneTeleportContext context;

    protected WaystoneTeleportEvent(WaystoneTeleportContext context) {
        this.context = context;
    }

    public WaystoneTeleportContext getContext() {
        return context;
    }

    public static class Pre extends WaystoneTeleportEvent {
        private boolean canceled;

        public Pre(WaystoneTeleportContext context) {
            super(context);
        }

        public WarpRequirement getRequirements() {
            return getContext().getRequirements();
        }

        public boolean isCanceled() {
            return canceled;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }

    /** A task gets the previous task's result and completes with its own. */
    public static class Prepare extends WaystoneTeleportEvent {
        public interface Task extends Function<Either<WaystoneTeleportContext, WaystoneTeleportError>,
                CompletableFuture<Either<WaystoneTeleportContext, WaystoneTeleportError>>> {
        }

        private final List<Task> tasks = new ArrayList<>();

        public Prepare(WaystoneTeleportContext context) {
            super(context);
        }

        public void addPreparationTask(Task task) {
            tasks.add(task);
        }

        public List<Task> getPreparationTasks() {
            return tasks;
        }
    }

    public static class Complete extends WaystoneTeleportEvent {
        private final EntityTeleportResult primaryResult;
        private final List<EntityTeleportResult> additionalResults;
        private final WaystoneTeleportError error;

        public Complete(WaystoneTeleportContext context, EntityTeleportResult primaryResult,
                        List<EntityTeleportResult> additionalResults, WaystoneTeleportError error) {
            super(context);
            this.primaryResult = primaryResult;
            this.additionalResults = additionalResults;
            this.error = error;
        }

        public Optional<EntityTeleportResult> getPrimaryResult() {
            return Optional.ofNullable(primaryResult);
        }

        public List<EntityTeleportResult> getAdditionalResults() {
            return additionalResults;
        }

        public Optional<WaystoneTeleportError> getTeleportError() {
            return Optional.ofNullable(error);
        }
    }
}
