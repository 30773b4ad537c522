// Stand-in for Minecraft's IRenderTypeBuffer: hands out a vertex builder per render type; the
// builders accept and ignore vertices, and the buffer source records the render types that were
// given vertices.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.IVertexBuilder;

public interface IRenderTypeBuffer {
    IVertexBuilder getBuffer(RenderType type);

    class Impl implements IRenderTypeBuffer {
        protected final BufferBuilder field_228457_a_;
        private final List<RenderType> drawn = new ArrayList<>();

        public Impl(BufferBuilder buffer) {
            this.field_228457_a_ = buffer;
        }

        @Override
        public IVertexBuilder getBuffer(RenderType type) {
            return new IVertexBuilder() {
                @Override
                public void func_181675_d() {
                    if (!drawn.contains(type)) drawn.add(type);
                }
            };
        }

        public void func_228462_a_(RenderType type) {
        }

        /** The render types given vertices since the list was last cleared, in order; the client clears it. */
        public List<RenderType> drawnTypes() {
            return drawn;
        }
    }
}
