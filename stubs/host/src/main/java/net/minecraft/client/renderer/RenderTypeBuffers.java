// Stand-in for Minecraft's RenderTypeBuffers: owns the shared buffer source draw calls write into.
package net.minecraft.client.renderer;

public class RenderTypeBuffers {
    private final IRenderTypeBuffer.Impl bufferSource = new IRenderTypeBuffer.Impl(new BufferBuilder(256));

    public IRenderTypeBuffer.Impl func_228487_b_() {
        return bufferSource;
    }
}
