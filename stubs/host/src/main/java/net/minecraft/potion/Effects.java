// Stand-in for Minecraft's Effects: the vanilla effects the mods name, registered under their ids.
package net.minecraft.potion;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Effects {
    public static final Effect field_76424_c = register("speed", EffectType.BENEFICIAL);
    public static final Effect field_76421_d = register("slowness", EffectType.HARMFUL);
    public static final Effect field_76422_e = register("haste", EffectType.BENEFICIAL);
    public static final Effect field_76419_f = register("mining_fatigue", EffectType.HARMFUL);
    public static final Effect field_76420_g = register("strength", EffectType.BENEFICIAL);
    public static final Effect field_76430_j = register("jump_boost", EffectType.BENEFICIAL);
    public static final Effect field_76428_l = register("regeneration", EffectType.BENEFICIAL);
    public static final Effect field_76429_m = register("resistance", EffectType.BENEFICIAL);
    public static final Effect field_76426_n = register("fire_resistance", EffectType.BENEFICIAL);
    public static final Effect field_76441_p = register("invisibility", EffectType.BENEFICIAL);
    public static final Effect field_76440_q = register("blindness", EffectType.HARMFUL);
    public static final Effect field_76439_r = register("night_vision", EffectType.BENEFICIAL);
    public static final Effect field_76437_t = register("weakness", EffectType.HARMFUL);
    public static final Effect field_76436_u = register("poison", EffectType.HARMFUL);
    public static final Effect field_82731_v = register("wither", EffectType.HARMFUL);
    public static final Effect field_76444_x = register("absorption", EffectType.BENEFICIAL);
    public static final Effect field_188423_x = register("glowing", EffectType.NEUTRAL);
    public static final Effect field_188424_y = register("levitation", EffectType.HARMFUL);
    public static final Effect field_204839_B = register("slow_falling", EffectType.BENEFICIAL);

    /**
     * Unlike Minecraft, these effects get no liquid colour and no attribute modifiers, so speed or
     * strength here change no attribute.
     */
    private static Effect register(String name, EffectType type) {
        Effect effect = new Effect(type);
        effect.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.POTIONS.register(effect);
        return effect;
    }
}
