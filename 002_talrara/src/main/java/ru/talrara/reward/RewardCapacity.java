/*
 * Decides whether an incoming item count fits into empty slots plus the free room left in
 * compatible partial stacks, and how many slots a count needs.
 */
package ru.talrara.reward;

/**
 * Main-inventory capacity check. A reward that only partly fits is rejected.
 */
public final class RewardCapacity {
    private RewardCapacity() {
    }

    public static boolean canFit(int incomingCount, int maxStackSize,
                                 int[] compatibleStackCounts, int emptySlots) {
        // A zero reward, a bad stack size or a negative slot count is refused outright.
        if (incomingCount <= 0 || maxStackSize <= 0 || emptySlots < 0) return false;
        // Capacity is kept as a long so large slot counts cannot overflow. Full or empty stacks
        // add nothing: with max 64, stacks of 60 and 64, and one empty slot, capacity is 64 + 4 =
        // 68.
        long capacity = (long) emptySlots * maxStackSize;
        if (compatibleStackCounts != null) {
            for (int count : compatibleStackCounts) {
                if (count > 0 && count < maxStackSize) {
                    capacity += (long) (maxStackSize - count);
                }
                if (capacity >= incomingCount) return true;
            }
        }
        return capacity >= incomingCount;
    }

    public static int slotsRequired(int itemCount, int maxStackSize) {
        if (itemCount <= 0 || maxStackSize <= 0) return 0;
        // This is ceiling division in long, clamped to int: 65 items at 64 per stack need 2 slots.
        return (int) Math.min(Integer.MAX_VALUE,
                ((long) itemCount + maxStackSize - 1L) / maxStackSize);
    }
}
