/*
 * Runs at the end of the waystone button constructor and switches the button to active when the
 * party could pay the requirement together. It only ever turns a button on; when the check fails,
 * the constructor's own state is left as it was.
 */
package dev.garnevel.waystones.mixin.client;

import dev.garnevel.waystones.client.SharedCostClientSupport;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.requirement.WarpRequirement;
import net.blay09.mods.waystones.client.gui.widget.WaystoneButton;
import net.minecraft.client.gui.components.Button;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WaystoneButton.class)
public abstract class WaystoneButtonMixin {
    @Inject(method = "<init>", at = @At("RETURN"))
    private void garneVelXWaystones$enableSharedCostSelection(
            int x,
            int y,
            int width,
            Waystone waystone,
            WarpRequirement requirements,
            Button.OnPress onPress,
            CallbackInfo callbackInfo
    ) {
        // Injecting at RETURN lets this override whatever active state the constructor just set.
        // The cast through Object is needed because the mixin class is not typed as a
        // WaystoneButton.
        if (SharedCostClientSupport.mayCollectivelyAfford(requirements)) {
            ((WaystoneButton) (Object) this).active = true;
        }
    }
}
