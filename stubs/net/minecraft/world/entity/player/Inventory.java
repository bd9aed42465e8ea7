// Stand-in for a player's inventory: 36 main slots (the first nine the hotbar) and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int OFFHAND_SLOT = 36;

    public int selected;

    public Inventory() {
        super(37);
    }

    /** Fills matching stacks, then empty main slots; returns whether everything fitted. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            // Minecraft tops up selected and off-hand stacks first; not here.
            for (int slot = 0; slot < OFFHAND_SLOT && !stack.isEmpty(); slot++) {
                ItemStack held = getItem(slot);
                if (pass == 0 && !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                    int moved = Math.min(stack.getCount(), ItemStack.MAX_STACK_SIZE - held.getCount());
                    held.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && held.isEmpty()) {
                    setItem(slot, stack.copy());
                    stack.shrink(stack.getCount());
                }
            }
        }
        return stack.isEmpty();
    }
}
