/*
 * Answers whether the generic activation visual effect is suppressed for an active mastery: the
 * nineteen listed masteries return true, and every other constant falls through to false.
 */
package ru.talrara.progression.passive;

final class AbilityVfxCoverage {
    private AbilityVfxCoverage() {}

    static boolean suppressActivationVfx(ActiveMasteryDefinition mastery) {
        // A null mastery makes this enum switch throw NullPointerException instead of returning
        // false.
        switch (mastery) {
            case BATTLE_CRY:
            case ARROW_RAIN:
            case EXECUTION_CHAIN:
            case AEGIS_DOME:
            case PLACE_SWAP:
            case ARCANE_STEP:
            case FIRE_WALL:
            case CLOCKWORK_TURRET:
            case BLOOD_PACT:
            case ICE_WALL:
            case ALCHEMIST_CIRCLE:
            case EARTHSPLITTER:
            case PREDATOR_TRAP:
            case MANA_RIFT:
            case RESCUE_BEACON:
            case RETRIBUTION_FIELD:
            case SHADOW_HUNT:
            case TIME_FRACTURE:
            case SIEGE_CHARGE:
                return true;
            default:
                return false;
        }
    }
}
