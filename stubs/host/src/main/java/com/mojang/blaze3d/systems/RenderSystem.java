// Stand-in for Mojang's RenderSystem: render-state calls that change nothing, since nothing is drawn.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

/**
 * Every method here is empty, while Mojang's changes OpenGL state.
 */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableTexture() {
    }

    public static void disableTexture() {
    }

    public static void color4f(float red, float green, float blue, float alpha) {
    }

    public static void lineWidth(float width) {
    }

    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }

    public static void fogStart(float start) {
    }

    public static void fogEnd(float end) {
    }

    public static void fogMode(GlStateManager.FogMode mode) {
    }

    public static void setupNvFogDistance() {
    }
}
