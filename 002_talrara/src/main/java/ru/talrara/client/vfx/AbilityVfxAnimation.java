/*
 * Holds a fixed, ordered table of animation profiles, each pairing a Reveal style with an Exit
 * style plus intro and outro lengths in milliseconds and numeric shaping values. Callers look a
 * profile up by integer variant through profile(), which rejects indices outside the table, and
 * can use count() to learn the valid range. The same Profile instance comes back for the same
 * index on every call, and its fields are final, so the table works as shared read-only data.
 * signature() flattens a profile into a string so profiles can be compared by value.
 */
package ru.talrara.client.vfx;

/**
 * Deterministic per-technique reveal/exit grammar.
 */
final class AbilityVfxAnimation {
    enum Reveal {
        STAMP, ASSEMBLE, SWEEP, SPIRAL, PATH, DROP, RISE, BACKSTEP,
        BLOOM, SHATTER, FLIP, AFTERIMAGE
    }

    enum Exit {
        FADE, SHRINK, EXPAND, ASCEND, DROP, SHATTER
    }

    /**
     * One table row; across the table introMillis runs 160 to 620, outroMillis 250 to 560,
     * startScale 0.04 to 0.64, turns -0.18 to 1.85, lift 0.08 to 1.60 and echoes 1 to 5.
     */
    static final class Profile {
        final Reveal reveal;
        final Exit exit;
        final int introMillis;
        final int outroMillis;
        final double startScale;
        final double turns;
        final double lift;
        final int echoes;
        final boolean reverse;

        Profile(Reveal reveal, Exit exit, int introMillis, int outroMillis,
                double startScale, double turns, double lift,
                int echoes, boolean reverse) {
            this.reveal = reveal;
            this.exit = exit;
            this.introMillis = introMillis;
            this.outroMillis = outroMillis;
            this.startScale = startScale;
            this.turns = turns;
            this.lift = lift;
            this.echoes = echoes;
            this.reverse = reverse;
        }

        /**
         * Stable, primitive-only identity string built from all profile fields.
         */
        String signature() {
            // Enum names and Java's default number formatting are joined with ':' in field order,
            // so the first table row yields STAMP:EXPAND:260:300:0.18:0.1:0.08:2:false, and
            // profiles with matching fields give the same string.
            return reveal + ":" + exit + ":" + introMillis + ":" + outroMillis
                    + ":" + startScale + ":" + turns + ":" + lift + ":" + echoes
                    + ":" + reverse;
        }
    }

    /**
     * Row position is the variant number that profile() takes, so inserting or reordering rows
     * changes which animation an existing variant gets; index 3, for example, is a SPIRAL reveal
     * with an ASCEND exit, 420 ms in, 380 ms out and 1.30 turns. Several rows share a reveal and
     * exit pair and differ only in timing and shaping values.
     */
    private static final Profile[] PROFILES = {
            p(Reveal.STAMP, Exit.EXPAND, 260, 300, .18, .10, .08, 2, false),
            p(Reveal.ASSEMBLE, Exit.FADE, 340, 260, .34, -.08, .12, 1, false),
            p(Reveal.SWEEP, Exit.SHATTER, 300, 360, .42, .04, .18, 1, false),
            p(Reveal.SPIRAL, Exit.ASCEND, 420, 380, .25, 1.30, .22, 2, false),
            p(Reveal.ASSEMBLE, Exit.SHRINK, 380, 300, .30, .06, .10, 2, true),
            p(Reveal.PATH, Exit.FADE, 260, 280, .46, .02, .16, 2, false),
            p(Reveal.DROP, Exit.EXPAND, 230, 330, .55, -.03, 1.10, 2, false),
            p(Reveal.RISE, Exit.FADE, 360, 280, .28, .02, .72, 1, false),
            p(Reveal.BACKSTEP, Exit.FADE, 220, 250, .48, -.05, .20, 3, true),
            p(Reveal.BLOOM, Exit.EXPAND, 400, 350, .12, .22, .24, 3, false),
            p(Reveal.ASSEMBLE, Exit.SHATTER, 440, 360, .38, -.04, .16, 1, true),
            p(Reveal.PATH, Exit.ASCEND, 320, 300, .52, .01, .26, 2, false),
            p(Reveal.SWEEP, Exit.FADE, 190, 260, .58, -.02, .12, 3, false),
            p(Reveal.SHATTER, Exit.SHATTER, 180, 420, .20, .18, .28, 4, false),
            p(Reveal.FLIP, Exit.FADE, 210, 250, .08, .03, .10, 2, true),
            p(Reveal.ASSEMBLE, Exit.SHRINK, 300, 320, .44, 0, .32, 2, true),
            p(Reveal.DROP, Exit.DROP, 170, 260, .62, 0, 1.45, 2, false),
            p(Reveal.FLIP, Exit.ASCEND, 360, 360, .06, .12, .36, 3, false),
            p(Reveal.SPIRAL, Exit.EXPAND, 300, 320, .16, 1.65, .42, 3, true),
            p(Reveal.FLIP, Exit.SHATTER, 420, 420, .04, -.12, .20, 2, false),
            p(Reveal.BLOOM, Exit.FADE, 330, 300, .22, .08, .18, 2, false),
            p(Reveal.SPIRAL, Exit.FADE, 390, 280, .32, 1.05, .14, 3, true),
            p(Reveal.RISE, Exit.ASCEND, 240, 310, .36, .04, 1.25, 3, false),
            p(Reveal.BLOOM, Exit.ASCEND, 460, 430, .14, -.10, .38, 2, true),
            p(Reveal.PATH, Exit.SHATTER, 160, 360, .64, .01, .10, 4, false),
            p(Reveal.ASSEMBLE, Exit.EXPAND, 520, 480, .18, .16, .28, 3, false),
            p(Reveal.BACKSTEP, Exit.SHATTER, 310, 340, .40, .06, .30, 3, false),
            p(Reveal.RISE, Exit.ASCEND, 420, 360, .26, -.04, .92, 3, false),
            p(Reveal.ASSEMBLE, Exit.SHRINK, 560, 400, .24, .10, .18, 4, false),
            p(Reveal.DROP, Exit.SHRINK, 300, 330, .48, -.08, 1.20, 2, true),
            p(Reveal.STAMP, Exit.SHATTER, 450, 440, .10, .20, .16, 4, true),
            p(Reveal.PATH, Exit.FADE, 210, 300, .56, -.02, .22, 3, false),
            p(Reveal.SWEEP, Exit.FADE, 280, 300, .50, .03, .24, 4, true),
            p(Reveal.RISE, Exit.SHATTER, 500, 480, .20, .02, 1.05, 3, true),
            p(Reveal.SPIRAL, Exit.SHRINK, 580, 420, .16, 1.45, .18, 4, false),
            p(Reveal.PATH, Exit.ASCEND, 350, 380, .60, 0, .34, 3, true),
            p(Reveal.SWEEP, Exit.SHATTER, 240, 390, .54, -.03, .20, 4, false),
            p(Reveal.DROP, Exit.EXPAND, 260, 400, .60, .02, 1.60, 3, false),
            p(Reveal.FLIP, Exit.SHATTER, 330, 370, .05, -.18, .14, 3, true),
            p(Reveal.BLOOM, Exit.SHRINK, 520, 500, .08, .28, .30, 4, false),
            p(Reveal.PATH, Exit.SHRINK, 270, 350, .62, .01, .18, 4, true),
            p(Reveal.RISE, Exit.ASCEND, 440, 450, .18, .05, 1.40, 4, false),
            p(Reveal.SHATTER, Exit.EXPAND, 300, 460, .16, .14, .26, 5, false),
            p(Reveal.STAMP, Exit.EXPAND, 480, 520, .12, -.16, .22, 4, true),
            p(Reveal.AFTERIMAGE, Exit.SHATTER, 260, 420, .34, .08, .32, 5, true),
            p(Reveal.SPIRAL, Exit.SHRINK, 620, 560, .06, 1.85, .36, 5, true),
            p(Reveal.DROP, Exit.EXPAND, 320, 440, .46, -.06, 1.35, 4, false),
            p(Reveal.AFTERIMAGE, Exit.ASCEND, 300, 400, .28, -.10, .44, 5, false)
    };

    /**
     * Keeps each table row on one line; it forwards its arguments to the Profile constructor
     * unchanged and in the same order.
     */
    private static Profile p(Reveal reveal, Exit exit, int intro, int outro,
                             double scale, double turns, double lift,
                             int echoes, boolean reverse) {
        return new Profile(reveal, exit, intro, outro, scale, turns, lift,
                echoes, reverse);
    }

    static Profile profile(int visualVariant) {
        // Negative indices and indices at or past the table length raise IllegalArgumentException
        // naming the value, so an unknown variant fails instead of wrapping or falling back to a
        // default.
        if (visualVariant < 0 || visualVariant >= PROFILES.length) {
            throw new IllegalArgumentException("Unknown active-technique VFX variant "
                    + visualVariant);
        }
        return PROFILES[visualVariant];
    }

    /**
     * Equals the number of table rows, so valid variants run from 0 to count() minus 1.
     */
    static int count() { return PROFILES.length; }

    /**
     * The private constructor keeps the class to its static lookups; it cannot be instantiated
     * from outside.
     */
    private AbilityVfxAnimation() {
    }
}
