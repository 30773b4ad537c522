// Stand-in for Minecraft's DefaultVertexFormats: the named vertex layouts the code picks.
package net.minecraft.client.renderer.vertex;

public class DefaultVertexFormats {
    public static final VertexFormat field_176600_a = new VertexFormat("block");
    public static final VertexFormat field_227849_i_ = new VertexFormat("entity");
    public static final VertexFormat field_181706_f = new VertexFormat("position_color");
    public static final VertexFormat field_227851_o_ = new VertexFormat("position_color_tex_lightmap");
}
