/*
 * Immutable description of one dungeon: its normalized id, display name, boundary, entry and
 * spectator points, run settings, seals, loot tier, publish flag and chest positions. The
 * constructor is where all input is validated, clamped and defaulted, and every copy method routes
 * back through it, so values read from storage and values from edits obey the same ranges. Most
 * edit methods return a new instance with a higher revision and published cleared. write and read
 * convert to and from an NBT compound that has one key per field.
 */
package ru.talrara.dungeon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.math.BlockPos;

public final class DungeonDefinition {
    public static final int MAX_VOLUME = 2_000_000;

    public final String id;
    public final String name;
    public final int revision;
    public final DungeonBoundary boundary;
    public final BlockPos entry;
    public final BlockPos spectator;
    public final int minLevel;
    public final int timeMinutes;
    public final int maxParty;
    public final int gloryReward;
    public final String requiredSeal;
    public final String grantedSeal;
    public final String lootTier;
    public final boolean published;
    public final List<BlockPos> chests;

    public DungeonDefinition(String id, String name, int revision, DungeonBoundary boundary,
            BlockPos entry, BlockPos spectator, int minLevel, int timeMinutes, int maxParty,
            int gloryReward, String requiredSeal, String grantedSeal, String lootTier,
            boolean published, List<BlockPos> chests) {
        // Throws IllegalArgumentException before any field is set when the id fails the pattern in
        // normalizeId, so a bad stored id stops the whole definition from loading.
        this.id = normalizeId(id);
        // A blank or null name falls back to the normalized id.
        this.name = cleanName(name, this.id);
        // Revision never drops below 1, so a tag with no revision, which reads as 0, becomes 1.
        this.revision = Math.max(1, revision);
        this.boundary = boundary;
        this.entry = entry.func_185334_h();
        this.spectator = spectator.func_185334_h();
        // Out-of-range settings are clamped rather than rejected: timeMinutes 5 becomes 12 and 90
        // becomes 60, and maxParty 8 becomes 5.
        this.minLevel = clamp(minLevel, 1, 1000);
        this.timeMinutes = clamp(timeMinutes, 12, 60);
        this.maxParty = clamp(maxParty, 1, 5);
        this.gloryReward = clamp(gloryReward, 0, 10_000);
        this.requiredSeal = normalizeOptional(requiredSeal);
        this.grantedSeal = normalizeOptional(grantedSeal);
        // An empty, blank or "none" loot tier falls back to "common", while an empty seal stays an
        // empty string.
        this.lootTier = normalizeOptional(lootTier).isEmpty() ? "common" : normalizeOptional(lootTier);
        this.published = published;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // reach this definition; null gives an empty list.
        this.chests = Collections.unmodifiableList(new ArrayList<>(
                chests == null ? Collections.emptyList() : chests));
    }

    /**
     * Replaces the run settings, raises the revision and forces published to false, so a changed
     * dungeon must be published again; withName, withEntry, withSpectator and withChests follow
     * the same rule.
     */
    public DungeonDefinition configured(int minLevel, int timeMinutes, int maxParty, int gloryReward,
            String requiredSeal, String grantedSeal, String lootTier) {
        return new DungeonDefinition(id, name, revision + 1, boundary, entry, spectator,
                minLevel, timeMinutes, maxParty, gloryReward, requiredSeal, grantedSeal, lootTier,
                false, chests);
    }

    public DungeonDefinition withName(String value) {
        return new DungeonDefinition(id, value, revision + 1, boundary, entry, spectator,
                minLevel, timeMinutes, maxParty, gloryReward, requiredSeal, grantedSeal, lootTier,
                false, chests);
    }

    public DungeonDefinition withEntry(BlockPos value) {
        return new DungeonDefinition(id, name, revision + 1, boundary, value, spectator,
                minLevel, timeMinutes, maxParty, gloryReward, requiredSeal, grantedSeal, lootTier,
                false, chests);
    }

    public DungeonDefinition withSpectator(BlockPos value) {
        return new DungeonDefinition(id, name, revision + 1, boundary, entry, value,
                minLevel, timeMinutes, maxParty, gloryReward, requiredSeal, grantedSeal, lootTier,
                false, chests);
    }

    public DungeonDefinition withChests(List<BlockPos> value) {
        return new DungeonDefinition(id, name, revision + 1, boundary, entry, spectator,
                minLevel, timeMinutes, maxParty, gloryReward, requiredSeal, grantedSeal, lootTier,
                false, value);
    }

    /**
     * Changes publication only and keeps the revision, because the content itself is unchanged.
     */
    public DungeonDefinition withPublished(boolean value) {
        return new DungeonDefinition(id, name, revision, boundary, entry, spectator,
                minLevel, timeMinutes, maxParty, gloryReward, requiredSeal, grantedSeal, lootTier,
                value, chests);
    }

    /**
     * Raises the revision but sets published from the argument, unlike the edit methods above,
     * which always unpublish.
     */
    public DungeonDefinition revised(boolean value) {
        return new DungeonDefinition(id, name, revision + 1, boundary, entry, spectator,
                minLevel, timeMinutes, maxParty, gloryReward, requiredSeal, grantedSeal, lootTier,
                value, chests);
    }

    public boolean contains(double x, double y, double z) {
        return boundary.contains(x, y, z);
    }

    /**
     * Counts blocks inclusively on each axis, so a boundary from 0 to 9 in x, y and z gives 10 *
     * 10 * 10 = 1000. Math.round on a double returns long, so the product is computed in long.
     */
    public long volume() {
        return Math.round(boundary.maxX - boundary.minX + 1)
                * Math.round(boundary.maxY - boundary.minY + 1)
                * Math.round(boundary.maxZ - boundary.minZ + 1);
    }

    /**
     * Each position is stored as a single long value, and each chest as a compound holding one
     * "pos" entry, which is the shape read expects.
     */
    public CompoundNBT write() {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("id", id);
        tag.func_74778_a("name", name);
        tag.func_74768_a("revision", revision);
        tag.func_74780_a("minX", boundary.minX);
        tag.func_74780_a("minY", boundary.minY);
        tag.func_74780_a("minZ", boundary.minZ);
        tag.func_74780_a("maxX", boundary.maxX);
        tag.func_74780_a("maxY", boundary.maxY);
        tag.func_74780_a("maxZ", boundary.maxZ);
        tag.func_74772_a("entry", entry.func_218275_a());
        tag.func_74772_a("spectator", spectator.func_218275_a());
        tag.func_74768_a("minLevel", minLevel);
        tag.func_74768_a("timeMinutes", timeMinutes);
        tag.func_74768_a("maxParty", maxParty);
        tag.func_74768_a("gloryReward", gloryReward);
        tag.func_74778_a("requiredSeal", requiredSeal);
        tag.func_74778_a("grantedSeal", grantedSeal);
        tag.func_74778_a("lootTier", lootTier);
        tag.func_74757_a("published", published);
        ListNBT chestList = new ListNBT();
        for (BlockPos chest : chests) {
            CompoundNBT value = new CompoundNBT();
            value.func_74772_a("pos", chest.func_218275_a());
            chestList.add(value);
        }
        tag.func_218657_a("chests", chestList);
        return tag;
    }

    /**
     * Keys missing from the tag read as zero, false or empty strings, and the constructor then
     * clamps or defaults them; a missing id reads as empty and makes the constructor throw.
     */
    public static DungeonDefinition read(CompoundNBT tag) {
        DungeonBoundary boundary = new DungeonBoundary(
                tag.func_74769_h("minX"), tag.func_74769_h("minY"), tag.func_74769_h("minZ"),
                tag.func_74769_h("maxX"), tag.func_74769_h("maxY"), tag.func_74769_h("maxZ"));
        List<BlockPos> chests = new ArrayList<>();
        // Type 10 asks for a list of compound entries, which is the form write produces for
        // chests.
        ListNBT chestList = tag.func_150295_c("chests", 10);
        // At most 1024 chests are read, and any further entries in the tag are dropped.
        for (int index = 0; index < chestList.size() && index < 1024; index++) {
            chests.add(BlockPos.func_218283_e(chestList.func_150305_b(index).func_74763_f("pos")));
        }
        return new DungeonDefinition(tag.func_74779_i("id"), tag.func_74779_i("name"),
                tag.func_74762_e("revision"), boundary,
                BlockPos.func_218283_e(tag.func_74763_f("entry")),
                BlockPos.func_218283_e(tag.func_74763_f("spectator")),
                tag.func_74762_e("minLevel"), tag.func_74762_e("timeMinutes"),
                tag.func_74762_e("maxParty"), tag.func_74762_e("gloryReward"),
                tag.func_74779_i("requiredSeal"), tag.func_74779_i("grantedSeal"),
                tag.func_74779_i("lootTier"), tag.func_74767_n("published"), chests);
    }

    /**
     * Trims and lower-cases with Locale.ROOT so the result does not depend on the server locale: "
     * Crypt_1 " becomes "crypt_1". Anything empty, longer than 48 characters, or holding other
     * than letters, digits, underscore and hyphen throws.
     */
    public static String normalizeId(String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (!normalized.matches("[a-z0-9_-]{1,48}")) {
            throw new IllegalArgumentException("invalid dungeon id");
        }
        return normalized;
    }

    /**
     * Returns the empty string for null, blank or "none" in any case. Otherwise it returns a
     * lower-cased key of up to 64 characters that may also hold dots and colons, and any other
     * character throws.
     */
    private static String normalizeOptional(String value) {
        if (value == null || value.trim().isEmpty() || "none".equalsIgnoreCase(value)) {
            return "";
        }
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        if (!normalized.matches("[a-z0-9_.:-]{1,64}")) {
            throw new IllegalArgumentException("invalid key");
        }
        return normalized;
    }

    /**
     * Names longer than 80 characters keep only their first 80.
     */
    private static String cleanName(String value, String fallback) {
        String cleaned = value == null ? "" : value.trim();
        return cleaned.isEmpty() ? fallback : cleaned.substring(0, Math.min(80, cleaned.length()));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
