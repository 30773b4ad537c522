// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mods name.
package net.minecraft.util;

import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final SoundEvent field_187725_r = register("item.armor.equip_iron");

    static SoundEvent register(String name) {
        SoundEvent sound = new SoundEvent(new ResourceLocation(name));
        sound.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.SOUND_EVENTS.register(sound);
        return sound;
    }
}
