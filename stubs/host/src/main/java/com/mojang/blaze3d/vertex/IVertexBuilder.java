// Stand-in for Mojang's IVertexBuilder: where draw calls would send their vertices; every vertex is
// accepted and ignored.
package com.mojang.blaze3d.vertex;

import net.minecraft.util.math.vector.Matrix3f;
import net.minecraft.util.math.vector.Matrix4f;

/**
 * Every method here ignores its arguments; in Mojang's, most are abstract and the matrix ones
 * transform values before passing them on.
 */
public interface IVertexBuilder {
    default IVertexBuilder func_225582_a_(double x, double y, double z) {
        return this;
    }

    default IVertexBuilder func_227888_a_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    default IVertexBuilder func_225586_a_(int red, int green, int blue, int alpha) {
        return this;
    }

    default IVertexBuilder func_227885_a_(float red, float green, float blue, float alpha) {
        return this;
    }

    default IVertexBuilder func_225583_a_(float u, float v) {
        return this;
    }

    default IVertexBuilder func_227891_b_(int overlay) {
        return this;
    }

    default IVertexBuilder func_227886_a_(int lightmap) {
        return this;
    }

    default IVertexBuilder func_225584_a_(float x, float y, float z) {
        return this;
    }

    default IVertexBuilder func_227887_a_(Matrix3f matrix, float x, float y, float z) {
        return this;
    }

    default void func_181675_d() {
    }
}
