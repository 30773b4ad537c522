/*
 * Sums the effect amounts of a set of passive-tree nodes and clamps each total into a fixed
 * per-effect range, producing a read-only snapshot. Node ids are resolved through
 * PassiveTreeCatalog, and after clamping the map holds an entry for every PassiveEffect.
 */
package ru.talrara.progression.passive;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class PassiveBonuses {
    /**
     * Lower bounds start at 0.0 for every effect, so only the effects overridden below may end up
     * negative; for example, a summed LUCK of −2 becomes 0.
     */
    private static final EnumMap<PassiveEffect, Double> MIN = new EnumMap<>(PassiveEffect.class);
    /**
     * Effects with no entry here, such as PROJECTILE_DAMAGE or PVE_DAMAGE, have no upper cap,
     * since from treats a missing entry as positive infinity.
     */
    private static final EnumMap<PassiveEffect, Double> MAX = new EnumMap<>(PassiveEffect.class);
    static {
        for (PassiveEffect effect : PassiveEffect.values()) MIN.put(effect, 0.0);
        MIN.put(PassiveEffect.PVE_DAMAGE, -0.15);
        MIN.put(PassiveEffect.MELEE_DAMAGE, -0.50);
        MIN.put(PassiveEffect.PVE_REDUCTION, -0.15);
        MIN.put(PassiveEffect.MELEE_REDUCTION, -1.0);
        MIN.put(PassiveEffect.PROJECTILE_REDUCTION, -1.0);
        MIN.put(PassiveEffect.MAGIC_REDUCTION, -1.0);
        MIN.put(PassiveEffect.MAX_HEALTH, -0.10);
        MIN.put(PassiveEffect.MOVEMENT_SPEED, -0.05);
        MIN.put(PassiveEffect.ATTACK_SPEED, -0.20);
        MIN.put(PassiveEffect.HEALING, -0.30);
        MAX.put(PassiveEffect.PVE_REDUCTION, 0.30);
        MAX.put(PassiveEffect.MELEE_REDUCTION, 0.60);
        MAX.put(PassiveEffect.PROJECTILE_REDUCTION, 0.60);
        MAX.put(PassiveEffect.MAGIC_REDUCTION, 0.60);
        MAX.put(PassiveEffect.MAX_HEALTH, 0.50);
        MAX.put(PassiveEffect.MOVEMENT_SPEED, 0.25);
        MAX.put(PassiveEffect.ATTACK_SPEED, 0.35);
        MAX.put(PassiveEffect.ARMOR, 8.0);
        MAX.put(PassiveEffect.KNOCKBACK_RESISTANCE, 0.40);
        MAX.put(PassiveEffect.CRIT_CHANCE, 0.20);
        MAX.put(PassiveEffect.CRIT_DAMAGE, 0.75);
        MAX.put(PassiveEffect.HEALING, 0.35);
        MAX.put(PassiveEffect.VANILLA_XP, 0.50);
        MAX.put(PassiveEffect.LUCK, 5.0);
    }

    private final EnumMap<PassiveEffect, Double> values;

    private PassiveBonuses(EnumMap<PassiveEffect, Double> values) {
        this.values = values;
    }

    public static PassiveBonuses from(Iterable<String> nodeIds) {
        EnumMap<PassiveEffect, Double> values = new EnumMap<>(PassiveEffect.class);
        // Ids missing from the catalog are skipped, and a repeated id adds its node's amounts
        // again.
        for (String id : nodeIds) {
            PassiveNode node = PassiveTreeCatalog.get(id);
            if (node == null) continue;
            node.effects.forEach((effect, amount) -> values.merge(effect, amount, Double::sum));
        }
        for (PassiveEffect effect : PassiveEffect.values()) {
            double value = values.getOrDefault(effect, 0.0);
            // Clamps each total to [MIN, MAX]. Two nodes giving MAX_HEALTH 0.3 each sum to 0.6 and
            // are cut to 0.5, while a MOVEMENT_SPEED total of −0.1 is raised to −0.05.
            values.put(effect, Math.max(MIN.getOrDefault(effect, 0.0), Math.min(MAX.getOrDefault(effect, Double.POSITIVE_INFINITY), value)));
        }
        return new PassiveBonuses(values);
    }

    public double get(PassiveEffect effect) { return values.getOrDefault(effect, 0.0); }
    /**
     * Returns a read-only view of the backing map, which holds every effect after from has run.
     */
    public Map<PassiveEffect, Double> all() { return Collections.unmodifiableMap(values); }
}
