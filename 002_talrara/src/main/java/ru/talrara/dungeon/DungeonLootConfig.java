/*
 * Keeps a table of weighted loot tiers read from a JSON file, fills a dungeon's chests from it,
 * and later decides which of those items a player may keep. reload parses the file into the static
 * tiers map, writing a default file first if it is absent, and falls back to built-in defaults
 * when anything throws; fill loads that map on first use if no reload has happened yet. Each
 * generated stack is tagged with its run's UUID. settleInventory and reconcileInventory later walk
 * a player inventory through ServerPlayerEntityView, deleting tagged stacks whose run did not
 * succeed and stripping the tags from the rest. Tag lookup and removal go through
 * DungeonLootMarkers, which also searches nested tags.
 */
package ru.talrara.dungeon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.INBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Loads weighted loot tiers from a JSON file in the config directory and fills dungeon chests from
 * them. Every generated stack carries the run id under TalraRaDungeonRun.
 */
public final class DungeonLootConfig {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("talrara-dungeon-loot.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Caps how many parsed entries one tier may hold; any further elements in that tier's array
     * are not read.
     */
    private static final int MAX_ENTRIES_PER_TIER = 128;
    /**
     * Replaced as a whole by reload with an unmodifiable map, so a reader that copies the
     * reference sees one consistent table; null until the first reload.
     */
    private static Map<String, List<Entry>> tiers;

    private DungeonLootConfig() {
    }

    /**
     * Tier names are normalised, so keys that differ only in case or stripped characters land on
     * the same key, and a later non-empty tier replaces an earlier one. A tier whose value is not
     * an array, or whose entries all fail to parse, is left out. Any exception, such as an
     * unreadable file, malformed JSON or a non-object root, installs defaults() instead of keeping
     * the previous map.
     */
    public static synchronized void reload() {
        try {
            // The file is only created when missing; an existing file is never overwritten here.
            if (!Files.exists(FILE)) writeDefaults();
            Map<String, List<Entry>> loaded = new LinkedHashMap<>();
            try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
                JsonObject tierRoot = root.getAsJsonObject("tiers");
                // A missing "tiers" object gives an empty map rather than the defaults, so fill
                // then finds no entries and does nothing.
                if (tierRoot != null) {
                    for (Map.Entry<String, JsonElement> tierEntry : tierRoot.entrySet()) {
                        String tier = normalize(tierEntry.getKey());
                        List<Entry> entries = new ArrayList<>();
                        if (!tierEntry.getValue().isJsonArray()) continue;
                        for (JsonElement element : tierEntry.getValue().getAsJsonArray()) {
                            // Reaching the cap or meeting the first non-object element ends the
                            // tier; entries after that point are not read even if they are valid.
                            if (entries.size() >= MAX_ENTRIES_PER_TIER || !element.isJsonObject()) break;
                            Entry entry = parse(element.getAsJsonObject());
                            if (entry != null) entries.add(entry);
                        }
                        if (!entries.isEmpty()) loaded.put(tier, Collections.unmodifiableList(entries));
                    }
                }
            }
            tiers = Collections.unmodifiableMap(loaded);
        } catch (Exception e) {
            tiers = defaults();
            System.err.println("[TalraRa] Dungeon loot config rejected; safe defaults are active: " + e.getMessage());
        }
    }

    /**
     * Restocks each chest position in the definition that lies inside its bounds and holds an
     * inventory tile. One Random seeded with seed drives every roll, count and slot choice in
     * chest order, so the same seed reproduces the same loot. The definition's tier is used if
     * present, otherwise "common", otherwise nothing is filled.
     */
    public static void fill(MinecraftServer server, DungeonDefinition definition, UUID runId, long seed) {
        ServerWorld world = DungeonDimension.world(server);
        if (world == null) return;
        // Copied into a local so the rest of the method uses one map even if reload replaces the
        // field meanwhile.
        Map<String, List<Entry>> active = tiers;
        if (active == null) {
            reload();
            active = tiers;
        }
        List<Entry> entries = active.getOrDefault(definition.lootTier, active.getOrDefault("common", Collections.emptyList()));
        if (entries.isEmpty()) return;
        Random random = new Random(seed);
        for (BlockPos relative : definition.chests) {
            // The chest position is used directly as a world position; the centre of its block is
            // tested against the definition's bounds.
            if (!definition.contains(relative.func_177958_n() + 0.5D, relative.func_177956_o() + 0.5D, relative.func_177952_p() + 0.5D)) continue;
            TileEntity tile = world.func_175625_s(relative);
            if (!(tile instanceof IInventory)) continue;
            IInventory inventory = (IInventory) tile;
            // The inventory is emptied before rolling, so a refill replaces the chest's contents
            // rather than adding to them.
            inventory.func_174888_l();
            // Two to five picks per chest, since nextInt(4) yields 0 to 3.
            int rolls = 2 + random.nextInt(4);
            for (int i = 0; i < rolls; i++) {
                Entry entry = choose(entries, random);
                // choose gives null only when the total weight is not positive, which ends this
                // chest's rolls.
                if (entry == null) break;
                // The count is uniform over min..max; for min 2 and max 5 it is 2 + nextInt(4), so
                // 2 to 5. Parsed entries keep max >= min, so the bound stays positive.
                ItemStack stack = new ItemStack(entry.item, entry.min + random.nextInt(entry.max - entry.min + 1));
                // The run marker is what settlement later uses to tell dungeon loot from other
                // items.
                stack.func_196082_o().func_186854_a("TalraRaDungeonRun", runId);
                // Starts at a random slot and probes forward with wrap-around to the first empty
                // slot; Math.max keeps nextInt from receiving zero. For size 27 with slot 26 full
                // and slot 0 empty, the probe moves to 0. If no slot is empty the stack is
                // discarded, and equal items are never merged into one stack.
                int slot = random.nextInt(Math.max(1, inventory.func_70302_i_()));
                for (int attempts = 0; attempts < inventory.func_70302_i_() && !inventory.func_70301_a(slot).func_190926_b(); attempts++) {
                    slot = (slot + 1) % inventory.func_70302_i_();
                }
                if (inventory.func_70301_a(slot).func_190926_b()) inventory.func_70299_a(slot, stack);
            }
            // Marked changed once per chest, after all its slots are set.
            inventory.func_70296_d();
        }
    }

    /**
     * Applies one run's outcome. Stacks without this run's marker are untouched. On failure every
     * stack carrying it is emptied; on success only this run's marker is stripped, and markers
     * from other runs stay. changed() is called once at the end.
     */
    public static void settleInventory(ServerPlayerEntityView player, UUID runId, boolean success) {
        for (int slot = 0; slot < player.size(); slot++) {
            ItemStack stack = player.get(slot);
            if (!settleStack(stack, runId, success)) player.set(slot, ItemStack.field_190927_a);
        }
        player.changed();
    }

    /**
     * Returns false when the caller should empty the slot, meaning the stack carries runId and the
     * run failed; on success the marker is removed from the stack's tag in place and true is
     * returned.
     */
    public static boolean settleStack(ItemStack stack, UUID runId, boolean success) {
        if (!containsRun(stack, runId)) return true;
        if (!success) return false;
        removeRun(stack.func_77978_p(), runId);
        return true;
    }

    // Multi-run safety: one successful run must not accidentally legalize loot
    // still carrying markers from another failed/unknown run.
    public static void reconcileInventory(ServerPlayerEntityView player, Function<UUID, Boolean> outcome) {
        // A stack is kept only when every marker on it maps to TRUE, and then all its markers are
        // stripped; a false, null or unknown outcome for any marker empties the slot. For example,
        // markers {A, B} with A succeeded and B unknown clear the slot.
        for (int slot = 0; slot < player.size(); slot++) {
            ItemStack stack = player.get(slot);
            Set<UUID> markers = runMarkers(stack);
            if (markers.isEmpty()) continue;
            boolean allSucceeded = true;
            for (UUID marker : markers) {
                if (!Boolean.TRUE.equals(outcome.apply(marker))) {
                    allSucceeded = false;
                    break;
                }
            }
            if (!allSucceeded) player.set(slot, ItemStack.field_190927_a);
            else removeAllRunMarkers(stack.func_77978_p());
        }
        player.changed();
    }

    public static boolean hasRunMarker(ItemStack stack) {
        return !runMarkers(stack).isEmpty();
    }

    public static Set<UUID> runMarkers(ItemStack stack) {
        // Null stacks and stacks with no tag have no markers; otherwise the whole tag tree is
        // searched, not just its top level.
        return stack == null || !stack.func_77942_o() ? Collections.emptySet() : runMarkers(stack.func_77978_p());
    }

    static Set<UUID> runMarkers(CompoundNBT tag) {
        return DungeonLootMarkers.collect(tag);
    }

    static void removeRunMarker(CompoundNBT tag, UUID runId) {
        DungeonLootMarkers.remove(tag, runId);
    }

    private static UUID runId(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_186855_b("TalraRaDungeonRun") ? stack.func_77978_p().func_186857_a("TalraRaDungeonRun") : null;
    }

    private static boolean containsRun(ItemStack stack, UUID runId) {
        return runMarkers(stack).contains(runId);
    }

    private static void removeRun(INBT value, UUID runId) {
        if (value instanceof CompoundNBT) DungeonLootMarkers.remove((CompoundNBT) value, runId);
    }

    private static void removeAllRunMarkers(INBT value) {
        if (value instanceof CompoundNBT) DungeonLootMarkers.removeAll((CompoundNBT) value);
    }

    /**
     * Weighted pick: draws a value in [0, total) and subtracts weights in list order until it goes
     * negative. With weights 22, 20, 18 (total 60), pick 30 passes the first entry (30 - 22 = 8)
     * and lands on the second (8 - 20 < 0). The final return is a fallback after the loop.
     */
    private static Entry choose(List<Entry> entries, Random random) {
        int total = 0;
        for (Entry entry : entries) total += entry.weight;
        if (total <= 0) return null;
        int pick = random.nextInt(total);
        for (Entry entry : entries) {
            pick -= entry.weight;
            if (pick < 0) return entry;
        }
        return entries.get(entries.size() - 1);
    }

    /**
     * Any RuntimeException, such as a missing or non-string item, an invalid id or a non-integer
     * number, drops the entry, and so does an unregistered item. Counts are clamped to 1..64 and
     * max is raised to at least min, so min 10 with max 3 becomes 10..10. A missing max defaults
     * to min, and weight is clamped to 1..10000.
     */
    private static Entry parse(JsonObject object) {
        try {
            ResourceLocation id = new ResourceLocation(object.get("item").getAsString());
            Item item = Registry.field_212630_s.func_241873_b(id).orElse(null);
            if (item == null) return null;
            int min = clamp(object.has("min") ? object.get("min").getAsInt() : 1, 1, 64);
            int max = clamp(object.has("max") ? object.get("max").getAsInt() : min, min, 64);
            int weight = clamp(object.has("weight") ? object.get("weight").getAsInt() : 1, 1, 10000);
            return new Entry(item, min, max, weight);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Lower-cases with the root locale and drops every character outside a-z, 0-9, underscore and
     * hyphen, so "Rare Loot!" becomes "rareloot".
     */
    private static String normalize(String tier) {
        return tier.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Writes defaults() in the shape reload reads, plus a schemaVersion field that reload ignores.
     * CREATE_NEW makes the write fail if the file already exists, and reload then handles that
     * failure like any other error.
     */
    private static void writeDefaults() throws IOException {
        Files.createDirectories(FILE.getParent());
        JsonObject root = new JsonObject();
        JsonObject tierRoot = new JsonObject();
        for (Map.Entry<String, List<Entry>> tier : defaults().entrySet()) {
            JsonArray array = new JsonArray();
            for (Entry entry : tier.getValue()) {
                JsonObject object = new JsonObject();
                object.addProperty("item", Registry.field_212630_s.func_177774_c(entry.item).toString());
                object.addProperty("min", entry.min);
                object.addProperty("max", entry.max);
                object.addProperty("weight", entry.weight);
                array.add(object);
            }
            tierRoot.add(tier.getKey(), array);
        }
        root.addProperty("schemaVersion", 1);
        root.add("tiers", tierRoot);
        try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW)) {
            GSON.toJson(root, writer);
        }
    }

    /**
     * The built-in tiers serve both as the content of a newly written file and as the fallback
     * when loading fails. Insertion order keeps common, uncommon and rare in that order.
     */
    private static Map<String, List<Entry>> defaults() {
        Map<String, List<Entry>> result = new LinkedHashMap<>();
        result.put("common", list(e("minecraft:bread", 2, 5, 22), e("minecraft:torch", 4, 12, 20),
                e("minecraft:coal", 3, 9, 18), e("minecraft:iron_ingot", 1, 3, 12), e("minecraft:arrow", 4, 12, 12),
                e("minecraft:gold_nugget", 2, 7, 10), e("minecraft:leather", 1, 4, 9), e("minecraft:book", 1, 2, 7),
                e("talrara:copper_denarius", 2, 8, 14)));
        result.put("uncommon", list(e("minecraft:iron_ingot", 2, 6, 18), e("minecraft:gold_ingot", 1, 3, 12),
                e("minecraft:lapis_lazuli", 3, 9, 12), e("minecraft:redstone", 4, 12, 12),
                e("minecraft:ender_pearl", 1, 2, 6), e("minecraft:experience_bottle", 1, 3, 7),
                e("minecraft:diamond", 1, 1, 2), e("talrara:silver_denarius", 1, 4, 10)));
        result.put("rare", list(e("minecraft:gold_ingot", 2, 7, 16), e("minecraft:diamond", 1, 2, 7),
                e("minecraft:emerald", 1, 4, 9), e("minecraft:blaze_rod", 1, 3, 8),
                e("minecraft:ghast_tear", 1, 2, 4), e("minecraft:golden_apple", 1, 1, 2),
                e("talrara:silver_denarius", 3, 10, 12), e("talrara:raf_coin", 1, 1, 1)));
        return result;
    }

    private static List<Entry> list(Entry... entries) {
        return Collections.unmodifiableList(Arrays.asList(entries));
    }

    private static Entry e(String id, int min, int max, int weight) {
        return new Entry(Registry.field_212630_s.func_82594_a(new ResourceLocation(id)), min, max, weight);
    }

    /**
     * Loot row; rows built by parse satisfy 1 <= min <= max <= 64 and weight >= 1.
     */
    private static final class Entry {
        final Item item;
        final int min;
        final int max;
        final int weight;

        Entry(Item item, int min, int max, int weight) {
            this.item = item;
            this.min = min;
            this.max = max;
            this.weight = weight;
        }
    }

    /**
     * Lets settlement work on any slot-indexed inventory; changed() is called once after all slots
     * are processed.
     */
    public interface ServerPlayerEntityView {
        int size();

        ItemStack get(int slot);

        void set(int slot, ItemStack stack);

        void changed();
    }
}
