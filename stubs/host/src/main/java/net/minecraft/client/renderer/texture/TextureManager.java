// Stand-in for Minecraft's TextureManager: binding a texture loads and draws nothing; the textures
// bound are recorded, in order, for the client to check.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final List<ResourceLocation> bound = new ArrayList<>();

    public void func_110577_a(ResourceLocation texture) {
        bound.add(texture);
    }

    /** The textures bound since the list was last cleared, oldest first; the client clears it. */
    public List<ResourceLocation> boundTextures() {
        return bound;
    }
}
