// Stand-in for Minecraft's FogRenderer: only its fog kinds.
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogType {
        FOG_SKY,
        FOG_TERRAIN
    }
}
