/*
 * Turns a player's glory into a hero level and applies that level's snapshot as attribute
 * modifiers. It also caches the snapshot by player UUID so the damage handler can scale hits
 * without recomputing. Login, respawn and dimension change reapply the modifiers and refresh the
 * cache; logout drops the entry. On a cache miss, the damage handler calls apply itself.
 */
package ru.talrara.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.ProjectileEntity;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.progress.PlayerProgressData;
import ru.talrara.progression.passive.PassiveTreeEffects;

/** Applies hero-level power to player attributes and to dealt and received damage. */
public final class HeroLevelPowerRuntime {
    /**
     * Fixed ids let replace remove the modifier from an earlier apply before adding the new one,
     * so repeated calls do not stack.
     */
    private static final UUID HEALTH_ID = UUID.fromString("cce4e88a-7805-4f21-81f4-174af8fc9e61");
    private static final UUID ARMOR_ID = UUID.fromString("60b9ab35-c489-45c9-916f-c65f460779d5");
    private static final UUID TOUGHNESS_ID = UUID.fromString("fda294c8-1732-44ce-8ed3-0e557f5a58bb");
    private static final UUID KNOCKBACK_ID = UUID.fromString("840439b6-befd-484d-afb8-a4a3e65882ee");
    /**
     * A plain HashMap keyed by player UUID. Only apply fills it; only onLogout removes entries.
     */
    private static final Map<UUID, HeroLevelPower.Snapshot> CACHE = new HashMap<>();

    public static void apply(ServerPlayerEntity player) {
        if (player == null || player.func_184102_h() == null) return;
        int level = ProgressionRules.playerLevel(PlayerProgressData.get(player.func_184102_h())
                .getGlory(player.func_110124_au()));
        HeroLevelPower.Snapshot power = HeroLevelPower.at(level);

        // The health fraction is taken before the modifiers change, then restored against the new
        // maximum. For example, 10 of 20 gives 0.5; a new maximum of 80 then gives 40. The floor
        // of 1 on the old maximum avoids dividing by zero.
        float oldMaximum = Math.max(1.0F, player.func_110138_aP());
        float healthRatio = Math.max(0.0F, Math.min(1.0F, player.func_110143_aJ() / oldMaximum));
        // MULTIPLY_TOTAL with multiplier − 1 scales the total; at the level cap that is +3.0,
        // which makes maximum health four times as large.
        replace(player.func_110148_a(Attributes.field_233818_a_), HEALTH_ID,
                "Example Studio hero-level health", power.healthMultiplier - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        replace(player.func_110148_a(Attributes.field_233826_i_), ARMOR_ID,
                "Example Studio hero-level armor", power.armorBonus, AttributeModifier.Operation.ADDITION);
        replace(player.func_110148_a(Attributes.field_233827_j_), TOUGHNESS_ID,
                "Example Studio hero-level toughness", power.armorToughnessBonus,
                AttributeModifier.Operation.ADDITION);
        replace(player.func_110148_a(Attributes.field_233820_c_), KNOCKBACK_ID,
                "Example Studio hero-level knockback resistance", power.knockbackResistanceBonus,
                AttributeModifier.Operation.ADDITION);

        CACHE.put(player.func_110124_au(), power);
        if (player.func_70089_S()) {
            // The restored health is never below 1.
            player.func_70606_j(Math.max(1.0F, player.func_110138_aP() * healthRatio));
        }
        // Passive tree effects run after the hero-level modifiers and the cache entry are in
        // place.
        PassiveTreeEffects.apply(player);
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onHurt(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        ServerPlayerEntity attacker = owningPlayer(source);
        // Progression-derived damage is skipped so it is not scaled a second time.
        if (attacker != null && !isDerivedProgressionDamage(source)) {
            // Attacker scaling runs first, and the victim multiplier then applies to the scaled
            // amount. For example, 10 damage from a level-800 attacker becomes 25, and against a
            // level-800 victim it becomes 22.5.
            event.setAmount(Math.max(0.0F,
                    (float) (event.getAmount() * power(attacker).damageMultiplier)));
        }
        if (event.getEntityLiving() instanceof ServerPlayerEntity && !source.func_76357_e()) {
            ServerPlayerEntity victim = (ServerPlayerEntity) event.getEntityLiving();
            event.setAmount(Math.max(0.0F,
                    (float) (event.getAmount() * power(victim).incomingDamageMultiplier)));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) apply((ServerPlayerEntity) event.getPlayer());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        apply(player);
        // After respawn, health is set to the new maximum rather than to the restored fraction.
        player.func_70606_j(player.func_110138_aP());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) apply((ServerPlayerEntity) event.getPlayer());
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        CACHE.remove(event.getPlayer().func_110124_au());
    }

    private static HeroLevelPower.Snapshot power(ServerPlayerEntity player) {
        HeroLevelPower.Snapshot cached = CACHE.get(player.func_110124_au());
        if (cached != null) return cached;
        // A cache miss runs apply. If apply returns early because the player has no server,
        // nothing is cached and the level-1 snapshot is used.
        apply(player);
        return CACHE.getOrDefault(player.func_110124_au(), HeroLevelPower.at(1));
    }

    private static ServerPlayerEntity owningPlayer(DamageSource source) {
        if (source == null) return null;
        Entity owner = source.func_76346_g();
        // A player who is the source's owner is used first; otherwise a projectile's owning player
        // counts, so ranged hits are scaled too.
        if (owner instanceof ServerPlayerEntity) return (ServerPlayerEntity) owner;
        Entity direct = source.func_76364_f();
        if (direct instanceof ProjectileEntity) {
            Entity projectileOwner = ((ProjectileEntity) direct).func_234616_v_();
            if (projectileOwner instanceof ServerPlayerEntity) return (ServerPlayerEntity) projectileOwner;
        }
        return null;
    }

    private static boolean isDerivedProgressionDamage(DamageSource source) {
        if (source == null) return false;
        String id = source.func_76355_l();
        // Damage ids starting with talrara_ skip attacker scaling. New progression damage types
        // need this prefix to avoid being scaled twice.
        return id != null && id.startsWith("talrara_");
    }

    private static void replace(ModifiableAttributeInstance attribute, UUID id, String name,
                                double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return;
        attribute.func_188479_b(id);
        // Near-zero bonuses add no modifier, so at level 1 every hero-level modifier is simply
        // removed.
        if (Math.abs(amount) > 0.0000001) {
            attribute.func_233767_b_(new AttributeModifier(id, name, amount, operation));
        }
    }
}
