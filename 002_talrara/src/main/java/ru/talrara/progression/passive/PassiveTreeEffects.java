/*
 * Turns a player's allocated passive-tree nodes into gameplay effects: attribute modifiers,
 * scaling of outgoing and incoming damage, scaling of healing, and extra vanilla experience. Every
 * handler reads bonuses through a per-player cache keyed by UUID. That cache is rebuilt from
 * PassiveTreeData only when the player's tree revision changes, and it holds both the
 * PassiveBonuses totals and the compiled mechanics. Attribute modifiers are refreshed on login,
 * respawn and dimension change, while the damage, heal and experience handlers apply bonuses as
 * those events fire. Logging out drops the player's cache entry and experience remainder, both of
 * which live in static maps.
 */
package ru.talrara.progression.passive;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvents;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PassiveTreeEffects {
    /**
     * Each modifier kind has a fixed id, so apply can remove the previous modifier before adding a
     * new one and repeated refreshes replace modifiers rather than stack them.
     */
    private static final UUID HEALTH_ID = UUID.fromString("52a7f892-76f8-4f99-b948-d2a0a668b3e2");
    private static final UUID SPEED_ID = UUID.fromString("fbf3a219-d7c2-43c1-b2cc-d052e726ddba");
    private static final UUID ARMOR_ID = UUID.fromString("f87a4412-5abf-4a1d-82cb-e9bbddda054b");
    private static final UUID KNOCKBACK_ID = UUID.fromString("0cd0ade5-f0a8-4d9c-9a1c-6abf0ee17b58");
    private static final UUID LUCK_ID = UUID.fromString("99a57051-aa65-420b-b881-f4d64c6b799b");
    private static final UUID ATTACK_SPEED_ID = UUID.fromString("2d5dc7bb-107a-4c0a-8a2c-d290907f4af7");
    /**
     * This id differs from HEALTH_ID, so the lone fortress penalty and the health bonus sit as two
     * separate modifiers on the same attribute.
     */
    private static final UUID ONE_HEART_ID = UUID.fromString("3b680ac4-e840-441d-aa7f-faa5a60baf23");
    /**
     * Entries are replaced whenever the tree revision differs and are removed on logout; nothing
     * else evicts them.
     */
    private static final Map<UUID, CachedBonuses> CACHE = new HashMap<>();
    /**
     * Per-player fractional bonus experience, always in the range 0 (inclusive) to 1 (exclusive),
     * carried from one gain to the next.
     */
    private static final Map<UUID, Double> XP_REMAINDERS = new HashMap<>();

    /**
     * Bonuses and mechanics are built from the same allocation list and stored with the revision
     * they came from, so an entry is valid only while that revision still matches.
     */
    private static final class CachedBonuses {
        final int revision;
        final PassiveBonuses bonuses;
        final CompiledMechanics mechanics;

        CachedBonuses(int revision, PassiveBonuses bonuses, CompiledMechanics mechanics) {
            this.revision = revision;
            this.bonuses = bonuses;
            this.mechanics = mechanics;
        }
    }

    public static void apply(ServerPlayerEntity player) {
        // The previous maximum is floored at 1 so the ratio never divides by zero. The ratio is
        // taken before any modifier changes and clamped to 0..1.
        float previousMaximum = Math.max(1f, player.func_110138_aP());
        float healthRatio = Math.max(0f, Math.min(1f, player.func_110143_aJ() / previousMaximum));
        PassiveBonuses bonuses = bonuses(player);
        boolean loneFortress = mechanics(player).has(Mechanics.LONE_FORTRESS);
        // Under lone fortress the health bonus is passed as zero, which removes its modifier
        // instead of leaving an old one in place.
        apply(player.func_110148_a(Attributes.field_233818_a_), HEALTH_ID, "Example Works passive health",
                loneFortress ? 0.0 : bonuses.get(PassiveEffect.MAX_HEALTH), AttributeModifier.Operation.MULTIPLY_BASE);
        apply(player.func_110148_a(Attributes.field_233821_d_), SPEED_ID, "Example Works passive speed",
                bonuses.get(PassiveEffect.MOVEMENT_SPEED), AttributeModifier.Operation.MULTIPLY_BASE);
        apply(player.func_110148_a(Attributes.field_233826_i_), ARMOR_ID, "Example Works passive armor",
                bonuses.get(PassiveEffect.ARMOR), AttributeModifier.Operation.ADDITION);
        apply(player.func_110148_a(Attributes.field_233820_c_), KNOCKBACK_ID, "Example Works passive knockback",
                bonuses.get(PassiveEffect.KNOCKBACK_RESISTANCE), AttributeModifier.Operation.ADDITION);
        apply(player.func_110148_a(Attributes.field_233828_k_), LUCK_ID, "Example Works passive luck",
                bonuses.get(PassiveEffect.LUCK), AttributeModifier.Operation.ADDITION);
        apply(player.func_110148_a(Attributes.field_233825_h_), ATTACK_SPEED_ID, "Example Works passive attack speed",
                bonuses.get(PassiveEffect.ATTACK_SPEED), AttributeModifier.Operation.MULTIPLY_BASE);
        // This call runs even when the mechanic is off, passing 0.0, so a player who no longer has
        // lone fortress loses the -1024 modifier.
        apply(player.func_110148_a(Attributes.field_233818_a_), ONE_HEART_ID, "Example Works lone fortress",
                loneFortress ? -1024.0 : 0.0, AttributeModifier.Operation.ADDITION);
        // The health restore comes after this call, so it uses the maximum as it stands once every
        // modifier has been applied.
        PassiveMechanicsEffects.applyAttributes(player);
        // Keep the same fraction of health after the maximum changed
        if (player.func_70089_S()) player.func_70606_j(Math.max(1f, player.func_110138_aP() * healthRatio));
    }

    /**
     * The helper always removes the old modifier first. A null attribute instance is skipped.
     */
    private static void apply(ModifiableAttributeInstance attribute, UUID id, String name, double amount,
                              AttributeModifier.Operation operation) {
        if (attribute == null) return;
        attribute.func_188479_b(id);
        // Amounts within 1e-7 of zero add nothing, so a zero bonus simply clears the modifier.
        if (Math.abs(amount) > 1.0e-7)
            attribute.func_233767_b_(new AttributeModifier(id, name, amount, operation));
    }

    /**
     * Returns the cached totals when the stored revision equals the tree's current revision for
     * this player; otherwise it recomputes both bonuses and mechanics and overwrites the entry.
     */
    private static PassiveBonuses bonuses(ServerPlayerEntity player) {
        PassiveTreeData tree = PassiveTreeData.get(player.func_184102_h());
        int revision = tree.revision(player.func_110124_au());
        CachedBonuses cached = CACHE.get(player.func_110124_au());
        if (cached != null && cached.revision == revision) return cached.bonuses;
        Iterable<String> allocated = tree.allocated(player.func_110124_au());
        PassiveBonuses bonuses = PassiveBonuses.from(allocated);
        CACHE.put(player.func_110124_au(), new CachedBonuses(revision, bonuses, CompiledMechanics.from(allocated)));
        return bonuses;
    }

    /**
     * bonuses is called only to make sure a fresh cache entry exists, which is why the CACHE.get
     * that follows cannot return null.
     */
    private static CompiledMechanics mechanics(ServerPlayerEntity player) {
        bonuses(player);
        return CACHE.get(player.func_110124_au()).mechanics;
    }

    /**
     * Login, respawn and dimension change all re-run the full attribute refresh for server-side
     * players only.
     */
    @SubscribeEvent public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) apply((ServerPlayerEntity) event.getPlayer());
    }

    @SubscribeEvent public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) apply((ServerPlayerEntity) event.getPlayer());
    }

    @SubscribeEvent public void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) apply((ServerPlayerEntity) event.getPlayer());
    }

    /**
     * Clearing both maps here keeps them from growing with players who have left; a returning
     * player is recomputed from the tree.
     */
    @SubscribeEvent public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getPlayer().func_110124_au();
        CACHE.remove(id);
        XP_REMAINDERS.remove(id);
    }

    @SubscribeEvent(priority = EventPriority.LOW) public void onHurt(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        Entity attacker = source.func_76346_g();
        // Outgoing bonuses apply only to a player hitting a non-player. Damage ids starting with
        // talrara_ are excluded. The defence block below needs a player victim, so the two blocks
        // never both run.
        if (attacker instanceof ServerPlayerEntity && !(event.getEntityLiving() instanceof PlayerEntity)
                && !isSyntheticProgressionDamage(source)) {
            ServerPlayerEntity player = (ServerPlayerEntity) attacker;
            PassiveBonuses bonuses = bonuses(player);
            // Bonuses add to a base of 1. For example, a PvE bonus of 0.1 plus a melee bonus of
            // 0.2 gives a multiplier of 1.3.
            double multiplier = 1.0 + bonuses.get(PassiveEffect.PVE_DAMAGE);
            if (isMelee(source, player)) multiplier += bonuses.get(PassiveEffect.MELEE_DAMAGE);
            if (source.func_76352_a()) multiplier += bonuses.get(PassiveEffect.PROJECTILE_DAMAGE);
            if (isMagical(source)) multiplier += bonuses.get(PassiveEffect.MAGIC_DAMAGE);
            double critChance = bonuses.get(PassiveEffect.CRIT_CHANCE);
            if (critChance > 0 && player.func_70681_au().nextDouble() < critChance) {
                // Crit damage is at least 0.5. With a crit damage bonus of 0.3, the 1.3 multiplier
                // becomes 1.3 × 1.5 = 1.95.
                multiplier *= 1.0 + Math.max(0.5, bonuses.get(PassiveEffect.CRIT_DAMAGE));
                player.field_70170_p.func_184133_a(null, player.func_233580_cy_(), SoundEvents.field_187718_dS,
                        SoundCategory.PLAYERS, 0.45f, 1.1f);
            }
            // The multiplier is floored at 0.1, so negative bonuses can shrink damage to a tenth
            // but never cancel it.
            event.setAmount((float) Math.max(0.0, event.getAmount() * Math.max(0.1, multiplier)));
        }
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            PassiveBonuses defense = bonuses((ServerPlayerEntity) event.getEntityLiving());
            boolean pvp = attacker instanceof PlayerEntity;
            // The general reduction applies only when there is an attacker and that attacker is
            // not a player.
            double general = attacker == null || pvp ? 0.0 : defense.get(PassiveEffect.PVE_REDUCTION);
            // Only one typed reduction is chosen, in priority order: magic, then projectile, then
            // melee. Damage that fits none of these gets 0.
            double typed = isMagical(source) ? defense.get(PassiveEffect.MAGIC_REDUCTION)
                    : source.func_76352_a() ? defense.get(PassiveEffect.PROJECTILE_REDUCTION)
                    : isMelee(source, attacker) ? defense.get(PassiveEffect.MELEE_REDUCTION) : 0.0;
            // PvP damage is capped at 40% total reduction and all other damage at 65%.
            double reduction = combinedReduction(general, typed, pvp ? 0.40 : 0.65);
            boolean loneFortress = mechanics(
                    (ServerPlayerEntity) event.getEntityLiving()).has(Mechanics.LONE_FORTRESS);
            // Lone fortress: immune to melee, but takes double damage from everything else
            if (loneFortress && isMelee(source, attacker)) event.setAmount(0f);
            else event.setAmount((float) Math.max(0.0,
                    event.getAmount() * (1.0 - reduction) * (loneFortress ? 2.0 : 1.0)));
        }
    }

    /**
     * Each input is clamped to 0..0.95, and the two are combined multiplicatively. For example,
     * general 0.3 and typed 0.5 give 1 − 0.7 × 0.5 = 0.65, which is then limited by the cap.
     */
    static double combinedReduction(double general, double typed, double cap) {
        double safeGeneral = Math.max(0.0, Math.min(0.95, general));
        double safeTyped = Math.max(0.0, Math.min(0.95, typed));
        return Math.min(Math.max(0.0, cap), 1.0 - (1.0 - safeGeneral) * (1.0 - safeTyped));
    }

    /**
     * Damage counts as magical if the source flag is set, if its id contains one of three
     * substrings, or if the direct entity's class is in one of two package prefixes. A null source
     * counts as not magical.
     */
    public static boolean isMagical(DamageSource source) {
        if (source == null) return false;
        if (source.func_82725_o()) return true;
        String id = source.func_76355_l().toLowerCase(Locale.ROOT);
        if (id.contains("magic") || id.contains("spell") || id.contains("blood")) return true;
        Entity direct = source.func_76364_f();
        if (direct == null) return false;
        String owner = direct.getClass().getName().toLowerCase(Locale.ROOT);
        return owner.startsWith("com.hollingsworth.arsnouveau.") || owner.startsWith("wayoftime.bloodmagic.");
    }


    /**
     * Outgoing bonuses skip these sources, so progression-made damage is not multiplied again.
     */
    static boolean isSyntheticProgressionDamage(DamageSource source) {
        if (source == null) return false;
        String id = source.func_76355_l();
        return id != null && id.startsWith("talrara_");
    }

    /**
     * A hit counts as melee only when the direct entity is the attacker itself and the damage is
     * neither projectile nor magical. A null attacker always fails this check.
     */
    static boolean isMelee(DamageSource source, Entity attacker) {
        return source != null && attacker != null && source.func_76364_f() == attacker
                && !source.func_76352_a() && !isMagical(source);
    }

    /**
     * Adds absorption up to the cap; a value already above the cap, such as a golden apple's, is
     * kept rather than lowered.
     */
    static void raiseAbsorption(PlayerEntity player, float amount, float cap) {
        player.func_110149_m(Math.max(player.func_110139_bj(), Math.min(cap, player.func_110139_bj() + amount)));
    }

    /**
     * The healing multiplier is 1 plus the bonus, floored at 0.1. A bonus of −0.95 therefore
     * leaves healing at a tenth, not at 0.05.
     */
    @SubscribeEvent(priority = EventPriority.LOW) public void onHeal(LivingHealEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayerEntity)) return;
        double healing = bonuses((ServerPlayerEntity) event.getEntityLiving()).get(PassiveEffect.HEALING);
        event.setAmount((float) Math.max(0.0, event.getAmount() * Math.max(0.1, 1.0 + healing)));
    }

    @SubscribeEvent public void onVanillaXp(PlayerXpEvent.XpChange event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity) || event.getAmount() <= 0) return;
        double bonus = bonuses((ServerPlayerEntity) event.getPlayer()).get(PassiveEffect.VANILLA_XP);
        if (bonus <= 0) return;
        UUID id = event.getPlayer().func_110124_au();
        // Fractional bonus XP carries over to the next gain
        double accrued = event.getAmount() * bonus + XP_REMAINDERS.getOrDefault(id, 0.0);
        // With a gain of 3 and a bonus of 0.25, the first gain accrues 0.75, gives no extra point
        // and stores 0.75. The next gain of 3 accrues 1.5, adds 1 point and stores 0.5.
        int extra = (int) Math.floor(accrued);
        XP_REMAINDERS.put(id, accrued - extra);
        if (extra > 0) event.setAmount(event.getAmount() + extra);
    }
}
