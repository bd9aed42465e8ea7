// Stand-in for Minecraft's PoseStack: a stack of 2D scale factors used by GuiGraphics.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] scale = {1.0f, 1.0f};

    public void pushPose() {
        stack.push(scale.clone());
    }

    public void popPose() {
        scale = stack.pop();
    }

    /**
     * Ignores z, unlike Minecraft's PoseStack, which scales all three axes.
     */
    public void scale(float x, float y, float z) {
        scale[0] *= x;
        scale[1] *= y;
    }

    public float scaleX() {
        return scale[0];
    }

    public float scaleY() {
        return scale[1];
    }
}
