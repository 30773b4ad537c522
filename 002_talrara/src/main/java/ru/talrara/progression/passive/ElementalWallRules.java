/*
 * Geometry checks for a wall that crosses a line. across is the signed distance from the wall
 * plane and along is the position measured along the wall.
 */
package ru.talrara.progression.passive;

final class ElementalWallRules {
    private ElementalWallRules() {
    }

    static boolean crossed(Double previousAcross, double across) {
        // A crossing needs a change of sign plus a jump of more than 0.45. For example, 0.3 to
        // -0.2 crosses, while 0.1 to -0.1 does not.
        return previousAcross != null
                && previousAcross * across < 0.0D
                && Math.abs(previousAcross - across) > 0.45D;
    }

    static boolean contactAllowed(boolean crossing, double across,
                                  Long nextContact, long now) {
        // Contact needs either a crossing or a distance within 0.85, and also needs the contact
        // cooldown to have expired or never been set.
        return (crossing || Math.abs(across) <= 0.85D)
                && (nextContact == null || now >= nextContact);
    }

    static boolean blocksOwner(double previousAcross, double across,
                               double signedAlong,
                               double verticalOffset, double halfWidth) {
        // The owner is blocked only within 0.35 of the wall's ends and within 2.25 vertically. It
        // must also be closer than 0.72 or on the other side from before.
        return !(Math.abs(signedAlong) > halfWidth + 0.35D)
                && !(Math.abs(verticalOffset) > 2.25D)
                && (Math.abs(across) < 0.72D
                || previousAcross * across < 0.0D);
    }

    static double endpointSign(double signedAlong, long stableBits) {
        if (Math.abs(signedAlong) > 0.35D) {
            return Math.signum(signedAlong);
        }
        // Near the middle, the sign comes from the low bit of stableBits, so the same value always
        // picks the same end.
        return (stableBits & 1L) == 0L ? 1.0D : -1.0D;
    }
}
