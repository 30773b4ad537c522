/*
 * Scales MineColonies guard citizens by the level of their work building. inspect reads citizen
 * data, job and building level through reflection handles that resolve loads once, and turns the
 * level into a multiplier from MineColoniesGuardScalingRules. refreshHealth keeps one
 * MULTIPLY_TOTAL modifier under HEALTH_ID in step with that multiplier. Living entities are
 * refreshed when they join, at lowest priority. Each hurt event first refreshes the victim; if the
 * attacker is a guard, it then refreshes the attacker and multiplies the damage.
 */
package ru.talrara.compat;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.projectile.ProjectileEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Applies the guard multiplier through both the dealt damage and the visible
 * max-health attribute of MineColonies guard citizens.
 */
public final class MineColoniesGuardScalingCompat {

    /**
     * A fixed UUID lets refreshHealth find and replace its own modifier instead of stacking a new
     * one on each refresh.
     */
    private static final UUID HEALTH_ID = UUID.fromString("e9dde842-14bb-4f0f-97a3-f735f840bd55");

    private static Class<?> citizenClass;
    private static Class<?> guardJobClass;
    private static Method citizenData;
    private static Method job;
    private static Method workBuilding;
    private static Method buildingLevel;
    /**
     * Set on the first resolve call whether or not the lookup succeeds, so a failed lookup is
     * never retried; a non-null citizenClass is the success flag.
     */
    private static boolean resolved;

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onJoin(EntityJoinWorldEvent event) {
        if (event.getWorld().func_201670_d() || !(event.getEntity() instanceof LivingEntity)) return;
        refreshHealth((LivingEntity) event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onHurt(LivingHurtEvent event) {
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;
        refreshHealth(event.getEntityLiving());

        // The attacker may be reached through a projectile. A null result means no living owner
        // was found, which inspect treats as not a guard.
        LivingEntity attacker = owningLivingEntity(event.getSource());
        GuardScale scale = inspect(attacker);
        if (!scale.guard) return;

        refreshHealth(attacker, scale.multiplier);
        // Example: a guard from a level-3 building has multiplier 1.2^2 = 1.44, so 10 damage
        // becomes 14.4. A guard with no work building is still a guard but scales by 1.0, and a
        // negative amount becomes 0.
        event.setAmount((float) Math.max(0.0D, event.getAmount() * scale.multiplier));
    }

    private static void refreshHealth(LivingEntity entity) {
        GuardScale scale = inspect(entity);
        // Non-guards, including citizens that no longer hold a guard job, get 1.0, which removes
        // the modifier.
        refreshHealth(entity, scale.guard ? scale.multiplier : 1.0D);
    }

    private static void refreshHealth(LivingEntity entity, double multiplier) {
        if (!isCitizen(entity)) return;
        ModifiableAttributeInstance health = entity.func_110148_a(Attributes.field_233818_a_);
        if (health == null) return;
        AttributeModifier current = health.func_111127_a(HEALTH_ID);
        // A multiplier of 1.44 gives an amount of 0.44, which MULTIPLY_TOTAL applies as a factor
        // of 1.44; multipliers at or below 1 give 0, meaning no modifier.
        double amount = Math.max(0.0D, multiplier - 1.0D);
        // Returns when the stored amount already matches within 1e-6, so the frequent calls from
        // hurt events leave the func_110143_aJ value alone.
        if (Math.abs((current == null ? 0.0D : current.func_111164_d()) - amount) < 1.0E-6D) return;

        // Clamped to at least 1 to avoid dividing by zero. The ratio is restored against the new
        // func_110138_aP below: for example, 10 of 20 gives 0.5, and if the new value is 28.8 then
        // func_70606_j receives 14.4.
        float previousMaximum = Math.max(1.0F, entity.func_110138_aP());
        float ratio = Math.max(0.0F, Math.min(1.0F, entity.func_110143_aJ() / previousMaximum));
        // The old modifier is removed before adding, so at most one modifier with HEALTH_ID sits
        // on the instance.
        health.func_188479_b(HEALTH_ID);
        if (amount > 1.0E-6D) {
            health.func_233767_b_(new AttributeModifier(HEALTH_ID, "Sample Works MineColonies guard health",
                    amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // Applied only when func_70089_S is true, and the value passed is never below 1.
        if (entity.func_70089_S()) entity.func_70606_j(Math.max(1.0F, entity.func_110138_aP() * ratio));
    }

    private static GuardScale inspect(LivingEntity entity) {
        // isCitizen runs first, so the reflective class loading in resolve happens only for
        // entities of the citizen type.
        if (!isCitizen(entity) || !resolve()) return GuardScale.NONE;
        try {
            Object data = citizenData.invoke(entity);
            if (data == null) return GuardScale.NONE;
            Object currentJob = job.invoke(data);
            if (currentJob == null || !guardJobClass.isInstance(currentJob)) return GuardScale.NONE;
            Object building = workBuilding.invoke(data);
            // With no work building the level defaults to 1, which gives multiplier 1.0.
            int level = building == null ? 1 : ((Number) buildingLevel.invoke(building)).intValue();
            return new GuardScale(true, MineColoniesGuardScalingRules.multiplier(level));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return GuardScale.NONE;
        }
    }

    private static boolean isCitizen(LivingEntity entity) {
        if (entity == null || entity instanceof PlayerEntity) return false;
        ResourceLocation id = entity.func_200600_R().getRegistryName();
        // Players are excluded before the type lookup; func_110624_b must equal minecolonies and
        // func_110623_a must equal citizen.
        return id != null && "minecolonies".equals(id.func_110624_b()) && "citizen".equals(id.func_110623_a());
    }

    /**
     * Synchronized so that concurrent first calls share a single resolution attempt.
     */
    private static synchronized boolean resolve() {
        if (resolved) return citizenClass != null;
        resolved = true;
        try {
            citizenClass = Class.forName("com.minecolonies.coremod.entity.citizen.EntityCitizen");
            guardJobClass = Class.forName("com.minecolonies.coremod.colony.jobs.AbstractJobGuard");
            Class<?> citizenDataClass = Class.forName("com.minecolonies.api.colony.ICitizenData");
            Class<?> buildingClass = Class.forName("com.minecolonies.api.colony.buildings.ISchematicProvider");
            citizenData = citizenClass.getMethod("getCitizenData");
            job = citizenDataClass.getMethod("getJob");
            workBuilding = citizenDataClass.getMethod("getWorkBuilding");
            buildingLevel = buildingClass.getMethod("getBuildingLevel");
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // citizenClass may already have been assigned before a later lookup threw, so it is
            // cleared to mark the failure.
            citizenClass = null;
            return false;
        }
    }

    private static LivingEntity owningLivingEntity(DamageSource source) {
        if (source == null) return null;
        // Checked in order: func_76346_g, then func_76364_f, then the func_234616_v_ owner of a
        // projectile func_76364_f; the first living match wins.
        if (source.func_76346_g() instanceof LivingEntity) return (LivingEntity) source.func_76346_g();
        if (source.func_76364_f() instanceof LivingEntity) return (LivingEntity) source.func_76364_f();
        if (source.func_76364_f() instanceof ProjectileEntity
                && ((ProjectileEntity) source.func_76364_f()).func_234616_v_() instanceof LivingEntity) {
            return (LivingEntity) ((ProjectileEntity) source.func_76364_f()).func_234616_v_();
        }
        return null;
    }

    private static final class GuardScale {
        /**
         * Shared non-guard result with the neutral multiplier 1.0.
         */
        static final GuardScale NONE = new GuardScale(false, 1.0D);
        final boolean guard;
        final double multiplier;
        GuardScale(boolean guard, double multiplier) {
            this.guard = guard;
            this.multiplier = multiplier;
        }
    }
}
