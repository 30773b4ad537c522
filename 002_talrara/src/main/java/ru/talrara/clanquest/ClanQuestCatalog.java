/*
 * Builds a fixed catalog of clan quest definitions once, when the class loads, and scales their
 * targets and rewards for a given clan. The definitions() factory assembles every entry through
 * the item, definition, colony and hunt helpers and registers each one with put, which rejects
 * repeated ids. The result is an unmodifiable insertion-ordered map, so all() and
 * availableWeeklyOffers() return quests in declaration order. Callers look a quest up by id or
 * filter by which optional features are active, then pass member count and influence to the scaled
 * methods. Those methods each turn influence into a level tier of 1 to 4 through
 * ProgressionRules.clanLevel.
 */
package ru.talrara.clanquest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

import ru.talrara.progression.ProgressionRules;
import ru.talrara.world.WorldThreatTier;
import ru.talrara.world.WorldThreatZone;

public final class ClanQuestCatalog {
    /**
     * How a quest's progress is measured. TRADE, PURCHASE, PLAYTIME, KILLS and CRAFT use
     * collective counters whose target comes from scaledMetricTarget. ITEM_DELIVERY uses the
     * requirement list. DUNGEON and MINECOLONIES are gated by the availability flags in
     * isAvailableNow.
     */
    public enum Tracking {
        ITEM_DELIVERY,
        TRADE,
        PURCHASE,
        PLAYTIME,
        KILLS,
        DUNGEON,
        MINECOLONIES,
        CRAFT
    }

    public static final class Requirement {
        public final ResourceLocation item;
        public final int baseCount;

        Requirement(String item, int baseCount) {
            // The string id is parsed into a ResourceLocation once, while the catalog is built,
            // rather than on every lookup.
            this.item = new ResourceLocation(item);
            this.baseCount = baseCount;
        }
    }

    public static final class Definition {
        public final String id;
        public final String title;
        public final String group;
        public final Tracking tracking;
        public final List<Requirement> requirements;
        public final int baseInfluence;
        public final int gloryCap;
        public final String description;
        public final int colonyBuildingGrowth;
        public final int colonyPopulationGrowth;
        public final WorldThreatTier minimumThreat;
        public final WorldThreatZone requiredZone;
        public final int baseMetricTarget;

        Definition(String id, String title, String group, Tracking tracking, int baseInfluence, int gloryCap,
               String description, int colonyBuildingGrowth, int colonyPopulationGrowth,
               WorldThreatTier minimumThreat, WorldThreatZone requiredZone, int baseMetricTarget,
               Requirement... requirements) {
            this.id = id;
            this.title = title;
            this.group = group;
            this.tracking = tracking;
            this.baseInfluence = baseInfluence;
            this.gloryCap = gloryCap;
            // Null inputs are normalised here so that readers never see a null description or
            // minimum threat. A null requiredZone is kept on purpose, because matchesKill reads
            // null as "any zone".
            this.description = description == null ? "" : description;
            // Negative growth and metric values are clamped to 0, and 0 means "no target of this
            // kind".
            this.colonyBuildingGrowth = Math.max(0, colonyBuildingGrowth);
            this.colonyPopulationGrowth = Math.max(0, colonyPopulationGrowth);
            this.minimumThreat = minimumThreat == null ? WorldThreatTier.COMMON : minimumThreat;
            this.requiredZone = requiredZone;
            this.baseMetricTarget = Math.max(0, baseMetricTarget);
            // The list wraps the varargs array in an unmodifiable view. Quests built without
            // requirements get an empty list, never null.
            this.requirements = Collections.unmodifiableList(Arrays.asList(requirements));
        }

        public boolean isImplemented() {
            // Returns false only for an item-delivery quest with nothing to deliver. Every other
            // tracking type counts as implemented, even with an empty requirement list.
            return tracking != Tracking.ITEM_DELIVERY || !this.requirements.isEmpty();
        }

        public boolean isAvailableNow(boolean dungeonAvailable, boolean mineColoniesAvailable) {
            if (!this.isImplemented()) return false;
            // Dungeon and colony quests depend on optional content, so the caller's flags decide
            // their availability. All other implemented quests are always offered.
            if (this.tracking == Tracking.DUNGEON) return dungeonAvailable;
            if (this.tracking == Tracking.MINECOLONIES) return mineColoniesAvailable;
            return true;
        }

        public boolean matchesKill(WorldThreatTier threat, WorldThreatZone zone) {
            // A missing threat tier counts as COMMON, so unclassified mobs still advance a hunt
            // whose minimum is COMMON.
            WorldThreatTier safeThreat = threat == null ? WorldThreatTier.COMMON : threat;
            // Tiers are compared through storedId, so a higher tier also satisfies a lower
            // minimum: a DEADLY kill counts for dangerous_hunt. The zone must match exactly when
            // one is required, so a null zone never satisfies a zone-bound hunt.
            return this.tracking == Tracking.KILLS
                    && safeThreat.storedId >= this.minimumThreat.storedId
                    && (this.requiredZone == null || this.requiredZone == zone);
        }
    }

    /**
     * Assigned in the static initializer. If put throws on a duplicate id, class initialisation
     * fails and the catalog cannot be used at all.
     */
    private static final Map<String, Definition> DEFINITIONS = definitions();

    private ClanQuestCatalog() {}

    public static Definition find(String id) {
        // The id is lowercased before lookup, so "Grain_Reserve" finds grain_reserve. Keys are
        // stored exactly as written, so only lowercase ids in definitions() can ever be found. A
        // null id returns null instead of throwing.
        return id == null ? null : DEFINITIONS.get(id.toLowerCase(Locale.ROOT));
    }

    public static List<Definition> all() {
        // Returns a fresh mutable copy, so callers can sort or trim it without touching the shared
        // map.
        return new ArrayList<>(DEFINITIONS.values());
    }

    public static List<Definition> availableWeeklyOffers(boolean dungeonAvailable,
                                                         boolean mineColoniesAvailable) {
        List<Definition> result = new ArrayList<>();
        for (Definition definition : DEFINITIONS.values()) {
            if (definition.isAvailableNow(dungeonAvailable, mineColoniesAvailable)) {
                result.add(definition);
            }
        }
        return result;
    }

    public static List<Definition> availableWeeklyOffers() {
        // Both flags default to false, so this overload never offers dungeon or colony quests.
        return availableWeeklyOffers(false, false);
    }

    /**
     * Volume multiplier from the number of active members (clamped to 2..10)
     * and the clan level tier (1..4, one tier per five levels).
     */
    public static double volumeMultiplier(int memberCount, long influence) {
        // Member count is clamped to 2..10. With 0 or 1 members the base factor is 0.75 + 0.5 =
        // 1.25, and with 10 or more it is 3.25.
        int active = Math.max(2, Math.min(10, memberCount));
        // Integer division places levels 1-5 in tier 1, 6-10 in tier 2 and 11-15 in tier 3. Level
        // 16 and above are capped at tier 4. A level of 0 or below still gives tier 1, because (0
        // - 1) / 5 truncates to 0.
        int tier = Math.min(4, Math.max(1, (ProgressionRules.clanLevel(influence) - 1) / 5 + 1));
        // Worked example: 4 members at level 7 give (0.75 + 1.0) * (1 + 0.10) = 1.925. The full
        // range is 1.25 up to 3.25 * 1.3 = 4.225.
        return (0.75D + 0.25D * active) * (1D + 0.10D * (tier - 1));
    }

    public static int scaledCount(int baseCount, int memberCount, long influence) {
        double multiplier = volumeMultiplier(memberCount, influence);
        // Rounding up with a floor of 1 keeps every requirement at least one item. For example,
        // base 384 at 1.925 gives 739.2, which becomes 740, and a base of 0 still yields 1.
        return Math.max(1, (int) Math.ceil(baseCount * multiplier));
    }

    /**
     * Influence reward scales only with the clan level tier, not with membership.
     */
    public static int scaledInfluence(Definition definition, long influence) {
        int tier = Math.min(4, Math.max(1, (ProgressionRules.clanLevel(influence) - 1) / 5 + 1));
        // Each tier adds 12% and the result is rounded up: base 120 at tier 4 gives 120 * 1.36 =
        // 163.2, so 164.
        return (int) Math.ceil(definition.baseInfluence * (1D + 0.12D * (tier - 1)));
    }

    /**
     * Target for quests that progress via collective counters (trade, purchase,
     * playtime, kills, crafting); 0 for other tracking types.
     */
    public static int scaledMetricTarget(Definition definition, int memberCount, long influence) {
        int base;
        switch (definition.tracking) {
            case TRADE: base = 900; break;
            case PURCHASE: base = 24; break;
            case PLAYTIME: base = 10_800; break;
            // Hunts use their own target stored through hunt(). The fallback of 80 applies only
            // when that target is 0 or less.
            case KILLS: base = definition.baseMetricTarget > 0 ? definition.baseMetricTarget : 80; break;
            case CRAFT: base = 24; break;
            // Delivery, dungeon and colony quests have no counter target. Callers get 0 here
            // rather than the floor of 1 applied below.
            default: return 0;
        }
        // Example: a TRADE quest for a clan at the minimum volume multiplier of 1.25 needs 900 *
        // 1.25 = 1125.
        return Math.max(1, (int) Math.ceil(base * volumeMultiplier(memberCount, influence)));
    }

    /**
     * Colony growth target scaled by member count and level tier, never more
     * than 1.5x the base value.
     */
    public static int scaledColonyTarget(int base, int memberCount, long influence) {
        if (base <= 0) return 0;
        // Unlike volumeMultiplier, the member floor here is 1, so a solo clan is not counted as
        // two members.
        int members = Math.max(1, Math.min(10, memberCount));
        int tier = Math.min(4, Math.max(1, (ProgressionRules.clanLevel(influence) - 1) / 5 + 1));
        // Each member adds 5% and each tier above 1 adds another 5%, starting from 0.85. Ten
        // members at tier 4 reach exactly the 1.5 cap, so a base of 7 becomes 10.5 and rounds up
        // to 11.
        double multiplier = Math.min(1.5D, 0.85D + 0.05D * members + 0.05D * (tier - 1));
        return Math.max(1, (int) Math.ceil(base * multiplier));
    }

    public static int scaledDungeonTarget(int memberCount) {
        int members = Math.max(1, Math.min(10, memberCount));
        // Needs about half the members, rounded up, and never fewer than 2. So 1 member needs 2, 5
        // members need 3, and 10 or more need 5.
        return Math.max(2, (members + 1) / 2);
    }

    private static Requirement item(String id, int count) {
        return new Requirement(id, count);
    }

    private static Definition definition(String id, String title, String group, Tracking tracking,
                                         int influence, int glory, Requirement... requirements) {
        // Plain quests get an empty description, no colony growth, a COMMON minimum threat, no
        // zone and no metric override.
        return new Definition(id, title, group, tracking, influence, glory, "", 0, 0,
                null, null, 0, requirements);
    }

    private static Definition colony(String id, String title, String description, int influence,
                                     int glory, int buildingGrowth, int populationGrowth) {
        // Colony quests never carry item requirements. Their goals live only in the building and
        // population growth fields, which are later fed to scaledColonyTarget.
        return new Definition(id, title, "minecolonies", Tracking.MINECOLONIES, influence, glory,
                description, buildingGrowth, populationGrowth, null, null, 0);
    }

    private static Definition hunt(String id, String title, String group, String description,
                                   int influence, int glory, int target, WorldThreatTier minimumThreat,
                                   WorldThreatZone requiredZone) {
        // The hunt target is stored as baseMetricTarget, which scaledMetricTarget then prefers
        // over its fallback of 80.
        return new Definition(id, title, group, Tracking.KILLS, influence, glory, description,
                0, 0, minimumThreat, requiredZone, target);
    }

    private static Map<String, Definition> definitions() {
        // A LinkedHashMap keeps the order in which put is called here, and that order is the order
        // callers see.
        LinkedHashMap<String, Definition> map = new LinkedHashMap<>();
        put(map, definition("grain_reserve", "Запас зерна", "provisions", Tracking.ITEM_DELIVERY, 120, 250,
                item("minecraft:wheat", 384), item("minecraft:carrot", 384),
                item("minecraft:potato", 384), item("minecraft:beetroot", 384)));
        put(map, definition("hearthwood", "Дрова для очагов", "timber", Tracking.ITEM_DELIVERY, 120, 250,
                item("minecraft:oak_log", 256), item("minecraft:spruce_log", 256),
                item("minecraft:birch_log", 256), item("minecraft:dark_oak_log", 256)));
        put(map, definition("stone_reserve", "Каменный резерв", "stone", Tracking.ITEM_DELIVERY, 140, 300,
                item("minecraft:stone", 512), item("minecraft:cobblestone", 512),
                item("minecraft:andesite", 512), item("minecraft:diorite", 256),
                item("minecraft:granite", 256)));
        put(map, definition("glazier_order", "Заказ стекольщиков", "glass", Tracking.ITEM_DELIVERY, 150, 300,
                item("minecraft:glass", 512), item("minecraft:glass_pane", 384)));
        put(map, definition("workshop_metal", "Металл для мастерских", "metal", Tracking.ITEM_DELIVERY, 180, 350,
                item("minecraft:iron_ingot", 384), item("minecraft:copper_ingot", 192)));
        put(map, definition("guild_tools", "Инструменты артели", "tools", Tracking.ITEM_DELIVERY, 180, 400,
                item("minecraft:iron_pickaxe", 8), item("minecraft:iron_axe", 8),
                item("minecraft:iron_shovel", 8), item("minecraft:iron_hoe", 8)));
        put(map, definition("watch_equipment", "Снаряжение дозора", "guard", Tracking.ITEM_DELIVERY, 200, 400,
                item("minecraft:bow", 16), item("minecraft:arrow", 1024)));
        put(map, definition("healer_supplies", "Запасы лекарей", "alchemy", Tracking.ITEM_DELIVERY, 220, 450,
                item("minecraft:glistering_melon_slice", 128), item("minecraft:ghast_tear", 64),
                item("minecraft:golden_carrot", 128)));
        put(map, definition("archive_ink", "Чернила архивариуса", "archive", Tracking.ITEM_DELIVERY, 170, 350,
                item("minecraft:book", 192), item("minecraft:bookshelf", 96),
                item("minecraft:lapis_lazuli", 256)));
        put(map, definition("warband_feast", "Пир для дружины", "feast", Tracking.ITEM_DELIVERY, 160, 300,
                item("minecraft:cooked_beef", 256), item("minecraft:cooked_porkchop", 256),
                item("minecraft:baked_potato", 256), item("minecraft:bread", 256)));
        // Counter-based quests take no items, and their targets come from the fixed bases in
        // scaledMetricTarget.
        put(map, definition("market_turnover", "Оборот ярмарки", "trade", Tracking.TRADE, 95, 120));
        put(map, definition("rare_procurement", "Закупка товаров", "trade", Tracking.PURCHASE, 95, 120));
        put(map, definition("shared_watch", "Общая вахта", "service", Tracking.PLAYTIME, 80, 100));
        put(map, hunt("monster_hunt", "Охота на нечисть", "combat",
                "Одолевайте любых враждебных существ.", 100, 130,
                80, WorldThreatTier.COMMON, null));
        put(map, hunt("dangerous_hunt", "Зачистка опасных тварей", "threat",
                "Одолевайте врагов Опасного уровня или выше.", 145, 185,
                32, WorldThreatTier.DANGEROUS, null));
        put(map, hunt("deadly_hunt", "Смертоносная охота", "deadly",
                "Одолевайте врагов Смертоносного уровня или выше.", 175, 220,
                12, WorldThreatTier.DEADLY, null));
        put(map, hunt("apex_hunt", "Трофеи высшей угрозы", "apex",
                "Одолевайте врагов уровня Высшей угрозы.", 210, 260,
                3, WorldThreatTier.APEX, null));
        // The only zone-bound hunt: any threat tier counts, but only kills in the DANGEROUS zone
        // advance it.
        put(map, hunt("chaos_campaign", "Поход в Земли Хаоса", "chaos",
                "Одолевайте враждебных существ в Землях Хаоса.", 165, 205,
                60, WorldThreatTier.COMMON, WorldThreatZone.DANGEROUS));
        put(map, definition("nether_ash", "Пепел Незера", "nether", Tracking.ITEM_DELIVERY, 190, 500,
                item("minecraft:quartz", 768), item("minecraft:glowstone_dust", 384),
                item("minecraft:blaze_powder", 192)));
        put(map, definition("fishing_artel", "Рыбацкая артель", "fishing", Tracking.ITEM_DELIVERY, 150, 300,
                item("minecraft:cooked_cod", 256), item("minecraft:cooked_salmon", 256),
                item("minecraft:ink_sac", 128)));
        // Listed even though it depends on optional content, and offered only when the dungeon
        // flag is true.
        put(map, definition("underground_scouting", "Разведка подземелий", "dungeon", Tracking.DUNGEON, 140, 175));
        // Building growth of 4 and population growth of 0, so only building levels count for this
        // quest.
        put(map, colony("stone_by_stone", "Камень за камнем",
                "Повысьте суммарный уровень зданий привязанной к клану колонии.",
                90, 115, 4, 0));
        put(map, colony("new_residents", "Новые жители",
                "Добейтесь нового максимума населения привязанной к клану колонии.",
                90, 115, 0, 2));
        put(map, colony("settlement_expansion", "Время расширяться",
                "Существенно повысьте суммарный уровень зданий привязанной колонии.",
                120, 150, 7, 0));
        put(map, colony("flourishing_colony", "Процветающее поселение",
                "Развивайте здания и одновременно увеличьте максимум населения привязанной колонии.",
                145, 180, 5, 2));
        put(map, definition("craft_exhibition", "Ремесленная выставка", "craft", Tracking.CRAFT, 115, 145));
        // Reuses items that also appear in smaller delivery quests. That is allowed, because
        // uniqueness is checked only on quest ids.
        put(map, definition("grand_supply_contract", "Большой договор снабжения", "grand", Tracking.ITEM_DELIVERY, 260, 500,
                item("minecraft:bread", 512), item("minecraft:stone", 512), item("minecraft:iron_ingot", 256)));
        // Wrapping the map keeps the shared catalog read-only after class initialisation.
        return Collections.unmodifiableMap(map);
    }

    private static void put(Map<String, Definition> map, Definition definition) {
        // Map.put returns the previous value, so a non-null result means the same id was
        // registered twice.
        if (map.put(definition.id, definition) != null) {
            throw new IllegalStateException("duplicate clan quest " + definition.id);
        }
    }
}
