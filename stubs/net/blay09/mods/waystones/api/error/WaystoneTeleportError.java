// Stand-in for Waystones' teleport error: why a teleport did not happen.
package net.blay09.mods.waystones.api.error;

public record WaystoneTeleportError(String message) {
}
