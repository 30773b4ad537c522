/*
 * Defines a fixed catalog of 48 active abilities. Each one is tied to a passive-tree node id, a
 * sector mechanic, Russian display text, and cooldown and duration values in milliseconds. Class
 * initialization caches the constants, builds per-sector and per-node lookup tables from them, and
 * then checks that network ids match declaration order and fit a signed byte. Lookups by network
 * id, node id or sector read those tables and return null or an empty list instead of throwing.
 * Tier and required hero level are derived from the node id suffix, while a separate table gates
 * the five ability slots by hero level.
 */
package ru.talrara.progression.passive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Constants are grouped by node. The first six use the _n4 node of sectors s0 to s5 and the next
 * six use the _n44 nodes. The next twelve alternate _n74 and _n94 within each sector, and the last
 * twenty-four reuse the same twenty-four node ids, so every node id here backs exactly two
 * abilities. All constants of one sector carry the same Mechanics value; for example, every s3
 * constant uses Mechanics.ARCANE_FOCUS.
 */
public enum ActiveMasteryDefinition {
    /**
     * Arguments in order: network id (must equal the position in this list), node id, mechanic,
     * display name, description, cooldown in milliseconds, duration in milliseconds. So 18_000L is
     * 18 seconds and 2_000L is 2 seconds.
     */
    BATTLE_CRY(0, "s0_n4", Mechanics.BATTLE_CRY, "Ответный выпад", "На короткое время готовит ответ: один вражеский удар наносит меньше урона, после чего вы быстро сближаетесь с нападающим и можете усилить один ответный удар.", 18_000L, 2_000L),
    HOLD_THE_LINE(1, "s1_n4", Mechanics.HOLD_THE_LINE, "Держать строй", "Разворачивает защитную стойку для группы; выбранная руна меняет её в бастион, подвижное укрытие или накопительную контратаку.", 40_000L, 6_000L),
    ARROW_RAIN(2, "s2_n4", Mechanics.ARROW_RAIN, "Град стрел", "Накрывает выбранную область коротким дождём настоящих стрел. Стрелы нельзя подобрать, а повторные попадания по одной цели ослабевают.", 20_000L, 1_000L),
    ARCANE_FOCUS(3, "s3_n4", Mechanics.ARCANE_FOCUS, "Магический фокус", "Перестраивает следующие заклинания в отложенное эхо, сбережение маны Ars Nouveau и LP Blood Magic либо опасную перегрузку.", 25_000L, 12_000L),
    FIELD_REPAIR(4, "s4_n4", Mechanics.FIELD_REPAIR, "Полевой ремонт", "За слиток чинит и закаляет предмет: высокие ранги защищают прочность, усиливают модовые инструменты и прикрывают двух союзников.", 180_000L, 20_000L),
    FORCED_MARCH(5, "s5_n4", Mechanics.FORCED_MARCH, "Форсированный марш", "Вне боя начинает походный рывок: можно провести соклановцев, сорваться в спринт или пережить первый удар без потери темпа.", 35_000L, 12_000L),
    WAR_STOMP(6, "s0_n44", Mechanics.BATTLE_CRY, "Сокрушающий шаг", "Разламывает строй вокруг: наносит тяжёлый удар, ломает натиск боссов, стягивает или отбрасывает обычных врагов и превращает силу попаданий в краткий щит.", 18_000L, 0L),
    LAST_STAND(7, "s1_n44", Mechanics.HOLD_THE_LINE, "Последний рубеж", "При здоровье не выше 35% создаёт щит от максимального здоровья; руна может передать его союзнику.", 72_000L, 10_000L),
    DISENGAGE(8, "s2_n44", Mechanics.ARROW_RAIN, "Отрыв", "Рывок назад и +15% скорости на 5 с.", 14_000L, 5_000L),
    ARCANE_NOVA(9, "s3_n44", Mechanics.ARCANE_FOCUS, "Магическая волна", "Выпускает волну школы последнего заклинания; сила зависит от реального магического попадания.", 22_000L, 0L),
    ARMOR_PATCH(10, "s4_n44", Mechanics.FIELD_REPAIR, "Починка доспеха", "Разворачивает групповые броненакладки и чинит повреждённую броню; модовые комплекты образуют усиленный аварийный барьер.", 85_000L, 10_000L),
    TRAILBLAZER(11, "s5_n44", Mechanics.FORCED_MARCH, "Следопыт", "Прокладывает безопасный след: скорость, прыжок и защита от падения передаются соклановцам.", 32_000L, 12_000L),

    ASSAULT_LUNGE(12, "s0_n74", Mechanics.BATTLE_CRY, "Штурмовой рывок", "Рывок вперёд; следующий ближний удар за 4 с сокрушительный.", 12_000L, 4_000L),
    BREAK_CHAINS(13, "s0_n94", Mechanics.BATTLE_CRY, "Сбросить оковы", "Разрывает контроль, ненадолго делает группу неудержимой и заряжает следующий ближний удар прорывом сквозь строй.", 30_000L, 3_000L),
    PERFECT_GUARD(14, "s1_n74", Mechanics.HOLD_THE_LINE, "Перехват", "За 2 с перехватывает следующий удар существа и замедляет нападавшего.", 18_000L, 2_000L),
    CHALLENGE(15, "s1_n94", Mechanics.HOLD_THE_LINE, "Вызов", "До 8 ближайших врагов атакуют вас; на 6 с даётся Сопротивление I.", 32_000L, 6_000L),
    PINNING_SHOT(16, "s2_n74", Mechanics.ARROW_RAIN, "Пригвоздить", "На 5 с заряжает следующий настоящий снаряд: обычного врага приковывает, босса замедляет.", 20_000L, 5_000L),
    HUNTER_SENSE(17, "s2_n94", Mechanics.ARROW_RAIN, "Чутьё охотника", "Находит опаснейшую цель, открывает её слабое место для атак и на развитых рангах передаёт эту охоту соклановцам.", 30_000L, 12_000L),
    ARCANE_STEP(18, "s3_n74", Mechanics.ARCANE_FOCUS, "Арканный шаг", "Безопасно переносит вперёд до 6 блоков по направлению взгляда.", 16_000L, 0L),
    SPELL_MIRROR(19, "s3_n94", Mechanics.ARCANE_FOCUS, "Зеркало чар", "На 6 с отражает половину силы следующего вражеского заклинания в ваш ответ.", 35_000L, 6_000L),
    EMERGENCY_KIT(20, "s4_n74", Mechanics.FIELD_REPAIR, "Походный набор", "За слиток проводит полевую помощь: лечит и очищает, создаёт щит, а развитый набор один раз перехватывает смертельный удар.", 90_000L, 12_000L),
    TOOL_OVERDRIVE(21, "s4_n94", Mechanics.FIELD_REPAIR, "Рабочий порыв", "На 20 с инструмент реже теряет прочность; добыча разных материалов продлевает эффект, а тяжёлое орудие отбрасывает врага.", 80_000L, 20_000L),
    WIND_LEAP(22, "s5_n74", Mechanics.FORCED_MARCH, "Прыжок по ветру", "Несёт вперёд на воздушной волне; приземление отбрасывает врагов, наносит удар и оставляет союзникам безопасный поток.", 14_000L, 4_000L),
    TRAVELERS_SECOND_WIND(23, "s5_n94", Mechanics.FORCED_MARCH, "Второе дыхание путника", "Вне боя расходует блюдо на настоящий групповой привал: восстановление, очистка, походный щит и возврат части перезарядок.", 110_000L, 0L),

    /**
     * Shares node s0_n4 with BATTLE_CRY, which is declared earlier. So byNodeId("s0_n4") yields
     * BATTLE_CRY, and this constant is found by node only through forNodeId.
     */
    EXECUTION_CHAIN(24, "s0_n4", Mechanics.BATTLE_CRY, "Цепь казни", "Стремительными видимыми рывками проходит через несколько врагов; каждый добитый в цепи противник возвращает часть перезарядок остальных приёмов.", 24_000L, 5_000L),
    AEGIS_DOME(25, "s1_n4", Mechanics.HOLD_THE_LINE, "Купол эгиды", "Раскрывает подвижный купол: снаряды сгорают на границе, а соклановцы внутри делят получаемый урон с защитником.", 38_000L, 8_000L),
    PLACE_SWAP(26, "s2_n4", Mechanics.ARROW_RAIN, "Смена мест", "Фиксирует цель на три секунды; если взгляд не сорван и путь безопасен, охотник и цель мгновенно меняются местами.", 32_000L, 3_000L),
    FIRE_WALL(27, "s3_n4", Mechanics.ARCANE_FOCUS, "Огненная стена", "Возводит поперёк взгляда живую стену пламени: рядом она обжигает, а попытка пройти насквозь вызывает разрушительный всплеск.", 30_000L, 10_000L),
    CLOCKWORK_TURRET(28, "s4_n4", Mechanics.FIELD_REPAIR, "Медный гром", "Расходует 8 слитков меди Ice and Fire и за полсекунды четырежды поражает небольшую область в точке взгляда, замедляя выживших.", 24_000L, 500L),
    BLINK_ANCHOR(29, "s5_n4", Mechanics.FORCED_MARCH, "Путевой якорь", "Запоминает безопасную точку; повторное применение в течение минуты возвращает туда вас и ближайшего соклановца.", 48_000L, 60_000L),
    BLOOD_PACT(30, "s0_n44", Mechanics.BATTLE_CRY, "Кровавый договор", "Жертвует частью текущего здоровья ради яростного окна: удары становятся тяжелее, добивания продлевают договор, но входящее лечение слабее.", 65_000L, 12_000L),
    INTERPOSITION(31, "s1_n44", Mechanics.HOLD_THE_LINE, "Заступить путь", "Мгновенно встаёт между соклановцем и опаснейшим врагом, перехватывая следующий смертельный удар и отвечая оглушающим толчком.", 34_000L, 7_000L),
    PHANTOM_VOLLEY(32, "s2_n44", Mechanics.ARROW_RAIN, "Призрачный залп", "Следующие три настоящих снаряда повторяются теневыми копиями по соседним отмеченным целям без расхода боеприпасов.", 36_000L, 12_000L),
    ICE_WALL(33, "s3_n44", Mechanics.ARCANE_FOCUS, "Ледяная стена", "Поднимает гряду зачарованного льда: она гасит снаряды, сковывает подошедших врагов и раскалывается уроном при прорыве.", 34_000L, 12_000L),
    ALCHEMIST_CIRCLE(34, "s4_n44", Mechanics.FIELD_REPAIR, "Круг алхимика", "Разворачивает полевую лабораторию: вредные эффекты союзников становятся зарядами, которыми круг отравляет и ослабляет врагов.", 52_000L, 14_000L),
    WIND_BRIDGE(35, "s5_n44", Mechanics.FORCED_MARCH, "Ветровой мост", "Прокладывает в воздухе короткий маршрут; прошедшие по нему союзники получают безопасное падение и сохраняют походный разгон.", 40_000L, 12_000L),

    EARTHSPLITTER(36, "s0_n74", Mechanics.BATTLE_CRY, "Раскол земли", "Ударяет оружием в землю и посылает вперёд расходящуюся трещину, подбрасывающую обычных врагов и ломающую стойку боссов.", 28_000L, 0L),
    IRON_ANCHOR(37, "s1_n74", Mechanics.HOLD_THE_LINE, "Железный якорь", "Приковывает защитника к месту: отбрасывание и притяжение не действуют, часть урона группы перенаправляется в накапливаемый щит.", 48_000L, 10_000L),
    PREDATOR_TRAP(38, "s2_n74", Mechanics.ARROW_RAIN, "Капкан хищника", "Ставит невидимый для чудовищ капкан; первая цель надолго обездвиживается и ослабляется, открывая охотнику безопасное окно добивания.", 30_000L, 25_000L),
    MANA_RIFT(39, "s3_n74", Mechanics.ARCANE_FOCUS, "Разлом маны", "Разрывает пространство в точке взгляда: заклинания Ars Nouveau и Blood Magic кормят разлом, который пульсирует накопленной школой урона.", 44_000L, 12_000L),
    MAGNETIC_GRAPPLE(40, "s4_n74", Mechanics.FIELD_REPAIR, "Магнитный захват", "Притягивает выбранного врага или самого мастера к блоку; тяжёлая броня усиливает рывок и последующий таран.", 20_000L, 4_000L),
    RESCUE_BEACON(41, "s5_n74", Mechanics.FORCED_MARCH, "Маяк спасения", "Ставит краткий путевой знак; соклановец на грани гибели переносится к нему один раз, сохраняя одно здоровье и получая отрыв.", 90_000L, 18_000L),

    RELENTLESS_ONSLAUGHT(42, "s0_n94", Mechanics.BATTLE_CRY, "Неудержимый натиск", "Начинает боевую серию из пяти разных ударов; правильное чередование оружия завершает её мощным тараном сквозь строй.", 52_000L, 16_000L),
    RETRIBUTION_FIELD(43, "s1_n94", Mechanics.HOLD_THE_LINE, "Поле возмездия", "Накапливает часть реально полученного группой урона, затем выпускает его кольцом; преждевременная активация сохраняет щит.", 58_000L, 10_000L),
    SHADOW_HUNT(44, "s2_n94", Mechanics.ARROW_RAIN, "Теневая охота", "Скрывает шаги и создаёт охотничьи скачки между отмеченными целями; первая атака со спины лишает цель способности лечиться.", 48_000L, 14_000L),
    TIME_FRACTURE(45, "s3_n94", Mechanics.ARCANE_FOCUS, "Разлом времени", "Создаёт область замедленного времени для врагов и ускоренных перезарядок союзников; повторный каст схлопывает накопленную задержку.", 75_000L, 10_000L),
    SIEGE_CHARGE(46, "s4_n94", Mechanics.FIELD_REPAIR, "Осадный заряд", "Закрепляет заряд на сильной цели; нанесённый группой урон копится и через пять секунд взрывается бронебойной долей без разрушения блоков.", 62_000L, 5_000L),
    PHASE_RUN(47, "s5_n94", Mechanics.FORCED_MARCH, "Фазовый бег", "На несколько секунд превращает движение в череду теневых шагов: столкновения с врагами оставляют фантом, а первый удар возвращает назад.", 55_000L, 8_000L);

    /**
     * Equals the length of SLOT_LEVELS here. Slot gating itself reads only the array, so a slot
     * index outside it counts as locked whatever this value is.
     */
    public static final int SLOT_COUNT = 5;
    /**
     * Minimum hero level per slot index: slots 0 and 1 open at level 1, slot 2 at 300, slot 3 at
     * 600, slot 4 at 900.
     */
    private static final int[] SLOT_LEVELS = {1, 1, 300, 600, 900};

    /**
     * Always equal to the constant's declaration position (enforced by the static block), which
     * lets byNetworkId read CATALOG[id] directly.
     */
    public final int networkId;
    /**
     * Must start with 's' followed by one sector digit, because sectorIndex reads only the second
     * character and the sector index is built from it. The suffix after the underscore decides the
     * tier.
     */
    public final String nodeId;
    public final Mechanics mechanic;
    public final String displayName;
    public final String description;
    public final long cooldownMillis;
    public final long durationMillis;

    /**
     * values() returns a fresh array on every call, so it is copied once here and shared by every
     * lookup. This field must stay declared above BY_SECTOR and BY_NODE, since their builders
     * iterate it during static initialization.
     */
    private static final ActiveMasteryDefinition[] CATALOG = values();
    /**
     * Read-only view in declaration order, handed out by all(). Callers cannot add or remove
     * entries through it.
     */
    private static final List<ActiveMasteryDefinition> ALL = Collections.unmodifiableList(Arrays.asList(CATALOG));
    /**
     * Array slot i holds the read-only list of abilities whose sectorIndex() is i. The suppression
     * covers the generic array created by the builder.
     */
    @SuppressWarnings("unchecked")
    private static final List<ActiveMasteryDefinition>[] BY_SECTOR = buildSectorIndex();
    /**
     * Maps each node id to the read-only list of abilities on it, in declaration order.
     */
    private static final Map<String, List<ActiveMasteryDefinition>> BY_NODE = nodeIndex();

    static {
        // Runs after the indexes above are built. With at most 128 constants, every id from 0 to
        // 127 fits a signed byte without turning negative.
        if (CATALOG.length > 128) {
            throw new IllegalStateException("Active ability packet IDs must fit signed byte");
        }
        // A gap or duplicate id would make byNetworkId return the wrong ability. Either check
        // failing aborts class initialization, so the first use of the enum fails.
        for (int i = 0; i < CATALOG.length; i++) {
            if (CATALOG[i].networkId != i) {
                throw new IllegalStateException("Active ability IDs must be contiguous");
            }
        }
    }

    /**
     * Runs once per constant before any static field below is assigned, so it must not touch
     * CATALOG or the indexes; they are still null at this point.
     */
    ActiveMasteryDefinition(int networkId, String nodeId, Mechanics mechanic, String displayName, String description, long cooldownMillis, long durationMillis) {
        this.networkId = networkId;
        this.nodeId = nodeId;
        this.mechanic = mechanic;
        this.displayName = displayName;
        this.description = description;
        this.cooldownMillis = cooldownMillis;
        this.durationMillis = durationMillis;
    }

    /**
     * Any id outside 0 to CATALOG.length - 1 yields null instead of an exception. For example, 47
     * gives PHASE_RUN and 48 gives null.
     */
    public static ActiveMasteryDefinition byNetworkId(int id) {
        return id >= 0 && id < CATALOG.length ? CATALOG[id] : null;
    }

    /**
     * Takes the first ability on the node, which is the earliest declared. "s2_n74" gives
     * PINNING_SHOT rather than PREDATOR_TRAP; an unknown or null id gives null.
     */
    public static ActiveMasteryDefinition byNodeId(String id) {
        List<ActiveMasteryDefinition> choices = forNodeId(id);
        return choices.isEmpty() ? null : choices.get(0);
    }

    /** Every active ability backed by this exact passive node. */
    public static List<ActiveMasteryDefinition> forNodeId(String id) {
        // Unknown and null ids both produce the shared empty list, so callers never need a null
        // check. Lists that are found are the read-only lists stored in BY_NODE.
        if (id == null) return Collections.emptyList();
        List<ActiveMasteryDefinition> result = BY_NODE.get(id);
        return result == null ? Collections.emptyList() : result;
    }

    /**
     * An out-of-range index returns an empty list rather than throwing. forSector(1), for example,
     * returns the eight s1 abilities from HOLD_THE_LINE to RETRIBUTION_FIELD in declaration order.
     */
    public static List<ActiveMasteryDefinition> forSector(int sectorIndex) {
        return sectorIndex >= 0 && sectorIndex < BY_SECTOR.length ? BY_SECTOR[sectorIndex] : Collections.emptyList();
    }

    /**
     * Reads only the character after 's', so "s3_n74" gives '3' - '0' = 3. A two-digit sector
     * would parse as its first digit, and an id not shaped like 's' plus a digit gives -1.
     */
    public int sectorIndex() {
        return nodeId.length() >= 2 && nodeId.charAt(0) == 's' && Character.isDigit(nodeId.charAt(1))
                ? nodeId.charAt(1) - '0' : -1;
    }

    /** 1 = _n4 node, 2 = _n44, 3 = _n74, 4 = any other node. */
    public int tier() {
        // "_n44" does not end with "_n4", so checking "_n4" first cannot swallow the other
        // suffixes. "_n94" and any other ending fall through to 4.
        if (nodeId.endsWith("_n4"))  return 1;
        if (nodeId.endsWith("_n44")) return 2;
        if (nodeId.endsWith("_n74")) return 3;
        return 4;
    }

    /** Hero level required for this ability's tier. */
    public int requiredLevel() {
        // Maps tier to hero level. For example, "s2_n94" is tier 4, so PHANTOM_VOLLEY's neighbour
        // SHADOW_HUNT requires level 700, while any _n4 ability needs only 20.
        switch (tier()) {
            case 1:  return 20;
            case 2:  return 150;
            case 3:  return 400;
            default: return 700;
        }
    }

    /**
     * Lowercases with the root locale so the result does not depend on the machine's default
     * locale. ARCANE_FOCUS becomes "arcane_focus".
     */
    public String iconName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * BATTLE_CRY, ARROW_RAIN and CLOCKWORK_TURRET report 64; every other constant reports 32.
     */
    public int iconTextureSize() {
        switch (this) {
            case BATTLE_CRY:
            case ARROW_RAIN:
            case CLOCKWORK_TURRET:
                return 64;
            default:
                return 32;
        }
    }

    /** Short summary of what the upgrades of this ability improve. */
    public String progressionHint() {
        // Every one of the 48 constants has a case here, each returning its own Russian phrase.
        switch (this) {
            case BATTLE_CRY: return "окно готовности, смягчение удара, рывок и сила ответа";
            case ARROW_RAIN: return "стрелы, дальность, площадь и плотность залпа";
            case CLOCKWORK_TURRET: return "сила разрядов, дальность и контроль области";
            case HOLD_THE_LINE: return "прочность строя, союзники и контратака";
            case ARCANE_FOCUS: return "заряды чар, эхо и безопасная перегрузка";
            case FIELD_REPAIR: return "ремонт, закалка и щиты союзникам";
            case FORCED_MARCH: return "темп похода, группа и защита рывка";
            case WAR_STOMP: return "радиус, урон, стойка босса и афтершок";
            case LAST_STAND: return "объём щита, передача и восстановление";
            case DISENGAGE: return "дальность отрыва, сброс агрессии и прикрытие";
            case ARCANE_NOVA: return "память школы, волна и защитный ответ";
            case ARMOR_PATCH: return "групповые накладки, ремонт и модовая броня";
            case TRAILBLAZER: return "длина следа, защита и провод группы";
            case ASSAULT_LUNGE: return "рывок, сокрушение и безопасный вход";
            case BREAK_CHAINS: return "полная очистка, группа и удар прорыва";
            case PERFECT_GUARD: return "окно перехвата, ответ и отражение";
            case CHALLENGE: return "число врагов, стойкость и прикрытие группы";
            case PINNING_SHOT: return "время заряда, цепи и контроль элит";
            case HUNTER_SENSE: return "дальность, слабое место и общая охота";
            case ARCANE_STEP: return "дальность, заслон и след замедления";
            case SPELL_MIRROR: return "окно, поглощение и сила отражения";
            case EMERGENCY_KIT: return "лечение, щит, группа и спасение от смерти";
            case TOOL_OVERDRIVE: return "ритм, прочность и боевой таран";
            case WIND_LEAP: return "дальний прыжок, удар посадки и поток группе";
            case TRAVELERS_SECOND_WIND: return "групповой привал, очистка и возврат КД";
            case EXECUTION_CHAIN: return "число целей, добивания и возврат КД";
            case AEGIS_DOME: return "радиус, перехват снарядов и общий заслон";
            case PLACE_SWAP: return "дальность фиксации и безопасный обмен";
            case FIRE_WALL: return "ширина, ожог и кара за пересечение";
            case BLINK_ANCHOR: return "окно возврата и перенос соклановца";
            case BLOOD_PACT: return "удары, кровавые заряды и продление убийством";
            case INTERPOSITION: return "щит союзнику и перехват смертельного удара";
            case PHANTOM_VOLLEY: return "число копий, цепи и общий залп";
            case ICE_WALL: return "ширина, скованность и раскол при проходе";
            case ALCHEMIST_CIRCLE: return "очистка союзников и отрава врагов";
            case WIND_BRIDGE: return "длина пути, скорость и провод группы";
            case EARTHSPLITTER: return "ширина трещины, подброс и срыв босса";
            case IRON_ANCHOR: return "перенаправление урона и накопленный вес";
            case PREDATOR_TRAP: return "время ловушки, бронелом и контроль элит";
            case MANA_RIFT: return "область, питание чарами и сила импульса";
            case MAGNETIC_GRAPPLE: return "дальность, тяга и удар сближения";
            case RESCUE_BEACON: return "радиус спасения, заслон и восстановление";
            case RELENTLESS_ONSLAUGHT: return "серия оружия и завершающий таран";
            case RETRIBUTION_FIELD: return "доля накопления и ответное кольцо";
            case SHADOW_HUNT: return "скрытность, скачки и запрет лечения";
            case TIME_FRACTURE: return "радиус замедления и ускорение перезарядок";
            case SIEGE_CHARGE: return "общий накопленный урон и бронебойный взрыв";
            case PHASE_RUN: return "фантомный след, контроль и возврат после удара";
        }
        // Java does not treat a switch statement over an enum as exhaustive, so this return is
        // required to compile. It also gives a generic phrase to any constant without its own
        // case.
        return "новое поведение и усиление приёма";
    }

    /**
     * Returns the same shared read-only list on each call rather than a copy.
     */
    public static List<ActiveMasteryDefinition> all() {
        return ALL;
    }

    /**
     * Slot numbers are zero-based. Any index outside SLOT_LEVELS, including negatives, maps to
     * Integer.MAX_VALUE, which no hero level can reach.
     */
    public static int requiredLevelForSlot(int slot) {
        return slot >= 0 && slot < SLOT_LEVELS.length ? SLOT_LEVELS[slot] : Integer.MAX_VALUE;
    }

    /**
     * Example: slot 2 needs 300, so a hero at level 299 gets false and one at 300 gets true. Slot
     * 5 or -1 is false for every level.
     */
    public static boolean slotUnlocked(int slot, int heroLevel) {
        return heroLevel >= requiredLevelForSlot(slot);
    }

    @SuppressWarnings("unchecked")
    private static List<ActiveMasteryDefinition>[] buildSectorIndex() {
        // One list per PassiveNode.Sector value, so the sector count comes from that enum rather
        // than from the catalog.
        List<ActiveMasteryDefinition>[] mutable = new List[PassiveNode.Sector.values().length];
        for (int sector = 0; sector < mutable.length; sector++) mutable[sector] = new ArrayList<ActiveMasteryDefinition>(4);
        // Class initialization only succeeds if every constant's sectorIndex() falls within that
        // array. An id yielding -1 or a digit beyond the sector count would throw here. Iterating
        // CATALOG keeps each sector list in declaration order.
        for (ActiveMasteryDefinition value : CATALOG) mutable[value.sectorIndex()].add(value);
        // Each list is wrapped only after all constants are added, because wrapping first would
        // make the adds fail. The wrapped lists are what forSector returns to callers.
        for (int sector = 0; sector < mutable.length; sector++) {
            mutable[sector] = Collections.unmodifiableList(mutable[sector]);
        }
        return mutable;
    }

    /**
     * Builds the node map in two passes: it groups constants into growable lists, then copies each
     * group into a new map as a read-only list.
     */
    private static Map<String, List<ActiveMasteryDefinition>> nodeIndex() {
        Map<String, List<ActiveMasteryDefinition>> mutable = new LinkedHashMap<String, List<ActiveMasteryDefinition>>();
        for (ActiveMasteryDefinition value : CATALOG) {
            // Creates the list the first time a node id appears and appends every later constant
            // with the same id. Insertion order therefore matches declaration order, which is what
            // byNodeId relies on when it takes index 0.
            mutable.computeIfAbsent(value.nodeId, ignored -> new ArrayList<ActiveMasteryDefinition>(1)).add(value);
        }
        // A LinkedHashMap keeps node ids in first-seen order. The outer unmodifiable wrapper stops
        // callers from adding or replacing entries, just as the inner wrappers protect each list.
        Map<String, List<ActiveMasteryDefinition>> frozen = new LinkedHashMap<String, List<ActiveMasteryDefinition>>();
        for (Map.Entry<String, List<ActiveMasteryDefinition>> entry : mutable.entrySet()) {
            frozen.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
        }
        return Collections.unmodifiableMap(frozen);
    }
}
