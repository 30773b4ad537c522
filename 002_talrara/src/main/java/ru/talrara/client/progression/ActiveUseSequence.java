package ru.talrara.client.progression;

/** Client request sequence kept above the last value observed by the server. */
final class ActiveUseSequence {
    private long next = 1L;

    /**
     * Returns a positive value above the server's last observed value, or -1 when none is left.
     */
    synchronized long next(long lastObservedByServer) {
        long observed = Math.max(0L, lastObservedByServer);
        if (observed == Long.MAX_VALUE) return -1L;
        if (next <= observed) next = observed + 1L;
        if (next <= 0L) return -1L;
        return next++;
    }

    synchronized void reset() { next = 1L; }
}
