package ru.talrara.progression.passive;

/** Derives the UTF-8 byte limit (four bytes per character) for a character limit. */
final class PacketTextLimits {
    private PacketTextLimits() {}

    /**
     * Rejects negatives and anything above Integer.MAX_VALUE / 4 so the multiplication cannot
     * overflow; 256 characters gives 1024 bytes.
     */
    static int utf8WireLimit(int maximumCharacters) {
        if (maximumCharacters < 0 || maximumCharacters > Integer.MAX_VALUE / 4)
            throw new IllegalArgumentException("Invalid UTF-8 character limit");
        return maximumCharacters * 4;
    }
}
