/*
 * Plays the horn sound from the relda namespace as an EntityTickableSound bound to the local
 * player, so the sound follows the player as they move. Nothing plays when there is no player or
 * when the sound is not found in the registry.
 */
package ru.talrara.client.world;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.EntityTickableSound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class WorldThreatClientEffects {
   private static final ResourceLocation HORN = new ResourceLocation("relda", "dwarven_horn");

   private WorldThreatClientEffects() {
   }

   public static void playFollowingHorn() {
      Minecraft minecraft = Minecraft.func_71410_x();
      if (minecraft.field_71439_g == null) {
         return;
      }
      SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(HORN);
      if (sound != null) {
         minecraft.func_147118_V().func_147682_a(new EntityTickableSound(sound, SoundCategory.MASTER, 0.9F, 1.0F, minecraft.field_71439_g));
      }
   }
}
