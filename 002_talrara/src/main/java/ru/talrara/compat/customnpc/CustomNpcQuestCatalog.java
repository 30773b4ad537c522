/*
 * Parses and holds the server whitelist of quest ids that may pay Glory. Each entry has either a
 * fixed amount (schemaVersion 1) or scaling parameters (schemaVersion 2). load reads a UTF-8 file,
 * and parse validates every entry, throwing IllegalArgumentException on the first bad one so no
 * partial catalog is built. find looks ids up case-insensitively, and Quest.gloryForLevel turns an
 * entry into an amount for a player level.
 */
package ru.talrara.compat.customnpc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import ru.talrara.progression.ProgressionRewardRules;

/** Server-side exact quest IDs allowed to grant rewards through CustomNPC scripts. */
public final class CustomNpcQuestCatalog {
    /**
     * Ids are 3 to 64 characters: a lower-case letter or digit, then 2 to 63 letters, digits,
     * underscores, dots or hyphens. For example, ab fails and ab.c passes.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9][a-z0-9_.-]{2,63}");
    /**
     * Upper bound for a schemaVersion 1 fixed reward: 100000 passes and 100001 is rejected.
     */
    private static final long MAX_GLORY_PER_QUEST = 100_000L;

    private final Map<String, Quest> quests;

    /** A whitelisted quest with either a fixed or a level-scaled Glory reward. */
    public static final class Quest {
        private final String id;
        private final long legacyGlory;
        private final int rewardBps;
        private final int recommendedMin;
        private final int recommendedMax;
        private final boolean story;

        /**
         * Fixed-reward form: rewardBps 0 makes isScaled false, so gloryForLevel returns the stored
         * amount at every level. The 1 to 1000 range is a default that path never reads.
         */
        private Quest(String id, long glory) {
            this.id = id;
            this.legacyGlory = glory;
            rewardBps = 0;
            recommendedMin = 1;
            recommendedMax = 1000;
            story = false;
        }

        private Quest(String id, int rewardBps, int recommendedMin, int recommendedMax, boolean story) {
            this.id = id;
            this.legacyGlory = 0L;
            this.rewardBps = rewardBps;
            this.recommendedMin = recommendedMin;
            this.recommendedMax = recommendedMax;
            this.story = story;
        }

        public String getId() { return id; }
        public long getGlory() { return legacyGlory; }
        public boolean isScaled() { return rewardBps > 0; }
        public int getRewardBps() { return rewardBps; }
        public int getRecommendedMin() { return recommendedMin; }
        public int getRecommendedMax() { return recommendedMax; }

        /**
         * Scaled quests defer to ProgressionRewardRules.award with the level, the basis points,
         * the recommended range and a STORY or QUEST source. The trailing 1, 10000 and false are
         * the same for every quest.
         */
        public long gloryForLevel(int level) {
            if (!isScaled()) return legacyGlory;
            return ProgressionRewardRules.award(level, rewardBps, recommendedMin, recommendedMax,
                    story ? ProgressionRewardRules.Source.STORY : ProgressionRewardRules.Source.QUEST,
                    1, 10000, false);
        }
    }

    private CustomNpcQuestCatalog(Map<String, Quest> quests) {
        // Copying into a LinkedHashMap keeps file order and detaches the catalog from the caller's
        // map. The unmodifiable wrapper keeps a shared catalog fixed after construction.
        this.quests = Collections.unmodifiableMap(new LinkedHashMap<>(quests));
    }

    public static CustomNpcQuestCatalog empty() {
        return new CustomNpcQuestCatalog(Collections.emptyMap());
    }

    public static CustomNpcQuestCatalog load(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return parse(reader);
        }
    }

    static CustomNpcQuestCatalog parse(Reader reader) {
        JsonElement rootElement = new JsonParser().parse(reader);
        if (!rootElement.isJsonObject()) {
            throw new IllegalArgumentException("catalog root must be an object");
        }
        JsonObject root = rootElement.getAsJsonObject();
        if (!root.has("schemaVersion")) {
            throw new IllegalArgumentException("unsupported schemaVersion");
        }
        // A non-numeric schemaVersion throws from Gson instead of giving this message. The bridge
        // treats any RuntimeException as a failed load.
        int schemaVersion = root.get("schemaVersion").getAsInt();
        if (schemaVersion != 1 && schemaVersion != 2) {
            throw new IllegalArgumentException("unsupported schemaVersion");
        }
        // A missing or non-array quests field yields an empty but valid catalog rather than an
        // error.
        JsonArray entries = root.has("quests") && root.get("quests").isJsonArray()
                ? root.getAsJsonArray("quests") : new JsonArray();

        Map<String, Quest> parsed = new LinkedHashMap<>();
        for (JsonElement entry : entries) {
            if (!entry.isJsonObject()) throw new IllegalArgumentException("quest entry must be an object");
            JsonObject object = entry.getAsJsonObject();
            String id = requiredString(object, "id").toLowerCase(Locale.ROOT);
            if (!ID.matcher(id).matches()) {
                throw new IllegalArgumentException("invalid quest id: " + id);
            }
            // Checked after lower-casing, so Abc and abc in one file count as duplicates.
            if (parsed.containsKey(id)) {
                throw new IllegalArgumentException("duplicate quest id: " + id);
            }
            if (schemaVersion == 1) {
                long glory = requiredLong(object, "glory");
                if (glory < 1L || glory > MAX_GLORY_PER_QUEST) {
                    throw new IllegalArgumentException("glory out of range for quest: " + id);
                }
                parsed.put(id, new Quest(id, glory));
                continue;
            }
            int rewardBps = requiredInt(object, "rewardBps");
            int recommendedMin = requiredInt(object, "recommendedMin");
            int recommendedMax = requiredInt(object, "recommendedMax");
            if (rewardBps < 1 || rewardBps > 10000) {
                throw new IllegalArgumentException("rewardBps out of range for quest: " + id);
            }
            // For example, min 10 with max 5 fails, and min 1 with max 1000 is the widest range
            // accepted.
            if (recommendedMin < 1 || recommendedMax < recommendedMin
                    || recommendedMax > 1000) {
                throw new IllegalArgumentException("recommended range is invalid for quest: " + id);
            }
            // story is optional and defaults to false, which selects the QUEST source in
            // gloryForLevel.
            boolean story = object.has("story") && object.get("story").getAsBoolean();
            parsed.put(id, new Quest(id, rewardBps, recommendedMin, recommendedMax, story));
        }
        return new CustomNpcQuestCatalog(parsed);
    }

    /**
     * Lower-cases the argument to match the keys stored by parse. A null id returns null instead
     * of throwing.
     */
    public Quest find(String id) {
        if (id == null) return null;
        return quests.get(id.toLowerCase(Locale.ROOT));
    }

    public int size() {
        return quests.size();
    }

    private static String requiredString(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()
                || !object.get(key).getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("missing string: " + key);
        }
        return object.get(key).getAsString();
    }

    private static long requiredLong(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()
                || !object.get(key).getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("missing number: " + key);
        }
        return object.get(key).getAsLong();
    }

    private static int requiredInt(JsonObject object, String key) {
        // The value is read as a long first, so 3000000000 is rejected here instead of wrapping in
        // the int cast.
        long value = requiredLong(object, key);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("integer out of range: " + key);
        }
        return (int) value;
    }
}
