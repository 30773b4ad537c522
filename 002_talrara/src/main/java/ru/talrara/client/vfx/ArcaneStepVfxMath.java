/*
 * Timing curves for the two-point burst, each taking a progress in 0..1 that progress() derives
 * from an age over 680 ms. flashRadius reaches its full 2.6 at progress 0.42. At progress 0.21 it
 * is 0.2 + 2.4 × 0.875 = 2.3.
 */
package ru.talrara.client.vfx;

final class ArcaneStepVfxMath {
    static final long DURATION_MILLIS = 680L;

    private ArcaneStepVfxMath() {}

    static double progress(long ageMillis) {
        return Math.max(0.0, Math.min(1.0, ageMillis / (double) DURATION_MILLIS));
    }

    static double easeOut(double value) {
        double v = Math.max(0.0, Math.min(1.0, value));
        return 1.0 - (1.0 - v) * (1.0 - v) * (1.0 - v);
    }

    static double flashRadius(double progress) {
        return 0.2 + 2.4 * easeOut(Math.min(1.0, progress / 0.42));
    }

    static double flashAlpha(double progress) {
        // Quadratic fade that reaches zero at 0.52.
        if (progress >= 0.52) return 0.0;
        double fade = 1.0 - progress / 0.52;
        return fade * fade;
    }

    static double bodyAlpha(double progress) {
        double fade = 1.0 - Math.max(0.0, Math.min(1.0, progress));
        return Math.pow(fade, 1.35);
    }
}
