/*
 * Categories of reward origin, stored by name in ledger receipts.
 */
package ru.talrara.progression;

public enum RewardSourceType {
    QUEST, DAILY, WEEKLY, TRADE, DUNGEON, RAID, MINECOLONIES, SEASON, ADMIN, SYSTEM
}
