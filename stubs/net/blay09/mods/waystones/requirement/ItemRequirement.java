// Stand-in for Waystones' item cost: a number of one item taken from the inventory; creative
// players pay nothing.
package net.blay09.mods.waystones.requirement;

import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemRequirement implements WarpRequirement {
    private final ItemStack itemStack;
    private final int count;

    public ItemRequirement(ItemStack itemStack, int count) {
        this.itemStack = itemStack;
        this.count = count;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean canAfford(Player player) {
        if (player.isCreative()) {
            return true;
        }
        int held = 0;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            held += !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, itemStack) ? stack.getCount() : 0;
        }
        return held >= count;
    }

    @Override
    public void consume(Player player) {
        Inventory inventory = player.getInventory();
        int remaining = player.isCreative() ? 0 : count;
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, itemStack)) {
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                remaining -= taken;
            }
        }
    }

    @Override
    public void rollback(Player player) {
        if (!player.isCreative()) {
            player.getInventory().add(itemStack.copyWithCount(count));
        }
    }

    @Override
    public boolean isEmpty() {
        return count <= 0;
    }
}
