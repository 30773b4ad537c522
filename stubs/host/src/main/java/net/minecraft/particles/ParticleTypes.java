// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mods name.
package net.minecraft.particles;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    public static final BasicParticleType field_197613_f = basic("cloud");
    public static final BasicParticleType field_197614_g = basic("crit");
    public static final BasicParticleType field_197615_h = basic("damage_indicator");
    /**
     * Minecraft's dust type also carries a deserializer; this one has only the flag.
     */
    public static final ParticleType<RedstoneParticleData> field_197619_l = register("dust", new ParticleType<>(false));
    public static final BasicParticleType field_197623_p = basic("enchant");
    public static final BasicParticleType field_197624_q = basic("end_rod");
    /**
     * Minecraft registers explosion with alwaysShow true; this stub gives it false, like every
     * type here.
     */
    public static final BasicParticleType field_197627_t = basic("explosion");
    public static final BasicParticleType field_239811_B_ = basic("soul_fire_flame");
    public static final BasicParticleType field_218419_B = basic("flash");
    public static final BasicParticleType field_197632_y = basic("happy_villager");
    public static final BasicParticleType field_197633_z = basic("heart");
    public static final BasicParticleType field_197593_D = basic("item_snowball");
    public static final BasicParticleType field_197598_I = basic("poof");
    public static final BasicParticleType field_197599_J = basic("portal");
    public static final BasicParticleType field_197604_O = basic("sweep_attack");
    public static final BasicParticleType field_197607_R = basic("witch");
    public static final BasicParticleType field_239819_as_ = basic("reverse_portal");

    private static BasicParticleType basic(String name) {
        return register(name, new BasicParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        type.setRegistryName(new ResourceLocation(name));
        ForgeRegistries.PARTICLE_TYPES.register(type);
        return type;
    }
}
