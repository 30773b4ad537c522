package ru.talrara.combat.elite;

/**
 * Derives an elite's tier and model scale from its display name prefix.
 */
public final class EliteVisualRules {
    public static final float ELITE_SCALE = 1.20F;
    public static final float DEADLY_SCALE = 1.50F;

    private EliteVisualRules() { }

    public static EliteTier tierFromDisplayName(String displayName) {
        if (displayName == null) {
            return null;
        }
        // These literals are EliteTier.namePrefix followed by the space that applyDisplayName
        // inserts. They must change together.
        if (displayName.startsWith("Смертоносный ")) {
            return EliteTier.DEADLY;
        }
        if (displayName.startsWith("Элитный ")) {
            return EliteTier.ELITE;
        }
        return null;
    }

    /** 1.0 for names without an elite prefix. */
    public static float modelScale(String displayName) {
        EliteTier tier = tierFromDisplayName(displayName);
        return tier == EliteTier.DEADLY
            ? DEADLY_SCALE : tier == EliteTier.ELITE ? ELITE_SCALE : 1.0F;
    }
}
