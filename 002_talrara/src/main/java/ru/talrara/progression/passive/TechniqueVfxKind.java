package ru.talrara.progression.passive;

/**
 * Technique visual effects, identified by a network id and bounded by a maximum duration.
 */
public enum TechniqueVfxKind {
    // Order matters: byNetworkId looks entries up by position.
    EXECUTION_CHAIN(0, 1_100L),
    BLOOD_PACT(1, 12_000L),
    AEGIS_DOME(2, 12_000L),
    EARTHSPLITTER(3, 900L),
    TIME_RIFT(4, 12_000L),
    TIME_COLLAPSE(5, 1_150L),
    SIEGE_IMPACT(6, 1_050L),
    RETRIBUTION(7, 1_100L),
    MARTIAL_SPARK(8, 850L),
    GUARD_SURGE(9, 1_000L),
    HUNTER_SPARK(10, 900L),
    ARCANE_SPARK(11, 1_050L),
    FORGE_SPARK(12, 900L),
    WIND_SPARK(13, 950L),
    ABILITY_CAST(14, 12_000L);

    public final int networkId;
    public final long maximumDurationMillis;

    TechniqueVfxKind(int networkId, long maximumDurationMillis) {
        this.networkId = networkId;
        this.maximumDurationMillis = maximumDurationMillis;
    }

    /**
     * The lookup uses position, not the networkId field. Each constant's networkId must equal its
     * ordinal. Ids outside 0 to values().length - 1 return null.
     */
    public static TechniqueVfxKind byNetworkId(int id) {
        TechniqueVfxKind[] values = values();
        return id >= 0 && id < values.length ? values[id] : null;
    }
}
