/*
 * Decides whether a living entity counts as a boss or as an elite. Explicit markers are checked
 * first, and a fixed list of registry ids is the fallback. Every boss also counts as an elite.
 */
package ru.talrara.progression.passive;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;

import ru.talrara.combat.elite.ProceduralEliteData;
import ru.talrara.dungeon.DungeonRunManager;

/** Распознавание боссов и элитных противников. */
public final class BossClassifier {
    /**
     * Compared against ResourceLocation.toString(), which gives the namespace:path form of the id.
     */
    private static final Set<String> KNOWN_BOSSES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "mowziesmobs:ferrous_wroughtnaut", "mowziesmobs:frostmaw", "mowziesmobs:barako",
            "iceandfire:fire_dragon", "iceandfire:ice_dragon", "iceandfire:lightning_dragon",
            "iceandfire:cyclops", "iceandfire:hydra", "iceandfire:gorgon",
            "iceandfire:myrmex_queen", "iceandfire:dread_queen", "mod_lavacow:skeletonking",
            "mod_lavacow:deathcoil", "mod_lavacow:sludgelord", "mod_lavacow:cactyrant",
            "betteranimalsplus:squid_colossal", "ars_nouveau:wilden_boss",
            "minecraft:wither", "minecraft:ender_dragon")));

    private BossClassifier() {
    }

    public static boolean isBoss(LivingEntity entity) {
        // Null is never a boss.
        if (entity == null) {
            return false;
        }
        // Any one of the dungeon binding, the "talrara_boss" entry from func_184216_O or the
        // "TalraRaBoss" persistent flag makes the entity a boss, whatever its type.
        if (DungeonRunManager.isBoundBoss(entity)
                || entity.func_184216_O().contains("talrara_boss")
                || entity.getPersistentData().func_74767_n("TalraRaBoss")) {
            return true;
        }
        // The fallback looks only at the entity type's registry name, so every entity of a listed
        // type is a boss.
        return entity.func_200600_R().getRegistryName() != null
                && isKnownBossId(entity.func_200600_R().getRegistryName());
    }

    public static boolean isElite(LivingEntity entity) {
        // Because && binds tighter than ||, the null check guards only the two marker checks.
        // isBoss and ProceduralEliteData.isElite are called before it.
        return isBoss(entity)
                || ProceduralEliteData.isElite(entity)
                || entity != null
                && (entity.func_184216_O().contains("talrara_elite")
                || entity.getPersistentData().func_74767_n("TalraRaElite"));
    }

    static boolean isKnownBossId(ResourceLocation id) {
        return id != null && KNOWN_BOSSES.contains(id.toString());
    }
}
