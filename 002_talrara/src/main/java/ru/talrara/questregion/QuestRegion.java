/*
 * Describes one immutable box-shaped quest region in a single dimension, along with the set of
 * rules it forbids. Changing a rule goes through withRule, which builds a new instance. The deny
 * set is copied in and out, so callers never share it with the region. For saving, the deny set
 * round-trips through an int bit mask, with one bit per rule ordinal (ruleMask and rulesFromMask).
 */
package ru.talrara.questregion;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.util.ResourceLocation;

/**
 * Постоянная квест-локация с правилами: каждый флаг — именно запрет.
 * Пустой набор denied означает «разрешено всё».
 */
public final class QuestRegion {

    /**
     * Constant order matters, because each rule's ordinal is its bit in the saved mask; reordering
     * or inserting constants changes what stored masks mean.
     */
    public enum Rule {
        BREAK, PLACE, BLOCK_USE, ENTITY_USE, SPELLS, MOB_DAMAGE, PVP, EXPLOSIONS, FIRE;

        /**
         * Accepts any case and hyphens, so " block-use " becomes BLOCK_USE; an unknown name throws
         * IllegalArgumentException from valueOf.
         */
        public static Rule parse(String raw) {
            return Rule.valueOf(raw.trim().toUpperCase(Locale.ROOT).replace('-', '_'));
        }
    }

    public final String id;
    public final ResourceLocation dimension;
    public final int minX;
    public final int minY;
    public final int minZ;
    public final int maxX;
    public final int maxY;
    public final int maxZ;
    private final EnumSet<Rule> denied;

    public QuestRegion(String id, ResourceLocation dimension, int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ, EnumSet<Rule> denied) {
        // Ids are 1 to 48 characters of lowercase letters, digits, '_' or '-', and must start with
        // a letter or digit.
        if (id == null || !id.matches("[a-z0-9][a-z0-9_-]{0,47}")) {
            throw new IllegalArgumentException("invalid region id");
        }
        if (dimension == null || minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("invalid region bounds");
        }
        this.id = id;
        this.dimension = dimension;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        // The caller's set is copied, so later changes to it don't reach this region; denied must
        // not be null.
        this.denied = denied.isEmpty() ? EnumSet.noneOf(Rule.class) : EnumSet.copyOf(denied);
    }

    /** Безопасное значение по умолчанию: все рисковые поведения запрещены. */
    public static EnumSet<Rule> denyAll() {
        return EnumSet.allOf(Rule.class);
    }

    /**
     * Block bounds are inclusive, so each upper edge is extended by one: with minX 10 and maxX 12,
     * block centres 10.5 to 12.5 pass and 13.5 fails.
     */
    public boolean contains(ResourceLocation world, double x, double y, double z) {
        return dimension.equals(world)
                && x >= minX && x <= maxX + 1.0D
                && y >= minY && y <= maxY + 1.0D
                && z >= minZ && z <= maxZ + 1.0D;
    }

    public boolean denies(Rule rule) {
        return denied.contains(rule);
    }

    public EnumSet<Rule> deniedRules() {
        return denied.isEmpty() ? EnumSet.noneOf(Rule.class) : EnumSet.copyOf(denied);
    }

    public QuestRegion withRule(Rule rule, boolean deny) {
        EnumSet<Rule> next = deniedRules();
        if (deny) {
            next.add(rule);
        } else {
            next.remove(rule);
        }
        return new QuestRegion(id, dimension, minX, minY, minZ, maxX, maxY, maxZ, next);
    }

    /**
     * Bit n is set for the rule with ordinal n, e.g. BREAK (0) plus PVP (6) gives 1 + 64 = 65.
     */
    int ruleMask() {
        int mask = 0;
        for (Rule rule : denied) {
            mask |= 1 << rule.ordinal();
        }
        return mask;
    }

    static EnumSet<Rule> rulesFromMask(int mask) {
        EnumSet<Rule> rules = EnumSet.noneOf(Rule.class);
        for (Rule rule : Rule.values()) {
            if ((mask & (1 << rule.ordinal())) != 0) {
                rules.add(rule);
            }
        }
        return rules;
    }
}
