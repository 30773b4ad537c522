// Stand-in for Minecraft's BufferBuilder: a vertex builder that is begun but keeps no vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.client.renderer.vertex.VertexFormat;

public class BufferBuilder implements IVertexBuilder {
    public BufferBuilder(int bufferSize) {
    }

    public void func_181668_a(int drawMode, VertexFormat format) {
    }
}
