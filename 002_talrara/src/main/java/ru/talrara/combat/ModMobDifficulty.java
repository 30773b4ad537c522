/*
 * Scales non-player mobs when they join the world and rescales combat damage against them and
 * against players. On join, health and armor modifiers are built from a per-type profile,
 * territory zone and depth, and elite data. The shortfall between the wanted and the actual
 * maximum health is stored as an overflow factor in persistent data. Damage handlers read profiles
 * and territory again per hit: they raise mob hits, squeeze hits on profiled mobs, and raise or
 * cap hits on players. Per-player floor state lives in two static maps that are cleared on logout
 * and death.
 */
package ru.talrara.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.passive.TameableEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.ProjectileEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.Config;
import ru.talrara.combat.elite.ProceduralEliteData;
import ru.talrara.dungeon.DungeonDimension;
import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.ProgressionRules;
import ru.talrara.progression.passive.BossClassifier;
import ru.talrara.world.WorldThreatBalance;
import ru.talrara.world.WorldThreatEntityData;
import ru.talrara.world.WorldThreatZone;

public final class ModMobDifficulty {

    /**
     * Fixed identifiers let the same modifiers be found and removed later, after a rescale, when
     * taming, or when an exemption applies, so modifiers never stack on one entity.
     */
    private static final UUID HEALTH_ID =
            UUID.fromString("93674f52-5526-4f04-b43d-742cd9f41151");

    private static final UUID ARMOR_ID =
            UUID.fromString("c90ab19f-a668-49bd-88d0-7caa8569fd8a");

    /**
     * Persistent-data key for the overflow factor set on join; removeDifficulty deletes it along
     * with the modifiers.
     */
    private static final String HEALTH_OVERFLOW =
            "TalraRaWorldHealthOverflow";

    /**
     * Persistent-data key for the largest hit this mob has dealt after scaling; onMobAttack writes
     * it and observedOutgoingDamage reads it.
     */
    private static final String OBSERVED_OUTGOING_DAMAGE =
            "TalraRaObservedOutgoingDamage";

    /**
     * Player UUID to the time of the last floor check in non-DANGEROUS zones; rate-limits that
     * floor to one check per interval.
     */
    private static final Map<UUID, Long> LAST_THREAT_FLOOR =
            new HashMap<>();

    /**
     * Per-player rolling damage budget, used only for attackers from the DANGEROUS zone; entries
     * are created lazily by onPostArmorDamage.
     */
    private static final Map<UUID, ChaosFloorBudget> CHAOS_FLOOR_BUDGETS =
            new HashMap<>();

    /**
     * Shared window length for both floor paths: at most one plain floor per 900 ms, and one
     * budget window per 900 ms.
     */
    private static final long THREAT_FLOOR_INTERVAL_MILLIS = 900L;

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onEntityJoin(EntityJoinWorldEvent event) {
        // Attributes are changed only on the server world; the client side returns at once.
        if (event.getWorld().field_72995_K) return;
        if (!(event.getEntity() instanceof LivingEntity) || event.getEntity() instanceof PlayerEntity) return;
        LivingEntity entity = (LivingEntity) event.getEntity();

        // Tamed or tagged mobs lose any modifiers left from an earlier join, so exemption also
        // undoes past scaling.
        if (isExempt(entity)) {
            removeDifficulty(entity);
            return;
        }
        ResourceLocation id = entity.func_200600_R().getRegistryName();
        ModMobDifficultyProfiles.Profile profile = ModMobDifficultyProfiles.get(id);
        WorldThreatZone originZone = WorldThreatEntityData.originZone(entity);
        boolean territorialDifficulty =
                WorldThreatEntityData.territorialDifficultyEligible(entity);
        double distanceHealth = territorialDifficulty
                ? WorldThreatBalance.healthMultiplier(
                originZone,
                WorldThreatEntityData.originDepth(entity),
                Config.WORLD_THREAT_MAX_HEALTH_MULTIPLIER.get()
        ) : 1.0D;
        double distanceArmor = territorialDifficulty
                ? WorldThreatBalance.armorBonus(
                originZone,
                WorldThreatEntityData.originDepth(entity),
                Config.WORLD_THREAT_MAX_ARMOR_BONUS.get()
        ) : 0.0D;
        // Armor is additive: the profile bonus plus the territory bonus, each 0 when it does not
        // apply.
        double armorBonus = (profile == null ? 0.0D : profile.armorBonus)
                + distanceArmor;

        // Nothing to apply when there is no profile, health scale and armor are neutral within
        // 1e-6, and maximum health is at most 125000; a larger maximum still goes through the
        // rescaling below.
        if (profile == null
                && Math.abs(distanceHealth - 1.0D) <= 1.0E-6D
                && Math.abs(armorBonus) <= 1.0E-6D
                && entity.func_110138_aP() <= 125000.0D) {
            return;
        }

        ModifiableAttributeInstance health =
                entity.func_110148_a(Attributes.field_233818_a_);
        if (health != null) {
            // The current health fraction is captured before the modifier changes, so it can be
            // restored afterwards. For example, 20 of 40 gives 0.5, and with a new maximum of 80
            // the mob gets 40.
            float previousMaximum = Math.max(
                    1.0F,
                    entity.func_110138_aP()
            );
            float ratio = Math.max(
                    0.0F,
                    Math.min(1.0F, entity.func_110143_aJ() / previousMaximum)
            );

            // The old health modifier is removed first, so unscaledMaximum is read without this
            // class's earlier scaling and repeated joins do not compound.
            health.func_188479_b(HEALTH_ID);

            double unscaledMaximum = Math.max(
                    1.0D,
                    entity.func_110138_aP()
            );
            // The elite multiplier is divided out to recover the intrinsic base;
            // boundedEffectiveHealth then applies it again together with the profile and distance
            // scales.
            double eliteHealth = ProceduralEliteData.healthMultiplier(entity);
            double intrinsicBase = unscaledMaximum
                    / Math.max(1.0D, eliteHealth);
            double intrinsicHealth = profile == null
                    ? intrinsicBase
                    : profile.effectiveHealth(intrinsicBase);
            double desiredMaximum =
                    WorldThreatBalance.boundedEffectiveHealth(
                            intrinsicHealth,
                            distanceHealth,
                            eliteHealth
                    );
            // A ratio to the unscaled maximum, turned into a MULTIPLY_BASE amount of ratio minus
            // 1; for example, 200 wanted over 50 gives 4, so the amount is 3.
            double healthMultiplier =
                    desiredMaximum / unscaledMaximum;
            health.func_233769_c_(new AttributeModifier(
                    HEALTH_ID,
                    "Acme Works world boss health",
                    healthMultiplier - 1.0D,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));

            // Compares the wanted maximum with the maximum actually reached after the modifier.
            // onStrongMobDamage recomputes the same factor to shrink incoming hits when the
            // attribute could not hold the full value.
            double overflow =
                    ModMobDifficultyProfiles
                            .overflowDamageMultiplier(
                                    desiredMaximum,
                                    entity.func_110138_aP()
                            );
            entity.getPersistentData()
                    .func_74780_a(HEALTH_OVERFLOW, overflow);

            // Health is restored at the saved fraction of the new maximum, never below 1.
            entity.func_70606_j(Math.max(
                    1.0F,
                    entity.func_110138_aP() * ratio
            ));
        }

        // Runs even when the health attribute is absent; replace removes the modifier when the
        // bonus is about zero.
        replace(
                entity.func_110148_a(Attributes.field_233826_i_),
                ARMOR_ID,
                "Acme Works world boss armor",
                armorBonus,
                AttributeModifier.Operation.ADDITION
        );
    }

    /**
     * HIGHEST priority: the mob's hit is scaled before later handlers, including the player floor
     * and cap, see the amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onMobAttack(LivingHurtEvent event) {
        LivingEntity attacker = owningLivingEntity(event.getSource());
        if (attacker == null || attacker instanceof PlayerEntity || isExempt(attacker)) return;

        ModMobDifficultyProfiles.Profile profile =
                ModMobDifficultyProfiles.get(
                        attacker.func_200600_R().getRegistryName()
                );
        double profileMultiplier =
                profile == null ? 1.0D : profile.damageMultiplier;
        double territoryMultiplier =
                WorldThreatEntityData
                        .territorialDifficultyEligible(attacker)
                        ? WorldThreatBalance.damageMultiplier(
                        WorldThreatEntityData.originZone(attacker),
                        WorldThreatEntityData.originDepth(attacker),
                        Config.WORLD_THREAT_MAX_DAMAGE_MULTIPLIER.get()
                )
                        : 1.0D;
        // Combines the profile and territory factors through WorldThreatBalance's bounding; a
        // neutral result leaves the amount untouched.
        double multiplier =
                WorldThreatBalance.boundedDamageMultiplier(
                        profileMultiplier,
                        territoryMultiplier
                );

        if (multiplier != 1.0D) {
            event.setAmount((float) Math.max(
                    0.0D,
                    event.getAmount() * multiplier
            ));
        }

        // The amount is recorded after scaling, so the stored value is what the mob actually
        // dealt; non-finite and zero hits are ignored.
        double observed = event.getAmount();
        if (Double.isFinite(observed) && observed > 0.0D) {
            double previous = attacker.getPersistentData()
                    .func_74769_h(OBSERVED_OUTGOING_DAMAGE);

            // A missing key reads as 0, so the first positive hit is always stored; afterwards the
            // value only rises.
            if (observed > previous) {
                attacker.getPersistentData()
                        .func_74780_a(
                                OBSERVED_OUTGOING_DAMAGE,
                                observed
                        );
            }
        }
    }

    /**
     * LOWEST priority so other handlers have adjusted the amount first; handles only non-player
     * victims, while onPostArmorDamage handles players.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onStrongMobDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntityLiving();
        if (victim instanceof PlayerEntity) return;

        // An exempt victim is stripped of any scaling on the hit and gets no compression.
        if (isExempt(victim)) {
            removeDifficulty(victim);
            return;
        }

        ModMobDifficultyProfiles.Profile victimProfile =
                ModMobDifficultyProfiles.get(
                        victim.func_200600_R().getRegistryName()
                );
        // Only mobs with a profile are compressed; others take the amount unchanged.
        if (victimProfile != null) {
            double effectiveMaximum =
                    effectiveMaximumHealth(victim);
            double overflow =
                    ModMobDifficultyProfiles.overflowDamageMultiplier(
                            effectiveMaximum,
                            victim.func_110138_aP()
                    );
            // The overflow uses the rebuilt intended maximum, not the stored key, so it follows
            // current territory and elite data.
            event.setAmount((float)
                    compressedIncomingDamage(
                            event.getAmount(),
                            overflow,
                            victim.func_110138_aP(),
                            victimProfile.maximumHitFraction
                    ));
        }

    }

    /**
     * Runs on damage already reduced by armour: raises hits from mobs to a
     * minimum fraction of the player's maximum health and caps hits taken by
     * low-level players.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPostArmorDamage(LivingDamageEvent event) {
        if (!(event.getEntityLiving() instanceof PlayerEntity)
                || event.getSource().func_76357_e()) {
            return;
        }

        // The attacker is resolved through projectiles too, so an arrow from a mob counts as that
        // mob's hit.
        LivingEntity attacker = owningLivingEntity(event.getSource());
        if (attacker == null || attacker instanceof PlayerEntity
                || isExempt(attacker)) {
            return;
        }

        ModMobDifficultyProfiles.Profile profile = ModMobDifficultyProfiles.get(
                attacker.func_200600_R().getRegistryName()
        );
        double fraction = profile == null
                ? 0.0D : profile.minimumPostArmorFraction;
        boolean territorialDifficulty =
                WorldThreatEntityData
                        .territorialDifficultyEligible(attacker);
        // Territory can only raise the profile's floor fraction, never lower it.
        if (territorialDifficulty) {
            fraction = Math.max(
                    fraction,
                    WorldThreatBalance
                            .chaosMinimumPostArmorFraction(
                                    WorldThreatEntityData
                                            .originZone(attacker),
                                    WorldThreatEntityData
                                            .originDepth(attacker),
                                    WorldThreatEntityData
                                            .tier(attacker)
                            )
            );
        }

        if (fraction > 0.0D) {
            long now = System.currentTimeMillis();
            UUID playerId =
                    event.getEntityLiving().func_110124_au();
            // DANGEROUS-zone attackers use a budget: the extra damage added by floors within one
            // window is limited to a depth-based share of the player's maximum health.
            if (territorialDifficulty
                    && WorldThreatEntityData.originZone(attacker)
                    == WorldThreatZone.DANGEROUS) {
                ChaosFloorBudget budget =
                        CHAOS_FLOOR_BUDGETS.computeIfAbsent(
                                playerId,
                                ignored -> new ChaosFloorBudget()
                        );
                // A new budget starts at time 0, so its first use always resets it; a clock that
                // moved backwards also resets the window.
                if (now - budget.startedAt
                        >= THREAT_FLOOR_INTERVAL_MILLIS
                        || now < budget.startedAt) {
                    budget.startedAt = now;
                    budget.usedDamage = 0.0D;
                }
                double victimMaximum =
                        event.getEntityLiving().func_110138_aP();
                // For example, maximum health 20 with a budget fraction of 0.5 gives 10 extra
                // damage per window, minus what earlier floors in the window already used.
                double budgetMaximum = victimMaximum
                        * WorldThreatBalance.chaosFloorBudgetFraction(
                        WorldThreatEntityData.originDepth(attacker)
                );
                double minimum =
                        minimumThreatDamage(
                                victimMaximum,
                                fraction
                        );
                double raised =
                        WorldThreatBalance
                                .applyFloorWithinBudget(
                                        event.getAmount(),
                                        minimum,
                                        budgetMaximum
                                                - budget.usedDamage
                                );
                // Only the added part is charged to the budget; a hit already above the floor
                // costs nothing.
                budget.usedDamage +=
                        Math.max(
                                0.0D,
                                raised - event.getAmount()
                        );
                event.setAmount((float) raised);
            } else {
                long previous = LAST_THREAT_FLOOR
                        .getOrDefault(playerId, 0L);

                // Outside DANGEROUS, the floor applies at most once per interval per player; the
                // check time is stored even when the hit was already above the floor.
                if (now - previous >= THREAT_FLOOR_INTERVAL_MILLIS) {
                    // STARTER attackers get half the floor, for example 0.1 becomes 0.05, so 20
                    // maximum health gives a floor of 1 instead of 2.
                    if (WorldThreatEntityData.originZone(attacker)
                            == WorldThreatZone.STARTER) {
                        fraction *= 0.5D;
                    }
                    float minimum = (float)
                            minimumThreatDamage(
                                    event.getEntityLiving().func_110138_aP(),
                                    fraction
                            );
                    if (event.getAmount() < minimum) {
                        event.setAmount(minimum);
                    }
                    LAST_THREAT_FLOOR.put(playerId, now);
                }
            }
        }

        LivingEntity victim = event.getEntityLiving();
        // The low-level cap skips bosses and the dungeon dimension, and runs after the floors, so
        // the cap wins when both apply.
        if (victim instanceof ServerPlayerEntity && !BossClassifier.isBoss(attacker)
                && !victim.field_70170_p.func_234923_W_().equals(DungeonDimension.KEY)) {
            ServerPlayerEntity player = (ServerPlayerEntity) victim;
            int level = ProgressionRules.playerLevel(
                    PlayerProgressData.get(
                            player.func_184102_h()
                    ).getGlory(
                            player.func_110124_au()
                    )
            );
            WorldThreatZone zone = WorldThreatEntityData.zoneAt(player);
            double maximumFraction =
                    WorldThreatBalance.newbieMaximumHitFraction(
                            level,
                            Config.WORLD_THREAT_NEWBIE_MAX_LEVEL.get(),
                            Config.WORLD_THREAT_NEWBIE_HIT_FRACTION.get(),
                            zone
                    );
            // A fraction of 1 or more means no cap. Otherwise, for example, maximum health 20 at
            // 0.25 limits the hit to 5, never below 0.5.
            if (maximumFraction < 1.0D) {
                event.setAmount((float) Math.min(
                        event.getAmount(),
                        Math.max(
                                0.5D,
                                player.func_110138_aP() * maximumFraction
                        )
                ));
            }
        }
    }

    /**
     * Taming strips scaling on the server; isExempt also treats tamed mobs as exempt on later
     * joins and hits.
     */
    @SubscribeEvent
    public void onAnimalTamed(AnimalTameEvent event) {
        if (!event.getAnimal().field_70170_p.field_72995_K) {
            removeDifficulty(event.getAnimal());
        }
    }

    /**
     * Drops the player's floor state so the static maps do not keep entries for players who have
     * left.
     */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_THREAT_FLOOR.remove(
                event.getPlayer().func_110124_au()
        );
        CHAOS_FLOOR_BUDGETS.remove(
                event.getPlayer().func_110124_au()
        );
    }

    /**
     * Death also resets the floor cooldown and budget, so a respawned player starts fresh.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntityLiving()
                instanceof PlayerEntity) {
            LAST_THREAT_FLOOR.remove(
                    event.getEntityLiving().func_110124_au()
            );
            CHAOS_FLOOR_BUDGETS.remove(
                    event.getEntityLiving().func_110124_au()
            );
        }
    }

    /**
     * Rebuilds the intended maximum health from the attribute's base value,
     * the mob profile, territory and elite multipliers, bounded by the
     * current maximum and 125000.
     */
    public static double effectiveMaximumHealth(LivingEntity entity) {
        // Null gives 0, and exempt mobs report their current maximum unchanged.
        if (entity == null) return 0.0D;
        if (isExempt(entity)) return entity.func_110138_aP();

        ModMobDifficultyProfiles.Profile profile =
                ModMobDifficultyProfiles.get(
                        entity.func_200600_R().getRegistryName()
                );

        ModifiableAttributeInstance health =
                entity.func_110148_a(Attributes.field_233818_a_);
        // Uses the attribute's base value, not the current maximum, so this class's own health
        // modifier is not counted twice.
        double base = health == null
                ? entity.func_110138_aP()
                : Math.max(1.0D, health.func_111125_b());
        double distance =
                WorldThreatEntityData.territorialDifficultyEligible(entity)
                        ? WorldThreatBalance.healthMultiplier(
                        WorldThreatEntityData.originZone(entity),
                        WorldThreatEntityData.originDepth(entity),
                        Config.WORLD_THREAT_MAX_HEALTH_MULTIPLIER.get()
                )
                        : 1.0D;
        double intrinsic = profile == null
                ? base
                : profile.effectiveHealth(base);
        double reconstructed =
                WorldThreatBalance.boundedEffectiveHealth(
                        intrinsic,
                        distance,
                        ProceduralEliteData.healthMultiplier(entity)
                );

        // Never below the current maximum and never above 125000, so the overflow factor does not
        // exceed 1 from a low rebuilt value.
        return Math.min(
                125000.0D,
                Math.max(
                        entity.func_110138_aP(),
                        reconstructed
                )
        );
    }


    /** Highest single hit this entity has dealt, as stored in its persistent data. */
    public static double observedOutgoingDamage(LivingEntity entity) {
        // Non-finite or negative stored values read as 0, as does a mob that never landed a hit.
        if (entity == null) return 0.0D;
        double value = entity.getPersistentData()
                .func_74769_h(OBSERVED_OUTGOING_DAMAGE);
        return Double.isFinite(value) ? Math.max(0.0D, value) : 0.0D;
    }

    static double compressedIncomingDamage(
            double rawDamage,
            double overflowMultiplier,
            double actualMaximum,
            double maximumHitFraction
    ) {
        // Bad or non-positive damage becomes 0. A non-finite overflow means no reduction, and any
        // other value is clamped to the range 0.001 to 1.
        if (!Double.isFinite(rawDamage) || rawDamage <= 0.0D) return 0.0D;
        double overflow = !Double.isFinite(overflowMultiplier) ? 1.0D
                : Math.max(0.001D, Math.min(1.0D, overflowMultiplier));
        double compressed = rawDamage * overflow;
        double maximum = !Double.isFinite(actualMaximum) ? 1.0D
                : Math.max(1.0D, actualMaximum);
        double fraction = !Double.isFinite(maximumHitFraction) ? 1.0D
                : Math.max(0.001D, Math.min(1.0D, maximumHitFraction));
        // The result is the compressed hit capped at the maximum times the fraction, with the cap
        // never below 0.5. For example, 100 raw, overflow 0.25, maximum 1024 and fraction 0.02
        // give min(25, 20.48) = 20.48.
        return Math.max(0.0D, Math.min(compressed, Math.max(0.5D, maximum * fraction)));
    }

    /**
     * Gives a floor of 0 for invalid input; the fraction is capped at 1, so maximum 20 at 1.5
     * gives 20.
     */
    static double minimumThreatDamage(double victimMaximum, double minimumFraction) {
        if (!Double.isFinite(victimMaximum) || victimMaximum <= 0.0D
                || !Double.isFinite(minimumFraction)
                || minimumFraction <= 0.0D) return 0.0D;
        return victimMaximum * Math.min(1.0D, minimumFraction);
    }

    /**
     * Checks the true source first, then the direct source, then a projectile's shooter, so the
     * owning entity is credited before the projectile; returns null when none is living.
     */
    private static LivingEntity owningLivingEntity(DamageSource source) {
        if (source == null) return null;
        if (source.func_76346_g() instanceof LivingEntity) return (LivingEntity) source.func_76346_g();
        if (source.func_76364_f() instanceof LivingEntity) return (LivingEntity) source.func_76364_f();
        if (source.func_76364_f() instanceof ProjectileEntity
                && (((ProjectileEntity) source.func_76364_f()).func_234616_v_()) instanceof LivingEntity) {
            return (LivingEntity) ((ProjectileEntity) source.func_76364_f()).func_234616_v_();
        }
        return null;
    }

    /**
     * Exempt when tamed, when carrying the world-difficulty-exempt tag, or when the matching
     * persistent flag is true.
     */
    private static boolean isExempt(LivingEntity entity) {
        return (entity instanceof TameableEntity && ((TameableEntity) entity).func_70909_n())
                || entity.func_184216_O().contains("talrara:world_difficulty_exempt")
                || entity.getPersistentData().func_74767_n("TalraRaWorldDifficultyExempt");
    }

    /**
     * Undoes onEntityJoin: removes both modifiers and the overflow key, keeping the same health
     * fraction.
     */
    private static void removeDifficulty(LivingEntity entity) {
        float previousMaximum = Math.max(
                1.0F,
                entity.func_110138_aP()
        );
        float ratio = Math.max(
                0.0F,
                Math.min(1.0F, entity.func_110143_aJ() / previousMaximum)
        );
        ModifiableAttributeInstance health =
                entity.func_110148_a(Attributes.field_233818_a_);

        if (health != null) {
            health.func_188479_b(HEALTH_ID);
        }

        ModifiableAttributeInstance armor =
                entity.func_110148_a(Attributes.field_233826_i_);

        if (armor != null) {
            armor.func_188479_b(ARMOR_ID);
        }

        entity.getPersistentData().func_82580_o(HEALTH_OVERFLOW);

        // Health is reset only for living entities, so a dead mob is not given health back.
        if (entity.func_70089_S()) {
            entity.func_70606_j(Math.max(
                    1.0F,
                    entity.func_110138_aP() * ratio
            ));
        }
    }

    /**
     * Removes by id first, because an attribute does not accept a second modifier with an id it
     * already holds; an amount within 1e-6 of zero leaves no modifier.
     */
    private static void replace(
            ModifiableAttributeInstance attribute,
            UUID id,
            String name,
            double amount,
            AttributeModifier.Operation operation
    ) {
        if (attribute == null) return;

        attribute.func_188479_b(id);
        if (Math.abs(amount) > 1.0E-6D) {
            attribute.func_233769_c_(new AttributeModifier(
                    id,
                    name,
                    amount,
                    operation
            ));
        }
    }

    /**
     * startedAt is the start of the current window in epoch milliseconds; usedDamage is the extra
     * damage added by floors since then.
     */
    private static final class ChaosFloorBudget {
        long startedAt;
        double usedDamage;
    }
}
