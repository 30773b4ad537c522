/*
 * Builds, once at class load, a fixed passive skill graph. Each sector gets 100 slots, and every
 * node's type, name, description, stat effects, icon, role and screen position are derived from
 * its sector index and slot number. The nodes are then wired into clusters of ten, the clusters
 * are chained outward, and in some bands the clusters are linked to the next sector. The finished
 * id-to-node map is read-only and shared by all the static queries. canAllocate, canRefund and
 * isConnectedSelection keep a selection connected and anchored on a START node, with at most one
 * kind of defensive radical keystone. shortestAllocationPath runs a breadth-first search from the
 * selection, or from every START when the selection is empty, then replays the route through
 * canAllocate.
 */
package ru.talrara.progression.passive;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Deterministic passive tree: one branch of 100 nodes per sector, linked by cross-school bridges. */
public final class PassiveTreeCatalog {
    public static final int SCHEMA_VERSION = 18;
    /**
     * VIRTUAL_SIZE is the side of the square layout canvas used by point, whose centre at 2048 is
     * the tree's origin. NODES_PER_SECTOR fixes the local slots 0–99 that ids and every table
     * below are indexed by.
     */
    public static final int VIRTUAL_SIZE = 4096, NODES_PER_SECTOR = 100;

    /** Local node slots that carry the sector's authored notable mechanics. */
    private static final int[] MECHANICAL_NOTABLE_INDICES = {3, 6, 10, 13, 16, 18, 21, 24};
    /**
     * Slots typed NOTABLE. The ones also listed in MECHANICAL_NOTABLE_INDICES get an authored
     * mechanic; the rest stay stat-only with mechanic NONE.
     */
    private static final int[] NOTABLE_INDICES = {3, 6, 9, 10, 12, 13, 14, 16, 18, 19, 21, 24, 26,
            28, 29, 31, 33};
    /**
     * More notable slots in the outer clusters. 44 and 94 are also ability slots, and type()
     * checks abilities first, so those two become MASTERY nodes.
     */
    private static final int[] GENERATED_NOTABLE_INDICES = {39, 44, 54, 59, 64, 69, 74, 84, 89, 94};
    /** Two core keystones followed by the two radical keystones. */
    private static final int[] KEYSTONE_INDICES = {8, 23, 49, 79};
    /**
     * Mastery slots. A slot's position in this array (0–3) selects the column of ACTIVE_NODE_NAMES
     * and ABILITIES and the settlement mastery icon.
     */
    private static final int[] ABILITY_INDICES = {4, 44, 74, 94};
    /** Clusters wired as a wheel around node 4; the remaining clusters are sequential lines. */
    private static final int[] WHEEL_CLUSTER_INDICES = {0, 4, 7, 9};
    /**
     * Minimum player level per cluster index, read by requiredLevel; for example, slot 57 lies in
     * cluster 5 and needs level 230.
     */
    private static final int[] BAND_LEVELS = {1, 35, 75, 110, 150, 230, 310, 400, 550, 700};
    /**
     * Rows follow sector ordinal, columns follow the position in ABILITY_INDICES.
     */
    private static final String[][] ACTIVE_NODE_NAMES = {
            {"Ответный выпад", "Сокрушающий топот", "Штурмовой рывок", "Сбросить оковы"},
            {"Держать строй", "Последний рубеж", "Перехват", "Вызов"},
            {"Град стрел", "Отрыв", "Пригвоздить", "Чутьё охотника"},
            {"Магический фокус", "Магическая волна", "Арканный шаг", "Зеркало чар"},
            {"Полевой ремонт", "Починка доспеха", "Походный набор", "Рабочий порыв"},
            {"Форсированный марш", "Следопыт", "Прыжок по ветру", "Второе дыхание путника"},
            {"Походный список", "Сытный стол", "Укладка припасов", "Возвращение с дороги"}};
    /**
     * Names for slots 0–19 of each sector row, read at index i. Mastery slot 4 is answered from
     * ACTIVE_NODE_NAMES before this table is consulted.
     */
    private static final String[][] NAMES = {
            {"Путь натиска", "Твёрдая рука", "Ритм клинка", "Стальной темп", "Напор", "Точный выпад",
                    "Размашистый удар", "Боевой задор", "Кровавая клятва", "Без промаха", "Палач",
                    "Искатель слабин", "Неудержимость", "Последний шаг", "Первый натиск",
                    "Ветеран передовой", "Слом строя", "Воля победителя", "Горячая кровь",
                    "Клятва победы"},
            {"Путь стража", "Опора ног", "Сбитое дыхание", "Крепкая стойка", "Железная воля",
                    "Заступник", "Второе дыхание", "Каменная кожа", "Неподвижная крепость",
                    "Выдержка", "Поднятый щит", "Глухая защита", "Живой бастион", "Закалка",
                    "Доспешная выучка", "Прикрытие", "Первая стена", "Ответный шаг", "В окружении",
                    "Нерушимый строй"},
            {"Путь охоты", "Лёгкий шаг", "Верный глаз", "Дальний глаз", "Натянутая тетива",
                    "Тихая поступь", "В упор", "Быстрый выстрел", "Стеклянная стрела", "Чутьё",
                    "Засадник", "Ускользание", "Смертельная дистанция", "Дальний путь", "Ловчий",
                    "Меткий стрелок", "Темп погони", "По ветру", "Возврат стрелы",
                    "Знак охотника"},
            {"Путь тайных искусств", "Искра знания", "Поток чар", "Резонанс", "Сосредоточение",
                    "Руновед", "Тихий обряд", "Магический поток", "Запретная мощь", "Чистый разум",
                    "Тайный щит", "Живая мана", "Равновесие", "Знак стойкости", "Переполнение",
                    "Всплеск силы", "Знак восстановления", "Ровное плетение", "Проводник",
                    "Средоточие чар"},
            {"Путь ремесла", "Знание материала", "Подмастерье", "Верный инструмент", "Опытная рука",
                    "Мастерская хватка", "Бережливость", "Удачная находка", "Цена знания",
                    "Терпение", "Рудознатец", "Ремесленный глаз", "Тяжёлый инструмент",
                    "Добротная работа", "Закалка", "Практика", "Плавильщик", "Искусный выбор",
                    "Рабочий ритм", "Клятва мастера"},
            {"Путь странника", "Дорожная выносливость", "Новый горизонт", "Уверенный шаг",
                    "Путевой запас", "Знакомая тропа", "Марафонец", "Упрямый путник",
                    "Без тяжёлой брони", "Запас сил", "Быстрый привал", "Вольный ветер",
                    "Лёгкая поклажа", "Дальний путь", "Ускользание", "Счастливая встреча", "Пловец",
                    "Возвращение домой", "Знание дорог", "Дальняя дорога"},
            {"Путь поселенца", "Домашние сборы", "Проверка припасов", "Походный расчёт",
                    "Походный список", "Полевой ремонт", "Укладка снаряжения", "Резерв провианта",
                    "Тяжёлый обоз", "Сборщик экспедиции", "Верный инструмент", "Рабочий хват",
                    "Бережная рука", "Память руды", "Ремонтный набор", "Закалённая рукоять",
                    "Смена инструмента", "Серия работ", "Запас прочности",
                    "Мастер инструмента"}};
    /**
     * Names for slots 20–35, read at index i - 20, so each row needs 16 entries. Keystone slot 23
     * and capstone slot 35 also take their names from here.
     */
    private static final String[][] EXTRA_NAMES = {
            {"Разгон", "Дробящий ритм", "Окровавленная сталь", "Прорыв", "Гнев авангарда",
                    "Таран", "Без пощады", "Линия удара", "Зов битвы", "Охота за слабым",
                    "Клинок бури", "Военная машина", "Стальная поступь", "Ярость победителя",
                    "Красная заря", "Воплощение натиска"},
            {"Оплот", "Железный круг", "Верность строю", "Несокрушимый", "Клятва защитника",
                    "Глухая стена", "Ответный удар", "Поднятые щиты", "Хранитель союзников",
                    "Каменная кровь", "Последний заслон", "Часовой", "Не отступать", "Сердце крепости",
                    "Вечный караул", "Живой бастион"},
            {"По следу", "Дыхание охоты", "Точный расчёт", "Стрела ветра", "Беззвучный шаг",
                    "Первый выстрел", "Звериное чутьё", "Сквозной огонь", "Неуловимый",
                    "Красный след", "Дальний рубеж", "Стая", "Идеальная дистанция", "Смертельный залп",
                    "Глаз бури", "Великая охота"},
            {"Пульс эфира", "Рунная связка", "Глубокий резерв", "Разрыв чар", "Печать силы",
                    "Эхо заклинания", "Живой барьер", "Поток маны", "Колдовской узор",
                    "Запретный ритуал", "Слияние стихий", "Архимаг", "Безмолвное колдовство",
                    "Идеальный резонанс", "Сердце эфира", "Владыка тайных искусств"},
            {"Мастерская хватка", "Закалённый инструмент", "Рудное чутьё", "Быстрая починка",
                    "Точный удар", "Экономия материала", "Горячее железо", "Ремесленный азарт",
                    "Секрет мастера", "Работа без усталости", "Редкая находка", "Великий кузнец",
                    "Совершенная форма", "Золотые руки", "Легендарная работа", "Первый мастер"},
            {"Дальний путь", "Ритм дороги", "Лёгкое снаряжение", "Сквозь бурю", "Дикая тропа",
                    "Привал", "Чутьё опасности", "Через границы", "Неуловимый путь", "Быстрее ветра",
                    "Жизнь в дороге", "Первооткрыватель", "За краем карты", "Возвращение домой",
                    "Последний горизонт", "Легенда дорог"},
            {"Рабочий запас", "Походная починка", "Строительный уклад", "Запас на дорогу",
                    "Полноценный провиант", "Долгая вылазка", "Складской порядок",
                    "Бережливое хозяйство", "Разнообразный стол", "Тёплый очаг",
                    "Своя колония", "Возвращение домой", "Хозяин", "Мастер", "Кормилец",
                    "Первопроходец"}};
    /**
     * Eight authored notable mechanics per sector. Column k belongs to slot
     * MECHANICAL_NOTABLE_INDICES[k]; for example, slot 16 is column 4.
     */
    private static final Mechanics[][] NOTABLES = {
            {Mechanics.STEEL_TEMPO, Mechanics.SWITCHING_PRESSURE, Mechanics.SWEEPING_STRIKE,
                    Mechanics.EXECUTIONER, Mechanics.KILLING_MOMENT, Mechanics.FIRST_ASSAULT,
                    Mechanics.BREAK_FORMATION, Mechanics.HOT_BLOOD},
            {Mechanics.BRACED_STANCE, Mechanics.IRON_WILL, Mechanics.SECOND_WIND,
                    Mechanics.RAISED_SHIELD, Mechanics.SHIELD_RIPOSTE, Mechanics.ARMOR_TRAINING,
                    Mechanics.FIRST_WALL, Mechanics.SURROUNDED_GUARD},
            {Mechanics.FAR_SIGHT, Mechanics.SWEET_SPOT, Mechanics.POINT_BLANK, Mechanics.AMBUSHER,
                    Mechanics.PATIENT_SHOT, Mechanics.TRAPPER, Mechanics.CHASE_TEMPO,
                    Mechanics.ARROW_RECOVERY},
            {Mechanics.ARCANE_RESONANCE, Mechanics.ARCANE_CRESCENDO, Mechanics.SILENT_RITUAL,
                    Mechanics.ARCANE_WARD, Mechanics.RETALIATING_SIGIL, Mechanics.OVERFLOWING_HEAL,
                    Mechanics.RESTORATION_SIGIL, Mechanics.ARCANE_CONDUIT},
            {Mechanics.RIGHT_TOOL, Mechanics.PRACTICED_HAND, Mechanics.CAREFUL_HANDLING,
                    Mechanics.ORE_EXPERT, Mechanics.GOOD_WORK, Mechanics.TEMPERING,
                    Mechanics.SMELTER, Mechanics.WORK_RHYTHM},
            {Mechanics.SURE_STEP, Mechanics.TRAIL_RATIONS, Mechanics.MARATHONER,
                    Mechanics.QUICK_REST, Mechanics.DIMENSIONAL_ACCLIMATION, Mechanics.ESCAPE_STEP,
                    Mechanics.SWIMMER, Mechanics.ROAD_KNOWLEDGE},
            {Mechanics.CULTIVATOR, Mechanics.VEIN_MEMORY, Mechanics.MASON_RHYTHM,
                    Mechanics.HEARTHBOUND, Mechanics.HUSBANDRY, Mechanics.COLONY_STEWARD,
                    Mechanics.IRRIGATION, Mechanics.HOMESTEAD}
    };
    /**
     * Core keystone mechanics for slot 8 (column 0) and slot 23 (column 1).
     */
    private static final Mechanics[][] KEYSTONES = {
            {Mechanics.BLOOD_OATH, Mechanics.UNSTOPPABLE},
            {Mechanics.ROOTED_FORTRESS, Mechanics.LIVING_BASTION},
            {Mechanics.GLASS_ARROW, Mechanics.DEADLY_DISTANCE},
            {Mechanics.FORBIDDEN_POWER, Mechanics.EQUILIBRIUM},
            {Mechanics.PRICE_OF_KNOWLEDGE, Mechanics.HEAVY_TOOL},
            {Mechanics.WITHOUT_HEAVY_ARMOR, Mechanics.LIGHT_PACK},
            {Mechanics.DEEP_ROOTS, Mechanics.QUIET_LIFE}
    };
    /**
     * Radical keystone mechanics for slot 49 (column 0) and slot 79 (column 1). Four of the
     * first-column entries are the defensive radicals, and canAllocate lets a selection hold only
     * one kind of them.
     */
    private static final Mechanics[][] RADICAL_KEYSTONES = {
            {Mechanics.THORN_COVENANT, Mechanics.RELENTLESS_DUELIST},
            {Mechanics.LONE_FORTRESS, Mechanics.BORROWED_ARMOR},
            {Mechanics.PROJECTILE_GHOST, Mechanics.EAGLE_DEBT},
            {Mechanics.NULL_AEGIS, Mechanics.ARCANE_OVERLOAD},
            {Mechanics.IRON_ECONOMY, Mechanics.MASTERWORK_DEBT},
            {Mechanics.PHASE_WALKER, Mechanics.LAST_HORIZON},
            {Mechanics.PACIFIST_COVENANT, Mechanics.LORD_OF_HOMESTEAD}
    };
    /**
     * Display names for the same radical slots, in the same layout. name() reads it for the
     * non-settlement sectors, while settlementName has its own text for 49 and 79.
     */
    private static final String[][] RADICAL_NAMES = {
            {"Терновый договор", "Неустанный дуэлянт"},
            {"Одинокая крепость", "Заёмная броня"},
            {"Призрак снарядов", "Долг орлиного глаза"},
            {"Эгида пустоты", "Арканная перегрузка"},
            {"Железная экономия", "Долг шедевра"},
            {"Идущий сквозь удар", "Последний горизонт"},
            {"Ничего не пропадает", "Домосед"}
    };
    /**
     * Mastery mechanic per ability slot. Most rows repeat one mechanic, so all four masteries of
     * that sector share it; the last row gives four distinct ones.
     */
    private static final Mechanics[][] ABILITIES = {
            {Mechanics.BATTLE_CRY, Mechanics.BATTLE_CRY, Mechanics.BATTLE_CRY, Mechanics.BATTLE_CRY},
            {Mechanics.HOLD_THE_LINE, Mechanics.HOLD_THE_LINE, Mechanics.HOLD_THE_LINE, Mechanics.HOLD_THE_LINE},
            {Mechanics.ARROW_RAIN, Mechanics.ARROW_RAIN, Mechanics.ARROW_RAIN, Mechanics.ARROW_RAIN},
            {Mechanics.ARCANE_FOCUS, Mechanics.ARCANE_FOCUS, Mechanics.ARCANE_FOCUS, Mechanics.ARCANE_FOCUS},
            {Mechanics.FIELD_REPAIR, Mechanics.FIELD_REPAIR, Mechanics.FIELD_REPAIR, Mechanics.FIELD_REPAIR},
            {Mechanics.FORCED_MARCH, Mechanics.FORCED_MARCH, Mechanics.FORCED_MARCH, Mechanics.FORCED_MARCH},
            {Mechanics.ESTATE_RHYTHM, Mechanics.FARMERS_HAND, Mechanics.STONE_VOICE,
                    Mechanics.HOME_HEARTH}
    };
    /**
     * Eight name cores per sector for the generated names of slots 36 and up; name() cycles
     * through them with tail % 8.
     */
    private static final String[][] GENERATED_CORES = {
            {"Клинок", "Натиск", "Ярость", "Авангард", "Разлом", "Знамя", "Клятва", "Шторм"},
            {"Щит", "Оплот", "Дозор", "Стена", "Панцирь", "Крепость", "Строй", "Караул"},
            {"Стрела", "След", "Засада", "Тетива", "Прицел", "Погоня", "Клык", "Добыча"},
            {"Руна", "Эфир", "Печать", "Чары", "Поток", "Завеса", "Искра", "Ритуал"},
            {"Молот", "Горн", "Сплав", "Ремесло", "Руда", "Закалка", "Механизм", "Инструмент"},
            {"Дорога", "Ветер", "Привал", "Горизонт", "Тропа", "Компас", "Переход", "Странствие"},
            {"Запас", "Инструмент", "Кладка", "Очаг", "Провиант", "Рюкзак", "Дорога", "Колония"}
    };
    /**
     * Aspect words appended to a core. The index advances every eight slots and is shifted by the
     * sector number, so different sectors pair the same core position with different aspects.
     */
    private static final String[] GENERATED_ASPECTS = {
            "решимости", "возмездия", "бури", "равновесия", "предела", "выбора", "закалки",
            "преодоления"
    };
    /**
     * Settlement branch names, one per cluster index 0–9, combined with a step numeral by
     * settlementName.
     */
    private static final String[] SETTLEMENT_BRANCH_NAMES = {
            "Походные сборы", "Верный инструмент", "Строительный уклад", "Тёплый очаг",
            "Полноценный провиант", "Склад и рюкзак", "Жизнь в пути", "Бережливое хозяйство",
            "Живая колония", "Дальний первопроходец"
    };
    /**
     * Step numerals indexed by the slot's last digit. Only indices 0–8 are read, because digit 9
     * takes a crown name instead.
     */
    private static final String[] SETTLEMENT_STEP_NAMES = {
            "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"
    };
    /**
     * Name for the last slot (digit 9) of each settlement cluster, by cluster index.
     */
    private static final String[] SETTLEMENT_CROWN_NAMES = {
            "Мастер", "Мастер", "Мастер", "Хозяин", "Кормилец", "Кормилец",
            "Первопроходец", "Хозяин", "Хозяин", "Первопроходец"
    };
    /**
     * One description per settlement cluster, used for every settlement node whose mechanic is
     * NONE.
     */
    private static final String[] SETTLEMENT_BRANCH_DESCRIPTIONS = {
            "Ручные добыча, сбор зрелого урожая, установка твёрдых блоков, готовка и крафт инструментов чинят самый изношенный рабочий инструмент на панели.",
            "При ручной добыче правильным инструментом даёт шанс сохранить 1 прочность и ускоряет руду, брёвна и каменные породы.",
            "Установка любых твёрдых блоков вручную накапливает ремонт самого изношенного инструмента на панели; жидкости, растения и воздух исключены, блоки не копируются.",
            "Через 15 секунд после боя восстанавливает здоровье каждые 5 секунд; у точки возрождения, дома/на территории клана или в привязанной колонии также чинит снаряжение.",
            "Ручной сбор зрелых культур может дать 1 дополнительный плод; приготовленные и разные блюда восстанавливают больше голода и насыщения.",
            "Съеденная еда серой редкости может вернуться в инвентарь; золотая, зачарованная, магическая еда и амброзия исключены. Sophisticated Backpack добавляет 5%.",
            "Не ближе 64 блоков от дома повышает шанс сохранить 1 прочность инструмента и вернуть съеденную обычную еду.",
            "Даёт дополнительный шанс вернуть съеденную еду серой редкости; золотая, зачарованная, магическая еда и амброзия исключены.",
            "В привязанной к клану колонии MineColonies ускоряет ручную добычу и повышает шанс дополнительного плода со зрелого урожая.",
            "Передаёт часть силы этой ветви всем девяти ветвям Поселенца; возвращение после пути дальше 96 блоков чинит рабочее снаряжение."
    };

    /**
     * Filled in the static initializer. It must stay declared after every table above, because
     * static fields initialize in text order and build() reads them all.
     */
    private static final Map<String, PassiveNode> NODES = Collections.unmodifiableMap(build());
    /**
     * Snapshot of the nodes in build order: sector by sector, and slot 0 to 99 within each sector.
     */
    private static final List<PassiveNode> ALL = Collections.unmodifiableList(new ArrayList<>(NODES.values()));

    private PassiveTreeCatalog() { }

    /**
     * Returns null for any id that build did not create; the queries below rely on this to skip
     * unknown ids.
     */
    public static PassiveNode get(String id) { return NODES.get(id); }
    public static List<PassiveNode> all() { return ALL; }
    public static int size() { return NODES.size(); }

    /**
     * Decides whether candidateId may join the allocated set. The candidate must exist and not be
     * owned yet, must not add a second, different defensive radical, and must be a START node when
     * nothing is allocated or adjacent to an allocated node otherwise.
     */
    public static boolean canAllocate(Iterable<String> allocated, String candidateId) {
        PassiveNode candidate = get(candidateId);
        // Unknown candidates are refused outright.
        if (candidate == null) return false;
        boolean empty = true;
        Set<String> selected = new HashSet<>();
        // Duplicates collapse in the set. empty turns false for any id passed, even an unknown
        // one, so an iterable holding only unknown ids blocks even a START node, since no
        // neighbour can match.
        for (final String id : allocated) { selected.add(id); empty = false; }
        // An already-owned candidate cannot be taken twice.
        if (selected.contains(candidateId)) return false;
        // A selection may hold at most one of the four defensive radicals. Comparing mechanics
        // rather than ids lets the loop skip the candidate's own kind; unknown selected ids are
        // passed over.
        if (isDefensiveRadical(candidate.mechanic)) {
            for (final String id : selected) {
                final PassiveNode node = get(id);
                if (node != null && isDefensiveRadical(node.mechanic)
                        && node.mechanic != candidate.mechanic) return false;
            }
        }
        // With nothing allocated, only a START node can begin a tree. The radical check above
        // cannot fail in this case.
        if (empty) return candidate.type == PassiveNode.Type.START;
        // Otherwise adjacency to any allocated node is enough. Neighbour lists are filled only by
        // connect with generated ids, so unknown allocated ids never count.
        for (String neighbour : candidate.neighbours()) if (selected.contains(neighbour)) return true;
        return false;
    }

    /**
     * Checks that removing candidateId leaves the remaining known nodes in one connected piece
     * that still holds a START node. It does this with a breadth-first walk restricted to the
     * remaining set.
     */
    public static boolean canRefund(Iterable<String> allocated, String candidateId) {
        Set<String> remaining = new HashSet<>();
        for (final String id : allocated) {
            // Unknown ids are dropped, and every copy of the candidate is removed.
            if (!candidateId.equals(id) && get(id) != null) remaining.add(id);
        }
        // Refunding the only known node leaves an empty tree, which is allowed whenever the
        // candidate itself exists.
        if (remaining.isEmpty()) return get(candidateId) != null;
        // Any remaining node works as the root, because connect stores every edge in both
        // directions.
        String root = remaining.iterator().next();
        ArrayDeque<String> queue = new ArrayDeque<>();
        Set<String> visited = new HashSet<>();
        queue.add(root); visited.add(root);
        while (!queue.isEmpty()) {
            PassiveNode node = get(queue.removeFirst());
            if (node == null) continue;
            for (String neighbour : node.neighbours()) {
                // visited.add returns false for repeats, so each node is queued at most once, and
                // nodes outside remaining are never entered.
                if (remaining.contains(neighbour) && visited.add(neighbour)) queue.add(neighbour);
            }
        }
        // Every remaining node must be reached from the root, and a START must still be among
        // them. For example, refunding the start node while others remain returns false unless
        // another START is allocated.
        return visited.size() == remaining.size() && hasStart(remaining);
    }

    /**
     * Validates a whole saved selection. Unknown ids are ignored and an empty selection passes;
     * otherwise it needs a START, and every id must be reachable from the first through selected
     * nodes only.
     */
    public static boolean isConnectedSelection(Iterable<String> selected) {
        List<String> ids = new ArrayList<>();
        for (final String id : selected) if (get(id) != null) ids.add(id);
        if (ids.isEmpty()) return true;
        // The START need not be the walk's root. The walk only proves the selection is a single
        // component, and this check supplies the anchor.
        if (!hasStart(ids)) return false;
        Set<String> left = new HashSet<>(ids);
        ArrayDeque<String> queue = new ArrayDeque<>();
        String first = ids.get(0);
        queue.add(first); left.remove(first);
        while (!queue.isEmpty()) {
            PassiveNode node = get(queue.removeFirst());
            // left.remove both tests membership and marks the node as seen, so nodes outside the
            // selection and repeats are skipped. get cannot return null here because ids were
            // filtered and neighbours are catalog ids.
            for (String neighbour : node.neighbours()) if (left.remove(neighbour)) queue.add(neighbour);
        }
        return left.isEmpty();
    }

    /** Shortest legal ordered route; empty means an already-allocated target, null means none. */
    public static List<String> shortestAllocationPath(Iterable<String> allocated,
            String targetId) { return shortestAllocationPath(allocated, targetId, 1_000); }

    /**
     * Breadth-first search outward from the whole current selection, or from every START node when
     * the selection is empty, through nodes the player's level unlocks. The route lists only new
     * nodes, ordered from the first to pick up to the target, and it is replayed through
     * canAllocate before being returned.
     */
    public static List<String> shortestAllocationPath(Iterable<String> allocated, String targetId,
            int playerLevel) {
        PassiveNode target = get(targetId);
        if (target == null) return null;
        // A target above the player's level gives null at once, before any search.
        if (!meetsLevel(target, playerLevel)) return null;
        LinkedHashSet<String> selected = new LinkedHashSet<>();
        // A null allocated counts as empty and unknown ids are dropped. The LinkedHashSet removes
        // duplicates and keeps the caller's order for the later canAllocate replay.
        if (allocated != null) for (String id : allocated) if (get(id) != null) selected.add(id);
        // An owned target needs no steps; callers tell this empty list apart from null, which
        // means unreachable.
        if (selected.contains(targetId)) return Collections.emptyList();

        ArrayDeque<String> queue = new ArrayDeque<>();
        HashMap<String, String> parent = new HashMap<>();
        HashSet<String> visited = new HashSet<>();
        boolean empty = selected.isEmpty();
        // Every source gets a null parent, which marks where route reconstruction stops. Sources
        // themselves are not level-checked.
        if (empty) for (PassiveNode node : NODES.values()) {
            if (node.type == PassiveNode.Type.START) { queue.addLast(node.id); visited.add(node.id); parent.put(node.id, null); }
        } else for (String id : selected) {
            queue.addLast(id); visited.add(id); parent.put(id, null);
        }
        // The loop stops as soon as the target is discovered. FIFO order guarantees its parent
        // chain is a shortest one in edge count.
        while (!queue.isEmpty() && !visited.contains(targetId)) {
            PassiveNode node = get(queue.removeFirst());
            if (node == null) continue;
            // Neighbours below their level requirement are never entered, so a route cannot pass
            // through a locked node to reach something beyond it.
            for (String neighbour : node.neighbours()) if (!visited.contains(neighbour)
                    && meetsLevel(get(neighbour), playerLevel) && visited.add(neighbour)) {
                parent.put(neighbour, node.id); queue.addLast(neighbour);
            }
        }
        // The target lay outside every unlocked route from the sources, or there was no START to
        // begin from.
        if (!visited.contains(targetId)) return null;
        ArrayList<String> reversed = new ArrayList<>();
        // Walks parents back from the target and stops at the first allocated node or at a root's
        // null parent, so allocated nodes stay out of the route. With an empty tree, the START
        // root itself is included.
        for (String current = targetId; current != null && !selected.contains(current);
                current = parent.get(current)) reversed.add(current);
        // After reversal, the first entry is the node touching the selection, or the START node.
        Collections.reverse(reversed);
        // With an empty tree, the route must begin at the START node it grew from; a START target
        // gives a one-element route.
        if (empty && (reversed.isEmpty() || get(reversed.get(0)).type != PassiveNode.Type.START)) return null;
        // Replays the route step by step on a copy of the selection. canAllocate can still refuse
        // a step, such as a second defensive radical; then null is returned and no other route is
        // tried.
        LinkedHashSet<String> proof = new LinkedHashSet<>(selected);
        for (String id : reversed) {
            if (!canAllocate(proof, id)) return null;
            proof.add(id);
        }
        return Collections.unmodifiableList(reversed);
    }

    /** Whether the player level reaches the node's required level. */
    public static boolean meetsLevel(PassiveNode node, int playerLevel) {
        // A null node never meets the level.
        return node != null && playerLevel >= requiredLevel(node);
    }

    /**
     * Level gate taken from the node's cluster band. For a mastery node it is raised to its active
     * ability's own requirement when one is registered under the node id. Null gets
     * Integer.MAX_VALUE, which no level reaches.
     */
    public static int requiredLevel(PassiveNode node) {
        if (node == null) return Integer.MAX_VALUE;
        // clusterIndex is clamped into the table: cluster 5 yields 230, any index above 9 uses
        // 700, and a negative one uses 1.
        int required = BAND_LEVELS[Math.max(0, Math.min(BAND_LEVELS.length - 1, node.clusterIndex))];
        if (node.type == PassiveNode.Type.MASTERY) {
            ActiveMasteryDefinition ability = ActiveMasteryDefinition.byNodeId(node.id);
            if (ability != null) required = Math.max(required, ability.requiredLevel());
        }
        return required;
    }

    /**
     * The four defensive radical mechanics, checked by canAllocate.
     */
    private static boolean isDefensiveRadical(Mechanics mechanic) {
        return mechanic == Mechanics.LONE_FORTRESS || mechanic == Mechanics.PROJECTILE_GHOST
                || mechanic == Mechanics.NULL_AEGIS || mechanic == Mechanics.PHASE_WALKER;
    }

    /**
     * Unknown ids are skipped rather than causing a failure.
     */
    private static boolean hasStart(Iterable<String> ids) {
        for (final String id : ids) {
            final PassiveNode node = get(id);
            if (node != null && node.type == PassiveNode.Type.START) return true;
        }
        return false;
    }

    /**
     * Creates every node in sector-major order, computing each attribute from the sector index s
     * and slot i. It then adds edges in three passes per sector: inside clusters, between
     * consecutive clusters, and across sectors in the cross-school bands.
     */
    private static Map<String, PassiveNode> build() {
        LinkedHashMap<String, PassiveNode> nodes = new LinkedHashMap<>();
        PassiveNode.Sector[] sectors = PassiveNode.Sector.values();
        // Sector-major loop; its order becomes the order returned by all().
        for (int s = 0; s < sectors.length; s++) for (int i = 0; i < NODES_PER_SECTOR; i++) {
            // The type is computed first because mechanic, effects, role and icon all depend on
            // it.
            PassiveNode.Type type = type(i);
            Mechanics mechanic = mechanic(s, i, type);
            int[] point = point(s, i);
            EnumMap<PassiveEffect, Double> effects = effects(sectors[s], i, type);
            // Settlement nodes describe their mechanic or their cluster branch. Other stat-only
            // nodes list their effects joined by "; ", and mechanic nodes put the mechanic text
            // before the effects.
            String description = sectors[s] == PassiveNode.Sector.SETTLEMENT
                    ? settlementDescription(i, mechanic)
                    : mechanic == Mechanics.NONE
                    ? effects.entrySet().stream().map(e -> e.getKey().describe(e.getValue()))
                    .collect(Collectors.joining("; "))
                    : mechanicalDescription(mechanic, effects);
            // Ten slots per cluster, so slot 57 is in cluster 5; the min only keeps the index
            // inside the ten bands.
            int clusterIndex = Math.min(9, i / 10);
            // The role depends on the sector only for mastery nodes.
            TalentRole role = role(i, type, sectors[s]);
            PassiveNode node = new PassiveNode(id(s, i), name(s, i), description, type, sectors[s],
                    mechanic, clusterIndex, role,
                    iconIndex(mechanic, effects, s, i, type), point[0], point[1], effects);
            // Ids are derived from (s, i), so a duplicate would mean the id scheme is broken, and
            // the class fails at load.
            if (nodes.put(node.id, node) != null) throw new IllegalStateException("Duplicate passive node " + node.id);
        }

        // Wheel clusters: node 4 is a hub joined to the ring 2-3-5-6 and to the 0-1-4-7-8-9 line.
        int[][] wheelEdges = {{0, 1}, {1, 4}, {4, 7}, {7, 8}, {8, 9}, {4, 2}, {2, 3}, {3, 5},
                {5, 6}, {6, 2}, {4, 3}, {4, 5}, {4, 6}};
        // next wraps the last sector to sector 0, so the cross-school links form a closed ring.
        for (int s = 0; s < sectors.length; s++) {
            int next = (s + 1) % sectors.length;
            for (int c = 0; c < 10; c++) {
                int base = c * 10;
                // Wheel clusters use the edge list above. The other clusters get a 0–9 chain plus
                // shortcuts 1–4 and 5–8; for example, slot 1 reaches slot 4 in one step instead of
                // three.
                if (isWheelCluster(c)) {
                    for (int[] e : wheelEdges) connect(nodes, id(s, base + e[0]), id(s, base + e[1]));
                } else {
                    for (int i = 0; i < 9; i++) connect(nodes, id(s, base + i), id(s, base + i + 1));
                    connect(nodes, id(s, base + 1), id(s, base + 4));
                    connect(nodes, id(s, base + 5), id(s, base + 8));
                }
            }
            // Only clusters 0–8 hand off, because cluster 9 is the outermost.
            for (int c = 0; c < 9; c++) {
                int from = c * 10, to = (c + 1) * 10;
                // Hand off to the next cluster: 8 -> next 1 and 9 -> next 0, plus 9 -> next 1 after a wheel.
                connect(nodes, id(s, from + 8), id(s, to + 1));
                // Slot 9 feeds the next cluster's slot 0, which begins the next cluster's line
                // whether that cluster is a wheel or a chain.
                connect(nodes, id(s, from + 9), id(s, to));
                // After a wheel, slot 9 also reaches the next cluster's slot 1.
                if (isWheelCluster(c)) connect(nodes, id(s, from + 9), id(s, to + 1));
            }
            // In cross-school bands the last node of a cluster links to the same node of the next sector.
            for (int c = 0; c < 10; c++) if (isCrossSchoolBand(c)) {
                // For example, in band 5, s0_n59 links to s1_n59.
                connect(nodes, id(s, c * 10 + 9), id(next, c * 10 + 9));
            }
        }
        // A final check of the total against sectors × 100 before the map is published.
        if (nodes.size() != PassiveNode.Sector.values().length * NODES_PER_SECTOR)
            throw new IllegalStateException("Progression Atlas has an incomplete sector");
        return Collections.unmodifiableMap(nodes);
    }

    /**
     * Each edge is stored on both nodes, so every adjacency is symmetric. Both ids must already be
     * in the map, or get returns null and the call throws.
     */
    private static void connect(Map<String, PassiveNode> nodes, String left, String right) {
        nodes.get(left).connect(right); nodes.get(right).connect(left);
    }

    /**
     * Id format s<sector>_n<slot>; for example, sector 3 slot 44 is s3_n44.
     */
    private static String id(int sector, int local) { return "s" + sector + "_n" + local; }
    /**
     * The wheel clusters are 0, 4, 7 and 9. This also drives the extra hand-off in build and the
     * ring placement in point.
     */
    public static boolean isWheelCluster(int clusterIndex) {
        return positionOfOrMinusOne(WHEEL_CLUSTER_INDICES, clusterIndex) >= 0;
    }

    /**
     * Bands whose slot 9 is bridged to the next sector's slot 9 in build.
     */
    private static boolean isCrossSchoolBand(int clusterIndex) {
        return clusterIndex == 3 || clusterIndex == 5 || clusterIndex == 6
                || clusterIndex == 8 || clusterIndex == 9;
    }

    /**
     * Picks a name by slot: mastery slots from the active names, 0–19 from NAMES, 20–35 from
     * EXTRA_NAMES, 49 and 79 from RADICAL_NAMES, and every other slot generated from a core and an
     * aspect.
     */
    private static String name(int sector, int i) {
        if (sector == PassiveNode.Sector.SETTLEMENT.ordinal()) return settlementName(i);
        int mastery = positionOfOrMinusOne(ABILITY_INDICES, i);
        if (mastery >= 0) {
            return ACTIVE_NODE_NAMES[sector][mastery];
        }
        if (i < 20) return NAMES[sector][i];
        if (i < 36) return EXTRA_NAMES[sector][i - 20];
        if (i == 49 || i == 79) {
            return RADICAL_NAMES[sector][i == 49 ? 0 : 1];
        }
        // Generated names start at tail 0 for slot 36. For example, sector 1 slot 45 gives tail 9,
        // core 9 % 8 = 1 and aspect (9 / 8 + 1) % 8 = 2.
        int tail = i - 36;
        return GENERATED_CORES[sector][tail % GENERATED_CORES[sector].length] + ' '
                + GENERATED_ASPECTS[(tail / GENERATED_CORES[sector].length + sector) % GENERATED_ASPECTS.length];
    }

    /**
     * Settlement names. Mastery slots and a few fixed slots get their own names, slot 9 of each
     * cluster gets its crown, and every other slot gets the cluster's branch name plus the numeral
     * for its last digit; slot 57 is branch 5 with step index 7.
     */
    private static String settlementName(int i) {
        int mastery = positionOfOrMinusOne(ABILITY_INDICES, i);
        if (mastery >= 0) {
            return ACTIVE_NODE_NAMES[PassiveNode.Sector.SETTLEMENT.ordinal()][mastery];
        }
        // These fixed cases run before the crown rule, so capstone 99 does not take a crown name.
        if (i == 0) return "Путь поселенца";
        if (i == 8) return "Тяжёлый обоз";
        if (i == 23) return "Жизнь с земли";
        if (i == 49) return "Ничего не пропадает";
        if (i == 79) return "Домосед";
        if (i == 35) return "Мастер припасов";
        if (i == 99) return "Великий первопроходец";
        int cluster = Math.min(9, i / 10), local = Math.floorMod(i, 10);
        if (local == 9) return SETTLEMENT_CROWN_NAMES[cluster];
        return SETTLEMENT_BRANCH_NAMES[cluster] + ' ' + SETTLEMENT_STEP_NAMES[local];
    }

    /**
     * The mechanic text wins. Otherwise the node shares its cluster's branch description with the
     * other mechanic-less nodes of that cluster.
     */
    private static String settlementDescription(int i, Mechanics mechanic) {
        if (mechanic != Mechanics.NONE) return mechanic.description;
        int cluster = Math.min(9, i / 10);
        return SETTLEMENT_BRANCH_DESCRIPTIONS[cluster];
    }

    /**
     * Classifies slots with a fixed precedence: START, CAPSTONE (35 and 99), KEYSTONE, MASTERY,
     * NOTABLE, then SMALL. The order matters where the lists overlap, as at 44 and 94.
     */
    private static PassiveNode.Type type(int i) {
        if (i == 0) return PassiveNode.Type.START;
        if (i == 35 || i == 99) return PassiveNode.Type.CAPSTONE;
        if (positionOfOrMinusOne(KEYSTONE_INDICES, i) >= 0) return PassiveNode.Type.KEYSTONE;
        if (positionOfOrMinusOne(ABILITY_INDICES, i) >= 0) return PassiveNode.Type.MASTERY;
        if (positionOfOrMinusOne(NOTABLE_INDICES, i) >= 0
                || positionOfOrMinusOne(GENERATED_NOTABLE_INDICES, i) >= 0)
            return PassiveNode.Type.NOTABLE;
        return PassiveNode.Type.SMALL;
    }

    /**
     * Roles by precedence: last digit 0 is TRIGGER (the start included); 48, 78 and 98 are
     * bridges; masteries are ACTIVE, or PAYOFF in the settlement sector; keystones are PACT;
     * capstones are CROWN; last digit 9 is BRIDGE; everything else comes from the table below.
     */
    private static TalentRole role(int i, PassiveNode.Type type, PassiveNode.Sector sector) {
        if (i % 10 == 0) return TalentRole.TRIGGER;
        if (i == 48 || i == 78 || i == 98) return TalentRole.BRIDGE;
        if (type == PassiveNode.Type.MASTERY) return sector == PassiveNode.Sector.SETTLEMENT
                ? TalentRole.PAYOFF : TalentRole.ACTIVE;
        if (type == PassiveNode.Type.KEYSTONE) return TalentRole.PACT;
        if (type == PassiveNode.Type.CAPSTONE) return TalentRole.CROWN;
        if (i % 10 == 9) return TalentRole.BRIDGE;
        // Indexed by the last digit; for example, slot 62 gets AMPLIFIER and slot 57 gets PATH.
        TalentRole[] roles = {TalentRole.TRIGGER, TalentRole.PATH, TalentRole.AMPLIFIER,
                TalentRole.SUSTAIN, TalentRole.CONVERTER, TalentRole.PATH, TalentRole.PAYOFF,
                TalentRole.PATH, TalentRole.AMPLIFIER, TalentRole.PAYOFF};
        return roles[Math.floorMod(i, 10)];
    }

    /**
     * Only mechanical notables, keystones and masteries carry a mechanic, each looked up by the
     * slot's position in its index array.
     */
    private static Mechanics mechanic(int sector, int i, PassiveNode.Type type) {
        if (type == PassiveNode.Type.NOTABLE && positionOfOrMinusOne(MECHANICAL_NOTABLE_INDICES, i) >= 0)
            return NOTABLES[sector][positionOf(MECHANICAL_NOTABLE_INDICES, i)];
        if (type == PassiveNode.Type.KEYSTONE) {
            // p is 0 or 1 for the core keystones at 8 and 23, and 2 or 3 for the radicals at 49
            // and 79, hence p - 2.
            final int p = positionOf(KEYSTONE_INDICES, i);
            return p < 2 ? KEYSTONES[sector][p]
                    : RADICAL_KEYSTONES[sector][p - 2];
        }
        // positionOf cannot throw here, because type() has already matched the slot against
        // ABILITY_INDICES.
        if (type == PassiveNode.Type.MASTERY) return ABILITIES[sector][positionOf(ABILITY_INDICES, i)];
        // Every other node, including START, CAPSTONE and the unlisted notables, is stat-only.
        return Mechanics.NONE;
    }

    /**
     * Throws when the value is missing, so callers use it only after the slot has been matched
     * against the same array.
     */
    private static int positionOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        throw new IllegalArgumentException("Index " + value + " is not assigned to this node type");
    }

    /**
     * Linear scan returning the first match or -1; the arrays are short.
     */
    private static int positionOfOrMinusOne(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Places nodes on a radial map centred on the canvas. Each sector owns a wedge whose base
     * angle starts at -90°, which points up on a screen where y grows downward, and steps by 360°
     * divided by the sector count. Clusters sit on growing radii, and slots spread across the
     * wedge.
     */
    private static int[] point(int sector, int localIndex) {
        int cluster = localIndex / 10, local = localIndex % 10;
        // The step depends on the number of sectors in the enum, so adding a sector narrows every
        // wedge.
        double sectorStep = 360.0 / PassiveNode.Sector.values().length;
        double baseDegrees = -90 + sector * sectorStep;
        // Start nodes sit close to the centre, 92 units out along the sector's base angle.
        if (localIndex == 0) {
            double angle = Math.toRadians(baseDegrees);
            return new int[]{VIRTUAL_SIZE / 2 + (int) Math.round(Math.cos(angle) * 92),
                    VIRTUAL_SIZE / 2 + (int) Math.round(Math.sin(angle) * 92)};
        }
        // Radius per cluster, growing by 150 to 170 units from 300 to 1790.
        int[] radii = {300, 450, 610, 770, 940, 1110, 1280, 1450, 1620, 1790};
        // Odd clusters reverse their lanes, so consecutive clusters snake back and forth; in
        // cluster 1, slot 12 (local 2) takes lane 7.
        int visualLane = cluster % 2 == 0 ? local : 9 - local;
        // Slots span ±40% of the sector step, leaving a gap between wedges. For example, a 60°
        // step gives ±24° with lanes 48°/9 ≈ 5.33° apart.
        double halfWedge = sectorStep * 0.40;
        double angle = Math.toRadians(baseDegrees - halfWedge + visualLane * (halfWedge * 2 / 9));
        // The radius shifts by -18, 0 or +18 according to (local + cluster) % 3; for example,
        // cluster 2 local 4 gives 610 - 18 = 592.
        int radius = radii[cluster] + ((local + cluster) % 3 - 1) * 18;
        // Ring nodes of a wheel orbit the hub's position at a fixed distance, a quarter turn apart.
        if (isWheelCluster(cluster) && (local == 2 || local == 3 || local == 5 || local == 6)) {
            // The hub's lane and radius repeat the formulas for local 4 (lane 4, or 9 - 4 = 5 in
            // odd clusters), so the ring is centred on node 4's own position.
            int hubLane = cluster % 2 == 0 ? 4 : 5;
            double hubAngle = Math.toRadians(baseDegrees - halfWedge + hubLane * (halfWedge * 2 / 9));
            int hubRadius = radii[cluster] + ((4 + cluster) % 3 - 1) * 18;
            double hubX = VIRTUAL_SIZE / 2 + Math.cos(hubAngle) * hubRadius;
            double hubY = VIRTUAL_SIZE / 2 + Math.sin(hubAngle) * hubRadius;
            int arm = local == 2 ? 0 : local == 3 ? 1 : local == 5 ? 2 : 3;
            // The arms sit at 210°, 300°, 30° and 120° past the hub angle, each 112 units out.
            double angularOffset = hubAngle + Math.toRadians(210 + arm * 90);
            return new int[]{(int) Math.round(hubX + Math.cos(angularOffset) * 112),
                    (int) Math.round(hubY + Math.sin(angularOffset) * 112)};
        }
        return new int[]{VIRTUAL_SIZE / 2 + (int) Math.round(Math.cos(angle) * radius),
                VIRTUAL_SIZE / 2 + (int) Math.round(Math.sin(angle) * radius)};
    }

    /**
     * Builds a node's stat bonuses: a major and a minor effect chosen by sector and variant, with
     * sizes set by type. Keystone tradeoffs follow, or a crossroad penalty and doubled reward on
     * slots divisible by 11. Settlement nodes get none of these.
     */
    private static EnumMap<PassiveEffect, Double> effects(PassiveNode.Sector sector, int i,
            PassiveNode.Type type) {
        EnumMap<PassiveEffect, Double> result = new EnumMap<>(PassiveEffect.class);
        // Sizes rank capstone > keystone > notable > mastery > everything else, which includes
        // START and SMALL.
        double major = type == PassiveNode.Type.CAPSTONE ? 0.10
                : type == PassiveNode.Type.KEYSTONE ? 0.08
                : type == PassiveNode.Type.NOTABLE ? 0.05
                : type == PassiveNode.Type.MASTERY ? 0.04 : 0.015;
        double minor = type == PassiveNode.Type.CAPSTONE ? 0.05
                : type == PassiveNode.Type.KEYSTONE ? 0.04
                : type == PassiveNode.Type.NOTABLE ? 0.025
                : type == PassiveNode.Type.MASTERY ? 0.02 : 0.01;
        // The variant rotates the effect pairs between neighbouring slots and sectors; for
        // example, ordinal 2 slot 5 gives (5 + 6) % 4 = 3.
        int variant = Math.floorMod(i + sector.ordinal() * 3, 4);
        switch (sector) {
            case ASSAULT -> {
                add(result, variant < 2 ? PassiveEffect.MELEE_DAMAGE : PassiveEffect.PVE_DAMAGE, major);
                add(result, variant == 0 ? PassiveEffect.ATTACK_SPEED : variant == 1 ? PassiveEffect.CRIT_CHANCE
                        : variant == 2 ? PassiveEffect.PVE_REDUCTION : PassiveEffect.MOVEMENT_SPEED, minor);
            }
            case GUARD -> {
                add(result, variant < 2 ? PassiveEffect.PVE_REDUCTION : PassiveEffect.MAX_HEALTH, major);
                // The armor variant uses minor × 20, which is 0.2 on a small node and 0.5 on a
                // notable.
                add(result, variant == 0 ? PassiveEffect.MELEE_DAMAGE : variant == 1 ? PassiveEffect.MELEE_REDUCTION
                        : variant == 2 ? PassiveEffect.ARMOR : PassiveEffect.KNOCKBACK_RESISTANCE,
                        variant == 2 ? minor * 20 : minor);
            }
            case HUNT -> {
                add(result, PassiveEffect.PROJECTILE_DAMAGE, major);
                add(result, variant == 0 ? PassiveEffect.MOVEMENT_SPEED : variant == 1 ? PassiveEffect.CRIT_CHANCE
                        : variant == 2 ? PassiveEffect.PROJECTILE_REDUCTION : PassiveEffect.MAGIC_REDUCTION, minor);
            }
            case ARCANE -> {
                add(result, variant < 3 ? PassiveEffect.MAGIC_DAMAGE : PassiveEffect.HEALING, major);
                add(result, variant == 0 ? PassiveEffect.MAGIC_REDUCTION : variant == 1 ? PassiveEffect.MELEE_DAMAGE
                        : variant == 2 ? PassiveEffect.PROJECTILE_REDUCTION : PassiveEffect.MAX_HEALTH, minor);
            }
            case CRAFT -> {
                add(result, PassiveEffect.VANILLA_XP, major);
                // Armor again uses minor × 20, and luck gets at least 0.25: a small node gets
                // max(0.25, 0.2) = 0.25, and a notable gets 0.5.
                add(result, variant == 0 ? PassiveEffect.ARMOR : variant == 1 ? PassiveEffect.PVE_DAMAGE
                        : variant == 2 ? PassiveEffect.LUCK : PassiveEffect.MAX_HEALTH,
                        variant == 0 ? minor * 20 : variant == 2 ? Math.max(0.25, minor * 20) : minor);
            }
            case WANDERER -> {
                add(result, variant < 2 ? PassiveEffect.MOVEMENT_SPEED : PassiveEffect.HEALING, major);
                add(result, variant == 0 ? PassiveEffect.PROJECTILE_REDUCTION : variant == 1 ? PassiveEffect.PVE_DAMAGE
                        : variant == 2 ? PassiveEffect.PVE_REDUCTION : PassiveEffect.ATTACK_SPEED, minor);
            }
            case SETTLEMENT -> { }
            default -> throw new IllegalStateException("Unhandled sector");
        }
        // Settlement nodes return an empty map here and skip the tradeoffs below.
        if (sector == PassiveNode.Sector.SETTLEMENT) return result;
        // Keystones get an authored tradeoff; every eleventh node trades a penalty for a doubled reward.
        if (type == PassiveNode.Type.KEYSTONE) applyKeystoneTradeoff(result, sector, i);
        else if (i > 0 && i % 11 == 0) {
            // Applies to multiples of 11 (11, 22, … 99); no keystone slot is one. add merges
            // amounts: an ASSAULT notable at slot 33 with variant 1 ends with melee damage 0.05 +
            // 0.05 = 0.10 and healing -0.025.
            add(result, crossroadPenalty(sector), -minor);
            add(result, crossroadReward(sector), minor * 2.0);
        }
        return result;
    }

    /**
     * Keystones at slots 49 and 79 get a per-sector bonus paired with a penalty. The other
     * keystone slots, 8 and 23, get the sector's crossroad pair at a fixed -0.04 and +0.07. All of
     * these add onto the base major and minor already in the map.
     */
    private static void applyKeystoneTradeoff(EnumMap<PassiveEffect, Double> result,
            PassiveNode.Sector sector, int i) {
        if (i == 49) {
            switch (sector) {
                case ASSAULT -> { add(result, PassiveEffect.PVE_REDUCTION, 0.03); add(result, PassiveEffect.ATTACK_SPEED, -0.02); }
                case GUARD -> { add(result, PassiveEffect.KNOCKBACK_RESISTANCE, 0.10); add(result, PassiveEffect.HEALING, -0.10); }
                case HUNT -> { add(result, PassiveEffect.MOVEMENT_SPEED, 0.03); add(result, PassiveEffect.HEALING, -0.05); }
                case ARCANE -> { add(result, PassiveEffect.MAX_HEALTH, 0.03); add(result, PassiveEffect.HEALING, -0.05); }
                case CRAFT -> { add(result, PassiveEffect.ARMOR, 1.0); add(result, PassiveEffect.MOVEMENT_SPEED, -0.05); }
                case WANDERER -> { add(result, PassiveEffect.MOVEMENT_SPEED, 0.03); add(result, PassiveEffect.HEALING, -0.05); }
                case SETTLEMENT -> { add(result, PassiveEffect.VANILLA_XP, 0.08); add(result, PassiveEffect.PVE_DAMAGE, -0.08); }
                default -> { }
            }
        } else if (i == 79) {
            switch (sector) {
                case ASSAULT -> { add(result, PassiveEffect.MAX_HEALTH, 0.03); add(result, PassiveEffect.HEALING, -0.04); }
                case GUARD -> { add(result, PassiveEffect.ARMOR, 1.0); add(result, PassiveEffect.MOVEMENT_SPEED, -0.10); }
                case HUNT -> { add(result, PassiveEffect.CRIT_CHANCE, 0.03); add(result, PassiveEffect.MOVEMENT_SPEED, -0.04); }
                case ARCANE -> { add(result, PassiveEffect.ATTACK_SPEED, 0.03); add(result, PassiveEffect.HEALING, -0.05); }
                case CRAFT -> { add(result, PassiveEffect.LUCK, 2.0); add(result, PassiveEffect.HEALING, -0.10); }
                case WANDERER -> { add(result, PassiveEffect.VANILLA_XP, 0.05); add(result, PassiveEffect.MAX_HEALTH, -0.05); }
                case SETTLEMENT -> { add(result, PassiveEffect.LUCK, 1.0); add(result, PassiveEffect.MOVEMENT_SPEED, -0.05); }
                default -> { }
            }
        } else {
            add(result, crossroadPenalty(sector), -0.04);
            add(result, crossroadReward(sector), 0.07);
        }
    }

    /**
     * The effect a crossroad or core keystone loses; sectors without a case, such as WANDERER,
     * fall to PVE_DAMAGE.
     */
    private static PassiveEffect crossroadPenalty(PassiveNode.Sector sector) {
        return switch (sector) {
            case ASSAULT -> PassiveEffect.HEALING;
            case GUARD -> PassiveEffect.MOVEMENT_SPEED;
            case HUNT -> PassiveEffect.MAX_HEALTH;
            case ARCANE -> PassiveEffect.MELEE_REDUCTION;
            case CRAFT -> PassiveEffect.PVE_REDUCTION;
            case SETTLEMENT -> PassiveEffect.PVE_DAMAGE;
            default -> PassiveEffect.PVE_DAMAGE;
        };
    }

    /**
     * The effect a crossroad or core keystone gains; sectors without a case, such as WANDERER, get
     * PROJECTILE_REDUCTION.
     */
    private static PassiveEffect crossroadReward(PassiveNode.Sector sector) {
        return switch (sector) {
            case ASSAULT, GUARD -> PassiveEffect.MELEE_DAMAGE;
            case HUNT -> PassiveEffect.PROJECTILE_REDUCTION;
            case ARCANE -> PassiveEffect.MAGIC_REDUCTION;
            case CRAFT -> PassiveEffect.PVE_DAMAGE;
            case SETTLEMENT -> PassiveEffect.VANILLA_XP;
            default -> PassiveEffect.PROJECTILE_REDUCTION;
        };
    }

    private static double amount(PassiveNode.Type type, double small, double notable,
            double keystone, double mastery) {
        if (type == PassiveNode.Type.NOTABLE) return notable;
        if (type == PassiveNode.Type.MASTERY) return mastery;
        if (type == PassiveNode.Type.KEYSTONE) return keystone;
        return small;
    }

    /**
     * Mechanic text first, then each effect in enum order (the EnumMap iteration order), joined by
     * "; ". With no effects, only the mechanic text remains.
     */
    private static String mechanicalDescription(Mechanics mechanic,
            EnumMap<PassiveEffect, Double> effects) {
        String additions = effects.entrySet().stream()
                .map(entry -> entry.getKey().describe(entry.getValue()))
                .collect(Collectors.joining("; "));
        return additions.isEmpty() ? mechanic.description : mechanic.description + "; " + additions;
    }

    /**
     * Settlement nodes use their own table. Other nodes take the mechanic's authored icon, then
     * fixed icons for capstones and masteries, then the icon of the effect with the largest
     * absolute value, and finally a per-sector fallback.
     */
    private static int iconIndex(Mechanics mechanic, EnumMap<PassiveEffect, Double> effects,
            int sector, int i, PassiveNode.Type type) {
        if (sector == PassiveNode.Sector.SETTLEMENT.ordinal()) return settlementIconIndex(i, type);
        int authored = mechanicIcon(mechanic);
        if (authored >= 0) return authored;
        if (type == PassiveNode.Type.CAPSTONE) return 36;
        if (type == PassiveNode.Type.MASTERY) return 62;
        PassiveEffect strongest = null;
        double strength = -1;
        // Strict > keeps the earlier effect in enum order on ties, and penalties count by
        // magnitude. For example, a GUARD small node with variant 2 holds max health 0.015 and
        // armor 0.2, so armor wins.
        for (Map.Entry<PassiveEffect, Double> entry : effects.entrySet()) {
            double value = Math.abs(entry.getValue());
            if (value > strength) { strongest = entry.getKey(); strength = value; }
        }
        if (strongest != null) return effectIcon(strongest);
        // Reached only when the effect map is empty; floorMod keeps any sector index within the
        // six entries.
        int[] sectorFallback = {0, 4, 10, 18, 28, 31};
        return sectorFallback[Math.floorMod(sector, sectorFallback.length)];
    }

    /**
     * Settlement icons are fixed for keystones and capstones, chosen by position for masteries,
     * and otherwise picked from the cluster's list by i mod its length; slot 57 uses list 5, 57 %
     * 5 = 2, giving 15.
     */
    private static int settlementIconIndex(int i, PassiveNode.Type type) {
        if (i == 8) return 18;
        if (i == 23) return 19;
        if (i == 49) return 20;
        if (i == 79) return 21;
        if (i == 35) return 30;
        if (i == 99) return 31;
        int mastery = positionOfOrMinusOne(ABILITY_INDICES, i);
        // Mastery position 0–3 picks the icon.
        if (mastery >= 0) return (new int[]{0, 22, 29, 27})[mastery];
        int cluster = Math.min(9, i / 10);
        int[][] variants = {
                {0, 27}, {1, 11, 24}, {2, 12, 25}, {3, 13, 21}, {4, 10, 16, 22},
                {5, 7, 15, 26, 29}, {6, 9, 19, 27}, {7, 20, 23, 26}, {8, 14, 15, 28},
                {6, 9, 27, 31}
        };
        int[] choices = variants[cluster];
        return choices[Math.floorMod(i, choices.length)];
    }

    /** Icon index of an authored mechanic, or -1 to fall back to the strongest effect's icon. */
    private static int mechanicIcon(Mechanics mechanic) {
        // NONE and any mechanic without a case give -1, which tells iconIndex to keep falling
        // back.
        return switch (mechanic) {
            case STEEL_TEMPO, FIRST_ASSAULT, SWITCHING_PRESSURE -> 0;
            case SWEEPING_STRIKE -> 1;
            case BREAK_FORMATION -> 2;
            case EXECUTIONER, KILLING_MOMENT -> 38;
            case HOT_BLOOD -> 73;
            case BLOOD_OATH -> 7;
            case UNSTOPPABLE -> 50;
            case THORN_COVENANT -> 43;
            case RELENTLESS_DUELIST -> 44;
            case BRACED_STANCE, FIRST_WALL, HOLD_THE_LINE -> 84;
            case RAISED_SHIELD -> 75;
            case ARMOR_TRAINING, BORROWED_ARMOR -> 80;
            case SECOND_WIND, IRON_WILL, LIVING_BASTION -> 6;
            case SHIELD_RIPOSTE -> 49;
            case SURROUNDED_GUARD, ROOTED_FORTRESS -> 42;
            case LONE_FORTRESS -> 40;
            case FAR_SIGHT, AMBUSHER, SWEET_SPOT, EAGLE_DEBT -> 13;
            case POINT_BLANK, PATIENT_SHOT, ARROW_RAIN -> 74;
            case TRAPPER -> 127;
            case CHASE_TEMPO -> 8;
            case ARROW_RECOVERY -> 11;
            case GLASS_ARROW -> 11;
            case DEADLY_DISTANCE -> 14;
            case PROJECTILE_GHOST -> 9;
            case ARCANE_RESONANCE, ARCANE_CRESCENDO -> 64;
            case SILENT_RITUAL -> 119;
            case FORBIDDEN_POWER -> 68;
            case ARCANE_WARD -> 66;
            case NULL_AEGIS -> 105;
            case OVERFLOWING_HEAL, RESTORATION_SIGIL -> 71;
            case ARCANE_CONDUIT -> 67;
            case RETALIATING_SIGIL -> 70;
            case EQUILIBRIUM, ARCANE_OVERLOAD -> 69;
            case ARCANE_FOCUS -> 126;
            case RIGHT_TOOL, PRACTICED_HAND, HEAVY_TOOL -> 25;
            case CAREFUL_HANDLING, TEMPERING -> 90;
            case FIELD_REPAIR -> 99;
            case ORE_EXPERT -> 26;
            case SMELTER -> 30;
            case GOOD_WORK, WORK_RHYTHM -> 28;
            case PRICE_OF_KNOWLEDGE -> 19;
            case IRON_ECONOMY -> 27;
            case MASTERWORK_DEBT -> 54;
            case SURE_STEP, MARATHONER, ESCAPE_STEP, WITHOUT_HEAVY_ARMOR -> 8;
            case QUICK_REST -> 125;
            case TRAIL_RATIONS -> 93;
            case SWIMMER -> 41;
            case LIGHT_PACK -> 53;
            case ROAD_KNOWLEDGE -> 106;
            case FORCED_MARCH -> 86;
            case DIMENSIONAL_ACCLIMATION -> 104;
            case PHASE_WALKER -> 105;
            case LAST_HORIZON -> 63;
            case BATTLE_CRY -> 87;
            default -> -1;
        };
    }

    /**
     * Icon for a node's strongest effect. Effects without a case share 62, the same index that
     * iconIndex gives masteries.
     */
    private static int effectIcon(PassiveEffect effect) {
        return switch (effect) {
            case MELEE_DAMAGE, ATTACK_SPEED -> 0;
            case PROJECTILE_DAMAGE -> 10;
            case MAGIC_DAMAGE -> 16;
            case MAX_HEALTH, HEALING -> 6;
            case ARMOR, MELEE_REDUCTION, PVE_REDUCTION -> 5;
            case PROJECTILE_REDUCTION -> 4;
            case MAGIC_REDUCTION -> 42;
            case MOVEMENT_SPEED -> 8;
            case KNOCKBACK_RESISTANCE -> 2;
            case CRIT_CHANCE -> 45;
            case VANILLA_XP -> 19;
            case LUCK -> 54;
            case PVE_DAMAGE -> 3;
            default -> 62;
        };
    }

    /**
     * Merges an amount into the map. Near-zero inputs are ignored, and an effect whose sum cancels
     * to within 1e-7 is removed, so the map holds only non-zero values; adding -0.01 to an
     * existing 0.01 drops the key and keeps it out of descriptions and icon choice.
     */
    private static void add(EnumMap<PassiveEffect, Double> map, PassiveEffect effect, double amount) {
        if (Math.abs(amount) <= 1.0e-7) return;
        double merged = map.getOrDefault(effect, 0.0) + amount;
        if (Math.abs(merged) <= 1.0e-7) map.remove(effect);
        else map.put(effect, merged);
    }
}
