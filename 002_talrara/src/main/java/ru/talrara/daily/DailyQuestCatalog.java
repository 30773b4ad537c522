/*
 * Builds a fixed catalog of daily challenges when the class loads, checks it, and picks one
 * challenge per group for a given player and day. The static block calls the count and distinct
 * helpers, which check each entry through add and build an immutable Definition. It then rejects
 * duplicate ids and over-long descriptions, and freezes the list and the id index. select filters
 * by loaded mods and drops recently used ids and families, seeding each group's start position
 * from the player UUID and day so repeated calls give the same picks.
 */
package ru.talrara.daily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class DailyQuestCatalog {
    /**
     * Declaration order matters: select walks Group.values() in this order to fill its result, and
     * mixes each ordinal into the seed, so reordering changes every player's picks.
     */
    public enum Group { COMBAT, SURVIVAL, RPG }
    public enum Difficulty { SIMPLE, MEDIUM, UNUSUAL }
    /**
     * DISTINCT challenges count different values under distinctPrefix, and add refuses one without
     * a prefix; COUNT and STREAK store an empty prefix.
     */
    public enum ProgressMode { COUNT, DISTINCT, STREAK }
    public enum Trigger {
        KILL, BREAK, CRAFT, SMELT, EAT, FISH, TRAVEL, TRADE, DUNGEON, CLAN_QUEST, CUSTOM_NPC_QUEST, ACTIVE_SKILL
    }

    /**
     * Keeps the order in which the static block registered entries; select builds its pools in
     * this order, so inserting or moving an entry shifts which challenge a given seed lands on.
     */
    private static final List<Definition> ALL;
    /**
     * Backed by a LinkedHashMap, so the id order matches ALL.
     */
    private static final Map<String, Definition> BY_ID;

    static {
        // Each helper call appends in place; the position of a call within its group is part of
        // the selection result.
        List<Definition> quests = new ArrayList<Definition>();
        // COMBAT
        distinct(quests,"night_hunt","night","Ночная охота","Одолей ночью 4 разных вида враждебных существ.","4 ночных врага",Group.COMBAT,Difficulty.MEDIUM,Trigger.KILL,"entity:",4,620,"","hostile","night");
        distinct(quests,"hostile_variety","bestiary","Живой бестиарий","Одолей 6 разных видов враждебных существ.","6 видов врагов",Group.COMBAT,Difficulty.MEDIUM,Trigger.KILL,"entity:",6,650,"","hostile");
        distinct(quests,"nether_variety","nether_hunt","Чужая земля","Одолей 4 разных вида врагов в Незере.","4 врага Незера",Group.COMBAT,Difficulty.UNUSUAL,Trigger.KILL,"entity:",4,710,"","hostile","nether");
        distinct(quests,"attack_variety","combat_style","Разносторонний боец","Одолей врагов двумя разными способами атаки.","2 способа боя",Group.COMBAT,Difficulty.MEDIUM,Trigger.KILL,"attack:",2,620,"","hostile");
        count(quests,"dangerous_prey","elite","Опасная добыча","Одолей одного усиленного или особенно опасного противника.","Опасная добыча",Group.COMBAT,Difficulty.UNUSUAL,Trigger.KILL,1,740,"level:25_plus","hostile","dangerous");
        count(quests,"threat_dangerous_25","world_threat","Проверка сил","Одолей 2 врагов Опасного уровня или выше.","2 опасных врага",Group.COMBAT,Difficulty.MEDIUM,Trigger.KILL,2,700,"level:25_74","hostile","threat:dangerous_plus");
        count(quests,"threat_deadly_75","world_threat","Смертельная охота","Одолей 1 врага Смертоносного уровня или выше.","Смертоносный враг",Group.COMBAT,Difficulty.UNUSUAL,Trigger.KILL,1,740,"level:75_149","hostile","threat:deadly_plus");
        count(quests,"threat_deadly_150","world_threat","Истребитель чудовищ","Одолей 3 врагов Смертоносного уровня или выше.","3 смертельных врага",Group.COMBAT,Difficulty.UNUSUAL,Trigger.KILL,3,780,"level:150_299","hostile","threat:deadly_plus");
        count(quests,"threat_apex_300","world_threat","Вызов высшей угрозе","Одолей 1 врага уровня Высшей угрозы.","Высшая угроза",Group.COMBAT,Difficulty.UNUSUAL,Trigger.KILL,1,800,"level:300_plus","hostile","threat:apex");
        distinct(quests,"arcane_hunt","magic_combat","Охота с чарами","Одолей магией 3 разных вида враждебных существ.","3 врага магией",Group.COMBAT,Difficulty.MEDIUM,Trigger.KILL,"entity:",3,670,"feature:magic_combat","hostile","attack:magic");

        // SURVIVAL
        distinct(quests,"biome_variety","exploration","Исследователь","Пройди пешком через 6 разных биомов.","6 биомов пешком",Group.SURVIVAL,Difficulty.MEDIUM,Trigger.TRAVEL,"biome:",6,640,"","foot");
        distinct(quests,"deep_ore_variety","prospecting","Подземный промысел","Добудь 4 разных вида руды на высоте Y=32 или ниже.","4 глубоких руды",Group.SURVIVAL,Difficulty.MEDIUM,Trigger.BREAK,"block:",4,670,"","ores","deep");
        distinct(quests,"nether_ore_variety","nether_gathering","Жаркий промысел","Добудь 3 разных вида руды в Незере.","3 руды Незера",Group.SURVIVAL,Difficulty.UNUSUAL,Trigger.BREAK,"block:",3,700,"","ores","nether");
        // COUNT goals are plain totals, so 250 here is a sum of units, not a number of different
        // values.
        count(quests,"night_journey","night_travel","Дорога после заката","После двух ночных боёв пройди 250 блоков пешком под открытым небом.","Ночная вылазка",Group.SURVIVAL,Difficulty.MEDIUM,Trigger.TRAVEL,250,660,"","foot","night","outdoors","night_combat");
        distinct(quests,"fishing_variety","fishing","Необычный улов","Вылови 4 разных вида добычи.","4 вида улова",Group.SURVIVAL,Difficulty.MEDIUM,Trigger.FISH,"item:",4,600,"");
        count(quests,"chaos_hunt_100","chaos_hunt","Первая вылазка в Хаос","Ступи в Земли Хаоса и одолей там 3 врагов.","3 врага в Хаосе",Group.SURVIVAL,Difficulty.UNUSUAL,Trigger.KILL,3,760,"level:100_199","hostile","zone:chaos");
        count(quests,"chaos_hunt_200","chaos_hunt","Глубокая вылазка","Одолей в Землях Хаоса 5 врагов Опасного уровня или выше.","5 опасных в Хаосе",Group.SURVIVAL,Difficulty.UNUSUAL,Trigger.KILL,5,800,"level:200_plus","hostile","zone:chaos","threat:dangerous_plus");

        // RPG
        distinct(quests,"ability_variety","abilities","Книга приёмов","Успешно примени в бою 3 разных активных приёма.","3 приёма в бою",Group.RPG,Difficulty.MEDIUM,Trigger.ACTIVE_SKILL,"ability:",3,680,"feature:active","combat");
        count(quests,"npc_help","npc_quest","Помощь жителям","Заверши один квест у NPC.","Квест NPC",Group.RPG,Difficulty.SIMPLE,Trigger.CUSTOM_NPC_QUEST,1,600,"customnpcs");
        count(quests,"clan_help","clan","Общее дело","Помоги завершить одно клановое задание.","Дело клана",Group.RPG,Difficulty.MEDIUM,Trigger.CLAN_QUEST,1,680,"feature:clan_quest");
        count(quests,"dungeon_finish","dungeon","Испытание глубин","Заверши один доступный персональный данж.","Завершить данж",Group.RPG,Difficulty.UNUSUAL,Trigger.DUNGEON,1,760,"feature:dungeon");
        distinct(quests,"colony_craft_variety","colony","Мастер поселения","Создай 4 разных предмета MineColonies или Structurize.","4 вещи колонии",Group.RPG,Difficulty.MEDIUM,Trigger.CRAFT,"item:",4,650,"minecolonies","colony");
        distinct(quests,"magic_craft_variety","magic_craft","Магическая мастерская","Создай 3 разных предмета Ars Nouveau или Blood Magic.","3 магические вещи",Group.RPG,Difficulty.MEDIUM,Trigger.CRAFT,"item:",3,680,"feature:magic_craft","magic_craft");
        distinct(quests,"market_exchange","market","Встречная торговля","Купи и продай хотя бы по одному товару на торговой стойке.","Купить и продать",Group.RPG,Difficulty.SIMPLE,Trigger.TRADE,"trade:",2,560,"");

        // Index and checks run after all entries exist; any throw here aborts class
        // initialization, so a bad entry fails on first use of the catalog.
        LinkedHashMap<String, Definition> index = new LinkedHashMap<String, Definition>();
        for (Definition quest : quests) {
            // Map.put returns the previous value for a repeated id, which flags a duplicate.
            if (index.put(quest.id, quest) != null) throw new IllegalStateException("Duplicate daily challenge " + quest.id);
            // Counts UTF-16 units, so each Cyrillic letter counts as one toward the 100 limit.
            if (quest.description.length() > 100) throw new IllegalStateException("Daily description is too long " + quest.id);
        }
        ALL = Collections.unmodifiableList(quests);
        BY_ID = Collections.unmodifiableMap(index);
    }

    /**
     * Immutable description of one challenge; fields are final, and the fact set is an
     * unmodifiable copy.
     */
    public static final class Definition {
        public final String id, family, title, description, sidebarTitle;
        public final Group group;
        public final Difficulty difficulty;
        public final Trigger trigger;
        public final Set<String> requiredFacts;
        public final ProgressMode progressMode;
        public final String distinctPrefix;
        public final int goal, rewardBps;
        public final String requiredMod;

        private Definition(String id, String family, String title, String description, String sidebarTitle, Group group,
            Difficulty difficulty, Trigger trigger, Set<String> requiredFacts, ProgressMode progressMode, String distinctPrefix,
            int goal, int rewardBps, String requiredMod) {
            this.id = id; this.family = family; this.title = title; this.description = description; this.sidebarTitle = sidebarTitle;
            // Copying into a new LinkedHashSet keeps insertion order and keeps later changes to
            // the caller's set out of this definition.
            this.group = group; this.difficulty = difficulty; this.trigger = trigger; this.requiredFacts = Collections.unmodifiableSet(new LinkedHashSet<String>(requiredFacts));
            // A null prefix or mod becomes "" so later code can call isEmpty or contains without
            // null checks.
            this.progressMode = progressMode; this.distinctPrefix = distinctPrefix == null ? "" : distinctPrefix; this.goal = goal; this.rewardBps = rewardBps;
            this.requiredMod = requiredMod == null ? "" : requiredMod;
        }
        /**
         * An empty requiredMod means always available; otherwise the value must be in loadedMods
         * exactly, case included, as a plain contains check.
         */
        public boolean isAvailable(Set<String> loadedMods) { return requiredMod.isEmpty() || loadedMods.contains(requiredMod); }
        /**
         * An empty requiredFacts set, as on fishing_variety or market_exchange, matches any fact
         * set.
         */
        public boolean matches(Set<String> facts) { return facts.containsAll(requiredFacts); }
    }

    private DailyQuestCatalog() {}
    public static List<Definition> all() { return ALL; }
    /**
     * Returns null for an unknown id; select relies on that to skip stale recent ids.
     */
    public static Definition get(String id) { return BY_ID.get(id); }

    public static List<Definition> select(UUID player, long day, Set<String> loadedMods) {
        // Without recent history, each group simply takes its seeded start entry.
        return select(player, day, loadedMods, Collections.<String>emptySet());
    }

    public static List<Definition> select(UUID player, long day, Set<String> loadedMods, Set<String> recentIds) {
        EnumMap<Group, List<Definition>> pools = new EnumMap<Group, List<Definition>>(Group.class);
        for (Group group : Group.values()) pools.put(group, new ArrayList<Definition>());
        // Pools keep catalog order, filtered by mod availability.
        for (Definition quest : ALL) if (quest.isAvailable(loadedMods)) pools.get(quest.group).add(quest);
        Set<String> recentFamilies = new HashSet<String>();
        // Unknown ids are ignored. A known recent id blocks its whole family, e.g. a recent
        // threat_dangerous_25 also excludes the other world_threat entries.
        for (String id : recentIds) {
            Definition recent = get(id);
            if (recent != null) recentFamilies.add(recent.family);
        }
        List<Definition> result = new ArrayList<Definition>(3);
        // Mixes both UUID halves with the day; long multiplication wraps silently on overflow,
        // which only scrambles the seed further.
        long seed = player.getMostSignificantBits() ^ Long.rotateLeft(player.getLeastSignificantBits(), 17) ^ (day * 0x9E3779B97F4A7C15L);
        for (Group group : Group.values()) {
            List<Definition> pool = pools.get(group);
            // Each group currently has at least one entry with an empty requiredMod, so this fires
            // only if the catalog loses such entries.
            if (pool.isEmpty()) throw new IllegalStateException("No available daily challenges in " + group);
            // The group ordinal shifts the seed so groups start independently; floorMod keeps the
            // index in range even for a negative mix, e.g. mix -7 with 10 entries gives 3.
            int start = Math.floorMod(mix(seed + group.ordinal() * 0x632BE59BD9B4E019L), pool.size());
            Definition selected = null;
            for (int offset = 0; offset < pool.size(); offset++) {
                // Wraps around the pool, so each entry is tried once, starting from start.
                Definition candidate = pool.get((start + offset) % pool.size());
                if (!recentIds.contains(candidate.id) && !recentFamilies.contains(candidate.family)) { selected = candidate; break; }
            }
            // When every entry is recent by id or family, the seeded start is reused rather than
            // failing, so a repeat is allowed.
            if (selected == null) selected = pool.get(start);
            result.add(selected);
        }
        // Always three entries, one per group in enum order.
        return Collections.unmodifiableList(result);
    }

    public static Set<String> normalizedMods(Iterable<String> mods) {
        Set<String> result = new HashSet<String>();
        // Null names are skipped; Locale.ROOT keeps lowercasing independent of the default locale,
        // such as the Turkish dotted i.
        for (String mod : mods) if (mod != null) result.add(mod.toLowerCase(Locale.ROOT));
        return result;
    }

    /**
     * Xor-shift and multiply rounds spread every input bit across the output, so nearby seeds such
     * as consecutive days give unrelated start positions; the last step folds the high half into
     * the low half before narrowing to int.
     */
    private static int mix(long value) {
        value ^= value >>> 33; value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33; value *= 0xc4ceb9fe1a85ec53L; return (int) (value ^ (value >>> 32));
    }

    /**
     * Progress counts plain occurrences, so no prefix is stored.
     */
    private static void count(List<Definition> out, String id, String family, String title, String description, String shortTitle, Group group, Difficulty difficulty, Trigger trigger, int goal, int rewardBps, String requiredMod, String... requiredFacts) {
        add(out,id,family,title,description,shortTitle,group,difficulty,trigger,ProgressMode.COUNT,"",goal,rewardBps,requiredMod,requiredFacts);
    }
    /**
     * Same as count but marks the mode as STREAK.
     */
    private static void streak(List<Definition> out, String id, String family, String title, String description, String shortTitle, Group group, Difficulty difficulty, Trigger trigger, int goal, int rewardBps, String requiredMod, String... requiredFacts) {
        add(out,id,family,title,description,shortTitle,group,difficulty,trigger,ProgressMode.STREAK,"",goal,rewardBps,requiredMod,requiredFacts);
    }
    /**
     * Passes the prefix through; add rejects it when empty.
     */
    private static void distinct(List<Definition> out, String id, String family, String title, String description, String shortTitle, Group group, Difficulty difficulty, Trigger trigger, String prefix, int goal, int rewardBps, String requiredMod, String... requiredFacts) {
        add(out,id,family,title,description,shortTitle,group,difficulty,trigger,ProgressMode.DISTINCT,prefix,goal,rewardBps,requiredMod,requiredFacts);
    }
    private static void add(List<Definition> out, String id, String family, String title, String description, String shortTitle, Group group, Difficulty difficulty, Trigger trigger, ProgressMode mode, String prefix, int goal, int rewardBps, String requiredMod, String... requiredFacts) {
        // Goal must be at least 1 and reward between 400 and 800 inclusive, so the 800 entries
        // pass and 801 would not; id and family must be non-empty because select keys on both.
        if (goal < 1 || rewardBps < 400 || rewardBps > 800 || id.isEmpty() || family.isEmpty()) throw new IllegalArgumentException(id);
        if (mode == ProgressMode.DISTINCT && (prefix == null || prefix.isEmpty())) throw new IllegalArgumentException("Distinct challenge needs a fact prefix: " + id);
        // Repeated facts in the varargs collapse in the LinkedHashSet, keeping first-seen order.
        out.add(new Definition(id, family, title, description, shortTitle, group, difficulty, trigger, new LinkedHashSet<String>(Arrays.asList(requiredFacts)), mode, prefix, goal, rewardBps, requiredMod));
    }
}
