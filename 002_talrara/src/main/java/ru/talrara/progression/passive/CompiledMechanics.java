/*
 * Turns a set of passive node ids into a 128-bit set of their mechanics for fast membership tests.
 * from builds the bits once, and has then checks them without going through the node list.
 */
package ru.talrara.progression.passive;

/** Компактная горячая проверка механик без перебора списка пассивов. */
public final class CompiledMechanics {
    /**
     * Bit n here is set when the mechanic with ordinal n (0 to 63) is present. highBits does the
     * same for ordinals 64 to 127.
     */
    private final long lowBits;
    private final long highBits;

    private CompiledMechanics(long lowBits, long highBits) {
        this.lowBits = lowBits;
        this.highBits = highBits;
    }

    public static CompiledMechanics from(Iterable<String> nodeIds) {
        long low = 0L;
        long high = 0L;
        if (nodeIds != null) {
            for (String id : nodeIds) {
                PassiveNode node = PassiveTreeCatalog.get(id);
                // Unknown ids, nodes without a mechanic and NONE add no bit.
                if (node == null || node.mechanic == null
                        || node.mechanic == Mechanics.NONE) {
                    continue;
                }
                int ordinal = node.mechanic.ordinal();
                if (ordinal < 64) {
                    low |= 1L << ordinal;
                } else if (ordinal < 128) {
                    high |= 1L << (ordinal - 64);
                } else {
                    // Fails loudly instead of dropping mechanics whose ordinals do not fit in the
                    // two words.
                    throw new IllegalStateException(
                            "Mechanics catalog exceeds compiled lookup capacity");
                }
            }
        }
        return new CompiledMechanics(low, high);
    }

    public boolean has(Mechanics mechanic) {
        if (mechanic == null || mechanic == Mechanics.NONE) {
            return false;
        }
        int ordinal = mechanic.ordinal();
        // For example, ordinal 70 is tested as bit 6 of highBits. Ordinals of 128 and above report
        // false.
        return ordinal < 64
                ? (lowBits & (1L << ordinal)) != 0L
                : ordinal < 128
                && (highBits & (1L << (ordinal - 64))) != 0L;
    }

    /**
     * Returns only the low word.
     */
    long bits() { return lowBits; }
    long highBits() { return highBits; }
}
