// Stand-in for Minecraft's RenderState: a named piece of render setup; nothing is drawn, so its
// setup and clear actions are dropped.
package net.minecraft.client.renderer;

import net.minecraft.util.ResourceLocation;

public abstract class RenderState {
    protected final String field_228509_a_;

    /**
     * These constants keep only their names; Minecraft's versions set blending, alpha testing,
     * culling, depth testing and similar GL state when set up and cleared.
     */
    public static final TransparencyState field_228511_c_ = new TransparencyState("lightning_transparency");
    public static final TransparencyState field_228515_g_ = new TransparencyState("translucent_transparency");
    public static final AlphaState field_228516_h_ = new AlphaState("default_alpha");
    public static final ShadeModelState field_228520_l_ = new ShadeModelState("smooth_shade");
    public static final TextureState field_228523_o_ = new TextureState();
    public static final LightmapState field_228529_u_ = new LightmapState("no_lightmap");
    public static final OverlayState field_228531_w_ = new OverlayState("no_overlay");
    public static final DiffuseLightingState field_228533_y_ = new DiffuseLightingState("no_diffuse_lighting");
    public static final CullState field_228491_A_ = new CullState("no_cull");
    public static final DepthTestState field_228494_D_ = new DepthTestState("depth_lequal");
    public static final WriteMaskState field_228496_F_ = new WriteMaskState("color_write");
    public static final FogState field_228502_L_ = new FogState("no_fog");
    public static final LayerState field_228504_N_ = new LayerState("no_layering");

    /**
     * setupState and clearState are dropped, so nothing runs them; Minecraft keeps both and runs
     * them before and after drawing with this state.
     */
    public RenderState(String name, Runnable setupState, Runnable clearState) {
        this.field_228509_a_ = name;
    }

    @Override
    public String toString() {
        return field_228509_a_;
    }

    private abstract static class Named extends RenderState {
        Named(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class TextureState extends Named {
        private final ResourceLocation texture;

        /**
         * blur and mipmap are ignored here; Minecraft keeps both and applies them when it binds
         * the texture.
         */
        public TextureState(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture");
            this.texture = texture;
        }

        public TextureState() {
            super("no_texture");
            this.texture = null;
        }

        @Override
        public String toString() {
            return texture == null ? field_228509_a_ : field_228509_a_ + "(" + texture + ")";
        }
    }

    public static class TransparencyState extends Named {
        public TransparencyState(String name) {
            super(name);
        }
    }

    public static class AlphaState extends Named {
        public AlphaState(String name) {
            super(name);
        }
    }

    public static class ShadeModelState extends Named {
        public ShadeModelState(String name) {
            super(name);
        }
    }

    public static class LightmapState extends Named {
        public LightmapState(String name) {
            super(name);
        }
    }

    public static class OverlayState extends Named {
        public OverlayState(String name) {
            super(name);
        }
    }

    public static class DiffuseLightingState extends Named {
        public DiffuseLightingState(String name) {
            super(name);
        }
    }

    public static class CullState extends Named {
        public CullState(String name) {
            super(name);
        }
    }

    public static class DepthTestState extends Named {
        public DepthTestState(String name) {
            super(name);
        }
    }

    public static class WriteMaskState extends Named {
        public WriteMaskState(String name) {
            super(name);
        }
    }

    public static class FogState extends Named {
        public FogState(String name) {
            super(name);
        }
    }

    public static class LayerState extends Named {
        public LayerState(String name) {
            super(name);
        }
    }
}
