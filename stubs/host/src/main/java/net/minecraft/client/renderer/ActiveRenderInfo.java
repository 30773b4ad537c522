// Stand-in for Minecraft's ActiveRenderInfo: the camera, as a position, a valid flag and the fluid
// it is in; no camera has been placed until the client sets one.
package net.minecraft.client.renderer;

import net.minecraft.fluid.FluidState;
import net.minecraft.util.math.vector.Vector3d;

public class ActiveRenderInfo {
    private Vector3d position;
    private boolean valid;
    private FluidState fluid;

    public Vector3d func_216785_c() {
        return position;
    }

    public boolean func_216786_h() {
        return valid;
    }

    public FluidState func_216771_k() {
        return fluid;
    }

    /** Places the camera: the client sets it each frame at the player's eyes. */
    public void update(Vector3d position, FluidState fluid) {
        this.position = position;
        this.fluid = fluid;
        this.valid = true;
    }
}
