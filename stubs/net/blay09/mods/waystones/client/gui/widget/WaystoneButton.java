// Stand-in for Waystones' selection-screen button: active when the local player can afford the
// waystone's requirements.
package net.blay09.mods.waystones.client.gui.widget;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;

public class WaystoneButton extends Button {
    public WaystoneButton(int x, int y, int width, Waystone waystone, WarpRequirement requirements, Button.OnPress onPress) {
        super(x, y, width, 20, waystone.getEffectiveName(), onPress);
        this.active = Minecraft.getInstance().player != null && requirements.canAfford(Minecraft.getInstance().player);
    }
}
