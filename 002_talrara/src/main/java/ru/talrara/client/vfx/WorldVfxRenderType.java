/*
 * Supplies the RenderType objects used to draw world effects: two fixed untextured types and
 * lazily built textured types, one per texture. Extending RenderType gives the static members
 * access to the protected factory func_228633_a_ and the parent's shared state fields. Each
 * additive and alpha pair is built from the same chain of states. Within a pair, only the name,
 * the sixth factory argument (false for additive, true for alpha) and the object passed to
 * func_228726_a_ differ. Callers reach instances only through the four static methods, and equal
 * arguments always give back the same object.
 */
package ru.talrara.client.vfx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderState;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.ResourceLocation;

final class WorldVfxRenderType extends RenderType {
   /**
    * There is one cache per variant, keyed by texture, so each texture's RenderType is built only
    * once; nothing removes entries, so the maps only grow.
    */
   private static final Map<ResourceLocation, RenderType> TEXTURED_ADDITIVE = new HashMap<>();
   private static final Map<ResourceLocation, RenderType> TEXTURED_ALPHA = new HashMap<>();
   /**
    * Built once when the class loads, with vertex format field_181706_f and field_228523_o_ as the
    * first state. The textured types use field_227851_o_ and a TextureState for the key instead.
    */
   private static final RenderType ADDITIVE_WORLD = func_228633_a_(
           "talrara_world_vfx",
           DefaultVertexFormats.field_181706_f,
           7,
           2048,
           false,
           false,
           State.func_228694_a_()
                   .func_228724_a_(RenderType.field_228523_o_)
                   .func_228726_a_(RenderType.field_228511_c_)
                   .func_228716_a_(RenderType.field_228533_y_)
                   .func_228723_a_(RenderType.field_228520_l_)
                   .func_228713_a_(RenderType.field_228516_h_)
                   .func_228715_a_(RenderType.field_228494_D_)
                   .func_228714_a_(RenderType.field_228491_A_)
                   .func_228719_a_(RenderType.field_228529_u_)
                   .func_228722_a_(RenderType.field_228531_w_)
                   .func_228717_a_(RenderType.field_228502_L_)
                   .func_228721_a_(RenderType.field_228504_N_)
                   .func_228727_a_(RenderType.field_228496_F_)
                   .func_228728_a_(false)
   );
   /**
    * Uses the same state chain as ADDITIVE_WORLD, except that field_228515_g_ replaces
    * field_228511_c_ and the sixth argument is true.
    */
   private static final RenderType ALPHA_WORLD = func_228633_a_(
           "talrara_world_vfx_alpha",
           DefaultVertexFormats.field_181706_f,
           7,
           2048,
           false,
           true,
           State.func_228694_a_()
                   .func_228724_a_(RenderType.field_228523_o_)
                   .func_228726_a_(RenderType.field_228515_g_)
                   .func_228716_a_(RenderType.field_228533_y_)
                   .func_228723_a_(RenderType.field_228520_l_)
                   .func_228713_a_(RenderType.field_228516_h_)
                   .func_228715_a_(RenderType.field_228494_D_)
                   .func_228714_a_(RenderType.field_228491_A_)
                   .func_228719_a_(RenderType.field_228529_u_)
                   .func_228722_a_(RenderType.field_228531_w_)
                   .func_228717_a_(RenderType.field_228502_L_)
                   .func_228721_a_(RenderType.field_228504_N_)
                   .func_228727_a_(RenderType.field_228496_F_)
                   .func_228728_a_(false)
   );

   private WorldVfxRenderType(String name, VertexFormat format, int mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
      super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
   }

   /**
    * Returns the shared constant rather than building a new object, so every caller gets the
    * identical instance.
    */
   static RenderType additiveWorld() {
      return ADDITIVE_WORLD;
   }

   static RenderType alphaWorld() {
      return ALPHA_WORLD;
   }

   /**
    * The name is built from func_110623_a() with '/' replaced by '_'. For example, "fx/ring" gives
    * "talrara_textured_world_vfx_fx_ring". Names therefore do not repeat across textures whose
    * values differ only in those characters.
    */
   static RenderType texturedAdditive(ResourceLocation texture) {
      // computeIfAbsent runs the factory only on the first call for a texture, and later calls
      // with an equal ResourceLocation return the cached instance. A null texture reaches the
      // lambda and throws NullPointerException at func_110623_a().
      return TEXTURED_ADDITIVE.computeIfAbsent(texture, key -> func_228633_a_(
              "talrara_textured_world_vfx_" + key.func_110623_a().replace('/', '_'),
              DefaultVertexFormats.field_227851_o_,
              7,
              2048,
              false,
              false,
              State.func_228694_a_()
                      .func_228724_a_(new RenderState.TextureState(key, false, false))
                      .func_228726_a_(field_228511_c_)
                      .func_228716_a_(field_228533_y_)
                      .func_228723_a_(field_228520_l_)
                      .func_228713_a_(field_228516_h_)
                      .func_228715_a_(field_228494_D_)
                      .func_228714_a_(field_228491_A_)
                      .func_228719_a_(field_228529_u_)
                      .func_228722_a_(field_228531_w_)
                      .func_228717_a_(field_228502_L_)
                      .func_228721_a_(field_228504_N_)
                      .func_228727_a_(field_228496_F_)
                      .func_228728_a_(false)
      ));
   }

   /**
    * Alpha counterpart of texturedAdditive, with its own cache and an extra "alpha_" in the name
    * prefix. It swaps field_228511_c_ for field_228515_g_ and passes true as the sixth argument.
    */
   static RenderType texturedAlpha(ResourceLocation texture) {
      return TEXTURED_ALPHA.computeIfAbsent(texture, key -> func_228633_a_(
              "talrara_textured_world_vfx_alpha_" + key.func_110623_a().replace('/', '_'),
              DefaultVertexFormats.field_227851_o_,
              7,
              2048,
              false,
              true,
              State.func_228694_a_()
                      .func_228724_a_(new RenderState.TextureState(key, false, false))
                      .func_228726_a_(field_228515_g_)
                      .func_228716_a_(field_228533_y_)
                      .func_228723_a_(field_228520_l_)
                      .func_228713_a_(field_228516_h_)
                      .func_228715_a_(field_228494_D_)
                      .func_228714_a_(field_228491_A_)
                      .func_228719_a_(field_228529_u_)
                      .func_228722_a_(field_228531_w_)
                      .func_228717_a_(field_228502_L_)
                      .func_228721_a_(field_228504_N_)
                      .func_228727_a_(field_228496_F_)
                      .func_228728_a_(false)
      ));
   }
}
