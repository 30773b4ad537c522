/*
 * Lists the technique identities, each with a numeric networkId and a baseStyle from 0 to 5, and
 * resolves a received id back to its constant. byId() indexes the constants in declaration order,
 * so each networkId must equal its constant's declaration position.
 */
package ru.talrara.client.vfx;

/** All 48 technique identities with their network id and base style. */
enum AbilityWorldVfxPattern {
    BATTLE_CRY(0, 0), HOLD_THE_LINE(1, 1), ARROW_RAIN(2, 2), ARCANE_FOCUS(3, 3),
    FIELD_REPAIR(4, 4), FORCED_MARCH(5, 5), WAR_STOMP(6, 4), LAST_STAND(7, 1),
    DISENGAGE(8, 0), ARCANE_NOVA(9, 3), ARMOR_PATCH(10, 1), TRAILBLAZER(11, 5),
    ASSAULT_LUNGE(12, 0), BREAK_CHAINS(13, 2), PERFECT_GUARD(14, 1), CHALLENGE(15, 4),
    PINNING_SHOT(16, 0), HUNTER_SENSE(17, 2), ARCANE_STEP(18, 5), SPELL_MIRROR(19, 3),
    EMERGENCY_KIT(20, 4), TOOL_OVERDRIVE(21, 3), WIND_LEAP(22, 5), SECOND_WIND(23, 2),
    EXECUTION_CHAIN(24, 0), AEGIS_DOME(25, 1), PLACE_SWAP(26, 2), FIRE_WALL(27, 5),
    CLOCKWORK_TURRET(28, 4), BLINK_ANCHOR(29, 3), BLOOD_PACT(30, 2), INTERPOSITION(31, 1),
    PHANTOM_VOLLEY(32, 0), ICE_WALL(33, 4), ALCHEMIST_CIRCLE(34, 3), WIND_BRIDGE(35, 5),
    EARTHSPLITTER(36, 4), IRON_ANCHOR(37, 1), PREDATOR_TRAP(38, 2), MANA_RIFT(39, 3),
    MAGNETIC_GRAPPLE(40, 0), RESCUE_BEACON(41, 5), RELENTLESS_ONSLAUGHT(42, 0),
    RETRIBUTION_FIELD(43, 1), SHADOW_HUNT(44, 2), TIME_FRACTURE(45, 3),
    SIEGE_CHARGE(46, 4), PHASE_RUN(47, 5);

    private static final AbilityWorldVfxPattern[] BY_ID = values();
    final int networkId;
    final int baseStyle;
    AbilityWorldVfxPattern(int id, int style) { networkId = id; baseStyle = style; }
    static AbilityWorldVfxPattern byId(int id) {
        // Besides the range check, the constant at that position must carry the same networkId, so
        // a constant declared out of order makes lookups of the shifted ids throw instead of
        // returning the wrong technique.
        if (id < 0 || id >= BY_ID.length || BY_ID[id].networkId != id) {
            throw new IllegalArgumentException("Unknown spatial ability VFX " + id);
        }
        return BY_ID[id];
    }
}
