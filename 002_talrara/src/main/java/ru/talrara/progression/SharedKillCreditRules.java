package ru.talrara.progression;

/** Pure eligibility policy for time-bound shared mob-kill rewards. */
public final class SharedKillCreditRules {
    public static final int MAX_CONTRIBUTORS = 12;
    public static final long CREDIT_TTL_TICKS = 6000L; // five minutes
    public static final double MAX_DISTANCE_SQUARED = 128.0 * 128.0;

    private SharedKillCreditRules() {}

    public static boolean qualifies(double recordedDamage, double actualMaximumHealth,
                                    boolean finalKiller, long ageTicks, double distanceSquared) {
        // Age and distance limits apply even to the final killer; a negative age is rejected.
        if (ageTicks < 0L || ageTicks > CREDIT_TTL_TICKS
                || !Double.isFinite(distanceSquared) || distanceSquared > MAX_DISTANCE_SQUARED) {
            return false;
        }
        if (finalKiller) return true;
        if (!Double.isFinite(recordedDamage) || recordedDamage <= 0.0) return false;
        // Measure participation against the bounded actual maximum; a non-finite
        // maximum falls back to 1.0.
        double maximum = !Double.isFinite(actualMaximumHealth)
                ? 1.0 : Math.max(1.0, actualMaximumHealth);
        // Needs at least 1 damage and 0.1% of maximum health: max 5000 requires 5, max 200
        // requires 1.
        return recordedDamage >= Math.max(1.0, maximum * 0.001);
    }
}
