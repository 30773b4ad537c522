// Stand-in for Minecraft's RenderType: a named kind of drawing (vertex format, draw mode, render
// states); nothing is drawn with it, so only the name and the render states are kept.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.ResourceLocation;

public class RenderType extends RenderState {
    /**
     * This state is built empty; Minecraft's cutout layer carries shade model, lightmap,
     * block-atlas texture and alpha-cutoff states.
     */
    private static final RenderType CUTOUT = func_228633_a_("cutout", DefaultVertexFormats.field_176600_a, 7, 131072,
            true, false, State.func_228694_a_().func_228728_a_(true));
    private State state;

    /**
     * Vertex format, draw mode, buffer size, delegate and sorting flags are all dropped; Minecraft
     * keeps them and uses them when drawing.
     */
    public RenderType(String name, VertexFormat format, int drawMode, int bufferSize, boolean useDelegate,
            boolean needsSorting, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    /**
     * Each call builds a new instance with no equality of its own; Minecraft interns identical
     * types, so repeated calls with the same arguments give the same one.
     */
    public static RenderType func_228633_a_(String name, VertexFormat format, int drawMode, int bufferSize,
            boolean useDelegate, boolean needsSorting, State state) {
        RenderType type = new RenderType(name, format, drawMode, bufferSize, useDelegate, needsSorting, () -> { }, () -> { });
        type.state = state;
        return type;
    }

    public static RenderType func_228643_e_() {
        return CUTOUT;
    }

    public static RenderType func_228644_e_(ResourceLocation texture) {
        return func_228633_a_("entity_translucent", DefaultVertexFormats.field_227849_i_, 7, 256, true, true,
                State.func_228694_a_().func_228724_a_(new TextureState(texture, false, false))
                        .func_228726_a_(field_228515_g_).func_228728_a_(true));
    }

    @Override
    public String toString() {
        return state == null ? super.toString() : super.toString() + state;
    }

    public static final class State {
        private final List<RenderState> states;

        private State(List<RenderState> states) {
            this.states = Collections.unmodifiableList(states);
        }

        @Override
        public String toString() {
            return states.toString();
        }

        public static Builder func_228694_a_() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderState> states = new ArrayList<>();

            private Builder with(RenderState state) {
                states.add(state);
                return this;
            }

            public Builder func_228724_a_(TextureState state) {
                return with(state);
            }

            public Builder func_228726_a_(TransparencyState state) {
                return with(state);
            }

            public Builder func_228716_a_(DiffuseLightingState state) {
                return with(state);
            }

            public Builder func_228723_a_(ShadeModelState state) {
                return with(state);
            }

            public Builder func_228713_a_(AlphaState state) {
                return with(state);
            }

            public Builder func_228715_a_(DepthTestState state) {
                return with(state);
            }

            public Builder func_228714_a_(CullState state) {
                return with(state);
            }

            public Builder func_228719_a_(LightmapState state) {
                return with(state);
            }

            public Builder func_228722_a_(OverlayState state) {
                return with(state);
            }

            public Builder func_228717_a_(FogState state) {
                return with(state);
            }

            public Builder func_228721_a_(LayerState state) {
                return with(state);
            }

            public Builder func_228727_a_(WriteMaskState state) {
                return with(state);
            }

            /**
             * outline is ignored and no outline state is recorded, unlike Minecraft.
             */
            public State func_228728_a_(boolean outline) {
                return new State(new ArrayList<>(states));
            }
        }
    }
}
