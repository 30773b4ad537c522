// Stand-in for Mojang's GlStateManager: only its fog modes; there is no GL state here.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum FogMode {
        LINEAR,
        EXP,
        EXP2
    }
}
