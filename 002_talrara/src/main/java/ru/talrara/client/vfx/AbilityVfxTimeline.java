/*
 * Maps a pattern and its age in milliseconds to progress values, taking every duration and curve
 * choice from the pattern's networkId so a given technique always animates the same way. body()
 * multiplies a short fade-in by the inverse of dissolve().
 */
package ru.talrara.client.vfx;

/** Static timing curves for technique VFX, keyed by pattern network id. */
final class AbilityVfxTimeline {
    private AbilityVfxTimeline() {}

    static double reveal(AbilityWorldVfxPattern pattern, long ageMillis) {
        // Intro length steps by 55 ms from 320 to 595; networkId 5 gives 35 % 6 = 5, so 595 ms.
        // The low three bits of networkId then pick the curve: case 4 overshoots and is capped at
        // 1.12, and case 6 reaches 0.72 at t = 0.58.
        double introMillis = 320.0 + pattern.networkId * 7 % 6 * 55.0;
        double t = clamp(ageMillis / introMillis);
        switch (pattern.networkId & 7) {
            case 0: return 1.0 - Math.pow(1.0 - t, 4.0);
            case 1: return t * t * (3.0 - 2.0 * t);
            case 2: return t * t;
            case 3: return Math.sin(t * Math.PI * 0.5);
            case 4: return Math.min(1.12, 1.0 + (t - 1.0) * (t - 1.0) * (3.35 * (t - 1.0) + 2.35));
            case 5: return 1.0 - Math.pow(1.0 - t, 3.0);
            case 6: return t < 0.58 ? 0.72 * smooth(t / 0.58) : 0.72 + 0.28 * smooth((t - 0.58) / 0.42);
            default: {
                double base = 1.0 - Math.pow(1.0 - t, 3.0);
                return clamp(base + Math.sin(t * Math.PI * 2.0) * (1.0 - t) * 0.075);
            }
        }
    }

    static double action(AbilityWorldVfxPattern pattern, long ageMillis) {
        // networkId 7 starts at 90 + 2 × 24 = 138 ms and runs 390 + (21 % 5) × 58 = 448 ms; before
        // the start the clamp holds the result at 0.
        double startMillis = 90.0 + pattern.networkId % 5 * 24.0;
        double durationMillis = 390.0 + pattern.networkId * 3 % 5 * 58.0;
        return smooth(clamp((ageMillis - startMillis) / durationMillis));
    }

    /** Deterministic exit progress: 0 before the outro starts, 1 at the end of the duration. */
    static double dissolve(AbilityWorldVfxPattern pattern, long ageMillis, long durationMillis) {
        // The outro fills the last 260 to 395 ms of durationMillis; networkId 3 gives 395 ms, so
        // with a 2000 ms duration the value leaves 0 at 1605 ms.
        double outroMillis = 260.0 + pattern.networkId % 4 * 45.0;
        return smooth(clamp((ageMillis - (durationMillis - outroMillis)) / outroMillis));
    }

    static double body(AbilityWorldVfxPattern pattern, long ageMillis, long durationMillis) {
        double enterMillis = 65.0 + pattern.networkId % 3 * 18.0;
        double enter = smooth(clamp(ageMillis / enterMillis));
        return enter * (1.0 - dissolve(pattern, ageMillis, durationMillis));
    }

    private static double smooth(double value) { double t = clamp(value); return t * t * (3.0 - 2.0 * t); }
    private static double clamp(double value) { return Math.max(0.0, Math.min(1.0, value)); }
}
