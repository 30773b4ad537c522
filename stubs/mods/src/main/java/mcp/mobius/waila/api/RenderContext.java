// Stand-in for Jade's RenderContext: the matrix stack of the tooltip being drawn.
package mcp.mobius.waila.api;

import com.mojang.blaze3d.matrix.MatrixStack;

public class RenderContext {
    public static MatrixStack matrixStack;
}
