/*
 * Decides whether to deny spawning a mob with very high displayed stats. The acceptance divisor
 * grows with health, and shouldDeny hashes the entity UUID, so a given id always gets the same
 * verdict and about one in every divisor entities is accepted.
 */
package ru.talrara.combat;

import java.util.UUID;

public final class ExtremeMobSpawnRules {
    public static final long MIN_DISPLAYED_HEALTH = 100_000L;
    public static final long MIN_DISPLAYED_DAMAGE = 1_200L;
    private ExtremeMobSpawnRules() {}
    public static int acceptanceDivisor(long displayedHealth, long displayedDamage) {
        // Both thresholds must be met before any denial, e.g. 300000 health with 1500 damage gives
        // 8, while 300000 health with 1000 damage gives 1.
        if(displayedHealth < MIN_DISPLAYED_HEALTH || displayedDamage < MIN_DISPLAYED_DAMAGE) return 1;
        if(displayedHealth < 250_000L) return 4;
        if(displayedHealth < 500_000L) return 8;
        if(displayedHealth < 1_000_000L) return 12;
        return 16;
    }
    public static boolean shouldDeny(long displayedHealth, long displayedDamage, UUID entityId) {
        int divisor = acceptanceDivisor(displayedHealth, displayedDamage);
        // A divisor of 1 or a null id always allows the spawn.
        if(divisor <= 1 || entityId == null) return false;
        // Mix the id hash so only roughly one in 'divisor' entities is accepted
        int mixed = entityId.hashCode();
        mixed ^= mixed >>> 16;
        mixed *= 0x7feb352d;
        mixed ^= mixed >>> 15;
        // floorMod keeps the remainder non-negative even when the mixed hash is negative.
        return Math.floorMod(mixed, divisor) != 0;
    }
}
