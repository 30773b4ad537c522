// Stand-in for Minecraft's EntityRendererManager: holds the camera orientation billboards face.
package net.minecraft.client.renderer.entity;

import net.minecraft.util.math.vector.Quaternion;

public class EntityRendererManager {
    private final Quaternion cameraOrientation = new Quaternion();

    public Quaternion func_229098_b_() {
        return cameraOrientation;
    }
}
