/*
 * Declares ten particle types in the "talrara" namespace through a Forge deferred register. Each
 * public field is filled at class load by simple(), which queues a BasicParticleType built with
 * false. The RegistryObject fields only resolve once PARTICLES has been registered on the mod
 * event bus and the registry events have run.
 */
package ru.talrara.particle;

import net.minecraft.particles.BasicParticleType;
import net.minecraft.particles.ParticleType;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Регистрация типов частиц мода. */
public final class ModParticles {
    /**
     * This must stay above the fields below. Static initialisers run in textual order, and
     * simple() dereferences PARTICLES, so moving it lower would make it null during those calls.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "talrara");

    public static final RegistryObject<BasicParticleType> FIRE_WALL = simple("fire_wall");
    public static final RegistryObject<BasicParticleType> ICE_WALL = simple("ice_wall");
    public static final RegistryObject<BasicParticleType> PLACE_SWAP = simple("place_swap");
    public static final RegistryObject<BasicParticleType> BLOOD_PACT = simple("blood_pact");
    public static final RegistryObject<BasicParticleType> TIME_FRACTURE = simple("time_fracture");
    public static final RegistryObject<BasicParticleType> EXECUTION_CHAIN = simple("execution_chain");
    public static final RegistryObject<BasicParticleType> AEGIS_DOME = simple("aegis_dome");
    public static final RegistryObject<BasicParticleType> SHADOW_HUNT = simple("shadow_hunt");
    public static final RegistryObject<BasicParticleType> SIEGE_CHARGE = simple("siege_charge");
    public static final RegistryObject<BasicParticleType> RESCUE_BEACON = simple("rescue_beacon");

    private ModParticles() {
    }

    /**
     * Each id is registered as "talrara:<id>", so ids must stay unique within this class.
     */
    private static RegistryObject<BasicParticleType> simple(String id) {
        // The supplier runs lazily when the registry fires, not here, so every call only queues an
        // entry.
        return PARTICLES.register(id, () -> new BasicParticleType(false));
    }
}
