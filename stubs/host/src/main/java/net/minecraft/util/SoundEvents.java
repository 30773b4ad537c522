// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mods name.
package net.minecraft.util;

import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final SoundEvent field_187534_aX = register("entity.enderman.teleport");
    public static final SoundEvent field_187539_bB = register("entity.generic.explode");
    public static final SoundEvent field_187561_bM = register("block.glass.break");
    public static final SoundEvent field_187604_bf = register("entity.experience_orb.pickup");
    public static final SoundEvent field_187606_E = register("entity.blaze.shoot");
    public static final SoundEvent field_187718_dS = register("entity.player.attack.crit");
    public static final SoundEvent field_187725_r = register("item.armor.equip_iron");
    public static final SoundEvent field_187730_dW = register("entity.player.attack.sweep");
    public static final SoundEvent field_187767_eL = register("item.shield.block");
    public static final SoundEvent field_187802_ec = register("entity.player.levelup");
    public static final SoundEvent field_187909_gi = register("ui.button.click");
    public static final SoundEvent field_189107_dL = register("block.note_block.pling");
    public static final SoundEvent field_190021_aL = register("entity.evoker.cast_spell");
    public static final SoundEvent field_203275_iq = register("item.trident.thunder");
    public static final SoundEvent field_206941_N = register("block.beacon.activate");
    public static final SoundEvent field_219616_bH = register("item.crossbow.shoot");
    public static final SoundEvent field_219650_fj = register("entity.ravager.roar");

    static SoundEvent register(String name) {
        SoundEvent sound = new SoundEvent(new ResourceLocation(name));
        sound.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.SOUND_EVENTS.register(sound);
        return sound;
    }
}
