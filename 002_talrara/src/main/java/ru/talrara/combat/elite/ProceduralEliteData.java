/*
 * Stores and reads elite state in a compound under ROOT inside the entity's persistent data.
 * assign encodes the tier and modifiers, saves any current name under "originalName", adds
 * ENTITY_TAG, then calls applyDisplayName, which rebuilds a coloured name from the stored data.
 * Every entity-based reader first checks isElite, which needs the ROOT compound with a positive
 * "version". Without it, an entity reads as having no tier and no modifiers. markEnraged,
 * longValue and putLong keep further per-elite values in the same compound, and the health helpers
 * delegate to ProceduralEliteRules.
 */
package ru.talrara.combat.elite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.LivingEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

/**
 * Procedural elite state kept in the entity's persistent data.
 */
public final class ProceduralEliteData {
    public static final String ROOT = "TalraRaProceduralElite";
    /** Tag added to every entity that becomes a procedural elite. */
    public static final String ENTITY_TAG = "talrara_procedural_elite";
    /**
     * Must stay above 0, because isElite and the readers treat a version of 0 or less as no data.
     */
    private static final int VERSION = 1;

    private static final String DISPLAY_NAME = "displayName";

    private ProceduralEliteData() { }

    public static boolean isElite(LivingEntity entity) {
        return entity != null && entity.getPersistentData().func_150297_b(ROOT, 10)
            && entity.getPersistentData().func_74775_l(ROOT).func_74762_e("version") > 0;
    }

    public static EliteTier tier(LivingEntity entity) {
        if (!isElite(entity)) {
            return null;
        }
        return tier(entity.getPersistentData().func_74775_l(ROOT));
    }

    public static List<EliteModifier> modifiers(LivingEntity entity) {
        if (!isElite(entity)) {
            return Collections.emptyList();
        }
        return modifiers(entity.getPersistentData().func_74775_l(ROOT));
    }

    static EliteTier tier(CompoundNBT root) {
        if (root == null || root.func_74762_e("version") <= 0) {
            return null;
        }
        return EliteTier.fromStored(root.func_74762_e("tier"));
    }

    static List<EliteModifier> modifiers(CompoundNBT root) {
        if (root == null || root.func_74762_e("version") <= 0) {
            return Collections.emptyList();
        }
        // Reads at most two modifiers and skips unknown ids and repeats. For example, [storm,
        // storm, hardened, banner] reads as STORM, HARDENED.
        List<EliteModifier> result = new ArrayList<>(2);
        ListNBT stored = root.func_150295_c("modifiers", 8);
        for (int index = 0; index < stored.size() && result.size() < 2; index++) {
            EliteModifier modifier = EliteModifier.byId(stored.func_150307_f(index));
            if (modifier != null && !result.contains(modifier)) {
                result.add(modifier);
            }
        }
        return Collections.unmodifiableList(result);
    }

    public static boolean has(LivingEntity entity, EliteModifier modifier) {
        return modifier != null && modifiers(entity).contains(modifier);
    }

    static void assign(LivingEntity entity, EliteTier tier, List<EliteModifier> modifiers) {
        // Does nothing for an entity that is already elite, so a second call cannot overwrite the
        // tier or the saved original name.
        if (entity == null || tier == null || modifiers == null || modifiers.isEmpty()
            || isElite(entity)) {
            return;
        }
        CompoundNBT root = encode(tier, modifiers);
        // The earlier name is saved before applyDisplayName replaces it, so later rebuilds start
        // from that name rather than stacking prefixes.
        ITextComponent original = entity.func_200201_e();
        if (original != null) {
            root.func_74778_a("originalName",
                ITextComponent.Serializer.func_150696_a(original));
        }
        entity.getPersistentData().func_218657_a(ROOT, root);
        entity.func_184211_a(ENTITY_TAG);
        applyDisplayName(entity);
    }

    static CompoundNBT encode(EliteTier tier, List<EliteModifier> modifiers) {
        CompoundNBT root = new CompoundNBT();
        // Incomplete input yields an empty compound with no version, which isElite reads as not
        // elite.
        if (tier == null || modifiers == null || modifiers.isEmpty()) {
            return root;
        }
        root.func_74768_a("version", VERSION);
        root.func_74768_a("tier", tier == EliteTier.DEADLY ? 2 : 1);
        ListNBT values = new ListNBT();
        // Null entries are skipped. Duplicates are written but dropped again when the list is
        // read.
        for (EliteModifier modifier : modifiers) {
            if (modifier != null) {
                values.add(StringNBT.func_229705_a_(modifier.id));
            }
        }
        root.func_218657_a("modifiers", values);
        return root;
    }

    static void applyDisplayName(LivingEntity entity) {
        if (!isElite(entity)) {
            return;
        }
        CompoundNBT root = entity.getPersistentData().func_74775_l(ROOT);
        EliteTier tier = tier(entity);
        ITextComponent base = null;
        // Falls back to the entity type's name when no original name was stored or when it fails
        // to parse.
        if (root.func_150297_b("originalName", 8)) {
            try {
                base = ITextComponent.Serializer.func_240643_a_(
                    root.func_74779_i("originalName"));
            } catch (RuntimeException ignored) {
                base = null;
            }
        }
        if (base == null) {
            base = entity.func_200600_R().func_212546_e();
        }
        // The prefix, base and suffix all take the tier colour. A DEADLY elite with STORM and
        // BANNER reads "Смертоносный <base> — Грозовой • Знаменосец".
        IFormattableTextComponent name = new StringTextComponent(tier.namePrefix + " ")
            .func_240699_a_(tier.color)
            .func_230529_a_(base.func_230532_e_().func_240699_a_(tier.color));
        List<EliteModifier> modifiers = modifiers(entity);
        if (!modifiers.isEmpty()) {
            StringBuilder suffix = new StringBuilder(" — ");
            for (int index = 0; index < modifiers.size(); index++) {
                if (index > 0) {
                    suffix.append(" • ");
                }
                suffix.append(modifiers.get(index).displayName);
            }
            name.func_230529_a_(new StringTextComponent(suffix.toString())
                .func_240699_a_(tier.color));
        }
        entity.func_200203_b(name);
        entity.func_174805_g(true);
        // The finished name is also serialised under DISPLAY_NAME in ROOT.
        root.func_74778_a(DISPLAY_NAME,
            ITextComponent.Serializer.func_150696_a(name));
    }

    public static double healthMultiplier(LivingEntity entity) {
        return ProceduralEliteRules.effectiveHealthMultiplier(modifiers(entity));
    }

    /**
     * Divides the modifier health multiplier back out of the effective health
     * when that multiplier is above 1.
     */
    public static double rewardHealth(LivingEntity entity, double effectiveHealth) {
        // Example: a multiplier of 2.0 with effective health 600 gives 300. A multiplier at or
        // below 1 leaves the value unchanged.
        double multiplier = healthMultiplier(entity);
        return multiplier > 1.0 ? effectiveHealth / multiplier : effectiveHealth;
    }

    public static boolean enraged(LivingEntity entity) {
        return isElite(entity) && entity.getPersistentData().func_74775_l(ROOT)
            .func_74767_n("enraged");
    }

    static boolean markEnraged(LivingEntity entity) {
        // Returns true only on the first call for an ENRAGED elite, so callers can react once. The
        // flag lives in ROOT.
        if (!has(entity, EliteModifier.ENRAGED) || enraged(entity)) {
            return false;
        }
        entity.getPersistentData().func_74775_l(ROOT).func_74757_a("enraged", true);
        return true;
    }

    static long longValue(LivingEntity entity, String key) {
        // Non-elite entities read 0 and putLong ignores them, so these values exist only while
        // ROOT is present.
        return isElite(entity) ? entity.getPersistentData().func_74775_l(ROOT).func_74763_f(key) : 0L;
    }

    static void putLong(LivingEntity entity, String key, long value) {
        if (isElite(entity)) {
            entity.getPersistentData().func_74775_l(ROOT).func_74772_a(key, value);
        }
    }
}
