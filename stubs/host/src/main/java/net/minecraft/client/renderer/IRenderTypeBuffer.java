// Stand-in for Minecraft's IRenderTypeBuffer: hands out a vertex builder per render type; the
// builders accept and ignore vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.IVertexBuilder;

public interface IRenderTypeBuffer {
    IVertexBuilder getBuffer(RenderType type);

    class Impl implements IRenderTypeBuffer {
        protected final BufferBuilder field_228457_a_;

        public Impl(BufferBuilder buffer) {
            this.field_228457_a_ = buffer;
        }

        @Override
        public IVertexBuilder getBuffer(RenderType type) {
            return field_228457_a_;
        }

        public void func_228462_a_(RenderType type) {
        }
    }
}
