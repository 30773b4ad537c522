/*
 * Tints the overworld's fog colour, fog distance and biome sky colour as the player moves deeper
 * into the region measured by ChaosAtmosphereRules. A client-tick handler eases smoothedDepth
 * toward the player's current depth and then rewrites the sky colour. The two fog handlers read
 * that same smoothed value each frame, so the effects fade in and out instead of jumping.
 * register() must be called to put an instance on the Forge event bus, and all state lives in that
 * instance.
 */
package ru.talrara.client.world;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeAmbience;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

@OnlyIn(Dist.CLIENT)
public final class ChaosAtmosphereClient {
   /**
    * An eased copy of the depth. It stays within [0, 1] because every target is either 0 or an
    * already clamped depth.
    */
   private double smoothedDepth;
   /**
    * Holds the ambience whose sky colour is currently overwritten, together with its colour from
    * before the change.
    */
   private BiomeAmbience activeSky;
   private int activeSkyOriginal;

   private ChaosAtmosphereClient() {
   }

   public static void register() {
      MinecraftForge.EVENT_BUS.register(new ChaosAtmosphereClient());
   }

   @SubscribeEvent
   public void onClientTick(TickEvent.ClientTickEvent event) {
      // Client ticks fire in both phases, and handling only END advances the easing once per tick.
      if (event.phase != TickEvent.Phase.END) {
         return;
      }

      Minecraft minecraft = Minecraft.func_71410_x();
      // A target of 0 outside the overworld, or without a player or world, lets the effect fade
      // out rather than stop abruptly.
      double target = 0.0D;
      if (!minecraft.func_147113_T()
              && minecraft.field_71439_g != null
              && minecraft.field_71441_e != null
              && World.field_234918_g_.equals(minecraft.field_71441_e.func_234923_W_())) {
         target = ChaosAtmosphereRules.depth(minecraft.field_71439_g.func_226277_ct_(), minecraft.field_71439_g.func_226281_cx_());
      }

      // Moves 4% of the remaining gap each tick. Going from 0 toward 1 gives 0.04, then 0.0784,
      // and about 0.87 after 50 ticks.
      this.smoothedDepth += (target - this.smoothedDepth) * 0.04D;
      // Snaps to the target once the gap is tiny, so the value reaches exactly 0 and the <= 0
      // checks in the fog handlers can switch the effect off.
      if (Math.abs(target - this.smoothedDepth) < 0.0001D) {
         this.smoothedDepth = target;
      }

      this.updateSky(minecraft);
   }

   @SubscribeEvent(priority = EventPriority.LOWEST)
   public void onFogColors(EntityViewRenderEvent.FogColors event) {
      // LOWEST priority makes this run after the other listeners, so it blends from the colour
      // they left behind.
      if (!isOverworldCamera(event) || this.smoothedDepth <= 0.0D) {
         return;
      }

      double blend = ChaosAtmosphereRules.skyBlend(this.smoothedDepth);
      double red = ChaosAtmosphereRules.targetRed(this.smoothedDepth);
      // The green and blue targets fall from 0.035 and 0.045 at depth 0 to 0.008 and 0.012 at
      // depth 1.
      double green = 0.035D - 0.027000000000000003D * this.smoothedDepth;
      double blue = 0.045D - 0.033D * this.smoothedDepth;
      event.setRed(ChaosAtmosphereRules.tint(event.getRed(), red, blend));
      event.setGreen(ChaosAtmosphereRules.tint(event.getGreen(), green, blend));
      event.setBlue(ChaosAtmosphereRules.tint(event.getBlue(), blue, blend));
   }

   @SubscribeEvent(priority = EventPriority.LOWEST)
   public void onRenderFog(EntityViewRenderEvent.RenderFogEvent event) {
      if (!isOverworldCamera(event) || event.getType() != FogRenderer.FogType.FOG_TERRAIN || !event.getInfo().func_216771_k().func_206888_e()) {
         return;
      }

      double progress = ChaosAtmosphereRules.fogProgress(this.smoothedDepth);
      // Fog distance is left untouched until the depth passes 0.62.
      if (progress <= 0.0D) {
         return;
      }

      float start = (float) ChaosAtmosphereRules.fogStart(event.getFarPlaneDistance(), this.smoothedDepth);
      float end = (float) ChaosAtmosphereRules.fogEnd(event.getFarPlaneDistance(), this.smoothedDepth);
      RenderSystem.fogStart(start);
      // Keeps the end at least one unit past the start. With a far plane of 256 at full depth, the
      // start is 32 and the end is 128.
      RenderSystem.fogEnd(Math.max(start + 1.0F, end));
      RenderSystem.fogMode(GlStateManager.FogMode.LINEAR);
      RenderSystem.setupNvFogDistance();
   }

   private static boolean isOverworldCamera(EntityViewRenderEvent event) {
      Minecraft minecraft = Minecraft.func_71410_x();
      if (minecraft.field_71441_e == null
              || !World.field_234918_g_.equals(minecraft.field_71441_e.func_234923_W_())
              || event.getInfo() == null
              || !event.getInfo().func_216786_h()) {
         return false;
      }
      Vector3d position = event.getInfo().func_216785_c();
      return position != null;
   }

   private void updateSky(Minecraft minecraft) {
      BiomeAmbience next = null;
      if (minecraft.field_71439_g != null
              && minecraft.field_71441_e != null
              && World.field_234918_g_.equals(minecraft.field_71441_e.func_234923_W_())
              && this.smoothedDepth > 0.0001D) {
         // The sky colour is only taken over while the depth exceeds 0.0001; otherwise next stays
         // null and the block below restores the saved colour.
         next = minecraft.field_71441_e.func_226691_t_(minecraft.field_71439_g.func_233580_cy_()).func_235089_q_();
      }

      // Restore the previous biome's sky colour before tinting a different one
      if (this.activeSky != null && this.activeSky != next) {
         this.activeSky.field_242523_e = this.activeSkyOriginal;
         this.activeSky = null;
      }
      if (next == null) {
         return;
      }

      // The original colour is saved only when a new ambience is taken over. Later ticks therefore
      // tint from the untouched colour rather than compounding on an already tinted one.
      if (this.activeSky == null) {
         this.activeSky = next;
         this.activeSkyOriginal = next.field_242523_e;
      }
      // The value is written straight into the biome's ambience object, which is why it must be
      // restored when the player changes biome or the depth fades out.
      this.activeSky.field_242523_e = ChaosAtmosphereRules.tintSkyColor(this.activeSkyOriginal, this.smoothedDepth);
   }
}
