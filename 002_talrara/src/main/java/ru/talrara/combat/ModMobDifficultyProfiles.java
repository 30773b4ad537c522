/*
 * Builds, once at class load, an unmodifiable, insertion-ordered table of combat profiles keyed by
 * entity type id text such as "minecraft:wither", and looks entries up by ResourceLocation. build
 * passes each group of ids to add or addWithEliteHealth. add supplies a health floor of 0 and the
 * 3000 cap, and a repeated id stops class initialisation with IllegalStateException. Each Profile
 * holds multipliers, an armour bonus, hit-fraction limits and clamped health bounds, and its
 * effectiveHealth turns a base maximum into a bounded health value. overflowDamageMultiplier is a
 * separate helper that scales damage down when the actual health falls short of the desired
 * health.
 */
package ru.talrara.combat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

/**
 * Fixed combat profiles for modded and vanilla mobs, keyed by entity type id.
 * Profiles added without explicit bounds cap effective health at 3000.
 */
public final class ModMobDifficultyProfiles {
    private static final double ELITE_BASE_HEALTH_CAP = 3_000.0;

    /**
     * Filled by build() during static initialisation. The map is unmodifiable and all() returns it
     * as is, so callers can only read it.
     */
    private static final Map<String, Profile> PROFILES = build();

    private ModMobDifficultyProfiles() { }

    /** Null for a null id or an entity type without a profile. */
    public static Profile get(ResourceLocation entityType) {
        // Lookup uses the "namespace:path" text of the id, so the keys in build must be written in
        // that form.
        return entityType == null ? null : PROFILES.get(entityType.toString());
    }

    public static int size() {
        return PROFILES.size();
    }

    /**
     * Package-private view of the whole table, in the order build inserted it.
     */
    static Map<String, Profile> all() {
        return PROFILES;
    }

    /**
     * Ratio of actual to desired maximum health, clamped to [0.001, 1.0].
     * Non-finite or non-positive inputs give a neutral 1.0.
     */
    static double overflowDamageMultiplier(double desiredExpectedHealth, double actualExpectedHealth) {
        if (!Double.isFinite(desiredExpectedHealth)
            || !Double.isFinite(actualExpectedHealth)
            || desiredExpectedHealth <= 0.0
            || actualExpectedHealth <= 0.0) {
            return 1.0;
        }
        // Example: desired 6000 and actual 3000 give 0.5. Actual 12000 gives 2.0, which is clamped
        // down to 1.0. Actual 3 against 6000 gives 0.0005, which is raised to the 0.001 floor.
        return Math.max(0.001, Math.min(1.0, actualExpectedHealth
            / desiredExpectedHealth));
    }

    /**
     * Each call below throws if an id is already present, so any id may appear in only one call.
     */
    private static Map<String, Profile> build() {
        LinkedHashMap<String, Profile> p = new LinkedHashMap<>();
        // Ice and Fire bosses.
        addWithEliteHealth(p, 25_000.0, 60_000.0,
            60.0, 3.5, 24.0, 0.012, 0.08,
            "iceandfire:fire_dragon", "iceandfire:ice_dragon",
            "iceandfire:lightning_dragon");
        addWithEliteHealth(p, 5_500.0, 7_000.0, 22.0, 2.4, 20.0, 0.018, 0.07,
            "iceandfire:hydra");
        addWithEliteHealth(p, 5_000.0, 7_000.0, 20.0, 2.5, 20.0, 0.018, 0.07,
            "iceandfire:dread_queen");
        addWithEliteHealth(p, 3_500.0, 4_000.0, 24.0, 2.0, 18.0, 0.022, 0.06,
            "iceandfire:cyclops");
        addWithEliteHealth(p, 4_000.0, 5_000.0, 20.0, 2.2, 16.0, 0.02, 0.055,
            "iceandfire:myrmex_queen");
        addWithEliteHealth(p, 1_500.0, 2_000.0, 8.0, 1.6, 8.0, 0.08, 0.035,
            "iceandfire:sea_serpent");

        // Ice and Fire other mobs.
        add(p, 18.0, 2.5, 12.0, 0.035, 0.045,
            "iceandfire:gorgon", "iceandfire:cockatrice", "iceandfire:troll",
            "iceandfire:dread_lich");
        add(p, 10.0, 3.0, 8.0, 0.045, 0.035,
            "iceandfire:deathworm", "iceandfire:myrmex_sentinel",
            "iceandfire:myrmex_royal", "iceandfire:dread_knight",
            "iceandfire:dread_scuttler");
        add(p, 6.0, 2.4, 5.0, 0.06, 0.025,
            "iceandfire:amphithere", "iceandfire:stymphalian_bird",
            "iceandfire:dread_beast", "iceandfire:dread_ghoul",
            "iceandfire:dread_thrall", "iceandfire:siren",
            "iceandfire:myrmex_soldier");

        // Mowzie's Mobs.
        addWithEliteHealth(p, 5_000.0, 6_000.0, 22.0, 2.8, 20.0, 0.02, 0.065,
            "mowziesmobs:ferrous_wroughtnaut",
            "mowziesmobs:frostmaw",
            "mowziesmobs:barako");
        add(p, 14.0, 3.5, 10.0, 0.038, 0.045, "mowziesmobs:naga");
        add(p, 7.0, 2.5, 6.0, 0.055, 0.03, "mowziesmobs:foliaath");

        // mod_lavacow bosses and regular mobs.
        addWithEliteHealth(p, 4_500.0, 6_000.0, 14.0, 2.4, 16.0, 0.022, 0.055,
            "mod_lavacow:skeletonking");
        addWithEliteHealth(p, 3_000.0, 4_000.0, 10.0, 2.0, 12.0, 0.028, 0.045,
            "mod_lavacow:deathcoil");
        addWithEliteHealth(p, 1_800.0, 2_400.0, 5.0, 1.7, 7.0, 0.04, 0.015,
            "mod_lavacow:sludgelord", "mod_lavacow:cactyrant");
        add(p, 6.0, 2.5, 7.0, 0.12, 0.015,
            "mod_lavacow:wendigo", "mod_lavacow:salamander",
            "mod_lavacow:enigmoth");
        add(p, 3.5, 1.85, 4.0, 0.22, 0.0,
            "mod_lavacow:forsaken", "mod_lavacow:mimic", "mod_lavacow:ptera",
            "mod_lavacow:undertaker", "mod_lavacow:avaton",
            "mod_lavacow:beelzebub", "mod_lavacow:mycosis",
            "mod_lavacow:ghostray");
        add(p, 3.25, 1.75, 3.0, 0.25, 0.0, "mod_lavacow:undeadswine");
        add(p, 2.0, 1.4, 2.0, 0.35, 0.0,
            "mod_lavacow:wraith", "mod_lavacow:banshee",
            "mod_lavacow:boneworm", "mod_lavacow:frigid",
            "mod_lavacow:scarecrow", "mod_lavacow:mummy",
            "mod_lavacow:seahag", "mod_lavacow:unburied",
            "mod_lavacow:lavacow");

        // BetterAnimalsPlus.
        addWithEliteHealth(p, 1_800.0, 2_400.0, 6.0, 1.7, 7.0, 0.04, 0.03,
            "betteranimalsplus:squid_colossal");
        add(p, 8.0, 2.8, 7.0, 0.05, 0.03,
            "betteranimalsplus:bobbit_worm", "betteranimalsplus:shark");
        add(p, 4.0, 2.1, 4.0, 0.07, 0.02,
            "betteranimalsplus:squid_giant", "betteranimalsplus:tarantula",
            "betteranimalsplus:feralwolf", "betteranimalsplus:blackbear",
            "betteranimalsplus:brownbear", "betteranimalsplus:whale",
            "betteranimalsplus:barracuda"
        );

        // Vanilla.
        addWithEliteHealth(p, 6_000.0, 8_000.0, 20.0, 2.8, 18.0, 0.02, 0.06,
            "minecraft:wither");
        // Uses the same numbers as the Ice and Fire dragons, but gets its own Profile instance.
        addWithEliteHealth(p, 25_000.0, 60_000.0, 60.0, 3.5, 24.0, 0.012, 0.08,
            "minecraft:ender_dragon");
        add(p, 10.0, 3.2, 8.0, 0.045, 0.035,
            "minecraft:elder_guardian", "minecraft:ravager");

        // Ars Nouveau.
        addWithEliteHealth(p, 8_000.0, 12_000.0, 40.0, 3.0, 22.0, 0.018, 0.07,
            "ars_nouveau:wilden_boss");
        // The wrapper rejects later puts, and the LinkedHashMap keeps the order of the calls
        // above.
        return Collections.unmodifiableMap(p);
    }

    private static void add(Map<String, Profile> p, double health,
        double damage, double armor, double maximumHitFraction,
        double minimumPostArmorFraction, String... ids) {
        // Regular mobs get a health floor of 0, so only the 3000 cap bounds effectiveHealth. For
        // example, multiplier 18 on a base of 200 gives 3600, which is cut to 3000.
        addWithEliteHealth(p, 0.0, ELITE_BASE_HEALTH_CAP, health, damage,
            armor, maximumHitFraction, minimumPostArmorFraction, ids);
    }

    private static void addWithEliteHealth(Map<String, Profile> p,
        double minimumEffectiveHealth, double maximumEffectiveHealth,
        double health, double damage, double armor, double maximumHitFraction,
        double minimumPostArmorFraction, String... ids) {
        // One Profile instance is shared by every id in the call.
        Profile profile = new Profile(health, damage, armor, maximumHitFraction,
            minimumPostArmorFraction, minimumEffectiveHealth, maximumEffectiveHealth);
        for (String id : ids) {
            // put returns the earlier value for an existing key, so a non-null result means the id
            // was listed twice. Because this runs inside static initialisation, the throw makes
            // the class fail to load.
            if (p.put(id, profile) != null) {
                throw new IllegalStateException("Duplicate mob profile " + id);
            }
        }
    }

    /**
     * Immutable per-mob numbers that callers read directly from its public final fields.
     */
    public static final class Profile {
        public final double healthMultiplier;
        public final double damageMultiplier;
        public final double armorBonus;
        public final double maximumHitFraction;
        public final double minimumPostArmorFraction;
        public final double minimumEffectiveHealth;
        public final double maximumEffectiveHealth;

        private Profile(double health, double damage, double armor,
            double maximumHitFraction, double minimumPostArmorFraction,
            double minimumEffectiveHealth, double maximumEffectiveHealth) {
            healthMultiplier = health;
            damageMultiplier = damage;
            armorBonus = armor;
            this.maximumHitFraction = maximumHitFraction;
            this.minimumPostArmorFraction = minimumPostArmorFraction;
            // A negative floor becomes 0, and a finite maximum below the floor is raised to it. An
            // infinite or NaN maximum means there is no upper bound.
            this.minimumEffectiveHealth = Math.max(0.0, minimumEffectiveHealth);
            this.maximumEffectiveHealth = Double.isFinite(maximumEffectiveHealth)
                ? Math.max(this.minimumEffectiveHealth, maximumEffectiveHealth)
                : Double.POSITIVE_INFINITY;
        }

        /** Base maximum times the health multiplier, clamped to this profile's bounds. */
        public double effectiveHealth(double baseMaximum) {
            // A non-finite base, or one below 1, counts as 1. With the hydra profile (multiplier
            // 22, bounds 5500 to 7000), base 100 gives 2200, which is raised to 5500. Base 400
            // gives 8800, which is cut to 7000.
            double safe = Double.isFinite(baseMaximum)
                ? Math.max(1.0, baseMaximum) : 1.0;
            return Math.min(maximumEffectiveHealth,
                Math.max(minimumEffectiveHealth,
                    safe * healthMultiplier));
        }
    }
}
