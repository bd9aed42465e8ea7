// Stand-in for a player's open container menu; there is no client screen to sync here.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
