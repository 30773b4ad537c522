/*
 * Shared easing helpers that clamp progress to 0..1. progress treats a non-positive duration as
 * finished and returns 1. envelope ramps up over attackFraction and down over releaseFraction;
 * with attack 0.2 and release 0.3, progress 0.1 gives min(0.5, 3) = 0.5. sparkDistance slows
 * travel by a drag capped at 0.92: speed 4 with drag 0.5 covers 4 × (1 − 0.25) = 3 at progress 1.
 */
package ru.talrara.client.vfx;

public final class TechniqueVfxMath {
    private TechniqueVfxMath() {}

    public static double progress(long ageMillis, long durationMillis) {
        if (durationMillis <= 0L) return 1.0d;
        return clamp((double) ageMillis / durationMillis);
    }

    public static double easeOut(double value) {
        double rest = 1.0d - clamp(value);
        return 1.0d - rest * rest * rest;
    }

    public static double pulse(double progress) {
        double value = clamp(progress);
        return Math.sin(value * Math.PI);
    }

    public static double envelope(double progress, double attackFraction, double releaseFraction) {
        double value = clamp(progress);
        double rise = Math.max(0.001d, attackFraction);
        double fall = Math.max(0.001d, releaseFraction);
        return Math.min(1.0d, Math.min(value / rise, (1.0d - value) / fall));
    }

    public static double sparkDistance(double progress, double speed, double drag) {
        double value = clamp(progress);
        double damping = Math.min(0.92d, drag);
        return speed * value * (1.0d - damping * value * 0.5d);
    }

    private static double clamp(double value) {
        return Math.max(0.0d, Math.min(1.0d, value));
    }
}
